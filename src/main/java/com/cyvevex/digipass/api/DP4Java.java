package com.cyvevex.digipass.api;

import bc.org.bouncycastle.crypto.BlockCipher;
import bc.org.bouncycastle.crypto.BufferedBlockCipher;
import bc.org.bouncycastle.crypto.CryptoException;
import bc.org.bouncycastle.crypto.digests.MD5Digest;
import bc.org.bouncycastle.crypto.digests.SHA1Digest;
import bc.org.bouncycastle.crypto.engines.AESEngine;
import bc.org.bouncycastle.crypto.engines.DESEngine;
import bc.org.bouncycastle.crypto.macs.HMac;
import bc.org.bouncycastle.crypto.modes.CBCBlockCipher;
import bc.org.bouncycastle.crypto.params.DESParameters;
import bc.org.bouncycastle.crypto.params.KeyParameter;
import bc.org.bouncycastle.crypto.params.ParametersWithIV;

import com.cyvevex.digipass.util.VDS_Crypto;
import com.cyvevex.digipass.util.VDS_Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>Provides the Vasco Digipass Command Block functions.</p>
 * <p>This class implements the following functions:</p>
 * <ul>
 * <li><b>vdsActivate</b></li>
 * <li><b>vdsGenPassword</b></li>
 * <li><b>vdsGenSignature</b></li>
 * <li><b>vdsSetNewPIN</b></li>
 * <li><b>vdsCheckPIN</b></li>
 * <li><b>vdsPINManagement</b></li>
 * <li><b>vdsPINErrorMgt</b></li>
 * <li><b>vdsChangeDVKey</b></li>
 * <li><b>vdsGetErrorText</b></li>
 * </ul>
 */
public class DP4Java {
public final static String VERSION = "4.21.0";	// Version of the API

/**
 * Nibble substitution table used by scrambleBlock.
 */
private static final int[] substitutionTable =
{
  0x92, 0x82, 0x55, 0x23, 0x90, 0x71, 0x22, 0x63, 0x37, 0x25, 0xfe, 0xff, 0xfa, 0xfb, 0xfc,
  0xfd, 0x59, 0x53, 0x06, 0x44, 0x79, 0x75, 0x88, 0x13, 0x64, 0x36, 0xef, 0xea, 0xeb, 0xec,
  0xed, 0xee, 0x34, 0x46, 0x35, 0x21, 0x57, 0x27, 0x20, 0x65, 0x77, 0x03, 0xda, 0xdb, 0xdc,
  0xdd, 0xde, 0xdf, 0x10, 0x78, 0x81, 0x49, 0x84, 0x01, 0x32, 0x96, 0x11, 0x02, 0xcb, 0xcc,
  0xcd, 0xce, 0xcf, 0xca, 0x04, 0x24, 0x00, 0x54, 0x45, 0x72, 0x87, 0x09, 0x73, 0x83, 0xbc,
  0xbd, 0xbe, 0xbf, 0xba, 0xbb, 0x76, 0x98, 0x12, 0x42, 0x38, 0x33, 0x94, 0x05, 0x91, 0x86,
  0xad, 0xae, 0xaf, 0xaa, 0xab, 0xac, 0x28, 0x39, 0x68, 0x47, 0x15, 0x56, 0x60, 0x17, 0x99,
  0x07, 0x9e, 0x9f, 0x9a, 0x9b, 0x9c, 0x9d, 0x26, 0x18, 0x50, 0x74, 0x93, 0x89, 0x70, 0x61,
  0x31, 0x58, 0x8f, 0x8a, 0x8b, 0x8c, 0x8d, 0x8e, 0x16, 0x69, 0x30, 0x08, 0x43, 0x85, 0x67,
  0x62, 0x95, 0x48, 0x7a, 0x7b, 0x7c, 0x7d, 0x7e, 0x7f, 0x52, 0x66, 0x14, 0x29, 0x19, 0x97,
  0x51, 0x40, 0x80, 0x41, 0x6b, 0x6c, 0x6d, 0x6e, 0x6f, 0x6a, 0xe5, 0xf4, 0xa3, 0xb2, 0xc1,
  0xd0, 0xe9, 0xf8, 0xa7, 0xb6, 0x5c, 0x5d, 0x5e, 0x5f, 0x5a, 0x5b, 0xf5, 0xa4, 0xb3, 0xc2,
  0xd1, 0xe0, 0xf9, 0xa8, 0xb7, 0xc6, 0x4d, 0x4e, 0x4f, 0x4a, 0x4b, 0x4c, 0xa5, 0xb4, 0xc3,
  0xd2, 0xe1, 0xf0, 0xa9, 0xb8, 0xc7, 0xd6, 0x3e, 0x3f, 0x3a, 0x3b, 0x3c, 0x3d, 0xb5, 0xc4,
  0xd3, 0xe2, 0xf1, 0xa0, 0xb9, 0xc8, 0xd7, 0xe6, 0x2f, 0x2a, 0x2b, 0x2c, 0x2d, 0x2e, 0xc5,
  0xd4, 0xe3, 0xf2, 0xa1, 0xb0, 0xc9, 0xd8, 0xe7, 0xf6, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f,
  0xd5, 0xe4, 0xf3, 0xa2, 0xb1, 0xc0, 0xd9, 0xe8, 0xf7, 0xa6, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x0a,
};

/**
 * <p>Creates the codeword and requests the keying data from the activation code.</p>
 *
 *
 * @param codeword Codeword of the device - input/output
 * @param encryptedActivationCode Activation code used to generate the initial keying data - input
 * @param dvKey Dynamic vector key - input
 * @param dvData Dynamic vector data  - input/output
 *
 * @return Returns 0 for a successful activation. Error codes are:<br>
 *         -1: invalid activation password<br>
 *         -2: invalid activation password (2nd part)<br>
 *         -3: invalid DIGIPASS serial number<br>
 *         -7: reactivation failed (1st part)<br>
 *         -8: reactivation failed (2nd part)<br>
 *         -37: invalid Activation Code length<br>
 *         -106: dynamic vector reset after too many failures
 */
public int vdsActivate(byte[] codeword, String encryptedActivationCode, byte[] dvKey, byte[] dvData) {
	return vdsActivate(codeword, encryptedActivationCode, dvKey, dvData, null);
}


/**
 * <p>See <code>public int vdsActivate(byte[] codeword, String encryptedActivationCode, byte[] dvKey, byte[] dvData)</code></p>
 * <p>When a valid ERC is given, its application data are written in the dynamic vector.</p>
 *
 *
 * @param ERC Event reactivation code, may be null.
 *
 */
public int vdsActivate(byte[] codeword, String encryptedActivationCode, byte[] dvKey, byte[] dvData, String ERC) {
	byte[]  DP_RootKey  = new byte[16];
	byte[]  DP_Root     = new byte[16];
	byte[]  KTKData;
	String  DP_SerNumb;

	// encrypted activation code not 27 and 47 digits...
	if ((encryptedActivationCode.length() != 27) && (encryptedActivationCode.length() != 47))
		 return -37;

	DP_SerNumb = getDPSerNumb(codeword, dvData);

	if (DP_SerNumb.length() != 10)
		return -3;// should never happen
	byte[] tmp_dpsern = DP_SerNumb.getBytes();


	// code input verification
	String kdc = encryptedActivationCode.substring(7, 27);

	// root key extraction
	System.arraycopy(codeword, 5, DP_Root, 0, 16);
	KTKData = deriveActivationKey(kdc, tmp_dpsern, DP_Root, false);

	if (KTKData[0] == 0) { //fail
		int result;
		if (dvData[1] == 0)
			result = -1;
		else
			result = -7;

		byte retriesLeft = getRetryCount(codeword);
		if (retriesLeft == 0 || dvData[1] == 0)
			return result;
		if (dvData[9] > 0) {
			dvData[9]--;
			return result;
		}
		if (codeword[30] == 0) {
			resetCodeword(dvData);
			dvData[1] = 6;
			return -106;
		}
		dvData[1] = 5;
		return result;
	}

	System.arraycopy(KTKData, 1, DP_RootKey, 0, 8);

	// check the 2nd part of the activation code when required
	if ((codeword[35] == 1) || (codeword[44] == 1)) {

		byte[] tmpacquisitiondata = new byte[1];

		if (isHighSecurity(codeword)) {///high security mode
			kdc = encryptedActivationCode.substring(27, 47);
			tmpacquisitiondata = null;
		} else {
			kdc = encryptedActivationCode.substring(7, 27);
			tmpacquisitiondata = new byte[1];
		}

		KTKData = deriveActivationKey(kdc, tmp_dpsern, DP_Root, tmpacquisitiondata != null);

		if (KTKData[0] == 0) { //fail
			int result;
			if (dvData[1] == 0)
				result = -2;
			else
				result = -8;

			byte retriesLeft = getRetryCount(codeword);

			if (retriesLeft == 0 || dvData[1] == 0)
				return result;
			if (dvData[9] > 0) {
				dvData[9]--;
				return result;
			}
			if (codeword[30] == 0) {
				resetCodeword(dvData);
				dvData[1] = 2;
				return -106;
			}
			dvData[1] = 5;
			return result;
		}

		// root key extraction
		System.arraycopy(KTKData, 1, DP_RootKey, 8, 8);

	}

	///event reactivation code
	if(ERC != null && ERC.length() != 0){
		try {
			if(isERCValid(ERC)) {
				String erc_f_tmp, erc_a_tmp;
				erc_f_tmp = ERC.substring(0, ERC.length() - 1);
				int ercOffset = erc_f_tmp.length();

				//find first hex app data offset
				for (int i = 0; i < ercOffset; i++) {
					ercOffset -= Integer.parseInt(erc_f_tmp.charAt(i) + "");
				}
				//extract erc_f and erc_a data
				erc_a_tmp = erc_f_tmp.substring(ercOffset);
				erc_f_tmp = erc_f_tmp.substring(0, ercOffset);

				//Get the Appi
				int offset = 0;
				long appiData = VDS_Utils.getCodewordAppi(codeword, 1);
				//check the APPI 0x2000 flag, without it the first entry goes to the even table
				if ((appiData & 0x0000000000002000L) == 0x0000000000002000L){
					offset = 1;
				}

				boolean bEvenTable = false;
				///set erc_f and erc_a in the SV
				for (int i = 0, num_byte = 0; i < erc_f_tmp.length(); num_byte += Integer.parseInt(erc_f_tmp.charAt(i) + "", 16), i++) {
					String erc_impl_data_hex = erc_a_tmp.substring(num_byte, Integer.parseInt(erc_f_tmp.charAt(i) + "", 16) + num_byte);
					bEvenTable = false;

					if((i ==0 && offset==0) || (i==1)) {
						bEvenTable = true;
					}

					//fill the erc in the SV
					while (erc_impl_data_hex.length() < 8) {
						erc_impl_data_hex = "0" + erc_impl_data_hex;
					}

					byte[] erc_impl_data_byte = VDS_Utils.HexStringToBytes(erc_impl_data_hex);

					//Application Data
					int app_offset = 34;
					if (bEvenTable)
						app_offset += 8;

					System.arraycopy(erc_impl_data_byte, 0, dvData, app_offset, erc_impl_data_byte.length);
				}
			}
		} catch (Exception e) {
			// an unreadable ERC is ignored
		}
	}

	///end of event function

	// update SV with root key

	byte[] ktc_byte = new byte[16];

	ktc_byte = VDS_Crypto.vdsDESCipher((byte) 0, dvKey, DP_RootKey, null);

	System.arraycopy(ktc_byte, 0, dvData, 10, 16);


	dvData[0] = 0;
	dvData[1] = 1;
	dvData[9] = getRetryCount(codeword);

	return 0;
}


/**
 * This function generates a password from the DPAlgo.
 * The function updates the event counter of the DPAlgo if event synchronization is used.
 *
 *
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param challenge Challenge from the host, may be null - input
 * @param dvKey Dynamic vector key - input
 * @return Returns password (resPW) or error code (resError). Values for resError are:<br>
 *         -34 : invalid Static Vector pointer<br>
 *         -35 : invalid Dynamic Vector pointer<br>
 *         -36 : invalid Dynamic Vector Key pointer<br>
 *         -108 : invalid challenge character<br>
 *         -109 : challenge too long<br>
 *         -110 : challenge missing<br>
 *         -199 : generation failed
 */
public DigipassOutput vdsGenPassword(byte[] codeword, byte[] dvData, byte[] challenge, byte[] dvKey) {
	return vdsGenPassword(codeword, dvData, challenge, dvKey, 0);
}


/**
 * This function generates a password from the DPAlgo.
 * The function updates the event counter of the DPAlgo if event synchronization is used.
 *
 *
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param challenge Challenge from the host, may be null - input
 * @param dvKey Dynamic vector key - input
 * @param timestamp Time reference, only used by time based algorithms.
 * @return Returns password (resPW) or error code (resError). Values for resError are:<br>
 *         -34 : invalid Static Vector pointer<br>
 *         -35 : invalid Dynamic Vector pointer<br>
 *         -36 : invalid Dynamic Vector Key pointer<br>
 *         -108 : invalid challenge character<br>
 *         -109 : challenge too long<br>
 *         -110 : challenge missing<br>
 *         -199 : generation failed
 */
public DigipassOutput vdsGenPassword(byte[] codeword,
				   byte[] dvData,
				   byte[] challenge,
				   byte[] dvKey,
				   long timestamp) {
	byte appi = 1;

	/* Change the value if the DP needs a challenge */
	if(codeword != null) {
		long appiData = VDS_Utils.getCodewordAppi(codeword, appi);
		if (((appiData & 0x0000000000020000L) == 0x0000000000020000L)
			|| ((appiData & 0x0000000000010000L) == 0x0000000000010000L))
			appi = 2;
	}


	DigipassOutput output;
	if(appi == 1) {
		if(challenge!=null && challenge.length!=0) //challenge given: signature mode
			output = generateOutput((byte)2, codeword, dvData, dvKey, challenge, timestamp);
		else //no challenge
			output = generateOutput((byte)1, codeword, dvData, dvKey, null, timestamp);
	} else { //challenge required
		if(challenge!=null && challenge.length!=0) {
			output = generateOutput((byte)1, codeword, dvData, dvKey, challenge, timestamp);
		} else {
			return new DigipassOutput(-110);
		}
	}

	return output;
}


/**
 * This function generates a signature.<br><br>
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param challenge Challenge from the host - input
 * @param dvKey Dynamic vector key - input
 * @return Returns password (resPW) or error code (resError). Values for resError are:<br>
 *         -34 : invalid Static Vector pointer<br>
 *         -35 : invalid Dynamic Vector pointer<br>
 *         -36 : invalid Dynamic Vector Key pointer<br>
 *         -108 : invalid challenge character<br>
 *         -109 : challenge too long<br>
 *         -199 : generation failed
 */
public DigipassOutput vdsGenSignature(byte[] codeword,
					byte[] dvData,
					byte[] challenge,
					byte[] dvKey) {
	return vdsGenSignature(codeword, dvData, challenge, dvKey, 0);
}

/**
 * This function generates a signature.<br><br>
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param challenge Challenge from the host - input
 * @param dvKey Dynamic vector key - input
 * @param timestamp The timestamp is only used for time synchronous algorithm
 * @return Returns password (resPW) or error code (resError). Values for resError are:<br>
 *         -34 : invalid Static Vector pointer<br>
 *         -35 : invalid Dynamic Vector pointer<br>
 *         -36 : invalid Dynamic Vector Key pointer<br>
 *         -108 : invalid challenge character<br>
 *         -109 : challenge too long<br>
 *         -199 : generation failed
 */
public DigipassOutput vdsGenSignature(byte[] codeword,
					byte[] dvData,
					byte[] challenge,
					byte[] dvKey,
					long timestamp) {
	return generateOutput((byte)2, codeword, dvData, dvKey, challenge, timestamp);
}

/**
 * This function re-encrypts the pseudo random initialization vector (PRIV) with a new DVKey.
 *
 * @param dvData Dynamic vector data - input/output
 * @param dvKey current DV key - input
 * @param dvkeyNew the new key - input
 * @return 0 if the function succeeded or an error code if it failed. Error values are:<br>
 *      -6 : application must be activated to change DVKey.<br>
 *		-35 : invalid Dynamic Vector pointer.<br>
 *	    -36 : invalid DVKey pointer.
 */
public int vdsChangeDVKey(byte[] dvData,
				byte[] dvKey,
				byte[] dvkeyNew) {
	int retVal = 0;
	byte[] activationKey = new byte[16];
	byte[] priv = new byte[16];

	if(dvData == null )
		return -35;
	if(dvKey == null)
		return -36;
	if(dvkeyNew == null)
		return -36;

	if(dvData[1] == 1) {
		System.arraycopy(dvData, 10, priv, 0, 16);

	 	priv = VDS_Crypto.vdsDESCipher((byte)1, dvKey, priv, null);

		activationKey = VDS_Crypto.vdsDESCipher((byte)0, dvkeyNew, priv, null);
		System.arraycopy(activationKey, 0, dvData, 10, 16);
	} else {
		return -6;
	}

	return retVal;

}

/**
 * This function sets a new PIN, starting from user input.
 *
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param oldPin Old PIN from the user - input
 * @param newPin New PIN from the user - input
 * @param dvKey new dv key - output
 * @return 0 if the function succeeded or an error code if it failed. Values for errOut are:<br>
 *         -4 : incorrect PIN input data<br>
 *         -5 : first used modify action requires the Old PIN value to be null<br>
 *	-32 : PIN too short or null<br>
 */
public int vdsSetNewPIN(byte[] codeword,
			byte[] dvData,
			byte[] oldPin,
			byte[] newPin,
			byte[] dvKey) {
	int errOut;


	if(newPin == null)
		return -32;

	if(newPin.length < codeword[24] + 1) {
		return -32;
	}

	/* Update the dynamic vector key */
	System.arraycopy(deriveDeviceKey(newPin, codeword, dvData), 0, dvKey, 0, 16);

	/* Key Track Change */
	if((dvData[1] == 1) && (oldPin != null)) {
		byte[] oldDVKey = deriveDeviceKey(oldPin, codeword, dvData);
		vdsChangeDVKey(dvData, oldDVKey, dvKey);
	}
	else if((dvData[1] == 0) && (oldPin != null)) return -5;

	byte[] PIN_CHECK_BUF = new byte[4];
	errOut = computePinDigits(newPin, codeword[23], PIN_CHECK_BUF);

	if(errOut == 0) {
		System.arraycopy(PIN_CHECK_BUF, 0, dvData, 50, 4);
		dvData[54] = codeword[26];
		dvData[55] = codeword[27];
	}

	return errOut;
}


/**
 * The function is a simple implementation of the check PIN function that checks the PIN for validity.
 *
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param pin PIN from the user - input
 * @param dvKey new dv key - output
 * @return  0 if the PIN is correct, 1 if it is wrong, 5 if it is wrong and the PIN is locked.
 */
public int vdsCheckPIN(byte[] codeword, byte[] dvData, byte[] pin, byte[] dvKey) {
	int retCode = 0;
	byte[] PIN_CHECK_BUF = new byte[4];
	computePinDigits(pin, codeword[23], PIN_CHECK_BUF);
	boolean pinOK = true;

	for(int i=0; (i<4) && pinOK ; i++) {
		if(PIN_CHECK_BUF[i] != dvData[i + 50]) {
			if(dvData[1] != 5) {
				retCode = 1;
				pinOK = false;
			}
			else { 	//pin is locked
				retCode = 5;
				pinOK = false;
			}
		}
	}
	if(pinOK) System.arraycopy(deriveDeviceKey(pin, codeword, dvData), 0, dvKey, 0, 16);

	return retCode;
}


/**
 * <p>The function is used to manage PIN data held in the DPAlgo.
 * The PIN is checked against the PIN check value and the PIN counters are updated.
 * The device key is computed from the PIN.</p>
 *
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param pin PIN from the user - input
 * @param dvKey new dv key - output
 * @return Returns true if the PIN is correct or the DPAlgo is in the rejected state.
 */
public boolean vdsPINManagement(byte[] codeword, byte[] dvData, byte[] pin, byte[] dvKey) {
	byte[] PIN_CHECK_BUF = new byte[4];

	computePinDigits(pin, codeword[23], PIN_CHECK_BUF);
	boolean pinOK = true;
	boolean returnVal = true;

	/* check the PIN against the PINCheck field */
	for(int i=0; (i<4) && pinOK ; i++) if(PIN_CHECK_BUF[i] != dvData[i + 50]) pinOK = false;

	if(pinOK) {	/* PIN ok, PIN counter down to the max value */
		dvData[1] = 1;
		dvData[54] = codeword[26];
		dvData[55] = codeword[27];
	}
	else if(dvData[1] == 1) { /* PIN nok, state = PIN requested */
		if((codeword[27] != (byte)0x0f) && (dvData[55] > 0)) {	/* ERC ? */
			dvData[55]--;
			dvData[1] = 3;
		}
		else {/* decrement the PIN counter */
			dvData[54] -= 1;
			if(dvData[54] < 0) {	/* PIN counter exhausted */
				dvData[54] = 0;
				switch(codeword[30]) {
				case 0:
					resetCodeword(dvData);
					dvData[1] = 2;
					break;
				case 1: dvData[1] = 5;
					break;
				}
			}
		}
	}

	if(!pinOK && (dvData[1] != 5)) returnVal = false; /* if the PIN is not ok or corrupted */
	if(returnVal) System.arraycopy(deriveDeviceKey(pin, codeword, dvData), 0, dvKey, 0 ,16);

	return returnVal;
}


/**
 * <p>The function is used to update the PIN state of the DPAlgo after a PIN check.
 * A correct PIN resets the PIN counters, a wrong PIN decrements them and puts the DPAlgo
 * in a rejected state, or resets it, once they are exhausted.</p>
 *
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param op Operation to perform. Applicable values to op are:<br>
 * <code>0 : PIN correct<br>
 * 1 : PIN wrong<br>
 * 5 : PIN rejected<br>
</code>
 */
public void vdsPINErrorMgt(byte[] codeword, byte[] dvData, byte op) {
	switch(op) {
	case 0: 	//PIN OK
		dvData[1] = 1;
		dvData[54] = codeword[26];
		dvData[55] = codeword[27];
		break;
	case 1:	//PIN NOK
		if(dvData[54] > 0) {
			dvData[54]--;
			dvData[1] = 2;
		} else if((dvData[55] != (byte)0x0f) && (dvData[55] > 0)) {
			dvData[55]--;
			dvData[1] = 3;
		}

		if(((dvData[54] == 0) & ((dvData[55] == (byte)0x0f) | (dvData[55] == 0)))) {
			switch(codeword[30]) {
			case 0:
				resetCodeword(dvData);
				break;
			case 1: 		//PIN NOK AND WAITING FOR ERC
				dvData[54] = 0;
				if(dvData[55] != (byte)0x0f) dvData[55] = 0;
				dvData[1] = 5;
				break;
			}
		}

		break;
	case 5:	//PIN KO waiting for ERC
		if(codeword[30] == 0) {

			resetCodeword(dvData);

		}
		if(codeword[30] == 1) {
			dvData[54] = 0;
			if(dvData[55] != (byte)0x0f) dvData[55] = 0;
			dvData[1] = 5;
		}
		break;
	}
}


/**
 * This function sets the internal DIGIPASS serial number for the set of algorithms.
 *
 * @param codeword Codeword of the device - input
 * @param serial_number Serial number - input
 * @param dvData Dynamic Vector data - input/User data - out
 */
public void setDPSerNumb(byte[] codeword, String serial_number, byte[] dvData) {
	setDPSerNumb(serial_number, dvData);
}


/**
 * This function sets the internal DIGIPASS serial number for the set of algorithms.
 *
 * @param serial Serial number - input
 * @param dvData Dynamic Vector data - input/User data - out
 */
public void setDPSerNumb(String serial, byte[] dvData) {
	byte[] tmp = new byte[10];

	tmp = serial.substring(0,7).getBytes();
	System.arraycopy(tmp, 0, dvData, 2, 7);
}


/**
 * This function retrieves the internal DIGIPASS serial number.
 *
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic Vector data - input
 * @return Returns the 10 character serial number.
 */
public String getDPSerNumb(byte[] codeword, byte[] dvData) {
	byte[] tmp = new byte[10];

	System.arraycopy(codeword, 2, tmp, 0, 3);
	System.arraycopy(dvData, 2, tmp, 3, 7);

	return new String (tmp, 0, 10);
}


/***************************************** Internal Functions **********************************************/

/**
 * This function is the main function used to generate the password or signature from the DPAlgo.
 *
 * @param operation 1 : Password, 2 : Signature
 * @param codeword Codeword of the device - input
 * @param dvData Dynamic vector data - input/output
 * @param dvKey Dynamic vector key - input
 * @param challenge Challenge from the host, may be null - input
 * @param timestamp Time reference used by time based algorithms - input
 * @return Returns password (resPW) or error code (resError). Values for resError are:<br>
 *         -34 : invalid Static Vector pointer<br>
 *         -35 : invalid Dynamic Vector pointer<br>
 *         -36 : invalid Dynamic Vector Key pointer<br>
 *         -108 : invalid challenge character<br>
 *         -109 : challenge too long<br>
 *         -199 : generation failed<br>
 */
private static DigipassOutput generateOutput(byte operation, byte[] codeword, byte[] dvData, byte[] dvKey, byte[] challenge, long timestamp) {
	byte[] chal = challenge;

	/*************** Check Input Parameters **************/
	int success = 0;
	if(codeword == null) success = -34;
	else if(dvData == null) success = -35;
	else if(dvKey == null) success = -36;
	else success = VDS_Utils.isSVCorrect(VDS_Utils.BytesToHexString(codeword));

	if(success != 0) return new DigipassOutput(success);

	/*************** Read Codeword (Static Data)  ****************/
	try {
		byte[] currentPtr = new byte[16];
		long appiData = VDS_Utils.getCodewordAppi(codeword, operation);
		long appIdAlgorithm = (appiData & 0xC0000L) >> 18; /* challenge encoding */
		long gapChar = (appiData & 0xf0L) >> 4;
		long LResp = appiData & 0xfL;
		long als = appiData & 0x20000L;
		long chalOut = appiData & 0x10000L;
		long extra_ans = appiData & 0x800L;
		int bS = ((appiData & 0x1000L) == 0x1000L) ? 1 : 0;
		int bT = ((appiData & 0x4000L) == 0x4000L) ? 1 : 0;
		long Cont = appiData & 0x8000L;
		int bTime = (Cont == 0x8000L) ? 1 : 0;
		int bTimeDigit = ((appiData & 0x8000000L) == 0x8000000L) ? 1 : 0;
		int bStaticParam = ((appiData & 0x2000L) == 0x2000L) ? 1 : 0;
		boolean priv2 = ((appiData & 0x40000000L) == 0x40000000L);
		boolean aesAlgo = ((appiData & 0x800000L) == 0x800000L);
		int bHMAC = ((appiData & 0x4000000L) == 0x4000000L) ? 1 : 0;
		int bDate = ((appiData & 0x200L) == 0x200L) ? 1 : 0;
		int bRotate = ((appiData & 0x100L) == 0x100L) ? 1 : 0;
		int bHourRepeat = (Cont == 0x8000L) ? 1 : 0;
		boolean bAlphaChal = ((appiData & 0x400000L) == 0x400000L);
		clearBytes(currentPtr);

		/* signature parameters are stored further in the codeword */
		int svOffset, dvOffset, fmtOffset;
		if(operation == 2) {
			svOffset = 9;
			dvOffset = 8;
			fmtOffset = 10;
		} else {
			svOffset = 0;
			dvOffset = 0;
			fmtOffset = 0;
		}

		BlockCipher engine = aesAlgo ? new AESEngine() : new DESEngine();
		BufferedBlockCipher encCipher = new BufferedBlockCipher(new CBCBlockCipher(engine));
		BufferedBlockCipher auxCipher = new BufferedBlockCipher(new CBCBlockCipher(engine));
		byte[] privIdx = aesAlgo ? new byte[16] : new byte[20];
		clearBytes(privIdx);
		byte[] blockIn = new byte[20];
		clearBytes(blockIn);
		byte[] hmacMsg = new byte[8];
		clearBytes(hmacMsg);
		byte[] encPriv = new byte[16];
		byte[] keyHalf2 = new byte[8];
		System.arraycopy(dvData, 10, encPriv, 0, 16);
		byte[] priv = VDS_Crypto.vdsDESCipher((byte) 1, dvKey, encPriv, null);
		byte[] sessionKey;
		if(!aesAlgo && bHMAC == 0) {
			sessionKey = new byte[8];
			System.arraycopy(priv, 0, sessionKey, 0, 8);
			System.arraycopy(priv, 8, keyHalf2, 0, 8);
		} else {
			sessionKey = new byte[16];
			System.arraycopy(priv, 0, sessionKey, 0, 16);
		}

		/********************* Read Codeword Parameters **************************************/
		int lenPos = svOffset + 36;
		short respLen = (short) ((codeword[lenPos] & 0xf) + ((codeword[lenPos] & 0xf0) >> 4));
		if(respLen == 0) respLen = 16;
		short shiftOffset = (short) (dvOffset + 34);
		int counterHigh = readShort(dvData, shiftOffset);
		short missCounter = (short) (dvOffset + 36);
		int counterLow = readShort(dvData, missCounter);
		fmtOffset += 39;
		byte respFormat = codeword[fmtOffset];
		int bSecondKey = (codeword[svOffset + 35] == 1) ? 1 : 0;
		svOffset += 37;
		int bCheckDigit = (codeword[svOffset] == 1 && bHMAC == 0) ? 1 : 0;

		byte[] dataRef = new byte[8];
		clearBytes(dataRef);
		byte currentByte;
		long timeSteps;
		if(bDate != 0) {
			Calendar calendar = Calendar.getInstance();
			long shiftedTime = VDS_Utils.getCSTimeShiftFromServerTime(timestamp);
			calendar.setTime(new Date(shiftedTime * 1000L));
			int hour;
			if(calendar.get(Calendar.AM_PM) == Calendar.PM)
				hour = calendar.get(Calendar.HOUR) + 12;
			else
				hour = calendar.get(Calendar.HOUR);
			int year = calendar.get(Calendar.YEAR) - 1900;
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DATE);
			int hourFraction = (calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)) / 36;

			/* date and time in BCD */
			dataRef[3] = (byte) ((year / 10 << 4) + year % 10);
			dataRef[4] = (byte) ((month / 10 << 4) + month % 10);
			dataRef[5] = (byte) ((day / 10 << 4) + day % 10);
			dataRef[6] = (byte) ((hour / 10 << 4) + hour % 10);
			dataRef[7] = (byte) ((hourFraction / 10 << 4) + hourFraction % 10);

			if(bT != 0)
				System.arraycopy(dataRef, 0, currentPtr, 0, 4);
			if(bS != 0)
				System.arraycopy(dataRef, 4, currentPtr, 4, 4);
			if(bHourRepeat != 0)
				currentPtr[7] = currentPtr[6];
			currentByte = currentPtr[7];
			timeSteps = 0L;
		} else {
			if(bStaticParam != 0) {
				/* event counter */
				if(counterLow == -1) {
					counterHigh++;
					counterHigh = (short) counterHigh;
				}
				counterLow++;
				counterLow = (short) counterLow;
				writeShort(currentPtr, (short) 0, (short) counterHigh);
				writeShort(currentPtr, (short) 2, (short) counterLow);
			}
			if(bTime != 0) {
				long elapsed = System.currentTimeMillis() / 1000L - timestamp;
				if(bHMAC != 0) {
					long shift;
					if(LResp > 7L) {
						elapsed /= 15L;
						shift = LResp % 8L;
					} else {
						shift = LResp % 8L + 3L;
					}
					timeSteps = elapsed >> (int) shift;
					currentPtr[0] ^= (byte) (timeSteps >> 24 & 0xffL);
					currentPtr[1] ^= (byte) (timeSteps >> 16 & 0xffL);
					currentPtr[2] ^= (byte) (timeSteps >> 8 & 0xffL);
					currentPtr[3] ^= (byte) (timeSteps & 0xffL);
				} else {
					timeSteps = elapsed >> (int) (LResp + 3L);
					currentPtr[4] ^= (byte) (timeSteps >> 24 & 0xffL);
					currentPtr[5] ^= (byte) (timeSteps >> 16 & 0xffL);
					currentPtr[6] ^= (byte) (timeSteps >> 8 & 0xffL);
					currentPtr[7] ^= (byte) (timeSteps & 0xffL);
				}
			} else {
				timeSteps = 0L;
			}
			currentByte = 0;
		}

		if(als > 0L || chalOut > 0L) {
			byte[] tmpBuff = new byte[16];
			if(challenge == null) {
				chal = new byte[138];
				for (int k = 0; k < 138; k++) {
					chal[k] = 0x00;
				}
			} else {
				int return_value = validateChallenge(challenge, bAlphaChal || appIdAlgorithm == 1L || appIdAlgorithm == 2L);
				if(return_value != 0) return new DigipassOutput(return_value);
			}

			int NbEntries;
			if(operation == 2) NbEntries = countEntries(chal);
			else NbEntries = 1;

			if(chal[0] == 0) {//regular input data
				if(aesAlgo) {
					int blockOff = 0;
					while(blockOff < 8) {
						for (int k = 0; k < 16; k++) {
							blockIn[k] = currentPtr[k % 8 + blockOff];
						}

						byte[] outBlock;
						if(blockOff == 0) {
							encCipher.init(true, new ParametersWithIV(new KeyParameter(sessionKey), privIdx));
							outBlock = new byte[encCipher.getOutputSize(16)];
						} else {
							auxCipher.init(true, new ParametersWithIV(new KeyParameter(sessionKey), privIdx));
							outBlock = new byte[auxCipher.getOutputSize(16)];
						}

						int processed = encCipher.processBytes(blockIn, 0, 16, outBlock, 0);
						try {
							encCipher.doFinal(outBlock, processed);
						} catch (CryptoException dle) {
							return new DigipassOutput(-199);
						}
						clearBytes(privIdx);

						for (int k = 0; k < 8; k++) {
							privIdx[k] = (byte) (outBlock[k] ^ outBlock[k + 8]);
							privIdx[k + 8] = privIdx[k];
						}
						blockOff += 8;
					}
					System.arraycopy(privIdx, 0, currentPtr, 0, 8);
				} else {
					encCipher.init(true, new KeyParameter(sessionKey));
					byte[] outBlock = new byte[encCipher.getOutputSize(8)];
					int processed = encCipher.processBytes(currentPtr, 0, 8, outBlock, 0);///Encrypt the data
					try {
						encCipher.doFinal(outBlock, processed);
					} catch (CryptoException dle) {
						return new DigipassOutput(-199);
					}
					System.arraycopy(outBlock, 0, currentPtr, 0, 8);	///Put the Encrypted Data in the DES Input/Output Buffer
				}
			} else {
				short chalIdx = 1;
				for (short entry = 0; entry < NbEntries; entry++) {
					for (int k = 0; k < 16; k++)
						tmpBuff[k] = 0;

					int chalType = (int) appIdAlgorithm;
					if(chalType == 0) { /***Copy the hex chars as nibbles***/
						for (int k = 0; k < chal[chalIdx]; k++) {
							int pos = chalIdx + k + 1;
							if ((k & 1) > 0) {
								if (chal[pos] > '9')
									tmpBuff[k >> 1] = (byte) ((chal[pos] - 0x37) ^ tmpBuff[k >> 1]);
								else
									tmpBuff[k >> 1] = (byte) ((chal[pos] - 0x30) ^ tmpBuff[k >> 1]);
							} else {
								if (chal[pos] > '9')
									tmpBuff[k >> 1] = (byte) ((byte) ((chal[pos] - 0x37) << 4) ^ tmpBuff[k >> 1]);
								else
									tmpBuff[k >> 1] = (byte) ((byte) ((chal[pos] - 0x30) << 4) ^ tmpBuff[k >> 1]);
							}
						}
						/***Apply the gapchar***/
						for (int k = chal[chalIdx]; k < 16; k++) {
							if ((k & 1) > 0)
								tmpBuff[k >> 1] = (byte) (tmpBuff[k >> 1] ^ gapChar);
							else
								tmpBuff[k >> 1] ^= (byte) (gapChar << 4);
						}
					} else if(chalType == 1) {/***Directly copy the bytes***/
						for (int k = 0; k < chal[chalIdx]; k++) {
							tmpBuff[k] ^= (byte) (chal[chalIdx + k + 1] & 0x3f);
							if (k == 7)
								break;
						}
						/***Apply the gapchar***/
						for (int k = chal[chalIdx]; k < 8; k++)
							tmpBuff[k] ^= (byte) (gapChar | (byte) (gapChar << 4));
					} else if(chalType == 2) {/***Directly copy the bytes, gap with a 0x30 offset***/
						for (int k = 0; k < chal[chalIdx]; k++) {
							tmpBuff[k] ^= (byte) (chal[chalIdx + k + 1] & 0x3f);
							if (k == 7)
								break;
						}
						for (int k = chal[chalIdx]; k < 8; k++)
							tmpBuff[k] ^= (byte) (gapChar | 0x30L);
					} else if(chalType == 3) { /***Right aligned data***/
						for (int k = 0; k < 16 - chal[chalIdx]; k++) { /***First Apply the gapchar***/
							if ((k & 1) > 0)
								tmpBuff[k >> 1] = (byte) (tmpBuff[k >> 1] ^ gapChar);
							else
								tmpBuff[k >> 1] = (byte) (gapChar << 4);
						}

						/***Then copy the data***/
						for (int k = 16 - chal[chalIdx]; k < 16; k++) {
							int pos = chalIdx + 1 + (chal[chalIdx] + k - 16);
							if ((k & 1) > 0) {
								if (chal[pos] > '9')
									tmpBuff[k >> 1] = (byte) ((chal[pos] - 0x37) ^ tmpBuff[k >> 1]);
								else
									tmpBuff[k >> 1] = (byte) ((chal[pos] - 0x30) ^ tmpBuff[k >> 1]);
							} else {
								if (chal[pos] > '9')
									tmpBuff[k >> 1] = (byte) ((chal[pos] - 0x37) << 4);
								else
									tmpBuff[k >> 1] = (byte) ((chal[pos] - 0x30) << 4);
							}
						}
					}

					if (als == 0x20000L) {
						currentPtr[0] ^= tmpBuff[0];
						currentPtr[1] ^= tmpBuff[1];
						currentPtr[2] ^= tmpBuff[2];
						currentPtr[3] ^= tmpBuff[3];
					}

					if (chalOut == 0x10000L) {
						currentPtr[4] ^= tmpBuff[4];
						currentPtr[5] ^= tmpBuff[5];
						currentPtr[6] ^= tmpBuff[6];
						currentPtr[7] ^= tmpBuff[7];
					}

					if(aesAlgo) {
						for (int blockOff = 0; blockOff < 8; blockOff += 8) {
							for (int k = 0; k < 16; k++) {
								blockIn[k] = currentPtr[(k % 8) + blockOff];
							}

							///Create the IV only for the first entry
							byte[] outBlock;
							if (entry == 0) {
								encCipher.init(true, new ParametersWithIV(new KeyParameter(sessionKey), privIdx));
								outBlock = new byte[encCipher.getOutputSize(16)];
							} else {
								auxCipher.init(true, new ParametersWithIV(new KeyParameter(sessionKey), privIdx));
								outBlock = new byte[auxCipher.getOutputSize(16)];
							}

							BufferedBlockCipher cipher = (entry == 0) ? encCipher : auxCipher;
							int processed = cipher.processBytes(blockIn, 0, 16, outBlock, 0);
							try {
								cipher.doFinal(outBlock, processed);
							} catch (CryptoException dle) {
								return new DigipassOutput(-199);
							}

							for (int k = 0; k < 8; k++) {
								privIdx[k] = (byte) (outBlock[k] ^ outBlock[k + 8]);
								privIdx[k + 8] = privIdx[k];
							}
						}
						System.arraycopy(privIdx, 0, currentPtr, 0, 8);
						chalIdx += (short) (chal[chalIdx] + 1);
					} else {
						encCipher.init(true, new KeyParameter(sessionKey));
						byte[] outBlock = new byte[encCipher.getOutputSize(8)];
						int processed = encCipher.processBytes(currentPtr, 0, 8, outBlock, 0);
						try {
							encCipher.doFinal(outBlock, processed);
						} catch (CryptoException dle) {
							return new DigipassOutput(-199);
						}

						System.arraycopy(outBlock, 0, currentPtr, 0, 8);///Put the Encrypted Data in the DES Input/Output Buffer
						chalIdx += (short) (chal[chalIdx] + 1);
					}
				}///for every challenge entry
			}
		} else if(aesAlgo) {
			for (int blockOff = 0; blockOff < 8; blockOff += 8) {
				for (int k = 0; k < 16; k++) {
					blockIn[k] = currentPtr[(k % 8) + blockOff];
				}

				byte[] outBlock;
				if (blockOff == 0) {
					encCipher.init(true, new ParametersWithIV(new KeyParameter(sessionKey), privIdx));
					outBlock = new byte[encCipher.getOutputSize(16)];
				} else {
					auxCipher.init(true, new ParametersWithIV(new KeyParameter(sessionKey), privIdx));
					outBlock = new byte[auxCipher.getOutputSize(16)];
				}

				int processed = encCipher.processBytes(blockIn, 0, 16, outBlock, 0);
				try {
					encCipher.doFinal(outBlock, processed);
				} catch (CryptoException dle) {
					return new DigipassOutput(-199);
				}
				clearBytes(privIdx);
				for (int k = 0; k < 8; k++) {
					privIdx[k] = (byte) (outBlock[k] ^ outBlock[k + 8]);
					privIdx[k + 8] = privIdx[k];
				}
			}
			System.arraycopy(privIdx, 0, currentPtr, 0, 8);
		} else if(bHMAC != 0) {
			/* HMAC-SHA1 with dynamic truncation */
			System.arraycopy(currentPtr, 0, hmacMsg, 4, 4);
			System.arraycopy(currentPtr, 4, privIdx, 0, 4);
			System.arraycopy(sessionKey, 0, privIdx, 4, 16);
			byte[] truncated = new byte[10];
			byte[] hmacOut = new byte[20];
			SHA1Digest digest = new SHA1Digest();
			HMac mac = new HMac(digest);
			mac.init(new KeyParameter(privIdx));
			mac.update(hmacMsg, 0, 8);
			mac.doFinal(hmacOut, 0);
			int pvindex = hmacOut[19] & 0xf;
			clearBytes(truncated);
			System.arraycopy(hmacOut, pvindex, truncated, 4, 4);
			truncated[4] &= 0x7f;
			System.arraycopy(truncated, 0, currentPtr, 0, 10);
		} else {
			encCipher.init(true, new KeyParameter(sessionKey));
			byte[] outBlock = new byte[encCipher.getOutputSize(8)];
			int processed = encCipher.processBytes(currentPtr, 0, 8, outBlock, 0);
			try {
				encCipher.doFinal(outBlock, processed);
			} catch (CryptoException dle) {
				return new DigipassOutput(-199);
			}
			System.arraycopy(outBlock, 0, currentPtr, 0, 8);
		}


		/***********Second Encryption when needed************/
		if(bSecondKey != 0 && !aesAlgo && bHMAC == 0) {
			//Decrypt using the second key half
			auxCipher.init(false, new KeyParameter(keyHalf2));
			byte[] outBlock = new byte[auxCipher.getOutputSize(8)];
			int processed = auxCipher.processBytes(currentPtr, 0, 8, outBlock, 0);
			try {
				encCipher.doFinal(outBlock, processed);
			} catch (CryptoException dle) {
				return new DigipassOutput(-199);
			}
			System.arraycopy(outBlock, 0, currentPtr, 0, 8);

			//Encrypt using the first key half
			encCipher.init(true, new KeyParameter(sessionKey));
			byte[] outBlock2 = new byte[encCipher.getOutputSize(8)];
			int processed2 = encCipher.processBytes(currentPtr, 0, 8, outBlock2, 0);
			try {
				encCipher.doFinal(outBlock2, processed2);
			} catch (CryptoException dle) {
				return new DigipassOutput(-199);
			}
			System.arraycopy(outBlock2, 0, currentPtr, 0, 8); ///Put the Encrypted Data in the DES Input/Output Buffer
		}

		/***********Third Encryption when needed************/
		if(bSecondKey == 0 && !aesAlgo && bHMAC == 0 && bRotate != 0) {
			encCipher.init(true, new KeyParameter(sessionKey));
			byte[] outBlock = new byte[encCipher.getOutputSize(8)];
			int processed = encCipher.processBytes(currentPtr, 0, 8, outBlock, 0);
			try {
				encCipher.doFinal(outBlock, processed);
			} catch (CryptoException dle) {
				return new DigipassOutput(-199);
			}
			System.arraycopy(outBlock, 0, currentPtr, 0, 8);
		}

		if(extra_ans > 0L) {
			currentPtr[0] ^= currentPtr[4];
			currentPtr[1] ^= currentPtr[5];
			currentPtr[2] ^= currentPtr[6];
			currentPtr[3] ^= currentPtr[7];
		}

		if(bDate != 0) {
			currentPtr[2] ^= currentPtr[0];
			currentPtr[3] ^= currentPtr[1];
			currentPtr[4] ^= currentPtr[6];
			currentPtr[5] ^= currentPtr[7];
		}

		byte[] resVar = new byte[16];
		StringBuffer ConcatBuff = new StringBuffer("");
		if(respFormat == 0) { /* decimal digits */
			int Offset;
			if(bDate != 0)
				Offset = 6;
			else
				Offset = 10;
			for(int k = 0; k < 8; k++) {
				if((currentPtr[k] & 0xff) >= 0xa0)
					currentPtr[k] -= (Offset << 4);

				if((currentPtr[k] & 0xf) >= 0x0a)
					currentPtr[k] -= Offset;

				if(bDate == 0) {
					resVar[2 * k] = (byte) (((currentPtr[k] >> 4) & 0xf) + 0x30);
					resVar[2 * k + 1] = (byte) ((currentPtr[k] & 0xf) + 0x30);
				}
			}
		} else {
			System.arraycopy(currentPtr, 0, resVar, 0, 8);
			if(respFormat == 2) {
				ConcatBuff.append(VDS_Utils.from8BytesToDEC2(resVar));
				ConcatBuff.delete(0, 4);
			}
		}

		if(bDate != 0) {
			if(respFormat == 2) {
				System.arraycopy(currentPtr, 2, currentPtr, 0, 8);
			}
			currentPtr[6] = currentByte;
			scrambleBlock(currentPtr);
			if(respFormat == 1) {
				for(int k = 0; k < 8; k++) {
					resVar[2 * k] = (byte) ((currentPtr[k] >> 4) & 0xf);
					resVar[2 * k + 1] = (byte) (currentPtr[k] & 0xf);
				}
			}
			if(respFormat == 0) {
				for(int k = 0; k < 8; k++) {
					resVar[2 * k] = (byte) (((currentPtr[k] >> 4) & 0xf) + 0x30);
					resVar[2 * k + 1] = (byte) ((currentPtr[k] & 0xf) + 0x30);
				}
			}
		}

		if(bStaticParam != 0) {
			/* 32-bit event counter modulo 10, one byte at a time */
			int counterDigit = ((counterHigh >> 8) & 0xff) % 10;
			counterDigit = ((counterDigit << 8) + (counterHigh & 0xff)) % 10;
			counterDigit = ((counterDigit << 8) + ((counterLow >> 8) & 0xff)) % 10;
			counterDigit = ((counterDigit << 8) + (counterLow & 0xff)) % 10;
			byte eventDigit = (byte) counterDigit;
			if(respFormat == 1)
				resVar[0] = (byte) ((resVar[0] & 0xf0) + eventDigit);
			if(respFormat == 0)
				resVar[1] = (byte) (eventDigit + 0x30);
			if(respFormat == 2 && priv2)
				ConcatBuff.setCharAt(1, Integer.toString(eventDigit).charAt(0));
			writeShort(dvData, shiftOffset, (short) counterHigh);
			writeShort(dvData, missCounter, (short) counterLow);
		}

		if(bTime != 0) {
			if(respFormat == 1)
				resVar[0] = (byte) ((byte) (resVar[0] & 0xf) + ((byte) (timeSteps % 10L) << 4));
			if(respFormat == 0)
				resVar[0] = (byte) ((byte) (timeSteps % 10L) + 0x30);
			if(respFormat == 2 && bTimeDigit != 0)
				ConcatBuff.setCharAt(0, Long.toString(timeSteps % 10L).charAt(0));
		}

		if(bCheckDigit != 0) {
			byte[] checkInput = new byte[respLen << 1];
			if(respFormat == 1)
				checkInput = VDS_Utils.BytesToAscii(resVar, 8);
			if(respFormat == 0) {
				checkInput = new byte[16];
				System.arraycopy(resVar, 0, checkInput, 0, 16);
			}
			byte checkDigit = computeCheckDigit(respFormat == 0, checkInput, respLen);
			if(checkDigit != -1) {
				if(respFormat == 1) {
					checkDigit = VDS_Utils.AsciiToHex_F(checkDigit);
					if(respLen % 2 == 0)
						resVar[respLen / 2] = (byte) (resVar[respLen / 2] & 0xf | checkDigit << 4);
					else
						resVar[respLen / 2] = (byte) (resVar[respLen / 2] & 0xf0 | checkDigit);
				}
				if(respFormat == 0)
					resVar[respLen] = checkDigit;
				respLen++;
			}
		}

		int pwLen = codeword[lenPos] & 0x0f;
		if(pwLen == 0) pwLen = 16;
		int extraLen = (codeword[lenPos] & 0xf0) >> 4;

		String outAppID = "";
		if(respFormat == 1) {
			for (int idx = 0; idx < 16; idx++){
				String tmp = Integer.toHexString(0x000000FF & resVar[idx]);
				if(bDate == 0 && tmp.length()==1)
						tmp = "0"+tmp;

				outAppID = outAppID + tmp.toUpperCase();
			}
			if(bDate != 0) {
				if(pwLen + extraLen < 14)
					outAppID = outAppID.substring(14 - respLen, 14);
			}
			else
				outAppID = outAppID.substring(0, respLen);
		}

		if(respFormat == 0) {
			if(bDate != 0) {
				if(pwLen + extraLen < 14)
					outAppID = new String(resVar, 14 - respLen, respLen);
			}
			else
				outAppID = new String(resVar, 0, respLen);
		}

		String response;
		String extraCode;
		if(respFormat == 2) {
			if(!priv2 && bTimeDigit == 0) {
				int length = ConcatBuff.length();
				int total = pwLen + extraLen;
				ConcatBuff.delete(0, length - total);
				String digits = ConcatBuff.toString();
				if(pwLen > 0)
					response = digits.substring(extraLen, total);
				else
					response = digits;
				if(extraLen > 0)
					extraCode = digits.substring(0, extraLen);
				else
					extraCode = "";
			} else {
				int total = pwLen + extraLen;
				ConcatBuff.delete(total, ConcatBuff.length());
				String digits = ConcatBuff.toString();
				if(bDate == 0) {
					response = pwLen > 0 ? digits.substring(0, pwLen) : digits;
					extraCode = extraLen > 0 ? digits.substring(pwLen, total) : "";
				} else {
					if(pwLen > 0)
						response = digits.substring(extraLen, total);
					else
						response = digits;
					if(extraLen > 0)
						extraCode = digits.substring(0, extraLen);
					else
						extraCode = "";
				}
			}
			if(bCheckDigit != 0) {
				byte[] bytes = response.getBytes();
				response = response + (computeCheckDigit(true, bytes, (short) bytes.length) - 48);
			}
		} else if(bDate != 0) {
			if(pwLen > 0)
				response = outAppID.substring(extraLen, pwLen + extraLen + (bCheckDigit != 0 ? 1 : 0));
			else
				response = outAppID;
			if(extraLen > 0)
				extraCode = outAppID.substring(0, extraLen);
			else
				extraCode = "";
		} else {
			if(pwLen > 0)
				response = outAppID.substring(0, (bCheckDigit != 0 ? 1 : 0) + pwLen);
			else
				response = outAppID;
			if(extraLen > 0)
				extraCode = outAppID.substring(pwLen, extraLen + pwLen);
			else
				extraCode = "";
		}

		return new DigipassOutput(response, extraCode);
	}catch (Exception dle2) {
		return new DigipassOutput(-199);
	}
}


private static byte computeCheckDigit(boolean isstring, byte[] dataResp, short lg) {
	byte LUNvv;
	byte decOK = 0, terminalNumber = 0;
	byte i;
	byte cont;
	byte VDS_VAR_HEX_DEC;

	if(isstring) {
		decOK = 11;
		terminalNumber = 10;
	} else {
		decOK = 17;
		terminalNumber = 16;
	}
	LUNvv = terminalNumber;
	for(short idx = 0; idx < lg; idx++) {
		if(dataResp[idx] >= 0x30 && dataResp[idx] <= 0x39)
			VDS_VAR_HEX_DEC = (byte) (dataResp[idx] - 0x30);
		else if(dataResp[idx] >= 0x61 && dataResp[idx] <= 0x66)
			VDS_VAR_HEX_DEC=(byte) (dataResp[idx] + 10 - 0x61);
		else if(dataResp[idx] >= 0x41 && dataResp[idx] <= 0x46)
			VDS_VAR_HEX_DEC=(byte) (dataResp[idx] + 10 - 0x41);
		else
			VDS_VAR_HEX_DEC = -1;

		if(VDS_VAR_HEX_DEC < 0)
			return (byte) -1;

		LUNvv += VDS_VAR_HEX_DEC;

		if(LUNvv > terminalNumber)
			LUNvv -= terminalNumber;

		LUNvv <<= 1;

		if(LUNvv > decOK)
			LUNvv -= decOK;

	}

	i = (byte) (decOK - LUNvv);
	cont =  (i == terminalNumber) ? 0 : i;

	if(cont < 10)
		cont = (byte) (cont + 0x30);
	else
		cont = (byte) ((cont + 0x41) - 0x0a);

	return cont;
}

/**
 * Derives an 8 byte key part from one 20 digit part of the activation code.
 * @param encrypted_ak 20 digit part of the activation code - input
 * @param deriv_data serial number - input
 * @param root_key Root key - input
 * @param adjustParity selects the cipher mode that also fixes the key parity
 * @return 9 bytes: the first is 8 followed by the key part when the key has a valid parity, 0 otherwise.
 */
private static byte[] deriveActivationKey(String encrypted_ak, byte[] deriv_data, byte[] root_key, boolean adjustParity) {
	byte[] out = new byte[9];
	byte[] Ks = new byte[8];
	byte[] challenge = null;
	byte[] R1 = null;
	out[0] = 0;

	/** diversification data from the serial number */
	byte[] varDbOffset = new byte[8];

	varDbOffset[0] = deriv_data[0];
	varDbOffset[1] = deriv_data[1];
	varDbOffset[2] = deriv_data[2];
	varDbOffset[3] = (byte)(deriv_data[3] + deriv_data[4]);
	varDbOffset[4] = (byte)(deriv_data[5] + deriv_data[6]);
	varDbOffset[5] = (byte)(deriv_data[7] + deriv_data[8]);
	varDbOffset[6] = deriv_data[8];
	varDbOffset[7] = deriv_data[9];


	challenge = VDS_Utils.from_20DEC_2_To_8Bytes(encrypted_ak);

	if (adjustParity) {

		R1 = VDS_Crypto.vdsDESCipher((byte) 8, root_key, challenge, varDbOffset);
		DESParameters.setOddParity(R1);
	}
	else {
		R1 = VDS_Crypto.vdsDESCipher((byte) 9, root_key, challenge, varDbOffset);
	}


	System.arraycopy(R1, 0, Ks, 0, 8);
	DESParameters.setOddParity(Ks);

	boolean sameKey = true;
	for (int k = 0; k < 8; k++) {
		if (Ks[k] != R1[k]) sameKey = false;
	}
	if(sameKey) {
		out[0] = (byte)8;
		System.arraycopy(R1, 0, out, 1, out[0]);
	}

	return out;
}

/**
 * Computes the PIN check value.
 * @param vdsPIN Device PIN, length prefixed - input
 * @param vdsParity PIN check type: 0 none, 1 Luhn, 2 MD5 - input
 * @param vdsPINCHECK PIN check value - output
 * @return Returns 0 if successful or an error code (resError) if a problem is encountered. The error code is:<br>
 *	-4 : no PIN digits<br>
 */
private static int computePinDigits(byte[] vdsPIN, byte vdsParity, byte[] vdsPINCHECK) {
	int cont, charpower = 1;
	byte errOut = 0;

	for(cont=0; cont<4; cont++) vdsPINCHECK[cont] = 0x00; /* Check value reset if NULL PIN */

	if(vdsParity == 0) return errOut; /* No PIN check param */

	if(vdsParity == 1) { /* Luhn computation */
		int LUNvv = 0, LUNIpiv = 0, LUNIdamp = vdsPIN.length;

		for(LUNvv = 1; LUNvv <= vdsPIN[0]; LUNvv++) {
			LUNIdamp = vdsPIN[LUNvv] - 0x30;

			if(charpower==1) {
				LUNIdamp <<= 1;
				if(LUNIdamp > 9) LUNIdamp -= 9;
			}
			LUNIpiv += LUNIdamp;
			charpower ^= 1;
		}

		if(LUNIpiv <= 0) { /* Check if a PIN has been sent */
			errOut = (byte) -4;
		}

		vdsPINCHECK[0] = (byte)(LUNIpiv%10);
	}

	if(vdsParity == 2) { /* MD5 Hash computation */
		byte[] tmpPIN = new byte[vdsPIN.length-1];
		System.arraycopy(vdsPIN, 1, tmpPIN, 0, tmpPIN.length);
		MD5Digest digest = new MD5Digest();
		byte[] tmp = new byte[digest.getDigestSize()];
		digest.update(tmpPIN, 0, tmpPIN.length);
		digest.doFinal(tmp, 0);
		System.arraycopy(tmp, 0, vdsPINCHECK, 0, 4);
	}

	return errOut;
}

/**
 * Generates the DPAlgo DVKey from the PIN.
 * @param vdsPIN Device PIN, length prefixed - input
 * @param Codeword Codeword - input
 * @param dvData Dynamic Vector data - input/output
 * @return Returns the 16 byte device key.
 */
private static byte[] deriveDeviceKey(byte[] vdsPIN, byte[] Codeword, byte[] dvData) {
	// salt for the PIN key derivation (placeholder value)
	byte[] myConst = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	int i, j = 0;
	byte[] varbuffdamp = new byte[vdsPIN[0] + 10 + myConst.length];
	System.arraycopy(vdsPIN, 1, varbuffdamp, j, vdsPIN[0]);
	j += vdsPIN[0];

	System.arraycopy(Codeword, 2, varbuffdamp, j, 3);
	j += 3;

	System.arraycopy(dvData, 2, varbuffdamp, j, 7);
	j += 7;

	System.arraycopy(myConst, 0, varbuffdamp, j, myConst.length);

	j =  Codeword[29] & 0x0f;

	for(i = 0; i < (j + 1); i++)
		varbuffdamp = VDS_Crypto.VDS_bHash(varbuffdamp, 5, 32);

	byte[] resParam = new byte[16];
	System.arraycopy(varbuffdamp, 0, resParam, 0, resParam.length);

	private_pin_check: {
		if(dvData[0] == 0x38){
			/* re-encrypt the stored key with the PIN derived key */
			byte[] ret = new byte[16];
			String f_piv = new String(vdsPIN, 1, vdsPIN[0]);
			for(i = 1; i < 8; i++){
				f_piv = f_piv + f_piv;
				if(f_piv.length() > 10)
					break;
			}
			System.arraycopy(f_piv.getBytes(), 0, ret, 0, 10);
			System.arraycopy(dvData, 3, ret, 10, 6);
			byte[] tmpCodeword = new byte[16];
			System.arraycopy(Codeword, 5, tmpCodeword, 0, 16);

			for( i = 0; i <= ((Codeword[29] & 0x0f)); i++){
				ret = VDS_Crypto.vdsDESCipher((byte)8, tmpCodeword , ret, null);
			}

			byte[] resParam2 = new byte[16];
			System.arraycopy(dvData, 10, resParam2, 0, 16);
			resParam2 = VDS_Crypto.vdsDESCipher((byte)1, ret , resParam2, null);
			resParam2 = VDS_Crypto.vdsDESCipher((byte)0, resParam , resParam2, null);
			System.arraycopy(resParam2, 0, dvData, 10, resParam2.length);
			dvData[0] = 0x00;
			break private_pin_check;
		}
	}

	return resParam;
}

///////////Functions manipulating data in DataBuffer ///////////////////////////////

/**
 * This function is used to read a short value in the specified byte array.
 * @param buf buffer - input
 * @param ind where to read the short - input
 * @return the extracted short
 */
private static short readShort(byte[] buf, short ind) {
	int tmp;
	tmp = buf[ind] & 0xff;
	return (short)((tmp<<8) | (buf[ind+1] & 0xff));
}

/**
 * This function is used to write a short value in the specified byte array.
 * @param buf  buffer - input/output
 * @param ind  position
 * @param zeVar  short value
 */
private static void writeShort(byte[] buf, short ind, short zeVar) {
	buf[ind] = (byte) (zeVar >>> 8);
	buf[ind+1] = (byte) (zeVar);
}


/**
 * This function is used to set to ZERO the specified byte array.<br><br>
 * @param buf  buffer - input/output
 */
private static void clearBytes(byte[] buf) {
	for(byte i = 0; i < buf.length; i++)
		buf[i] = 0;
}

/**
 * This function is used to reset data in the dynamic vector<br><br>
 * @param thisCodeword  input/output
 */

private static void resetCodeword(byte[] thisCodeword){
	for(int ind = 0; ind < 2; ind++)
		thisCodeword[ind] = 0;
	for(int ind = 10; ind < 26; ind++)
		thisCodeword[ind] = 0;
	for(int ind = 38; ind < 42; ind++)
		thisCodeword[ind] = 0;
	for(int ind = 46; ind < thisCodeword.length; ind++)
		thisCodeword[ind] = 0;
}

public boolean isHighSecurity(byte[] thisCodeword){
	if(thisCodeword[22] != 0){
		byte appi_b1 = thisCodeword[22];

		if((appi_b1&0x20) == 0x20) //bit 0x20 sets the high security mode
			return true;
	}
	else
		if(thisCodeword[21] == 0x2F)
			return true;

	return false;
}

private static int countEntries(byte[] MNND){
	short len=0, off=0, index = 0;
	byte NbEntries;
	boolean oneMore = true;

	do{
		off += len + 1;
		len = MNND[off];
		if (len > 0) {
			index++;
			oneMore = true;
		} else
			oneMore = false;
	} while(oneMore && (index < MNND[0]));

	NbEntries = (byte)(index);
	return NbEntries;
}

private static int scrambleBlock(byte[] pdata) {
	byte a,b,c,j, i;
	byte[] DivBuf = new byte[2];
	int[] SBox = substitutionTable;
	int mbyte;

	for(i = 0; i < 6; i++) {
		for(j = 0; j < 3; j++) {		///substitute bytes 4 to 6
			mbyte = j + 4;
			DivBuf[0] = (byte)((pdata[mbyte] &0xff)>>4); //high nibble
			DivBuf[1] = (byte) (pdata[mbyte] & 0xf);	///low nibble
			pdata[mbyte] = (byte)SBox[(DivBuf[0] << 4) + DivBuf[1]];
		}	///rotate the nibbles of bytes 4 to 6 by one nibble

		a = (byte)(pdata[6] & 0xf);
		b = (byte)(((pdata[5]&0xf)<<4)+((pdata[6] & 0xff)>>4));
		c = (byte)(((pdata[4]&0xf)<<4)+((pdata[5] & 0xff)>>4));
		pdata[6] = b;
		pdata[5] = c;
		pdata[4] = (byte) ((a<<4)+((pdata[4]&0xff)>>4));
	}
	return 0;
}


/***************************************** ERC Functions **********************************************/

/**
 * This function checks the check digit of an ERC code.<br><br>
 * @param ERC_code ERC code - input
 * @return True if the checksum is valid, false if not.
 */
public boolean isERCValid(String ERC_code){
	String codeBin = ERC_code.substring(0, ERC_code.length()-1);
	boolean condition = false;
	char checksum = ERC_code.charAt(ERC_code.length()-1);

	byte[] thisERC = codeBin.getBytes();
	byte result = computeCheckDigit(false, thisERC, (short)thisERC.length);

	if(checksum == (char)result)condition = true;
	else condition = false;

	thisERC = null;

	return condition;
}


/**
 * This function returns the reactivation retry count stored in the codeword.<br><br>
 * @param thisCodeword Codeword - input
 * @return The retry count.
 */

private static byte getRetryCount(byte[] thisCodeword) {
	byte counter = 0;

	counter = (byte) (thisCodeword[50]&0x0f);

	return counter;
}


/***********************************  Utilities ***********************************/
/* Function to validate the incoming challenge, and convert to uppercase */
private static int validateChallenge(byte[] chal, boolean isThisAlphaNum ) {
	int lg = 0, i;
	int offset = 1;
	byte ConstraintsLength = 0x10;

	if(chal == null || chal.length == 0)
		return 0x00;

	int code = 0x00;

	for(i=0; i < chal[0] && offset < chal.length;  i++){
		lg = chal[offset];

		if(lg <= ConstraintsLength){ //challenge length
			for(int k =0; k < lg; k++){
				if((offset+1+k) >= chal.length)
					break;


				if(chal[offset+1+k] >= 0x61 &&  chal[offset+1+k] <= 0x7a) //Conversion from lower to Uppercase
					chal[offset+1+k] = (byte) (chal[offset+1+k] - 0x20);

				if(isThisAlphaNum){
					if( !((chal[offset+1+k] >= 0x30 && chal[offset+1+k] <= 0x39) ||
					   (chal[offset+1+k] >= 0x41 && chal[offset+1+k] <= 0x5a)))
					   	return -108;
				}else{
					if( !((chal[offset+1+k] >= 0x30 && chal[offset+1+k] <=0x39) ||
					   (chal[offset+1+k] >= 0x41 && chal[offset+1+k] <= 0x46) 	))
						return -108;
				}
			}
		}else return -109;
		offset += lg + 1;
	}
	return code;
}


/**
 * This function returns an error message for an error code.
 *
 * @param errCode The error code returned by one of the DP4Java functions.
 * @return A string containing a descriptive error message
 */
public String vdsGetErrorText(int errCode) {
	String error = "[ERROR] Unknown Return Code.";
	switch(errCode) {
		case 0:
		error = "DP4Java return SUCCESS.";
		break;
		case -1:
		error = "[ERROR] Activation Fails : Invalid Activation Password.";
		break;
		case -2:
		error = "[ERROR] Activation Fails : Invalid Activation Password (2nd part).";
		break;
		case -3:
		error = "[ERROR] Activation Fails : Invalid DIGIPASS Serial Number.";
		break;
		case -4:
		error = "[ERROR] Incorrect PIN input data : Only Decimal value are supported.";
		break;
		case -5:
		error = "[ERROR] Set PIN fails : First Used Modify Action requires the Old PIN value to be null.";
		break;
		case -6:
		error = "[ERROR] Change Dynamic Vector Key Fails : application must be activated to change DVKey.";
		break;
		case -7:
		error = "[ERROR] Reactivation failed : Invalid Activation Password. Tries remaining : ";
		break;
		case -20:
		error = "[ERROR] Wrong FAD Length.";
		break;
		case -22:
		error = "[ERROR] Wrong SV Length in SV.";
		break;
		case -23:
		error = "[ERROR] Wrong FAD Length.";
		break;
		case -24:
		error = "[ERROR] Wrong PIN Check in SV.";
		break;
		case -25:
		error = "[ERROR] PIN Length is Wrong.";
		break;
		case -26:
		error = "[ERROR] PIN Change Allowed value in SV is Wrong.";
		break;
		case -40:
		error = "[ERROR] Wrong password length ( < 4 or > 16 ).";
		break;
		case -32:
		error = "[ERROR] The PIN is too Short or NULL.";
		break;
		case -37:
		error = "[ERROR] Wrong Activation Code Length.";
		break;
		case -34:
		error = "[ERROR] Invalid Static Vector Pointer.";
		break;
		case -35:
		error = "[ERROR] Invalid Dynamic Vector Pointer.";
		break;
		case -36:
		error = "[ERROR] Invalid Dynamic Vector Key Pointer.";
		break;
		case -45:
		error = "[ERROR] RHC length is too long or too short.";
		break;
		case -46:
		error = "[ERROR] Response length in SV is too small for DPAlgo.";
		break;
		case -47:
		error = "[ERROR] RHC length in SV is too long for DPAlgo.";
		break;
		case -48:
		error = "[ERROR] The response is too long.";
		break;
		case -49:
		error = "[ERROR] The response is too small.";
		break;
		case -50:
		error = "[ERROR] Wrong App2 Response Length in SV.";
		break;
		case -51:
		error = "[ERROR] The response is null.";
		break;
		case -212:
		error = "[ERROR] Codeword is Wrong or not Supported.";
		break;
		case -211:
		error = "[ERROR] Password to verify is too old or already verified.";
		break;
		case -210:
		error = "[ERROR] DataFields number is not correct.";
		break;
		case -209:
		error = "[ERROR] Password not found in Search Time Window.";
		break;
		case -208:
		error = "[ERROR] Shift is out of Search Time Window.";
		break;
		case -207:
		error = "[ERROR] Response character type is unknown.";
		break;
		case -206:
		error = "[ERROR] Resulting character is not hexadecimal.";
		break;
		case -205:
		error = "[ERROR] Resulting character is not decimal.";
		break;
		case -2001:
		error = "[ERROR] Activation Fails : Invalid Activation Password.";
		break;
		case -2009:
		error = "[ERROR] Invalid Event Reactivation Code";
		break;
		case -109:
		error = "[ERROR] Challenge too long";
		break;
		case -108:
		error = "[ERROR] Challenge character invalid";
		break;
		case -114:
		error = "[ERROR] Invalid PIN Length.";
		break;
		case -2034:
		error = "[ERROR] Invalid Static Vector Pointer.";
		break;
		case -2037:
		error = "[ERROR] Wrong Activation Code Length.";
		break;
		case -101:
		error = "[ERROR] Wrong PIN.";
		break;
		case -43:
		error = "[ERROR] Response + RHC length is too long.";
		break;
	}

	return error;
}
}
