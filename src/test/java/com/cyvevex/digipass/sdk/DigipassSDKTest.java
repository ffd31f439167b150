/*
 * Checks static DigipassSDK calls against fixed vector fixtures. The tests cover error codes for
 * malformed vectors, the client-server time shift, enabling and disabling applications, and
 * decryption of a secure channel body. staticVector and dynamicVector build fresh arrays on each
 * call, so a test can change its copy without affecting other calls.
 */
package com.cyvevex.digipass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.responses.ManageApplicationResponse;
import com.cyvevex.digipass.sdk.responses.SecureChannelDecryptionResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigipassSDKTest {

    /** A fixed-layout (version 6) static vector with two applications and no PIN. */
    public static byte[] staticVector() {
        byte[] sv = new byte[56];
        sv[0] = 56;
        sv[1] = 6;
        System.arraycopy("123".getBytes(), 0, sv, 2, 3);
        sv[21] = 27;
        sv[23] = 15;
        sv[27] = 15;
        sv[28] = 100;
        sv[36] = 6;
        sv[38] = 1;
        sv[45] = 6;
        sv[47] = 1;
        return sv;
    }

    /** The dynamic vector of an activated token (status byte 1). */
    public static byte[] dynamicVector() {
        byte[] dv = new byte[56];
        dv[0] = 3;
        dv[1] = 1;
        System.arraycopy("4567890".getBytes(), 0, dv, 2, 7);
        return dv;
    }

    @Test
    public void badVectorsGiveTheirCodes() {
        // The expected codes follow the order of these cases: null static vector, 2-byte static
        // vector, a static vector with byte 23 set to 7 instead of 15, null dynamic vector, and
        // 20-byte dynamic vector.
        assertEquals(-4001, DigipassSDK.generateResponseOnly(null, dynamicVector(), "", 0, 1, "fp").getReturnCode());
        assertEquals(-4002, DigipassSDK.generateResponseOnly(new byte[] {10, 6}, dynamicVector(), "", 0, 1, "fp").getReturnCode());
        byte[] sv = staticVector();
        sv[23] = 7;
        assertEquals(-4003, DigipassSDK.generateResponseOnly(sv, dynamicVector(), "", 0, 1, "fp").getReturnCode());
        assertEquals(-4004, DigipassSDK.generateResponseOnly(staticVector(), null, "", 0, 1, "fp").getReturnCode());
        assertEquals(-4005, DigipassSDK.generateResponseOnly(staticVector(), new byte[20], "", 0, 1, "fp").getReturnCode());
    }

    @Test
    public void timeShiftIsServerTimeLessNow() {
        // The server time is one hour ahead. The range allows the clock to pass a second boundary
        // between this read and the SDK's.
        long shift = DigipassSDK.computeClientServerTimeShiftFromServerTime(System.currentTimeMillis() / 1000L + 3600);
        assertTrue(shift >= 3599 && shift <= 3600);
    }

    @Test
    public void disableApplicationGivesTheNewDynamicVector() {
        // The fixed layout keeps the enabled state in the static vector, so the new dynamic vector
        // is the same 56-byte record.
        ManageApplicationResponse off = DigipassSDK.disableApplication(staticVector(), dynamicVector(), 2);
        assertEquals(0, off.getReturnCode());
        assertEquals(56, off.getDynamicVector().length);
    }

    @Test
    public void applicationOutOfRangeOrInactiveTokenIsRefused() {
        // Application 3 is beyond the two applications this vector defines.
        assertEquals(-4032, DigipassSDK.enableApplication(staticVector(), dynamicVector(), 3).getReturnCode());
        byte[] dv = dynamicVector();
        // Clearing the status byte makes the token not activated, which gives -4031 even for a
        // valid application.
        dv[1] = 0;
        assertEquals(-4031, DigipassSDK.disableApplication(staticVector(), dv, 1).getReturnCode());
    }

    /** A request to sign (type 03) with a clear body, tagged under the token's channel key for "fp". */
    private static String signRequest(String body) {
        // The channel key input is the 16 static-vector bytes from offset 5 followed by the
        // fingerprint "fp"; the key is the first 16 bytes of their hash.
        byte[] keyInput = new byte[18];
        System.arraycopy(staticVector(), 5, keyInput, 0, 16);
        keyInput[16] = 'f';
        keyInput[17] = 'p';
        byte[] key = Arrays.copyOf(UtilitiesSDK.hash((byte) 3, keyInput).getOutputData(), 16);
        // The fixed hex header and the body are tagged together, and the first 8 bytes of the HMAC
        // are appended as hex.
        String unsigned = "010300" + "0102030405" + "1122334455667788" + body;
        byte[] tag = UtilitiesSDK.hmac((byte) 3, UtilitiesSDK.hexaToBytes(unsigned), key).getOutputData();
        return unsigned + UtilitiesSDK.bytesToHexa(Arrays.copyOf(tag, 8));
    }

    @Test
    public void secureChannelBodyComesBackWhenTheTagMatches() {
        SecureChannelMessage message = DigipassSDK.parseSecureChannelMessage(signRequest("0A0B0C")).getMessage();
        SecureChannelDecryptionResponse response = DigipassSDK.decryptSecureChannelMessageBody(staticVector(), dynamicVector(), message, "fp");
        assertEquals(0, response.getReturnCode());
        assertEquals("0A0B0C", response.getMessageBody());
        // With fingerprint "other" the derived key differs, so the tag check fails with -4071.
        assertEquals(-4071, DigipassSDK.decryptSecureChannelMessageBody(staticVector(), dynamicVector(), message, "other").getReturnCode());
    }
}
