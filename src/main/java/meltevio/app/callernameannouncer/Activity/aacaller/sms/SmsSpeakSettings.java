/*
 * Runs the settings screen for how incoming SMS messages are spoken. It loads saved choices from
 * the "SpeakCallerName" preferences into checkboxes and text rows, lets the user edit them through
 * dialogs, and writes each change back to that file at once. onCreate wires things in a fixed
 * order: the gift button, the preference handle, the text-to-speech engine, a chain of permission
 * requests, the two SMS switches, then the other views. The engine reports readiness through
 * onInit, which fills the language list and enables the preview row. speak() then voices text with
 * the saved language, pitch and rate, while each edit dialog keeps its field and on-screen text in
 * step with the key it writes.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.sms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.TabActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.activity.LanguageNAudioActivity;
import meltevio.app.callernameannouncer.R;
import meltevio.app.callernameannouncer.util.SharedState;

@SuppressWarnings("ConstantConditions")
public class SmsSpeakSettings extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener {

    /**
     * Reads a boolean from the private "camera_pref" file and returns false when the key is
     * absent. The three permission request methods read its "ALLOWED" key to choose between the
     * in-app alert and the system permission prompt.
     */
    public static Boolean getCameraPref(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "camera_pref", MODE_PRIVATE);
        return sharedPrefs.getBoolean(key, false);
    }

    /**
     * Frame animations for the idle gift icon and for its click response. Each one is taken from
     * the ImageView right after a drawable swap, so a reference belongs only to the drawable that
     * was current at that moment.
     */
    private AnimationDrawable giftAnimation;
    private AnimationDrawable clickAnimation;
    private ImageView giftImage;
    /**
     * Created in setupGiftButton during onCreate, so it is bound to the main thread's looper and
     * its delayed runnable may safely touch views.
     */
    private Handler handler;

    /**
     * Starts the looping gift animation and installs a click handler. A tap plays a one-off click
     * animation and, 1000 ms later, restores the idle one. setClickable(false) blocks taps for
     * that second, so a second tap cannot queue another delayed runnable before the first has run.
     */
    private void setupGiftButton() {

        giftImage = (ImageView) findViewById(R.id.ivAppLib);
        giftImage.setImageResource(R.drawable.gift);
        // The cast must follow setImageResource so the animation object matches the drawable just
        // set. setCallback lets it redraw the view, and setVisible(true, true) restarts it from
        // its first frame.
        giftAnimation = (AnimationDrawable) giftImage.getDrawable();
        giftAnimation.setCallback(giftImage);
        giftAnimation.setVisible(true, true);
        giftAnimation.start();

        handler = new Handler();
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftImage.setClickable(false);
                giftAnimation.stop();
                giftImage.setImageResource(R.drawable.gift1);
                // The click animation is read from the new gift1 drawable. It starts right after
                // the restore is posted, so it plays for about one second before the runnable
                // swaps the drawable back.
                clickAnimation = (AnimationDrawable) giftImage.getDrawable();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // TabActivity opens only when SharedState.items is non-null and
                        // non-empty. The gift animation is restored in either case.
                        if (SharedState.items != null && SharedState.items.size() > 0) {
                            startActivity(new Intent(SmsSpeakSettings.this, TabActivity.class));
                        }
                        // A fresh AnimationDrawable is fetched here because the earlier
                        // giftAnimation belonged to the drawable that gift1 replaced.
                        giftImage.setImageResource(R.drawable.gift);
                        giftAnimation = (AnimationDrawable) giftImage.getDrawable();
                        giftAnimation.start();
                        giftImage.setClickable(true);
                    }
                }, 1000);
                clickAnimation.start();
            }
        });
    }

    /**
     * Editor field shared by many listeners. Each dialog and repeat choice reassigns it just
     * before writing. The switch listeners in setupSwitches instead use whatever editor it holds
     * when they fire.
     */
    private SharedPreferences.Editor editor;

    CheckBox smsContentCheckBox, smsSenderCheckBox;
    /**
     * Both handles are opened on the same "SpeakCallerName" file in this class, so keys written
     * through either one land in the same preferences.
     */
    private SharedPreferences callerPrefs, speakPrefs;
    /**
     * Filled by onInit with the display names of engine languages that match its code list.
     */
    ArrayList<String> languages = new ArrayList<>();
    private TextToSpeech tts;

    private TextView repeatText;
    AlertDialog repeatDialog;
    private LinearLayout repeatLayout, afterLayout, beforeLayout, previewLayout, languageLayout;
    private LinearLayout unknownNameLayout;
    private TextView beforeTextView, afterTextView, unknownNameTextView, unknownNameHeader;
    public TextView languageView;
    private CheckBox unknownNameCheckBox;

    /**
     * In-memory copies of the three spoken phrases. Each dialog pre-fills its input from one of
     * them and refreshes it after saving.
     */
    String beforeText, afterText, unknownText;

    /**
     * Voices text once, queued behind any current speech. Language ("key1", default "eng"), pitch
     * and rate (both default 1.0) are reread from speakPrefs on every call, so values saved
     * elsewhere apply to the next preview without a restart. Every utterance shares one utterance
     * ID. Any exception is printed and that text is not spoken.
     */
    private void speak(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
        try {
            Locale locale = new Locale(speakPrefs.getString("key1", "eng"));
            tts.setLanguage(locale);
            float pitch = speakPrefs.getFloat("pitch", 1.0f);
            tts.setPitch(pitch);
            float rate = speakPrefs.getFloat("rate", 1.0f);
            tts.setSpeechRate(rate);
            // QUEUE_ADD plays after anything already speaking or queued.
            tts.speak(text, TextToSpeech.QUEUE_ADD, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the row views, shows the saved values and attaches click handlers. It reads speakPrefs
     * throughout, so speakPrefs must be set first. The repeat row's click listener is attached
     * later, in onCreate.
     */
    private void setupViews() {

        repeatLayout = (LinearLayout) findViewById(R.id.repeatAnnounceBtn);
        repeatText = (TextView) findViewById(R.id.repeat_text);

        // A stored count of 100 marks continuous announcing, as saved by option 0 of
        // showRepeatDialog. Any other count is shown as, for example, "4 time". With no saved
        // value the default of 2 gives "2 time".
        if (speakPrefs.getInt("RepeatSpeakCountSMS", 2) == 100)
            repeatText.setText("Continuously Announce");
        else repeatText.setText(speakPrefs.getInt("RepeatSpeakCountSMS", 2) + " time");

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        afterLayout = (LinearLayout) findViewById(R.id.ll_text_after_caller);
        beforeLayout = (LinearLayout) findViewById(R.id.ll_text_before_caller);
        unknownNameLayout = (LinearLayout) findViewById(R.id.ll_unknown_name);
        languageLayout = (LinearLayout) findViewById(R.id.ll_language);
        previewLayout = (LinearLayout) findViewById(R.id.ll_preview);
        languageView = (TextView) findViewById(R.id.language);
        unknownNameCheckBox = (CheckBox) findViewById(R.id.un_no_sms);

        afterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showAfterTextDialog();
            }
        });

        beforeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showBeforeTextDialog();
            }
        });

        unknownNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The unknown-name dialog opens only while un_no_sms is false, so checking the box
                // locks this text row.
                if (!speakPrefs.getBoolean("un_no_sms", false)) {
                    showUnknownNameDialog();
                }
            }
        });

        languageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(SmsSpeakSettings.this, LanguageNAudioActivity.class));
            }
        });
        // The language label is set only when setupViews runs, which in this class happens once,
        // in onCreate. It defaults to "English".
        languageView.setText(speakPrefs.getString("lang", "English"));

        beforeTextView = (TextView) findViewById(R.id.text_before_sms);
        afterTextView = (TextView) findViewById(R.id.text_after_sms);
        unknownNameTextView = (TextView) findViewById(R.id.unknown_name_sms);
        unknownNameHeader = (TextView) findViewById(R.id.unknown_name_header);

        // Each phrase falls back to a default when its key has never been saved. Two defaults come
        // from string resources and one is a literal.
        beforeText = speakPrefs.getString("before_text_sms",
                getResources().getString(R.string.you_have_a_message_from));

        afterText = speakPrefs.getString("after_text_sms",
                "have a nice day.");

        unknownText = speakPrefs.getString("unknown_text_sms",
                getResources().getString(R.string.an_unknown));

        beforeTextView.setText(beforeText);
        afterTextView.setText(afterText);
        unknownNameTextView.setText(unknownText);

        // The checkbox state and header colour are set before the listener is attached, so this
        // setChecked call does not trigger a write.
        if (speakPrefs.getBoolean("un_no_sms", false)) {
            unknownNameCheckBox.setChecked(true);
            unknownNameHeader.setTextColor(getResources().getColor(R.color.color_text_chkbx));
        } else {
            unknownNameCheckBox.setChecked(false);
            unknownNameHeader.setTextColor(getResources().getColor(R.color.black));
        }

        unknownNameCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // commit writes synchronously here, unlike the apply calls used by the SMS
                    // switches.
                    editor = speakPrefs.edit();
                    editor.putBoolean("un_no_sms", true);
                    editor.commit();
                    unknownNameHeader.setTextColor(getResources().getColor(R.color.color_text_chkbx));
                } else {
                    editor = speakPrefs.edit();
                    editor.putBoolean("un_no_sms", false);
                    editor.commit();
                    unknownNameHeader.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });

        previewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The count is read again on each loop test. speak() uses QUEUE_ADD, so each
                // pass is queued after the previous one. A count of 100 gives 100 calls, not a
                // continuous loop.
                for (int i = 0; i < speakPrefs.getInt("RepeatSpeakCountSMS", 2); i++) {
                    // Each pass speaks the app name string.
                    speak(getResources().getString(R.string.app_name));
                }
            }
        });

    }

    /**
     * Opens a translucent dialog sized to the display's full pixel size and pre-filled with
     * unknownText. Done saves the input under unknown_text_sms and updates the field and the row.
     * Cancel, or a touch outside, leaves everything unchanged.
     */
    private void showUnknownNameDialog() {
        final Dialog dialog = new Dialog(SmsSpeakSettings.this, android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                metrics);

        int dialogWindowHeight = metrics.heightPixels;
        int dialogWindowWidth = metrics.widthPixels;

        // requestWindowFeature has to run before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.unknownnamedialog);
        // The dialog takes the full display size; on a 1080 by 1920 pixel screen the window is set
        // to 1080 wide and 1920 high.
        dialog.getWindow().setLayout(dialogWindowWidth,
                dialogWindowHeight);
        dialog.setCanceledOnTouchOutside(true);

        TextView cancel = (TextView) dialog.findViewById(R.id.dia_cancel);
        TextView done = (TextView) dialog.findViewById(R.id.dia_done);
        final EditText text = (EditText) dialog.findViewById(R.id.input_name);
        text.setText(unknownText);
        text.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor = speakPrefs.edit();
                editor.putString("unknown_text_sms", text.getText().toString());
                editor.commit();

                // The read-back runs right after commit, so it returns the text just typed. The
                // default applies only if the key is missing.
                unknownText = speakPrefs.getString("unknown_text_sms",
                        getResources().getString(R.string.an_unknown));
                unknownNameTextView.setText(unknownText);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Works like showUnknownNameDialog, but uses the beforetext layout, beforeText and the
     * before_text_sms key, with the resource default for a message greeting.
     */
    private void showBeforeTextDialog() {
        final Dialog dialog = new Dialog(SmsSpeakSettings.this, android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                metrics);

        int dialogWindowHeight = metrics.heightPixels;
        int dialogWindowWidth = metrics.widthPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.beforetext);
        dialog.getWindow().setLayout(dialogWindowWidth,
                dialogWindowHeight);
        dialog.setCanceledOnTouchOutside(true);

        TextView cancel = (TextView) dialog.findViewById(R.id.dia_cancel);
        TextView done = (TextView) dialog.findViewById(R.id.dia_done);
        final EditText text = (EditText) dialog.findViewById(R.id.input_name);
        text.setText(beforeText);
        text.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor = speakPrefs.edit();
                editor.putString("before_text_sms", text.getText().toString());
                editor.commit();

                beforeText = speakPrefs.getString("before_text_sms",
                        getResources().getString(R.string.you_have_a_message_from));
                beforeTextView.setText(beforeText);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Works like showUnknownNameDialog, but uses the aftertext layout, afterText and the
     * after_text_sms key, with the literal "have a nice day." as default.
     */
    private void showAfterTextDialog() {
        final Dialog dialog = new Dialog(SmsSpeakSettings.this, android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                metrics);

        int dialogWindowHeight = metrics.heightPixels;
        int dialogWindowWidth = metrics.widthPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.aftertext);
        dialog.getWindow().setLayout(dialogWindowWidth,
                dialogWindowHeight);
        dialog.setCanceledOnTouchOutside(true);

        TextView cancel = (TextView) dialog.findViewById(R.id.dia_cancel);
        TextView done = (TextView) dialog.findViewById(R.id.dia_done);
        final EditText text = (EditText) dialog.findViewById(R.id.input_name);
        text.setText(afterText);
        text.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor = speakPrefs.edit();
                editor.putString("after_text_sms", text.getText().toString());
                editor.commit();

                afterText = speakPrefs.getString("after_text_sms",
                        "have a nice day.");
                afterTextView.setText(afterText);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Shows a single-choice list of repeat counts and stores two keys for each choice.
     * RepeatSpeakingOption keeps the list index, so the same row is checked next time.
     * RepeatSpeakCountSMS keeps the count that setupViews and the preview read. Indexes map to
     * counts as 0→100 (continuous), 1→1, 2→2, 3→4, 4→5, 5→8 and 6→10. Choosing " 8 " stores index
     * 5 and count 8, and the row then reads "8 time".
     */
    private void showRepeatDialog() {
        final CharSequence[] items = {getString(R.string.cont_announce), " 1 ", " 2 ", " 4 ", " 5 ", " 8 ", " 10 "};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.callerNameRepeathelp);

        // The default checked index of 2 is the " 2 " entry, which matches the count default of 2
        // used when reading RepeatSpeakCountSMS.
        builder.setSingleChoiceItems(items, speakPrefs.getInt("RepeatSpeakingOption", 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        editor = speakPrefs.edit();
                        editor.putInt("RepeatSpeakingOption", item);
                        editor.putInt("RepeatSpeakCountSMS", 100);
                        editor.commit();
                        repeatText.setText("Continuously Announce");
                        break;
                    case 1:
                        editor = speakPrefs.edit();
                        editor.putInt("RepeatSpeakingOption", item);
                        editor.putInt("RepeatSpeakCountSMS", 1);
                        editor.commit();
                        repeatText.setText(speakPrefs.getInt("RepeatSpeakCountSMS", 2) + " time");
                        break;
                    case 2:
                        editor = speakPrefs.edit();
                        editor.putInt("RepeatSpeakingOption", item);
                        editor.putInt("RepeatSpeakCountSMS", 2);
                        editor.commit();
                        repeatText.setText(speakPrefs.getInt("RepeatSpeakCountSMS", 2) + " time");
                        break;
                    case 3:
                        editor = speakPrefs.edit();
                        editor.putInt("RepeatSpeakingOption", item);
                        editor.putInt("RepeatSpeakCountSMS", 4);
                        editor.commit();
                        repeatText.setText(speakPrefs.getInt("RepeatSpeakCountSMS", 2) + " time");
                        break;
                    case 4:
                        editor = speakPrefs.edit();
                        editor.putInt("RepeatSpeakingOption", item);
                        editor.putInt("RepeatSpeakCountSMS", 5);
                        editor.commit();
                        repeatText.setText(speakPrefs.getInt("RepeatSpeakCountSMS", 2) + " time");
                        break;
                    case 5:
                        editor = speakPrefs.edit();
                        editor.putInt("RepeatSpeakingOption", item);
                        editor.putInt("RepeatSpeakCountSMS", 8);
                        editor.commit();
                        repeatText.setText(speakPrefs.getInt("RepeatSpeakCountSMS", 2) + " time");
                        break;
                    case 6:
                        editor = speakPrefs.edit();
                        editor.putInt("RepeatSpeakingOption", item);
                        editor.putInt("RepeatSpeakCountSMS", 10);
                        editor.commit();
                        repeatText.setText(speakPrefs.getInt("RepeatSpeakCountSMS", 2) + " time");
                        break;
                }

                // repeatDialog is assigned before show(), so it is set by the time any item can be
                // tapped.
                repeatDialog.dismiss();
            }
        });

        repeatDialog = builder.create();
        repeatDialog.show();
    }

    /**
     * Binds the sender and content switches to the "sms" and "smscontent" keys of callerPrefs.
     * Both keys default to true when unset. The initial setChecked calls run before the listeners
     * exist, so loading the state does not write it back.
     */
    private void setupSwitches() {
        smsContentCheckBox = (CheckBox) findViewById(R.id.switchSmsContent);
        smsSenderCheckBox = (CheckBox) findViewById(R.id.switchSmsSender);
        callerPrefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        // The switch listeners use the editor field when they fire, which may by then hold an
        // editor from speakPrefs. Both handles read "SpeakCallerName", so the key still lands in
        // that file.
        editor = callerPrefs.edit();
        try {
            if (callerPrefs.getBoolean("sms", true)) {
                smsSenderCheckBox.setChecked(true);
            } else {
                smsSenderCheckBox.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (callerPrefs.getBoolean("smscontent", true)) {
                smsContentCheckBox.setChecked(true);
            } else {
                smsContentCheckBox.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        smsSenderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    try {
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.putBoolean("sms", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    editor.putBoolean("sms", false).apply();
                }
            }
        });
        smsContentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    try {
                        editor.putBoolean("smscontent", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    editor.putBoolean("smscontent", false).apply();
                }
            }
        });

    }

    /**
     * Flags read by the ALLOW button of showPermissionAlert. Each flag that is true triggers one
     * more checkPermissions pass.
     */
    Boolean needSmsPermission = false;
    Boolean needContactsPermission = false;
    Boolean needPhoneStatePermission = false;

    /**
     * Requests at most one permission per call, in the order RECEIVE_SMS, READ_CONTACTS,
     * READ_PHONE_STATE. The first one not granted is handled and the rest wait for a later call.
     * When all three are granted, nothing happens.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestSmsPermission();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermission();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPhoneStatePermission();
        }
    }

    /**
     * If the "ALLOWED" flag in camera_pref is true, the app shows its own alert instead of the
     * system prompt. Otherwise it asks the system for RECEIVE_SMS with request code 200. The
     * rationale check does not change the outcome, because both branches make the same request.
     */
    private void requestSmsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            if (getCameraPref(this, "ALLOWED")) {
                showPermissionAlert();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECEIVE_SMS)) {


                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECEIVE_SMS},
                                200);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECEIVE_SMS},
                                200);
                    }
                }
            }

        }
    }

    /**
     * Shows an alert that cannot be cancelled. DONT ALLOW dismisses it and closes this activity.
     * ALLOW dismisses it and reruns checkPermissions once for each of the three flags that is
     * true, so with all three true it runs three times, and with none true it does nothing more.
     */
    private void showPermissionAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(SmsSpeakSettings.this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Alert");
        // Setting Dialog Message

        alertDialog.setCancelable(false);
        alertDialog.setMessage("App needs to access Permissions.");

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (needSmsPermission) {

                    checkPermissions();
                }
                if (needContactsPermission) {
                    checkPermissions();
                }
                if (needPhoneStatePermission) {
                    checkPermissions();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Follows the same pattern as requestSmsPermission, for READ_CONTACTS with request code 100.
     */
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (getCameraPref(this, "ALLOWED")) {
                showPermissionAlert();
            } else {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CONTACTS)) {


                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                100);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                100);
                    }
                }
            }

        }
    }

    /**
     * Follows the same pattern as requestSmsPermission, for READ_PHONE_STATE with request code
     * 250.
     */
    private void requestPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            if (getCameraPref(this, "ALLOWED")) {
                showPermissionAlert();
            } else {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {


                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                250);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                250);
                    }
                }
            }

        }
    }

    /**
     * Only the repeat row is routed here, through setOnClickListener(this) in onCreate. Other
     * views use their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeatAnnounceBtn:
                showRepeatDialog();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_call3);
        setupGiftButton();
        // This must be assigned before setupViews(), which reads from it. It shares the
        // "SpeakCallerName" file with callerPrefs.
        speakPrefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        // Passing this as the listener makes onInit the engine's readiness callback. speak() and
        // onDestroy rely on tts being assigned from here on.
        tts = new TextToSpeech(this, this);
        // The test is strictly greater than LOLLIPOP (API 21), so the permission chain first runs
        // on API 22.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            checkPermissions();
        }
        setupSwitches();
        setupViews();

        // Needs setupViews to have run first, because repeatLayout is assigned there.
        repeatLayout.setOnClickListener(this);
    }

    /**
     * stop halts any queued speech, then shutdown releases the engine. The null check covers an
     * activity destroyed before tts was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Builds the languages list from the device's locales, then sets the engine to US English. A
     * locale counts only when the engine reports it as available or as known but missing data. Its
     * display language is compared with the last one handled, so a run of locales with the same
     * language is handled once; after English (United States), English (United Kingdom) is
     * skipped. For each code in lang whose display name is contained in that language, the name is
     * added, so a name matching two codes is added twice.
     */
    @Override
    public void onInit(int status) {
        String lastLang = "";
        final Locale[] locales = Locale.getAvailableLocales();
        final String[] lang = {"afr", "ara", "bel", "ben", "bul", "zho", "hrv", "English", "eng", "fil", "fra", "kat",
                "deu", "ell", "heb", "hin", "ita", "gle", "jpn", "kor", "lit", "mkd", "msa", "mya", "nep", "nob", "fas",
                "pol", "por", "rus", "spa", "sin", "slk", "slv", "swa", "tha", "tur", "urd", "vie"};
        for (Locale locale : locales) {
            try {
                // Any exception from the availability query skips only that locale, and the loop
                // continues.
                int res = tts.isLanguageAvailable(locale);
                switch (res) {
                    case TextToSpeech.LANG_AVAILABLE:
                        String availableLanguage = locale.getDisplayLanguage().toString();
                        if (!lastLang.contains(availableLanguage)) {
                            lastLang = locale.getDisplayLanguage().toString();
                            for (int i = 0; i < lang.length; i++) {
                                if (lastLang.contains(new Locale(lang[i]).getDisplayLanguage())) {
                                    languages.add(locale.getDisplayLanguage().toString());
                                }
                            }
                        }
                        break;
                    case TextToSpeech.LANG_MISSING_DATA:
                        String missingDataLanguage = locale.getDisplayLanguage().toString();
                        if (!lastLang.contains(missingDataLanguage)) {
                            lastLang = locale.getDisplayLanguage().toString();
                            for (int i = 0; i < lang.length; i++) {
                                if (lastLang.contains(new Locale(lang[i]).getDisplayLanguage())) {
                                    languages.add(locale.getDisplayLanguage().toString());
                                }
                            }
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }
        // On success the engine is set to Locale.US and the preview row is enabled. If US English
        // is missing or unsupported, or initialisation failed, only a log line is written and the
        // row's enabled state is left as it was.
        if (status == TextToSpeech.SUCCESS) {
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

}
