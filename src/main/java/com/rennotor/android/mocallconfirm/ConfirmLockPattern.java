/*
 * Checks a drawing against the saved pattern. A match places the held call when the intent carries
 * a number, then returns RESULT_OK; a miss counts toward a timed lockout. The deadline is stored
 * by LockPatternUtils, so onCreate reads it and a screen opened mid-lockout starts disabled with
 * the countdown running.
 */
package com.rennotor.android.mocallconfirm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.widget.TextView;

import com.rennotor.android.frameworks.LockPatternView;

import java.util.List;

/**
 * Asks for the saved pattern. Started for a result by ChooseLockSettingsHelper, or by MoReceiver
 * for a cancelled call, which the right pattern places again.
 */
public class ConfirmLockPattern extends Activity implements LockPatternView.OnPatternListener {

    // The same keys that ChooseLockSettingsHelper and MoReceiver put.
    public static final String HEADER_TEXT = "com.appassionato7.mocallconfirm.ConfirmLockPattern.header";
    public static final String FOOTER_TEXT = "com.appassionato7.mocallconfirm.ConfirmLockPattern.footer";

    private LockPatternUtils mLockPatternUtils;
    private LockPatternView mLockPatternView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    /**
     * Counts failures for this screen instance only; reset when a lockout countdown finishes.
     */
    private int mNumWrongConfirmAttempts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLockPatternUtils = new LockPatternUtils(this);

        setContentView(R.layout.confirm_lock_pattern);
        new AdmobAd(this);

        mHeaderTextView = findViewById(R.id.headerText);
        mFooterTextView = findViewById(R.id.footerText);
        mLockPatternView = findViewById(R.id.lockPattern);
        // Visible pattern off means stealth mode, so the path is hidden unless marked wrong.
        mLockPatternView.setInStealthMode(!mLockPatternUtils.isVisiblePatternEnabled());
        mLockPatternView.setTactileFeedbackEnabled(mLockPatternUtils.isTactileFeedbackEnabled());
        mLockPatternView.setOnPatternListener(this);
        showTexts();

        long deadline = mLockPatternUtils.getLockoutAttemptDeadline();
        // Zero means no lockout is stored; otherwise the countdown resumes with the time left.
        if (deadline != 0) {
            handleAttemptLockout(deadline);
        }
    }

    private void showTexts() {
        CharSequence header = getIntent().getCharSequenceExtra(HEADER_TEXT);
        // Without a header extra the default prompt is shown; a missing footer extra leaves the
        // footer empty.
        mHeaderTextView.setText(header != null ? header : getText(R.string.lockpattern_need_to_unlock));
        mFooterTextView.setText(getIntent().getCharSequenceExtra(FOOTER_TEXT));
    }

    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (mLockPatternUtils.checkPattern(pattern)) {
            // The number is present only when started for an outgoing call.
            String number = getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (number != null) {
                // Lets MoReceiver pass this one call.
                Setting.setFlag(this, true);
                startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
            }
            setResult(RESULT_OK);
            finish();
            return;
        }
        mLockPatternView.setPatternWrong();
        mHeaderTextView.setText(R.string.lockpattern_need_to_unlock_wrong);
        // Patterns too short to be a real try are shown as wrong but not counted.
        if (pattern.size() >= LockPatternUtils.MIN_PATTERN_REGISTER_FAIL
                && ++mNumWrongConfirmAttempts >= LockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT) {
            // The returned deadline is also stored, so a new confirm screen opened before it
            // passes starts locked.
            handleAttemptLockout(mLockPatternUtils.setLockoutAttemptDeadline());
        }
    }

    private void handleAttemptLockout(long deadline) {
        mLockPatternView.clearPattern();
        mLockPatternView.setEnabled(false);
        // Runs until the deadline on the elapsedRealtime clock, ticking at
        // FAILED_ATTEMPT_COUNTDOWN_INTERVAL_MS.
        new CountDownTimer(deadline - SystemClock.elapsedRealtime(),
                LockPatternUtils.FAILED_ATTEMPT_COUNTDOWN_INTERVAL_MS) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, rounded down: 29,500 ms left shows 29.
                mFooterTextView.setText(getString(R.string.lockpattern_too_many_failed,
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // A full set of attempts is restored, and showTexts puts the intent's footer back
                // over the countdown.
                mNumWrongConfirmAttempts = 0;
                mLockPatternView.setEnabled(true);
                showTexts();
            }
        }.start();
    }

}
