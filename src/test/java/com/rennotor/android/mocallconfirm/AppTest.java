/*
 * Runs the app's screens and receiver under Robolectric and checks what a user would see and what
 * LockPatternUtils stores. Tests seed state through utils or by driving earlier screens, then
 * follow each started activity through the shadow's started-intent queue. Patterns are entered as
 * touches at cell centres, and colours are read from a native render of the view.
 */
package com.rennotor.android.mocallconfirm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.rennotor.android.frameworks.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app driven as Android drives it: the launcher's Setting, the manifest's receiver,
 * and patterns drawn with touches on the real LockPatternView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    // Cells are numbered row * 3 + column.
    private static final int[] PATTERN = {0, 1, 2, 5};

    /**
     * utils shares the stored settings the activities use, which lets tests seed state and inspect
     * results.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LockPatternUtils utils = new LockPatternUtils(app);

    @Test
    public void settingShowsOnOffAndAbout() {
        // With nothing stored, the on/off box starts unchecked and the pattern options are absent.
        Setting setting = Robolectric.setupActivity(Setting.class);
        assertFalse(checkBox(setting, "onoff").isChecked());
        assertNull(setting.findPreference("visiblepattern"));
        click(setting, "About");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
    }

    @Test
    public void turningOnShowsTutorialThenChoosesPattern() {
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        // Clicking on/off starts the tutorial instead of checking the box.
        click(controller.get(), "onoff");
        // This pause and the resume below stand for leaving settings and coming back.
        controller.pause();
        Intent tutorialIntent = nextStarted(controller.get(), ChooseLockPatternTutorial.class);
        ChooseLockPatternTutorial tutorial =
                Robolectric.buildActivity(ChooseLockPatternTutorial.class, tutorialIntent).setup().get();
        tutorial.findViewById(R.id.next_button).performClick();
        assertTrue(tutorial.isFinishing());

        ChooseLockPattern choose = Robolectric.buildActivity(ChooseLockPattern.class,
                nextStarted(tutorial, ChooseLockPattern.class)).setup().get();
        // The same pattern twice passes both steps, and the saved pattern then matches it.
        draw(choose, PATTERN);
        assertEquals(app.getString(R.string.lockpattern_need_to_confirm), header(choose));
        draw(choose, PATTERN);
        assertTrue(choose.isFinishing());
        assertTrue(utils.isLockPatternEnabled());
        assertTrue(utils.checkPattern(cells(PATTERN)));

        controller.resume();
        // Only after coming back does the box show on and the options appear.
        assertTrue(checkBox(controller.get(), "onoff").isChecked());
        assertNotNull(controller.get().findPreference("visiblepattern"));
        assertNotNull(controller.get().findPreference("unlock_tactile_feedback"));
    }

    @Test
    public void choosingRefusesShortAndMismatchedPatterns() {
        ChooseLockPattern choose = Robolectric.setupActivity(ChooseLockPattern.class);
        // Three cells are below the minimum, so cell 0 is drawn red as part of a wrong drawing.
        draw(choose, 0, 1, 2);
        assertEquals(app.getString(R.string.lockpattern_recording_too_short,
                LockPatternUtils.MIN_LOCK_PATTERN_SIZE), header(choose));
        assertEquals(Color.RED, pixel(choose, 0));
        draw(choose, PATTERN);
        // This extends the held PATTERN but is still a mismatch.
        draw(choose, 0, 1, 2, 5, 8);
        assertEquals(app.getString(R.string.lockpattern_no_match), header(choose));
        // The mismatch starts over: the next drawing is a first one again.
        draw(choose, 0, 1, 2, 5, 8);
        assertEquals(app.getString(R.string.lockpattern_need_to_confirm), header(choose));
        // No pair of drawings matched, so nothing was saved or enabled.
        assertFalse(choose.isFinishing());
        assertFalse(utils.isLockPatternEnabled());
        assertFalse(utils.savedPatternExists());
    }

    @Test
    public void turningOffClearsLockAndSkipsTutorialLater() {
        Setting setting = confirmedSetting();
        // Turning off removes the saved pattern and pattern mode and hides the options.
        click(setting, "onoff");
        assertFalse(utils.isLockPatternEnabled());
        assertFalse(utils.savedPatternExists());
        assertNull(setting.findPreference("visiblepattern"));
        // Turning on again skips the tutorial; the box stays unchecked until a pattern is chosen.
        click(setting, "onoff");
        nextStarted(setting, ChooseLockPattern.class);
        assertFalse(checkBox(setting, "onoff").isChecked());
    }

    @Test
    public void optionsAreStoredAndUsedByConfirmScreen() {
        Setting setting = confirmedSetting();
        // Visible pattern starts on and tactile feedback off, so one click flips each.
        click(setting, "visiblepattern");
        click(setting, "unlock_tactile_feedback");
        assertFalse(utils.isVisiblePatternEnabled());
        assertTrue(utils.isTactileFeedbackEnabled());

        ConfirmLockPattern confirm = Robolectric.setupActivity(ConfirmLockPattern.class);
        // A touch down on cell 0 adds it and gives haptic feedback, while stealth keeps the dot
        // grey.
        touch(confirm, MotionEvent.ACTION_DOWN, 0);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY,
                shadowOf(patternView(confirm)).lastHapticFeedbackPerformed());
        assertEquals(Color.GRAY, pixel(confirm, 0));
        // A wrong pattern is shown even when the path is hidden.
        touch(confirm, MotionEvent.ACTION_UP, 0);
        assertEquals(Color.RED, pixel(confirm, 0));
    }

    @Test
    public void settingAsksForPatternFirst() {
        // With a saved pattern, settings first starts ConfirmLockPattern for a result.
        savePattern();
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        Setting setting = controller.get();
        Intent confirmIntent = nextStarted(setting, ConfirmLockPattern.class);
        ConfirmLockPattern confirm =
                Robolectric.buildActivity(ConfirmLockPattern.class, confirmIntent).setup().get();
        assertEquals(app.getString(R.string.lockpattern_need_to_unlock), header(confirm));
        draw(confirm, PATTERN);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(setting).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        assertTrue(checkBox(setting, "onoff").isChecked());
        assertFalse(setting.isFinishing());
        // A rotation keeps the confirmed screen open without asking again.
        controller.recreate();
        assertFalse(setting.isFinishing());
        assertTrue(checkBox(controller.get(), "onoff").isChecked());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // A cancelled confirmation finishes settings.
        Setting cancelled = Robolectric.setupActivity(Setting.class);
        shadowOf(cancelled).receiveResult(nextStarted(cancelled, ConfirmLockPattern.class),
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void settingOpensDirectlyWithPatternModeButNoSavedPattern() {
        // Pattern mode without a saved pattern asks for nothing.
        utils.setLockPatternEnabled(true);
        Setting setting = Robolectric.setupActivity(Setting.class);
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertTrue(checkBox(setting, "onoff").isChecked());
    }

    @Test
    public void callWaitsForPatternThenGoesThroughOnce() {
        savePattern();
        // A held call ends with null result data, and the confirm screen started from the
        // application shows the call texts.
        assertNull(call("5551234"));
        Intent confirmIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmLockPattern.class.getName(), confirmIntent.getComponent().getClassName());
        ConfirmLockPattern confirm =
                Robolectric.buildActivity(ConfirmLockPattern.class, confirmIntent).setup().get();
        assertEquals(app.getString(R.string.call_dialog_title), header(confirm));
        assertEquals(app.getString(R.string.call_dialog_msg),
                ((TextView) confirm.findViewById(R.id.footerText)).getText().toString());

        // The right pattern places the call as ACTION_CALL to a tel URI; the next call passes
        // once, and the one after is held again.
        draw(confirm, PATTERN);
        Intent placed = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals(Uri.parse("tel:5551234"), placed.getData());
        assertEquals("5551234", call("5551234"));
        assertNull(call("5551234"));
    }

    @Test
    public void emergencyCallsAndCallsWhileOffPass() {
        // With pattern mode off a call passes; with it on, 911 still passes and no confirm screen
        // starts.
        assertEquals("5551234", call("5551234"));
        savePattern();
        assertEquals("911", call("911"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPatternsLockOutUntilDeadline() {
        savePattern();
        ConfirmLockPattern confirm = Robolectric.setupActivity(ConfirmLockPattern.class);
        LockPatternView view = patternView(confirm);
        // Two cells are shown wrong but fall below MIN_PATTERN_REGISTER_FAIL.
        draw(confirm, 0, 1);
        assertEquals(app.getString(R.string.lockpattern_need_to_unlock_wrong), header(confirm));
        assertEquals(Color.RED, pixel(confirm, 0));
        // Too short to count: four more counted failures still leave input open.
        for (int i = 0; i < LockPatternUtils.FAILED_ATTEMPTS_BEFORE_TIMEOUT - 1; i++) {
            draw(confirm, 0, 1, 2);
        }
        assertTrue(view.isEnabled());
        // This failure reaches the limit, stores a deadline and disables input; a new confirm
        // screen starts disabled too.
        draw(confirm, 0, 1, 2);
        assertFalse(view.isEnabled());
        assertNotEquals(0L, utils.getLockoutAttemptDeadline());
        assertFalse(patternView(Robolectric.setupActivity(ConfirmLockPattern.class)).isEnabled());

        shadowOf(getMainLooper()).idleFor(
                Duration.ofMillis(LockPatternUtils.FAILED_ATTEMPT_COUNTDOWN_INTERVAL_MS));
        assertEquals(app.getString(R.string.lockpattern_too_many_failed, 29),
                ((TextView) confirm.findViewById(R.id.footerText)).getText().toString());
        // The full timeout ends the countdown, re-enables input and leaves no deadline.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(LockPatternUtils.FAILED_ATTEMPT_TIMEOUT_MS));
        assertTrue(view.isEnabled());
        assertEquals(0L, utils.getLockoutAttemptDeadline());
    }

    @Test
    public void confirmScreenCarriesBanner() {
        ConfirmLockPattern confirm = Robolectric.setupActivity(ConfirmLockPattern.class);
        ViewGroup banner = confirm.findViewById(R.id.addlayout);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    /**
     * Stores PATTERN and turns pattern mode on directly, without the choose screens.
     */
    private void savePattern() {
        utils.saveLockPattern(cells(PATTERN));
        utils.setLockPatternEnabled(true);
    }

    /**
     * Returns settings that already asked for the pattern and got RESULT_OK.
     */
    private Setting confirmedSetting() {
        savePattern();
        Setting setting = Robolectric.setupActivity(Setting.class);
        shadowOf(setting).receiveResult(nextStarted(setting, ConfirmLockPattern.class),
                Activity.RESULT_OK, null);
        return setting;
    }

    /**
     * Maps indices to shared cells: 5 becomes row 1, column 2.
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
        for (int cell : cells) {
            pattern.add(LockPatternView.Cell.of(cell / 3, cell % 3));
        }
        return pattern;
    }

    /**
     * Takes the next started intent and checks its class; if nothing was started the null intent
     * makes this throw.
     */
    private static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static CheckBoxPreference checkBox(Setting setting, String key) {
        return (CheckBoxPreference) setting.findPreference(key);
    }

    /** Clicks a preference's row in the settings list, as a tap does. */
    private static void click(Setting setting, String key) {
        // Idling first lets the adapter list current preferences; idling after runs what the click
        // posted.
        shadowOf(getMainLooper()).idle();
        ListAdapter adapter = setting.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                setting.getListView().performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // A key not in the list, such as a hidden option, fails the test.
        throw new AssertionError("no preference " + key);
    }

    /** Places a call as the dialer does: an ordered broadcast whose result is the number dialled. */
    private String call(String number) {
        // The final receiver runs after the app's receivers and reads what they left: the number
        // if the call goes ahead, null if held.
        final String[] result = new String[1];
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // The broadcast is delivered on the main looper, so idling is needed before result[0] is
        // set.
        shadowOf(getMainLooper()).idle();
        return result[0];
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.headerText)).getText().toString();
    }

    private static LockPatternView patternView(Activity activity) {
        return activity.findViewById(R.id.lockPattern);
    }

    private static void draw(Activity activity, int... cells) {
        // One touch per cell at its centre, with no history, so the path jumps dot to dot and a
        // dot between two listed cells is never passed; the last cell also gets the lift.
        for (int i = 0; i < cells.length; i++) {
            touch(activity, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
        }
        touch(activity, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static void touch(Activity activity, int action, int cell) {
        LockPatternView view = patternView(activity);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x(view, cell), y(view, cell), 0));
    }

    private static int pixel(Activity activity, int cell) {
        LockPatternView view = patternView(activity);
        // Renders the view and reads the pixel at the cell's centre, inside the dot, so the result
        // is that dot's colour.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x(view, cell), (int) y(view, cell));
    }

    private static float x(LockPatternView view, int cell) {
        // Matches the view's centre formula: in a view 300 wide, cell 5 is column 2 and x is 300 *
        // 2.5 / 3 = 250.
        return view.getWidth() * (cell % 3 + 0.5f) / 3;
    }

    private static float y(LockPatternView view, int cell) {
        return view.getHeight() * (cell / 3 + 0.5f) / 3;
    }

}
