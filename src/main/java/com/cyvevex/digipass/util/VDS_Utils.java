/*
 * Static helpers that convert between digit or hex strings and byte arrays, some of which carry a
 * length in byte 0. They also check hex-encoded static vectors field by field and return negative
 * codes, format GMT and local times, and read big-endian 32-bit values at fixed offsets. Hash
 * results from VDS_Crypto.VDS_bHash are folded to 8 bytes and printed as hex. The methods share no
 * mutable state; they build on each other instead: the validators parse every field through
 * HexFF_2_Int, the hash helpers end in bStack32BytesOn8Bytes and bytesToHexaString, and the XOR
 * helpers pad with extendString. The int-level VDS_log overloads forward to short-level overloads
 * whose bodies are empty, so every log call here, including all of SDV_Analyzer, produces no
 * output.
 */
package com.cyvevex.digipass.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Every member is static and the class holds no instance state, so its methods need no setup or
 * call order.
 */
public class VDS_Utils {

	public static final String DGP_NEW_TRANSF_TABLE =
		"9282552390712263" +
		"3725FEFFFAFBFCFD" +
		"59530644797588136436EFEA" +
		"EBECEDEE" +
		"34463521572720657703DADBDCDDDEDF" +
		"10788149840132961102CBCCCDCECFCA" +
		"04240054457287097383BCBDBEBFBABB" +
		"76981242383394059186ADAEAFAAABAC" +
		"2839684715566017990" +
		"79E9F9A9B9C9D" +
		"261850749389706131588F8A8B8C8D8E" +
		"1669300843856762954" +
		"87A7B7C7D7E7F" +
		"526614291997514080416B6C6D6E6F6A" +
		"E5F4A3B2C1D0E9F8" +
		"A7B65C5D5E5F5A5B" +
		"F5A4B3C2D1E0F9A8" +
		"B7C64D4E4F4A4B4C" +
		"A5B4C3D2E1F0A9B8" +
		"C7D63E3F3A3B3C3D" +
		"B5C4D3E2F1A0B9C8" +
		"D7E62F2A2B2C2D2E" +
		"C5D4E3F2A1B0C9D8" +
		"E7F61A1B1C1D1E1F" +
		"D5E4F3A2B1C0D9E8" +
		"F7A60B0C0D0E0F0A";

	/**
	 * A negative argument makes Thread.sleep throw IllegalArgumentException, which is not caught
	 * here.
	 */
	public static void manySec(long timeInSec) {
		try {
			// The argument is in seconds. An interrupt ends the sleep early and the interrupt
			// status is restored for the caller.
			Thread.sleep(timeInSec * 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Builds a length-prefixed byte array whose byte 0 holds the total array length (digit count
	 * plus one), e.g. "123" gives {4,'1','2','3'}; BytesToHexString_LngIn0 reads this convention,
	 * stopping before index byte[0].
	 */
	public static byte [] DigitsToBytesArrayLngIn0( String szDigits )
	{
		byte [] baResultMessage;
		byte [] baInitialMsg;

		if( szDigits==null )
			return null;

		baInitialMsg = szDigits.getBytes();

		baResultMessage = new byte[ szDigits.length()+1 ] ;

		System.arraycopy( baInitialMsg, 0, baResultMessage, 1, (short)szDigits.length() );
		// The cast to byte keeps only the low 8 bits of the length.
		baResultMessage[0] = (byte)( szDigits.length()+1 );

		return baResultMessage;
	}

	/**
	 * Same layout as DigitsToBytesArrayLngIn0, but byte 0 holds only the digit count, e.g. "123"
	 * gives {3,'1','2','3'}; BytesLngIn0ToDigitsNoLng reads this form back.
	 */
	public static byte [] DigitsToBytesLngIn0(String szDigits) {
		byte[] baResultMessage;
		byte[] baInitialMsg;

		if (szDigits == null)
			return null;

		baInitialMsg = szDigits.getBytes();

		baResultMessage = new byte[szDigits.length() + 1];

		System.arraycopy(baInitialMsg, 0, baResultMessage, 1,
				(short) szDigits.length());
		baResultMessage[0] = (byte) (szDigits.length());

		return baResultMessage;
	}

	/**
	 * Returns false at the first byte outside '0'-'9', 'A'-'F' and 'a'-'f', checked as ASCII
	 * ranges on the platform-encoded bytes; null and "" return true.
	 */
	public static boolean isHexa(String szInput){
		byte	baTemp[];
		int		nLength , index;

		// null or empty input is accepted
		if( (szInput==null) || ("".compareTo( szInput )==0) )
			return true;

		baTemp = szInput.getBytes();

		nLength = baTemp.length;

		if( nLength ==0)
			return false;

		for (index=0; index < nLength; index++)
		{
			// A byte is rejected only when all three nested range tests fail, e.g. 'G' (0x47)
			// fails all three and returns false, while 'f' (0x66) passes the third.
			if( baTemp[index] < 0x30 | baTemp[index] > 0x39 )
				if( baTemp[index] < 0x41 | baTemp[index] > 0x46 )
					if( baTemp[index] < 0x61 | baTemp[index] > 0x66 )
						return false;
		}

		return true;

	}

	/**
	 * Accepts only ASCII digits byte by byte; null and "" return true, as in isHexa.
	 */
	public static boolean isDec(String szInput){
		byte	baTemp[];
		int		nLength , index;

		// null or empty input is accepted
		if( (szInput==null) || ("".compareTo( szInput )==0) )
			return true;

		baTemp = szInput.getBytes();

		nLength = baTemp.length;

		if( nLength ==0)
			return false;

		for (index=0; index < nLength; index++)
		{
			if( baTemp[index] < 0x30 | baTemp[index] > 0x39 )
				return false;
		}

		return true;

	}

	/**
	 * Parses the first two characters as hex, giving 0..255, e.g. "9E..." gives 158. A string
	 * shorter than two characters throws StringIndexOutOfBoundsException, and a non-hex pair
	 * throws NumberFormatException; every validator below relies on this.
	 */
	public static int HexFF_2_Int( String hexStr )
	{
		return Integer.parseInt( hexStr.substring( 0, 2 ), 16 );
	}

	/**
	 * Decodes from index 0 a byte count equal to the array length masked to its low 8 bits, using
	 * the platform charset, then trims surrounding whitespace and control characters.
	 */
	public static String BytesToDigits( byte[] Bytes )
	{
		int		nNumLength = 0;

		nNumLength = Bytes.length & (short)0xFF;

		return ( new String( Bytes, (short)0, nNumLength ) ).trim();

	}

	/**
	 * Reads byte 0 as an unsigned count and decodes that many bytes starting at index 1, so the
	 * array must hold at least count+1 bytes. Because trim also strips NUL characters, zero
	 * padding after the digits disappears from the result.
	 */
	public static String BytesLngIn0ToDigitsNoLng( byte[] Bytes )
	{
		int		nNumLength = 0;

		nNumLength = Bytes[0] & (short)0xFF;

		return ( new String( Bytes, (short)1, nNumLength ) ).trim();

	}

	/**
	 * Packs each pair of hex characters into one byte, e.g. "0AFF" gives {0x0A,(byte)0xFF}; an odd
	 * trailing character is ignored ("ABC" gives {0xAB}), and a non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] HexStringToBytes(String sThis) {
		long lEncode;


		byte[] baEncoded = new byte[sThis.length() / 2];
		for (int j = 0; j <= (baEncoded.length - 1); j++) {

			lEncode = Long.parseLong(sThis.substring(j * 2, j * 2 + 2), 16);
			baEncoded[j] = (byte) (lEncode & 0xFF);

		}

		return baEncoded;

	}

	/**
	 * Converts bytes 1 to byte[0]-1 into uppercase hex, so byte 0 is the total length including
	 * itself, e.g. {4,0x0A,0xFF,0x01} gives "0AFF01". Byte 0 is read signed, so a value of 0x80 or
	 * more skips the loop and returns "".
	 */
	public static String BytesToHexString_LngIn0(byte baBytesToConvert[]) {
		String sConvertedString = "";
		String strHexNumber = "";
		for (int index = 1; index < baBytesToConvert[0]; index++) {
			strHexNumber = Integer
					.toHexString(baBytesToConvert[index] & 0x00FF);

			if ((strHexNumber.length() == 1))
				strHexNumber = "0" + strHexNumber;

			sConvertedString += strHexNumber.toUpperCase();
		}

		return sConvertedString;
	}

	/**
	 * Converts every byte to two uppercase hex digits, e.g. {0x0A,(byte)0xFF} gives "0AFF";
	 * compare bytesToHexaString, which gives lowercase.
	 */
	public static String BytesToHexString(byte baBytesToConvert[]){
       String sConvertedString = "";
       String strHexNumber = "";
       for (byte element : baBytesToConvert) {
    	   strHexNumber = Integer.toHexString( element & 0x00FF );

			// Integer.toHexString drops the leading zero of values below 0x10, so "a" becomes "0a"
			// before upper-casing.
			if ((strHexNumber.length() == 1))
				strHexNumber = "0" + strHexNumber;

			sConvertedString += strHexNumber.toUpperCase();
       }

       return sConvertedString;
   }

	/**
	 * Pads only a one-character input, e.g. "7" gives "07"; empty or longer strings come back
	 * unchanged.
	 */
	public static String from1To2Digits(String szInput)
	{
		if (szInput.length() == 1)
			return ("0" + szInput);
		return szInput;
	}

	/**
	 * Produces "label : D MON YYYY hh:mm:ss AM|PM" with the day unpadded. Calendar.HOUR is the
	 * 12-hour field 0..11, so 15:05 prints "03:05" with " PM", and noon prints "00" with " PM".
	 */
	public static String myFormatDate(Calendar CurrentCal, String sLabel)
	{
			String sMonth = "";
			String sAMPM = "";

			// MONTH is zero-based, so each month takes three letters at offset month*3, e.g. month
			// 3 gives substring(9,12), which is "APR".
			sMonth = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC".substring(
				CurrentCal.get(Calendar.MONTH) * 3,
				CurrentCal.get(Calendar.MONTH) * 3 + 3);

			sAMPM = (CurrentCal.get(Calendar.AM_PM) == 0) ? " AM" : " PM";

			return (sLabel + " : "
					+ CurrentCal.get(Calendar.DAY_OF_MONTH) + " "
					+ sMonth + " "
					+ CurrentCal.get(Calendar.YEAR) + " "
					+ from1To2Digits("" + CurrentCal.get(Calendar.HOUR)) + ":"
					+ from1To2Digits("" + CurrentCal.get(Calendar.MINUTE)) + ":"
					+ from1To2Digits("" + CurrentCal.get(Calendar.SECOND)) + sAMPM);
	}

	/*
	 * Returns the current GMT date time shifted back by the given number of seconds
	 * */
	public static Calendar calculatedServerGMTDateTime(long lTimeShift)
	{
		Calendar lCal = Calendar.getInstance(TimeZone.getTimeZone ("GMT"));

		Date lDate = new Date();

		lCal.setTime(lDate);

		// Seconds become milliseconds, e.g. a shift of 30 gives now minus 30000 ms; a negative
		// shift moves the time forward. getCSTimeShiftFromServerTime computes a shift in this
		// sense, so subtracting it turns local time into server time.
		lDate.setTime( lDate.getTime() - (lTimeShift * 1000) );

		lCal.setTime(lDate);

		return lCal;
	}


	/**
	 * Always returns the GMT line; a second line with local time and zone details is added after a
	 * newline only when the default zone is not GMT or UTC.
	 */
	public static String getFormattedGMTDateTime() {
		String sRes = "";
		String sLabel;
		String sLocalTimeZoneInformation = "";

		// Get current date time
		Date lDate = new Date(System.currentTimeMillis());

        // This calendar reads the current time by itself, not from lDate, so the GMT and local
        // lines come from two separate clock readings.
        Calendar lCal = Calendar.getInstance(TimeZone.getTimeZone ("GMT"));

       	sLabel = "GMT Time";
       	sRes = myFormatDate(lCal,sLabel);

       	Calendar lLocalCal = Calendar.getInstance();

       	lLocalCal.setTime(lDate);

       	TimeZone lCurrentTimeZone = TimeZone.getDefault();

       	String lTimeZoneId = lCurrentTimeZone.getID();

       	// The check matches the zone ID text exactly, so IDs such as "Etc/UTC" still count as
       	// local and get the extra lines.
       	if( lTimeZoneId.compareTo("GMT")!=0 && (lTimeZoneId.compareTo("UTC")!=0) ) {
			sLabel = "Local Time";
			sRes += "\n" + myFormatDate(lLocalCal, sLabel);

			// if we have specific information regarding the local time zone, we are adding it to the time information
			sLocalTimeZoneInformation = "\nTime Zone GMT offset : "
				+ (lCurrentTimeZone.getRawOffset() / (1000 * 60 * 60))
				+ "\nDayLight used : " + lCurrentTimeZone.useDaylightTime()
				+ "\nLocal time Zone Id : " + lCurrentTimeZone.getID();

			// getRawOffset leaves out daylight saving, and integer division truncates toward zero,
			// e.g. 19800000 ms prints 5 and -12600000 ms prints -3.
			sRes += sLocalTimeZoneInformation;
       	}

		return sRes;
	}

	public static String getGMTDateTime() {
		String sLabel = "GMT Time";

        Calendar lCal = Calendar.getInstance(TimeZone.getTimeZone ("GMT"));

		return  myFormatDate(lCal ,sLabel);
	}

	/*
	 * 1: first counter, otherwise: second counter
	 * */
	public static String getCounterDECValFromDV( byte [] DVData , int nCounterToUse )
	{
		int nCounterStartPos	= 0;

		long lFirstByte	 	= 0;
		long lSecondByte 	= 0;
		long lThirdByte  	= 0;
		long lFourthByte 	= 0;
		long lValue			= 0;

		// Any value other than 1 selects the second counter, at offset 8.
		if(nCounterToUse == 1){
			nCounterStartPos = 0;
		}else{
			nCounterStartPos = 8;
		}

		// Reads bytes 34..37 for the first counter or 42..45 for any other selector, so DVData
		// must be at least 38 or 46 bytes long.
		lFirstByte	= (long) ( DVData[ 34 + nCounterStartPos ] & 0x00FF );
		lSecondByte	= (long) ( DVData[ 35 + nCounterStartPos ] & 0x00FF );
		lThirdByte	= (long) ( DVData[ 36 + nCounterStartPos ] & 0x00FF );
		lFourthByte	= (long) ( DVData[ 37 + nCounterStartPos ] & 0x00FF );

		// Combines the bytes big-endian into an unsigned value in a long, e.g. bytes 00 00 01 02
		// give 258 and FF FF FF FF gives 4294967295.
		lValue = ( ( lFirstByte << 24 ) & 0xFF000000L ) + ( ( lSecondByte << 16 ) & 0x00FF0000L ) +
				   ( ( lThirdByte << 8 ) & 0x0000FF00L ) + ( ( lFourthByte & 0x000000FFL ) );

		return Long.toString( lValue );

	}

	/**
	 * Packs the first nNumLength hex characters into nNumLength/2 bytes, e.g. ("0A1F",4) gives
	 * {0x0A,0x1F}; an odd last character is ignored, and a string shorter than nNumLength throws
	 * in arraycopy.
	 */
	public static byte [] DigitsToBytesVC( String szDigits, int nNumLength )
	{
		int 	nIndex		= 0;
		byte []	baOutLong;
		char []	caTemp 		= szDigits.toCharArray();
		byte []	baTemp		= new byte[ nNumLength >> 1 ];
		char []	caNum		= new char[ nNumLength ];

		System.arraycopy( caTemp, 0, caNum, 0, nNumLength );

		// Convert to A = 65, 0 = 48
		for( nIndex=0; nIndex < nNumLength; nIndex++ )
		{
			// Characters above '9' map with -55, so 'A' (65) becomes 10; lowercase 'a' becomes 42,
			// and the nibble masks below keep only its low four bits, 0xA.
			if( caNum[nIndex] > 0x39 )
				caNum[nIndex] -= 55;
			else
				caNum[nIndex] -= 48;
		}


		// Make hex with pairs
		for( nIndex=0; nIndex < (nNumLength >> 1); nIndex++)
		{
			baTemp[nIndex] = (byte)( ( ( (byte)caNum[nIndex<<1] << 4 ) & 0x00F0 ) + ( (byte)caNum[(nIndex<<1)+1] & 0x000F ) );
		}

		baOutLong = baTemp;

		return baOutLong;

	}

	/**
	 * The inverse of DigitsToBytesVC: each of the first nLongLength bytes becomes two ASCII
	 * uppercase hex bytes, e.g. {0x3C} gives {'3','C'}.
	 */
	public static byte[] BytesToAscii( byte[] baLong, int nLongLength )
	{
		int i=0;

		int nExtLongLength = nLongLength << 1;

		byte[] baRet = new byte[ nExtLongLength ];

		// Extend Long
		for( i=0; i < nLongLength; i++ )
		{
			baRet[i*2+1] = (byte)( baLong[i] & 0x0F );
			// The shift sign-extends negative bytes, and the 0x0F mask removes the extension, e.g.
			// (byte)0xF0 gives -1 after the shift and 15 after the mask.
			baRet[i*2] = (byte)( (byte)(baLong[i] >> 4 ) & 0x0F );
		}

		// Convert to A = 65, 0 = 48
		for( i=0; i < nExtLongLength; i++ )
		{
			// Nibbles 0..9 get +0x30 ('0'..'9'), and 10..15 get +0x37, so 10 becomes 'A'.
			if( baRet[i] > (byte)0x09 )
				baRet[i] += (byte)0x37;
			else
				baRet[i] += (byte)0x30;
		}

		return baRet;

	}

	/**
	 * Replaces non-overlapping matches from left to right, e.g. ("aXbX","X","YY") gives "aYYbYY"
	 * and ("aaa","aa","b") gives "ba".
	 */
	public static String replace(String szString, String szFind, String szReplaceWith) {
		int nIndexPos = szString.indexOf(szFind);

		while (nIndexPos >= 0) {
			// Each pass searches after the inserted text, so text inserted by a replacement is
			// never searched.
			szString = szString.substring(0, nIndexPos) + szReplaceWith + szString.substring(nIndexPos + szFind.length());
			nIndexPos = szString.indexOf(szFind, nIndexPos + szReplaceWith.length());
		}

		return szString;
	}

	/**
	 * Checks a hex-encoded static vector in which byte n sits at characters 2n..2n+1, and returns
	 * 0 or the code of the first failing check. It needs at least 108 characters (54 bytes),
	 * otherwise substring throws. HexFF_2_Int yields 0..255, so only the upper bounds of the range
	 * checks can fail.
	 */
	public static int isSVCorrect(String szDP_SV){

			int nTempValue;

		    if ((szDP_SV != null) && (("").compareTo(szDP_SV) != 0) ){

		    	// Check Public data field : byte 0
		    	nTempValue = HexFF_2_Int(szDP_SV.substring(0, 2));
		    	// Byte 0 must be 0x38, otherwise -22.
		    	if (nTempValue != 0x38)
		    		return -22;

			    // Transparent Client Specific Data Field : byte 1
		    	nTempValue = HexFF_2_Int(szDP_SV.substring(2, 4) );

		    	// Check Token Length : byte 21
		    	nTempValue = HexFF_2_Int(szDP_SV.substring(42, 44) );
		    	// The non-short-circuit & of twelve "not equal" tests returns -23 only when byte
		    	// 21 differs from every listed value.
		    	if ((nTempValue !=  0x9E) & (nTempValue !=  0x1B) & (nTempValue !=  0x2F) & (nTempValue !=  0x8B)
		    		& (nTempValue !=  0x9F) & (nTempValue !=  0x22) & (nTempValue !=  0x36) & (nTempValue !=  0x92)
		    		& (nTempValue !=  0xA6) & (nTempValue !=  0x1E) & (nTempValue !=  0x2E) & (nTempValue !=  0x8E) )
		    		return -23;

		    	// Check Algorithm : byte 23
		    	nTempValue = HexFF_2_Int(szDP_SV.substring(46, 48));
		    	// Byte 23 must be 0x00, 0x01, 0x02 or 0x0F, otherwise -24.
		    	if (( nTempValue != 0x02) & ( nTempValue != 0x00) & ( nTempValue!= 0x01) & ( nTempValue!= 0x0F) )
		    		return -24;

		    	// Check First Counter Window : byte 24
		    	nTempValue = HexFF_2_Int(szDP_SV.substring(48, 50));
		    	// Byte 24 must lie in 2..16, otherwise -25; byte 25 must be at most 2 (-26), byte
		    	// 26 at most 9 (-27).
		    	if ((nTempValue > 16) | (nTempValue < 2))
		    		return -25;

		    	nTempValue = HexFF_2_Int(szDP_SV.substring(50, 52));
				if ((nTempValue > 2)| (nTempValue < 0))
					return -26;

				// Check Second Counter Window
				nTempValue = HexFF_2_Int(szDP_SV.substring(52, 54));
				if ((nTempValue > 9) | (nTempValue < 0))
					return -27;

				// Check PIN size
				nTempValue = HexFF_2_Int(szDP_SV.substring(54, 56));
				// Byte 27 passes when it is 0..9 or exactly 0x0F; for example 0x0A returns -28.
				if (((nTempValue !=  0x0F) & ((nTempValue > 9) | (nTempValue < 0))))
					return -28;

				// Check Clock Drift
				nTempValue = HexFF_2_Int(szDP_SV.substring(56, 58));
				// Byte 28 must be at most 200 (-29), and byte 30 at most 2 (-31).
				if ((nTempValue > 200) | (nTempValue < 0))
					return -29;

				// Seed issuance time Date according the form dd.mm.yy
		    	nTempValue = HexFF_2_Int(szDP_SV.substring(58, 60));
		    	nTempValue = HexFF_2_Int(szDP_SV.substring(58, 60));

				// Seed issuance time Month according the form dd.mm.yy
				nTempValue = HexFF_2_Int(szDP_SV.substring(60, 62));
				if (((nTempValue > 2)) | (nTempValue < 0))
					return -31;

				// Read without range check
				nTempValue = HexFF_2_Int(szDP_SV.substring(70, 72));

				// Check Number of Digits
				int nLength = nTempValue = HexFF_2_Int(szDP_SV.substring(72, 74));
				// The low nibble of byte 36 is the digit count, and 0 stands for 16. For example,
				// 0x38 gives 8 digits and, below, 3 leading digits.
				nLength &= 0x000F;
				if(nLength==0){
					nLength = 16;
				}

				int nBarrier = 16;
				// When byte 39 is "02", the limit rises to 20 and a low nibble of 1..4 maps to
				// 17..20. Without it, nibble 2 stays 2 and fails the minimum of 4 with -40.
				if(szDP_SV.substring(78, 80).equals("02")){
					nBarrier = 20;

					if(nLength==1) {
						nLength = 17;
					}else if(nLength==2){
						nLength = 18;
					}else if(nLength==3){
						nLength = 19;
					}else if(nLength==4){
						nLength = 20;
					}
				}

				if ((nLength < 4) | (nLength>nBarrier)){
					return -40;
				}

				// Check Number of Leading Digits
				int nLeadingDigits = nTempValue = HexFF_2_Int(szDP_SV.substring(72, 74));
				// The high nibble of the same byte is the leading-digit count, 0..15, and above 10
				// gives -45. Digits plus leading digits must fit the limit, e.g. 0x6C gives
				// 12+6=18, which fails with -43 unless byte 39 is "02".
				nLeadingDigits &= 0x00F0;
				nLeadingDigits>>=4;
				if ((nLeadingDigits > 10) | (nLeadingDigits < 0))
					return -45;

				// Check if Length $ Number of Leading Digits is available
				if((nLength+nLeadingDigits)>nBarrier){
					return -43;
				}

				// If No Padding Flag is Set Number of Leading Digits must be 0
				nTempValue = HexFF_2_Int(szDP_SV.substring(74, 76));
				// When byte 37 is 1, the leading-digit count must be 0, otherwise -44.
				if(nTempValue==1) {
					if (nLeadingDigits > 0) {
						return -44;
					}
				}

				// Read without range check
				nTempValue = HexFF_2_Int(szDP_SV.substring(76, 78));

				nTempValue = HexFF_2_Int(szDP_SV.substring(78, 80));

				nTempValue = HexFF_2_Int(szDP_SV.substring(88, 90));

				// Check Number of Digits
				nLength = nTempValue = HexFF_2_Int(szDP_SV.substring(90, 92));
				nLength &= 0x000F;
				if(nLength==0){
					nLength = 16;
				}

				nBarrier = 16;
				if(szDP_SV.substring(98, 100).equals("02")){
					nBarrier = 20;
					if(nLength==1) {
						nLength = 17;
					}else if(nLength==2){
						nLength = 18;
					}else if(nLength==3){
						nLength = 19;
					}else if(nLength==4){
						nLength = 20;
					}
				}

				if ((nLength < 4) | (nLength>nBarrier)){
					return -50;
				}

				// Check Number of Leading Digits
				nLeadingDigits = nTempValue = HexFF_2_Int(szDP_SV.substring(90, 92));
				nLeadingDigits &= 0x00F0;
				nLeadingDigits>>=4;
				if ((nLeadingDigits < 0) | (nLeadingDigits > 10) )
					return -55;

				// Check if Length $ Number of Leading Digits is available
				if((nLength + nLeadingDigits) > nBarrier){
					return -53;
				}

				// If No Padding Flag is Set Number of Leading Digits must be 0
				nTempValue = HexFF_2_Int(szDP_SV.substring(92, 94));
				if(nTempValue==1) {
					if (nLeadingDigits > 0) {
						return -54;
					}
				}

				// Byte 47 must be at most 3 (-56), byte 48 at most 8 (-57), and byte 49 at most 2
				// (-58); byte 49 is the same byte tested for "02" above.
				nTempValue = HexFF_2_Int(szDP_SV.substring(94, 96));
				if ((nTempValue < 0) | (nTempValue > 3))
					return -56;

				nTempValue = HexFF_2_Int(szDP_SV.substring(96, 98));
				if ((nTempValue < 0) | (nTempValue > 8))
					return -57;

				nTempValue = HexFF_2_Int(szDP_SV.substring(98, 100));
				if ((nTempValue < 0) | (nTempValue > 2))
					return -58;

				nTempValue = HexFF_2_Int(szDP_SV.substring(100, 102)) & 0x0F;
				// Only low nibbles 0x0A..0x0E of byte 50 fail here, since 0..9 and 0xF pass.
				if(((nTempValue > 9) | (nTempValue < 0)) & (nTempValue != 0xF))
					return -59;

				// The masked high bits of byte 50 may only be 0x00 or 0x10, e.g. 0x2F gives 0x20
				// and returns -60.
				if((nTempValue = HexFF_2_Int(szDP_SV.substring(100, 102)) & 0xF0)!=0) {
					if ((nTempValue > 0x10) | (nTempValue < 0)) {
						return -60;
					}
				}

				// Byte 51 needs a low nibble of at most 7 (-61) and a high nibble of at most 3
				// (-62), e.g. 0x48 fails with -61; byte 52 follows the same rules with -63 and
				// -64.
				nTempValue = HexFF_2_Int(szDP_SV.substring(102, 104));
				if (((nTempValue & 0x0F) < 0) | ((nTempValue & 0x0F) > 7))
					return -61;
				if (((nTempValue >> 4) < 0) | ((nTempValue >> 4) > 3))
					return -62;

				nTempValue = HexFF_2_Int(szDP_SV.substring(104, 106));
				if (((nTempValue & 0x0F) < 0) | ((nTempValue & 0x0F) > 7))
					return -63;
				if (((nTempValue >> 4) < 0) | ((nTempValue >> 4) > 3))
					return -64;

				// Only the low nibble of byte 53 is checked, and it must be 0 or 1, otherwise -65.
				nTempValue = HexFF_2_Int(szDP_SV.substring(106, 108)) & 0x0F;
				if ((nTempValue < 0) | (nTempValue > 1))
					return -65;

		        return 0;       // Ok

		    }
		    else {
		    	return -34;
		    }
		}

	/**
	 * Uses the same layout and codes as isSVCorrect but checks fewer fields: byte 0, byte 23 and
	 * the second digit group in bytes 45..49. It needs at least 100 characters, and null or ""
	 * gives -34.
	 */
	public static int isSVForDP110Correct(String szDP_SV){

		int nTempValue;

		if ((szDP_SV != null) && (("").compareTo(szDP_SV) != 0) ){

			// Check Public data field : byte 0
			nTempValue = HexFF_2_Int(szDP_SV.substring(0, 2));
			if (nTempValue != 0x38)
				return -22;

			// Transparent Client Specific Data Field : byte 1
			nTempValue = HexFF_2_Int(szDP_SV.substring(2, 4) );

			// Token Length : byte 21
			nTempValue = HexFF_2_Int(szDP_SV.substring(42, 44) );

			// Check Algorithm : byte 23
			nTempValue = HexFF_2_Int(szDP_SV.substring(46, 48));
			// Only 0x00 and 0x0F are accepted for byte 23 here.
			if ((nTempValue != 0x00) & (nTempValue != 0x0F))
				return -24;

			// First Counter Window : byte 24
			nTempValue = HexFF_2_Int(szDP_SV.substring(48, 50));

			nTempValue = HexFF_2_Int(szDP_SV.substring(50, 52));

			// Second Counter Window
			nTempValue = HexFF_2_Int(szDP_SV.substring(52, 54));

			// PIN size
			nTempValue = HexFF_2_Int(szDP_SV.substring(54, 56));

			// Clock Drift
			nTempValue = HexFF_2_Int(szDP_SV.substring(56, 58));

			// Seed issuance time Date according the form dd.mm.yy
			nTempValue = HexFF_2_Int(szDP_SV.substring(58, 60));
			nTempValue = HexFF_2_Int(szDP_SV.substring(58, 60));

			// Seed issuance time Month according the form dd.mm.yy
			nTempValue = HexFF_2_Int(szDP_SV.substring(60, 62));

			nTempValue = HexFF_2_Int(szDP_SV.substring(88, 90));

			// Check Number of Digits
			int nLength = nTempValue = HexFF_2_Int(szDP_SV.substring(90, 92));
			nLength &= 0x000F;
			if(nLength==0){
				nLength = 16;
			}

			int nBarrier = 16;
			if(szDP_SV.substring(98, 100).equals("02")){
				nBarrier = 20;
				if(nLength==1) {
					nBarrier = 20;
					nLength = 17;
				}else if(nLength==2){
					nBarrier = 20;
					nLength = 18;
				}else if(nLength==3){
					nBarrier = 20;
					nLength = 19;
				}else if(nLength==4){
					nBarrier = 20;
					nLength = 20;
				}
			}

			if ((nLength < 4) | (nLength>nBarrier)){
				return -50;
			}

			// Check Number of Leading Digits
			int nLeadingDigits = nTempValue = HexFF_2_Int(szDP_SV.substring(90, 92));
			nLeadingDigits &= 0x00F0;
			nLeadingDigits>>=4;
			if ((nLeadingDigits < 0) | (nLeadingDigits > 10) )
				return -55;

			// Check if Length $ Number of Leading Digits is available
			if((nLength + nLeadingDigits) > nBarrier){
				return -53;
			}

			// If No Padding Flag is Set Number of Leading Digits must be 0
			nTempValue = HexFF_2_Int(szDP_SV.substring(92, 94));
			if(nTempValue==1) {
				if (nLeadingDigits > 0) {
					return -54;
				}
			}

			nTempValue = HexFF_2_Int(szDP_SV.substring(94, 96));
			if ((nTempValue < 0) | (nTempValue > 3))
				return -56;

			nTempValue = HexFF_2_Int(szDP_SV.substring(96, 98));
			// Unlike isSVCorrect, byte 48 must be at least 1, so 0 returns -57.
			if ((nTempValue < 1) | (nTempValue > 8))
				return -57;

			nTempValue = HexFF_2_Int(szDP_SV.substring(98, 100));
			if ((nTempValue < 0) | (nTempValue > 2))
				return -58;

			return 0;       // Ok
		}
		else {
			return -34;
		}
	}

	/**
	 * The int overloads cast the level to short and call the short overloads at the end of the
	 * class, which have empty bodies.
	 */
	public static void VDS_log(int nLevel, String sLabel, byte baInfo []){
		VDS_log( (short)nLevel, sLabel, baInfo );
	}

	public static void VDS_log(int nLevel, String sLabel){
		VDS_log( (short)nLevel, sLabel );
	}

	public static void VDS_log(int nLevel, String sLabel, String sInfo){
		VDS_log( (short)nLevel, sLabel, sInfo );
	}

	/**
	 * Turns the first 8 bytes into two unsigned big-endian 32-bit values, each padded to 10
	 * decimal digits, e.g. {0,0,0,1,0,0,1,0} gives "00000000010000000256". Null or fewer than 8
	 * bytes gives "", and bytes after the eighth are ignored; from_20DEC_2_To_8Bytes reverses
	 * this.
	 */
	public static String from8BytesToDEC2(byte [] baValue){

		String szConvValue;
		String szValue1;
		String szValue2;

		szConvValue = "";

		StringBuffer sbConvValue = new StringBuffer( "" );

		if(baValue!=null){

			if(baValue.length>=8){

				byte [] baValue1 = new byte[4];
				System.arraycopy(baValue, 0, baValue1, 0, 4);
				szValue1	= bytesToDecimalString(baValue1);

				byte [] baValue2 = new byte[4];
				System.arraycopy(baValue, 4, baValue2, 0, 4);
				szValue2	= bytesToDecimalString(baValue2);

				//Display
				sbConvValue.append( szValue1 ).append( szValue2 );
				szConvValue =  sbConvValue.toString() ;
			}
		}

		return szConvValue;
	}

	private static String bytesToDecimalString( byte [] baFourBytesInput ){

		long lValue;

		StringBuffer sbValue = new StringBuffer( "" );

		lValue = 0;

		for ( int index = 0; index < 4; index++ )
		{
			// Shifts by 24, 16, 8 and 0. An int shift of 0x80 by 24 is negative, so the
			// 0xFFFFFFFFL mask turns it back into 2147483648.
			lValue += ( ( ( baFourBytesInput[ index ] & 0x00FF ) << ( 24 - ( index << 3 ) ) ) & 0xFFFFFFFFL );
		}

		sbValue.append( Long.toString( lValue ) );

		// Pads to 10 digits, the width of the largest value, 4294967295.
		while ( sbValue.length() < 10 )
		{
			sbValue.insert( 0, "0" );
		}

		return sbValue.toString();
	}


	/*
	 * Return 8 bytes: the first 10 DEC and the next 10 DEC, each as 4 bytes big endian
	 *
	 * */
	public static byte[] from_20DEC_2_To_8Bytes(String szInputDTF)
	{

		// Needs at least 20 characters. If the first half fails to parse, both values stay 0; if
		// only the second fails, the first is kept.
		byte[] baRet = new byte[8];

		long dwValTime1 = 0;
		long dwValTime2 = 0;
		int i = 0;

		String szEndValue1 = szInputDTF.substring(0, 10);

		String szEndValue2 = szInputDTF.substring(10, 20);

		try{
			dwValTime1 = Long.parseLong(szEndValue1, 10);
			dwValTime2 = Long.parseLong(szEndValue2, 10);
		}catch( NumberFormatException  nfe){

		}

		for (i = 0; i < 4; i++)
		{
			// Writes the low 32 bits of each value big-endian, e.g. "0000000258" gives 00 00 01
			// 02; values above 4294967295 lose their upper bits.
			baRet[i] = (byte) ((byte) (dwValTime1 >> ((3 - i) * 8)) & 0xFF);
			baRet[i + 4] = (byte) ((byte) (dwValTime2 >> ((3 - i) * 8)) & 0xFF);
		}

		return baRet;
	}


	/**
	 * Like replace, but it cuts the input after each match and appends to a buffer, so replacement
	 * text is never searched again.
	 */
	public static String strReplaceAll(String szString, String szFind,
			String szReplaceWith) {

		final int nNOT_FOUND = -1;

		StringBuffer sbBuffer = new StringBuffer();
		int nFinded = 0;

		do {
			nFinded = szString.indexOf(szFind);

			if (nFinded != nNOT_FOUND) {
				sbBuffer.append(szString.substring(0, nFinded));
				try {
					sbBuffer.append(szReplaceWith);
					szString = szString.substring(nFinded + szFind.length());
				} catch (StringIndexOutOfBoundsException nIndexOutOfBound) {
					break;
				}

			} else {
				// With no further match, the remaining text is appended, and the -1 result ends
				// the loop.
				sbBuffer.append(szString);
			}

		} while (nNOT_FOUND != nFinded);

		return sbBuffer.toString();
	}

	/**
	 * Null gives null, and a string without the delimiter gives a one-element array. A leading
	 * delimiter yields a leading empty piece, e.g. ",a" gives "", "a".
	 */
	public static String[] strSplit(String szString, String szDelimiter) {

		final int nNOT_FOUND = -1;

		if (szString == null)
			return null;

		int nFinded = szString.indexOf(szDelimiter);

		if (nFinded == nNOT_FOUND) {
			return new String[] { szString };

		} else {
			Vector vBuffer = new Vector();

			do {
				vBuffer.addElement(szString.substring(0, nFinded));
				// Skips the whole delimiter past each match. A trailing empty piece is dropped: "a,,b"
				// gives a, "", b, and "a," gives a.
				szString = (szString.length() > nFinded + szDelimiter.length()) ? szString
						.substring(nFinded + szDelimiter.length()) : "";
				nFinded = szString.indexOf(szDelimiter);
			} while (nFinded != nNOT_FOUND);

			if (szString != null && !("".equals(szString)))
				vBuffer.addElement(szString);

			int size = vBuffer.size();
			String[] szVector = new String[size];

			for (int i = 0; i < size; i++) {
				szVector[i] = (String) vBuffer.elementAt(i);
			}

			return szVector;
		}
	}

	/**
	 * Text that is not a number gives a shift of 0.
	 */
	public static long getCSTimeShiftFromServerTime( String szServerTime ){
		try{
			long lServerTime = Long.parseLong(szServerTime);
			return getCSTimeShiftFromServerTime(lServerTime);
		}catch( NumberFormatException  nfe){
		}

		return 0L;
	}

	public static long getCSTimeShiftFromServerTime( long lServerTime){

		long lTimeShift = 0;
		try{
			// Local seconds minus server seconds, so a positive shift means the local clock is
			// ahead, e.g. 1000 - 970 gives 30.
			lTimeShift = (System.currentTimeMillis()/1000) - lServerTime;
		}catch( NumberFormatException  nfe){
		}

		return lTimeShift;
	}

	/**
	 * Selector 1 reads bytes 31..34; any other value reads 40..43. These match the two CodeWord
	 * fields listed in SDV_Analyzer.
	 */
	public static long getCodewordAppi(byte [] SV, int nKbdId){

		long lCodeWord = 0;

		int nStartAppliOffset = 0;

		if(nKbdId!=1){
			nStartAppliOffset = 9;
		}

		lCodeWord = ( ((long)SV[31+nStartAppliOffset] & 0x00FFL)<<24) +
					( ((long)SV[32+nStartAppliOffset] & 0x00FFL)<<16) +
					( ((long)SV[33+nStartAppliOffset] & 0x00FFL)<<8) +
					( (long) SV[34+nStartAppliOffset] & 0x00FFL);

		return lCodeWord;
	}


	public static boolean isTimeBased(byte [] SV)
	{
		boolean bRes = false;

		long lCodeWord = 0;

		lCodeWord = getCodewordAppi(SV, 1);
		long lCodeWordAppi2 = getCodewordAppi(SV, 2);

		// Bit 0x8000 is the top bit of the third codeword byte, so a value of 0x80 or more in byte
		// 33 or byte 42 makes the result true.
		if( ((lCodeWord&0x00008000L)== 0x00008000L) || ((lCodeWordAppi2&0x00008000L)== 0x00008000L) ){
			bRes = true;
		}

		return bRes;
	}

	/**
	 * Gives lowercase hex with two digits per byte, and "" for null; callers that need uppercase
	 * convert the result.
	 */
	public static String bytesToHexaString( byte [] baOdigit ){
		String szHexa="";

		if(baOdigit!=null){
			for ( int i = 0; i < baOdigit.length; i++ ){
				String strHexa = Integer.toHexString( baOdigit[i] & 0x00FF );

				if ( strHexa.length() == 1  )
					strHexa = "0" + strHexa;

				szHexa += strHexa;
			}
		}

		return szHexa;
	}

	public static String szFormatDTF_To_8Bytes( String szInputDTF ){

		int i = 0;
		// Reads 20 bytes of the VDS_bHash result.
		byte [] baInputDTF =  VDS_Crypto.VDS_bHash( szInputDTF, 5, 20 );

		byte [] baSalt = new byte[8];

		for(  i = 0 ; i < 8 ; i++){
			baSalt[i] = baInputDTF[i];
		}

		for( i = 0; i < 8; i++){
			baSalt[i] = (byte)(baSalt[i] ^ baInputDTF[ 8 + i ]);
		}

		// high and low nibbles of bytes 16..19 are folded onto overlapping positions 0..4
		for( i = 0; i < 4; i++){
			baSalt[i] = (byte)(baSalt[i] ^ (byte)( ( baInputDTF[ 16 + i ] >> 4 ) & 0x0F ) );
			baSalt[i + 1] = (byte)(baSalt[i + 1] ^ (byte)( baInputDTF[ 16 + i ] & 0x0F ) );
		}

		// Returns 16 lowercase hex characters.
		return bytesToHexaString( baSalt );
	}

	public static String allDTF_To_8Bytes( String szInput ){
		byte [] baInputDTF =  VDS_Crypto.VDS_bHash( szInput, 5, 32 );
		// Returns 16 uppercase hex characters made from the 32-byte hash folded by
		// bStack32BytesOn8Bytes.
		return bytesToHexaString( bStack32BytesOn8Bytes(baInputDTF) ).toUpperCase();
	}

	/*********************************************************************************************************
	 * XOR A 32 BYTES STRING with every 8 byte to obtain a 8 Bytes string
	 * BYTE = (BYTE 1 xor BYTE 9 xor BYTE17 xor BYTE 25) || (BYTE 2 xor BYTE 10 xor BYTE 18 xor BYTE 26) || ...
	 * **********************************************************************************************************/
	public static byte [] bStack32BytesOn8Bytes( byte [] SV32 ){

		byte [] baStack32On8Bytes = new byte[8];

		for( int nStackStack = 0 ; nStackStack<4 ; nStackStack++ ){
			for( int nIndexInSV = 0 ; nIndexInSV<8 ; nIndexInSV++ ){
				// Byte i of the result is the XOR of input bytes i, i+8, i+16 and i+24, e.g. 0x01,
				// 0x02, 0x04 and 0x08 give 0x0F. The input must hold at least 32 bytes, and any
				// beyond are ignored.
				baStack32On8Bytes[ nIndexInSV ]^=SV32[ (nStackStack<<3)  + nIndexInSV ];
			}
		}

		return baStack32On8Bytes;
	}

	/*****************************************************************************************************************
	 * This method extend the string value received as a parameter (nLength) by duplicating the string
	 * For instance:
	 * extendString("ABCD", 12) will return ABCDABCDABCD
	 * extendString("ABCD", 6) will return ABCDAB
	 * ***************************************************************************************************************/
	public static String extendString(String szStringToMultipl,int nLength){

		// When nLength is smaller than the input, no full copy is added and only the prefix is
		// kept, e.g. ("ABCD",2) gives "AB".
		int nStartResize = szStringToMultipl.length();

		if(nStartResize==0)
			return "";

		int nAmountMultipl =  nLength/nStartResize;

		String szMultiplString = "";

		for(int i = 1;  i<=nAmountMultipl; i++ ){
			szMultiplString += szStringToMultipl;
		}

		szMultiplString += szStringToMultipl.substring(0, nLength-nStartResize*nAmountMultipl);

		return szMultiplString;
	}


	/******************************************
	 *This method XOR 2 strings and return the
	 *result in a byte array
	 *******************************************/
	private static byte [] xorStringBytes(String szDP_SV_SEED, String szDP_SV_SEED_TO_DEOBFUSCATE){

		byte [] baDigitsMessage 			= null;
		byte [] baDP_SV_SEED 				= null;
		byte [] baDP_SV_SEED_TO_DEOBFUSCATE = null;
		int nLengthWin						= 0;

		// The longer string stays as the base, and the shorter is repeated to its length. Because
		// XOR is symmetric, swapping the arguments gives the same bytes.
		if(szDP_SV_SEED.length()<= szDP_SV_SEED_TO_DEOBFUSCATE.length()){
			String szTemp = szDP_SV_SEED_TO_DEOBFUSCATE;
			szDP_SV_SEED_TO_DEOBFUSCATE = szDP_SV_SEED;
			szDP_SV_SEED =  szTemp;
		}

		szDP_SV_SEED_TO_DEOBFUSCATE = extendString(szDP_SV_SEED_TO_DEOBFUSCATE, szDP_SV_SEED.length() );

		baDP_SV_SEED_TO_DEOBFUSCATE = szDP_SV_SEED_TO_DEOBFUSCATE.getBytes();
		baDP_SV_SEED 	=  szDP_SV_SEED.getBytes();

		nLengthWin = baDP_SV_SEED_TO_DEOBFUSCATE.length;
		baDigitsMessage =  new byte[nLengthWin];

		for( int i = 0; i <nLengthWin; i++ ){
			// Example: "AB" and "ABCD" give "ABAB" XOR "ABCD", which is {0x00,0x00,0x02,0x06}.
			baDigitsMessage[i] =  (byte)( baDP_SV_SEED_TO_DEOBFUSCATE[i] ^ baDP_SV_SEED[i] );
		}

		return baDigitsMessage;
	}


	/******************************************
	 *This method XOR 2 strings and return the
	 *result in a ASCII string
	 *******************************************/
	public static String strXORstrASCII ( String szDP_SV_SEED, String szDP_SV_SEED_TO_DEOBFUSCATE ){

		byte [] baDigitsMessage = null;

		baDigitsMessage =  xorStringBytes(szDP_SV_SEED, szDP_SV_SEED_TO_DEOBFUSCATE);

		// Decodes the XOR bytes with the platform charset, so equal characters produce NUL
		// characters in the result.
		return new String(baDigitsMessage) ;
	}

	/******************************************
	 *This method XOR 2 strings and return the
	 *result in a HEXA string
	 *******************************************/
	public static String strXORstrHexa ( String szDP_SV_SEED, String szDP_SV_SEED_TO_DEOBFUSCATE ){
		// For the example above this gives "00000206".
		return BytesToHexString(xorStringBytes(szDP_SV_SEED, szDP_SV_SEED_TO_DEOBFUSCATE));
	}

	/*
	 * Hashes the upper-cased DTF followed by the upper-cased application signature and stacks the 32 bytes on 8 bytes
	 * */
	public static String applyMITMAProtection( String szAppSigUp, String szDTF ){
		String szAppSigUpUpperCase = szAppSigUp.toUpperCase();
		String szDTFUpperCase = szDTF.toUpperCase();
		// Both parts are upper-cased first, so inputs that differ only in letter case give the
		// same 16 uppercase hex characters.
		String szContextualisedDTF = szDTFUpperCase + szAppSigUpUpperCase;
		byte [] baInputDTF =  VDS_Crypto.VDS_bHash( szContextualisedDTF, 5, 32 );
		return bytesToHexaString( bStack32BytesOn8Bytes(baInputDTF) ).toUpperCase();
	}

	public static void SDV_Analyzer(byte [] SDV, boolean bShowLog, boolean bRequestContent, boolean bResponseContent) {

		byte [] baNumLength = new byte[18];

		// bRequestContent is not read; output depends on bShowLog and bResponseContent. SDV must
		// hold at least 56 bytes.
		if( bShowLog && bResponseContent){
			VDS_Utils.VDS_log((short)2, "******************* STATIC VECTOR CONTENT *****************");
			VDS_Utils.VDS_log((short)2, "[----------------- Activation Settings -------------]");
			VDS_Utils.VDS_log((short)2, "[0]= Overall length          = " + SDV[0]);
			VDS_Utils.VDS_log((short)2, "[1]= Version Number          = " + SDV[1]);
			System.arraycopy(SDV, 2, baNumLength, 1, 3);
			// A count of 4 over 3 copied bytes also reads the zero at index 4, which trim then
			// removes.
			baNumLength[0] = (byte)4;
			VDS_Utils.VDS_log((short)2, "[2,4]=Serial Number Prefix   = "+ VDS_Utils.BytesLngIn0ToDigitsNoLng(baNumLength));
			byte [] baNumLength_16 = new byte[18];
			System.arraycopy(SDV, 5, baNumLength_16, 1, 17);
			// A prefix of 17 means BytesToHexString_LngIn0 prints indexes 1..16, so SDV bytes
			// 5..20; byte 21 is copied but not printed.
			baNumLength_16[0]= (byte)17;
			VDS_Utils.VDS_log((short)2, "[5,20]= Master Key           = "+ VDS_Utils.BytesToHexString_LngIn0(baNumLength_16));
			VDS_Utils.VDS_log((short)2, "[21]=ACode Length            = "+ VDS_Utils.Byte2Hex(SDV[21]));
			VDS_Utils.VDS_log((short)2, "[22]=ACode Type              = "+ VDS_Utils.Byte2Hex(SDV[22]));
			VDS_Utils.VDS_log((short)2, "[----------------- PIN Settings --------------------]");
			VDS_Utils.VDS_log((short)2, "[23] PIN Check Level         = " + SDV[23]);
			VDS_Utils.VDS_log((short)2, "[24] PIN Min Length          = " + SDV[24]);
			VDS_Utils.VDS_log((short)2, "[25] PIN Change Allowed      = " + SDV[25]);
			VDS_Utils.VDS_log((short)2, "[26] PIN Error value         = " + SDV[26]);
			VDS_Utils.VDS_log((short)2, "[27] PIN Fatal value         = " + SDV[27]);
			VDS_Utils.VDS_log((short)2, "[28] PIN Time Out value      = " + SDV[28]);
			// Masking before the shift keeps the result 0..15, e.g. 0xA3 gives a wait of 10 and an
			// iteration number of 3.
			byte bPinWait = (byte) ( (SDV[29] & 0xf0) >> 4);
			byte bIterationNumber = (byte) ( SDV[29] & 0x0f);
			VDS_Utils.VDS_log((short)2, "[29] & 0xF0 PIN Wait        = " + bPinWait);
			VDS_Utils.VDS_log((short)2, "[29] & 0x0F Iteration Number        = " + bIterationNumber);
			VDS_Utils.VDS_log((short)2, "[30] PIN Error Action        = " + SDV[30]);
			VDS_Utils.VDS_log((short)2, "[----------------- APPLI 1 Settings ------------------]");
			byte [] SDV_Application1_CW = new byte[18];
			System.arraycopy(SDV, 31, SDV_Application1_CW, 1, 5);
			// A prefix of 5 prints four bytes, SDV 31..34, out of the five copied.
			SDV_Application1_CW[0]= (byte)5;
			VDS_Utils.VDS_log((short)2, "[31,34]= CodeWord            = 0x"+ VDS_Utils.BytesToHexString_LngIn0(SDV_Application1_CW));
			VDS_Utils.VDS_log((short)2, "[35] APPLI_1 TDES_USED       = " + SDV[35]);
			byte byTest = SDV[36];
			// A stored length of 0 is shown as 16.
			VDS_Utils.VDS_log((short)2, "[36] APPLI_1 output Length   = " + (byTest==0?16:byTest));
			VDS_Utils.VDS_log((short)2, "[37]=APPLI_1 CHECKIGIT_USED  = " + SDV[37]);
			VDS_Utils.VDS_log((short)2, "[38] APPLICATION 1 ENABLED   = " + SDV[38]);
			VDS_Utils.VDS_log((short)2, "[39] OTP type(0=D,1=H)       = " + SDV[39]);
			VDS_Utils.VDS_log((short)2, "[----------------- APPLI 2 Settings ------------------]");
			byte [] baNumLength_3 = new byte[18];
			System.arraycopy(SDV, 40, baNumLength_3, 1, 5);
			baNumLength_3[0] = (byte)5;
			VDS_Utils.VDS_log((short)2, "[40,43]= CodeWord            = 0x" + VDS_Utils.BytesToHexString_LngIn0(baNumLength_3));
			VDS_Utils.VDS_log((short)2, "[44] APPLI_2 TDES_USED       = " + SDV[44]);
			byTest = SDV[45];
			VDS_Utils.VDS_log((short)2, "[45] APPLI_2 output Length   = " + (byTest==0?16:byTest));
			VDS_Utils.VDS_log((short)2, "[46]=APPLI_2 CHECKIGIT_USED  = " + SDV[46]);
			VDS_Utils.VDS_log((short)2, "[47] APPLICATION 2 ENABLED   = " + SDV[47]);
			VDS_Utils.VDS_log((short)2, "[48] Number of Datafields    = " + SDV[48]);
			VDS_Utils.VDS_log((short)2, "[49] Signature type(0=D,1=H) = " + SDV[49]);
			VDS_Utils.VDS_log((short)2, "[----------------- Filler ------------------]");
			VDS_Utils.VDS_log((short)2, "[50] *** FREE *** Set to 0   = " + SDV[50]);
			VDS_Utils.VDS_log((short)2, "[51] *** FREE *** Set to 0   = " + SDV[51]);
			VDS_Utils.VDS_log((short)2, "[52] *** FREE *** Set to 0   = " + SDV[52]);
			VDS_Utils.VDS_log((short)2, "[53] *** FREE *** Set to 0   = " + SDV[53]);
			VDS_Utils.VDS_log((short)2, "[54] *** FREE *** Set to 0   = " + SDV[54]);
			VDS_Utils.VDS_log((short)2, "[55] *** FREE *** Set to 0   = " + SDV[55]);
		}
	}


	/**
	 * Prefixes "0x" without zero padding, e.g. 0x05 gives "0x5" and (byte)0xAB gives "0xAB".
	 */
	public static String Byte2Hex(byte Byte)
	{
		String Hexadecimal = "";
		Hexadecimal = "0x";
		Hexadecimal += Integer.toHexString(Byte & 0xFF).toUpperCase();
		return Hexadecimal;
	}


	public static byte AsciiToHex_F(byte AsciiToDeCode) {
		byte CodedByte = (byte) (AsciiToDeCode - (byte) 0x30);
		// '0'..'9' give 0..9, and 'A' gives 0x11 - 7 = 10. Lowercase letters are not mapped to
		// 10..15, e.g. 'a' gives 42.
		if (CodedByte > (byte) 0x09) {
			CodedByte = (byte) (CodedByte - (byte) 0x07);
		}

		return CodedByte;
	}

		/**
		 * All three short-level overloads discard their arguments, so nothing reaches any log.
		 */
		public static void VDS_log(short nLevel, String sLabel) {
			
		}
		public static void VDS_log(short nLevel, String sLabel, String sInfo) {
		
		}
		public static void VDS_log(short nLevel, String sLabel, byte byInfo[]) {
			
		}
}
