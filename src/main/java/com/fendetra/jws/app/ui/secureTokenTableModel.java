package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.entity.StorageDriver;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * GUI 보안 토큰 테이블 모델 클래스
 */
public class secureTokenTableModel extends AbstractTableModel {
	/**
	 * serialVersionUID for java.io.Serializable
	 */
	private static final long serialVersionUID = -7361604317166961071L;

	private String[] columnName;

	private Vector<StorageDriver> columnData;

	/**
	 * 생성자
	 * @param colname
	 * @param data
	 */
	public secureTokenTableModel(String colname[], Vector<StorageDriver> data) {
		columnName = colname;
		columnData = data;
	}

	/**
	 * 해당 테이블 컬럼 수를 리턴한다.
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columnName.length;
	}

	/**
	 * 해당 테이블 줄 수를 리턴한다.
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		// A null list gives zero rows, so an empty table shows instead of an error.
		return columnData == null ? 0 : columnData.size();
	}

	/**
	 * 해당 줄의 해당 컬럼의 값을 리턴한다.
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) {
		StorageDriver driver = (StorageDriver) columnData.elementAt(row);
		// Column 0 shows getInfo, 1 getDllName and 2 getName; this order must match the headers in
		// secureTokenTable.
		switch (col) {
			case 0:
				return driver.getInfo();
			case 1:
				return driver.getDllName();
			case 2:
				return driver.getName();
		}
		// Any column outside 0 to 2 shows an empty string.
		return "";
	}

	/**
	 * 해당 컬럼의 이름을 리턴한다.
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int col) {
		return columnName[col];
	}

	/**
	 * 모든 셀을 편집할 수 없도록 false 를 리턴한다.
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
