/*
 * Read-only table model that copies a certificate list and turns each cell into display text
 * chosen by the column's header label. Each getValueAt call recomputes its value from the Cert and
 * builds a CertValidator where needed. The first column is wrapped in IconData with a valid or
 * expired icon, so the renderer can draw both.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.entity.CA;
import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.handle.CertValidator;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.common.CertPolicyCode;

import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class CertListTableModel extends AbstractTableModel{
	private static final long serialVersionUID = 735913612763865903L;
	
	private String[] columnName;
	private Vector<Cert> columnData;
	
	private ImageIcon ICON_VALID;
	private ImageIcon ICON_EXPIRED;

	public CertListTableModel(String[] name,List<Cert> data){
		this.columnName = name;
		
		if(this.columnData !=null){
			this.columnData.removeAllElements();
		}else{
			this.columnData = new Vector<>();
		}
		
		// A null list leaves the model with zero rows.
		if(data !=null){			
			for(Cert cert : data){
				this.columnData.addElement(cert);
			}
		}
		
		// Both icons load once per model and are shared by every row.
		ImagesUtil util = new ImagesUtil();
		ICON_VALID = util.createImageIconBmp("cert_val_small.bmp","cert_val");
		ICON_EXPIRED =  util.createImageIconBmp("cert_inv_small.bmp","cert_inv");
	}
	
	@Override
	public int getColumnCount() {
		return columnName.length;
	}

	@Override
	public int getRowCount() {
		return columnData == null ? 0 : columnData.size();
	}

	@Override
	public Object getValueAt(int i, int j) {
		
		// Columns are matched by label rather than by index, so one method serves each header set
		// the table passes in. A label not listed here leaves the text null.
		Cert cert = columnData.elementAt(i);
		String colName = columnName[j];
		String retData = null;
		
		if("타입".equals(colName)){
			retData = CertPolicyCode.getOidTypeName(cert.getPolicy());
		}else if("발급 대상".equals(colName)){
			retData = cert.getSubject();
			// Keeps the text between the first '=' and the next ',', or up to the end when no
			// comma follows.
			int start = retData.indexOf("=") + 1;
			// For example, "CN=alpha,OU=beta" yields "alpha". With no '=' at all, start becomes 0.
			int end = retData.indexOf(",", start);
			if(end < 0){
				end = retData.length();
			}
			retData=retData.substring(start, end);
		}else if("만료 날짜".equals(colName)){
			retData = cert.getTo();
			// Dots become dashes, so "a.b.c" is shown as "a-b-c".
			retData=retData.replace(".", "-");
		}else if("발급자".equals(colName)){
			// Uses the CertCAUtils lookup when the cert carries no CA. "Unknow" is shown when
			// neither source gives a name.
			CA ca = (cert.getCA()==null)?CertCAUtils.getCA(cert):cert.getCA();
			if(ca !=null){
				retData=ca.getCA_NAME();
			}
			if(retData==null){
				retData = "Unknow";
			}
		}else if("만료여부".equals(colName)){
			CertValidator certValidator =  new CertValidator(cert);
			retData = certValidator.getErrorMsg();
		}
		// The icon goes on column 0 whatever its label, so in the CA list it sits beside the
		// subject rather than the type.
		if(j==0){
			ImageIcon icon = null;
			CertValidator certValidator =  new CertValidator(cert);
			boolean isExpires =certValidator.isExpires();
				
			if (isExpires) {
				icon = ICON_EXPIRED;
			} else {
				icon = ICON_VALID;
			}
			return new IconData(icon, retData);
		}else{
			return retData;
		}
	}

	@Override
	public String getColumnName(int i) {
		return columnName[i];
	}

	@Override
    public boolean isCellEditable( int i, int j ){
        return false;
    }
}
