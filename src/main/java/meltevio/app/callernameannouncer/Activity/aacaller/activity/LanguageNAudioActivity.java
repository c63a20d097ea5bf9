/*
 * Settings screen for spoken announcements. It lets the user pick the text-to-speech language,
 * volume, speech rate and pitch, try out a typed phrase, open the store page of a speech engine,
 * and turn on stopping the announcer services by shaking the device. Each choice is committed to
 * the private SharedPreferences file "SpeakCallerName", and speak and selectLanguage read some of
 * these values back. onCreate opens the preferences, starts the TextToSpeech engine and wires the
 * views. onInit later fills the language list that the dialog shows, and onDestroy releases the
 * sensor listener and the engine.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;
import meltevio.app.callernameannouncer.Activity.aacaller.sms.TTS_sms;
import meltevio.app.callernameannouncer.R;

/**
 * The activity registers itself as the TextToSpeech init listener, so onInit runs once the engine
 * created in onCreate has started or failed.
 */
public class LanguageNAudioActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

	/**
	 * Created in onCreate with this activity as listener, used by speak and selectLanguage, and
	 * shut down in onDestroy.
	 */
	private TextToSpeech tts;
	private LinearLayout testTextLayout,downloadTtsLayout,setLanguageLayout;
	private EditText testTextEdit;
	private SeekBar volumeSeekBar,speedSeekBar,pitchSeekBar;
	private TextView languageText;
	private ListView languageListView;
	/**
	 * Display names of usable engine languages, appended by onInit and shown by the language
	 * dialog; it is empty until onInit has run.
	 */
	ArrayList<String> availableLanguages = new ArrayList<String>();
	/**
	 * Rebuilt on every tap of the language row and dismissed after a pick.
	 */
	Dialog languageDialog;
	private AudioManager audioManager = null;
	private CheckBox shakeCheckBox;
	/**
	 * Time in ms of the last accelerometer sample that was processed. It starts at 0, so the first
	 * sample gives a near-zero speed and only seeds lastX, lastY and lastZ.
	 */
	private long lastShakeTime;
	/**
	 * Axis values of the last processed sample; the next processed sample is compared with them to
	 * estimate how fast the device moved.
	 */
	float lastX, lastY, lastZ;
	/**
	 * These are static, so they are held at class level: setupShakeCheckBox assigns the manager,
	 * initViews registers the listener with it, and onDestroy unregisters it.
	 */
	public static SensorManager sensorManager;
	public static SensorListener sensorListener;

	
	/**
	 * Backed by the private "SpeakCallerName" file opened in onCreate; every setting on this
	 * screen is read from it and committed to it.
	 */
	private SharedPreferences prefs;
	/**
	 * Reassigned from prefs.edit() before each write and flushed with commit(), which writes
	 * synchronously.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_naudio);

		// Must be opened before initViews, because the setup methods read saved values from it
		// immediately.
		prefs = getSharedPreferences("SpeakCallerName",Context.MODE_PRIVATE);

		// Passing this as the listener makes the engine call onInit, which fills
		// availableLanguages and tries the US locale.
		tts = new TextToSpeech(this, this);
		
		
		initViews();

	}

	/**
	 * Wires the views in a required order: the audio manager is fetched before the volume bar is
	 * set up, and setupShakeCheckBox runs before the sensor listener is registered at the end.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// setupVolumeSeekBar below uses audioManager, so it must be fetched first.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Hardware volume keys on this screen adjust the music stream, the same stream the volume
		// bar controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		volumeSeekBar=(SeekBar)findViewById(R.id.sb_volume);
		setupVolumeSeekBar();
		speedSeekBar=(SeekBar)findViewById(R.id.sb_speed);
		setupSpeedSeekBar();
		pitchSeekBar=(SeekBar)findViewById(R.id.sb_pitch);
		setupPitchSeekBar();
		testTextEdit=(EditText)findViewById(R.id.test_name);
		setupLanguageSelector();
		// This also fetches sensorManager. On the first creation in a process, the
		// registerListener call at the end of this method depends on it having run.
		setupShakeCheckBox();
		testTextLayout=(LinearLayout)findViewById(R.id.ll_test_text);
		testTextLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The field is read at tap time, so whatever was typed last is spoken with the
            	// saved language, pitch and rate.
            	String testText=testTextEdit.getText().toString();
            	speak(testText);
            }
        });
		downloadTtsLayout=(LinearLayout)findViewById(R.id.ll_dl_tts);
		downloadTtsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// A market: URI opens the store page of the speech engine package through
            	// whichever app handles that scheme.
            	Uri uri = Uri.parse("market://details?id=" + "com.google.android.tts");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // When no installed app handles the market: scheme, startActivity throws
                // ActivityNotFoundException and a toast is shown instead.
                try {
                	startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                	Toast.makeText(LanguageNAudioActivity.this,
                			"You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

		// Stops the announcer services when the device is shaken and the option is enabled
		sensorListener = new SensorListener() {

			// Accuracy changes are ignored.
			public void onAccuracyChanged(int sensor, int accuracy) {

			}

			// Only accelerometer events are handled, using the deprecated index-based values array
			// read through DATA_X, DATA_Y and DATA_Z.
			public void onSensorChanged(int sensor, float[] values) {
				if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
					long curTime = System.currentTimeMillis();
					// Samples arriving within 100 ms of the last processed one are skipped. This
					// also keeps diffTime at 101 ms or more in the division below.
					if ((curTime - lastShakeTime) > 100) {
						long diffTime = (curTime - lastShakeTime);
						lastShakeTime = curTime;

						float x = values[SensorManager.DATA_X];
						float y = values[SensorManager.DATA_Y];
						float z = values[SensorManager.DATA_Z];

						// This is the change in the sum of the three axes per ms, scaled by 10000.
						// A sum that moves by 10 over 120 ms gives 10 / 120 * 10000 ≈ 833, which
						// is above the 800 threshold; the same change over 200 ms gives 500 and is
						// ignored.
						float speed = Math.abs(x + y + z - lastX - lastY
								- lastZ)
								/ diffTime * 10000;

						if (speed > 800) {
							Log.e("sensor", "shake detected w/ speed: " + speed);
							// The preference is read on each detected shake, so toggling the
							// checkbox takes effect without re-registering the listener. When it
							// is off, a shake is only logged.
							if (prefs.getBoolean("shake_checkbox", false)) {

								// Both announcer services are stopped. Calling stopService for a
								// service that is not running does nothing.
								stopService(new Intent(
										LanguageNAudioActivity.this,
										CallServices.class));
								stopService(new Intent(
										LanguageNAudioActivity.this,
										TTS_sms.class));

							}
						}
						// The stored axes update on every processed sample, not only after a
						// shake, so each comparison is against the previous sample taken more than
						// 100 ms earlier.
						lastX = x;
						lastY = y;
						lastZ = z;
					}
				}

			}
		};
		// Uses the old SensorListener API that the @SuppressWarnings on this method covers. The
		// listener stays registered while this activity lives and is removed in onDestroy.
		sensorManager.registerListener(sensorListener, SensorManager.SENSOR_ACCELEROMETER);
	}
	
	/**
	 * Fetches the sensor manager and syncs the checkbox with the saved "shake_checkbox" flag,
	 * which defaults to off when none is stored.
	 */
	private void setupShakeCheckBox()
	{
		shakeCheckBox = (CheckBox) findViewById(R.id.shake_checkbox);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The saved state is restored before the change listener is attached, so restoring it does
		// not trigger a write back.
		if (prefs.getBoolean("shake_checkbox", false)) {
			shakeCheckBox.setChecked(true);
		} else {
			shakeCheckBox.setChecked(false);
		}
		// Each toggle is committed at once. The shake listener reads the same key on every
		// detected shake.
		shakeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editor = prefs.edit();
					editor.putBoolean("shake_checkbox", true);
					editor.commit();
				} else {
					editor = prefs.edit();
					editor.putBoolean("shake_checkbox", false);
					editor.commit();
				}
			}
		});
	}
	
	/**
	 * Shows the saved language label, or "English" when none is stored, and on tap opens a
	 * full-screen list built from availableLanguages.
	 */
	private void setupLanguageSelector()
	{
		languageText=(TextView)findViewById(R.id.set_language);
		// "lang" holds the English label committed by selectLanguage, not the locale display name
		// shown in the list.
		languageText.setText(prefs.getString("lang", "English"));
		setLanguageLayout=(LinearLayout)findViewById(R.id.ll_set_launge);
        setLanguageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
            	// A new translucent dialog and adapter are built on each tap, so the list reflects
            	// availableLanguages as it is at that moment.
            	languageDialog=new Dialog(LanguageNAudioActivity.this,android.R.style.Theme_Translucent);
            	DisplayMetrics displaymetrics = new DisplayMetrics();
            	LanguageNAudioActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            	// The dialog covers the full display in both dimensions.
            	int height = displaymetrics.heightPixels;
            	int width = displaymetrics.widthPixels;
            	// requestWindowFeature has to be called before setContentView, or the window will
            	// not accept it.
            	languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	languageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            	languageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    			languageDialog.setContentView(R.layout.dialog_language);
    			// setLayout is called after setContentView and sizes the window to the display's
    			// pixel width and height.
    			languageDialog.getWindow().setLayout(width, height);
    			// Touching outside the window closes the dialog without making a selection.
    			languageDialog.setCanceledOnTouchOutside(true);
    			
    			languageListView=(ListView)languageDialog.findViewById(R.id.listView1);
    			
   			 // Each row uses the text_view_layout layout, with the language name placed in its
   			 // my_text view.
   			 ArrayAdapter<String> adapter = new ArrayAdapter<String>(LanguageNAudioActivity.this,R.layout.text_view_layout,R.id.my_text,availableLanguages);
			 languageListView.setAdapter(adapter);
			 
			 languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
			 public void onItemClick(AdapterView<?> parent, View view,
			 int position, long id) {
			 // The clicked row's string is one of the display names that onInit added.
			 String languageName = (String) languageListView
			 .getItemAtPosition(position);
			 
			// Both announcer services are stopped before the new language is stored and spoken.
			stopService(new Intent(LanguageNAudioActivity.this,
						TTS_sms.class));
				stopService(new Intent(LanguageNAudioActivity.this,
						CallServices.class));
				
			 // selectLanguage commits the matching code and label, so the label read on the next
			 // line already shows the new choice. When no entry matches, prefs and the label stay
			 // as they were.
			 selectLanguage(languageName);
			 languageText.setText(prefs.getString("lang", "English"));
    	    // MainActivity's static label is null until the call screen has been created in this
    	    // process, so it is updated only when set. The text comes from prefs, so it shows the
    	    // English label that selectLanguage just committed.
    	    if (MainActivity.language != null) MainActivity.language.setText(prefs.getString("lang", "English"));
			 // The dialog closes only after the choice is stored and the labels are updated.
			 languageDialog.dismiss();
			 }
			 });
    			
    			languageDialog.show();
            }
        });
	}
	
	/**
	 * Restores the saved volume, defaulting to half the music stream's maximum by integer division
	 * (a maximum of 15 gives 7). Every later move is applied to the stream and saved.
	 */
	private void setupVolumeSeekBar()
	{
		volumeSeekBar.setProgress(prefs.getInt("sb_volume_chnage",
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2));
		// The bar's range matches the music stream's own volume steps, so a progress value maps
		// directly to a stream volume index.
		volumeSeekBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Zero is raised to 1, so the bar never mutes the stream and the stored value is
				// at least 1, even though the thumb itself can rest at 0.
				if (progress == 0) {
					progress = 1;
				}
				// Flag 0 changes the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				// Called on each progress change after setup, so every step of a drag is
				// committed.
				editor = prefs.edit();
				editor.putInt("sb_volume_chnage", progress);
				editor.commit();
			}
		});
	}
	
	/**
	 * Speech rate is stored in "rate" as a whole number from 1 to 10. The bar shows its integer
	 * part and starts at 1 when nothing is saved.
	 */
	private void setupSpeedSeekBar()
	{
		speedSeekBar.setMax(10);
		// The cast truncates the stored float; values written by this bar are always whole, so
		// 3.0f shows as 3.
		speedSeekBar.setProgress((int)prefs.getFloat("rate", 1));
		
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved only when the user lets go, and 0 becomes 1. A release at 0
				// stores 1.0f; a release at 4 stores 4.0f.
				int seek = seekBar.getProgress();
				if(seek==0)
				{
					seek=1;
				}
				editor = prefs.edit();
				editor.putFloat("rate", seek* 1.0f);
				editor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}
	
	/**
	 * Works like the speed bar but uses the "pitch" key: the bar runs from 0 to 10 on screen and
	 * stores 1.0f to 10.0f.
	 */
	private void setupPitchSeekBar()
	{
		pitchSeekBar.setMax(10);
		pitchSeekBar.setProgress((int)prefs.getFloat("pitch", 1));
		
		pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved on release with 0 raised to 1, so a pitch written here is never 0.
				int seek = seekBar.getProgress();
				if(seek==0)
				{
					seek=1;
				}
				 editor = prefs.edit();
				editor.putFloat("pitch", seek* 1.0f);
				editor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}
	
	/**
	 * Applies the saved language code ("eng" when none is stored), pitch and rate to the engine
	 * before each utterance, so the test reflects the current settings.
	 */
	private void speak(String text) {

		try {

			 tts.setLanguage(new Locale(prefs.getString("key1",
			 "eng")));
			 tts.setPitch(prefs.getFloat("pitch", 1));
			 tts.setSpeechRate(prefs.getFloat("rate", 1));
			 // QUEUE_FLUSH drops any utterance still queued or playing, such as a language
			 // confirmation, in favour of this one.
			 tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);


		} catch (Exception e) {
			// Any exception from the engine calls is only printed; the screen stays usable.
			e.printStackTrace();
		}
	}
	
	/**
	 * The static listener is unregistered here so shake handling ends with this screen. The engine
	 * is stopped and then shut down, after which it must not be used again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

	/**
	 * Called once the engine has finished starting. It first builds availableLanguages from the
	 * device's locales, whatever the status is, and then tries to set US English.
	 */
	@Override
	public void onInit(int status) {
		String languageholder="";
		 Locale[] locales = Locale.getAvailableLocales();
		 // Three-letter language codes; a locale is offered only if its display name contains the
		 // display name of one of these codes.
		 String[] stringlanguages={"afr","ara","bel","ben","bul","zho","hrv","nld","eng","fil","fra",
									"kat","deu","ell","heb","hin","ita","gle","jpn","kor","lit","mkd",
									"msa","mya","nep","nob","fas","pol","por","rus","spa","sin","slk",
									"slv","swa","tha","tur","urd","vie"};
		 for (Locale locale : locales) {
			 int res;
			 try {
			 // Only LANG_AVAILABLE and LANG_MISSING_DATA add a locale; any other result adds
			 // nothing. An exception for one locale is swallowed and that locale is skipped.
			 res = tts.isLanguageAvailable(locale);
			 switch (res) {
			 case TextToSpeech.LANG_AVAILABLE:
			 // A locale is skipped when its display name is contained in languageholder.
			 // languageholder holds only the name of the last locale not skipped, so consecutive
			 // locales of one language add a single entry.
			 if (languageholder.contains(locale.getDisplayLanguage().toString())) {
			 } else {

			 languageholder = locale.getDisplayLanguage().toString();
			 // The name is added once for each listed code whose display name it contains; a name
			 // that contains none of them is never offered.
			 for (int i = 0; i < stringlanguages.length; i++) {
				if(languageholder.contains(new Locale(stringlanguages[i]).getDisplayLanguage()))	
				{
			 availableLanguages.add(locale.getDisplayLanguage().toString());
				}
			 }
			 }
			 break;
			 // Languages whose voice data is missing are listed too, using the same filter as
			 // available ones.
			 case TextToSpeech.LANG_MISSING_DATA:
			 if (languageholder.contains(locale.getDisplayLanguage().toString())) {
			 } else {

			 languageholder = locale.getDisplayLanguage().toString();
			 for (int i = 0; i < stringlanguages.length; i++) {
				if(languageholder.contains(new Locale(stringlanguages[i]).getDisplayLanguage()))	
				{
			 availableLanguages.add(locale.getDisplayLanguage().toString());
				}
			 }
			 }
			 break;
			 }
			 } catch (Exception e) {

			 }

		 }
		
		if (status == TextToSpeech.SUCCESS) {

			// US English is the starting voice; the saved language is applied later, when speak or
			// selectLanguage runs.
			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				// The test row is enabled only when US English is usable. This depends on
				// initViews having already assigned testTextLayout.
				testTextLayout.setEnabled(true);
			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}
	/**
	 * Matches the picked name by substring against the display name of each code, in a fixed order
	 * of independent if blocks. Each matching block commits "key1" (the code later given to
	 * Locale), "key2" and the English "lang" label, switches the engine to that code, and speaks
	 * the you_have_selected text followed by the name. The blocks are not chained with else, so a
	 * name matching several codes runs each matching block, the last one's values remain, and
	 * QUEUE_FLUSH cuts off the earlier confirmations.
	 */
	protected void selectLanguage(String languageName) {
		
		if (languageName.contains(new Locale("afr")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","afr");
		editor.putString("key2", "AFR");
		editor.putString("lang", "Afrikaans");
		editor.commit();
		
		 // key1 was committed just above, so this reads back "afr" and the "English" default is
		 // not used.
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 // Only the saved rate is applied before the confirmation; pitch stays at whatever the
		 // engine last had.
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 // QUEUE_FLUSH interrupts any speech in progress, including a confirmation from an earlier
		 // matching block.
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("ara").getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","ara");
		editor.putString("key2", "ARA");
		editor.putString("lang", "Arabic");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("bel")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","bel");
		editor.putString("key2", "BEL");
		editor.putString("lang", "Belarusian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("ben").getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","ben");
		editor.putString("key2", "BEN");
		editor.putString("lang", "Bengali");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("bul")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","bul");
		editor.putString("key2", "BUL");
		editor.putString("lang", "Bulgarian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("zho")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","zho");
		editor.putString("key2", "CHI");
		editor.putString("lang", "Chinese");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("hrv")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","hrv");
		editor.putString("key2", "HRV");
		editor.putString("lang", "Croatian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("nld")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","nld");
		editor.putString("key2", "NED");
		editor.putString("lang", "Dutch");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		// English stores "eng", the same code speak falls back to when key1 is missing.
		if (languageName.contains(new Locale("eng")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","eng");
		editor.putString("key2", "ENG");
		editor.putString("lang", "English");
		editor.commit();
		
		 // This reads back "eng"; the "English" default is only for a missing key.
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("fil")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","fil");
		editor.putString("key2", "FIL");
		editor.putString("lang", "Filipino");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("fra")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","fra");
		editor.putString("key2", "FRA");
		editor.putString("lang", "French");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("kat")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","kat");
		editor.putString("key2", "KAT");
		editor.putString("lang", "Georgian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("deu")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","deu");
		editor.putString("key2", "DEU");
		editor.putString("lang", "German");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("ell")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","ell");
		editor.putString("key2", "ELL");
		editor.putString("lang", "Greek");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("heb")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","heb");
		editor.putString("key2", "HEB");
		editor.putString("lang", "Hebrew");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("hin")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","hin");
		editor.putString("key2", "HIN");
		editor.putString("lang", "Hindi");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		// Matched like every other block, by the display name of its code.
		if (languageName.contains(new Locale("ind")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","ind");
		editor.putString("key2", "IND");
		editor.putString("lang", "Indonesian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("ita")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","ita");
		editor.putString("key2", "ITA");
		editor.putString("lang", "Italian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("gle")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","gle");
		editor.putString("key2", "GLE");
		editor.putString("lang", "Irish");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("jpn")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","jpn");
		editor.putString("key2", "JPN");
		editor.putString("lang", "Japanese");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("kor")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","kor");
		editor.putString("key2", "KOR");
		editor.putString("lang", "Korean");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("lit")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","lit");
		editor.putString("key2", "LIT");
		editor.putString("lang", "Lithuanian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("mkd")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","mkd");
		editor.putString("key2", "MKD");
		editor.putString("lang", "Macedonian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("msa")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","msa");
		editor.putString("key2", "MSA");
		editor.putString("lang", "Malay");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("mya")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","mya");
		editor.putString("key2", "MYA");
		editor.putString("lang", "Burmese");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("nep")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","nep");
		editor.putString("key2", "NEP");
		editor.putString("lang", "Nepali");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("nob")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","nob");
		editor.putString("key2", "nob");
		editor.putString("lang", "Norwegian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("fas")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","fas");
		editor.putString("key2", "FAS");
		editor.putString("lang", "Persian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("pol")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","pol");
		editor.putString("key2", "POL");
		editor.putString("lang", "Polish");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("por")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","por");
		editor.putString("key2", "POR");
		editor.putString("lang", "Portuguese");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("rus")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","rus");
		editor.putString("key2", "PYC");
		editor.putString("lang", "Russian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("spa")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","spa");
		editor.putString("key2", "ESP");
		editor.putString("lang", "Spanish");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		// Matched like every other block, by the display name of its code.
		if (languageName.contains(new Locale("srp")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","srp");
		editor.putString("key2", "SRP");
		editor.putString("lang", "Serbian");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("sin")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","sin");
		editor.putString("key2", "SIN");
		editor.putString("lang", "Sinhala");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("slk")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","slk");
		editor.putString("key2", "SLK");
		editor.putString("lang", "Slovak");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("slv")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","slv");
		editor.putString("key2", "SLV");
		editor.putString("lang", "Slovene");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("swa")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","swa");
		editor.putString("key2", "SWA");
		editor.putString("lang", "Swahili");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("tha")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","tha");
		editor.putString("key2", "THA");
		editor.putString("lang", "Thai");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("tur")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","tur");
		editor.putString("key2", "TUR");
		editor.putString("lang", "Turkish");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		if (languageName.contains(new Locale("urd")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","urd");
		editor.putString("key2", "URD");
		editor.putString("lang", "Urdu");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		// Last block. When it matches, its values are the ones left in prefs and its confirmation
		// is the one heard.
		if (languageName.contains(new Locale("vie")
		.getDisplayLanguage())) {
		 editor = prefs.edit();
		editor.putString("key1","vie");
		editor.putString("key2", "VIE");
		editor.putString("lang", "Vietnamese");
		editor.commit();
		
		 tts.setLanguage(new Locale(prefs.getString("key1",
		 "English")));
		 tts.setSpeechRate(prefs.getFloat("rate", 1));
		 tts.speak(LanguageNAudioActivity.this
		 .getResources().getString(R.string.you_have_selected)
		 + " " + languageName,
		 TextToSpeech.QUEUE_FLUSH, null);

		 
		}
		
	}

}
