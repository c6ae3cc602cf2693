/*
 * Asks for Android runtime permissions on behalf of one Activity and reports the outcome through a
 * Continuation. requirePermissions stores the explanation and continuation, requests only the
 * permissions not yet granted, and returns whether a system request was started. The Activity must
 * pass its permission results to onRequestPermissionsResult. On the first refusal, a dialog shows
 * the explanation and offers another request, or the app settings screen when the system will not
 * show its prompt. A second refusal, or the dialog's negative button, rejects, which finishes the
 * Activity unless the continuation opts out.
 */
package tv.privara.frontstagesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.util.GdxHelper;

public class PermissionManager {
    private String mExplanation = null;
    private boolean mExplained = false;
    private Continuation mContinuation;
    private final Activity mActivity;

    /**
     * By default callbacks run on the Gdx thread, the Activity finishes on rejection, and both
     * callbacks do nothing.
     */
    public static abstract class Continuation {
        public boolean runOnGdxThread() { return true; }
        public boolean finishOnRejected() { return true; }
        public void onPermissionsGranted() {}
        public void onPermissionsRejected() {}
    }

    public PermissionManager(Activity activity) {
        mActivity = activity;
    }

    /** Handles activity's permissions request for Android starting at SDK 23. */
    public boolean requirePermissions(String explanation, Continuation continuation, String... permissions) {
        // Below API 23 permissions are granted at install time. The granted callback then runs
        // directly on the caller's thread, without consulting runOnGdxThread.
        if (!TheApplication.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
            if (continuation != null) {
                continuation.onPermissionsGranted();
            }

            return false;
        }

        // This state is read by later result callbacks, and a new call replaces whatever was
        // pending.
        mContinuation = continuation;
        mExplanation = explanation;
        mExplained = false;

        return requirePermissions(permissions);
    }

    private List<String> getRequestedPermissions(String[] permissions) {
        List<String> requestedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestedPermissions.add(permission);
            }
        }

        return requestedPermissions;
    }

    private boolean requirePermissions(String... permissions) {
        List<String> requestedPermissions = getRequestedPermissions(permissions);
        // When everything is already granted, the granted callback runs at once on the calling
        // thread and no request is made.
        if (requestedPermissions.isEmpty()) {
            if (mContinuation != null) {
                mContinuation.onPermissionsGranted();
            }

            return false;
        }

        // Always uses request code 0, and onRequestPermissionsResult ignores the code.
        ActivityCompat.requestPermissions(mActivity, requestedPermissions.toArray(new String[requestedPermissions.size()]), 0);

        return true;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array counts as not granted. A single denied entry also fails, so
        // [GRANTED, DENIED] gives false.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            runContinuation(true);
        }
        else {
            // Limits the explanation dialog to one showing per public requirePermissions call.
            if (!mExplained) {
                mExplained = true;
                boolean willShowPermissionDialog = false;

                for (String permission : permissions) {
                    // If no permission would get a system rationale prompt, the OK button opens
                    // the app settings screen instead of asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                        willShowPermissionDialog = true;
                        break;
                    }
                }

                final String[] permissionsFinal = permissions;
                final boolean willShowPermissionDialogFinal = willShowPermissionDialog;

                new AlertDialog.Builder(mActivity)
                    .setMessage(mExplanation)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (willShowPermissionDialogFinal) {
                                // Asks again using the permissions from this result, which are
                                // filtered again. mExplained stays true, so a second refusal
                                // rejects without another dialog.
                                requirePermissions(permissionsFinal);
                            }
                            else {
                                startSettingsActivity();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runContinuation(false);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            }
            else {
                runContinuation(false);
            }
        }
    }

    private void startSettingsActivity() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
            intent.setData(uri);
            mActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // App should be closed if there is no
            // application details activity
            mActivity.finish();
        }
    }

    private void runContinuation(final boolean granted) {
        // Without a continuation nothing happens, not even finishing the Activity.
        if (mContinuation == null) {
            return;
        }

        if (mContinuation.runOnGdxThread()) {
            GdxHelper.runOnGdxThread(new Runnable() {
                @Override
                public void run() {
                    if (granted) {
                        mContinuation.onPermissionsGranted();
                    }
                    else {
                        mContinuation.onPermissionsRejected();
                    }
                }
            });
        }
        else {
            if (granted) {
                mContinuation.onPermissionsGranted();
            }
            else {
                mContinuation.onPermissionsRejected();
            }
        }

        // The Activity is finished right away on this thread, possibly before the Gdx-thread
        // callback has run.
        if (!granted && mContinuation.finishOnRejected()) {
            mActivity.finish();
        }
    }
}
