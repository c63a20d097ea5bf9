/*
 * Drives the call announcer as the phone would. phoneState broadcasts a phone-state change and
 * idles so the receiver can act; ring() then builds the service the receiver asked for and reports
 * engine success so that service speaks. Each test sets one rule in the "SpeakCallerName"
 * preferences and checks its effect: the texts around the name, ringer modes, a second ring during
 * a call, repeats, ring volume, and language, rate and pitch. setUp gives every test an English
 * voice and one contact, 5551234 as Anna Smith.
 */
package meltevio.app.callernameannouncer;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;

import static meltevio.app.callernameannouncer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncementTest {
    private ShadowApplication host;

    @Before
    public void setUp() {
        host = shadowOf(app());
        englishVoice();
        contact("5551234", "Anna Smith");
    }

    private void phoneState(String state, String number) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Receivers run on the main looper, so idling here lets the receiver decide and request
        // its service before the test looks.
        idle();
    }

    /** Rings, then starts the service the receiver asked for. */
    private ShadowTextToSpeech ring(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // startRequestedService fails if no service or a different one was requested, so every
        // ring() also asserts that the ring was announced.
        return startRequestedService(CallServices.class);
    }

    @Test
    public void incomingCallFromAContactSpeaksTheName() {
        // The exact string, both leading spaces included, is what the service speaks with no
        // stored before or after text.
        assertEquals("  Anna Smith is calling you", ring("5551234").getLastSpokenText());
        assertNull("an activity opened over the call", host.getNextStartedActivity());
    }

    @Test
    public void unknownCallerIsSpokenWithTheUnknownTextOrTheNumber() {
        prefs().edit().putString("before_text", "Hey").putString("after_text", "rings").commit();
        // 5550000 has no contact, so the provider returns an empty cursor and the unknown text
        // stands in: "Hey" + unknown text + "rings". Once un_no is true the number itself takes
        // that place.
        assertEquals("Hey an unknown caller rings", ring("5550000").getLastSpokenText());

        prefs().edit().putBoolean("un_no", true).commit();
        assertEquals("Hey 5550000 rings", ring("5550000").getLastSpokenText());
    }

    @Test
    public void ringerModeGatesTheAnnouncement() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        prefs().edit().putBoolean("AnnouncewhileSilentMode", false).putBoolean("AnnouncewhileVibrationMode", false).commit();
        for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            audio.setRingerMode(mode);
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
            // With both mode flags false, silent and vibrate rings request no service at all; the
            // second loop flips both flags and expects a request in each mode.
            assertNull("announced in ringer mode " + mode, host.getNextStartedService());
        }
        prefs().edit().putBoolean("AnnouncewhileSilentMode", true).putBoolean("AnnouncewhileVibrationMode", true).commit();
        for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            audio.setRingerMode(mode);
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
            assertNotNull("not announced in ringer mode " + mode, host.getNextStartedService());
        }
    }

    @Test
    public void answeringAndHangingUpStopTheAnnouncementAndTrackTheCall() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), CallServices.class);
        // The running-service list is faked so any check for a running CallServices finds it; the
        // stops the receiver then issues are what getNextStoppedService records.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        assertEquals(CallServices.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        // CALL_STATUS is true after OFFHOOK and false after IDLE; the second-ring test below
        // relies on it being set.
        assertTrue(prefs().getBoolean("CALL_STATUS", false));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");
        assertEquals(CallServices.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs().getBoolean("CALL_STATUS", true));
    }

    @Test
    public void aSecondRingDuringACallIsAnnouncedOnlyWhenAsked() {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5559999");
        // A ring while CALL_STATUS is set requests nothing until announceWhenCallReceived is
        // stored true.
        assertNull(host.getNextStartedService());

        prefs().edit().putBoolean("announceWhenCallReceived", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5559999");
        assertNotNull(host.getNextStartedService());
    }

    @Test
    public void theNameIsRepeatedTheStoredNumberOfTimesAndTheServiceThenStops() throws InterruptedException {
        // A delay of 0 keeps repeats from waiting, yet they are scheduled, so awaitStoppedService
        // polls with real sleeps until the service stops after its third utterance.
        prefs().edit().putInt("RepeatSpeakCount", 3).putInt("DelayInMilliSeconds", 0).commit();
        ShadowTextToSpeech tts = ring("5551234");
        Intent stopped = awaitStoppedService();
        assertEquals(3, tts.getSpokenTextList().size());
        assertEquals(CallServices.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void theRingIsLoweredWhileAKnownNameIsSpokenOnlyWhenAllowed() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ring("5551234");
        // With allowVolumeLower unset the ring stays at 5; once set, it drops to 1 while the known
        // name is spoken, and one more idle runs the queued restore back to 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        prefs().edit().putBoolean("allowVolumeLower", true).commit();
        ring("5551234");
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        idle();
        assertEquals("the user's level comes back between repeats", 5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void speechUsesTheStoredLanguageRateAndPitch() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fra"));
        prefs().edit().putString("key1", "fra").putFloat("rate", 3f).putFloat("pitch", 2f).commit();
        ShadowTextToSpeech tts = ring("5551234");
        assertEquals("fra", tts.getCurrentLanguage().getISO3Language());
        // TextToSpeech keeps speech rate and pitch as float times 100 in mParams, so the stored 3
        // and 2 appear as 300 and 200.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(300, params.getInt("rate"));
        assertEquals(200, params.getInt("pitch"));
    }
}
