package com.rensatec.sl.ar.android.welvinia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric host gaps a device does not have (global shadow, robolectric.properties): it answers null
 * to queryContentProviders, has no "android" system package and installs this app unsigned. Here the
 * installed packages' providers are listed, and the system package and a stand-in signing certificate
 * are there before the first package lookup.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ProvidersShadow extends ShadowApplicationPackageManager {

    /** Stand-in certificate of the host's own package (a device's installed APK always carries one). */
    private static final Signature HOST_CERTIFICATE = new Signature("0a0b0c");

    @Implementation
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        List<ProviderInfo> result = new ArrayList<>();
        for (PackageInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (info.providers != null) {
                result.addAll(Arrays.asList(info.providers));
            }
        }
        return result;
    }

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo own = getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (own != null && (own.signatures == null || own.signatures.length == 0)) {
            own.signatures = new Signature[]{HOST_CERTIFICATE};
        }
        if (getInternalMutablePackageInfo("android") == null) {
            PackageInfo system = new PackageInfo();
            system.packageName = "android";
            installPackage(system);
        }
        return super.getPackageInfo(packageName, flags);
    }
}
