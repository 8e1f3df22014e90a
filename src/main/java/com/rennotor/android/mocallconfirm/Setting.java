/*
 * A preference screen for the pattern lock: an on/off switch, visible-pattern and tactile-feedback
 * toggles, and an about dialog. On creation it first asks ChooseLockSettingsHelper to confirm the
 * existing pattern, and the answer arrives in onActivityResult. The confirmed state survives
 * rotation through the saved instance state. populatePreference rebuilds the whole screen from
 * LockPatternUtils each time it is needed. The class also holds the static pending-call flag that
 * MoReceiver reads and clears.
 */
package com.rennotor.android.mocallconfirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Displays preferences for application security.
 */
public class Setting extends PreferenceActivity {

    // Preference keys
    private static final String KEY_ON_OFF = "onoff";
    private static final String KEY_VISIBLE_PATTERN = "visiblepattern";
    private static final String KEY_TACTILE_FEEDBACK_ENABLED = "unlock_tactile_feedback";
    private static final String KEY_ABOUT = "About";

    // Saved instance state key
    private static final String PASSWORD_CONFIRMED = "password_confirmed";

    /**
     * Only a result carrying this request code and RESULT_OK marks the screen as confirmed.
     */
    private static final int CONFIRM_EXISTING_REQUEST = 100;

    private LockPatternUtils mLockPatternUtils;
    /**
     * Becomes true once the pattern has been confirmed or none is required; onPause and
     * onSaveInstanceState both depend on it.
     */
    private boolean mPasswordConfirmed = false;

    /**
     * Asks for the existing pattern first, unless it was already confirmed
     * or none is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLockPatternUtils = new LockPatternUtils(this);

        if (savedInstanceState != null) {
            mPasswordConfirmed = savedInstanceState.getBoolean(PASSWORD_CONFIRMED);
        }
        if (!mPasswordConfirmed) {
            ChooseLockSettingsHelper helper = new ChooseLockSettingsHelper(this);
            // When this returns true a confirmation screen was started, so the preferences stay
            // empty until onActivityResult fills them.
            if (!helper.launchConfirmationActivity(CONFIRM_EXISTING_REQUEST, null, null)) {
                // If this returns false, it means no password confirmation is required.
                mPasswordConfirmed = true;
                populatePreference();
            }
        }else{
            populatePreference();
        }
    }

    @Override
    protected void onResume() {
        // Refresh UI
        super.onResume();
        // Rebuilding on every resume makes the screen show changes made elsewhere, such as a
        // pattern saved in the chooser.
        populatePreference();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once confirmed with a pattern active, leaving the screen closes it, so reopening asks
        // for the pattern again. This includes opening the pattern chooser from here, but not a
        // rotation, which recreates the screen with the confirmed state.
        if (mPasswordConfirmed && mLockPatternUtils.isLockPatternEnabled()
                && !isChangingConfigurations()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so we don't force the user to re-enter their password if they
        // rotate the screen
        outState.putBoolean(PASSWORD_CONFIRMED, mPasswordConfirmed);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        final String key = preference.getKey();

        if (KEY_ON_OFF.equals(key)) {
            // By the time of this click the checkbox has already toggled, so isChecked gives the
            // requested new state.
            boolean toState = mOnOff.isChecked();
            if (toState){
                // The box is unchecked again because pattern mode is only on once the chooser
                // saves a pattern; the tutorial runs first if no pattern was ever saved.
                mOnOff.setChecked(false);
                boolean showTutorial = !mLockPatternUtils.isPatternEverChosen();
                Intent intent = new Intent();
                intent.setClass(this, showTutorial
                        ? ChooseLockPatternTutorial.class
                        : ChooseLockPattern.class);
                intent.putExtra("key_lock_method", "pattern");
                intent.putExtra("confirm_credentials", false);
                startActivity(intent);
            }else{
                mLockPatternUtils.clearLock();
                populatePreference();
            }
        } else if (KEY_VISIBLE_PATTERN.equals(key)) {
            mLockPatternUtils.setVisiblePatternEnabled(isToggled(preference));
        } else if (KEY_TACTILE_FEEDBACK_ENABLED.equals(key)) {
            mLockPatternUtils.setTactileFeedbackEnabled(isToggled(preference));
        } else if (KEY_ABOUT.equals(key)) {
            showAbout();
        }
        // Returning false leaves the default handling of the click in place.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled confirmation, closes the screen, so the settings
        // are never shown unconfirmed.
        if (requestCode == CONFIRM_EXISTING_REQUEST && resultCode == Activity.RESULT_OK) {
            mPasswordConfirmed = true;
            populatePreference();
        }else{
            finish();
        }
    }

    /**
     * Removes every preference and re-adds them from XML in a fixed order: the switch, then the
     * pattern options only while pattern mode is on, then about.
     */
    private void populatePreference() {
        // Clear any previously added preferences.
        PreferenceScreen root = getPreferenceScreen();
        if (root != null) {
            root.removeAll();
        }
        addPreferencesFromResource(R.xml.pattern_on_off);
        mOnOff = (CheckBoxPreference)findPreference(KEY_ON_OFF);
        // mOnOff is assigned here, so onPreferenceTreeClick relies on this method having run
        // before any click.
        mOnOff.setChecked(mLockPatternUtils.isLockPatternEnabled());

        if (mLockPatternUtils.isLockPatternEnabled()) {
            addPreferencesFromResource(R.xml.security_settings_pattern);
            CheckBoxPreference visiblePattern = (CheckBoxPreference)findPreference(KEY_VISIBLE_PATTERN);
            visiblePattern.setChecked(mLockPatternUtils.isVisiblePatternEnabled());

            CheckBoxPreference tactileFeedback = (CheckBoxPreference)findPreference(KEY_TACTILE_FEEDBACK_ENABLED);
            tactileFeedback.setChecked(mLockPatternUtils.isTactileFeedbackEnabled());
        }
        addPreferencesFromResource(R.xml.about);
    }

    private CheckBoxPreference mOnOff;

    /**
     * @param preference The checkbox preference
     * @return Whether the checkbox is checked.
     */
    private boolean isToggled(Preference preference) {
        return ((CheckBoxPreference) preference).isChecked();
    }

    /**
     * The flag lives in its own "pending-call" preferences file, apart from "secure", and defaults
     * to false.
     */
    public static boolean getFlag(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("pending-call", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("pending-call", false);
    }

    public static void setFlag(Context context, boolean flag) {
        SharedPreferences sharedPref = context.getSharedPreferences("pending-call", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pending-call", flag);
        editor.apply();
    }

    private void showAbout(){
        // The neutral button's listener is empty; pressing it only dismisses the dialog.
        String about = "Call Confirmation\nVersion 1.3\n\nAcme Apps";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.about)
            .setMessage(about)
            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.about);
        alert.show();
    }


}
