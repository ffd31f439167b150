package com.rensatec.sl.ar.android.welvinia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Robolectric answers null to queryContentProviders: list the installed packages' providers. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ProvidersShadow extends ShadowApplicationPackageManager {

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
}
