/*
 * Shows one certificate's fields as a two-column field/value table. When a row is clicked or Enter
 * is typed, it passes the chosen row's value to the dialog's detail area. The model builds all
 * rows up front from the Cert; this class only adds two fixed-width columns and the listeners.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.entity.Cert;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class certDetailListTable extends JTable {
	private static final long serialVersionUID = 7917757395915067702L;
	private String[] column = { "필드", "값" };
	private Cert view_cert;
	private certDetailListTableModel model;
	private viewCertDialog certDialog;
	
	public certDetailListTable(Cert cert,viewCertDialog certDialog){
		this.view_cert=cert;
		this.certDialog=certDialog;
		initTable();
	}
	
	private void initTable() {
		DefaultTableCellRenderer renderer = null;
		TableColumn tableColumn = null;
		model = new certDetailListTableModel(column,view_cert);
		// With auto-creation off, only the two columns added below exist, 50 and 200 pixels wide.
		this.setAutoCreateColumnsFromModel(false);
		this.setModel(model);
		renderer = new com.fendetra.jws.app.ui.ColoredTableCellRenderer();
		tableColumn = new TableColumn(0, 50, renderer, null);
        this.addColumn(tableColumn);
        renderer = new ColoredTableCellRenderer();
        tableColumn = new TableColumn(1, 200, renderer, null);
        this.addColumn(tableColumn);
       
		this.setBounds(new Rectangle(10, 190, 420, 130));
		  
		this.getTableHeader().setReorderingAllowed(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setRowHeight(18);
		
		  addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent e) {
					// 클릭한 행의 값을 상세 영역에 표시
					certDialog.setDetailValue((String)getValueAt(getSelectedRow(),1));
				}
		  	}
		);

		this.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent e) {
				// keyTyped reports Enter as '\n'. The String cast holds because every cell in the
				// model is a String.
				if(e.getKeyChar() == '\n') {
					certDialog.setDetailValue((String)getValueAt(getSelectedRow(),1));
				}
			}
		}
		);

	}
	
	
}
