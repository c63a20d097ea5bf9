/*
 * Settings screen for spoken SMS announcements. It loads flags, counts and phrase texts from the
 * "SpeakCallerName" preferences into check boxes and labels, and writes changes back with a
 * synchronous commit. onCreate creates the TextToSpeech engine, configures the image loader and
 * registers a broadcast receiver. It then runs setupViews before bindLayoutViews, because the
 * second reads the preferences field the first assigns. Runtime permissions that are not yet
 * granted are requested one at a time through checkPermissions, and onRequestPermissionsResult
 * either continues that chain or raises an alert. onInit collects usable speech languages and
 * enables the preview row once the engine accepts US English.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.ads.AdPreferences;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;
import meltevio.app.callernameannouncer.R;

public class SMSActivity extends AppCompatActivity implements
        OnInitListener, OnClickListener, OnCheckedChangeListener {
    public TextView languageLabel;
    private final int offValue = 0;
    private final int onValue = 1;
    Context context;
    RemoveAdsReceiver removeAdsReceiver;
    /**
     * Bundle key under which onSaveInstanceState stores launchCount and setupViews reads it back
     * when the activity is recreated.
     */
    String saveKey = "myKEY";
    /**
     * Preference key in "SpeakCallerName" that keeps the launch counter across process restarts;
     * clearPreferences removes it along with every other key in that file.
     */
    String countKey = "COUNT_BACK";
    /**
     * Launch counter that cycles 1, 2, 3, 1 on fresh starts; setupViews shows how the wrap
     * happens.
     */
    int launchCount = 0;
    /**
     * These three pending flags are set by onRequestPermissionsResult, with exactly one of them
     * true after a denial. The ALLOW button of showPermissionAlert reads them to decide whether to
     * run checkPermissions again.
     */
    Boolean smsPermissionPending = false;
    Boolean contactsPermissionPending = false;
    Boolean phoneStatePermissionPending = false;
    /**
     * Holds the dialog built by showDelayDialog or showRepeatDialog so their item listeners can
     * dismiss it. It is assigned from builder.create() before show(), so it is already set by the
     * time a choice can be clicked.
     */
    AlertDialog currentDialog;
    /**
     * Filled by onInit with the display names of speech languages; nothing in this class clears
     * it, so each onInit call adds to it.
     */
    ArrayList<String> availableLanguages = new ArrayList<>();
    /**
     * Assigned in setupViews; every other method that reads it, including bindLayoutViews, the
     * dialogs and onCheckedChanged, must run after that.
     */
    private SharedPreferences preferences;
    /**
     * A single editor field shared by every write. Each handler replaces it with a fresh
     * preferences.edit() before putting values, so no pending edit carries over from one handler
     * to the next.
     */
    private SharedPreferences.Editor editor;
    /**
     * Created in onCreate with this activity as its init listener; stopped and shut down in
     * onDestroy.
     */
    private TextToSpeech tts;
    private CheckBox smsCheckBox;
    private CheckBox contentSmsCheckBox;
    private CheckBox silentModeCheckBox;
    private CheckBox vibrateModeCheckBox;
    private CheckBox callActiveCheckBox;
    private CheckBox volumeStopCheckBox;
    private CheckBox allowVolumeLowerCheckBox;
    private Button delayButton;
    private LinearLayout repeatLayout;
    private Button resetButton;
    private Button ringtoneButton;
    private Button volumeButton;
    private Button settingButton;
    private boolean initialized;
    private TextView repeatTextView;
    private LinearLayout afterCallerLayout;
    private LinearLayout beforeCallerLayout;
    private LinearLayout unknownNameLayout;
    private LinearLayout languageLayout;
    private TextView beforeTextView;
    private TextView afterTextView;
    private TextView unknownNameView;
    private CheckBox unknownNoSmsCheckBox;
    private TextView unknownHeaderView;
    boolean serviceActive = false;
    private LinearLayout previewLayout;

    /**
     * Reads a flag from the separate "camera_pref" file and returns false when the key is absent.
     * The three permission check methods call it with "ALLOWED" to choose between the in-app alert
     * (true) and the system permission request (false).
     */
    public static Boolean getCameraPrefBoolean(Context context, String key) {
        SharedPreferences mSharedPreference = context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE);
        return (mSharedPreference.getBoolean(key, false));
    }

    /**
     * Binds the check boxes and buttons, loads their stored state, attaches listeners, updates the
     * launch counter and starts the permission chain. It reads the context field, so onCreate must
     * assign context before calling it.
     */
    private void setupViews(Bundle savedInstanceState) {
        preferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

        smsCheckBox = (CheckBox) findViewById(R.id.sms_checkbox);
        contentSmsCheckBox = (CheckBox) findViewById(R.id.content_sms_checkbox);

        silentModeCheckBox = (CheckBox) findViewById(R.id.announce_in_silent_mode_chkBx);
        vibrateModeCheckBox = (CheckBox) findViewById(R.id.announce_in_vibrate_mode_chkBx);
        callActiveCheckBox = (CheckBox) findViewById(R.id.announce_in_call_active_chkBx);
        volumeStopCheckBox = (CheckBox) findViewById(R.id.volume_stop_announcement_chkbx);
        allowVolumeLowerCheckBox = (CheckBox) findViewById(R.id.allow_volume_lower_announcing);

        delayButton = (Button) findViewById(R.id.delayAnnounceBtn);
        repeatLayout = (LinearLayout) findViewById(R.id.repeatAnnounceBtn);
        resetButton = (Button) findViewById(R.id.reset_default);
        ringtoneButton = (Button) findViewById(R.id.btnRingtone);
        volumeButton = (Button) findViewById(R.id.btnVolume);
        settingButton = (Button) findViewById(R.id.btnSetting);


        SpannableString content = new SpannableString(getResources().getString(R.string.otherwise_unknown));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        // The label is plain text built from the help string, a space, the "otherwise unknown"
        // string and a closing period.
        smsCheckBox.setText(getResources().getString(R.string.smsNamehelp) + " " + getResources().getString(R.string.otherwise_unknown) + ".");
        contentSmsCheckBox.setText(getResources().getString(R.string.speaksmsnamecontent));
        // With no stored "sms" key this box starts checked; "smsContent" just below defaults to
        // unchecked instead.
        if (preferences.getBoolean("sms", true)) {
            smsCheckBox.setChecked(true);
        } else {
            smsCheckBox.setChecked(false);

        }
        if (preferences.getBoolean("smsContent", false)) {
            contentSmsCheckBox.setChecked(true);
        } else {
            contentSmsCheckBox.setChecked(false);

        }

        // Each of these five boxes mirrors its stored boolean in both checked state and text
        // colour, using the same two colours that onCheckedChanged applies later. Their defaults
        // are, in order: true, true, false, true and false.
        if (preferences.getBoolean("AnnouncewhileSilentMode", true)) {
            silentModeCheckBox.setChecked(true);
            silentModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            silentModeCheckBox.setChecked(false);
            silentModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (preferences.getBoolean("AnnouncewhileVibrationMode", true)) {
            vibrateModeCheckBox.setChecked(true);
            vibrateModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            vibrateModeCheckBox.setChecked(false);
            vibrateModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (preferences.getBoolean("announceWhenCallReceived", false)) {
            callActiveCheckBox.setChecked(true);
            callActiveCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            callActiveCheckBox.setChecked(false);
            callActiveCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (preferences.getBoolean("volumeUpDown", true)) {
            volumeStopCheckBox.setChecked(true);
            volumeStopCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            volumeStopCheckBox.setChecked(false);
            volumeStopCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (preferences.getBoolean("allowVolumeLower", false)) {
            allowVolumeLowerCheckBox.setChecked(true);
            allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            allowVolumeLowerCheckBox.setChecked(false);
            allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        // Listeners are attached only after the initial setChecked calls, so loading stored values
        // does not fire onCheckedChanged and rewrite the same keys.
        smsCheckBox.setOnCheckedChangeListener(this);
        contentSmsCheckBox.setOnCheckedChangeListener(this);
        silentModeCheckBox.setOnCheckedChangeListener(this);
        vibrateModeCheckBox.setOnCheckedChangeListener(this);
        callActiveCheckBox.setOnCheckedChangeListener(this);
        volumeStopCheckBox.setOnCheckedChangeListener(this);
        allowVolumeLowerCheckBox.setOnCheckedChangeListener(this);
        delayButton.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        ringtoneButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        serviceActive = true;
        if (serviceActive) {
            context.stopService(new Intent(context, SMSServices.class));

        } else {
            context.startService(new Intent(context, SMSServices.class));
        }


        // Only a fresh start bumps the counter. A stored value above 2 wraps to 0 before the
        // increment, so the stored sequence runs 1, 2, 3, 1 and so on. Example: stored 3 becomes 0
        // then 1; stored 1 becomes 2; an absent key reads as 0 and becomes 1. commit() writes
        // before returning.
        if (savedInstanceState == null) {
            launchCount = preferences.getInt(countKey, 0);
            if (launchCount > 2) {
                launchCount = 0;
            }
            launchCount++;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(countKey, launchCount);
            editor.commit();
        } else {
            // On recreation, such as a rotation, the value saved in onSaveInstanceState is
            // restored instead, so the counter is not bumped a second time. If the key is absent,
            // launchCount keeps its field default of 0.
            if (savedInstanceState.containsKey(saveKey)) {
                launchCount = savedInstanceState.getInt(saveKey);
            }
        }


        // The permission chain starts only on API levels above LOLLIPOP; devices at or below that
        // level skip it entirely.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            checkPermissions();
        }


        // Any exception while setting the coloured title is swallowed. An example is the
        // NullPointerException raised when the theme supplies no support action bar. The screen
        // then opens without the custom title.
        try {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.actionbar_app_name) + " </font>"));
            }
        } catch (Exception e) {
        }


    }

    /**
     * Reads the speech settings from preferences on every call: the locale from "key1" (default
     * "eng"), and pitch and rate (each defaulting to 1.0). Changes saved elsewhere therefore apply
     * to the next utterance. Every call uses the same utterance id. Exceptions are printed and not
     * rethrown, so a failed call only logs.
     */
    private void speak(String textToSpeak) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
        try {
            tts.setLanguage(new Locale(preferences.getString("key1", "eng")));
            tts.setPitch(preferences.getFloat("pitch", 1.0f));
            tts.setSpeechRate(preferences.getFloat("rate", 1.0f));
            tts.speak(textToSpeak,
                    TextToSpeech.QUEUE_ADD,  // Play after the entries already in the playback queue.
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the rows for phrase texts, unknown-name handling, language and preview, and fills
     * their labels from preferences. It reads the preferences field, so onCreate calls it only
     * after setupViews.
     */
    private void bindLayoutViews() {

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        repeatTextView = (TextView) findViewById(R.id.repeat_text);


        // 100 is the value showRepeatDialog writes for continuous announcing; any other count is
        // shown as a number. Example: with no stored key the default 2 gives "2 time".
        if (preferences.getInt("RepeatSpeakCountSMS", 2) == 100) {
            repeatTextView.setText("Continuously Announce");
        } else {
            repeatTextView.setText(preferences.getInt("RepeatSpeakCountSMS", 2) + " time");
        }


        afterCallerLayout = (LinearLayout) findViewById(R.id.ll_text_after_caller);

        beforeCallerLayout = (LinearLayout) findViewById(R.id.ll_text_before_caller);

        unknownNameLayout = (LinearLayout) findViewById(R.id.ll_unknown_name);

        languageLayout = (LinearLayout) findViewById(R.id.ll_language);

        previewLayout = (LinearLayout) findViewById(R.id.ll_preview);

        languageLabel = (TextView) findViewById(R.id.language);


        unknownNoSmsCheckBox = (CheckBox) findViewById(R.id.un_no_sms);


        afterCallerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAfterTextDialog();

            }
        });

        beforeCallerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showBeforeTextDialog();

            }
        });

        unknownNameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The unknown-name editor opens only while "un_no_sms" is false. While the box
                // below is checked, taps on this row do nothing.
                if (!preferences.getBoolean("un_no_sms", false)) {
                    showUnknownNameDialog();

                }
            }
        });

        languageLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The language label is filled once, in bindLayoutViews, and onResume only calls
                // super. A value changed on that screen therefore appears here only after this
                // activity is created again.
                startActivity(new Intent(SMSActivity.this, LanguageNAudioActivity.class));

            }
        });
        languageLabel.setText(preferences.getString("lang", "English"));
        beforeTextView = (TextView) findViewById(R.id.text_before_sms);
        afterTextView = (TextView) findViewById(R.id.text_after_sms);
        unknownNameView = (TextView) findViewById(R.id.unknown_name_sms);
        unknownHeaderView = (TextView) findViewById(R.id.unknown_name_header);

        // Each label falls back to its default until the matching dialog stores a value. The
        // after-text default is a literal; the other two come from string resources.
        String beforeText = preferences.getString("before_text_sms",
                getResources().getString(R.string.you_have_a_message_from));
        String afterText = preferences.getString("after_text_sms",
                "have a nice day.");
        String unknownText = preferences
                .getString("unknown_text_sms", getResources().getString(R.string.an_unknown));

        beforeTextView.setText(beforeText);
        afterTextView.setText(afterText);
        unknownNameView.setText(unknownText);

        // A checked box greys the unknown-name header with the inactive colour, and an unchecked
        // one shows it in black, matching what the listener below does.
        if (preferences.getBoolean("un_no_sms", false)) {
            unknownNoSmsCheckBox.setChecked(true);
            unknownHeaderView.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        } else {
            unknownNoSmsCheckBox.setChecked(false);
            unknownHeaderView.setTextColor(getResources().getColor(R.color.black));
        }

        unknownNoSmsCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Each toggle commits "un_no_sms" immediately, which also decides whether
                        // the unknown-name row above opens its dialog.
                        if (isChecked) {
                            editor = preferences.edit();
                            editor.putBoolean("un_no_sms", true);
                            editor.commit();
                            unknownHeaderView.setTextColor(getResources().getColor(R.color.color_text_chkbx));

                        } else {
                            editor = preferences.edit();
                            editor.putBoolean("un_no_sms", false);
                            editor.commit();
                            unknownHeaderView.setTextColor(getResources().getColor(R.color.black));

                        }
                    }
                });





        // The preview reads the repeat count on each pass of the loop and queues one utterance per
        // pass; because speak uses QUEUE_ADD they play back to back. Example: the default 2 queues
        // two utterances, while the continuous value 100 queues one hundred.
        previewLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < preferences.getInt("RepeatSpeakCountSMS", 2); i++) {
                    speak("hello di");
                }
            }
        });
    }

    /**
     * Shows a full-screen translucent dialog for the unknown-caller text. Done commits the typed
     * text and reads it back into the label. Cancel, or a touch outside, dismisses without writing
     * anything. An empty field is stored as an empty string, and because the key then exists, the
     * read-back returns that empty string rather than the default.
     */
    private void showUnknownNameDialog() {

        final Dialog dialog = new Dialog(SMSActivity.this,
                android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // requestWindowFeature has to run before setContentView, since Android throws when a
        // window feature is requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.unknownnamedialog);
        // setLayout runs after setContentView so the dialog window takes the full display size, in
        // pixels, measured above.
        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.dia_cancel);
        TextView doneButton = (TextView) dialog.findViewById(R.id.dia_done);

        // The view is cast to EditText but held as a TextView, which still provides the getText
        // call the Done handler needs.
        final TextView inputView = (EditText) dialog
                .findViewById(R.id.input_name);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editor = preferences.edit();
                editor.putString("unknown_text_sms",
                        inputView.getText().toString());
                editor.commit();
                String unknownText = preferences.getString(
                        "unknown_text_sms", getResources().getString(R.string.an_unknown));

                unknownNameView.setText(unknownText);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same layout steps and flow as showUnknownNameDialog, using the beforetext layout and the
     * "before_text_sms" key; an empty input is likewise stored and shown as empty.
     */
    private void showBeforeTextDialog() {
        final Dialog dialog = new Dialog(SMSActivity.this,
                android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.beforetext);
        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);
        TextView cancelButton = (TextView) dialog
                .findViewById(R.id.dia_cancel);
        TextView doneButton = (TextView) dialog.findViewById(R.id.dia_done);
        final TextView inputView = (EditText) dialog
                .findViewById(R.id.input_name);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editor = preferences.edit();
                editor.putString("before_text_sms", inputView.getText().toString());
                editor.commit();
                String beforeText = preferences.getString("before_text_sms", getResources().getString(R.string.you_have_a_message_from));
                beforeTextView.setText(beforeText);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow again, with the aftertext layout and the "after_text_sms" key, whose fallback is
     * the same literal used in bindLayoutViews.
     */
    private void showAfterTextDialog() {
        final Dialog dialog = new Dialog(SMSActivity.this,
                android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.aftertext);
        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);
        TextView cancelButton = (TextView) dialog
                .findViewById(R.id.dia_cancel);
        TextView doneButton = (TextView) dialog.findViewById(R.id.dia_done);
        final TextView inputView = (EditText) dialog
                .findViewById(R.id.input_name);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editor = preferences.edit();
                editor.putString("after_text_sms", inputView.getText().toString());
                editor.commit();
                String afterText = preferences.getString("after_text_sms", "have a nice day.");
                afterTextView.setText(afterText);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds display options (memory and disk caching, exact scaling, ARGB_8888 bitmaps, a 500 ms
     * fade-in) and a loader configuration, then initialises the process-wide ImageLoader singleton
     * with them.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        // The disk-size figure 100 * 1024 * 1024 works out to 104,857,600 bytes, that is 100 MB;
        // the thread pool size is 3 worker threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
                .threadPoolSize(3)
                .threadPriority(3)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheExtraOptions(480, 800, null)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // The singleton is static, so the configuration applied here belongs to the whole process,
        // not just this activity.
        ImageLoader.getInstance().init(config);

    }

    /**
     * The alert is non-cancelable, so back presses and outside touches do not close it. DONT ALLOW
     * finishes the activity. ALLOW runs checkPermissions once for each pending flag that is true,
     * which requests again the first permission still not granted.
     */
    private void showPermissionAlert() {
        final AlertDialog dialog = new AlertDialog.Builder(SMSActivity.this).create();
        dialog.setTitle("Alert");
        dialog.setCancelable(false);
        dialog.setMessage("App needs to access Permissions.");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SMSActivity.this.finish();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (smsPermissionPending) {
                            checkPermissions();
                        }
                        if (contactsPermissionPending) {
                            checkPermissions();
                        }
                        if (phoneStatePermissionPending) {
                            checkPermissions();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Checks RECEIVE_SMS, then READ_CONTACTS, then READ_PHONE_STATE, and hands only the first one
     * not yet granted to its check method; nothing happens when all three are granted. The chain
     * advances because onRequestPermissionsResult calls this again after each grant. Example: with
     * SMS granted and contacts not, request 100 is sent; granting it calls this again, which then
     * sends request 250 for phone state.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            checkSmsPermission();
        } else {
            if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                checkContactsPermission();
            } else {
                if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    checkPhoneStatePermission();
                }
            }
        }
    }

    /**
     * Handles RECEIVE_SMS with request code 200, which onRequestPermissionsResult maps back to the
     * SMS pending flag. When "ALLOWED" in camera_pref is true, the in-app alert is shown instead
     * of the system request.
     */
    private void checkSmsPermission() {

        if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (getCameraPrefBoolean(SMSActivity.this, "ALLOWED")) {
                showPermissionAlert();
            } else {
                if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SMSActivity.this,
                            Manifest.permission.RECEIVE_SMS)) {
                        ActivityCompat.requestPermissions(SMSActivity.this,
                                new String[]{Manifest.permission.RECEIVE_SMS},
                                200);
                    } else {
                        ActivityCompat.requestPermissions(SMSActivity.this,
                                new String[]{Manifest.permission.RECEIVE_SMS},
                                200);
                    }
                }
            }
        }

    }

    /**
     * Same flow for READ_CONTACTS, using request code 100.
     */
    private void checkContactsPermission() {

        if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (getCameraPrefBoolean(SMSActivity.this, "ALLOWED")) {
                showPermissionAlert();
            } else {
                if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SMSActivity.this,
                            Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(SMSActivity.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                100);
                    } else {
                        ActivityCompat.requestPermissions(SMSActivity.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                100);
                    }
                }
            }

        }
    }

    /**
     * Same flow for READ_PHONE_STATE, using request code 250.
     */
    private void checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (getCameraPrefBoolean(SMSActivity.this, "ALLOWED")) {
                showPermissionAlert();
            } else {
                if (ContextCompat.checkSelfPermission(SMSActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(SMSActivity.this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(SMSActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                250);
                    } else {
                        ActivityCompat.requestPermissions(SMSActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                250);
                    }
                }
            }

        }
    }

    /**
     * Offers six delays. The chosen index goes to "DelaySpeakingOption" and its length in
     * milliseconds to "DelayInMilliSeconds". Index 0 maps to 0 ms, and any other index i maps to
     * (i + 1) * 1000 ms, so index 3 gives 4000. With no stored option the second item is
     * preselected, but "DelayInMilliSeconds" is written only when a choice is made.
     */
    private void showDelayDialog() {
        CharSequence[] items = {" No delay ", " 2 second ", " 3 seconds ",
                " 4 seconds ", " 5 seconds ", " 6 seconds "};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.callerNameDelayInRepeathelp);
        builder.setSingleChoiceItems(items,
                preferences.getInt("DelaySpeakingOption", 1),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                editor = preferences.edit();
                                editor.putInt("DelaySpeakingOption", item);
                                editor.putInt("DelayInMilliSeconds", 0);
                                editor.commit();
                                break;
                            case 1:
                                editor = preferences.edit();
                                editor.putInt("DelaySpeakingOption", item);
                                editor.putInt("DelayInMilliSeconds", 2000);
                                editor.commit();
                                break;
                            case 2:
                                editor = preferences.edit();
                                editor.putInt("DelaySpeakingOption", item);
                                editor.putInt("DelayInMilliSeconds", 3000);
                                editor.commit();
                                break;
                            case 3:
                                editor = preferences.edit();
                                editor.putInt("DelaySpeakingOption", item);
                                editor.putInt("DelayInMilliSeconds", 4000);
                                editor.commit();
                                break;
                            case 4:
                                editor = preferences.edit();
                                editor.putInt("DelaySpeakingOption", item);
                                editor.putInt("DelayInMilliSeconds", 5000);
                                editor.commit();
                                break;
                            case 5:
                                editor = preferences.edit();
                                editor.putInt("DelaySpeakingOption", item);
                                editor.putInt("DelayInMilliSeconds", 6000);
                                editor.commit();
                                break;
                        }
                        // A single tap both saves and closes, since the list has no confirm
                        // button.
                        currentDialog.dismiss();
                    }
                });
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Maps the chosen index to a repeat count stored in "RepeatSpeakCountSMS": index 0 gives 100
     * (continuous), then 1, 2, 4, 5, 8 and 10 for indexes 1 to 6. The index itself goes to
     * "RepeatSpeakingOption". With no stored option, index 2 is preselected, which matches the
     * count default of 2 used elsewhere.
     */
    private void showRepeatDialog() {
        CharSequence[] items = {getString(R.string.cont_announce), " 1 ",
                " 2 ", " 4 ", " 5 ", " 8 ", " 10 "};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.callerNameRepeathelp);
        builder.setSingleChoiceItems(items,
                preferences.getInt("RepeatSpeakingOption", 2),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                editor = preferences.edit();
                                editor.putInt("RepeatSpeakingOption", item);
                                editor.putInt("RepeatSpeakCountSMS", 100);
                                editor.commit();
                                repeatTextView.setText("Continuously Announce");

                                break;
                            case 1:
                                editor = preferences.edit();
                                editor.putInt("RepeatSpeakingOption", item);
                                editor.putInt("RepeatSpeakCountSMS", 1);
                                editor.commit();
                                // Reads back the value committed just above, so the label shows
                                // exactly what was stored, for example "1 time".
                                repeatTextView.setText(preferences.getInt("RepeatSpeakCountSMS", 2) + " time");
                                break;
                            case 2:
                                editor = preferences.edit();
                                editor.putInt("RepeatSpeakingOption", item);
                                editor.putInt("RepeatSpeakCountSMS", 2);
                                editor.commit();
                                repeatTextView.setText(preferences.getInt("RepeatSpeakCountSMS", 2) + " time");
                                break;
                            case 3:
                                editor = preferences.edit();
                                editor.putInt("RepeatSpeakingOption", item);
                                editor.putInt("RepeatSpeakCountSMS", 4);
                                editor.commit();
                                repeatTextView.setText(preferences.getInt("RepeatSpeakCountSMS", 2) + " time");
                                break;
                            case 4:
                                editor = preferences.edit();
                                editor.putInt("RepeatSpeakingOption", item);
                                editor.putInt("RepeatSpeakCountSMS", 5);
                                editor.commit();
                                repeatTextView.setText(preferences.getInt("RepeatSpeakCountSMS", 2) + " time");
                                break;
                            case 5:
                                editor = preferences.edit();
                                editor.putInt("RepeatSpeakingOption", item);
                                editor.putInt("RepeatSpeakCountSMS", 8);
                                editor.commit();
                                repeatTextView.setText(preferences.getInt("RepeatSpeakCountSMS", 2) + " time");
                                break;
                            case 6:
                                editor = preferences.edit();
                                editor.putInt("RepeatSpeakingOption", item);
                                editor.putInt("RepeatSpeakCountSMS", 10);
                                editor.commit();
                                repeatTextView.setText(preferences.getInt("RepeatSpeakCountSMS", 2) + " time");
                                break;
                        }

                        currentDialog.dismiss();
                    }
                });
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Removes every key in "SpeakCallerName", including the launch counter under "COUNT_BACK"; the
     * "camera_pref" file is left untouched. It uses the context field, so it works only after
     * onCreate has assigned it.
     */
    public void clearPreferences() {
        SharedPreferences preferences = context.getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    /**
     * Finishing and relaunching with the same intent gives a fresh onCreate. That reloads every
     * control from the now-empty preferences, so the screen shows the defaults.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Shared handler for the seven boxes wired in setupViews, dispatched by view id. Each case
     * recolours its box and commits one boolean key. Ids not listed fall through without action;
     * one example is the unknown-name box, which has its own listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sms_checkbox:
                if (isChecked) {
                    smsCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    editor = preferences.edit();
                    editor.putBoolean("sms", true);
                    editor.commit();
                } else {
                    smsCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                    editor = preferences.edit();
                    editor.putBoolean("sms", false);
                    editor.commit();
                }
                break;
            case R.id.content_sms_checkbox:
                if (isChecked) {
                    contentSmsCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    editor = preferences.edit();
                    editor.putBoolean("smsContent", true);
                    editor.commit();
                } else {
                    contentSmsCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                    editor = preferences.edit();
                    editor.putBoolean("smsContent", false);
                    editor.commit();
                }
                break;
            case R.id.announce_in_silent_mode_chkBx:
                if (isChecked) {
                    silentModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    editor = preferences.edit();
                    editor.putBoolean("AnnouncewhileSilentMode", true);
                    editor.commit();
                } else {
                    silentModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                    editor = preferences.edit();
                    editor.putBoolean("AnnouncewhileSilentMode", false);
                    editor.commit();
                }

                break;
            case R.id.announce_in_vibrate_mode_chkBx:
                if (isChecked) {
                    vibrateModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    editor = preferences.edit();
                    editor.putBoolean("AnnouncewhileVibrationMode", true);
                    editor.commit();
                } else {
                    vibrateModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                    editor = preferences.edit();
                    editor.putBoolean("AnnouncewhileVibrationMode", false);
                    editor.commit();
                }
                break;

            case R.id.announce_in_call_active_chkBx:
                if (isChecked) {
                    callActiveCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    editor = preferences.edit();
                    editor.putBoolean("announceWhenCallReceived", true);
                    editor.commit();
                } else {
                    callActiveCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                    editor = preferences.edit();
                    editor.putBoolean("announceWhenCallReceived", false);
                    editor.commit();
                }
                break;
            case R.id.volume_stop_announcement_chkbx:
                if (isChecked) {
                    volumeStopCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    editor = preferences.edit();
                    editor.putBoolean("volumeUpDown", true);
                    editor.commit();
                } else {
                    volumeStopCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                    editor = preferences.edit();
                    editor.putBoolean("volumeUpDown", false);
                    editor.commit();
                }
                break;
            case R.id.allow_volume_lower_announcing:
                if (isChecked) {
                    allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    editor = preferences.edit();
                    editor.putBoolean("allowVolumeLower", true);
                    editor.commit();
                } else {
                    allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                    editor = preferences.edit();
                    editor.putBoolean("allowVolumeLower", false);
                    editor.commit();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // repeatLayout is a LinearLayout but shares this handler through its id. The ringtone,
            // volume and setting buttons are registered too, but they reach the default branch.
            case R.id.repeatAnnounceBtn:
                showRepeatDialog();
                break;
            case R.id.delayAnnounceBtn:
                showDelayDialog();
                break;
            // Asks for confirmation first. Yes clears the preferences and restarts the activity,
            // printing any exception; No has no listener and only closes the dialog.
            case R.id.reset_default:
                new AlertDialog.Builder(SMSActivity.this)
                        .setCancelable(true)
                        .setTitle("Reset to Default")
                        .setMessage("Are you sure to Reset Default Values?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        try {

                                            clearPreferences();
                                            restartActivity();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).setNegativeButton("No", null)
                        .create().show();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters here. context is assigned before setupViews, which uses it, and setupViews
     * runs before bindLayoutViews, which depends on the preferences field. The TextToSpeech engine
     * starts here with this activity as listener, and its later onInit enables previewLayout,
     * which bindLayoutViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_call3);
        context = this;
        tts = new TextToSpeech(this, this);
        initialized = true;
        initImageLoader();
        removeAdsReceiver = new RemoveAdsReceiver();
        IntentFilter removeAdIntentFilter = new IntentFilter();
        // The receiver is registered for this one action here and unregistered in onDestroy,
        // pairing each registration with its removal.
        removeAdIntentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(removeAdsReceiver, removeAdIntentFilter);
        setupViews(savedInstanceState);
        bindLayoutViews();
    }

    /**
     * Releases the receiver and the speech engine. stop ends any current speech, and shutdown
     * frees the engine, after which tts cannot be used again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(removeAdsReceiver);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Runs when the speech engine finishes starting. It first walks every locale the runtime
     * knows. For each locale the engine reports as LANG_AVAILABLE or LANG_MISSING_DATA, it
     * compares the display language with the display names of the listed codes. It adds the
     * locale's display name to availableLanguages for every code whose name that display language
     * contains. Then, on success, it switches to US English and enables the preview row unless
     * that language is reported as unusable.
     */
    @Override
    public void onInit(int status) {
        String language = "";
        Locale[] availableLocales = Locale.getAvailableLocales();
        String[] supportedLanguages = { "afr", "ara", "bel", "ben", "bul", "zho", "hrv", "English", "eng", "fil", "fra", "kat", "deu", "ell", "heb", "hin", "ita", "gle", "jpn", "kor", "lit", "mkd", "msa", "mya", "nep", "nob", "fas", "pol", "por",
                "rus", "spa", "sin", "slk", "slv", "swa", "tha", "tur", "urd", "vie" };
        for (Locale lc : availableLocales) {
            try {
                int isAvailable = tts.isLanguageAvailable(lc);
                if (isAvailable == TextToSpeech.LANG_AVAILABLE) {
                    // language keeps only the last name processed. Locales that share a language
                    // and come one after another are therefore scanned once, while the same
                    // language turning up again later is scanned again.
                    if (!language.contains(lc.getDisplayLanguage().toString())) {
                        language = lc.getDisplayLanguage().toString();
                        for (int i = 0; i < supportedLanguages.length; i++) {
                            Locale locale = new Locale(supportedLanguages[i]);
                            String sp = locale.getDisplayLanguage();
                            if (language.contains(sp)) {
                                availableLanguages.add(lc.getDisplayLanguage().toString());
                            }
                        }
                    }
                } else if (isAvailable == TextToSpeech.LANG_MISSING_DATA) {
                    if (!language.contains(lc.getDisplayLanguage().toString())) {
                        language = lc.getDisplayLanguage().toString();
                        for (int i = 0; i < supportedLanguages.length; i++) {
                            Locale locale = new Locale(supportedLanguages[i]);
                            String sp = locale.getDisplayLanguage();
                            if (language.contains(sp)) {
                                availableLanguages.add(lc.getDisplayLanguage().toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // The language scan above runs whatever the status is; only this part depends on a
        // successful start.
        if (status == TextToSpeech.SUCCESS) {

            // Speech stays in US English only until speak runs, since speak sets the locale from
            // "key1" on each call.
            int result = tts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {

                previewLayout.setEnabled(true);
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Maps request codes back to permissions: 100 is contacts, 200 is SMS, 250 is phone state. A
     * grant calls checkPermissions to request the next one not yet granted. A denial, or the empty
     * grantResults delivered when a request is interrupted, sets the matching pending flag and
     * clears the other two. It then shows the alert whose ALLOW button retries.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    smsPermissionPending = false;
                    phoneStatePermissionPending = false;
                    contactsPermissionPending = true;
                    showPermissionAlert();
                }
                break;
            }
            case 200: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    smsPermissionPending = true;
                    phoneStatePermissionPending = false;
                    contactsPermissionPending = false;
                    showPermissionAlert();
                }
                break;
            }
            case 250: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    smsPermissionPending = false;
                    phoneStatePermissionPending = true;
                    contactsPermissionPending = false;
                    showPermissionAlert();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores launchCount so a recreated activity restores it in setupViews instead of counting
     * another launch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(saveKey, launchCount);
    }

    /**
     * An inner class, so it can reach the activity's fields; the activity's own onCreate and
     * onDestroy register and unregister it.
     */
    public class RemoveAdsReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // context is the activity field assigned in onCreate before registration, so it is set
            // whenever this receiver is registered.
            if (SMSActivity.this.context != null) {
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    if (AdPreferences.isAdsRemoved(SMSActivity.this)) {
                    }
                    try {
                        // Asks the activity to rebuild its options menu; any exception is
                        // swallowed so it does not propagate out of onReceive.
                        ActivityCompat.invalidateOptionsMenu(SMSActivity.this);
                    } catch (Exception localException) {
                    }
                }

            }
        }
    }


}
