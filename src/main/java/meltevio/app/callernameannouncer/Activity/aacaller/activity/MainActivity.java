/*
 * Settings screen for spoken call and SMS announcements. It loads stored choices from the
 * "SpeakCallerName" preferences, writes each change straight back with commit, and previews speech
 * through a TextToSpeech engine. onCreate builds the engine, the image loader and the purchase
 * receiver. It then calls initialize to bind the checkboxes and start the permission chain,
 * setupViews to wire the text, language, repeat and preview rows, and setupGiftButton to start the
 * gift animation. Checkbox and button events return through the shared onCheckedChanged and
 * onClick handlers, which switch on the view id. Permission requests form a chain:
 * requestNextPermission asks for the first missing one, and onRequestPermissionsResult either
 * moves on or marks the denied one pending so the ALLOW button can retry it.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.activity;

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
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import meltevio.app.callernameannouncer.Activity.TabActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.ads.AdPreferences;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;
import meltevio.app.callernameannouncer.R;
import meltevio.app.callernameannouncer.util.SharedState;

/**
 * The activity is its own TextToSpeech init listener, click listener and checked-change listener,
 * so one object receives the engine callback, the button clicks and the checkbox toggles
 * registered in initialize.
 */
public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Key read from the "camera_pref" file through getCameraBoolean. When it reads true, each
     * request method shows showPermissionDialog instead of asking the system directly.
     */
    private static final String ALLOWED = "ALLOWED";
    /**
     * Static, so it holds the label view of the most recently created instance; setupViews assigns
     * it and fills it from the "lang" preference.
     */
    public static TextView language;
    AlertDialog alertDialog;
    private CheckBox allowVolumeLowerCheckBox;
    private CheckBox announceSilentModeCheckBox;
    private CheckBox announceVibrateModeCheckBox;
    private CheckBox announceWithCallActive;
    private ImageView appLibImage;
    private Button btnRingtone;
    private Button btnSetting;
    private Button btnVolume;
    private CheckBox callCheckBox;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches this activity
     * instance.
     */
    private PurchaseReceiver purchaseReceiver;
    /**
     * Shared editor slot; every write path first takes a fresh editor from prefs, puts its values,
     * then commits synchronously before it reads anything back.
     */
    private SharedPreferences.Editor editor;
    private Button increaseVolumeBtn;
    private int count = 0;
    private LinearLayout repeatAnnounceLayout;
    private Button resetDefault;
    private AnimationDrawable giftAnimation;
    private AnimationDrawable giftClickAnimation;
    private Handler handler;
    private CheckBox smsCheckBox;
    private CheckBox smsContentCheckBox;
    private CheckBox unknownNameCheckBox;
    SharedPreferences prefs;
    /**
     * Preference key for the launch counter kept in the same "SpeakCallerName" file, so a reset to
     * defaults also clears it.
     */
    String countKey = "COUNT_BACK";
    /**
     * Bundle key under which onSaveInstanceState stores launchCount, so a recreated activity
     * reuses the value instead of counting a new launch.
     */
    String bundleKey = "myKEY";
    int launchCount = 0;
    /**
     * One of three pending flags (with contactsPending and phoneStatePending) that
     * onRequestPermissionsResult sets to mark which permission was denied last; the ALLOW button
     * of showPermissionDialog reads them to decide whether to retry.
     */
    Boolean smsPending = false;
    boolean serviceStopped = false;
    /**
     * Created in onCreate with this activity as init listener; speak uses it for the preview, and
     * onDestroy stops it and shuts it down.
     */
    private TextToSpeech tts;
    private boolean ready;
    Context context;
    private CheckBox volumeStopCheckBox;
    private TextView noOfAnnouncement;
    private LinearLayout afterCallerLayout;
    private LinearLayout beforeCallerLayout;
    private TextView beforeText;
    private TextView afterText;
    private TextView unknownNameView;
    private TextView unknownNameInput;
    private LinearLayout previewLayout;
    String beforeString;
    String afterString;
    String unknownName;
    /**
     * Filled by onInit with the display names of locales the engine reports as available or
     * missing data, filtered against its fixed language list.
     */
    ArrayList<String> availableLanguages = new ArrayList<>();
    private LinearLayout languageLayout;
    private LinearLayout unknownNameLayout;

    /**
     * Reads a boolean from the separate "camera_pref" file and returns false when the key is
     * absent. The request methods pass ALLOWED as the key.
     */
    public static Boolean getCameraBoolean(Context context, String str) {
        return context.getSharedPreferences("camera_pref", Context.MODE_PRIVATE).getBoolean(str, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs setContentView to have run and this.context to be set, both done in onCreate, because
     * it looks up views by id and starts or stops the service through context. It runs before
     * setupViews, which reads the same prefs field.
     */
    private void initialize(Bundle savedInstanceState) {
        this.prefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        this.callCheckBox = (CheckBox) findViewById(R.id.call_checkbox);
        this.smsCheckBox = (CheckBox) findViewById(R.id.sms_checkbox);
        this.smsContentCheckBox = (CheckBox) findViewById(R.id.content_sms_checkbox);
        this.announceSilentModeCheckBox = (CheckBox) findViewById(R.id.announce_in_silent_mode_chkBx);
        this.announceVibrateModeCheckBox = (CheckBox) findViewById(R.id.announce_in_vibrate_mode_chkBx);
        this.announceWithCallActive = (CheckBox) findViewById(R.id.announce_in_call_active_chkBx);
        this.volumeStopCheckBox = (CheckBox) findViewById(R.id.volume_stop_announcement_chkbx);
        this.allowVolumeLowerCheckBox = (CheckBox) findViewById(R.id.allow_volume_lower_announcing);
        this.increaseVolumeBtn = (Button) findViewById(R.id.delayAnnounceBtn);
        this.repeatAnnounceLayout = (LinearLayout) findViewById(R.id.repeatAnnounceBtn);
        this.resetDefault = (Button) findViewById(R.id.reset_default);
        this.btnRingtone = (Button) findViewById(R.id.btnRingtone);
        this.btnVolume = (Button) findViewById(R.id.btnVolume);
        this.btnSetting = (Button) findViewById(R.id.btnSetting);
        SpannableString content = new SpannableString(getResources().getString(R.string.otherwise_unknown));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        this.callCheckBox.setText(getResources().getString(R.string.callerhelp) + " " + getResources().getString(R.string.otherwise_unknown) + ".");
        this.smsCheckBox.setText(getResources().getString(R.string.smsNamehelp) + " " + getResources().getString(R.string.otherwise_unknown) + ".");
        this.smsContentCheckBox.setText(getResources().getString(R.string.speaksmsnamecontent));
        // Each setting follows one pattern: the stored boolean, or its default when absent, sets
        // both the checked state and the colour (active colour when on, the plain checkbox colour
        // when off). The defaults are on for call, sms, silent mode, vibrate mode and
        // volumeUpDown, and off for smsContent, announceWhenCallReceived and allowVolumeLower.
        if (this.prefs.getBoolean("call", true)) {
            this.callCheckBox.setChecked(true);
            this.callCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.callCheckBox.setChecked(false);
            this.callCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (this.prefs.getBoolean("sms", true)) {
            this.smsCheckBox.setChecked(true);
            this.smsCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.smsCheckBox.setChecked(false);
            this.smsCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (this.prefs.getBoolean("smsContent", false)) {
            this.smsContentCheckBox.setChecked(true);
            this.smsContentCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.smsContentCheckBox.setChecked(false);
            this.smsContentCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (this.prefs.getBoolean("AnnouncewhileSilentMode", true)) {
            this.announceSilentModeCheckBox.setChecked(true);
            this.announceSilentModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.announceSilentModeCheckBox.setChecked(false);
            this.announceSilentModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (this.prefs.getBoolean("AnnouncewhileVibrationMode", true)) {
            this.announceVibrateModeCheckBox.setChecked(true);
            this.announceVibrateModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.announceVibrateModeCheckBox.setChecked(false);
            this.announceVibrateModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (this.prefs.getBoolean("announceWhenCallReceived", false)) {
            this.announceWithCallActive.setChecked(true);
            this.announceWithCallActive.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.announceWithCallActive.setChecked(false);
            this.announceWithCallActive.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (this.prefs.getBoolean("volumeUpDown", true)) {
            this.volumeStopCheckBox.setChecked(true);
            this.volumeStopCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.volumeStopCheckBox.setChecked(false);
            this.volumeStopCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        if (this.prefs.getBoolean("allowVolumeLower", false)) {
            this.allowVolumeLowerCheckBox.setChecked(true);
            this.allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
        } else {
            this.allowVolumeLowerCheckBox.setChecked(false);
            this.allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        }
        // The listeners are attached only after every box has been set from prefs, so restoring
        // the saved state does not run onCheckedChanged and rewrite the same values.
        this.callCheckBox.setOnCheckedChangeListener(this);
        this.smsCheckBox.setOnCheckedChangeListener(this);
        this.smsContentCheckBox.setOnCheckedChangeListener(this);
        this.announceSilentModeCheckBox.setOnCheckedChangeListener(this);
        this.announceVibrateModeCheckBox.setOnCheckedChangeListener(this);
        this.announceWithCallActive.setOnCheckedChangeListener(this);
        this.volumeStopCheckBox.setOnCheckedChangeListener(this);
        this.allowVolumeLowerCheckBox.setOnCheckedChangeListener(this);
        this.increaseVolumeBtn.setOnClickListener(this);
        this.repeatAnnounceLayout.setOnClickListener(this);
        this.resetDefault.setOnClickListener(this);
        this.btnRingtone.setOnClickListener(this);
        this.btnVolume.setOnClickListener(this);
        this.btnSetting.setOnClickListener(this);
        // With the flag set just above, the following test takes its first branch, and this call
        // stops SMSServices.
        this.serviceStopped = true;
        if (this.serviceStopped) {
            this.context.stopService(new Intent(this.context, SMSServices.class));
        } else {
            this.context.startService(new Intent(this.context, SMSServices.class));
        }
        // A fresh start (no saved state) advances the stored counter. A recreation instead copies
        // the value saved under bundleKey, so rotation does not count as a launch.
        if (savedInstanceState == null) {
            this.launchCount = this.prefs.getInt(this.countKey, 0);
            // The counter cycles 1, 2, 3 and back to 1. A stored 3 is reset to 0 and then
            // incremented to 1, and a missing key gives 0 and then 1.
            if (this.launchCount > 2) {
                this.launchCount = 0;
            }
            this.launchCount++;
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt(this.countKey, this.launchCount);
            editor.commit();
        } else if (savedInstanceState.containsKey(this.bundleKey)) {
            this.launchCount = savedInstanceState.getInt(this.bundleKey);
        }
        // The permission chain starts only when SDK_INT is above LOLLIPOP; on older devices no
        // runtime request is made here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            requestNextPermission();
        }
        // The title is drawn with a white font through HTML markup. Any exception, including the
        // NullPointerException from a missing support action bar, is swallowed so setup continues.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.actionbar_app_name) + " </font>"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Speaks one utterance through tts with settings read fresh from prefs on every call. A
     * language, pitch or rate stored elsewhere therefore applies to the next preview without
     * restarting the activity.
     */
    private void speak(String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
        try {
            // The locale comes from "key1" with "eng" as default, and pitch and rate default to
            // 1.0, which is the engine's normal speed and pitch.
            this.tts.setLanguage(new Locale(this.prefs.getString("key1", "eng")));
            this.tts.setPitch(this.prefs.getFloat("pitch", 1.0f));
            this.tts.setSpeechRate(this.prefs.getFloat("rate", 1.0f));
            // QUEUE_ADD appends to the engine queue, so the preview loop's repeated calls play one
            // after another instead of each call cutting off the one before. Failures are printed
            // and the preview goes on.
            this.tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the looping gift animation and makes a tap play a second animation for one second
     * before it may open TabActivity. The handler created here is the one the click posts to.
     */
    private void setupGiftButton() {
        this.appLibImage = (ImageView) findViewById(R.id.ivAppLib);
        this.appLibImage.setImageResource(R.drawable.gift);
        this.giftAnimation = (AnimationDrawable) this.appLibImage.getDrawable();
        this.giftAnimation.start();
        this.handler = new Handler();

        this.appLibImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are disabled until the delayed runnable restores them, so fast repeated
                // taps cannot post several runnables or open TabActivity more than once.
                MainActivity.this.appLibImage.setClickable(false);
                MainActivity.this.giftAnimation.stop();
                MainActivity.this.appLibImage.setImageResource(R.drawable.gift1);
                MainActivity.this.giftClickAnimation = (AnimationDrawable) MainActivity.this.appLibImage.getDrawable();
                // Runs on the main thread after 1000 ms, while the click animation started below
                // is playing.
                MainActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // TabActivity opens only when SharedState.items is non-null and holds at
                        // least one entry; in every case the gift animation is restored and clicks
                        // are re-enabled.
                        if (SharedState.items != null && SharedState.items.size() > 0) {
                            Intent intent = new Intent(MainActivity.this, TabActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                        MainActivity.this.appLibImage.setImageResource(R.drawable.gift);
                        MainActivity.this.giftAnimation = (AnimationDrawable) MainActivity.this.appLibImage.getDrawable();
                        MainActivity.this.giftAnimation.start();
                        MainActivity.this.appLibImage.setClickable(true);
                    }
                }, 1000L);
                // Started after the runnable is posted; the drawable was taken from the view after
                // setImageResource switched it to gift1.
                MainActivity.this.giftClickAnimation.start();
            }
        });
    }

    /**
     * Wires the rows that open dialogs or other screens, fills labels from prefs, and sets up the
     * preview. It relies on prefs being set, so it runs after initialize.
     */
    private void setupViews() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.this.finish();
            }
        });
        this.noOfAnnouncement = (TextView) findViewById(R.id.repeat_text);
        // A RepeatSpeakCount of 100 is the value showRepeatDialog stores for its continuous option
        // and is shown as a phrase. Any other value is shown as a count, for example the default 2
        // gives "2 time".
        if (this.prefs.getInt("RepeatSpeakCount", 2) == 100) {
            this.noOfAnnouncement.setText("Continuously Announce");
        } else {
            this.noOfAnnouncement.setText(this.prefs.getInt("RepeatSpeakCount", 2) + " time");
        }
        this.afterCallerLayout = (LinearLayout) findViewById(R.id.ll_text_after_caller);
        this.beforeCallerLayout = (LinearLayout) findViewById(R.id.ll_text_before_caller);
        this.unknownNameLayout = (LinearLayout) findViewById(R.id.ll_unknown_name);
        this.languageLayout = (LinearLayout) findViewById(R.id.ll_language);
        this.previewLayout = (LinearLayout) findViewById(R.id.ll_preview);
        language = (TextView) findViewById(R.id.language);
        this.unknownNameCheckBox = (CheckBox) findViewById(R.id.un_no);
        this.afterCallerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showAfterTextDialog();
            }
        });
        this.beforeCallerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showBeforeTextDialog();
            }
        });
        this.unknownNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While "un_no" is true the unknown-name text cannot be edited; the tap does
                // nothing.
                if (!MainActivity.this.prefs.getBoolean("un_no", false)) {
                    MainActivity.this.showUnknownNameDialog();
                }
            }
        });
        this.languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LanguageNAudioActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        // The language label falls back to "English" when "lang" has never been stored.
        language.setText(this.prefs.getString("lang", "English"));
        this.beforeText = (TextView) findViewById(R.id.text_before);
        this.afterText = (TextView) findViewById(R.id.text_after);
        this.unknownNameView = (TextView) findViewById(R.id.unknown_name);
        this.unknownNameInput = (TextView) findViewById(R.id.unknown_name_header);
        // These defaults match the ones the dialogs use when they read the value back after
        // saving: a single space before the name, "is calling you" after it, and the an_unknown
        // string resource for unknown callers.
        this.beforeString = this.prefs.getString("before_text", " ");
        this.afterString = this.prefs.getString("after_text", "is calling you");
        this.unknownName = this.prefs.getString("unknown_text", getResources().getString(R.string.an_unknown));
        this.beforeText.setText(this.beforeString);
        this.afterText.setText(this.afterString);
        this.unknownNameView.setText(this.unknownName);
        // The unknown-name header is greyed when "un_no" is on and black when it is off; the
        // listener below keeps the same colours when the box is toggled.
        if (this.prefs.getBoolean("un_no", false)) {
            this.unknownNameCheckBox.setChecked(true);
            this.unknownNameInput.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        } else {
            this.unknownNameCheckBox.setChecked(false);
            this.unknownNameInput.setTextColor(getResources().getColor(R.color.black));
        }
        // This box has its own listener rather than the shared onCheckedChanged because initialize
        // never registers it with this activity. Each toggle commits "un_no" at once and recolours
        // the header.
        this.unknownNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.this.editor = MainActivity.this.prefs.edit();
                    MainActivity.this.editor.putBoolean("un_no", true);
                    MainActivity.this.editor.commit();
                    MainActivity.this.unknownNameInput.setTextColor(MainActivity.this.getResources().getColor(R.color.color_text_chkbx));
                    return;
                }
                MainActivity.this.editor = MainActivity.this.prefs.edit();
                MainActivity.this.editor.putBoolean("un_no", false);
                MainActivity.this.editor.commit();
                MainActivity.this.unknownNameInput.setTextColor(MainActivity.this.getResources().getColor(R.color.black));
            }
        });
        // The preview speaks the app_name string resource RepeatSpeakCount times, with 2 as the
        // default. It queues every repeat at once, so the continuous value 100 queues 100
        // utterances. onInit enables this row only when the engine accepts US English.
        this.previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound is re-read from prefs on each pass of the loop; nothing inside the
                // loop changes it.
                for (int i = 0; i < MainActivity.this.prefs.getInt("RepeatSpeakCount", 2); i++) {
                    MainActivity.this.speak(MainActivity.this.getResources().getString(R.string.app_name));
                }
            }
        });
    }

    /**
     * Full-screen translucent editor for the unknown-caller text. Cancel or a touch outside closes
     * it without writing, and Done saves the field and refreshes the label.
     */
    private void showUnknownNameDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        DisplayMetrics metrics = new DisplayMetrics();
        // The window is sized to the current display's pixel width and height, so the dialog
        // covers the whole screen in the present orientation.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.unknownnamedialog);
        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);
        TextView dia_cancel = (TextView) dialog.findViewById(R.id.dia_cancel);
        TextView dia_done = (TextView) dialog.findViewById(R.id.dia_done);
        final EditText input = (EditText) dialog.findViewById(R.id.input_name);
        // Pre-filled with the cached value, which setupViews loaded and which each successful save
        // refreshes.
        input.setText(this.unknownName);
        input.requestFocus();
        dia_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dia_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The input is saved exactly as typed. An empty field stores an empty string, and
                // because the key then exists, the read-back below returns that empty string
                // rather than the default.
                MainActivity.this.editor = MainActivity.this.prefs.edit();
                MainActivity.this.editor.putString("unknown_text", input.getText().toString());
                MainActivity.this.editor.commit();
                MainActivity.this.unknownName = MainActivity.this.prefs.getString("unknown_text", MainActivity.this.getResources().getString(R.string.an_unknown));
                MainActivity.this.unknownNameView.setText(MainActivity.this.unknownName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as showUnknownNameDialog, using the beforetext layout and the "before_text" key.
     * The read-back falls back to a single space.
     */
    private void showBeforeTextDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.beforetext);
        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);
        TextView dia_cancel = (TextView) dialog.findViewById(R.id.dia_cancel);
        TextView dia_done = (TextView) dialog.findViewById(R.id.dia_done);
        final EditText input = (EditText) dialog.findViewById(R.id.input_name);
        input.setText(this.beforeString);
        input.requestFocus();
        dia_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dia_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The commit finishes before the read-back, so beforeString and the label show
                // what was just stored.
                MainActivity.this.editor = MainActivity.this.prefs.edit();
                MainActivity.this.editor.putString("before_text", input.getText().toString());
                MainActivity.this.editor.commit();
                MainActivity.this.beforeString = MainActivity.this.prefs.getString("before_text", " ");
                MainActivity.this.beforeText.setText(MainActivity.this.beforeString);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as showUnknownNameDialog, using the aftertext layout and the "after_text" key. The
     * read-back falls back to "is calling you".
     */
    private void showAfterTextDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.aftertext);
        dialog.getWindow().setLayout(width, height);
        dialog.setCanceledOnTouchOutside(true);
        TextView dia_cancel = (TextView) dialog.findViewById(R.id.dia_cancel);
        TextView dia_done = (TextView) dialog.findViewById(R.id.dia_done);
        final EditText input = (EditText) dialog.findViewById(R.id.input_name);
        input.setText(this.afterString);
        input.requestFocus();
        dia_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dia_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The commit finishes before the read-back, so afterString and the label show what
                // was just stored.
                MainActivity.this.editor = MainActivity.this.prefs.edit();
                MainActivity.this.editor.putString("after_text", input.getText().toString());
                MainActivity.this.editor.commit();
                MainActivity.this.afterString = MainActivity.this.prefs.getString("after_text", "is calling you");
                MainActivity.this.afterText.setText(MainActivity.this.afterString);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Configures the process-wide ImageLoader singleton with the application context. It sets
     * memory and disk caching, a 500 ms fade-in, three loader threads, and a disk cache limit of
     * 104857600 bytes (100 × 1024 × 1024) holding at most 100 files. Disk-cached images are capped
     * at 480 × 800 and files are named by hash code.
     */
    private void initImageLoader() {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(500)).build()).memoryCache(new WeakMemoryCache()).memoryCacheSizePercentage(13).diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this))).threadPoolSize(3).threadPriority(3).diskCacheSize(104857600).diskCacheExtraOptions(480, 800, null).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(this)).imageDecoder(new BaseImageDecoder(true)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs().build());
    }

    /**
     * A dialog that cannot be cancelled and offers two choices. DONT ALLOW closes this activity.
     * ALLOW restarts the chain for each pending flag. The local alertDialog hides the field of the
     * same name, which only the delay and repeat dialogs use.
     */
    private void showPermissionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("App needs to access Permissions.");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // onRequestPermissionsResult sets exactly one flag before it shows this dialog, so
                // a denial leads to one retry through requestNextPermission. When the dialog comes
                // from the ALLOWED branch of a request method instead, the flags keep their last
                // values (all false before any denial), and ALLOW then only dismisses.
                if (MainActivity.this.smsPending) {
                    MainActivity.this.requestNextPermission();
                }
                if (MainActivity.this.contactsPending) {
                    MainActivity.this.requestNextPermission();
                }
                if (MainActivity.this.phoneStatePending) {
                    MainActivity.this.requestNextPermission();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Inner receiver tied to this activity instance. It reacts to the purchase broadcast that
     * onCreate registers it for.
     */
    public class PurchaseReceiver extends BroadcastReceiver {
        public PurchaseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only when the outer activity's context has been set, which onCreate does before
            // it registers the receiver, and only for the purchase action string.
            if (MainActivity.this.context != null && action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                if (AdPreferences.isAdsRemoved(MainActivity.this)) {
                }
                try {
                    // Asks the activity to rebuild its options menu; any exception from that call
                    // is swallowed.
                    ActivityCompat.invalidateOptionsMenu(MainActivity.this);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Checks the three permissions in a fixed order (RECEIVE_SMS, then READ_CONTACTS, then
     * READ_PHONE_STATE) and requests only the first one missing. Each granted result calls back in
     * here, so the chain stops once all three are granted.
     */
    private void requestNextPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
            requestSmsPermission();
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermission();
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            requestPhoneStatePermission();
        }
    }

    /**
     * Request code 200 is what onRequestPermissionsResult matches to RECEIVE_SMS. The inner checks
     * repeat the outer one, and both rationale branches make the same request.
     */
    private void requestSmsPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
            if (getCameraBoolean(this, ALLOWED)) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECEIVE_SMS")) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECEIVE_SMS"}, 200);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECEIVE_SMS"}, 200);
                }
            }
        }
    }

    /**
     * Same flow as requestSmsPermission for READ_CONTACTS, with request code 100.
     */
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            if (getCameraBoolean(this, ALLOWED)) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 100);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 100);
                }
            }
        }
    }

    /**
     * Same flow as requestSmsPermission for READ_PHONE_STATE, with request code 250.
     */
    private void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            if (getCameraBoolean(this, ALLOWED)) {
                showPermissionDialog();
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 250);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 250);
                }
            }
        }
    }

    /**
     * Single-choice list of announcement delays. It stores both the chosen index (used to
     * preselect the item next time) and the delay in milliseconds. Index 0 maps to 0 ms and any
     * index k from 1 to 5 maps to (k + 1) × 1000 ms.
     */
    private void showDelayDialog() {
        CharSequence[] delayOptions = {" No delay ", " 2 second ", " 3 seconds ", " 4 seconds ", " 5 seconds ", " 6 seconds "};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.callerNameDelayInRepeathelp);
        // With no stored choice, index 1 ("2 second") is preselected.
        builder.setSingleChoiceItems(delayOptions, this.prefs.getInt("DelaySpeakingOption", 1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // For example, picking " 4 seconds " gives whichButton 3, which stores
                // DelaySpeakingOption 3 and DelayInMilliSeconds 4000.
                switch (whichButton) {
                    case 0:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("DelaySpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("DelayInMilliSeconds", 0);
                        MainActivity.this.editor.commit();
                        break;
                    case 1:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("DelaySpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("DelayInMilliSeconds", 2000);
                        MainActivity.this.editor.commit();
                        break;
                    case 2:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("DelaySpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("DelayInMilliSeconds", 3000);
                        MainActivity.this.editor.commit();
                        break;
                    case 3:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("DelaySpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("DelayInMilliSeconds", 4000);
                        MainActivity.this.editor.commit();
                        break;
                    case 4:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("DelaySpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("DelayInMilliSeconds", 5000);
                        MainActivity.this.editor.commit();
                        break;
                    case 5:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("DelaySpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("DelayInMilliSeconds", 6000);
                        MainActivity.this.editor.commit();
                        break;
                }
                // The field is assigned just after create and before show, so it already refers to
                // this dialog by the time a user can tap an item.
                MainActivity.this.alertDialog.dismiss();
            }
        });
        this.alertDialog = builder.create();
        this.alertDialog.show();
    }

    /**
     * Set by onRequestPermissionsResult when READ_CONTACTS (code 100) is denied, and cleared when
     * another permission is denied.
     */
    Boolean contactsPending = false;
    Boolean phoneStatePending = false;

    /**
     * Single-choice list of repeat counts. It stores the chosen index and the count: index 0
     * (continuous) stores 100, and indexes 1 to 6 store 1, 2, 4, 5, 8 and 10. With no stored
     * choice, index 2 (count 2) is preselected.
     */
    private void showRepeatDialog() {
        CharSequence[] repeatOptions = {getString(R.string.cont_announce), " 1 ", " 2 ", " 4 ", " 5 ", " 8 ", " 10 "};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.callerNameRepeathelp);
        builder.setSingleChoiceItems(repeatOptions, this.prefs.getInt("RepeatSpeakingOption", 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case 0:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("RepeatSpeakingOption", whichButton);
                        // 100 is the value setupViews and the preview loop treat as the continuous
                        // setting.
                        MainActivity.this.editor.putInt("RepeatSpeakCount", 100);
                        MainActivity.this.editor.commit();
                        MainActivity.this.noOfAnnouncement.setText("Continuously Announce");
                        break;
                    case 1:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("RepeatSpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("RepeatSpeakCount", 1);
                        MainActivity.this.editor.commit();
                        // The label is rebuilt from the value just committed, for example picking
                        // " 5 " stores 8 and shows "8 time".
                        MainActivity.this.noOfAnnouncement.setText(MainActivity.this.prefs.getInt("RepeatSpeakCount", 2) + " time");
                        break;
                    case 2:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("RepeatSpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("RepeatSpeakCount", 2);
                        MainActivity.this.editor.commit();
                        MainActivity.this.noOfAnnouncement.setText(MainActivity.this.prefs.getInt("RepeatSpeakCount", 2) + " time");
                        break;
                    case 3:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("RepeatSpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("RepeatSpeakCount", 4);
                        MainActivity.this.editor.commit();
                        MainActivity.this.noOfAnnouncement.setText(MainActivity.this.prefs.getInt("RepeatSpeakCount", 2) + " time");
                        break;
                    case 4:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("RepeatSpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("RepeatSpeakCount", 5);
                        MainActivity.this.editor.commit();
                        MainActivity.this.noOfAnnouncement.setText(MainActivity.this.prefs.getInt("RepeatSpeakCount", 2) + " time");
                        break;
                    case 5:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("RepeatSpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("RepeatSpeakCount", 8);
                        MainActivity.this.editor.commit();
                        MainActivity.this.noOfAnnouncement.setText(MainActivity.this.prefs.getInt("RepeatSpeakCount", 2) + " time");
                        break;
                    case 6:
                        MainActivity.this.editor = MainActivity.this.prefs.edit();
                        MainActivity.this.editor.putInt("RepeatSpeakingOption", whichButton);
                        MainActivity.this.editor.putInt("RepeatSpeakCount", 10);
                        MainActivity.this.editor.commit();
                        MainActivity.this.noOfAnnouncement.setText(MainActivity.this.prefs.getInt("RepeatSpeakCount", 2) + " time");
                        break;
                }
                // Shared by every branch, so the list closes right after any pick.
                MainActivity.this.alertDialog.dismiss();
            }
        });
        this.alertDialog = builder.create();
        this.alertDialog.show();
    }

    /**
     * Removes every key in "SpeakCallerName", including the launch counter, speech language,
     * pitch, rate and text settings, so each getter falls back to its default. The separate
     * "camera_pref" file is left as it is.
     */
    public void clearPreferences() {
        this.context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Finishes this instance and starts a new one with the same intent, so onCreate runs again and
     * shows the defaults that clearPreferences restored.
     */
    public void restartActivity() {
        Intent mIntent = getIntent();
        finish();
        startActivity(mIntent);
    }

    /**
     * Writes the toggled box's preference key and sets its colour (active colour when checked,
     * plain checkbox colour when not). Each case commits immediately and returns, and any id not
     * listed does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.call_checkbox:
                if (isChecked) {
                    this.callCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("call", true);
                    // Turning call announcements on also stores "count" as 1. Turning them off
                    // leaves "count" unchanged.
                    this.editor.putInt("count", 1);
                    this.editor.commit();
                    return;
                }
                this.callCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("call", false);
                this.editor.commit();
                return;
            case R.id.sms_checkbox:
                if (isChecked) {
                    this.smsCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("sms", true);
                    this.editor.commit();
                    return;
                }
                this.smsCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("sms", false);
                this.editor.commit();
                return;
            case R.id.content_sms_checkbox:
                if (isChecked) {
                    this.smsContentCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("smsContent", true);
                    this.editor.commit();
                    return;
                }
                this.smsContentCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("smsContent", false);
                this.editor.commit();
                return;
            case R.id.announce_in_silent_mode_chkBx:
                if (isChecked) {
                    this.announceSilentModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("AnnouncewhileSilentMode", true);
                    this.editor.commit();
                    return;
                }
                this.announceSilentModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("AnnouncewhileSilentMode", false);
                this.editor.commit();
                return;
            case R.id.announce_in_vibrate_mode_chkBx:
                if (isChecked) {
                    this.announceVibrateModeCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("AnnouncewhileVibrationMode", true);
                    this.editor.commit();
                    return;
                }
                this.announceVibrateModeCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("AnnouncewhileVibrationMode", false);
                this.editor.commit();
                return;
            case R.id.announce_in_call_active_chkBx:
                if (isChecked) {
                    this.announceWithCallActive.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("announceWhenCallReceived", true);
                    this.editor.commit();
                    return;
                }
                this.announceWithCallActive.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("announceWhenCallReceived", false);
                this.editor.commit();
                return;
            case R.id.volume_stop_announcement_chkbx:
                if (isChecked) {
                    this.volumeStopCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("volumeUpDown", true);
                    this.editor.commit();
                    return;
                }
                this.volumeStopCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("volumeUpDown", false);
                this.editor.commit();
                return;
            case R.id.allow_volume_lower_announcing:
                if (isChecked) {
                    this.allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.checkbox_active_color));
                    this.editor = this.prefs.edit();
                    this.editor.putBoolean("allowVolumeLower", true);
                    this.editor.commit();
                    return;
                }
                this.allowVolumeLowerCheckBox.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                this.editor = this.prefs.edit();
                this.editor.putBoolean("allowVolumeLower", false);
                this.editor.commit();
                return;
            default:
                return;
        }
    }

    /**
     * Handles the clicks registered in initialize by view id. Delay and repeat open their choice
     * dialogs, reset asks for confirmation, and other ids return without action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delayAnnounceBtn:
                showDelayDialog();
                return;
            case R.id.reset_default:
                // Only "Yes" clears the preferences and restarts. Any exception during that is
                // printed, and "No" or cancelling leaves everything unchanged.
                new AlertDialog.Builder(this).setCancelable(true).setTitle("Reset to Default").setMessage("Are you sure to Reset Default Values?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            MainActivity.this.clearPreferences();
                            MainActivity.this.restartActivity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("No", null).create().show();
                return;
            case R.id.repeatAnnounceBtn:
                showRepeatDialog();
                return;
            default:
                return;
        }
    }

    /**
     * The order matters. context is set before initialize uses it for the service call, the
     * receiver is registered before any setup that could finish the activity, and setupViews runs
     * after initialize because both read prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_call2);
        this.context = this;
        // Engine initialisation is asynchronous: the constructor returns at once and onInit is
        // called later with the status.
        this.tts = new TextToSpeech(this, this);
        this.ready = true;
        initImageLoader();
        this.purchaseReceiver = new PurchaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(this.purchaseReceiver, filter);
        initialize(savedInstanceState);
        setupViews();
        setupGiftButton();
    }

    /**
     * Undoes what onCreate acquired. It unregisters the receiver, then stops any queued speech and
     * shuts the engine down to release it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.purchaseReceiver);
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
        }
    }

    /**
     * Collects the display names of device locales for which the engine reports LANG_AVAILABLE or
     * LANG_MISSING_DATA. Only names containing the display language of an entry in the list below
     * are kept. name holds only the last accepted language, so the contains check only skips a
     * language repeated right after itself. An exception for one locale is swallowed and the scan moves on.
     */
    @Override
    public void onInit(int status) {
        String name = "";
        Locale[] locales = Locale.getAvailableLocales();
        String[] languages = {"afr", "ara", "bel", "ben", "bul", "zho", "hrv", "English", "eng", "fil", "fra", "kat", "deu", "ell", "heb", "hin", "ita", "gle", "jpn", "kor", "lit", "mkd", "msa", "mya", "nep", "nob", "fas", "pol", "por", "rus", "spa", "sin", "slk", "slv", "swa", "tha", "tur", "urd", "vie"};
        for (Locale loc : locales) {
            try {
                // Results other than LANG_AVAILABLE and LANG_MISSING_DATA, such as the
                // country-level availability codes, match neither branch, so those locales are
                // skipped.
                int res = this.tts.isLanguageAvailable(loc);
                if (res == TextToSpeech.LANG_AVAILABLE) {
                    if (!name.contains(loc.getDisplayLanguage().toString())) {
                        name = loc.getDisplayLanguage().toString();
                        for (int i = 0; i < languages.length; i++) {
                            // Each list entry becomes a Locale, and its display language is tested
                            // as a substring of name. availableLanguages therefore gets one add
                            // for every matching entry, so entries that share a display language
                            // add the same name more than once.
                            if (name.contains(new Locale(languages[i]).getDisplayLanguage())) {
                                this.availableLanguages.add(loc.getDisplayLanguage().toString());
                            }
                        }
                    }
                } else if (res == TextToSpeech.LANG_MISSING_DATA && !name.contains(loc.getDisplayLanguage().toString())) {
                    name = loc.getDisplayLanguage().toString();
                    for (int i2 = 0; i2 < languages.length; i2++) {
                        if (name.contains(new Locale(languages[i2]).getDisplayLanguage())) {
                            this.availableLanguages.add(loc.getDisplayLanguage().toString());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Only a successful init that also accepts Locale.US enables the preview. Missing data and
        // an unsupported language are logged.
        if (status == TextToSpeech.SUCCESS) {
            // A successful setLanguage here leaves the engine on US English, but speak sets the
            // language from "key1" again before each preview utterance.
            int result = this.tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                this.previewLayout.setEnabled(true);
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
     * Matches the request codes used by the request methods: 200 for RECEIVE_SMS, 100 for
     * READ_CONTACTS and 250 for READ_PHONE_STATE. A cancelled request arrives with an empty
     * grantResults and is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // On denial the matching flag becomes the only true one, so the ALLOW button
                    // of showPermissionDialog retries once.
                    this.smsPending = false;
                    this.phoneStatePending = false;
                    this.contactsPending = true;
                    showPermissionDialog();
                    return;
                }
                // On a grant the chain moves on to the next missing permission, and it ends when
                // requestNextPermission finds all three granted.
                requestNextPermission();
                return;
            case 200:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    this.smsPending = true;
                    this.phoneStatePending = false;
                    this.contactsPending = false;
                    showPermissionDialog();
                    return;
                }
                requestNextPermission();
                return;
            case 250:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    this.smsPending = false;
                    this.phoneStatePending = true;
                    this.contactsPending = false;
                    showPermissionDialog();
                    return;
                }
                requestNextPermission();
                return;
            default:
                return;
        }
    }

    /**
     * Saves launchCount under bundleKey, so initialize on recreation reads it back instead of
     * advancing the stored counter.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(this.bundleKey, this.launchCount);
    }
}
