package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.entity.StorageDriver;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * GUI 보안 토큰 테이블 클래스
 */
public class secureTokenTable extends JTable {
	/**
	 * serialVersionUID for java.io.Serializable
	 */
	private static final long serialVersionUID = -1596941288681719758L;

	private String column[] = { "재품명", "드라이버", "심사필" };

	private Vector<StorageDriver> data;
	
	private secureTokenTableModel model;

	/**
	 * 생성자.
	 * 
	 * @param list
	 */
	public secureTokenTable(Vector<StorageDriver> list) {
		// The list is shared with the model rather than copied, so changes to it appear in the
		// table after the model is refreshed.
		data = list;
		initTable();
	}

	/**
	 * 테이블을 초기화 한다.
	 */
	private void initTable() {
		DefaultTableCellRenderer renderer = null;
		TableColumn tableColumn = null;

		model = new secureTokenTableModel(column, data);
		// Automatic column creation is off, so the model's column count sets no columns; only the
		// three TableColumns added below appear.
		this.setAutoCreateColumnsFromModel(false);
		this.setModel(model);

		// 재품명
		renderer = new ColoredTableCellRenderer();
		// The column widths 100, 200 and 140 add up to 440, the width of the table bounds.
		tableColumn = new TableColumn(0, 100, renderer, null);
		this.addColumn(tableColumn);

		// 드라이버명
		renderer = new ColoredTableCellRenderer();
		tableColumn = new TableColumn(1, 200, renderer, null);
		this.addColumn(tableColumn);

		// 심사필
		renderer = new ColoredTableCellRenderer();
		tableColumn = new TableColumn(2, 140, renderer, null);
		this.addColumn(tableColumn);

		this.setBounds(new Rectangle(5, 80, 440, 160));

		this.getTableHeader().setReorderingAllowed(false); // 테이블의 모양 재정렬 불가
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	// 1개의 항목만 선택 가능
		setRowHeight(18);
	}
	
	/**
	 * 테이블에서 선택된 스토리지 정보를 가져옴.
	 * 
	 * @param rewCount
	 * @return StorageDriver 선택된 스토리지
	 */
	public StorageDriver getStorageDriver(int rewCount){
		// The row index goes straight to the Vector, so -1 for no selection throws
		// ArrayIndexOutOfBoundsException; callers must check the row first.
		return (StorageDriver) data.get(rewCount);
	}
}
