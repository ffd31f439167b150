/*
 * Exercises VDS_ApplicationManager over an in-memory storage. The tests cover activation from a
 * test token string, response and signature generation, PIN change and PIN checks, and refusal of
 * a wrong activation code on first activation and on reactivation. Each test builds its own
 * manager and storage, so no state passes between tests.
 */
package com.cyvevex.digipass.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvevex.digipass.util.VDS_Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class VDS_ApplicationManagerTest {

    /** In-memory vector store. */
    private static class MemoryStorage implements IVDS_Storage {
        /**
         * Vectors are held by name. The store starts with a 56-byte "dv" entry, and setBytes keeps
         * a copy, so later changes to the caller's array do not reach the store.
         */
        final Map<String, byte[]> values = new HashMap<>();
        int writes;

        MemoryStorage() {
            values.put("dv", new byte[56]);
        }

        public void update() {
        }

        public byte[] getBytes(String key) {
            return values.get(key);
        }

        public void setBytes(String key, byte[] value) {
            values.put(key, value.clone());
        }

        public void write() {
            writes++;
        }
    }

    /** A test token: SV, then the 7 serial-number bytes, then activation code 1 in hex. */
    private static String xfad() {
        // The static vector is 56 bytes, which is 112 hex characters; the substring lengths in the
        // tests below rely on this.
        byte[] sv = new byte[56];
        sv[0] = 0x38;
        sv[2] = '1';
        sv[3] = '2';
        sv[4] = '3';
        for (int i = 5; i < 21; i++) {
            sv[i] = (byte) (i * 7); // root key
        }
        sv[21] = (byte) 0x9E;
        sv[22] = (byte) 0xD0;       // basic hex activation with serial number
        sv[23] = 1;                 // Luhn PIN check
        sv[24] = 3;                 // PIN of at least 3 digits
        sv[26] = 3;                 // 3 PIN attempts
        sv[27] = 0x0F;
        sv[28] = 10;
        sv[30] = 1;                 // lock after the attempts
        sv[36] = 0x06;              // 6-digit responses
        sv[45] = 0x06;
        sv[50] = 3;
        // activation code 00000000000000000139 as two 4-byte hex halves
        return VDS_Utils.BytesToHexString(sv) + "04050607080900" + "000000000000008B";
    }

    @Test
    public void activateFromXfadThenGenerateAndCheckPin() {
        MemoryStorage storage = new MemoryStorage();
        VDS_ApplicationManager manager = new VDS_ApplicationManager(storage);
        Hashtable<String, Object> appData = new Hashtable<>();
        appData.put("xfad", xfad());
        appData.put("PIN", "1357");

        // Activation must report code 0, expose the serial number under "sns" and leave an "sv"
        // vector in storage.
        assertEquals(0, manager.runActivate(appData).getErrorCode());
        assertEquals("4567890", appData.get("sns"));
        assertNotNull(storage.values.get("sv"));
        assertTrue(manager.isActivated());

        VDS_ApplicationError otp = manager.runAppli1("1357", 0);
        assertEquals(0, otp.getErrorCode());
        assertEquals(6, otp.getOutput().getDpResponse().length());
        VDS_ApplicationError signature = manager.runAppli2("1357", "12345".getBytes(), 0);
        assertEquals(0, signature.getErrorCode());

        // After the change the new PIN validates and the old one fails. The attempts left fall
        // from 3 to 2, then to 1 on the next wrong PIN, so the counter persists between calls.
        assertEquals(0, manager.runChangePIN("1357", "2468").getErrorCode());
        assertEquals(0, manager.validatePIN("2468").getErrorCode());
        VDS_ApplicationError wrong = manager.validatePIN("1357");
        assertTrue(wrong.getErrorCode() != 0);
        assertEquals(2, wrong.getAttemptsLeft());
        assertEquals(1, manager.validatePIN("1111").getAttemptsLeft());
    }

    @Test
    public void wrongActivationCodeIsRefused() {
        VDS_ApplicationManager manager = new VDS_ApplicationManager(new MemoryStorage());
        Hashtable<String, Object> appData = new Hashtable<>();
        // 112 hex characters of vector plus 14 of serial number make 126, so only the last
        // 16-character half of the activation code changes, from 8B to 8C.
        appData.put("xfad", xfad().substring(0, 126) + "000000000000008C");
        appData.put("PIN", "1357");

        // A refused activation leaves the manager not activated.
        assertEquals(-2001, manager.runActivate(appData).getErrorCode());
        assertTrue(manager.isNotActivated());
    }

    @Test
    public void wrongReactivationCodeIsRefusedOnceRetriesAreUsed() {
        VDS_ApplicationManager manager = new VDS_ApplicationManager(new MemoryStorage());
        Hashtable<String, Object> appData = new Hashtable<>();
        appData.put("xfad", xfad());
        appData.put("PIN", "1357");
        assertEquals(0, manager.runActivate(appData).getErrorCode());

        // Each of the four wrong reactivation attempts after a good activation must return -2007,
        // not the first-activation code -2001.
        for (int i = 0; i < 4; i++) {
            Hashtable<String, Object> again = new Hashtable<>();
            again.put("xfad", xfad().substring(0, 126) + "000000000000008C");
            again.put("PIN", "1357");
            assertEquals(-2007, manager.runActivate(again).getErrorCode());
        }
    }
}
