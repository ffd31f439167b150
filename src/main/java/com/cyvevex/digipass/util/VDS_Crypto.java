package com.cyvevex.digipass.util;

import bc.org.bouncycastle.crypto.BlockCipher;
import bc.org.bouncycastle.crypto.BufferedBlockCipher;
import bc.org.bouncycastle.crypto.CipherParameters;
import bc.org.bouncycastle.crypto.Digest;
import bc.org.bouncycastle.crypto.digests.MD5Digest;
import bc.org.bouncycastle.crypto.digests.SHA1Digest;
import bc.org.bouncycastle.crypto.digests.SHA256Digest;
import bc.org.bouncycastle.crypto.engines.AESEngine;
import bc.org.bouncycastle.crypto.engines.DESEngine;
import bc.org.bouncycastle.crypto.engines.DESedeEngine;
import bc.org.bouncycastle.crypto.modes.CBCBlockCipher;
import bc.org.bouncycastle.crypto.params.DESParameters;
import bc.org.bouncycastle.crypto.params.KeyParameter;
import bc.org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * This class contains several static methods for encryption, decryption or hash calculations.
 * This a exhaustive list of all the methods of the class:
 * <ul>
 * <li><code>public static byte[] VDS_bHash(String Value, int Type, int Len)</code>:
 * <br>Perform a MD5/SHA_1/SHA_256 hash on as String, a Integer give the hash type needed <i>(MD5
 *  SHA_1 SHA_256)</i> and a Integer to apply a truncation if needed</li>
 *
 * <li><code>public static byte[] VDS_bHash(byte[] Value, int Type, int Len)</code>:
 * <br>Perform a MD5/SHA_1/SHA_256 hash on a byte array, a Integer give the hash type needed
 * <i>(MD5 SHA_1 SHA_256)</i> and a Integer to apply a truncation if needed</li>
 *
 * <li><code>public static String VDS_szHash(String Value, int Type, int Len)</code>:
 * <br>Perform a MD5/SHA_1/SHA_256 hash on as String, a Integer give the hash type needed <i>(MD5
 * SHA_1 SHA_256)</i> and a Integer to apply a truncation if needed</li>
 *
 * <li><code>public static byte[] deriveMKInSV(byte[] bMasterKey, String sSvVal)</code>:
 * <br>Perform a SHA-256 Hash on a Serial Value and copy 8 bytes of it into the Master Key</li>
 *
 * <li><code>public static int calcLUHNCheckSum(String szData)</code>:
 * <br>Calculate the Luhn Checksum of a string</li>
 *
 * <li><code>public static byte VDS_Checksum(byte[] pbyData, int iLen)</code>:
 * <br>This is a simple modulo based checksum</li>
 *
 * <li><code>public static byte VDS_Checksum(String szData, int iLen)</code>,
 * <br><code>public static byte VDS_Checksum(String szData)</code>:
 * <br>This is a simple modulo based checksum on a String</li>
 *
 * <li><code>public static byte[] calc_HQAi_Chk(int iDDAX, String szHQA, String szi)</code>:
 * <br>16 bytes of a SHA-1 hash followed by their checksum</li>
 *
 * <li><code>public static String sz_HashMe(String szValue, int iLen)</code>:
 * <br>Numeric hash string truncated to a given length</li>
 *
 * </ul>
 *
 */
public class VDS_Crypto {


    /**
     * <b> DES Encryption S (iv=Serial) :</b> Use <i>DES CBC</i> Algorithm with <i>Key</i> as Cipher Key and
     *  the DP <i>Serial Value</i> as IV.
     *
     */
    public static final byte ENCR_S = 0;

    /**
     * <b> DES Decryption S (iv=Serial) : </b> Use <i>DES CBC</i> Algorithm with <i>Key</i> as Cipher Key and
     *  the DP <i>Serial Value</i> as IV.
     *
     */
    public static final byte DECR_S = 1;

    /**
     * <b>DES ECB encryption</b> There is no IV used in this algorithm.
     */
    public static final byte DES_ECB = 16;
    /**
     * <b>DES CBC encryption</b>
     */
    public static final byte DES_CBC = 17;

    /**
     * <b>Tripple-DES ECB encryption</b> There is no IV used in this algorithm.
     */
    public static final byte DES3_ECB = 18;
    /**
     * <b>Tripple-DES CBC encryption</b>
     */
    public static final byte DES3_CBC = 19;

    /**
     * <b> AES encryption in ECB mode</b>
     */
    public static final byte AES_ECB = 20;

    /**
     * <b> AES encryption in CBC mode</b>
     */
    public static final byte AES_CBC = 21;

    /**
     * <b>Tripple DES Encryption T</b>: Use <i>Tripple DES CBC</i> Algorithm with <i>Key</i> as Cipher Key and
     * the given IV.
     */
    public static final byte ENCR_T = ENCR_S + 8;

    /**
     * <b>Tripple DES Decryption T</b>: Use <i>Tripple DES CBC</i> Algorithm with <i>Key</i> as Cipher Key and
     * the given IV.
     */
    public static final byte DECR_T = DECR_S + 8;

    /**
     * <b>MD5 Hash algorithm</b> : Computes the MD5 hash of a String. The Hash will be 128 bits <b>MAX</b>
     */
    public static final short MD5 = 3;

    /**
     * <b>SHA-1 Hash algorithm</b> : Computes the SHA-1 hash of a String. The Hash will be 160 bits <b>MAX</b>
     */
    public static final short SHA_1 = 4;

    /**
     * <b>SHA-256 Hash algorithm</b> : Computes the SHA-256 hash of a String. The Hash will be 256 bits <b>MAX</b>
     */
    public static final short SHA_256 = 5;


    /**
     * <b> This method provides HASH functionality based on either : MD5 - SHA-1 - SHA-256.</b>
     * <br>
     * <br>Perform a MD5/SHA-1/SHA-256 hash on a String given as input.
     * <br>iRequestedLen is the requested output length. User must be sure to request a correct length.
     *<br><i>(MD5=16 SHA-1=20 SHA-256=32)</i>
     * <br>
     * @param sValue String used as input
     * @param iType Typer of the hash value to use
     * @param iRequestedLen Numbers of bytes requested
     * @return iReturn byte[] array with the calculated hash value
     */
    public static byte[] VDS_bHash(String sValue, int iType, int iRequestedLen)
    {
        return VDS_bHash(sValue.getBytes(), iType, iRequestedLen);
    }

    /**
     * Overloaded method to deal with a byte array. An unknown type falls back to SHA-1.
     */
    public static byte[] VDS_bHash(byte[] bValue, int iType, int iRequestedLen)
    {
        Digest BouncyCastleDigest=null;

        byte[] bReturn=new byte[iRequestedLen];
        switch(iType)
        {
            case SHA_256:
                BouncyCastleDigest = new SHA256Digest() ;
                break;
            case SHA_1:
                BouncyCastleDigest = new SHA1Digest();
                break;
            case MD5:
                BouncyCastleDigest = new MD5Digest() ;
                break;
            default:
                BouncyCastleDigest = new SHA1Digest() ;
                break;
        }

        byte[] out = new byte[BouncyCastleDigest.getDigestSize()];

        BouncyCastleDigest.update(bValue, 0, bValue.length);
        BouncyCastleDigest.doFinal(out, 0);

        System.arraycopy(out, 0, bReturn, 0, iRequestedLen);
        return bReturn;
    }

    /**
     * <b> This method provides HASH functionality based on either : MD5 - SHA-1 - SHA-256.</b>
     * <br>
     * <br>Perform a MD5/SHA-1/SHA-256 hash on a String given as input.
     * <br>iRequestedLen is the requested output length in hex characters. User must be sure to request a correct length.
     *<br><i>(MD5=32 SHA-1=40 SHA-256=64)</i>
     * <br>
     * @param sValue String containing the data to hash
     * @param iType Type of the hash value to use
     * @param iRequestedLen Number of hex characters requested
     * @return String containing the calculated hash value in hex format
     */
    public static String VDS_szHash(String sValue, int iType, int iRequestedLen)
    {
        return VDS_Utils.BytesToHexString(VDS_bHash(sValue, iType, iRequestedLen / 2));// two hex characters per byte
    }

    /**
     * <b> This method provides Master key computed from Serial Value functionality.</b>
     * <br>
     * <br>Hashes the Serial Value with SHA-256, sets DES odd parity on the first 8 bytes
     * and copies them into the Master Key at offset 5.
     * <br>
     * @param bMasterKey Master Key, updated in place
     * @param sSvVal Serial Value
     * @return the updated Master Key
     */
    public static byte[] deriveMKInSV(byte[] bMasterKey, String sSvVal)
    {
     int i ;
     byte SVval2hash[] ;

     SVval2hash = VDS_bHash(sSvVal, SHA_256, 8);
     DESParameters.setOddParity(SVval2hash);

            for(i=0; i<8; i++)
                bMasterKey[i+5]=SVval2hash[i];
  return bMasterKey;
     }

    /**
     * <br><br> Calculates the Luhn checksum for the <b>numeric</b> string passed as a parameter.
     * <br> Such checksum can be used for serial value and the length must be stored as the first
     * byte in the array
     * <br>This method can not be applied to a {@link String} containing a letter.
     *
     * @param sz_InputText input string, containing <b>only</b> numbers
     * @return Luhn checksum value in integer format
     */
    public static int calcLUHNCheckSum(String sz_InputText)
    {
        final int iLenText = sz_InputText.length();
        byte[] abText = VDS_Utils.DigitsToBytesLngIn0(sz_InputText);

        int i_Sum = 0;
        int i_Weight = 1;

        for (int iCnt = 1; iCnt <= abText[0]; iCnt++)
        {
            int iNbr = abText[iCnt] - 0x30;

            if (i_Weight != 0)
            {
                iNbr <<= 1;
                if (iNbr > 9)
                    iNbr -= 9;
            }

            i_Sum += iNbr;
            i_Weight ^= 1;
        }
        return (i_Sum % 32 /* 0x20 */);
    }

    /**
     * <b>Warning: This method is not Luhn algorithm</b>
     * <br><br> Calculate the sum modulo 255 of all bytes of the byte array. Only the 8 lower-order bits
     * of the result are returned.
     *
     * @param pabyBuffer byte array containing the input data
     * @param iDatalen number of bytes to sum
     * @return the checksum byte
     */
    public static byte VDS_Checksum(byte[] pabyBuffer, int iDatalen) {
        int iCheckSum=0;

        for (int iCount=0;iCount<iDatalen;iCount++) iCheckSum=((iCheckSum + (pabyBuffer[iCount] & 0xff)) %255);
        return (byte)iCheckSum;
    }

    /**
     * <b>Warning: This method is not Luhn algorithm</b>
     * <p> Calculate the checksum of a <b>numeric</b> string passed as a parameter.
     * <br>This method can not be applied to a {@link String} containing a letter.
     *
     * @param szData String containing the data to hash, <b>only numbers</b>
     * @param iLen number of converted bytes to sum
     * @return the checksum byte
     */
    public static byte VDS_Checksum(String szData, int iLen) {
        byte[] pabyBuffer=null ;
        byte bCheckSum=0;

        pabyBuffer = VDS_Utils.DigitsToBytesVC(szData, szData.length());

        // the running sum is kept in a byte and read back as unsigned
        for (int iCount=0;iCount<iLen;iCount++) bCheckSum=(byte)(((bCheckSum & 0xff)+(pabyBuffer[iCount] & 0xff))%255);
        return bCheckSum;
    }

    /**
     * <b>Warning: This method is not Luhn algorithm</b>
     * <br> Calculate the checksum of a <b>numeric</b> string passed as a parameter.
     * <br>This method can not be applied to a {@link String} containing a letter.
     *
     * @param szData String containing the data to hash<b> (only numbers)</b>
     * @return the checksum byte
     */
    public static byte VDS_Checksum(String szData) {
        byte[] pabyBuffer=null ;
        byte bCheckSum=0;

        pabyBuffer = VDS_Utils.DigitsToBytesVC(szData, szData.length());

        // the running sum is kept in a byte and read back as unsigned
        for (int iCount=0;iCount<pabyBuffer.length;iCount++) bCheckSum=(byte)(((bCheckSum & 0xff)+(pabyBuffer[iCount] & 0xff))%255);
        return bCheckSum;
    }

    /**
     * Returns the first 16 bytes of the SHA-1 hash of the concatenated inputs, followed by their checksum.
     */
    public static byte[] calc_HQAi_Chk(int iDDAX, String szHQA, String szi)
    {
        byte[] temp_Digest;
        byte[] SHA1_HQAi_20Bytes;

        temp_Digest = VDS_bHash(iDDAX + szHQA + szi, SHA_1, 20);

        SHA1_HQAi_20Bytes = new byte[17];
        System.arraycopy (temp_Digest, 0, SHA1_HQAi_20Bytes, 0, 16);
        SHA1_HQAi_20Bytes[16] = VDS_Checksum(SHA1_HQAi_20Bytes, 16);

        return SHA1_HQAi_20Bytes;
    }

    public static String sz_HashMe(String szValue, int iLen)
    {
        int iHashValue;
        String szReturn="";

        iHashValue = VDS_Utils.BytesToHexString_LngIn0(VDS_Utils.DigitsToBytesArrayLngIn0(szValue)).hashCode();
        if (iHashValue <0)
            iHashValue = -iHashValue;

        szReturn = Integer.toString(iHashValue);
        if(szReturn.length() > iLen)
            szReturn = szReturn.substring(0,iLen);

        return szReturn;
    }


    /* ******************************************************************************************
    **********************			Methods for actual DES Management		**********************
    **********************************************************************************************
    */

    /**
     * <b>Main static method for performing encryption/decryption operations</b> Use this method with caution, it
     * reflects the main DP encryption mechanism.
     * <br>Masks known as <i>DES Encryption S</i> and <i>DES Decryption S</i> perform a DES CBC of
     * the byte array pbyValue, using the Cipher Key pbyCK truncated to 8 bytes and the Serial Value of the DP as IV.
     * Other masks perform a Triple-DES CBC.
     *
     * @param bMask input encryption / decryption masks
     * @param pbyCK Cipher Key used in the process.
     * @param pbyValue input byte array to encrypt / decrypt
     * @param pbySV input serial value byte array (IV)
     * @return encrypted / decrypted byte array
     */

    public static byte[] vdsDESCipher(byte bMask, byte[] pbyCK, byte[] pbyValue, byte[] pbySV)
    {
        byte bCipherType;
        boolean bEncrypt;

        switch (bMask) {
            case ENCR_T:
                bCipherType = DES3_CBC;
                bEncrypt = true;
                break;
            case DECR_T:
                bCipherType = DES3_CBC;
                bEncrypt = false;
                break;
            case ENCR_S:
                bCipherType = DES_CBC;
                bEncrypt = true;
                break;
            case DECR_S:
                bCipherType = DES_CBC;
                bEncrypt = false;
                break;
            default:
                bCipherType = DES3_CBC;
                bEncrypt = false;
                break;
        }

        if ((bMask == ENCR_S) || (bMask == DECR_S)) {
            if (pbyCK.length != 8)  // if not a single DES, truncating 3DES
            {
                byte[] pbySingle = new byte[8];
                System.arraycopy(pbyCK, 0, pbySingle, 0, 8);
                pbyCK = pbySingle;
            }
        }
        return cipherProcess(bEncrypt, bCipherType, pbyCK, pbySV, pbyValue);
    }

    /**
     * <p>
     * This method allows encryption of data using a secret key. It provides encryption using keys of length 8, 16, 24 or 32 bytes, correspond to :
     * <ul>
     * <li><b>DES algorithm</b>, key length : 8 bytes</li>
     * <li><b>3DES algorithm</b>, key length : 16 or 24 bytes</li>
     * <li><b>AES algorithm</b>, key length : 16, 24 or 32 bytes</li>
     * </ul>
     * </p>
     *
     * @param cipherMechanism : cipher mechanism to apply (coding on byte to apply to use
     *                        <i>DES_ECB</i>, <i>DES_CBC</i>, <i>DES3_ECB</i>, <i>DES3_CBC</i>, <i>AES_ECB</i> or <i>AES_CBC</i>,
     *                        else an IllegalArgumentException is thrown)
     * @param cipherKey       : key to use
     * @param iv              : iv to use
     * @param in              : byte array to encrypt
     * @return the encrypted data
     * @throws IllegalArgumentException if invalid arguments
     */
    public static byte[] encrypt(byte cipherMechanism, byte[] cipherKey, byte[] iv, byte[] in) {

        validateArgs(cipherMechanism, cipherKey, in);

        return cipherProcess(true, cipherMechanism, cipherKey, iv, in);

    }


    /**
     * This method allows decryption of data using a secret key. It provides decryption using keys of length 8, 16, 24 or 32 bytes, correspond to :
     * <ul>
     * <li><b>DES algorithm</b>, key length : 8 bytes</li>
     * <li><b>3DES algorithm</b>, key length : 16 or 24 bytes</li>
     * <li><b>AES algorithm</b>, key length : 16, 24 or 32 bytes</li>
     * </ul>
     * </p>
     *
     * @param cipherMechanism : cipher mechanism to apply (coding on byte to apply to use
     *                        <i>DES_ECB</i>, <i>DES_CBC</i>, <i>DES3_ECB</i>, <i>DES3_CBC</i>, <i>AES_ECB</i> or <i>AES_CBC</i>,
     *                        else an IllegalArgumentException is thrown)
     * @param cipherKey       : key to use
     * @param iv              : iv to use
     * @param in              : byte array to decrypt
     * @return the decrypted data
     * @throws IllegalArgumentException if invalid arguments
     */
    public static byte[] decrypt(byte cipherMechanism, byte[] cipherKey, byte[] iv, byte[] in) {

        validateArgs(cipherMechanism, cipherKey, in);

        return cipherProcess(false, cipherMechanism, cipherKey, iv, in);

    }

    private static byte[] cipherProcess(boolean encrypt, byte cipherMechanism, byte[] cipherKey, byte[] iv, byte[] in) {

        final boolean needIv = (cipherMechanism == DES_CBC) || (cipherMechanism == DES3_CBC) || (cipherMechanism == AES_CBC);

        final int bytesToProcess = in.length;
        final byte[] out = new byte[bytesToProcess];
        BlockCipher bcCipher;

        switch (cipherMechanism) {
            case DES_ECB:
            case DES_CBC:
                bcCipher = new DESEngine();
                break;

            case DES3_ECB:
            case DES3_CBC:
                bcCipher = new DESedeEngine();
                break;

            default:
                bcCipher = new AESEngine();
        }

        CipherParameters parameters = new KeyParameter(cipherKey);

        if (needIv && iv != null) {
            parameters = new ParametersWithIV(parameters, iv);
        }

        // Using ECB
        if (!needIv) {
            BufferedBlockCipher cipher = new BufferedBlockCipher(bcCipher);
            cipher.init(encrypt, parameters);

            cipher.processBytes(in, 0, in.length, out, 0);
        } else { // Using CBC
            CBCBlockCipher cipher = new CBCBlockCipher(bcCipher);
            cipher.init(encrypt, parameters);

            int processed = 0;
            while (processed < bytesToProcess) {
                processed += cipher.processBlock(in, processed, out, processed);
            }
        }

        return out;

    }


    private static void validateArgs(byte cipherMechanism, byte[] cipherKey, byte[] in) {

        // validate args
        if ((cipherMechanism != DES_ECB) && (cipherMechanism != DES_CBC)&&
                (cipherMechanism != DES3_ECB) && (cipherMechanism != DES3_CBC)&&
                (cipherMechanism != AES_ECB) && (cipherMechanism != AES_CBC)) {
            throw new IllegalArgumentException("Mechanism not managed, use DES_ECB, DES_CBC, DES3_ECB, DES3_CBC, AES_ECB or AES_CBC");
        }

        switch (cipherMechanism) {
            case DES_CBC:
            case DES_ECB:
                if ((cipherKey == null) || (cipherKey.length != 8)) {
                    throw new IllegalArgumentException("Cipher key must be 8 bytes array for DES cipher");
                }
                if ((in == null) || ((in.length % 8) != 0)) {
                    throw new IllegalArgumentException("Array to process must be 8 bytes multiple for 3DES cipher");
                }
                break;

            case DES3_CBC:
            case DES3_ECB:
                if ((cipherKey == null) || ((cipherKey.length != 16) && (cipherKey.length != 24))) {
                    throw new IllegalArgumentException("Cipher key must be 16/24 bytes array for 3DES cipher");
                }
                if ((in == null) || ((in.length % 8) != 0)) {
                    throw new IllegalArgumentException("Array to process must be 8 bytes multiple for 3DES cipher");
                }
                break;

            default:
            case AES_CBC:
            case AES_ECB:
                if ((cipherKey == null) || ((cipherKey.length != 16) && (cipherKey.length != 24) && (cipherKey.length != 32))) {
                    throw new IllegalArgumentException("Cipher key must be 16/24/32 bytes array for AES cipher");
                }
                if ((in == null) || ((in.length % 16) != 0)) {
                    throw new IllegalArgumentException("Array to process must be 16 bytes multiple for AES cipher");
                }
                break;
        }

    }

}
