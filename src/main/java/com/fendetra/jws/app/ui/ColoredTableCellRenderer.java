/*
 * Cell renderer that draws an IconData value as its icon plus the text of its data, and hands
 * every other value to the default text rendering.
 */
package com.fendetra.jws.app.ui;

import javax.swing.table.DefaultTableCellRenderer;

public class ColoredTableCellRenderer extends DefaultTableCellRenderer{
	
	private static final long serialVersionUID = -2584905052518759700L;
	
	@Override
	public void setValue(Object value){
		if (value instanceof IconData) {
            IconData iValue = (IconData) value;

            setIcon(iValue.type_icon);
            setText(iValue.type_data.toString());
        } else
            super.setValue(value);
	}
}
