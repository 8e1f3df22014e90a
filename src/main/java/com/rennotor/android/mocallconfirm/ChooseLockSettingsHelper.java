package com.rennotor.android.mocallconfirm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ChooseLockSettingsHelper {

    private Activity mActivity;
    private LockPatternUtils mLockPatternUtils;

    public ChooseLockSettingsHelper(Activity activity) {
        mActivity = activity;
        mLockPatternUtils = new LockPatternUtils(activity);
    }

    public LockPatternUtils utils() {
        return mLockPatternUtils;
    }

    /**
     * If a confirmation lock exists, launches an activity to confirm it.
     * 
     * @param request
     *            the request code to use when calling startActivityForResult().
     * @param message
     *            the message to display at the top of the dialog.
     * @param details
     *            the details to display at the bottom of the dialog.
     * @return true if we launched an activity to confirm credentials.
     */
    protected boolean launchConfirmationActivity(int request,
            CharSequence message, CharSequence details) {

        SharedPreferences sharedPref =
                mActivity.getSharedPreferences("secure", Context.MODE_PRIVATE);
        LockPatternUtils.SecureMode mode = LockPatternUtils.SecureMode.values()[
                sharedPref.getInt("mode", LockPatternUtils.SecureMode.NOSECURE.ordinal())];
        boolean launched = false;

        switch (mode) {
            case PATTERN:
                launched = confirmPattern(request, message, details);
                break;
            case NUMERIC:
            case ALPHABETIC:
            case ALPHANUMERIC:
                launched = confirmPassword(request);
                break;
            case NOSECURE:
                launched = false;
                break;
        }

        return launched;
    }

    private boolean confirmPattern(int request, CharSequence message, CharSequence details) {

        // PATTERN mode alone is not enough. With no saved pattern (a missing or empty file), no
        // screen is launched and the caller treats the user as confirmed.
        final boolean required = mLockPatternUtils.isLockPatternEnabled() &&
                mLockPatternUtils.savedPatternExists();
        if (!required) return false;

        Intent intent = new Intent(mActivity, ConfirmLockPattern.class);
        // These extra keys must match the ones ConfirmLockPattern reads and the ones MoReceiver
        // sends.
        intent.putExtra("com.appassionato7.mocallconfirm.ConfirmLockPattern.header", message);
        intent.putExtra("com.appassionato7.mocallconfirm.ConfirmLockPattern.footer", details);
        mActivity.startActivityForResult(intent, request);
        return true;
    }

    private boolean confirmPassword(int request) {
        return true;
    }

}
