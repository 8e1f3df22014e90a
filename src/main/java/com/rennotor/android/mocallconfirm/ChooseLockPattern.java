/*
 * Runs a two-step choice: the first long-enough drawing is held in mChosenPattern, and the next
 * either matches it, which saves it, enables pattern mode and finishes, or drops it and goes back
 * to the first step.
 */
package com.rennotor.android.mocallconfirm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rennotor.android.frameworks.LockPatternView;

import java.util.List;

/**
 * Records a new pattern: drawn once, then again to confirm it. The confirmed pattern is saved
 * and PATTERN mode turned on.
 */
public class ChooseLockPattern extends Activity implements LockPatternView.OnPatternListener {

    private LockPatternUtils mLockPatternUtils;
    private LockPatternView mLockPatternView;
    private TextView mHeaderText;
    // The first drawing, or null while none has been accepted.
    private List<LockPatternView.Cell> mChosenPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLockPatternUtils = new LockPatternUtils(this);
        setContentView(R.layout.choose_lock_pattern);
        mHeaderText = findViewById(R.id.headerText);
        mLockPatternView = findViewById(R.id.lockPattern);
        mLockPatternView.setOnPatternListener(this);
    }

    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A short first drawing is shown as wrong and not held, so the user stays at the first
        // step.
        if (mChosenPattern == null) {
            if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
                mLockPatternView.setPatternWrong();
                mHeaderText.setText(getString(R.string.lockpattern_recording_too_short,
                        LockPatternUtils.MIN_LOCK_PATTERN_SIZE));
            } else {
                mChosenPattern = pattern;
                // Cleared so the confirming drawing starts on an empty grid.
                mLockPatternView.clearPattern();
                mHeaderText.setText(R.string.lockpattern_need_to_confirm);
            }
        } else if (mChosenPattern.equals(pattern)) {
            mLockPatternUtils.saveLockPattern(pattern);
            mLockPatternUtils.setLockPatternEnabled(true);
            finish();
        } else {
            // The next drawing is treated as a new first one.
            mChosenPattern = null;
            mLockPatternView.setPatternWrong();
            mHeaderText.setText(R.string.lockpattern_no_match);
        }
    }

}
