/*
 * Shows a list of certificates in a read-only, single-selection Swing table and maps a selected
 * row back to its Cert. The type string picks the header labels, and the model chooses each cell's
 * text by those labels. Every column uses ColoredTableCellRenderer, so the icon-plus-text value in
 * the first column is drawn.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.entity.Cert;

import java.awt.Rectangle;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class CertListTable extends JTable {
	private static final long serialVersionUID = 4849920830637905070L;
	
	private String[] column;
	private List<Cert> data;
	private CertListTableModel model;
	
	/**
	 * The type decides which labels the model sees, and in what order; those labels then decide
	 * what each cell shows.
	 */
	public CertListTable(List<Cert> listdata,String type){
		if ("certList".equals(type)) {
			column = new String[] { "타입", "발급 대상", "발급자", "만료 날짜", "만료여부" };
		}else if("managerCertList".equals(type)){
			column = new String[] { "타입", "발급 대상", "만료 날짜", "발급자"};
		}else if("managerCACertList".equals(type)){
			column = new String[] { "발급 대상", "만료 날짜", "발급자"};
		}
		this.data = listdata;
		initTable();
	}
	
	private void initTable() {
		DefaultTableCellRenderer renderer = null;
		TableColumn tableColumn = null;
		model = new CertListTableModel(column,data);
		// With auto-creation off, the columns added below, each 100 pixels wide with its own
		// renderer, are the only ones; otherwise setModel would also build default columns.
		this.setAutoCreateColumnsFromModel(false);
		this.setAutoResizeMode(AUTO_RESIZE_OFF);
		this.setModel(model);

		for (int count = 0; count < model.getColumnCount(); count++) {
			renderer = new ColoredTableCellRenderer();
			tableColumn = new TableColumn(count, 100, renderer, null);
			this.addColumn(tableColumn);
		}
	
		this.setBounds(new Rectangle(10, 190, 420, 130));
		  
		this.getTableHeader().setReorderingAllowed(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setRowHeight(18);
	}
	
	/**
	 * Returns null for any index outside the list, including -1. Row i matches element i because
	 * the model copied this list in the same order.
	 */
	public Cert getCert(int index) {
		if ((index >= 0 ) && (index < data.size())) {
			return data.get(index);
		} else {
			return null;
		}		
	}
	
	/**
	 * getSelectedRow gives -1 when nothing is selected, so this then returns null.
	 */
	public Cert getCert() {
		
		return getCert(getSelectedRow());		
	}
}
