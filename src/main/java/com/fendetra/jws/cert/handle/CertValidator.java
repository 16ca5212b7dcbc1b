/*
 * Checks a certificate's validity period and revocation status, leaving the outcome in instance
 * fields that callers read through getters after a call. validateCert compares the end date from
 * cert.getTo() with the current time. validateCertForCRL checks the time remaining and, if any is
 * left, passes the certificate bytes to verifyCertByByteData. That method parses them with the
 * toolkit, finds the CA chain through CertCAUtils, fetches the user CRL and the CA ARL through
 * FindCrl, and has the toolkit validate the chain. verifyCertByBase64Data decodes its input first
 * and then delegates to it.
 */
package com.fendetra.jws.cert.handle;

import com.fendetra.jws.cert.entity.Cert;
import com.fendetra.jws.cert.utility.CertCAUtils;
import com.fendetra.jws.cert.utility.FindCrl;
import com.fendetra.jws.common.utility.StringUtils;
import com.fendetra.jws.common.utility.SystemEnvUtils;

import fendetra.pki.toolkit.testpkiToolkit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class CertValidator {

    private static Logger log = Logger.getLogger(CertValidator.class);
    
    /**
     * Renders a date as a 14-digit number whose numeric order matches time order, which
     * validateCert relies on when comparing two dates with Long.parseLong.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Layout that cert.getTo() must follow; text in any other layout makes parse throw
     * ParseException in the methods below.
     */
    private SimpleDateFormat parseSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    private Cert cert = null;
    
    /**
     * Each validate or verify call overwrites only the result fields its own path touches; the
     * rest keep values from an earlier call on the same instance.
     */
    private boolean isExpires;
    /**
     * Whole days left until the end date, truncated toward zero by remainedDay and negative once
     * the date has passed.
     */
    private long expires;
	private boolean isValidate;
	private String errorCode;
	private String errorMsg;
	private String errorMsg2;
	
    public CertValidator() {}

    /**
     * Runs validateCert at once so the getters hold results after construction; a null cert throws
     * NullPointerException out of the constructor, since only ParseException is caught.
     */
    public CertValidator(Cert cert) {
    	 validateCert(cert);
    }
    
    /**
     * 만료일 확인
     * @param Cert cert
     * @return boolean isExpire
     */
    public boolean validateCert(Cert cert) {
        this.cert = cert;
        Calendar calendar = Calendar.getInstance();
        // Current time as a 14-digit number, compared numerically with the reformatted end date
        // below.
        String currentDateTime = sdf.format(calendar.getTime());
        try{
			parseSdf.parse(cert.getTo());
			// Reformats the end date into the same yyyyMMddHHmmss shape as currentDateTime so the
			// two strings parse to comparable longs.
			String certificateTo = sdf.format(parseSdf.parse(cert.getTo()));
			// Computed before the comparison, so getExpires is filled on both the expired and the
			// valid branch.
			expires = remainedDay(cert);
			
	        // Strict comparison: at the exact end second the certificate is still reported valid.
	        if (Long.parseLong(currentDateTime) > Long.parseLong(certificateTo)) {
	            isValidate = false;
	            isExpires = true;
	            errorMsg = "만료된 인증서 입니다.";
	        }else{
	            isValidate = true;
	            isExpires = false;
	            errorMsg = "유효한 인증서 입니다.";
	        	// 만료까지 30일 미만이면 남은 일수 안내
	        	if(expires<30){
	        		errorMsg = "인증서 만료일이 " + expires + "일 남았습니다.";
	        	}
	        }
	        
        } catch(ParseException e){
        	e.printStackTrace();
        }
        
        return isExpires;
    }


    /**
     * 유효 기간 확인 후 해지 목록(CRL)으로 인증서 검증
     * @param cert
     * @return
     */
    public boolean validateCertForCRL(Cert cert){
    	
    	// cert and expires are set first, so the getters describe this certificate even when the
    	// time check fails.
    	this.cert = cert;

    	expires = remainedDay(cert);
    	
    	// When getTo cannot be parsed, remainedMilliseconds returns 0, so an unparseable end date
    	// lands in this expired branch.
    	if(remainedMilliseconds(cert) <= 0){
    		this.isExpires = true;
    		this.isValidate = false;
    		this.errorCode = "MSG_005";
    		this.errorMsg = "인증서의 유효 기간이 만료되었거나 아직 유효하지 않습니다.";
    	}else{
    		this.isExpires = false;
    		System.out.println("cert.getKeyusage()" + cert.getKeyusage());
    		// Certificates whose key usage is keyEncipherment are checked through the
    		// key-management bytes, others through getCertbuf. A null key usage throws
    		// NullPointerException, which this method does not catch.
    		if(cert.getKeyusage().equals("keyEncipherment")){
    			this.isValidate = this.verifyCertByByteData(cert.getKmCertbuf());
    		}else{
    			this.isValidate = this.verifyCertByByteData(cert.getCertbuf());
    		}
    	}
    	
    	return isValidate;
    }
    
    /**
     * CRL 및 인증서 검증
     * @param certByteData
     * @return boolean certResult
     */
    public boolean verifyCertByByteData(byte[] certByteData) {
    	
    	// Each branch below, including the catch, assigns certResult before it is copied into
    	// isValidate at the end.
    	boolean certResult = true; 
        try{   
        	 
            int iRet = 0;
            testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
            // A return of 0 means extraction succeeded; the Get calls below read from this same
            // toolkit instance.
            iRet = ctestpkiToolkit.GetExtractCertInfo(certByteData, 1);
                   
            if( iRet == 0){ // 인증서 추출 성공
            	
            	log.debug("인증서 추출 결과 : 성공");

            	
            	String issuer = new String(ctestpkiToolkit.GetIssuer());
            	// Takes the text after the first "o=" up to the next comma as the CA folder name,
            	// e.g. issuer "cn=X,o=SomeCA,c=kr" gives "SomeCA". With no comma after it,
            	// substring(0, -1) throws and the catch reports failure.
            	int issuer_index1 = issuer.indexOf("o=");
            	String issuer_string1 = issuer.substring(issuer_index1 + 2);
            	int issuer_index2 = issuer_string1.indexOf(",");
            	String issuer_string2 = issuer_string1.substring(0, issuer_index2);
     		
            	String path = SystemEnvUtils.getSystemProgramFiles()
    			 		+ SystemEnvUtils.getFileSeparator()
    			 		+ "NPKI" 
    			 	 	+ SystemEnvUtils.getFileSeparator()
    			 	 	+ issuer_string2 
    			 	 	+ SystemEnvUtils.getFileSeparator()
    			 	 	+ "USER";

            	
            	// Temporary carrier of the extracted fields passed to CertCAUtils.getParentCert;
            	// it is not stored in this.cert.
            	Cert newCert = new Cert();
            	newCert.setPath(path);
            	newCert.setCertbuf(certByteData);
            	newCert.setCertlen(certByteData.length);
            	newCert.setSubject(new String(ctestpkiToolkit.GetSubject()));
            	newCert.setIssuer(new String(ctestpkiToolkit.GetIssuer()));
            	newCert.setAuthorityCertSerialNumber(new String(ctestpkiToolkit.GetauthorityCertSerialNumber()));
            	newCert.setAuthorityKeyId(new String(ctestpkiToolkit.GetauthorityKeyId()));
            	newCert.setDistributionPoint(new String(ctestpkiToolkit.GetdistributionPoints()));
            	
            	// 인증기관 인증서 정보 가져오기
            	Cert parentCert = CertCAUtils.getParentCert(newCert);


            	byte[] crlbuffer = null;
            	byte[] arlbuffer = null;
            	String dp = newCert.getDistributionPoint(); // 사용자 인증서의 배포지점
            	// Connection target is the text between the first '=' and the last '/' of the
            	// distribution point.
            	String url = dp.substring(dp.indexOf("=")+1, dp.lastIndexOf("/")); // 해지목록 서버 접속을 위한 url 
            	String crl_dn = "";
            	
            	int a = dp.indexOf("KR");
            	System.out.println("a=> "+a);
            	// The request DN runs from after the last '/' through the last "KR", or the last
            	// "kr" when no uppercase "KR" occurs, with '-' turned into spaces. For example, a
            	// tail "cn=dp1,o=Some-CA,c=KR" becomes "cn=dp1,o=Some CA,c=KR".
            	if(dp.indexOf("KR") != -1){
            		// issuer 값 셋팅
            		crl_dn = dp.substring(dp.lastIndexOf("/")+1, dp.lastIndexOf("KR")+2);
                	crl_dn = crl_dn.replace("-", " ");
            	}else{
            		crl_dn = dp.substring(dp.lastIndexOf("/")+1, dp.lastIndexOf("kr")+2);
                	crl_dn = crl_dn.replace("-", " "); 
            	}
            	
            	// One FindCrl instance serves both lookups, connecting before and disconnecting
            	// after each search.
            	FindCrl crl = new FindCrl();
            	
            	// If the connection fails, crlbuffer stays null and that null is still added to
            	// CrlList below.
            	if(!("").equals(url) && null != url)
            	{
					boolean connetFlag = crl.connection(url); // 해지목록 서버 연결

	            	if(connetFlag){
	            		crlbuffer = crl.crlSearch(crl_dn, "crl"); // 해지목록 요청
	            		crl.disconnect();
	            	}else{
	            		System.out.println("접속실패");
	            	}
				}
            	
            	// Repeats the URL and DN derivation on the CA certificate's distribution point to
            	// fetch the authority revocation list into arlbuffer; a null parentCert throws
            	// into the catch.
            	dp = parentCert.getDistributionPoint();
            	url = dp.substring(dp.indexOf("=")+1, dp.lastIndexOf("/"));
            	
            	if(dp.indexOf("KR") != -1){
            		// issuer 값 셋팅
            		crl_dn = dp.substring(dp.lastIndexOf("/")+1, dp.lastIndexOf("KR")+2);
                	crl_dn = crl_dn.replace("-", " ");
            	}else{
            		crl_dn = dp.substring(dp.lastIndexOf("/")+1, dp.lastIndexOf("kr")+2);
                	crl_dn = crl_dn.replace("-", " "); 
            	}
            	
            	if(!("").equals(url) && null != url)
            	{
					boolean connetFlag = crl.connection(url); // 해지목록 서버 연결

	            	if(connetFlag){
	            		arlbuffer = crl.crlSearch(crl_dn, "arl"); // 해지목록 요청
	            		crl.disconnect();
	            	}else{
	            		System.out.println("접속실패");
	            	}
            	}

				// Chain order for the toolkit is the user certificate, its issuing CA, then the
				// certificate two levels above that CA; CrlList pairs the user CRL with the CA
				// ARL. A null link in that parent chain throws NullPointerException, which is
				// caught as a failed check.
				ArrayList<Object> CertList = new ArrayList<Object>();
				ArrayList<byte[]> CrlList = new ArrayList<byte[]>();
				CertList.add(certByteData);
				CertList.add(parentCert.getCertbuf());
				CertList.add(parentCert.getParentCert().getParentCert().getCertbuf());
				CrlList.add(crlbuffer); // 인증서의 해지목록
				CrlList.add(arlbuffer);
				ctestpkiToolkit.SetCertCrlList(CertList, CrlList);
				// 0 means the chain and revocation check passed; any other value is a failure
				// described by errcode and errmessage.
				iRet = ctestpkiToolkit.ValidateCert(1); //인증서 검증
				if(iRet == 0){
					
					log.debug("인증서 검증 결과 : 성공");
					certResult = true;
					
	            	this.isValidate = true;
	           		this.errorCode = "0";
	           		this.errorMsg = "유효한 인증서 입니다.";
				}else{
					
					log.error("인증서 검증 결과 : 실패");
					log.error("에러내용 : " + ctestpkiToolkit.errmessage);
					log.error("에러코드 : " + ctestpkiToolkit.errcode);
					
					certResult = false;
					
	           		this.isValidate = false;
	           		this.errorCode = ctestpkiToolkit.errcode + "";
	           		
	           		// Every nonzero result gets the same revocation message; errorMsg2 carries the
	           		// toolkit's revocation date when one is returned and an empty date otherwise.
	           		byte[] bRevokeDate = null;
	           		bRevokeDate = ctestpkiToolkit.GetRevokeDate();
	                String strRevokeDate = "";
	                if (bRevokeDate != null) {
	                    strRevokeDate = new String(bRevokeDate);
	                    System.out.println("strRevokeDate :" + strRevokeDate);
	                }
	                errorMsg = "키 손상 없이 인증서가 폐지되었습니다.";
	                errorMsg2 = "\n인증서 폐지(효력정지)일시 : " + strRevokeDate;
	                setErrorMsg2(errorMsg2);
				}
            }else{
            	log.error("인증서 추출 결과 : 실패");
            	log.error("에러내용 : " + ctestpkiToolkit.errmessage);
            	log.error("에러코드 : " + ctestpkiToolkit.errcode);
				
            	certResult = false;
            	
           		this.isValidate = false;
           		this.errorCode = ctestpkiToolkit.errcode + "";
           		this.errorMsg = ctestpkiToolkit.errmessage + "";
           		
           		this.errorMsg = "인증서 추출 결과 : 실패";
            }
            
        } catch(Exception e){
        	// Runtime failures, such as a malformed issuer or distribution point or a missing
        	// parent certificate, end here with errorCode "Exception" and the exception's message,
        	// which may be null.
        	log.error(e);
        	certResult = false;
        	
    		this.errorCode = "Exception";
    		this.errorMsg = e.getMessage();
        }
        
        // Keeps isValidate in step with the returned value on every path, including the catch.
        isValidate = certResult;
        
        return certResult;
    }
    
    /**
     * CRL 및 인증서 검증
     * @param certBase64Data
     * @return boolean certResult
     */
    public boolean verifyCertByBase64Data(String certBase64Data) {
    	
    	boolean certResult = false; 
    	// Resetting first means a decode or extraction failure cannot leave a true from an earlier
    	// call; on success, verifyCertByByteData sets the field itself.
    	isValidate = false;
        try{
        	byte[] DecUserCert = null;
            testpkiToolkit ctestpkiToolkit = new testpkiToolkit();
            int nRet = ctestpkiToolkit.Base64Decode(certBase64Data.getBytes());

            if( nRet ==0 ){ // Base64 디코드 성공
            	DecUserCert = new byte[ctestpkiToolkit.contentlen];
            	// The decoded bytes live in the toolkit's contentbuf, and only the first
            	// contentlen bytes are copied out.
            	System.arraycopy(ctestpkiToolkit.contentbuf, 0, DecUserCert, 0, ctestpkiToolkit.contentlen);
            	
            	// This extraction only lets this method report failure in its own words;
            	// verifyCertByByteData extracts the same bytes again.
            	nRet = ctestpkiToolkit.GetExtractCertInfo(DecUserCert, 1);
            	if(nRet != 0){
            		// 인증서 정보 추출 실패
            		certResult = false;            		
            		this.errorCode = StringUtils.nullToStr(ctestpkiToolkit.errcode + "", "-1");
            		this.errorMsg = StringUtils.nullToStr(ctestpkiToolkit.errmessage + "","인증서 정보 추출 실패하였습니다.");
            		
            	}else{
            		// CRL 및 인증서 검증
            		certResult = verifyCertByByteData(DecUserCert); 
            		
            	}
         
            }else{
            	certResult = false;
            	this.errorCode = "-1";
            	this.errorMsg = "인증서 Base64 Decode 실패";
                log.error("인증서 Base64 Decode 결과 : 실패");
            	log.error("에러내용 : " + ctestpkiToolkit.errmessage);
            	log.error("에러코드 : " + ctestpkiToolkit.errcode);
            	
            }

        }catch(Exception e){
        	// Covers failures in this method itself, e.g. a null certBase64Data;
        	// verifyCertByByteData catches its own exceptions.
        	certResult = false;
        	
    		this.errorCode = "Exception";
    		this.errorMsg = e.getMessage();
    		log.error(e);
        }
        
        return certResult;
    }

    
    // 만료시간까지 남은 ms
    private long remainedMilliseconds(Cert cert) {
        // End date minus now in ms, negative once past, and 0 when getTo cannot be parsed.
        long milliseconds = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();
            Date expireDate = parseSdf.parse(cert.getTo());
            milliseconds = expireDate.getTime() - today.getTime();
            
        } catch (ParseException e) {
            e.printStackTrace();
        }
 
        return milliseconds;
    }
    
    // 만료시간까지 남은 Day
    private long remainedDay(Cert cert) {
        // Each division truncates toward zero: 90,000,000 ms gives 1,500 min, 25 h and 1 day,
        // while -90,000,000 ms gives -1 day rather than -2.
        long miniute = 0;
        long hour = 0;
        long day = 0;
        
        long milliseconds = remainedMilliseconds(cert);
        
        miniute = ((milliseconds / 1000) / 60);
        hour = ((miniute / 60));
        day = ((miniute / 60) / 24); 
        
        return day;
    }

    public Cert getCert() {
        return cert;
    }
    /**
     * Set only by validateCert and validateCertForCRL; verifyCertByByteData leaves it unchanged.
     */
    public boolean isExpires() {
        return isExpires;
    }

    /**
     * Days left as of the last validateCert or validateCertForCRL call, and 0 if neither has run.
     */
    public long getExpires() {
        return expires;
    }
    public boolean isValidate() {
		return isValidate;
	}
    public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	/**
	 * Filled only when toolkit validation fails in verifyCertByByteData; stays null until then and
	 * is not cleared by a later successful check.
	 */
	public String getErrorMsg2() {
		return errorMsg2;
	}
	public void setErrorMsg2(String errorMsg2) {
		this.errorMsg2 = errorMsg2;
	}
}
