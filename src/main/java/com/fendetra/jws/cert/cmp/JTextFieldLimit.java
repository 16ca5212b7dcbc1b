/*
 * Swing text document that refuses inserts that would take it past a fixed character limit.
 */
package com.fendetra.jws.cert.cmp;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that takes no more than limit characters.
 */
public class JTextFieldLimit extends PlainDocument {
	private static final long serialVersionUID = 1L;

	private int limit;

	public JTextFieldLimit(int limit) {
		this.limit = limit;
	}

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		// An insert that would overflow is dropped whole, not cut: with limit 4 and length 3,
		// pasting "ab" gives 5 > 4, so nothing is added.
		if (str != null && getLength() + str.length() <= limit) {
			super.insertString(offset, str, attr);
		}
	}
}
