/*
 * Checks the static parsers of SecureMessagingSDKClient on hex bodies built by hand: transaction
 * requests carrying packed base-40 text, deactivation requests and credentials messages. It also
 * checks how FormattedText escapes a font-table character. Every rejected input is expected to
 * fail with error code -4841.
 */
package com.cyvevex.message.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvevex.message.exception.SecureMessagingSDKException;
import com.cyvevex.message.model.FormattedText;

import org.junit.Test;

public class SecureMessagingSDKClientTest {

    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ =&%";

    /** Packs text three base-40 characters per 4 hex digits, padding with spaces. */
    private static String pack(String text) {
        StringBuilder sb = new StringBuilder();
        // Pads to a multiple of three so every group has three characters;
        // "PAY&AMOUNT=100&CUR=EUR" has 22 and gets two spaces, making 8 groups.
        while (text.length() % 3 != 0) {
            text += " ";
        }
        for (int i = 0; i < text.length(); i += 3) {
            // Worked example: P, A and Y sit at indexes 25, 10 and 34, so "PAY" gives 25*1600 +
            // 10*40 + 34 = 40434, written as 9DF2. The largest group, 39*1600 + 39*40 + 39 =
            // 63999, still fits in four hex digits.
            int v = ALPHABET.indexOf(text.charAt(i)) * 1600 + ALPHABET.indexOf(text.charAt(i + 1)) * 40
                    + ALPHABET.indexOf(text.charAt(i + 2));
            sb.append(String.format("%04X", v));
        }
        return sb.toString();
    }

    @Test
    public void transactionBodySplitsTitleAndKeyValues() throws Exception {
        // tags: crypto index 1 (byte 0x00), template 0, no flags, first font table
        TransactionData data = SecureMessagingSDKClient.parseBodyTransactionRequest("000000" + pack("PAY&AMOUNT=100&CUR=EUR"));
        // The title is the text before the first '&'. Each later '&'-separated part is split at
        // '=' into a key and a value.
        assertEquals(0, data.getMessageType());
        assertEquals(1, data.getCryptoIndex());
        assertEquals("PAY", data.getTitle().getClearText());
        assertEquals(2, data.getKeyValueArray().length);
        assertEquals("AMOUNT", data.getKeyValueArray()[0].getKey().getClearText());
        assertEquals("100", data.getKeyValueArray()[0].getValue().getClearText());
        assertEquals("EUR", data.getKeyValueArray()[1].getValue().getClearText());
    }

    @Test
    public void truncatedTransactionBodyIsRejected() {
        try {
            // The trailing "00" is only half of a four-digit group.
            SecureMessagingSDKClient.parseBodyTransactionRequest("000000" + pack("PAY") + "00");
            fail();
        } catch (SecureMessagingSDKException e) {
            assertEquals(-4841, e.getErrorCode());
        }
    }

    @Test
    public void deactivationBodyGivesSequenceNumber() throws Exception {
        // The first two hex digits give the body type and the next two the sequence number: 0x63 =
        // 99 is accepted, while 0x64 = 100 is rejected below.
        DeactivationData data = SecureMessagingSDKClient.parseBodyDeactivateRequest("0063");
        assertEquals(0, data.getBodyType());
        assertEquals(99, data.getSequenceNumber());
        try {
            SecureMessagingSDKClient.parseBodyDeactivateRequest("0064");
            fail();
        } catch (SecureMessagingSDKException e) {
            assertEquals(-4841, e.getErrorCode());
        }
    }

    @Test
    public void credentialsWithAnAccentedLoginKeepTheFollowingFields() throws Exception {
        // "Jos\u00e9" is 5 UTF-8 bytes, so its field holds 10 hex digits
        CredentialsData data = SecureMessagingSDKClient.parseCredentialsMessage(
                "01" + "104A6F73C3A9" + "106140622E63" + "06313233" + "00");
        // After the leading "01", each field is a two-digit length counted in hex digits, followed
        // by that many digits. For example, "06" comes before the six digits of "123", and "00"
        // gives the empty info.
        assertEquals("Jos\u00e9", data.getLogin());
        assertEquals("a@b.c", data.getMail());
        assertEquals("123", data.getPhoneNumber());
        assertEquals("", data.getInfo());
    }

    @Test
    public void tableCharacterIsEscapedByItsByteAndReadBack() throws Exception {
        // font table 0 holds the ellipsis as byte 0x84
        FormattedText text = new FormattedText("A\u2026", 0);
        assertEquals("A%84", text.getEncodedText());
        assertEquals("A\u2026", FormattedText.parseText(text.getEncodedText(), 0).getClearText());
    }
}
