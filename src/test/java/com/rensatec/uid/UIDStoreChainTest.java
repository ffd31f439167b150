/*
 * Checks that a UID saved through a MemoryStore over a SharedPreferencesStore named device is
 * returned by a second, newly built chain over the same context and name, so the value is expected
 * to come from the lower store rather than from the first MemoryStore.
 */
package com.rensatec.uid;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.rensatec.uid.store.UIDStore;
import com.rensatec.uid.store.impl.MemoryStore;
import com.rensatec.uid.store.impl.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIDStoreChainTest {

    @Test
    public void aNewChainFindsTheIdALowerStoreHolds() {
        Context context = RuntimeEnvironment.getApplication();
        new MemoryStore(new SharedPreferencesStore(null, context, "device")).saveUID("abc123");

        UIDStore fresh = new MemoryStore(new SharedPreferencesStore(null, context, "device"));
        assertEquals("abc123", fresh.getUID());
    }
}
