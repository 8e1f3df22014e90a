package com.rennotor.android.mocallconfirm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.rennotor.android.frameworks.Lists;
import com.rennotor.android.frameworks.LockPatternView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Utilities for the lock pattern and its settings.
 */
public class LockPatternUtils {

    /**
     * The minimum number of dots in a valid pattern.
     */
    public static final int MIN_LOCK_PATTERN_SIZE = 4;
    public static final int MIN_PATTERN_REGISTER_FAIL = 3;

    /**
     * The maximum number of incorrect attempts before the user is prevented from trying again for
     * {@link #FAILED_ATTEMPT_TIMEOUT_MS}.
     */
    public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

    /**
     * The number of incorrect attempts before which we fall back on an alternative method of
     * verifying the user, and resetting their lock pattern.
     */
    public static final int FAILED_ATTEMPTS_BEFORE_RESET = 20;

    /**
     * How long the user is prevented from trying again after entering the wrong pattern too many
     * times.
     */
    public static final long FAILED_ATTEMPT_TIMEOUT_MS = 30000L;

    /**
     * The interval of the countdown for showing progress of the lockout.
     */
    public static final long FAILED_ATTEMPT_COUNTDOWN_INTERVAL_MS = 1000L;

    private final Context mContext;

    /**
     * Static, so all instances and callers share the path set by the most recent constructor. It
     * stays null until some instance has been created.
     */
    private static File sLockPatternFile;

    public LockPatternUtils(Context context) {
        mContext = context;
        sLockPatternFile = mContext.getFileStreamPath("pattern");
    }

    /**
     * Check to see if a pattern matches the saved pattern. If no pattern exists, always returns
     * true.
     * @param pattern The pattern to check.
     * @return Whether the pattern matches the stored one.
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        // Outcomes: an empty file falls through to true; a missing file returns true; any other
        // exception returns false; otherwise the stored bytes are compared.
        try {
            RandomAccessFile raf = new RandomAccessFile(sLockPatternFile, "r");
            final byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            if (got > 0) {
                // The file holds the pattern's digest, 20 bytes with SHA-1, and the candidate is
                // hashed the same way. A null pattern hashes to null, which never equals the
                // stored array.
                return Arrays.equals(stored, patternToHash(pattern));
            }
        } catch (FileNotFoundException e) {
            // True only if the file really is absent. A file that exists but cannot be opened
            // rejects every pattern.
            return !sLockPatternFile.exists();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Check to see if the user has stored a lock pattern.
     * @return Whether a saved pattern exists.
     */
    public boolean savedPatternExists() {
        // Reading one byte tells an empty file, which clearLock leaves behind, apart from a saved
        // pattern. Any failure counts as no pattern.
        try {
            RandomAccessFile raf = new RandomAccessFile(sLockPatternFile, "r");
            try {
                raf.readByte();
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Return true if the user has ever chosen a pattern.  This is true even if the pattern is
     * currently cleared.
     * 
     * @return True if the user has ever chosen a pattern.
     */
    public boolean isPatternEverChosen() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        return sharedPref.getBoolean("ever_chosen_key", false);
    }

    /**
     * Clear any lock pattern.
     */
    public void clearLock() {
        // Mode is switched off before the file is truncated. ever_chosen_key stays true, because
        // saveLockPattern sets it even for null.
        setLockPatternEnabled(false);
        saveLockPattern(null);
    }

    /**
     * Save a lock pattern.
     * @param pattern The new pattern to save.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        byte[] hash = patternToHash(pattern);
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Set before the file write and even when pattern is null, so a failed write still marks
        // the pattern as chosen.
        editor.putBoolean("ever_chosen_key", true); // a mark pattern ever chosen
        editor.apply();

        try {
            // Mode rw does not truncate, so the hash overwrites from offset 0 and any longer old
            // content after it remains. The null case empties the file with setLength(0).
            RandomAccessFile raf = new RandomAccessFile(sLockPatternFile, "rw");
            if (pattern == null) {
                raf.setLength(0);
            } else {
                raf.write(hash, 0, hash.length);
            }
            raf.close();
        } catch ( Exception e ) {
            // Write failures are only printed, and the caller is not told.
            e.printStackTrace();
        }
    }


    /**
     * Deserialize a pattern.
     * @param string The pattern serialized with {@link #patternToString}
     * @return The pattern.
     */
    static public List<LockPatternView.Cell> stringToPattern(String string) {
        // Each byte is a cell index row*3+column on a 3x3 grid. For example, byte 5 gives row 1,
        // column 2. Bytes come from the platform default charset.
        List<LockPatternView.Cell> result = Lists.newArrayList();

        final byte[] bytes = string.getBytes();
        for (byte b : bytes) {
            result.add(LockPatternView.Cell.of(b / 3, b % 3));
        }
        return result;
    }

    /**
     * Serialize a pattern.
     * @param pattern The pattern.
     * @return The pattern in string form.
     */
    static public String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Index range is 0 to 8. For example, cell (2,1) becomes 7.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(res);
    }

    /*
     * Generate an SHA-1 hash for the pattern. If SHA-1 is unavailable the
     * unhashed pattern bytes are returned.
     * @param pattern the gesture pattern.
     * @return the hash of the pattern in a byte array.
     */
    static private byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        // A null result is never written, because saveLockPattern empties the file instead.
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // The same encoding as patternToString, so the digest covers the ordered cell indices.
            // Changing it makes every stored pattern fail to match.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(res);
        } catch (NoSuchAlgorithmException nsa) {
            // Without SHA-1 the raw indices are stored, so the stored length equals the pattern
            // size rather than 20.
            return res;
        }
    }

    /**
     * @return Whether the lock pattern is enabled.
     */
    public boolean isLockPatternEnabled() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        SecureMode mode = SecureMode.values()[sharedPref.getInt("mode", SecureMode.NOSECURE.ordinal())];
        return mode == SecureMode.PATTERN;
    }

    /**
     * Static method
     * @return Whether the lock pattern is enabled.
     * @param context
     */
    public static boolean isLockPatternEnabledEx(Context context) {
        // For callers that only have a Context, such as the broadcast receiver. It reads the mode
        // only and does not touch the pattern file.
        SharedPreferences sharedPref = context.getSharedPreferences("secure", context.MODE_PRIVATE);
        SecureMode mode = SecureMode.values()[sharedPref.getInt("mode", SecureMode.NOSECURE.ordinal())];
        return mode == SecureMode.PATTERN;
    }

    /**
     * Set whether the lock pattern is enabled.
     * @param enabled Whether locking is enabled.
     */
    public void setLockPatternEnabled(boolean enabled) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (enabled) {
            // Stored as an ordinal, so it depends on the SecureMode declaration order.
            editor.putInt("mode", SecureMode.PATTERN.ordinal());
        } else {
            editor.putInt("mode", SecureMode.NOSECURE.ordinal());
        }
        editor.apply();
    }

    /**
     * @return Whether the visible pattern is enabled.
     */
    public boolean isVisiblePatternEnabled() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        return sharedPref.getBoolean("visible", true);
    }

    /**
     * Set whether the visible pattern is enabled.
     * @param enabled Whether to enable visible pattern.
     */
    public void setVisiblePatternEnabled(boolean enabled) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("visible", enabled);
        editor.apply();
    }

    /**
     * @return Whether tactile feedback for the pattern is enabled.
     */
    public boolean isTactileFeedbackEnabled() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        return sharedPref.getBoolean("feedback", false);
    }

    /**
     * Set whether tactile feedback for the pattern is enabled.
     * @param enabled Whether tactile feedback is enabled.
     */
    public void setTactileFeedbackEnabled(boolean enabled) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("feedback", enabled);
        editor.apply();
    }

    /**
     * Ordinals are persisted under "mode". New values must go at the end; reordering changes the
     * meaning of saved settings.
     */
    public enum SecureMode { NOSECURE, NUMERIC, ALPHABETIC, ALPHANUMERIC, PATTERN };

    /**
     * Set and store the lockout deadline, meaning the user can't attempt his/her unlock
     * pattern until the deadline has passed.
     * @return the chosen deadline.
     */
    public long setLockoutAttemptDeadline() {
        // elapsedRealtime restarts from zero at boot, so the stored deadline is only meaningful
        // until the next reboot.
        final long deadline = SystemClock.elapsedRealtime() + FAILED_ATTEMPT_TIMEOUT_MS;
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("deadline", deadline);
        editor.apply();
        return deadline;
    }

    /**
     * @return The elapsed time in millis in the future when the user is allowed to
     *   attempt to enter his/her lock pattern, or 0 if the user is welcome to
     *   enter a pattern.
     */
    public long getLockoutAttemptDeadline() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("secure", mContext.MODE_PRIVATE);
        final long deadline = sharedPref.getLong("deadline", 0L);
        final long now = SystemClock.elapsedRealtime();
        // A deadline more than the timeout ahead of now can only come from an earlier boot, so it
        // counts as expired. For example: set at 500000, and after a reboot now is 20000; 500000 >
        // 20000+30000, so the result is 0.
        if (deadline < now || deadline > (now + FAILED_ATTEMPT_TIMEOUT_MS)) {
            // timeout expired
            return 0L;
        }
        return deadline;
    }

    public String getNextAlarm() {
        return null;
    }

    public boolean isSecure() {
        return isLockPatternEnabled() && savedPatternExists();
    }

}
