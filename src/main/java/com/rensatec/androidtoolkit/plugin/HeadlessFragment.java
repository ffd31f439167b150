/*
 * Bridges commands that are not fragments to Android's activity-result and permission callbacks. A
 * static method fills a new fragment with either an intent or permissions, plus a listener, and
 * attaches it; onCreate starts the request, and the matching callback removes the fragment and
 * then notifies the listener.
 */
package com.rensatec.androidtoolkit.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensatec.androidtoolkit.plugin.activity.ActivityResultListener;
import com.rensatec.androidtoolkit.plugin.permission.PermissionManager;
import com.rensatec.androidtoolkit.plugin.permission.PermissionResultListener;

/**
 * A fragment without a view that starts one activity or one permission request and hands the
 * answer to its listener, then removes itself.
 */
@SuppressWarnings("deprecation")
public class HeadlessFragment extends Fragment {

    /**
     * The same code is used for both kinds of request, and the callbacks never compare it, since
     * each fragment starts one request.
     */
    private static final int REQUEST_CODE = 0x4c50;

    private Intent mIntent;
    private String[] mPermissions;
    private ActivityResultListener mResultListener;
    private PermissionResultListener mPermissionListener;

    public static void startForResult(Activity activity, Intent intent, ActivityResultListener listener) {
        HeadlessFragment fragment = new HeadlessFragment();
        fragment.mIntent = intent;
        fragment.mResultListener = listener;
        attach(activity, fragment);
    }

    public static void askPermissions(Activity activity, String[] permissions,
                                          PermissionResultListener listener) {
        HeadlessFragment fragment = new HeadlessFragment();
        fragment.mPermissions = permissions;
        fragment.mPermissionListener = listener;
        attach(activity, fragment);
    }

    /**
     * The activity must be a FragmentActivity or the cast throws. commitNow adds the fragment
     * synchronously, so its onCreate and the request start at once, and allowing state loss lets
     * this happen even after the activity has saved its state.
     */
    private static void attach(Activity activity, HeadlessFragment fragment) {
        // Background commands (MODE_BACKGROUND) get here off the main thread, where fragments can't be added.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts this same call to the main thread, where the check passes.
            new Handler(Looper.getMainLooper()).post(() -> attach(activity, fragment));
            return;
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, null).commitNowAllowingStateLoss();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent takes precedence over permissions, and a fragment given neither does nothing
        // and stays attached.
        if (mIntent != null) {
            startActivityForResult(mIntent, REQUEST_CODE);
        } else if (mPermissions != null) {
            requestPermissions(mPermissions, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is removed before the listener is called; the request code is not checked.
        detach();
        if (mResultListener == null) {
            return;
        }
        // Only RESULT_OK counts as success: RESULT_CANCELED or any custom code goes to onCancel,
        // and the data is dropped.
        if (resultCode == Activity.RESULT_OK) {
            mResultListener.onSuccess(data);
        } else {
            mResultListener.onCancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        detach();
        if (mPermissionListener != null) {
            // The report is built against the permissions first asked for, not the array passed
            // back.
            mPermissionListener.onRequestPermissionFinish(
                    PermissionManager.report(requireActivity(), mPermissions, grantResults));
        }
    }

    private void detach() {
        // The commit is asynchronous, and allowing state loss avoids an IllegalStateException when
        // the answer arrives after the activity has saved its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
