/*
 * Wraps BASE64Encoder and BASE64Decoder from this package. Text is turned into bytes and encoded,
 * and encoded text is decoded to raw bytes. main decodes a sample string and then re-encodes the
 * result.
 */
package com.fendetra.jws.common.utility;

import java.io.IOException;


/**
* make Base64 working class 
* 
*/
public class Base64Util{
    public static void main( String args[] ){ 
    	String inputdata ="sKGzqrTZtvM=";
    	
    	Base64Util bs = new Base64Util();
         
        String outputData = new String( bs.getBase64Decoding(inputdata) );
        System.out.println("outputData==> "+outputData);
         
        System.out.println("인코딩하기=> "+new String(bs.getBase64Encoding( outputData )));
    }
	
	/**
	 *  BASE64 Encoding
	 *   
	 * @param String inputData 
	 * @return String 
	 **/
     public String getBase64Encoding( String inputData ){
          BASE64Encoder encoder = new BASE64Encoder();
          String encodeData = null;
         
          // getBytes uses the platform default charset, so the same text can encode differently on
          // different systems.
          encodeData = encoder.encode( inputData.getBytes() );
          return encodeData;
     }
    
	/**
	 *  BASE64 Decoding
	 *   
	 * @param String inputData 
	 * @return byte[] 
	 **/
    public byte[] getBase64Decoding( String inputData ){
        BASE64Decoder decoder = new BASE64Decoder();
        // Stays null, and is returned as null, if decodeBuffer throws IOException; the stack trace
        // is printed first.
        byte[] decodeData = (byte [])null;
        
        try{
             decodeData = decoder.decodeBuffer( inputData );
        }catch( IOException e ){
             e.printStackTrace();
        }
        
        return decodeData;
  }
}
