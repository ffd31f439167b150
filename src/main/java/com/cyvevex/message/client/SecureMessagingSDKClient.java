/*
 * Decodes hexadecimal request bodies into TransactionData, DeactivationData and CredentialsData
 * objects, each through a static parse method that validates the input and reports rejected input
 * as a SecureMessagingSDKException carrying a numeric code. A transaction body starts with three
 * tag bytes whose bit fields become flags and indexes. An optional length-prefixed hidden field
 * follows, then a base-40 text that is split on '&' and '=' into free text, key/value pairs or a
 * challenge. The font-table selection is held in EncoderRegistry: setCustomFontTablesIndexes
 * writes it and the transaction parser reads it, so it has to be set before parsing for it to
 * apply. A credentials body is a decimal type code followed by four decimal-length-prefixed hex
 * fields, read in order.
 */
package com.cyvevex.message.client;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.message.client.obfuscated.EncoderRegistry;
import com.cyvevex.message.client.obfuscated.TextUtils2;
import com.cyvevex.message.exception.SecureMessagingSDKException;
import com.cyvevex.message.model.FormattedText;
import com.cyvevex.message.model.KeyValue;
import com.cyvevex.message.model.MultiFormattedText;

import java.io.UnsupportedEncodingException;

public class SecureMessagingSDKClient {
	// Tags
    private static final int tagShowDataFlag       = 0x08;
    /**
     * tagShowDataFlag, tagHiddenFieldFlag, tagFontTableIndexMask and the ShowMAC, ShowWarning,
     * AskApproval and AskPIN masks act on the third tag byte, which already sits in the low eight
     * bits of the parsed tag word.
     */
    private static final int tagHiddenFieldFlag    = 0x04;
    private static final int tagFontTableIndexMask = 0x03;
    /**
     * The template number and encoding masks act on the second tag byte, after the tag word is
     * shifted right by 8; in Java >> binds tighter than &, so the shift happens before the mask.
     */
    private static final int tagTemplateNumberMask = 0xF0;
    private static final int tagEncodingMask       = 0x03;
    private static final int tagShowMACMask        = 0x80;
    private static final int tagShowWarningMask    = 0x40;
    private static final int tagAskApprovalMask    = 0x20;
    private static final int tagAskPINMask         = 0x10;
    /**
     * The crypto index, version and app security version masks act on the first tag byte, after
     * the shift by versionTagsShift.
     */
    private static final int tagCryptoIndexMask    = 0x07;
    private static final int tagVersionMask        = 0x38;
    private static final int tagAppSecVersionMask  = 0xC0;

    public static final String VERSION = "4.23.0";

    /**
     * Three tag bytes take up the first six hex digits of a transaction body, and shorter bodies
     * are rejected.
     */
    private static final int tagsHexLength = 6;
    /**
     * Shifting the 24-bit tag word right by 16 brings the first tag byte into the low eight bits.
     */
    private static final int versionTagsShift = 16;


    /**
     * Sets the custom font table indexes used when parsing messages.
     */
    public static void setCustomFontTablesIndexes(int iFontTable1, int iFontTable2, int iFontTable3, int iFontTable4) throws SecureMessagingSDKException {
        // The four indexes go to EncoderRegistry, the same registry that
        // parseBodyTransactionRequest reads through getEncoderId and getFirstId, so this call
        // changes how later messages are parsed.
        EncoderRegistry.setActiveIds(iFontTable1, iFontTable2, iFontTable3, iFontTable4);
    }


    /**
     * Checks that the body is non-empty, hexadecimal, of even length and at least six digits long.
     * It then decodes it in three stages: tag bits, optional hidden field, then base-40 text whose
     * field layout sets the message type. Any exception other than SecureMessagingSDKException is
     * wrapped with code -4800, so an oversized hidden-field length or another unexpected parse
     * failure surfaces under that code.
     */
    public static TransactionData parseBodyTransactionRequest(String bodyTransactionRequest) throws SecureMessagingSDKException {
        TransactionData transactionData = new TransactionData();
        try {
            if(UtilitiesSDK.isNullOrEmpty(bodyTransactionRequest)) {
                throw new SecureMessagingSDKException(-4842);
            }
            // Check if hexadecimal
            if(!UtilitiesSDK.isHexaDecimal(bodyTransactionRequest)) {
                // Not hexadecimal => stop
                throw new SecureMessagingSDKException(-4843);
            }
            // Check if even length
            if (bodyTransactionRequest.length() % 2 != 0) {
                // Odd length => stop
                throw new SecureMessagingSDKException(-4844);
            }
            // process TAGS
            if(bodyTransactionRequest.length() < tagsHexLength) {
                throw new SecureMessagingSDKException(-4845);
            }

            String first6hexa = bodyTransactionRequest.substring(0, tagsHexLength);
          
            // Six hex digits give at most 0xFFFFFF, so the int cannot overflow. Example: tags
            // 4A1318 yield app security version 1, version 1, crypto index 3 (bits 2 plus 1),
            // template 1 and encoding 3. They also set only the askPIN and showData flags, with
            // raw font-table bits 0.
            int senderTags = Integer.parseInt(first6hexa, 16);
            //Tag ApplicationSecurityVersion => bit 7 and 8
            transactionData.setAppSecurityVersion((senderTags >> versionTagsShift & tagAppSecVersionMask) >> 6);
            //Tag Version => bit 4 to 6
            transactionData.setVersion((byte) ((senderTags >> versionTagsShift & tagVersionMask) >> 3));
            //Tag CryptoIndex => bit 1 to 3
            transactionData.setCryptoIndex((byte) ((senderTags >> versionTagsShift & tagCryptoIndexMask) + 1));
            //Tag TemplateNumber => bit 5 to 8
            transactionData.setTemplateNumber((byte) ((senderTags >> 8 & tagTemplateNumberMask) >> 4));
            //Tag EncodingType => bit 1 to 2
            transactionData.setEncodingType((byte) (((senderTags >> 8) & tagEncodingMask)));
                        
            //Tag ShowMAC Mask => bit 8
            transactionData.setShowMAC((((byte) ((senderTags & tagShowMACMask) >> 7)) == 1));
            //Tag ShowWarning Mask => bit 7
            transactionData.setShowWarning((((byte) ((senderTags & tagShowWarningMask) >> 6)) == 1));
            //Tag AskApproval Mask => bit 6
            transactionData.setAskApproval((((byte) ((senderTags & tagAskApprovalMask) >> 5)) == 1));
            //tag AskPIN Mask => bit 5
            transactionData.setAskPIN((((byte) ((senderTags & tagAskPINMask) >> 4)) == 1));
            //tag ShowData Mask => bit 4
            transactionData.setShowData((((byte) ((senderTags & tagShowDataFlag) >> 3)) == 1));
            //Tag HiddenField set => bit 3
            transactionData.setContainsHiddenField(((((byte) ((senderTags & tagHiddenFieldFlag) >> 2)) == 1)));
            //TAG FontTableIndex => bit 1 to 2
            transactionData.setFontTableIndex(EncoderRegistry.getEncoderId((byte) (senderTags & tagFontTableIndexMask)));

            // Everything after the tags is the optional hidden field followed by the base-40 text.
            String restOfBody = bodyTransactionRequest.substring(tagsHexLength);

            int iHiddenLen = 0;
            if (transactionData.containsHiddenField()) {
                // The hidden-field count needs two digits; without them the body is rejected
                // instead of failing inside substring.
                if (restOfBody.length() < 2) {
                    throw new SecureMessagingSDKException(-4841);
                }
                // The first byte after the tags counts hidden bytes. Doubling it gives hex digits,
                // and adding 2 skips the count itself, so a count of 03 makes iHiddenLen 8 and the
                // field digits 2 to 8. A count larger than the remaining digits throws from
                // substring and is wrapped as -4800.
                iHiddenLen = 2 + (Integer.parseInt(restOfBody.substring(0, 2),16) << 1);
                transactionData.setHiddenField(UtilitiesSDK.hexaToBytes(restOfBody.substring(2, iHiddenLen)));
            }

            // This is the encoder id resolved through EncoderRegistry, used for every text field
            // except the challenge.
            int fontTableIndex = transactionData.getFontTableIndex();
            String binData = restOfBody.substring(iHiddenLen);

            int m6bLen = binData.length();
            // The text must be whole 4-digit groups, because each group carries exactly three
            // characters.
            if (m6bLen % 4 != 0) {
                throw new SecureMessagingSDKException(-4841);
            }

            m6bLen = m6bLen / 4;
            StringBuilder buf6b = new StringBuilder();
            // Each group of 4 hex digits encodes 3 characters in base 40
            for (int i = 0; i < m6bLen; ++i) {
                // Each group equals high*1600 + middle*40 + low. For example group 4044 is 16452,
                // giving low 12, middle 11 and high 10, which is "ABC".
                int tempValue = Integer.parseInt(binData.substring(4*i, 4*(i+1)), 16);
                int lowDigit = tempValue % 40;
                int rest = tempValue - lowDigit;
                int middleDigit = rest / 40 % 40;
                int highDigit = (rest / 40 - middleDigit) / 40;
                // The modulo keeps low and middle below 40, so only highDigit can reach 40, for
                // group values 64000 (FA00) and above, which have no symbol in the 40-character
                // alphabet.
                if (lowDigit >= 40 || middleDigit >= 40 || highDigit >= 40) {
                    throw new SecureMessagingSDKException(-4841);
                }
                buf6b.append(new char[]{"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".charAt(highDigit),
                        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".charAt(middleDigit),
                        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%".charAt(lowDigit)});
            }
            // Trailing whitespace is stripped, so it ends up neither in the stored encoded message
            // nor in the last field.
            String messageEncoded = buf6b.toString().replaceAll("\\s+$","");
            transactionData.setMessageEncoded(messageEncoded);

            String[] messageFields = TextUtils2.split(messageEncoded, "&");
            // The field count sets the message type: a single field (no '&') is free text, type 2.
            // Several fields give a title plus either key/value pairs (type 0) or a challenge
            // (type 1).
            if (messageFields.length == 1) {
                transactionData.setMessageType(2);
                String sMessage = messageFields[0];
                // Only one of the two free-text properties is set; the other stays null.
                if (MultiFormattedText.isMultiFormattedText(sMessage)) {
                    transactionData.setMultiFormattedFreeText(MultiFormattedText.parseText(sMessage, fontTableIndex));
                } else {
                    transactionData.setFreeText(FormattedText.parseText(sMessage, fontTableIndex));
                }
            } else if (messageFields.length > 1) {
                // Title followed by key/value pairs or by a challenge
                FormattedText fmessageTitle = FormattedText.parseText(messageFields[0], fontTableIndex);
                transactionData.setTitle(fmessageTitle);
                // tmp is the text after the first '&'. If any '=' appears anywhere in it, every
                // later field is treated as a key/value pair.
                String tmp = messageEncoded.substring(messageEncoded.indexOf('&') + 1);
                if (tmp.indexOf("=") != -1) {

                    // There is one slot per field after the title; a field whose split yields no
                    // parts leaves its slot null.
                    KeyValue[] keyValueList = new KeyValue[messageFields.length-1];
                    transactionData.setMessageType(0);

                    for (int m= 1; m < messageFields.length; ++m) {
                        String[] keyValue = TextUtils2.split(messageFields[m], "=");
                        if (keyValue.length != 0) {
                            FormattedText key = FormattedText.parseText(keyValue[0], fontTableIndex);
                            FormattedText value = new FormattedText();

                            // Add a value only if it's specified, keep it blank otherwise 
                            if (keyValue.length == 2) {
                                // Only a split into exactly two parts sets the value, so a field
                                // containing several '=' also keeps the blank value.
                                value = FormattedText.parseText(keyValue[1], fontTableIndex);
                            }

                            keyValueList[m - 1] = new KeyValue(key, value);
                        }
                    }
                    transactionData.setKeyValueArray(keyValueList);
                } else {
                    transactionData.setMessageType(1);
                    // The challenge keeps the whole remainder, including any further '&'. It is
                    // parsed with EncoderRegistry.getFirstId() instead of the font table chosen by
                    // the tags.
                    FormattedText fChallenge = FormattedText.parseText(tmp, EncoderRegistry.getFirstId());
                    transactionData.setChallenge(fChallenge);
                }
            }
        } catch (SecureMessagingSDKException e) {
            // Rethrown unchanged so that the specific codes above are not rewrapped as -4800 by
            // the generic handler below.
            throw e;
        } catch (Exception e) {
            throw new SecureMessagingSDKException(-4800, e);
        }
        return transactionData;
    }
    
    
    /**
     * Accepts exactly four hex digits: a body-type byte that must be 00, then a sequence byte read
     * as hex that must be 1 to 99. So 0A gives 10, while 99 (153) is rejected. The length check
     * runs before the hex check, so a non-hex body of the wrong length reports -4841.
     */
    public static DeactivationData parseBodyDeactivateRequest(String bodyDeactivateRequest) throws SecureMessagingSDKException {
        DeactivationData  deactivationData = new DeactivationData();
        if(UtilitiesSDK.isNullOrEmpty(bodyDeactivateRequest)) {
            throw new SecureMessagingSDKException(-4842);
        }
        if (bodyDeactivateRequest.length() != 4) {
            throw new SecureMessagingSDKException(-4841);
        }
        // Check if hexadecimal
        if(!UtilitiesSDK.isHexaDecimal(bodyDeactivateRequest)) {
            // Not hexadecimal => stop
            throw new SecureMessagingSDKException(-4843);
        }
        try{
            // get bodyType
            int bodyType = Integer.parseInt(bodyDeactivateRequest.substring(0, 2),16);
            if (bodyType != 0) {
                throw new SecureMessagingSDKException(-4841);
            }
            deactivationData.setBodyType(bodyType);              
            // Get seqNumber
            int seqNumber = Integer.parseInt(bodyDeactivateRequest.substring(2, 4),16);
            if (seqNumber <= 0 || seqNumber > 99) {
                throw new SecureMessagingSDKException(-4841);
            }
            deactivationData.setSequenceNumber(seqNumber);
        }catch (SecureMessagingSDKException e){
            throw e;
        }catch(NumberFormatException e){
            throw new SecureMessagingSDKException(-4841);
        }catch (StringIndexOutOfBoundsException  e) {
            throw new SecureMessagingSDKException(-4841);
        }catch(Throwable e){
            throw new SecureMessagingSDKException(-4800, e);
        }
        return deactivationData;
    }
    

    /**
     * Reads a two-digit decimal type code, then login, mail, phone number and info as four
     * consecutive length-prefixed fields, and rejects any digits left over. Empty input gives
     * -4835, number and index failures give -4836, and other throwables are wrapped as -4800.
     */
    public static CredentialsData parseCredentialsMessage(String bodyResetRequest) throws SecureMessagingSDKException {
        try{
            if (UtilitiesSDK.isNullOrEmpty(bodyResetRequest)) {
                throw new SecureMessagingSDKException(-4835);
            }
            // Check if even length
            if (bodyResetRequest.length() % 2 != 0) {
                // Odd length => stop
                throw new SecureMessagingSDKException(-4836);
            }
            if (bodyResetRequest.length() < 2) {
                throw new SecureMessagingSDKException(-4836);
            }
            // Get credentialsType
            int credentialsType = Integer.parseInt(bodyResetRequest.substring(0, 2));
            // The two digits just consumed were read as a decimal type code, not hex, so "10"
            // means ten, and a non-digit pair throws NumberFormatException, which maps to -4836.
            String messageData = bodyResetRequest.substring(2);

            // Each field is decoded, then the remainder is recomputed from the same prefix. For
            // example, prefix 04 covers hex digits 2 to 6 of messageData, so the next field's
            // prefix starts at index 6.
            String login = parseLengthPrefixedField(messageData);
            // Skips the field by its decimal length prefix (a count of hex digits) plus the 2-digit prefix itself.
            String messageNoLogin = messageData.substring(2 + Integer.parseInt(messageData.substring(0, 2)));
            String mail = parseLengthPrefixedField(messageNoLogin);
            String messageNoLoginMail = messageNoLogin.substring(2 + Integer.parseInt(messageNoLogin.substring(0, 2)));

            String phoneNumber = parseLengthPrefixedField(messageNoLoginMail);
            String messageNoLoginMailPhone = messageNoLoginMail.substring(2 + Integer.parseInt(messageNoLoginMail.substring(0, 2)));
            String info = parseLengthPrefixedField(messageNoLoginMailPhone);

            String remainingMsg = messageNoLoginMailPhone.substring(2 + Integer.parseInt(messageNoLoginMailPhone.substring(0, 2)));
            // Digits left after the fourth field make the whole message invalid.
            if (remainingMsg.length() != 0) {
                throw new SecureMessagingSDKException(-4836);
            }

            return new CredentialsData(credentialsType, login, mail, phoneNumber, info);
        } catch (NumberFormatException e){
            throw new SecureMessagingSDKException(-4836);
        } catch (IndexOutOfBoundsException e){
            throw new SecureMessagingSDKException(-4836);
        } catch (SecureMessagingSDKException e){
            throw e;
        } catch (Throwable e) {
            throw new SecureMessagingSDKException(-4800, e);
            
        }
    }

    
    /**
     * Reads a two-digit decimal count of hex digits, then converts that many digits to bytes and
     * decodes them with TextUtils2.decodeUtf8. For prefix 10 the field is digits 2 to 12, which is
     * five bytes. A count beyond the string's end, a short or non-numeric prefix, or an
     * UnsupportedEncodingException all give -4836.
     */
    private static String parseLengthPrefixedField(String sTwoByteLenHexField) throws SecureMessagingSDKException {
        try{
            int iStart = 2;
            int iEnd = iStart + Integer.parseInt(sTwoByteLenHexField.substring(0, 2));
            // Checking the end here turns an overlong count into -4836 before substring is
            // reached.
            if (iEnd > sTwoByteLenHexField.length()) {
                throw new SecureMessagingSDKException(-4836);
            }
            try{
                return TextUtils2.decodeUtf8(UtilitiesSDK.hexaToBytes(sTwoByteLenHexField.substring(iStart, iEnd)));
            } catch (UnsupportedEncodingException e){
                throw new  SecureMessagingSDKException(-4836);
            }
        } catch(NumberFormatException e) {
            throw new SecureMessagingSDKException(-4836);
        } catch(IndexOutOfBoundsException e) {
            throw new SecureMessagingSDKException(-4836);
        }
    }
}
