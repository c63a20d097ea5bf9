/*
 * Reads out an incoming SMS by text-to-speech, giving either the sender or the sender plus the
 * message body, and shows a notification while the body is spoken. onCreate loads the preferences,
 * starts the speech engine and registers a VolumeObserver on system settings. When the engine is
 * ready, onInit attaches a completion listener, sets the language and calls speakSms, which reads
 * the sender, number and body from the static SMSReceiver fields. Every utterance is tagged with
 * notificationId, so when it finishes the listener cancels that same notification. Tapping the
 * notification opens StopSmsSpeakingServices, which stops this service, and onDestroy shuts the
 * engine down and removes the observer.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.broadcast.SMSReceiver;
import meltevio.app.callernameannouncer.Activity.aacaller.observer.VolumeObserver;
import meltevio.app.callernameannouncer.R;

public class SMSServices extends Service implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	private TextToSpeech tts;
	private VolumeObserver settingsObserver;
	private Context serviceContext;
	private SharedPreferences prefs;
	/**
	 * Static and first assigned in showNotification, so it stays null until a notification has
	 * been shown; the completion listeners check for that.
	 */
	public static NotificationManager notificationManager;
	/**
	 * The value 111 serves as the notification id, the utterance id (as "111") and the
	 * PendingIntent request code, and these three must match for the cancel-on-done logic to work.
	 */
	public int notificationId = 111;
	int delayMillis;
	int repeatCount;
	int speakCount = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		serviceContext = this;
		prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
		tts = new TextToSpeech(this, this);
		settingsObserver = new VolumeObserver(this, new Handler());
		delayMillis = prefs.getInt("DelayInMilliSeconds", 2000);
		repeatCount = prefs.getInt("RepeatSpeakCountSMS", 2);
		// Passing true also watches URIs under Settings.System; the observer is removed again in
		// onDestroy.
		getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
	}

	private void speakSms() {
		try {
			HashMap<String, String> params = new HashMap<>();
			// Every utterance gets the id "111", so the done callbacks can recognise it.
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, notificationId + "");
			String before_text = prefs.getString("before_text_sms",
					getResources().getString(R.string.you_have_a_message_from));
			String after_text = prefs.getString("after_text_sms",
					"have a nice day.");
			String unknown_text = prefs.getString("unknown_text_sms",
					getResources().getString(R.string.an_unknown));
			// If no custom text is saved, the raw incoming number from SMSReceiver is spoken.
			String unknownNumbertext = prefs.getString("incomNumber_unknown_sms",
					SMSReceiver.incomingNumber);

			// This is the sender-only announcement; "sms" is on by default.
			if ((prefs.getBoolean("sms", true))) {
				String callerName = SMSReceiver.callerName;

				// A null callerName throws, the catch swallows it, and nothing is spoken.
				if (callerName.equalsIgnoreCase("Unknown")) {
					String announcement;
					if (prefs.getBoolean("un_no_sms", false)) {
						announcement = new StringBuilder(
								before_text).append(" ")
								.append(unknownNumbertext).append(" ")
								.append(after_text).toString();
					} else {
						announcement = new StringBuilder(
								before_text).append(" ")
								.append(unknown_text).append(" ")
								.append(after_text).toString();
					}


					tts.setSpeechRate(prefs.getFloat("rate", 1));
					tts.setPitch(prefs.getFloat("pitch", 1));
					// Hyphens become spaces before speaking, so "555-1234" is read as "555 1234".
					tts.speak((announcement.replace("-", " ")).toString(),
							TextToSpeech.QUEUE_FLUSH, params);
				} else {
					String announcement = new StringBuilder(
							before_text).append(" ")
							.append(callerName).append(" ").append(after_text)
							.toString();


					tts.setSpeechRate(prefs.getFloat("rate", 1));
					tts.setPitch(prefs.getFloat("pitch", 1));
					tts.speak(
							(announcement.replace("-", " ")).toString(),
							TextToSpeech.QUEUE_FLUSH, params);
				}
			}
			// This block runs independently of the one above; when both settings are on, its
			// QUEUE_FLUSH speak replaces the sender-only announcement.
			if ((prefs.getBoolean("smsContent", false))) {


				String callerName = SMSReceiver.callerName;
				String smsTextContent = SMSReceiver.smsBody;
				if (callerName.equalsIgnoreCase("Unknown")) {
					String announcement;
					if (prefs.getBoolean("un_no_sms", false)) {
						announcement = new StringBuilder(
								before_text).append(" ")
								.append(unknownNumbertext).append(" ")
								.append(getResources().getString(R.string.and_the_message_is))
								.append(" ")
								.append(smsTextContent)
								.append(" ")
								.append(after_text).toString();
					} else {
						announcement = new StringBuilder(
								before_text).append(" ")
								.append(unknown_text).append(" ")
								.append(getResources().getString(R.string.and_the_message_is))
								.append(" ")
								.append(smsTextContent)
								.append(" ")
								.append(after_text).toString();
					}

					tts.setSpeechRate(prefs.getFloat("rate", 1));
					tts.setPitch(prefs.getFloat("pitch", 1));
					tts.speak((announcement.replace("-", " ")).toString(),
							TextToSpeech.QUEUE_FLUSH, params);
					// Only the announcements that include the message body post the notification.
					showNotification();
				} else {
					String announcement = new StringBuilder(
							before_text).append(" ")
							.append(callerName).append(" ").append(getResources().getString(R.string.and_the_message_is))
							.append(" ")
							.append(smsTextContent)
							.append(" ")
							.append(after_text).toString();

					tts.setSpeechRate(prefs.getFloat("rate", 1));
					tts.setPitch(prefs.getFloat("pitch", 1));
					tts.speak(
							(announcement.replace("-", " ")).toString(),
							TextToSpeech.QUEUE_FLUSH, params);
					showNotification();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@SuppressWarnings("deprecation")
	public void showNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getResources().getString(R.string.announcing))
				.setContentText(getResources().getString(R.string.remove_tab)).setAutoCancel(true);
		// Tapping the notification opens StopSmsSpeakingServices, which stops this service.
		Intent resultIntent = new Intent(this, StopSmsSpeakingServices.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Builds the back stack from the activity's declared parent before adding the intent
		// itself.
		stackBuilder.addParentStack(StopSmsSpeakingServices.class);
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT lets a reposted notification reuse the same intent slot.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notif = builder.build();
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// FLAG_ONLY_ALERT_ONCE keeps a repost with the same id from sounding or vibrating again.
		notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		// Reusing notificationId replaces any earlier announcement notification instead of
		// stacking a new one.
		notificationManager.notify(notificationId, notif);
	}

	public void onDestroy() {
		if (this.tts != null) {
			this.tts.stop();
			this.tts.shutdown();
		}
		try {
			// The IllegalStateException is caught, so a failure to unregister the observer does
			// not stop the rest of the teardown.
			getContentResolver().unregisterContentObserver(settingsObserver);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {
				// Newer platforms use the progress listener, and older ones fall back to the
				// legacy completion callback implemented by this class.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

						@Deprecated
						@Override
						public void onError(String utteranceId) {
						}

						@Override
						public void onStart(String utteranceId) {
						}

						@Override
						public void onDone(String utteranceId) {

							// Only the utterance tagged "111" cancels the notification, and only
							// once the manager has been set.
							if (utteranceId.equals(String.valueOf(notificationId))
									&& notificationManager != null) {
								notificationManager	.cancel(notificationId);
								Log.d("testing", utteranceId);
							}
						}
					});
				} else {
					tts.setOnUtteranceCompletedListener(this);
				}

				Locale locale = new Locale(prefs.getString("key1", "eng"));

				// A result below LANG_AVAILABLE opens the install-voice-data screen for the saved
				// language.
				if (this.tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) {
					Intent intent = new Intent();
					intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					ArrayList<String> languages = new ArrayList<String>();
					languages.add(prefs.getString("key1", "eng"));
					intent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, languages);
					// This flag is needed to start an activity from a service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				int result = this.tts.setLanguage(locale);
				if ((result == TextToSpeech.LANG_MISSING_DATA)
						|| (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
					Log.i("Language: ", "Language is not Available");
				} else {
					boolean smsContent = prefs.getBoolean("smsContent", false);
					// speakSms runs only if at least one of the two announcement settings is on.
					if ((smsContent)
							|| (prefs.getBoolean("sms", true)))
						speakSms();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (status == TextToSpeech.ERROR) {
			Log.i("Not Initialize: ", "Text-To-Speech engine");
		}
	}

	@SuppressWarnings("deprecation")
	public void onUtteranceCompleted(String utteranceId) {

		if (utteranceId.equals(String.valueOf(notificationId))
				&& notificationManager != null) {
			notificationManager	.cancel(notificationId);
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service if it is killed.
		return START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
