package com.fendetra.jws.cert.cmp;

import java.awt.Component;
import java.util.Vector;

import com.fendetra.jws.app.ui.handicappedFocusTraversalPolicy;

/**
 * The tab order of the issuance dialogs: the same policy as the certificate dialogs'.
 */
public class MyOwnFocusTraversalPolicy extends handicappedFocusTraversalPolicy {

	/**
	 * Entries that can't take focus are skipped, as in the parent policy.
	 */
	public MyOwnFocusTraversalPolicy(Vector<Component> order) {
		super(order);
	}
}
