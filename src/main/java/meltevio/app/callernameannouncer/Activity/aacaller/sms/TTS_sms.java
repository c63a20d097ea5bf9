/*
 * Speaks an announcement for an incoming SMS. When the text-to-speech engine reports ready, it
 * looks up the sender in contacts and builds a sentence from the stored prefix and suffix texts,
 * the contact name or an unknown-sender phrase, and optionally the message body. Sender, body and
 * fallback number come from static IncomingSms fields, read again at each speak. Completion
 * callbacks post repeats on a handler until the stored repeat count is reached, then the service
 * stops itself. An accelerometer listener registered on start can end it early on a shake, and
 * teardown cancels pending repeats and releases the engine.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.sms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import meltevio.app.callernameannouncer.R;

public class TTS_sms extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SensorEventListener {

    /**
     * Created in onCreate; its onInit callback starts the first announcement, so nothing is spoken
     * before initialization finishes.
     */
    private TextToSpeech tts;
    /**
     * Every setting read here comes from the "SpeakCallerName" store: texts, rate, pitch, delay,
     * repeat count, language and the sms, smscontent, un_no_sms and shake_checkbox flags.
     */
    private SharedPreferences prefs;
    /**
     * Reads IncomingSms.senderAddress on every run, so each repeat speaks whatever that static
     * field holds at that moment.
     */
    private Runnable speakRunnable = new Runnable() {
        @Override
        public void run() {
            announceCaller(IncomingSms.senderAddress);
            // Each run installs a fresh progress listener, replacing the one set before.
            setUtteranceListener();

        }
    };
    /**
     * Set to the service itself in onCreate; the progress listener uses it to stop the service.
     */
    Context context;
    int repeatCount;
    int delayMillis;
    /**
     * Counts announcements already started, the first one included. With repeatCount 2, the first
     * onDone sees 1 < 2, raises the count to 2 and posts one repeat. The second onDone sees 2 < 2
     * as false and stops the service, so there are two announcements in all. A repeatCount of 1 or
     * less stops after the first.
     */
    int speakCount = 1;
    /**
     * Bound to the looper of the thread that creates the service, so posted repeats run on that
     * thread.
     */
    private Handler handler = new Handler();
    private SensorManager sensorManager;
    private Sensor sensor;
    private float lastAccel;
    /**
     * Decaying sum of changes in acceleration magnitude; onSensorChanged compares it with a fixed
     * threshold to detect a shake.
     */
    private float shakeForce;
    private float currentAccel;

    /**
     * Stopping by class leads to onDestroy, which does the cleanup.
     */
    private void stopSpeakService() {
        stopService(new Intent(this, TTS_sms.class));
    }

    private void setUtteranceListener() {

        // ICE_CREAM_SANDWICH_MR1 is API 15, so this listener is installed only on API 16 and
        // later; below that no repeat is posted from here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    // The repeat is posted to the handler after the delayMillis pause, so the
                    // engine's callback thread is not held and onDestroy cancels a pending repeat.
                    if (speakCount < repeatCount) {
                        speakCount++;
                        setMaxVolume();
                        handler.postDelayed(speakRunnable, delayMillis);
                    } else {
                        context.stopService(new Intent(context, TTS_sms.class));
                    }
                }

                // An error only raises the ring volume; no repeat is posted and the service is not
                // stopped here.
                @Override
                public void onError(String utteranceId) {
                    setMaxVolume();
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    public void setMaxVolume() {

        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 changes the ring stream to its maximum level without showing volume UI or playing
        // a sound.
        manager.setStreamVolume(AudioManager.STREAM_RING, manager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);


    }

    @Override
    public void onCreate() {
        context = this;
        // Initialization is asynchronous; the result arrives in onInit.
        tts = new TextToSpeech(this, this);
        prefs = this.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // Settings are read once per service instance, so changes to delay or repeat count apply
        // from the next start. The defaults are a 2000 ms pause and 2 announcements.
        delayMillis = prefs.getInt("DelayInMilliSeconds", 2000);
        repeatCount = prefs.getInt("RepeatSpeakCountSMS", 2);
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Drops a repeat that onDone posted but that has not run yet.
        handler.removeCallbacks(speakRunnable);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        // Raises the ring stream to its maximum 3 seconds after teardown, on a separate thread so
        // onDestroy does not wait.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    setMaxVolume();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

        try {

            Log.e("SMS destory", "Called");

            if (tts != null) {
                tts.stop();
                tts.shutdown();
                Log.e("SMS destory", "Called inside");
            }
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        // On any other status nothing is spoken, and onInit does not stop the service.
        if (status == TextToSpeech.SUCCESS) {
            // The language code comes from "key1", defaulting to "eng". If the engine lacks that
            // language or its data, the TTS data install screen opens, but setLanguage and
            // speaking still go ahead.
            Locale speechLocale = new Locale(prefs.getString("key1", "eng"));
            if (tts.isLanguageAvailable(speechLocale) < TextToSpeech.LANG_AVAILABLE) {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                ArrayList<String> checkVoices = new ArrayList<String>();
                checkVoices.add(prefs.getString("key1", "eng"));
                installIntent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, checkVoices);
                // Needed because the activity is started from a service context rather than from
                // an activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(installIntent);
            }
            int result = tts.setLanguage(speechLocale);
            // When data is missing or the language is unsupported, nothing is spoken and the
            // service stops.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                stopSpeakService();
            } else {
                // Both branches do the same thing. Which text gets built is decided inside
                // announceCaller by "smscontent". If both flags are false, nothing is spoken and
                // the service stops.
                if (prefs.getBoolean("sms", true)) {
                    speakRunnable.run();
                    setUtteranceListener();
                } else if (prefs.getBoolean("smscontent", true)) {
                    speakRunnable.run();
                    setUtteranceListener();
                } else {
                    stopSpeakService();
                }
            }
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Stops the service for any utterance ID it receives.
        this.stopSelf();
    }

    /**
     * Looks up incomingNumber in contacts and speaks one sentence: prefix, contact name or
     * unknown-sender text, optionally the "and the message is" phrase with
     * IncomingSms.messageBody, then suffix. For a contact named Ann with smscontent false and the
     * default suffix, this gives the prefix text, then Ann, then have a nice day.
     */
    public void announceCaller(String incomingNumber) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The fixed utterance ID makes the engine report progress for this utterance, and the
        // onDone repeat logic depends on those reports.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");


        /** START : THIS GET THE LIST FILTERED USING NUMBER **/
        String beforeSpeakName = prefs.getString("before_text_sms", this.getResources().getString(R.string.you_have_a_message_from));
        String afterSpeakName = prefs.getString("after_text_sms", "have a nice day.");
        String unknownText = prefs.getString("unknown_text_sms", this.getResources().getString(R.string.an_unknown));
        String unknownNumberText = prefs.getString("incomNumber_unknown_sms", IncomingSms.lastSenderAddress);
        // The number is encoded as a single path segment of the PhoneLookup filter URI, so
        // characters such as + stay part of the number.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));

        String name = "";

        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        // Every matching row triggers its own speak with QUEUE_FLUSH, which drops what an earlier
        // row queued. With several matches, the last row's name is what remains to be heard.
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            if (prefs.getBoolean("smscontent", true)) {
                name = beforeSpeakName + " " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)) + " " + this.getResources().getString(R.string.and_the_message_is) + " " + IncomingSms.messageBody + " " + afterSpeakName;
                // Rate and pitch are read again on every speak; 1 is the engine's normal value.
                tts.setSpeechRate(prefs.getFloat("rate", 1));
                tts.setPitch(prefs.getFloat("pitch", 1));
                // Hyphens become spaces before speaking, so a number text like 555-0100 is read as
                // 555 0100.
                tts.speak(name.replace("-", " ").toString(), TextToSpeech.QUEUE_FLUSH, params);
            } else {
                name = beforeSpeakName + " " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)) + " " + afterSpeakName;
                tts.setSpeechRate(prefs.getFloat("rate", 1));
                tts.setPitch(prefs.getFloat("pitch", 1));
                tts.speak(name.replace("-", " ").toString(), TextToSpeech.QUEUE_FLUSH, params);
            }
        }
        cursor.close();

        // The unknown-sender text is used only when no contact row matched, because name then
        // still holds the initial literal. An empty message body together with no matching contact
        // means nothing is spoken, and the service stops.
        if (name == "" && !IncomingSms.messageBody.equalsIgnoreCase("")) {
            if (prefs.getBoolean("smscontent", true)) {

                // "un_no_sms" picks between the stored number text and the generic unknown phrase.
                // The number text defaults to IncomingSms.lastSenderAddress.
                if (prefs.getBoolean("un_no_sms", false)) {
                    name = beforeSpeakName + " " + unknownNumberText + " " + this.getResources().getString(R.string.and_the_message_is) + " " + IncomingSms.messageBody + " " + afterSpeakName;
                } else {
                    name = beforeSpeakName + " " + unknownText + " " + this.getResources().getString(R.string.and_the_message_is) + " " + IncomingSms.messageBody + " " + afterSpeakName;
                }
                tts.setSpeechRate(prefs.getFloat("rate", 1));
                tts.setPitch(prefs.getFloat("pitch", 1));
                tts.speak(name.replace("-", " ").toString(), TextToSpeech.QUEUE_FLUSH, params);
            } else {
                if (prefs.getBoolean("un_no_sms", false)) {
                    name = beforeSpeakName + " " + unknownNumberText + " " + afterSpeakName;
                } else {
                    name = beforeSpeakName + " " + unknownText + " " + afterSpeakName;
                }
                tts.setSpeechRate(prefs.getFloat("rate", 1));
                tts.setPitch(prefs.getFloat("pitch", 1));
                tts.speak(name.replace("-", " ").toString(), TextToSpeech.QUEUE_FLUSH, params);
            }
        } else if (name == "") {
            stopSpeakService();
        }
        /** STOP : THIS GET THE LIST FILTERED USING NUMBER **/
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e("Ser SMS from Onstart", "OnStart");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each start command registers the accelerometer listener, and its callbacks are delivered
        // through a handler on the calling thread.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, new Handler());
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        lastAccel = currentAccel;
        // Magnitude of the acceleration vector; at rest it is close to gravity, about 9.8.
        currentAccel = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = currentAccel - lastAccel;
        // Each event keeps 90% of the old force and adds the new change. The first event goes from
        // 0 to about 9.8, which gives a force near 9.8, just under the threshold of 11. When the
        // device is still, the force then shrinks by 10% per event.
        shakeForce = shakeForce * 0.9f + delta;

        // The shake setting is read on every event, so toggling it takes effect without restarting
        // the service.
        if (prefs.getBoolean("shake_checkbox", false)) {
            if (shakeForce > 11) {
                stopSpeakService();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
