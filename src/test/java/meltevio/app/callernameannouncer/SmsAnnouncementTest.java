/*
 * Drives the SMS announcement path end to end under Robolectric: a fake SMS_RECEIVED broadcast
 * goes to the app, whose receiver stops and restarts the TTS_sms service, and the test then runs
 * that requested start and reads back what the speech shadow spoke. Shared preferences switch
 * content, unknown-number and repeat behaviour, and each test edits them before sending the
 * message. Later tests call SMSReceiver and SMSServices directly, including the notification whose
 * tap stops SMSServices. The ShadowApplication records started and stopped services and activities
 * in order, so every assertion reads them in the sequence they happened.
 */
package meltevio.app.callernameannouncer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTextToSpeech;

import meltevio.app.callernameannouncer.Activity.aacaller.broadcast.SMSReceiver;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;
import meltevio.app.callernameannouncer.Activity.aacaller.services.StopSmsSpeakingServices;
import meltevio.app.callernameannouncer.Activity.aacaller.sms.TTS_sms;

import static meltevio.app.callernameannouncer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncementTest {
    private ShadowApplication host;

    @Before
    public void setUp() {
        // Every test starts with an English voice and one contact, Anne-Marie at 5551234; 5550000
        // is used as the number with no contact.
        host = shadowOf(app());
        englishVoice();
        contact("5551234", "Anne-Marie");
    }

    /** The radio's SMS_RECEIVED broadcast: one PDU for each part of the message. */
    private static Intent sms(String from, String... parts) throws Exception {
        // Each part becomes its own PDU, so a multi-part test checks that the receiver joins all
        // PDUs of one broadcast into a single text.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = smsPdu(from, parts[i]);
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    private void receiveSms(String from, String... parts) throws Exception {
        app().sendBroadcast(sms(from, parts));
        // The broadcast is only queued by sendBroadcast; idling the looper delivers it before any
        // assertion looks at services.
        idle();
    }

    /** Starts the service IncomingSms restarted. */
    private ShadowTextToSpeech announce() {
        // A received SMS first records a stop of TTS_sms; this asserts that stop, then runs the
        // start it requested and returns that service's speech shadow.
        assertEquals(TTS_sms.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        return startRequestedService(TTS_sms.class);
    }

    @Test
    public void incomingSmsFromAContactSpeaksTheSenderAndTheMessage() throws Exception {
        receiveSms("5551234", "See you at noon");
        // The contact's hyphen becomes a space ("Anne-Marie" is spoken as "Anne Marie").
        assertEquals("You have a message from Anne Marie and the message is See you at noon have a nice day.",
                announce().getLastSpokenText());
    }

    @Test
    public void aMessageInSeveralPartsIsSpokenWhole() throws Exception {
        // The parts are joined with no separator added: "See you " plus "at noon" gives "See you
        // at noon".
        receiveSms("5551234", "See you ", "at noon");
        assertEquals("You have a message from Anne Marie and the message is See you at noon have a nice day.",
                announce().getLastSpokenText());
    }

    private void nothingIsSpokenAndTheServiceStops(String from, String text) throws Exception {
        receiveSms(from, text);
        assertNull(announce().getLastSpokenText());
        // A second TTS_sms stop after the restart shows that the service ends itself when it has
        // nothing to say.
        assertEquals(TTS_sms.class.getName(), host.getNextStoppedService().getComponent().getClassName());
    }

    /** Unsupported language, both switches off, an empty text from a stranger: the service stops. */
    @Test
    public void whenNothingCanBeSpokenTheServiceStops() throws Exception {
        prefs().edit().putString("key1", "xyz").commit();
        nothingIsSpokenAndTheServiceStops("5551234", "Hi");
        prefs().edit().remove("key1").putBoolean("sms", false).putBoolean("smscontent", false).commit();
        nothingIsSpokenAndTheServiceStops("5551234", "Hi");
        // Clearing all preferences returns to the defaults, so this case isolates an unknown
        // sender with an empty body.
        prefs().edit().clear().commit();
        nothingIsSpokenAndTheServiceStops("5550000", "");
    }

    @Test
    public void withoutTheContentOnlyTheSenderIsSpoken() throws Exception {
        // With "smscontent" off, the "and the message is ..." clause is dropped and only the
        // sender is named.
        prefs().edit().putBoolean("smscontent", false).commit();
        receiveSms("5551234", "See you at noon");
        assertEquals("You have a message from Anne Marie have a nice day.", announce().getLastSpokenText());
    }

    @Test
    public void anUnknownSenderIsSpokenWithTheUnknownTextOrTheNumber() throws Exception {
        prefs().edit().putBoolean("smscontent", false).commit();
        receiveSms("5550000", "Hi");
        assertEquals("You have a message from an unknown caller have a nice day.", announce().getLastSpokenText());

        // Turning "un_no_sms" on replaces the "an unknown caller" wording with the raw sender
        // number.
        prefs().edit().putBoolean("un_no_sms", true).commit();
        receiveSms("5550000", "Hi");
        assertEquals("You have a message from 5550000 have a nice day.", announce().getLastSpokenText());
    }

    @Test
    public void smsIsAnnouncedOnlyInNormalRingerMode() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            audio.setRingerMode(mode);
            receiveSms("5551234", "Hi");
            // In silent and vibrate modes the receiver starts no service at all, so nothing is
            // announced.
            assertNull("announced in ringer mode " + mode, host.getNextStartedService());
        }
    }

    @Test
    public void theSmsIsRepeatedTheStoredNumberOfTimesAndTheServiceThenStops() throws Exception {
        // A delay of 0 lets all three repeats run without waiting between them.
        prefs().edit().putInt("RepeatSpeakCountSMS", 3).putInt("DelayInMilliSeconds", 0).commit();
        receiveSms("5551234", "Hi");
        ShadowTextToSpeech tts = announce();
        // The stop is awaited because the repeats finish after announce() returns; three spoken
        // texts then prove the count was honoured.
        Intent stopped = awaitStoppedService();
        assertEquals(3, tts.getSpokenTextList().size());
        assertEquals(TTS_sms.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void smsServicesSpeaksAndItsNotificationStopsIt() {
        // SMSServices reads the sender and body from these static SMSReceiver fields when created,
        // so they are set before building it.
        SMSReceiver.callerName = "Anna";
        SMSReceiver.smsBody = "Call me";
        prefs().edit().putBoolean("smsContent", true).commit();
        Robolectric.buildService(SMSServices.class).create();
        assertEquals("You have a message from Anna and the message is Call me have a nice day.", initTts().getLastSpokenText());
        assertNull("an activity opened over the announcement", host.getNextStartedActivity());

        // The running announcement posts notification 111, and its content intent is the only way
        // this test reaches the stop screen.
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StopSmsSpeakingServices.class.getName(), tap.getComponent().getClassName());
        // Creating StopSmsSpeakingServices from the tapped intent is enough to stop SMSServices.
        Robolectric.buildActivity(StopSmsSpeakingServices.class, tap).create();
        assertEquals(SMSServices.class.getName(), host.getNextStoppedService().getComponent().getClassName());
    }

    /** SMSReceiver hands SMSServices the sender looked up from the message and only the newest text. */
    @Test
    public void smsReceiverFeedsSmsServicesTheSenderAndTheNewMessage() throws Exception {
        prefs().edit().putBoolean("smsContent", true).commit();
        new SMSReceiver().onReceive(app(), sms("5551234", "Hi"));
        // A second message replaces the first, so only "Call me" reaches the service.
        new SMSReceiver().onReceive(app(), sms("5551234", "Call me"));
        // The service is started with the exact intent the receiver started, as the system would
        // deliver it.
        Robolectric.buildService(SMSServices.class, host.getNextStartedService()).create();
        // The receiver leaves a newline after the body, which is why "Call me\n" appears before
        // "have a nice day."
        assertEquals("You have a message from Anne Marie and the message is Call me\n have a nice day.", initTts().getLastSpokenText());

        prefs().edit().putBoolean("smsContent", false).putBoolean("un_no_sms", true).commit();
        new SMSReceiver().onReceive(app(), sms("5550000", "Hi"));
        // This service is built with no intent, so the number 5550000 can only come from state the
        // receiver left behind.
        Robolectric.buildService(SMSServices.class).create();
        assertEquals("You have a message from 5550000 have a nice day.", initTts().getLastSpokenText());
    }
}
