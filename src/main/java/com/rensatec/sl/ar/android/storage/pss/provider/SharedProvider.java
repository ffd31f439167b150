/*
 * Runs a content provider that keeps key/value entries and a table of provider info records, and
 * copies entry writes to other installed providers of this class. Each insert, update, delete and
 * query first validates the URI and checks the calling package. The work then runs under the
 * static LOCK. Entry writes are applied locally through the superclass. The master authority is
 * then resolved from the priority-sorted provider info table. If it equals this provider's
 * masterAuthority and the write changed something, the same operation is replayed on each partner
 * that passes security validation and holds its own info record. Provider info URIs act directly
 * on the "provInfo" table and are never replayed.
 */
package com.rensatec.sl.ar.android.storage.pss.provider;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import com.rensatec.sl.ar.android.welvinia.exception.WelviNiaRuntimeException;
import com.rensatec.sl.ar.android.welvinia.tools.LogResult;
import com.rensatec.sl.ar.android.storage.pss.exception.ConfigurationException;
import com.rensatec.sl.ar.android.storage.pss.exception.CursorParsingException;
import com.rensatec.sl.ar.android.storage.pss.exception.ProviderException;
import com.rensatec.sl.ar.android.storage.pss.exception.SecurityManagerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import welvinia.ProviderInfo2;
import welvinia.PriorityComparator;
import welvinia.ProviderStatus;
import welvinia.SecurityValidator;
import welvinia.ProviderDiscovery;
import welvinia.SecurityConfig;
import welvinia.ProviderInfoDbHelper;
import welvinia.ProviderColumns;
import welvinia.ErrorCode;

/**
 * Relies on the superclass fields dbHelper and masterAuthority and on its keyValue* helpers.
 * Shared behaviour is layered on top of the superclass's plain entry storage.
 */
public class SharedProvider extends KeyValueProvider {
    private static final String TAG = "SharedProvider";
    
    //To avoid inconsistencies:
    //In any shared operation (insert, update, delete or query)
    //this object must be previously acquired
    private static Object LOCK = new Object();

    @Override
    void initStorage() {
        // Gives the superclass a ProviderInfoDbHelper bound to this provider's context, so the
        // provider info table lives in the same database helper as the entries.
        dbHelper = new ProviderInfoDbHelper(getContext());
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "Loading Shared ContentProvider [" + getContext().getPackageName()
                + "] version[1.5.0] code [12]");
        // Security configuration is initialized only when the superclass finished its own setup.
        // Otherwise onCreate returns false and SecurityConfig stays untouched.
        if (super.onCreate()){
            final SecurityConfig config = SecurityConfig.getInstance();
            try {
                // The configuration is keyed by this class's name. A ConfigurationException is
                // rethrown as SecurityManagerException with the same error code, so a bad
                // configuration makes provider creation fail with an exception instead of a false
                // return.
                config.initialize(getContext(), this.getClass().getName());
            } catch (ConfigurationException ex) {
                throw new SecurityManagerException(ex.getError(),
                        "Invalid configuration", ex);
            }
            Log.i(TAG, "Shared ContentProvider [" + getContext().getPackageName()
                    + "] was initied successfully");
            return true;
        }
        return false;
    }

    /**
     * On KitKat and later this uses the framework's getCallingPackage. On older releases it scans
     * the running processes for the one whose pid matches the Binder caller. The result is null
     * when there is no ActivityManager, no process list or no matching pid, and that null is
     * passed on unchanged.
     */
    private String resolveCallingPackage(Context context){
    	Log.v(TAG, "Getting calling package name");
    	
        String packageName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	packageName = super.getCallingPackage();
        } else {
        	ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        	if (manager != null) {
        		List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        		// Binder.getCallingPid identifies the process that sent the current IPC call, so
        		// it is only meaningful while a provider call is being served.
        		int pid = Binder.getCallingPid();
        		Log.v(TAG, "Calling PID: " + pid);
        		if (appProcesses != null) {
	        		for(ActivityManager.RunningAppProcessInfo rAppProcess : appProcesses) {
	        			if (rAppProcess.pid == pid) {
	        				//takes the last package of the process with this PID
	        				packageName = rAppProcess.pkgList [rAppProcess.pkgList.length - 1];
	        				break;
	        			}
	        		}
        		}
        	}        	
        }
        
        Log.v(TAG, packageName == null ? "Calling package name is null" : "Calling package name: " + packageName);
        
        return packageName;
    }

    /**
     * Runs at the start of every CRUD method, before LOCK is taken, so a rejected caller never
     * waits on or holds the shared lock. Any rejection comes from
     * SecurityValidator.enforceSecurity.
     */
    private void verifyCallingPackage(){
        final String packageName = resolveCallingPackage(getContext());
        SecurityValidator.enforceSecurity(getContext(), packageName);
    }

    /**
     * Reads the provider info entry of the slave authority
     * from the provider with the master authority
     *
     * @param masterAuthority authority of the provider to read from
     * @param slaveAuthority authority of the searched entry
     * @return the provider info, or null if there is no entry
     */
    private ProviderInfo2 readProviderInfo(String masterAuthority, String slaveAuthority){
        // The query goes through the ContentResolver, so it reaches the provider that owns
        // masterAuthority, possibly in another app. It filters the "proInfo" path by PROVIDER_NAME
        // = slaveAuthority. Only the first matching row is parsed.
        Cursor providerInfoCursor = null;
        String providerSelection = ProviderColumns.PROVIDER_NAME + "=?";
        Uri providerInfoUri = buildUri(masterAuthority, "proInfo");
        try{
            providerInfoCursor = getContext().getContentResolver()
                    .query(
                            providerInfoUri,
                            null,
                            providerSelection,
                            new String[] { slaveAuthority },
                            null
                    );
            // Checking the count before moveToFirst turns an empty result into a null return
            // instead of a parsing attempt on an empty cursor.
            if (providerInfoCursor != null && providerInfoCursor.getCount() != 0){
                providerInfoCursor.moveToFirst();
                return ProviderInfo2.fromCursor(providerInfoCursor);
            }
        } catch (ProviderException ex){
            Log.e(TAG, "Error getting Provider Info entry with authority ["
                            + slaveAuthority + "] inContent Provider with authority [" + masterAuthority + "]",
                    ex);
            throw new ProviderException(ErrorCode.ERR_MNG_READING_PARTNERS_INFO,
                    "Error getting Provider Info entry with authority ["
                            + slaveAuthority + "] inContent Provider with authority [" + masterAuthority + "]",
                    ex
            );
        } catch (CursorParsingException ex) {
            Log.e(TAG, "Error parsing Provider Info entry with authority ["
                            + slaveAuthority + "] inContent Provider with authority [" + masterAuthority + "]",
                    ex);
            throw new ProviderException(ErrorCode.ERR_MNG_READING_PARTNERS_INFO,
                    "Error parsing Provider Info entry with authority ["
                            + slaveAuthority + "] inContent Provider with authority [" + masterAuthority + "]",
                    ex
            );
        } finally {
            // The cursor is closed here on every path, including after a successful parse. The
            // returned object is built before this runs.
            if (providerInfoCursor != null) {
                providerInfoCursor.close();
            }
        }
        return null;
    }

    /**
     * Publish operation to all authorities registered inside the master provider
     *
     * @param operation insert, update or delete
     */
   private void publishOperation(Context context, PublishOperation operation, Uri uri, ContentValues values,
                                  String uriCondition, String[] uriArgs){
        // The partner list is rebuilt on every publish, so partners installed or disabled since
        // the last write are taken into account.
        List<ProviderInfo2> authList = getPartnerProviders();
        Log.v(TAG, "Detected '" + authList.size() + "' authority/ies to publish: " + authList.toString());
        for (ProviderInfo2 pInfo : authList){
            Uri newUri = buildUri(pInfo.getAuthorityName(), uri.getPath());
            // The callers already hold LOCK. Java monitors are reentrant, so this nested block
            // does not block the same thread.
            synchronized (LOCK){
                try{
                    switch (operation) {
                        case INSERT:
                        	// A null row URI from the partner counts as a failed insert.
                        	if (context.getContentResolver().insert(newUri, values) == null) {
                                Log.e(TAG, "Could not insert entry of authority: " + pInfo.getAuthorityName());
                                throw new ProviderException(
                                        ErrorCode.ERR_PVDR_PUBLISH_INSERT,
                                        "Could not insert entry of authority: " + pInfo.getAuthorityName());
                            }
                            break;
                        case UPDATE:
                        	// Zero updated rows is treated as failure, even when the partner
                        	// simply had no rows matching the condition.
                        	if (context.getContentResolver().update(newUri, values, uriCondition, uriArgs) == 0) {
                                Log.e(TAG, "Could not update entry of authority: " + pInfo.getAuthorityName());
                                throw new ProviderException(
                                        ErrorCode.ERR_PVDR_PUBLISH_UPDATE,
                                        "Could not update entry of authority: " + pInfo.getAuthorityName());
                            }
                            break;
                        case DELETE:
                        	// Zero deleted rows is treated as failure, in the same way as for
                        	// update.
                        	if (context.getContentResolver().delete(newUri, uriCondition, uriArgs) == 0){
                                Log.e(TAG, "Could not update entry of authority: " + pInfo.getAuthorityName());
                                throw new ProviderException(
                                        ErrorCode.ERR_PVDR_PUBLISH_DELETE,
                                        "Could not deleteReg entry of authority: " + pInfo.getAuthorityName());
                            }
                            break;
                    }
                } catch (RuntimeException ex) {
                    Log.e(TAG, "Runtime error publishing operation [" + operation
                                    + "] to Uri [" + newUri + "]",
                            ex
                    );
                    throw new WelviNiaRuntimeException(
                            "welvinia_storage_publich_operation",
                            "Runtime error publishing operation [" + operation
                                    + "] to Uri [" + newUri + "]",
                            new LogResult(),
                            ex
                    );
                }
            }
        }
    }

    /**
     * Inserts carry no selection, so the condition and arguments are null.
     */
    private void publishInsert(Uri uri, ContentValues values){
        Log.v(TAG, "Publishing insert operation to slave providers");
        publishOperation(getContext(), PublishOperation.INSERT, uri, values, null, null);
    }

    private void publishUpdate(Uri uri, ContentValues values, String condition, String[] args){
        Log.v(TAG, "Publishing update operation to slave providers");
        publishOperation(getContext(), PublishOperation.UPDATE, uri, values, condition, args);
    }

    /**
     * Deletes carry no content values, so values is null.
     */
    private void publishDelete(Uri uri, String condition, String[] args){
        Log.v(TAG, "Publishing deleteReg operation to slave providers");
        publishOperation(getContext(), PublishOperation.DELETE, uri, null, condition, args);
    }

    /**
     * Selects which ContentResolver call publishOperation makes for each partner.
     */
    public enum PublishOperation{
        INSERT,
        DELETE,
        UPDATE
    }

    /**
     * Build a Uri that could access to Shared Provider. This Uri has a PATH.
     * @param authority authority of the provider
     * @param path type of PATH's access. There're two kind of access:
     *                  provider info: to access to Provider Info table data
     *                  entry: to access to regular entry values
     * @return the Uri of the given authority and path
     */
    private static Uri buildUri(String authority, String path){
        // The path is passed through exactly as given, either the literal "proInfo" or the full
        // path of an incoming URI.
        return ProviderDiscovery.buildAuthorityUri(authority, path);
    }

    /**
     * Get the list of Shared Partners
     * @return the safe and enabled partner providers
     */
    private List<ProviderInfo2> getPartnerProviders(){
        //Get all shared installed providers
        List<ProviderInfo> sharedProviderList = ProviderDiscovery.findProviders(
                getContext(),
                masterAuthority,
                SharedProvider.class
        );

        // A partner must pass two filters. It must pass SecurityValidator.validateProvider, or it
        // is skipped as UNSAFE. It must also hold an info record for itself in its own table, or
        // it is skipped as DISABLED. The list keeps the order returned by findProviders.
        List<ProviderInfo2> partnerProviderList = new ArrayList<>();
        ProviderInfo2 partnerProviderInfo;
        for(ProviderInfo pInfo : sharedProviderList){
            Log.v(TAG, "Founded installed provider with authority: ["
                    + pInfo.authority + "] and package name: [" + pInfo.packageName + "]");
            try {
                // A failed validation skips only this provider. A ProviderException from
                // readProviderInfo below is not caught and aborts the whole lookup.
                SecurityValidator.validateProvider(getContext(), pInfo.authority);
            } catch (SecurityManagerException ex){
                Log.w(TAG,
                        "Omitting external provider [" + pInfo.authority + "] with status ["
                                + ProviderStatus.UNSAFE + "]",
                        ex
                );
                continue;
            }

            //The provider info entry is read only after security was validated
            partnerProviderInfo = readProviderInfo(pInfo.authority, pInfo.authority);
            // Master and slave authority are the same here, so the record is read from the
            // partner's own table about the partner itself.
            if (partnerProviderInfo == null){
                Log.w(TAG,
                        "Omitting external provider [" + pInfo.authority + "] with status ["
                                + ProviderStatus.DISABLED + "]");
            } else {
                partnerProviderList.add(partnerProviderInfo);
            }
        }
        Log.i(TAG, "Founded [" + partnerProviderList.size() + "] partner providers");
        return partnerProviderList;
    }

    /**
     * Remove the provider info entry linked with a provider with an invalid status.
     *
     * @param authority authority of the entry to remove
     */
    private void removeProviderInfo(String authority) {
        // Deletes from the local "provInfo" table through the superclass directly, not through the
        // ContentResolver. This avoids both the calling-package check and a second URI dispatch
        // while findMasterAuthority is running under LOCK.
        Uri providerUri = buildUri(masterAuthority, "proInfo");
        String providerSelection = ProviderColumns.PROVIDER_NAME + "=?";
        try{
            int rows = super.keyValueDelete(
                    providerUri, "provInfo", "_id",
                    providerSelection, new String[]{ authority }
            );
            // Failure to remove the record is only logged. Zero rows or a ProviderException never
            // stops the master search.
            if (rows == 0){
                Log.w(TAG, "Could not remove useless Provider Info entry [" + authority + "]");
            }
        }catch (ProviderException ex){
            Log.w(TAG, "Could not remove useless Provider Info entry [" + authority + "]", ex);
        }
    }

    private boolean isEntryUri(Uri uri){
        // getType throws ProviderException for any URI it cannot classify, so an unknown URI fails
        // here with that exception.
        String type = getType(uri);
        return type.equals("vnd.android.cursor.dir/vnd.com.bbva.sl.ar.entry")
                || type.equals("vnd.android.cursor.item/vnd.com.bbva.sl.ar.entry");
    }

    private boolean isProviderInfoUri(Uri uri){
        String type = getType(uri);
        return type.equals("vnd.android.cursor.dir/vnd.com.bbva.sl.ar.proInfo")
                || type.equals("vnd.android.cursor.item/vnd.com.bbva.sl.ar.proInfo");
    }

    /**
     * Find the master provider from the ProviderInfo's table
     *
     * @return the master authority
     */
    private String findMasterAuthority(){
        // Entries are visited in PriorityComparator order. A null entry aborts with
        // ERR_MNG_NULL_MASTER_PROVIDER. An entry equal to this provider's masterAuthority wins at
        // once without a status check. Otherwise the first entry whose status is OK becomes
        // master, and entries with another status are deleted from the local table. For example,
        // sorted [B uninstalled, A own, C ok] deletes B and returns A, so this provider publishes.
        // Sorted [C ok, A own] returns C, so it does not.
        List<ProviderInfo2> providerInfoList = getProviderInfoList();
        String authority;
        for (int index = 0; index < providerInfoList.size(); index++){
            ProviderInfo2 providerInfo = providerInfoList.get(index);
            if (providerInfo == null){
                Log.e(TAG, "Could not found Master Provider Info");
                throw new ProviderException(ErrorCode.ERR_MNG_NULL_MASTER_PROVIDER,
                        "Could not found Master Provider Info");
            }
            authority = providerInfo.getAuthorityName();
            if (authority.equals(masterAuthority)) {
                //If authority matches with master provider,
                //then returns master authority directly
                //without verification
                Log.v(TAG, "Caller provider is the master");
                return masterAuthority;
            }

            ProviderStatus status = getProviderStatus(authority);
            if (status == ProviderStatus.OK) {
                //If the first authority exists, then return the authority
                //If not, delete the invalid authority and inspect the next
                Log.v(TAG, "Master Provider: " + authority);
                return authority;
            }
            Log.v(TAG, "Removing existing Provider [" + authority + "] with invalid status [" + status + "]");
            // Only the database row is removed. The in-memory list being iterated is unchanged, so
            // the index stays valid.
            removeProviderInfo(authority);
        }
        Log.e(TAG, "Could not found Master Provider Info");
        throw new ProviderException(ErrorCode.ERR_MNG_UNKNOWN_MASTER_PROVIDER,
                "Could not found Master Provider Info"
        );
    }

    private List<ProviderInfo2> getProviderInfoList(){
        // Reads every row of the local "provInfo" table with no selection, projection or sort
        // order.
        Cursor cursor = super.keyValueQuery(
                            buildUri(masterAuthority, "proInfo"),
                            "provInfo",
                            null,
                            null,
                            null,
                            null,
                            null
                    );
        List<ProviderInfo2> infoList;
        try {
            infoList = ProviderInfo2.listFromCursor(cursor);
        } catch (CursorParsingException ex) {
            // The parsing error code is kept, but the message describes the master check.
            throw new ProviderException(ex.getError(),
                    "Error checking if authority [" + masterAuthority + "] belongs to master provider",
                    ex
            );
        }
        // An empty table is an error, so findMasterAuthority always receives at least one entry.
        if (infoList.isEmpty()){
            Log.e(TAG, "Could not found authorities info");
            throw new ProviderException(ErrorCode.ERR_MNG_EMPTY_PARTNERS_INFO,
                    "Could not found authorities info");
        }
        // Sorting by priority decides which installed provider is considered master first.
        Collections.sort(infoList, new PriorityComparator());
        return infoList;
    }

    private static void validateUri(Uri uri){
        // Called first by getType and by every CRUD method, so a null URI fails with
        // ERR_PVDR_NULL_URI before any other work.
        if (uri == null){
            Log.e(TAG, "Null uri");
            throw new ProviderException(ErrorCode.ERR_PVDR_NULL_URI, "Null uri");
        }
    }

    /**
     * Resolves the status of the provider with the given authority
     *
     * @param authority authority of the provider
     * @return the provider status
     */
    public ProviderStatus getProviderStatus(String authority){
        // There are four outcomes. UNINSTALLED means the authority is not installed. DISABLED
        // means the provider has no info record for itself. UNSAFE means reading that record
        // raised SecurityManagerException. OK covers everything else. A ProviderException from the
        // read is not caught.
        if (!ProviderDiscovery.hasProvider(getContext(), authority)) {
            return ProviderStatus.UNINSTALLED;
        }
        try{
            ProviderInfo2 providerInfo = readProviderInfo(authority, authority);
            if (providerInfo == null){
                return ProviderStatus.DISABLED;
            }
        } catch (SecurityManagerException ex){
            Log.w(TAG, "Access blocked: Perform read to unsafe Provider [" + authority + "]", ex);
            return ProviderStatus.UNSAFE;
        }
        return ProviderStatus.OK;
    }

    @Override
    public String getType(Uri uri) {
        validateUri(uri);

        //Example: content://<== SCHEME
        //         com.example.entries/<== AUTHORITY, aka domain name
        //         entry/<== PATH
        //         34 <== Optional id, for specified rows

        //Rescue the path
        if (uri.toString().matches(String.format("^content://.+/%s$", "entry"))){
            //Check for entry path
            return "vnd.android.cursor.dir/vnd.com.bbva.sl.ar.entry";
        } else if (uri.toString().matches(String.format("^content://.+/%s/\\d+$", "entry"))){
            //Check for entry with id path
            return "vnd.android.cursor.item/vnd.com.bbva.sl.ar.entry";
        } else if (uri.toString().matches(String.format("^content://.+/%s$", "proInfo"))){
            //Check for provider info path
            return "vnd.android.cursor.dir/vnd.com.bbva.sl.ar.proInfo";
        } else if (uri.toString().matches(String.format("^content://.+/%s/\\d+$", "proInfo"))){
            //Check for provider info with id path
            return "vnd.android.cursor.item/vnd.com.bbva.sl.ar.proInfo";
        }
        throw new ProviderException(ErrorCode.ERR_PVDR_UNKNOWN_URI, unknownUriMessage(uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        validateUri(uri);
        Log.v(TAG, "Processing shared DELETE received by pkgname: " + getContext().getPackageName());
        // The caller check happens after URI validation and before LOCK is taken.
        verifyCallingPackage();

        int rows;

        synchronized (LOCK){
            if (isEntryUri(uri)) {
                // The local delete runs first. findMasterAuthority is then called even when
                // nothing was deleted, so it may still prune stale info records or throw.
                rows = super.delete(uri, selection, selectionArgs);
                String master = findMasterAuthority();
                // Replication happens only from the master and only when rows were actually
                // removed. This stops slaves from re-publishing changes they received.
                if (rows != 0 && masterAuthority.equals(master)) {
                    Log.v(TAG, "Master provider publishes DELETE to slave providers");
                    publishDelete(uri, selection, selectionArgs);
                }
            } else if (isProviderInfoUri(uri)) {
                // Provider info deletions stay local to this provider's table.
                rows = keyValueDelete(uri, "provInfo", "_id",
                        selection, selectionArgs);
            } else {
                throw new ProviderException(ErrorCode.ERR_PVDR_UNKNOWN_URI, unknownUriMessage(uri));
            }
        }


        // A zero result is only logged and returned to the caller as is.
        if (rows == 0){
            Log.w(TAG, "Shared DELETE finished with invalid [" + rows + "] result");
        } else {
            Log.v(TAG, "Shared DELETE finished successfully [" + rows + " row/s deleted]");
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        validateUri(uri);
        Uri rowUri;
        Log.v(TAG, "Processing shared INSERT received by pkgname: " + getContext().getPackageName());

        verifyCallingPackage();

        synchronized (LOCK){
            if (isEntryUri(uri)) {
                // A null row URI from the local insert suppresses publishing. findMasterAuthority
                // still runs either way.
                rowUri = super.insert(uri, values);
                String master = findMasterAuthority();
                if (rowUri != null && masterAuthority.equals(master)) {
                    Log.v(TAG, "Master provider publishes INSERT to slave providers");
                    publishInsert(uri, values);
                }
            } else if (isProviderInfoUri(uri)) {
                // Provider info records are inserted locally only and are never replicated.
                rowUri = keyValueInsert(uri, "provInfo", values);

            } else {
                throw new ProviderException(ErrorCode.ERR_PVDR_UNKNOWN_URI, unknownUriMessage(uri));
            }
        }

        if (rowUri == null){
            Log.w(TAG, "Shared INSERT finished with invalid [null] result");
        } else {
            Log.v(TAG, "Shared INSERT finished successfully [" + rowUri.toString() + "]");
        }
        return rowUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        validateUri(uri);
        Log.d(TAG, "Received Uri: " + uri.toString() + ", UID: " + Binder.getCallingUid());

        verifyCallingPackage();

        // Queries are read-only and are never published. The cursor is returned while the lock is
        // held, but the caller reads it after the lock is released.
        synchronized (LOCK){
            if (isEntryUri(uri)) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            } else if (isProviderInfoUri(uri)) {
                return keyValueQuery(
                        uri, "provInfo", "_id", projection,
                        selection, selectionArgs, sortOrder);
            }
        }

        throw new ProviderException(ErrorCode.ERR_PVDR_UNKNOWN_URI, unknownUriMessage(uri));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        validateUri(uri);
        Log.v(TAG, "Processing shared UPDATE received by pkgname: " + getContext().getPackageName());

        verifyCallingPackage();

        int rows;
        synchronized (LOCK){
            if (isEntryUri(uri)) {
                // This mirrors the order in insert and delete: local update first, then master
                // resolution, then publishing only from the master with a nonzero row count.
                rows = super.update(uri, values, selection, selectionArgs);
                String master = findMasterAuthority();
                if (rows != 0 && masterAuthority.equals(master)) {
                    Log.v(TAG, "Master provider publishes UPDATE to slave providers");
                    publishUpdate(uri, values, selection, selectionArgs);
                }
            } else if (isProviderInfoUri(uri)) {
                // Provider info updates are applied to the local "provInfo" table only.
                rows = keyValueUpdate(uri, "provInfo", "_id",
                        values, selection, selectionArgs);
            } else {
                throw new ProviderException(
                        ErrorCode.ERR_PVDR_UNKNOWN_URI,
                        unknownUriMessage(uri));
            }
        }

        // Zero updated rows is logged as a warning but is not an error.
        if (rows == 0){
            Log.w(TAG, "Shared UPDATE finished with invalid [" + rows + "] result");
        } else {
            Log.v(TAG, "Shared UPDATE finished successfully [" + rows + " row/s updated]");
        }
        return rows;
    }
}
