/*
 * Tests LanguageNAudioActivity as a user reaches it, from the call settings' language row. setUp
 * starts the screen from the intent that row sent and binds its engine, so tts is that screen's
 * engine. The tests drive the language list dialog, the volume, speed and pitch bars, the
 * test-text and voice-download rows and a simulated shake. They then check the "SpeakCallerName"
 * preferences, the spoken text, the labels and the services stopped. The accelerometer added in
 * setUp gives the screen's sensor lookup a sensor to find.
 */
package meltevio.app.callernameannouncer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.activity.LanguageNAudioActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.activity.MainActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.activity.SMSActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;
import meltevio.app.callernameannouncer.Activity.aacaller.sms.TTS_sms;

import static meltevio.app.callernameannouncer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageScreenTest {
    private MainActivity main;
    private LanguageNAudioActivity screen;
    private ShadowTextToSpeech tts;

    /** Opens the language screen from the call settings' language row, as a user does. */
    @Before
    public void setUp() {
        englishVoice();
        // Hindi is made available to the engine next to English so it can be picked in the
        // selection tests.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hin"));
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_language).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(LanguageNAudioActivity.class, opened).setup().get();
        // initTts answers the last TextToSpeech created, so it must run straight after the screen
        // is built, before anything else makes an engine.
        tts = initTts();
        // Empties the stopped-service queue so later reads, as in the shake test, see only the
        // stops the test itself causes.
        while (shadowOf(app()).getNextStoppedService() != null) {
            // the call settings stop SMSServices when they open
        }
    }

    @Test
    public void pickingALanguageStoresItSpeaksItAndUpdatesTheLabels() {
        screen.findViewById(R.id.ll_set_launge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView1);
        int hindi = -1;
        // Hindi's row is found by scanning the adapter rather than by a fixed index, so a change
        // in list order does not break the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Hindi".equals(list.getAdapter().getItem(i))) {
                hindi = i;
            }
        }
        assertTrue("Hindi is not listed", hindi >= 0);
        shadowOf(list).performItemClick(hindi);

        // Picking Hindi stores "hin" under key1, "HIN" under key2 and the display name under lang;
        // the engine then says the choice, and the labels of this screen and of MainActivity show
        // it.
        assertEquals("hin", prefs().getString("key1", null));
        assertEquals("HIN", prefs().getString("key2", null));
        assertEquals("Hindi", prefs().getString("lang", null));
        assertEquals("You have selected Hindi", tts.getLastSpokenText());
        assertEquals("Hindi", ((TextView) screen.findViewById(R.id.set_language)).getText().toString());
        assertEquals("Hindi", ((TextView) main.findViewById(R.id.language)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** In a fresh process opened at an SMS screen, the call screen's static label is still null. */
    @Test
    @SuppressWarnings("unchecked")
    public void pickingALanguageFromAnSmsScreenWorksBeforeTheCallScreenWasOpened() {
        // Clearing the static label reproduces a process where MainActivity never ran, so the pick
        // must succeed without it.
        MainActivity.language = null;
        SMSActivity sms = Robolectric.buildActivity(SMSActivity.class).setup().get();
        sms.findViewById(R.id.ll_language).performClick();
        screen = Robolectric.buildActivity(LanguageNAudioActivity.class, shadowOf(sms).getNextStartedActivity()).setup().get();
        tts = initTts();
        screen.findViewById(R.id.ll_set_launge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView1);
        // The adapter is an ArrayAdapter of strings here, so getPosition finds Hindi's row
        // directly; the cast is unchecked.
        shadowOf(list).performItemClick(((ArrayAdapter<String>) list.getAdapter()).getPosition("Hindi"));

        assertEquals("hin", prefs().getString("key1", null));
        assertEquals("HIN", prefs().getString("key2", null));
        assertEquals("Hindi", prefs().getString("lang", null));
        assertEquals("You have selected Hindi", tts.getLastSpokenText());
        assertEquals("Hindi", ((TextView) screen.findViewById(R.id.set_language)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingTheScreenShutsItsEngineDown() {
        // A second screen is built and destroyed; its engine is then the last TextToSpeech, and it
        // must be shut down.
        Robolectric.buildActivity(LanguageNAudioActivity.class).setup().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void theBarsStoreVolumeSpeedAndPitch() {
        SeekBar volume = (SeekBar) screen.findViewById(R.id.sb_volume);
        // Progress 0 still stores 1 and sets the music stream to 1, so the bar's lowest setting
        // comes out as 1, not 0.
        volume.setProgress(0);
        assertEquals(1, prefs().getInt("sb_volume_chnage", -1));
        assertEquals(1, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        String[] keys = {"rate", "pitch"};
        int[] bars = {R.id.sb_speed, R.id.sb_pitch};
        for (int i = 0; i < bars.length; i++) {
            SeekBar bar = (SeekBar) screen.findViewById(bars[i]);
            bar.setProgress(7);
            // setProgress does not call onStopTrackingTouch, so the test calls it itself; 7 is
            // stored as 7 and 0 as 1 for both speed and pitch.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(7f, prefs().getFloat(keys[i], 0f), 0f);
            bar.setProgress(0);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(1f, prefs().getFloat(keys[i], 0f), 0f);
        }
    }

    @Test
    public void theTestRowSpeaksTheTypedText() {
        ((EditText) screen.findViewById(R.id.test_name)).setText("Testing one two");
        screen.findViewById(R.id.ll_test_text).performClick();
        assertEquals("Testing one two", tts.getLastSpokenText());
    }

    @Test
    public void theVoiceDownloadRowOpensTheStoreOrTellsThereIsNone() {
        screen.findViewById(R.id.ll_dl_tts).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.google.android.tts"), store.getData());

        // With unresolvable starts made to fail, the second tap on the download row must show the
        // no-store toast instead of starting an activity.
        shadowOf(app()).checkActivities(true);
        screen.findViewById(R.id.ll_dl_tts).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    /** The listener samples the accelerometer at most every 100 ms of the wall clock. */
    private void shakeBy(float jolt) throws InterruptedException {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Two readings, at rest and then with a jolt of jolt on z, each sent after 150 ms so
        // neither falls inside the 100 ms sampling gap.
        for (float z : new float[]{9.8f, 9.8f + jolt}) {
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, z}).build());
        }
    }

    @Test
    public void aShakeOnThisScreenStopsBothAnnouncersOnlyWithTheShakeBox() throws InterruptedException {
        // Without the shake box a shake stops nothing; once it is ticked and stored, a shake stops
        // CallServices and then TTS_sms, in that order.
        shakeBy(200f);
        assertNull(shadowOf(app()).getNextStoppedService());

        screen.findViewById(R.id.shake_checkbox).performClick();
        assertTrue(prefs().getBoolean("shake_checkbox", false));
        shakeBy(200f);
        assertEquals(CallServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(TTS_sms.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
