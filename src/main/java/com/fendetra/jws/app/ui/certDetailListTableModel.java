/*
 * Read-only model that flattens a single Cert into a fixed list of label/value rows, all computed
 * in the constructor. Three rows join several Cert fields into multi-line text using "\n": the
 * authority key identifier, the policy, and the authority info access. The authority info access
 * row keeps only the text from the first "http" onward and stays empty when there is none.
 */
package com.fendetra.jws.app.ui;

import com.fendetra.jws.cert.entity.Cert;

import javax.swing.table.AbstractTableModel;

public class certDetailListTableModel extends AbstractTableModel{
	private static final long serialVersionUID = -1964460952937854493L;
	
	private String[] columnName;
	private String[][] columnData;
	public certDetailListTableModel(String[] name,Cert data) {
		// Appending a null to a StringBuffer adds the text "null", so an absent part shows as
		// "null".
		StringBuffer sbauthorityKeyId = new StringBuffer();
		sbauthorityKeyId.append("기관 키 식별자 = ");
		sbauthorityKeyId.append(data.getAuthorityKeyId());
		sbauthorityKeyId.append("\n");
		sbauthorityKeyId.append("인증기관 인증서 발급자 = ");
		sbauthorityKeyId.append(data.getAuthorityCertIssuer());
		sbauthorityKeyId.append(",");
		sbauthorityKeyId.append("\n");
		sbauthorityKeyId.append("인증기관 인증서 시리얼넘버 = ");
		sbauthorityKeyId.append(data.getAuthorityCertSerialNumber());
		
		int accessIndex = 0;
		
		accessIndex = data.getAuthorityInfoAccess().indexOf("http");
		StringBuffer sbauthorityInfoAccess = new StringBuffer();
		if(accessIndex != -1){
			data.getAuthorityInfoAccess().substring(accessIndex, data.getAuthorityInfoAccess().length());
			sbauthorityInfoAccess.append("온라인 인증서 상태 프로토콜 :") ;
			sbauthorityInfoAccess.append("\n");
			sbauthorityInfoAccess.append("URL=");
			sbauthorityInfoAccess.append(data.getAuthorityInfoAccess().substring(accessIndex, data.getAuthorityInfoAccess().length()));
		}
		
		StringBuffer sbpolicy = new StringBuffer();
		sbpolicy.append("인증서 정책 = ");
		sbpolicy.append(data.getPolicy());
		sbpolicy.append("\n");
		sbpolicy.append("CPS = ");
		sbpolicy.append(data.getCertpolicyCPSuri());
		sbpolicy.append("\n");
		sbpolicy.append("사용자 알림 = ");
		sbpolicy.append(data.getCertpolicyExplicitText());
		
		// Each row holds exactly two entries, so the header array must have two labels, since
		// getValueAt indexes up to getColumnCount. The array order here is the display order.
		columnName = name;
		// The distribution point text drops its first 9 characters and is shown empty if it is
		// shorter than that.
		columnData = new String[][] { { "버전", data.getVersion() }, { "일련 번호", data.getSerial() }, { "서명 알고리즘", data.getSignatureAlgId() },
		{ "발급자", data.getIssuer() }, { "유효 기간(시작)", data.getFrom() }, { "유효 기간(끝)", data.getTo() }, { "주체", data.getSubject() }, { "공개 키", data.getPubkey() },
		{ "기관 키 식별자", sbauthorityKeyId.toString()}, { "주체 키 식별자", data.getSubjectKeyId()}, { "키 사용", data.getKeyusage() }, { "인증서 정책", sbpolicy.toString() },
		{ "주체 대체 이름",  data.getSubjectAltName()}, { "기관 정보 접근", sbauthorityInfoAccess.toString()}, { "CRL 배포 지점", data.getDistributionPoint().length() < 9 ? "" : data.getDistributionPoint().substring(9, data.getDistributionPoint().length()) },
		{ "서명", data.getSignature() } };
	}
	@Override
	public int getColumnCount() {
		return columnName.length;
	}

	@Override
	public int getRowCount() {
		return columnData ==null ? 0 : columnData.length;
	}

	@Override
	public Object getValueAt(int i, int j) {
		// Column 0 is the label and column 1 the value. An index out of range throws
		// ArrayIndexOutOfBoundsException.
		return columnData[i][j];
	}
	@Override
	public String getColumnName(int i){
		return columnName[i];
	}
	@Override
    public boolean isCellEditable( int i, int j ){
        return false;
    }
}
