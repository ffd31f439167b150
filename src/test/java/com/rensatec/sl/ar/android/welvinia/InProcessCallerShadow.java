package com.rensatec.sl.ar.android.welvinia;

import android.content.ContentProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * Robolectric host gap (global shadow, robolectric.properties): its ContentResolver calls providers
 * directly, so getCallingPackage() is null. On a device a provider the app queries in its own process
 * sees the app's package; under Robolectric every caller is the app, unless a test sets another.
 */
@Implements(ContentProvider.class)
public class InProcessCallerShadow extends ShadowContentProvider {

    @Implementation
    @Override
    protected String getCallingPackage() {
        String caller = super.getCallingPackage();
        return caller != null ? caller : RuntimeEnvironment.getApplication().getPackageName();
    }
}
