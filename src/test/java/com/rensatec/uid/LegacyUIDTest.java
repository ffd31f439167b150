/*
 * Robolectric tests of the legacy device id. With ANDROID_ID set to 1234abcd and AndroidUID
 * initialised with false, getLegacyUID must report type ANDROID_ID and the hex of the SHA-512 of
 * that string. With ANDROID_ID set to null, LegacyDeviceID.getDeviceIdSHA512 must report
 * RANDOM_ID.
 */
package com.rensatec.uid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.rensatec.uid.legacy.DeviceIdData;
import com.rensatec.uid.legacy.LegacyDeviceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyUIDTest {

    @Test
    public void withoutPhoneStateTheLegacyIdIsTheHashOfAndroidId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        AndroidUID.getInstance().init(app, false);

        DeviceIdData legacy = AndroidUID.getInstance().getLegacyUID();
        assertEquals(DeviceIdData.DEVICE_ID_TYPE.ANDROID_ID, legacy.getType());
        // The expected value comes from the same EncryptUtils calls, so this checks which input is
        // hashed and how it is encoded, not the digest bytes themselves.
        assertEquals(EncryptUtils.toHexString(EncryptUtils.encrypt(EncryptUtils.SHA_512, "1234abcd")), legacy.getId());
    }

    @Test
    public void withoutAndroidIdTheLegacyIdIsARandomOne() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);

        DeviceIdData legacy = LegacyDeviceID.getDeviceIdSHA512(app);
        assertEquals(DeviceIdData.DEVICE_ID_TYPE.RANDOM_ID, legacy.getType());
    }
}
