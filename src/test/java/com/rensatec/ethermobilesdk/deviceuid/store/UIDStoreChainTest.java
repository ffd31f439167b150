/*
 * Checks the UID store chain: each store wraps the next one, and a read falls through to deeper
 * stores until one holds an id. The file store persists the id between instances.
 */
package com.rensatec.ethermobilesdk.deviceuid.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensatec.ethermobilesdk.deviceuid.store.impl.AccountStore;
import com.rensatec.ethermobilesdk.deviceuid.store.impl.FileStore;
import com.rensatec.ethermobilesdk.deviceuid.store.impl.MemoryStore;
import com.rensatec.ethermobilesdk.deviceuid.store.impl.SharedPreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIDStoreChainTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theSharedChainFindsAnIdOnlyTheLowestStoreHolds() {
        UIDStore prefs = new SharedPreferencesStore(context, null, "key");
        prefs.saveUID("from-prefs");

        // The memory, account and file stores are empty here, so the id can only come from the
        // preferences store at the end of the chain.
        UIDStore chain = new MemoryStore(new AccountStore(context, null, new FileStore(context, prefs, "key"), "key"), null);
        assertEquals("from-prefs", chain.getUID());
    }

    @Test
    public void theFileStoreKeepsTheIdForANewInstance() {
        new FileStore(context, null, "key").saveUID("from-file");

        // A second FileStore with the same key reads what the first wrote, so the value lives in
        // storage rather than in the instance.
        assertEquals("from-file", new FileStore(context, null, "key").getUID());
    }
}
