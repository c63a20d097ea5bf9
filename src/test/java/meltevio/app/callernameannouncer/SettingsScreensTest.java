/*
 * Tests the three settings screens, MainActivity for calls and SMSActivity and SmsSpeakSettings
 * for messages, through helpers that each run one behaviour on a given screen. The behaviours are
 * check boxes restored from and saved to "SpeakCallerName", text dialogs that save on Done and
 * keep the old text on Cancel, the unknown-name row held back by its box, the delay and repeat
 * pickers, reset, preview speech and permission requests. tap and the helpers idle the main looper
 * after each action, so work the screen posts has run before an assertion. Each section passes its
 * screen's own view ids and preference keys, and the last loops over the screens for rows they
 * share.
 */
package meltevio.app.callernameannouncer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import meltevio.app.callernameannouncer.Activity.aacaller.activity.LanguageNAudioActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.activity.MainActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.activity.SMSActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.sms.SmsSpeakSettings;

import static meltevio.app.callernameannouncer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * CALL_BOXES, CALL_KEYS and CALL_DEFAULTS run in parallel: index i pairs a check box with its
     * key and its default, so the three must keep the same length and order.
     */
    private static final int[] CALL_BOXES = {R.id.call_checkbox, R.id.sms_checkbox, R.id.content_sms_checkbox,
            R.id.announce_in_silent_mode_chkBx, R.id.announce_in_vibrate_mode_chkBx, R.id.announce_in_call_active_chkBx,
            R.id.volume_stop_announcement_chkbx, R.id.allow_volume_lower_announcing};
    private static final String[] CALL_KEYS = {"call", "sms", "smsContent", "AnnouncewhileSilentMode",
            "AnnouncewhileVibrationMode", "announceWhenCallReceived", "volumeUpDown", "allowVolumeLower"};
    private static final boolean[] CALL_DEFAULTS = {true, true, false, true, true, false, true, false};

    @Before
    public void setUp() {
        englishVoice();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int colour(int res) {
        return app().getResources().getColor(res);
    }

    /** Opens a full-screen text dialog from its row, types the text and leaves by Done or Cancel. */
    private static void edit(Activity screen, int row, String text, int button) {
        tap(screen, row);
        // The latest dialog is the one the row just opened; the assertion that it closed holds for
        // Done and Cancel alike.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_name)).setText(text);
        dialog.findViewById(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static void pick(Activity screen, int row, int option) {
        tap(screen, row);
        // clickOnItem picks an option by its index in the alert's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    /** The stored boxes are shown from the opposite of each default, and a click stores the flip. */
    private static void boxesRestoreAndSave(Class<? extends Activity> screen, int from, boolean restoreColour) {
        for (int i = from; i < CALL_KEYS.length; i++) {
            // Each key is stored as the opposite of its default, so a screen that showed defaults
            // instead of stored values would fail; from skips the boxes before it.
            prefs().edit().putBoolean(CALL_KEYS[i], !CALL_DEFAULTS[i]).commit();
        }
        Activity activity = start(screen);
        for (int i = from; i < CALL_KEYS.length; i++) {
            CheckBox box = activity.findViewById(CALL_BOXES[i]);
            assertEquals(CALL_KEYS[i] + " restored", !CALL_DEFAULTS[i], box.isChecked());
            if (restoreColour) {
                // For "call", default true, the stored false shows unchecked in color_text_chkbx;
                // the click stores true and the text turns checkbox_active_color.
                assertEquals(CALL_KEYS[i] + " colour", colour(CALL_DEFAULTS[i] ? R.color.color_text_chkbx
                        : R.color.checkbox_active_color), box.getCurrentTextColor());
            }
            box.performClick();
            // The fallback given to getBoolean is the opposite of the expected value, so a key
            // that was never written fails too.
            assertEquals(CALL_KEYS[i] + " saved", CALL_DEFAULTS[i], prefs().getBoolean(CALL_KEYS[i], !CALL_DEFAULTS[i]));
            assertEquals(CALL_KEYS[i] + " colour after click", colour(CALL_DEFAULTS[i] ? R.color.checkbox_active_color
                    : R.color.color_text_chkbx), box.getCurrentTextColor());
        }
    }

    /** Done stores and shows the entry, an empty one too; Cancel keeps the text before it. */
    private static void textsSaveOnDoneAndKeepOnCancel(Activity screen, int[] rows, int[] views, String[] keys) {
        for (int i = 0; i < rows.length; i++) {
            // Three passes per row: "Hey" saved, "Dropped" cancelled so "Hey" stays, then an empty
            // entry saved and stored as "" rather than left at "Hey".
            edit(screen, rows[i], "Hey", R.id.dia_done);
            assertEquals(keys[i], "Hey", prefs().getString(keys[i], null));
            assertEquals(keys[i], "Hey", shown(screen, views[i]));

            edit(screen, rows[i], "Dropped", R.id.dia_cancel);
            assertEquals(keys[i] + " after cancel", "Hey", prefs().getString(keys[i], null));
            assertEquals(keys[i] + " after cancel", "Hey", shown(screen, views[i]));

            edit(screen, rows[i], "", R.id.dia_done);
            assertEquals(keys[i] + " emptied", "", prefs().getString(keys[i], null));
            assertEquals(keys[i] + " emptied", "", shown(screen, views[i]));
        }
    }

    /** The unknown-name row opens its dialog until the "number instead" box is ticked. */
    private static void unknownNameBoxBlocksItsDialog(Activity screen, int box, String key) {
        tap(screen, R.id.ll_unknown_name);
        Dialog opened = ShadowDialog.getLatestDialog();
        // Dismissing leaves the dialog as the latest one, so assertSame below proves the second
        // tap opened no new dialog.
        assertNotNull("the row opened no dialog", opened);
        opened.dismiss();

        tap(screen, box);
        assertTrue(prefs().getBoolean(key, false));
        tap(screen, R.id.ll_unknown_name);
        assertSame("a dialog opened while " + key + " is set", opened, ShadowDialog.getLatestDialog());
    }

    /** The delay option stores its index and milliseconds; the repeat option stores its count under countKey. */
    private static void delayAndRepeatDialogsStoreTheChoice(Activity screen, String countKey) {
        // Delay option 3 stores index 3 and 4000 ms; repeat option 3 stores 4, shown as "4 time",
        // and option 0 stores 100, shown as "Continuously Announce".
        pick(screen, R.id.delayAnnounceBtn, 3);
        assertEquals(3, prefs().getInt("DelaySpeakingOption", -1));
        assertEquals(4000, prefs().getInt("DelayInMilliSeconds", -1));

        pick(screen, R.id.repeatAnnounceBtn, 3);
        assertEquals(4, prefs().getInt(countKey, -1));
        assertEquals("4 time", shown(screen, R.id.repeat_text));

        pick(screen, R.id.repeatAnnounceBtn, 0);
        assertEquals(100, prefs().getInt(countKey, -1));
        assertEquals("Continuously Announce", shown(screen, R.id.repeat_text));
    }

    private static void resetClearsSettingsAndRestarts(Class<? extends Activity> screen) {
        Activity activity = start(screen);
        prefs().edit().putString("before_text", "Hey").commit();
        tap(activity, R.id.reset_default);
        // Confirming the reset must clear every key of "SpeakCallerName", finish the screen and
        // start the same class again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Collections.emptyMap(), prefs().getAll());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** The engine binds, then the preview row is tapped; returns all the screen spoke. */
    private static List<String> spokenOnPreview(Activity screen) {
        // The engine must be bound before the tap, or the preview would have nothing to speak
        // through; the list returned holds every utterance since.
        ShadowTextToSpeech tts = initTts();
        tap(screen, R.id.ll_preview);
        return tts.getSpokenTextList();
    }

    private static ShadowActivity.PermissionsRequest lastRequest(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no permission requested", request);
        return request;
    }

    // ---- Call announcer settings (MainActivity)

    @Test
    public void callScreenBoxesRestoreAndSaveTheirOptions() {
        boxesRestoreAndSave(MainActivity.class, 0, true);
    }

    @Test
    public void callScreenTextsSaveOnDoneAndKeepOnCancel() {
        textsSaveOnDoneAndKeepOnCancel(start(MainActivity.class),
                new int[]{R.id.ll_text_before_caller, R.id.ll_text_after_caller, R.id.ll_unknown_name},
                new int[]{R.id.text_before, R.id.text_after, R.id.unknown_name},
                new String[]{"before_text", "after_text", "unknown_text"});
    }

    @Test
    public void callScreenNumberInsteadOfNameBlocksTheUnknownNameDialog() {
        unknownNameBoxBlocksItsDialog(start(MainActivity.class), R.id.un_no, "un_no");
    }

    @Test
    public void callScreenDelayAndRepeatDialogsStoreTheChoice() {
        delayAndRepeatDialogsStoreTheChoice(start(MainActivity.class), "RepeatSpeakCount");
    }

    @Test
    public void callScreenResetClearsSettingsAndRestarts() {
        resetClearsSettingsAndRestarts(MainActivity.class);
    }

    @Test
    public void callScreenPreviewSpeaksTheAppNameRepeatCountTimes() {
        String name = app().getString(R.string.app_name);
        // With no stored repeat count the call preview speaks the app name twice.
        assertEquals(Arrays.asList(name, name), spokenOnPreview(start(MainActivity.class)));
    }

    @Test
    public void callScreenTitleIsTheAppName() {
        MainActivity activity = start(MainActivity.class);
        // Only containment is checked, so other text may share the action bar title.
        assertTrue(activity.getSupportActionBar().getTitle().toString().contains(app().getString(R.string.actionbar_app_name)));
    }

    @Test
    public void callScreenAsksForSmsThenContacts() {
        MainActivity activity = start(MainActivity.class);
        ShadowActivity.PermissionsRequest request = lastRequest(activity);
        // The screen asks for RECEIVE_SMS with code 200 first, and for READ_CONTACTS with code 100
        // once that grant comes back.
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, request.requestedPermissions);

        // The grant is recorded in the shadow application as well as in the result array, so
        // either way of checking sees RECEIVE_SMS granted.
        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        activity.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        request = lastRequest(activity);
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
    }

    @Test
    public void callScreenPermissionDenialAlertAsksAgainOrCloses() {
        MainActivity activity = start(MainActivity.class);
        ShadowActivity.PermissionsRequest first = lastRequest(activity);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // A denial shows an alert titled "Alert"; its positive button asks again with code 200
        // through a new request and keeps the screen, while after a second denial its negative
        // button finishes the screen.
        activity.onRequestPermissionsResult(200, first.requestedPermissions, denied);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = lastRequest(activity);
        assertNotSame("ALLOW did not ask again", first, again);
        assertEquals(200, again.requestCode);
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(200, again.requestedPermissions, denied);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    // ---- SMS announcer settings (SMSActivity)

    @Test
    public void smsScreenBoxesRestoreAndSaveTheirOptions() {
        // Starting at index 1 leaves the call box out, and the restored colour is not checked on
        // this screen.
        boxesRestoreAndSave(SMSActivity.class, 1, false);
    }

    @Test
    public void smsScreenTextsSaveOnDoneAndKeepOnCancel() {
        textsSaveOnDoneAndKeepOnCancel(start(SMSActivity.class),
                new int[]{R.id.ll_text_before_caller, R.id.ll_text_after_caller, R.id.ll_unknown_name},
                new int[]{R.id.text_before_sms, R.id.text_after_sms, R.id.unknown_name_sms},
                new String[]{"before_text_sms", "after_text_sms", "unknown_text_sms"});
    }

    @Test
    public void smsScreenNumberInsteadOfNameBlocksTheUnknownNameDialog() {
        unknownNameBoxBlocksItsDialog(start(SMSActivity.class), R.id.un_no_sms, "un_no_sms");
    }

    @Test
    public void smsScreenDelayAndRepeatDialogsStoreTheChoice() {
        delayAndRepeatDialogsStoreTheChoice(start(SMSActivity.class), "RepeatSpeakCountSMS");
    }

    @Test
    public void smsScreenResetClearsSettingsAndRestarts() {
        resetClearsSettingsAndRestarts(SMSActivity.class);
    }

    @Test
    public void smsScreenPreviewSpeaksASampleRepeatCountTimes() {
        // With RepeatSpeakCountSMS 3 and RepeatSpeakCount 1, three utterances prove the SMS
        // preview reads the SMS count, not the call count.
        prefs().edit().putInt("RepeatSpeakCountSMS", 3).putInt("RepeatSpeakCount", 1).commit();
        assertEquals(Arrays.asList("hello di", "hello di", "hello di"), spokenOnPreview(start(SMSActivity.class)));
    }

    // ---- SMS speaking settings (SmsSpeakSettings)

    @Test
    public void speakSettingsSwitchesRestoreAndSave() {
        // Both switches are stored false, so each must start unchecked and store true after one
        // click.
        prefs().edit().putBoolean("sms", false).putBoolean("smscontent", false).commit();
        SmsSpeakSettings activity = start(SmsSpeakSettings.class);
        String[] keys = {"sms", "smscontent"};
        int[] ids = {R.id.switchSmsSender, R.id.switchSmsContent};
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = activity.findViewById(ids[i]);
            assertFalse(keys[i] + " restored", box.isChecked());
            box.performClick();
            idle();
            assertTrue(keys[i] + " saved", prefs().getBoolean(keys[i], false));
        }
    }

    @Test
    public void speakSettingsTextsSaveOnDoneAndKeepOnCancel() {
        textsSaveOnDoneAndKeepOnCancel(start(SmsSpeakSettings.class),
                new int[]{R.id.ll_text_before_caller, R.id.ll_text_after_caller, R.id.ll_unknown_name},
                new int[]{R.id.text_before_sms, R.id.text_after_sms, R.id.unknown_name_sms},
                new String[]{"before_text_sms", "after_text_sms", "unknown_text_sms"});
    }

    @Test
    public void speakSettingsNumberInsteadOfNameBlocksTheUnknownNameDialog() {
        unknownNameBoxBlocksItsDialog(start(SmsSpeakSettings.class), R.id.un_no_sms, "un_no_sms");
    }

    @Test
    public void speakSettingsRepeatDialogStoresTheSmsCount() {
        SmsSpeakSettings activity = start(SmsSpeakSettings.class);
        // Option 6 of this repeat picker stores 10, shown as "10 time".
        pick(activity, R.id.repeatAnnounceBtn, 6);
        assertEquals(10, prefs().getInt("RepeatSpeakCountSMS", -1));
        assertEquals("10 time", shown(activity, R.id.repeat_text));
    }

    @Test
    public void speakSettingsPreviewSpeaksTheAppName() {
        String name = app().getString(R.string.app_name);
        assertEquals(Arrays.asList(name, name), spokenOnPreview(start(SmsSpeakSettings.class)));
    }

    @Test
    public void speakSettingsAsksForSmsPermission() {
        ShadowActivity.PermissionsRequest request = lastRequest(start(SmsSpeakSettings.class));
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, request.requestedPermissions);
    }

    // ---- All three

    @Test
    public void textDialogsReopenWithTheTextJustSaved() {
        // Only the call screen and SmsSpeakSettings are looped here; each row is saved with "Hey"
        // and must reopen showing it.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SmsSpeakSettings.class)) {
            Activity activity = start(screen);
            for (int row : new int[]{R.id.ll_text_before_caller, R.id.ll_text_after_caller, R.id.ll_unknown_name}) {
                edit(activity, row, "Hey", R.id.dia_done);
                tap(activity, row);
                Dialog reopened = ShadowDialog.getLatestDialog();
                assertEquals(screen.getSimpleName(), "Hey", ((EditText) reopened.findViewById(R.id.input_name)).getText().toString());
                reopened.dismiss();
            }
        }
    }

    /** With the stored ALLOWED flag the screens show their own alert, whose ALLOW closes it. */
    @Test
    public void theStoredAlertsAllowButtonLeavesTheScreenOpen() {
        // With ALLOWED true in "camera_pref", each screen shows an alert on start; its positive
        // button must close it and leave the screen running.
        app().getSharedPreferences("camera_pref", 0).edit().putBoolean("ALLOWED", true).commit();
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SMSActivity.class, SmsSpeakSettings.class)) {
            Activity activity = start(screen);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(screen.getSimpleName(), alert.isShowing());
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void languageRowsOpenTheLanguageScreen() {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SMSActivity.class, SmsSpeakSettings.class)) {
            Activity activity = start(screen);
            // The language row of each of the three screens must start LanguageNAudioActivity.
            tap(activity, R.id.ll_language);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(screen.getSimpleName() + " started nothing", next);
            assertEquals(LanguageNAudioActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
