/*
 * Pairs an icon with a value so one table cell can carry both; toString shows only the value.
 */
package com.fendetra.jws.app.ui;

import javax.swing.ImageIcon;

public class IconData {
	public Object type_data;
	public ImageIcon type_icon;

	public IconData(ImageIcon icon, Object data) {
		this.type_icon = icon;
		this.type_data = data;
	}

	public String toString() {
		return this.type_data.toString();
	}
}
