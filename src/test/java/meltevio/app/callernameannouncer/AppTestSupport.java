package meltevio.app.callernameannouncer;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.android.internal.telephony.GsmAlphabet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in the tests: the contacts provider, the text-to-speech engine's init callback,
 * SMS PDUs as the radio delivers them, and the app's own preferences file.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the engine finish its utterances, and the repeats they schedule, until a service stops. */
    public static Intent awaitStoppedService() throws InterruptedException {
        Intent stopped = null;
        for (int i = 0; i < 300 && stopped == null; i++) {
            idle();
            Thread.sleep(10);
            stopped = shadowOf(app()).getNextStoppedService();
        }
        return stopped;
    }

    /** Starts the service a receiver asked for, as Android does, and lets its engine bind. */
    public static ShadowTextToSpeech startRequestedService(Class<? extends Service> service) {
        Intent started = shadowOf(app()).getNextStartedService();
        assertNotNull("no service was started", started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        return initTts();
    }

    /** Installs the engine's English voice, which the services need before they speak. */
    public static void englishVoice() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /** The engine binding: reports success to the last TextToSpeech made. */
    public static ShadowTextToSpeech initTts() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** The phone's contacts: PhoneLookup answers with the display name stored for a number. */
    public static void contact(String number, String name) {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Contacts.names.put(number, name);
    }

    public static class Contacts extends ContentProvider {
        static final Map<String, String> names = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name"});
            String name = names.get(uri.getLastPathSegment());
            if (name != null) {
                cursor.addRow(new Object[]{name});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A GSM SMS-DELIVER PDU from a national number, with a 7-bit text, as the radio hands it on. */
    public static byte[] smsPdu(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);             // no service centre address
        pdu.write(0x04);             // SMS-DELIVER, no more messages
        pdu.write(from.length());    // address length in digits
        pdu.write(0x81);             // national number
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);             // protocol identifier
        pdu.write(0x00);             // GSM 7-bit alphabet
        byte[] timestamp = {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text);  // septet count, then the text
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }
}
