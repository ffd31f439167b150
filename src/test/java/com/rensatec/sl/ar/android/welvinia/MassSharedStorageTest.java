/*
 * Tests MassSharedStorage against a SharedProvider set up under Robolectric. Global shadows supply
 * the system package, a signing certificate for the app and the app as calling package. One test
 * builds storage through the WelviNia builder with a signature config and runs put, get, contains,
 * remove and cleanAll. Another checks that an empty key fails with a StorageException. The last
 * installs a package with another signature that declares the share permission, makes it the
 * provider's caller and expects a SecurityManagerException.
 */
package com.rensatec.sl.ar.android.welvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;

import com.rensatec.sl.ar.android.storage.pss.exception.SecurityManagerException;
import com.rensatec.sl.ar.android.storage.pss.provider.SharedProvider;
import com.rensatec.sl.ar.android.welvinia.exception.StorageException;
import com.rensatec.sl.ar.android.welvinia.storage.mass.shared.MassSharedStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MassSharedStorageTest {

    /**
     * The permission that the foreign package declares at signature protection level in the
     * refusal test.
     */
    private static final String PERMISSION =
            "com.rensatec.sl.ar.android.storage.pss.permission.SHARE_DATA_PERMISSION";

    private Application app;
    private SharedProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The system package, own signature and in-process caller come from the global shadows (robolectric.properties).
        provider = Robolectric.setupContentProvider(SharedProvider.class, "com.rensatec.GEMA.pss.provider");
    }

    @Test
    public void valuesRoundTripThroughTheSharedProvider() throws Exception {
        MassSharedStorage storage = new WelviNia.Builder(app)
                .setConfig("signatureConfigSecureSharing.json").create().getStorage().getShared();
        storage.put("user", "ana");
        // A second put on the same key replaces the first value.
        storage.put("user", "eva");
        assertEquals("eva", storage.get("user"));
        assertTrue(storage.contains("user"));
        assertFalse(storage.contains("absent"));
        storage.remove("user");
        // A removed key reads back as null rather than throwing.
        assertNull(storage.get("user"));
        storage.put("a", "1");
        // cleanAll drops every key, including one added just before it.
        storage.cleanAll();
        assertFalse(storage.contains("a"));
    }

    @Test
    public void blankKeyFailsWithAStorageCode() throws Exception {
        MassSharedStorage storage = new MassSharedStorage(app);
        // An empty key fails in put with error code mass_storage_put.
        StorageException ex = assertThrows(StorageException.class, () -> storage.put("", "v"));
        assertEquals("mass_storage_put", ex.getErrorCode());
    }

    @Test
    public void callerWithAnotherSignatureIsRefused() throws Exception {
        // Constructed once while the caller is still the app; only the later instance runs under
        // the foreign caller.
        new MassSharedStorage(app);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        // The foreign package carries a certificate different from the host's and declares the
        // share permission at signature level.
        other.signatures = new Signature[]{new Signature("ffff")};
        PermissionInfo permission = new PermissionInfo();
        permission.name = PERMISSION;
        permission.packageName = "com.other";
        permission.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE;
        other.permissions = new PermissionInfo[]{permission};
        shadowOf(app.getPackageManager()).installPackage(other);
        // From here the provider sees com.other as caller instead of the app that the in-process
        // shadow supplies by default.
        shadowOf(provider).setCallingPackage("com.other");
        // A fresh storage instance reading through the provider then fails with
        // SecurityManagerException.
        assertThrows(SecurityManagerException.class, () -> new MassSharedStorage(app).get("k"));
    }
}
