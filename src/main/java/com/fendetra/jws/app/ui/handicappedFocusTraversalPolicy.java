package com.fendetra.jws.app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * Tab order over the components in the order given. Entries that can't take focus (null, hidden,
 * disabled or not focusable, such as labels) are passed over.
 */
public class handicappedFocusTraversalPolicy extends FocusTraversalPolicy {

	private Vector<Component> order;

	public handicappedFocusTraversalPolicy(Vector<Component> order) {
		// The vector is copied, so later changes to the caller's vector don't change the tab
		// order.
		this.order = new Vector<Component>(order);
	}

	private boolean canFocus(Component c) {
		return c != null && c.isShowing() && c.isEnabled() && c.isFocusable();
	}

	/** The next focusable entry from index, stepping by step (+1 or -1) and wrapping around. */
	private Component find(int index, int step) {
		int size = order.size();
		for (int i = 0; i < size; i++) {
			// The double modulo keeps the index in 0..size-1 for negative steps and starts. For
			// example, start -1 with size 4 gives 3.
			Component c = order.get(((index + step * i) % size + size) % size);
			if (canFocus(c)) {
				return c;
			}
		}
		return null;
	}

	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		// An unknown component gives indexOf -1, so the search starts at entry 0.
		return find(order.indexOf(aComponent) + 1, 1);
	}

	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		int index = order.indexOf(aComponent);
		return find(index < 0 ? order.size() - 1 : index - 1, -1);
	}

	public Component getDefaultComponent(Container focusCycleRoot) {
		return getFirstComponent(focusCycleRoot);
	}

	public Component getFirstComponent(Container focusCycleRoot) {
		return order.isEmpty() ? null : find(0, 1);
	}

	public Component getLastComponent(Container focusCycleRoot) {
		return order.isEmpty() ? null : find(order.size() - 1, -1);
	}
}
