/*
 * Announces an incoming caller by text-to-speech, repeats the announcement a set number of times,
 * can lower the ring volume while speaking, and can stop when the phone is shaken. onCreate reads
 * the delay and repeat settings and starts the speech engine. Once the engine is ready, onInit
 * sets the language, speaks the first announcement through speakRunnable and attaches the progress
 * listener. From then on each finished utterance either schedules the next repeat or stops the
 * service. onStartCommand attaches the accelerometer, whose readings can also stop the service,
 * and onDestroy shuts the engine down and restores the ring volume three seconds later.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.broadcast.CallReceiver;
import meltevio.app.callernameannouncer.R;

public class CallServices extends Service implements SensorEventListener,
		TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * onCreate sets this to true, so lowerRingVolume drops the ring stream to level 1.
	 */
	boolean lowerRingToMinimum;
	Context serviceContext;
	int repeatCount;
	int delayMillis;
	/**
	 * Holds the "SpeakCallerName" preferences, assigned in onCreate; onInit, speakCallerName and
	 * onSensorChanged all read from it.
	 */
	private SharedPreferences prefs;
	/**
	 * Posted to handler by onDone for each repeat. The listener is registered again after each
	 * speak.
	 */
	private Runnable speakRunnable = new Runnable() {
		public void run() {
			CallServices.this.speakCallerName();
			CallServices.this.registerUtteranceListener();
		}
	};

	/**
	 * Counts the announcements spoken so far, starting at 1 for the first one made in onInit.
	 */
	int speakCount = 1;
	/**
	 * The ring level to return to; captured in onCreate and again just before each lowering.
	 */
	int savedRingVolume = 1;

	private Handler handler = new Handler();

	private TextToSpeech tts;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Smoothed change in acceleration magnitude, compared against 11 in onSensorChanged.
	 */
	private float acceleration;
	private float currentAcceleration;
	private float lastAcceleration;

	/**
	 * Stopping itself runs onDestroy, which cancels any pending repeat and restores the ring
	 * volume.
	 */
	private void stopCallService() {
		stopService(new Intent(this, CallServices.class));
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void lowerRingVolume() {
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The level is saved before it is changed, so restoreRingVolume returns the stream to its
		// pre-announcement level.
		this.savedRingVolume = ringVolume;
		System.out.println("Music Volume:" + volume);

		if (lowerRingToMinimum) {
			audio.setStreamVolume(AudioManager.STREAM_RING, 1, -100);
		} else {
			audio.setStreamVolume(AudioManager.STREAM_RING, ringVolume, -100);
		}
	}

	private void registerUtteranceListener() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				// With RepeatSpeakCount 2, the first onDone sees 1 < 2, raises speakCount to 2 and
				// posts a repeat; the second sees 2 < 2 as false and stops the service, so the
				// name is spoken twice. A count of 0 or 1 gives a single announcement.
				public void onDone(String utteranceId) {
					// repeat the announcement until the configured count is reached
					if (CallServices.this.speakCount < CallServices.this.repeatCount) {

						// The repeat is posted to the handler after delayMillis (2000 ms by
						// default), so the TTS callback thread is not blocked and onDestroy
						// cancels a pending repeat.
						CallServices.this.speakCount++;
						// The ring stream goes back to the saved level before the pause. The next
						// speak lowers it again only when "allowVolumeLower" is set.
						CallServices.this.restoreRingVolume();
						CallServices.this.handler.postDelayed(CallServices.this.speakRunnable,
								CallServices.this.delayMillis);
					} else {
						CallServices.this.serviceContext.stopService(new Intent(
								CallServices.this.serviceContext, CallServices.class));
					}
				}

				// A failed utterance restores the ring volume but neither repeats nor stops the
				// service.
				public void onError(String utteranceId) {
					CallServices.this.restoreRingVolume();
				}

				public void onStart(String utteranceId) {
				}
			});
		}
	}

	/**
	 * Builds the spoken sentence from the static caller fields set by CallReceiver and the user's
	 * before and after text, then speaks it with the saved rate and pitch.
	 */
	public void speakCallerName() {
		try {
			// Read at speak time, so every repeat uses the current value; a null name throws at
			// the equalsIgnoreCase check, and the catch below swallows the error, so nothing is
			// spoken.
			String callerName = CallReceiver.callerName;
			HashMap<String, String> params = new HashMap<>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
			boolean allowVolumeLower = this.prefs.getBoolean("allowVolumeLower", false);
			String before_text = this.prefs.getString("before_text", " ");
			String after_text = this.prefs.getString("after_text",
					"is calling you");
			String unknown_text = this.prefs.getString("unknown_text", getResources()
					.getString(R.string.an_unknown));
			String unknownNumbertext = this.prefs.getString("incomNumber_unknown",
					CallReceiver.incomingNumber);
			if (callerName.equalsIgnoreCase("Unknown")) {
				String announcement;
				// "un_no" chooses whether an unknown caller is announced by number or by the
				// generic unknown text.
				if (this.prefs.getBoolean("un_no", false)) {
					announcement = new StringBuilder(before_text).append(' ')
							.append(unknownNumbertext).append(' ')
							.append(after_text).toString();
				} else {
					announcement = new StringBuilder(before_text).append(' ')
							.append(unknown_text).append(' ').append(after_text)
							.toString();
				}
				this.tts.setSpeechRate(this.prefs.getFloat("rate", 1.0F));
				this.tts.setPitch(this.prefs.getFloat("pitch", 1.0F));
				// QUEUE_FLUSH drops any speech still queued. Only known callers (below) lower the
				// ring volume.
				this.tts.speak(announcement, TextToSpeech.QUEUE_FLUSH, params);
			} else {
				// With the defaults and the name Alice, the result is the default " " followed by
				// a space, "Alice", a space and "is calling you".
				String announcement = new StringBuilder(before_text).append(' ')
						.append(callerName).append(' ')
						.append(after_text).toString();
				if (allowVolumeLower) {
					lowerRingVolume();
				} else
					Log.d("Volumer", "False");

				this.tts.setSpeechRate(this.prefs.getFloat("rate", 1.0F));
				this.tts.setPitch(this.prefs.getFloat("pitch", 1.0F));
				this.tts.speak(announcement, TextToSpeech.QUEUE_FLUSH, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restoreRingVolume() {
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sets the ring stream back to savedRingVolume. Flags 0 shows no volume UI.
		audio.setStreamVolume(AudioManager.STREAM_RING, this.savedRingVolume, 0);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Returns null, so the service can only be started and cannot be bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		this.serviceContext = this;
		// The engine starts asynchronously; no speaking happens until onInit is called back.
		this.tts = new TextToSpeech(this, this);
		this.lowerRingToMinimum = true;
		this.prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
		// The baseline is taken here so that restoreRingVolume has a real level even if
		// lowerRingVolume never runs.
		this.savedRingVolume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
		this.delayMillis = this.prefs.getInt("DelayInMilliSeconds", 2000);
		this.repeatCount = this.prefs.getInt("RepeatSpeakCount", 2);
	}

	public void onDestroy() {
		if (this.tts != null) {
			this.tts.stop();
			this.tts.shutdown();
		}
		if (this.sensorManager != null) {
			this.sensorManager.unregisterListener(this);
		}
		// Removes a repeat that is still waiting on the handler, so it cannot run after the engine
		// is shut down.
		this.handler.removeCallbacks(this.speakRunnable);
		// The ring volume is restored on a separate thread after a 3000 ms sleep rather than
		// immediately.
		new Thread() {
			public void run() {
				try {
					sleep(3000L);
					CallServices.this.restoreRingVolume();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		super.onDestroy();
	}

	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {
				Locale locale = new Locale(this.prefs.getString("key1", "eng"));

				// A result below LANG_AVAILABLE means the language data is missing or unsupported,
				// so the install-voice-data screen is opened for that language.
				if (this.tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) {
					Intent intent = new Intent();
					intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					ArrayList<String> languages = new ArrayList<>();
					languages.add(this.prefs.getString("key1", "eng"));
					intent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, languages);
					// This flag is needed to start an activity from a service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				int result = this.tts.setLanguage(locale);
				// The service speaks only when setLanguage succeeds and the "call" setting
				// (default true) is on.
				if ((result != TextToSpeech.LANG_MISSING_DATA)
						&& (result != TextToSpeech.LANG_NOT_SUPPORTED)) {
					boolean announceCalls = this.prefs.getBoolean("call", true);
					if (announceCalls) {
						// The first announcement runs right away on this thread rather than
						// through the handler, so it has no delay.
						this.speakRunnable.run();
						registerUtteranceListener();
					}
				}
			} catch (Exception e) {
			}
		} else if (status == TextToSpeech.ERROR)
			Log.e("Engine", "Unable to initialize Text-To-Speech engine");
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		this.lastAcceleration = this.currentAcceleration;

		// Magnitude of the acceleration vector; at rest this is about 9.8.
		this.currentAcceleration = ((float) Math.sqrt(x * x + y * y + z * z));
		float delta = this.currentAcceleration - this.lastAcceleration;

		// smoothed change in acceleration; a strong shake stops the announcement
		this.acceleration = (this.acceleration * 0.9F + delta);
		boolean stopOnShake = this.prefs.getBoolean("shake_checkbox", false);
		// At rest delta is near 0 and the value decays by a factor of 0.9 on each event; a jump in
		// magnitude from 9.8 to 22 adds 12.2 and passes 11. The first event sees
		// currentAcceleration 0, so it adds about 9.8, which stays below the limit.
		if ((stopOnShake) && (this.acceleration > 11.0F)) {

			stopCallService();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		this.sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
		// The listener is registered again on every start command.
		this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Events arrive at UI rate on a Handler bound to the thread calling onStartCommand.
		this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI, new Handler());
		// START_STICKY lets the system recreate the service if it is killed.
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	public void onUtteranceCompleted(String utteranceId) {
		stopSelf();
	}
}
