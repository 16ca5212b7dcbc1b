package com.fendetra.jws.cert.storage.smartcard;

import com.fendetra.jws.cert.exception.SmartCardException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

public class SmartcardIO
{
	public  boolean			  DEBUG             	= false;

	/* Smrt 카드 관련 필드 */
	private boolean 			m_bVerifyPIN;
	private int        			m_nRetryPINCount;
	private int                 nSupportToken   = 17;
	private int 				m_nSleepTimeMilliSec;

	/* Card 정보 */
	public  static int          MAX_RECORD_LEN      = 50;
	public  static int          APDU_HEADER_LEN     = 5; 
	CardChannel channel;
	Card card;

	public SmartcardIO()
	{
		m_bVerifyPIN        = false;
		m_nRetryPINCount    = 0;
		m_nSleepTimeMilliSec= 0;
	}

	/**
	 * 스마트카드를 연결처리한다.
	 */
	public void ConnectSmartCard( ) throws SmartCardException
	{
		//카드 Disconnect
		DisconnectSmartCard();

		try
		{
			// Card I/O runs inside doPrivileged, and any SmartCardException message is passed back
			// as the return value. A non-null result is rethrown outside the block, and the outer
			// catch replaces every such failure with one generic message.
			String sRet = (String) AccessController.doPrivileged(new PrivilegedAction(){
				public Object run()
				{
					CardTerminal terminal = null;
					TerminalFactory factory;
					try
					{ 
						factory = TerminalFactory.getDefault();
						List terminals = factory.terminals().list();
						int iTerminalSize = terminals.size();

						// SmartCard가 연결 되었는지 확인
						for(int i=0; i<iTerminalSize; i++)
						{
							// Uses the first terminal that has a card present. If the last
							// terminal is null or has no card, the whole connect fails.
							terminal = (CardTerminal) terminals.get(i);
							if(terminal==null)
							{
								if(i==(iTerminalSize-1))
								{
									throw new SmartCardException("SmartCard Card Reader not installed") ;
								}
								continue;
							}
							else if(terminal.isCardPresent())
							{
								break;
							}
							else
							{
								if(i==(iTerminalSize-1))
								{
									throw new SmartCardException("SmartCard Card is not inserted.") ;
								}
								continue;
							}
						}

						//스마트 카드 연결
						if(terminal==null)
							throw new SmartCardException("SmartCard Card Reader not installed") ;
						card = terminal.connect("*");
						channel = card.getBasicChannel();
					}
					catch (SmartCardException exception)
					{
						exception.printStackTrace();
						return exception.getMessage();
					}
					catch (CardException e)
					{
						e.printStackTrace();
						return e.toString();
					}
					return null;
				}
			});

			if( sRet != null )
				throw new SmartCardException( sRet ) ;
		}
		catch( SmartCardException e )
		{
			throw new SmartCardException( "Failed to connect SmartCard" ) ;
		}
	}

	/**
	 * 스마트카드에 연결된 카드를 disconnect 한다.
	 */
	public void DisconnectSmartCard( ) throws SmartCardException
	{
		try
		{
			String sRet = (String) AccessController.doPrivileged(new PrivilegedAction(){
				public Object run()
				{
					try
					{
						// Passing true resets the card on disconnect. This is why the PIN state
						// below is cleared as well.
						if(card!=null)
							card.disconnect(true);
					}
					catch (CardException e)
					{
						e.printStackTrace();
					}
					return null;
				}
			});

			if( sRet != null )
				throw new SmartCardException( sRet ) ;

			m_bVerifyPIN        = false;
			m_nRetryPINCount    = 0;
		}
		catch( SmartCardException e )
		{
			throw new SmartCardException( "Failed to disconnect SmartCard" ) ;
		}
	}

	/**
	 * 카드에 APDU 데이터를 전송한다.
	 * 
	 * @param  command APDU data for sending SmartCard
	 * @return recieved Response data
	 */
	private byte[] APDUTransmit(byte[] command)  throws SmartCardException
	{
		ResponseAPDU r = null;

		/* APDU Transmit  */
		try
		{
		    // Every command goes through here, followed by the configured delay. Callers read the
		    // status word from the response bytes.
		    r = channel.transmit(new CommandAPDU(command));
		}
		catch (CardException e)
		{
		    e.printStackTrace();
		}
        sleep();
		/* 응답 내용을 반환한다. */
		byte[] response = r.getBytes();

	  	return response;
	}

    /**
     * PIN 번호를 인증한다.
     *
     * @param  pin to be verified
     * @return PIN 인증 여부
     */
    public boolean verifyPIN( byte[] pin )  throws SmartCardException
    {
        try
        {
            // The header is CLA, INS, P1, P2 and Lc, and the PIN follows. Lc is fixed at 8, so the
            // pin is expected to be 8 bytes long.
            byte[] byteApduMsg = new byte[5+pin.length];
            byte[] byteResponse;

            byteApduMsg[0] = 0x00;
            byteApduMsg[1] = 0x20;  /* Verify */
            byteApduMsg[2] = (byte)0x00;
            byteApduMsg[3] = 0x01;
            byteApduMsg[4] = 0x08;

            System.arraycopy( pin, 0, byteApduMsg, 5, pin.length );

            byteResponse =  APDUTransmit( byteApduMsg );
            
            /* 에러의 경우 */
            if( byteResponse[0] != (byte)0x90 || byteResponse[1] != (byte)0x00 )
            {
                m_bVerifyPIN = false;

                /* PIN 에러 횟수를 리턴한다.*/
                if(byteResponse[0] == 0x63)
                {
                    m_nRetryPINCount = (byteResponse[1] & 0x0F);
                    throw new SmartCardException("PIN is invalid, Please try again." );
                }
                else if ((byteResponse[0] == 0x69) && (byteResponse[1] == (byte)0x84))
                {
                    throw new SmartCardException("PIN is locked." );
                }
				else 
				{
					String ExceptionStr = String.format("Verify PIN Error :  %02X %02X", byteResponse[0], byteResponse[1] );
					throw new SmartCardException(ExceptionStr);
				}
            }
            else
            {
                /* PIN 번호를 정확하게 입력한 경우 */
                m_bVerifyPIN = true;
            }
        }
        catch (SmartCardException e1)
        {
            // Failures are caught here rather than passed on, so the caller only sees the returned
            // false.
            m_bVerifyPIN = false;
        }
        catch( Exception e )
        {
        	e.printStackTrace();
        	m_bVerifyPIN = false;
        }
        // Both verify responses and errors are read from bytes 0 and 1. This works because VERIFY
        // returns only the status word.
        return m_bVerifyPIN;
    }

	/**
	 *DF를 선택한다.
	 *
	 * @param  DFName folder name
	 */
	public void selectFile( byte[] DFName ) throws SmartCardException
	{
		try
		{
			byte[] byteApduMsg = new byte[5+DFName.length];
			byte[] byteResponse;

			byteApduMsg[0] = 0x00;
			byteApduMsg[1] = (byte)0xA4; /* SELECT FILE */
			byteApduMsg[2] = 0x00;
			byteApduMsg[3] = 0x00;

			// Lc is the name length. A name longer than 2 bytes is selected by DF name (P1 = 04),
			// and a 2-byte value is selected as a file ID (P1 = 00).
			byteApduMsg[4] = (byte)DFName.length;

			if( DFName.length > 2 ) 
				byteApduMsg[2] = 0x04;

			System.arraycopy( DFName, 0, byteApduMsg, 5, DFName.length );

			byteResponse = APDUTransmit( byteApduMsg );

			/* 에러가 발생한 경우 */
			if( byteResponse[byteResponse.length-2] != (byte)0x90  || byteResponse[byteResponse.length-1] != (byte)0x00 )
			{
				// A 61 xx status means more response bytes are available. It is accepted like 90
				// 00.
				if(byteResponse[byteResponse.length-2] == (byte)0x61)
				{
					/* More commad byte */
				}
				else if (byteResponse[byteResponse.length-2] == (byte)0x62 
					&& byteResponse[byteResponse.length-1] == (byte)0x83)
				{/* Invalid FID */
					// The message formats exactly 7 bytes of DFName.
					String ExceptionStr = String.format("Invalid FID :  %02X %02X %02X %02X %02X %02X %02X", DFName[0],DFName[1],DFName[2],DFName[3],DFName[4],DFName[5],DFName[6]);
					throw new SmartCardException( ExceptionStr );
				}
				else
				{/* Other Error */
				   	String ExceptionStr = String.format("selectFile Error :  %02X %02X", 
					byteResponse[byteResponse.length-2],byteResponse[byteResponse.length-1] );
					throw new SmartCardException( ExceptionStr);
				}
			}
		}
		catch ( Exception e )
		{
			throw new SmartCardException( "Failed to selectfile" );
		}
	}

	/**
	 * 레코드 데이터를 반환한다.
	 * 
	 * @param SFI  the id of file
	 * @return record data
	 */
	public byte[] readRecord( byte SFI ) throws SmartCardException
	{
		byte[] byteData = null;

		try
		{
			byte[] byteApduMsg = new byte[5];
			byte[] byteResponseRecord = null;

			/**************************************************************************************
			**                      < How to use 'read recode' APDU command >                     *
			**************************************************************************************
			*  * Read Record	                                                            	     *
			*  ----------------------------------------------------------------------------------*
			* |CLA |INST|P1  |P2          |Length |                                                 *
			* 0x00 0xB2 0x??  ((SFI<<3)|4   0x??                                                 *
			**************************************************************************************/
			byteApduMsg[0] = 0x00;
			// READ RECORD asks for record 1 of the given SFI, reading only 4 bytes. P2 = (SFI <<
			// 3) | 4, and the low bits 100 tell the card that P1 is a record number.
			byteApduMsg[1] = (byte)0xB2;
			byteApduMsg[2] = 0x00;
			byteApduMsg[3] = 0x00;
			byteApduMsg[4] = 0x00;

			byteApduMsg[2] = 0x01;  /* P1: read first record */
			byteApduMsg[3] = (byte) (SFI<<3); /*P2: SFI indicate the Key */
			byteApduMsg[3] += 4; /* read by SFI indicate the Key(3bit) and Record Number(3bit) */
			byteApduMsg[4] = 4;/* the response:Cedential Length data in this and the next record  */

			/* Card APDU Tranmit */
			byteResponseRecord = APDUTransmit( byteApduMsg );
			/* 에러인 경우 */
			if( byteResponseRecord[byteResponseRecord.length-2] != (byte)0x90  
				|| byteResponseRecord[byteResponseRecord.length-1] != (byte)0x00 )
			{   /* Other Error */
				String ExceptionStr = String.format("readRecord Error :  %02X %02X", 
				byteResponseRecord[0], byteResponseRecord[1] );
				throw new SmartCardException(ExceptionStr);
			}
				
			/* 정상의 경우 */
			/*************************************************************************************
			**         read recode response APDU data format :  90 00                           *
			**************************************************************************************
			* |Tag|Length|Data Length in this record and the next record                        *
			*   0x70  0x02  0xAA 0xBB...                                                         *
			**************************************************************************************/
			int nReadRecordLen = 0;
			int nDataPos = 0;

			/* 첫 레코드의 length 필드에 기록된 값으로 읽을 data length 산출 */
			int nDataLen = (byteResponseRecord[2] << 8) | (byteResponseRecord[3]&0xFF);
			byteData     = new byte[nDataLen];

			// Each record carries the record size of the SFI in data bytes (10 for SFI 2, 40 for
			// SFI 5, otherwise 50) plus a 2-byte tag and length. The 2-byte total length also
			// takes room in record 1. For example, at size 50, nDataLen = 120 gives 122/50+1 = 3
			// rounds, reading 52, 52 and 24 bytes.
			int nRecordLen = MAX_RECORD_LEN;
			if (SFI == 2 )
				nRecordLen = 10;
			else if (SFI == 5 )
				nRecordLen = 40;
			int nRound = (nDataLen+2)/nRecordLen+1;
			for( int iRecordIter=0; iRecordIter<nRound; iRecordIter++ )
			{
				sleep();

				/***********************************************************************/
				/* set inter index for reading data at smart card                      */
				byteApduMsg[2] = (byte)(iRecordIter+1);
				// Every round except the last reads a full record (record size + 2). The last round reads
				// the remainder plus 2, so for 120 data bytes at size 50 it reads 22 + 2 = 24.
				if( iRecordIter < (nRound-1) )
					byteApduMsg[4] = (byte)(nRecordLen+2);
				else
				{
					byteApduMsg[4] = (byte)((nDataLen+2)%nRecordLen);
					byteApduMsg[4] += 2; // tag + length bytes
				}

				byteResponseRecord = APDUTransmit( byteApduMsg );
				if( byteResponseRecord[byteResponseRecord.length-2] != (byte)0x90 )
				{
					if(byteResponseRecord[byteResponseRecord.length-2] == (byte)0x3D)
					{   /* More command bytes: keep the received data */
					}
					else /* Error */
					{
						throw new SmartCardException( "Failed to read Record" );
					}
				}

				/* record data backup */
				if( iRecordIter == 0 ) /* first record also holds the 2-byte data length */
				{
					// Record 1 skips the tag, the length and the 2 length bytes. With 120 bytes of
					// data it copies 48, then 50, then 22, which totals 120.
					System.arraycopy( byteResponseRecord, 4, byteData, nDataPos, (byteApduMsg[4]-4) );
					nDataPos += (byteApduMsg[4]-4) & 0xFF;
				}
				else
				{
					System.arraycopy( byteResponseRecord, 2, byteData, nDataPos, (byteApduMsg[4]-2) );
					nDataPos += (byteApduMsg[4]-2)&0xFF;
				}
			} //end processiong each sectors = for

			return byteData;
		}
		catch (Exception e )
		{
			throw new SmartCardException( "Failed to read Record");
		}
    }

	/**
	 * 레코드 데이터 변경한다.
	 * 
	 * @param  SFI  the id of file
	 * @param  byteData 기록할 데이터
	 */
	public void updateRecord(byte SFI, byte[] byteData ) throws SmartCardException
	{
		updateRecord(SFI, byteData, false );
	}

	/**
	 * 레코드 데이터 변경한다.
	 * 
	 * @param  SFI  the id of file
	 * @param  byteData 기록할 데이터
	 * @param  deleteRecord true 이면 첫 레코드의 데이터 길이를 0으로 기록한다
	 */
	public void updateRecord(byte SFI, byte[] byteData, boolean deleteRecord ) throws SmartCardException
	{
		try
		{
			byte   nRecordLen = 0;
			byte   nRequestDataLen = 0;
			byte[] byteApduMsg   = null;

			// Record size depends on the SFI: 50 bytes for SFI 1, 3 and 4, 10 for SFI 2, and 40
			// for SFI 5. Any other SFI leaves it at 0.
			if (SFI == 1 || SFI == 3 || SFI == 4 ) {
				nRecordLen = (byte)MAX_RECORD_LEN;
			}
			else if (SFI == 2 ) {
				nRecordLen = 10;
			}
			else if (SFI == 5 ) {
				nRecordLen = 40;
			}
			// The buffer holds the 5-byte header, the tag and length bytes, then one record body.
			byteApduMsg = new byte[APDU_HEADER_LEN+nRecordLen+2];

			/**************************************************************************************
			**                   < How to use 'update record' APDU command >                       *
			**************************************************************************************
			*  * update record                                                          	         *
			*  ---------------------------------------------------------------------------------*
			* |CLA |INST|P1  |P2          |Length |                                               *
			* 0x00 0xDC 0x??  ((SFI<<3)|4   0x?? ReTag=0x70 + Length                               *
			**************************************************************************************/

			byteApduMsg[0] = 0x00;
			byteApduMsg[1] = (byte)0xDC;
			byteApduMsg[2] = 0x00;
			byteApduMsg[3] = 0x00;
			byteApduMsg[4] = 0x00;

			// P2 = (SFI << 3) | 4 selects the file by SFI and tells the card that P1 is a record
			// number.
			byteApduMsg[3] = (byte) (SFI<<3);
			byteApduMsg[3] += 4;

			int nDataPos = 0;
			int nApduMsgPos = 0;
			// This uses the same layout as readRecord. For 120 bytes at size 50 it takes 3 rounds,
			// writing 48 + 2 length bytes, then 50, then 22.
			int nRound = (byteData.length+2)/nRecordLen+1;
			int nReqDataLen = 0;
			byte[] byteResponseRecord = null;

			for( int iRecordIter=0; iRecordIter<nRound; iRecordIter++ )
			{
				sleep();

				byteApduMsg[2] = (byte)(iRecordIter+1);
				byteApduMsg[4] = (byte)(nRecordLen+2); /* Request ALL Data Len */

				// Once the command is switched to APPEND RECORD (0xE2), P1 is forced to 0. APPEND
				// takes no record number, and every later round keeps appending.
				if( byteApduMsg[1] == (byte)0xDC )
					byteApduMsg[2] = (byte)(iRecordIter+1);
				else
					byteApduMsg[2] = (byte)0x00;

				nApduMsgPos = APDU_HEADER_LEN;
				byteApduMsg[nApduMsgPos++] = 0x70;
				// The length byte is always the full record size, so short data is padded with
				// zeros. The zeroing after each successful write provides that padding.
				byteApduMsg[nApduMsgPos++] = nRecordLen; /* credentials length to be writed at card */

				if( iRecordIter == 0 )
				{
					/* data length at first recode */
					if (deleteRecord) {
						byteApduMsg[nApduMsgPos++] = 0;
						byteApduMsg[nApduMsgPos++] = 0;
					}
					else {
						byteApduMsg[nApduMsgPos++] = (byte)(byteData.length/256);
						byteApduMsg[nApduMsgPos++] = (byte)(byteData.length%256);
					}
				}

				// The final round writes only the remainder. Record 1 gives up 2 bytes to the
				// length field.
				if( iRecordIter == (nRound-1) )
						nRequestDataLen = (byte) ((byteData.length+2)%nRecordLen);
				else
						nRequestDataLen = nRecordLen;

				/* first header length  */
				if( iRecordIter == 0 )
						nRequestDataLen -= 2;

				System.arraycopy( byteData, nDataPos, byteApduMsg, nApduMsgPos, nRequestDataLen );
				nDataPos += nRequestDataLen;

				byteResponseRecord = APDUTransmit( byteApduMsg );
				/************************************* 정상인 경우 **************************************/
				if( byteResponseRecord[byteResponseRecord.length-2] == (byte)0x90
					&& byteResponseRecord[byteResponseRecord.length-1] == (byte)0x00 )
				{
					//recode clear and update
					for( nApduMsgPos=APDU_HEADER_LEN; nApduMsgPos<APDU_HEADER_LEN+nRecordLen+2; nApduMsgPos++ )
						byteApduMsg[nApduMsgPos] = 0;
				}
				/******OUT OF RECODE(6A 83) Error 발생여부 확인한다. ****************************/
				else if( byteResponseRecord[byteResponseRecord.length-2] == (byte)0x6A 
					&& byteResponseRecord[byteResponseRecord.length-1] == (byte)0x83)
				{
					// Status 6A 83 means the record is not found. The command switches to APPEND
					// RECORD, drops the record-number flag from P2, and repeats the same
					// iteration.
					byteApduMsg[1] = (byte)0xE2; // append record and retry
					byteApduMsg[3] -= 4;
					iRecordIter--;
					nDataPos -= nRequestDataLen;
				}
				else /* Other Error */
				{
					String ExceptionStr = String.format("readRecord Error :  %02X %02X", 
							byteResponseRecord[0], byteResponseRecord[1] );
					throw new SmartCardException( ExceptionStr);
				}
			}
		}
		catch ( SmartCardException e )
		{
			throw new SmartCardException( "Failed to update Record");
		}
	} // updateRecord()

	public void deleteRecord( byte SFI ) throws SmartCardException
	{
		try
		{
			byte[] byteApduMsg = new byte[APDU_HEADER_LEN];
			byte[] byteResponseRecord = null;

			byteApduMsg[0] = 0x00;
			byteApduMsg[1] = (byte)0xB2;
			byteApduMsg[2] = 0x00;
			byteApduMsg[3] = 0x00;
			byteApduMsg[4] = 0x00;

			byteApduMsg[2] = 0x01;  /* P1: read first record */
			byteApduMsg[3] = (byte) (SFI<<3); /*P2: SFI indicate the Key */
			byteApduMsg[3] += 4; /* read by SFI indicate the Key(3bit) and Record Number(3bit) */
			byteApduMsg[4] = 4;/* the response:Cedential Length data in this and the next record  */

			byteResponseRecord = APDUTransmit( byteApduMsg );
			/* 에러인 경우 */
			if( byteResponseRecord[byteResponseRecord.length-2] != (byte)0x90
				|| byteResponseRecord[byteResponseRecord.length-1] != (byte)0x00 )
			{
				/* Other Error */
				String ExceptionStr = String.format("readRecord Error :  %02X %02X", 
				    byteResponseRecord[0], byteResponseRecord[1] );
				throw new SmartCardException(ExceptionStr);
			}
			// This is the stored data length from record 1, in the same layout readRecord uses.
			int nDataLen = (byteResponseRecord[2] << 8) | (byteResponseRecord[3]&0xFF);
			if (nDataLen > 0)
			{
				byte[] byteMsg = new byte[nDataLen];
				for (int nDataIter = 0 ; nDataIter < nDataLen ; nDataIter++)
					byteMsg[nDataIter] = 0;

				// This overwrites the stored bytes with zeros of the same length and sets the
				// length field to 0.
				updateRecord(SFI, byteMsg, true);
			}
		}
		catch ( SmartCardException e )
		{
			throw new SmartCardException( "Failed to delete Record");
		}
	}	

	public int  readRecordLength( byte SFI ) throws SmartCardException
	{
		int nRecordLength = 0;
		try
		{
			byte[] byteApduMsg = new byte[APDU_HEADER_LEN];
			byte[] byteResponseRecord = null;

			byteApduMsg[0] = 0x00;
			byteApduMsg[1] = (byte)0xB2;
			byteApduMsg[2] = 0x00;
			byteApduMsg[3] = 0x00;
			byteApduMsg[4] = 0x00;

			byteApduMsg[2] = 0x01;  /* P1: read first record */
			byteApduMsg[3] = (byte) (SFI<<3); /*P2: SFI indicate the Key */
			byteApduMsg[3] += 4; /* read by SFI indicate the Key(3bit) and Record Number(3bit) */
			byteApduMsg[4] = 4;/* the response:Cedential Length data in this and the next record  */

			byteResponseRecord = APDUTransmit( byteApduMsg );
			/* 에러인 경우 */
			if( byteResponseRecord[byteResponseRecord.length-2] != (byte)0x90
				|| byteResponseRecord[byteResponseRecord.length-1] != (byte)0x00 )
			{
				/* Other Error */
				String ExceptionStr = String.format("readRecord Error :  %02X %02X", 
				    byteResponseRecord[0], byteResponseRecord[1] );
				throw new SmartCardException(ExceptionStr);
			}
			// Returns the 2-byte data length held in record 1, not the record size.
			nRecordLength = (byteResponseRecord[2] << 8) | (byteResponseRecord[3]&0xFF);
		}
		catch ( SmartCardException e )
		{
			throw new SmartCardException( "Failed to delete Record");
		}
		return nRecordLength;
	} // readRecordLength


    /* PIN 상태 조회 */
	private int getRetryPINCount( )
	{
		return m_nRetryPINCount;
	}
	private boolean IsVerifyPIN( )
	{
		return m_bVerifyPIN;
	}

	private void sleep()
	{
		try
		{
			// The default delay is 0, which means there is no pause between commands.
			if( m_nSleepTimeMilliSec > 0 )
				Thread.sleep( m_nSleepTimeMilliSec ); 
		}
		catch ( Exception e )
		{
		}
	}
	private void setSleepTime( int nSleepTimeMilliSec )
	{
		try
		{
			m_nSleepTimeMilliSec = nSleepTimeMilliSec; 
		}
		catch ( Exception e )
		{
		}
	}
}
