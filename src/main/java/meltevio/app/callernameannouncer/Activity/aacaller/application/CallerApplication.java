/*
 * Runs once per app process to set shared static state. onCreate stores the application context,
 * builds a PasswordCipher from it, records the current UI language code in the public static
 * language field, and fills SharedState.items from PromotionService.promotedApps().
 * onConfigurationChanged keeps language current afterwards, so other code can read it at any time
 * after start-up.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.crypto.PasswordCipher;
import meltevio.app.callernameannouncer.promotion.PromotionService;
import meltevio.app.callernameannouncer.util.SharedState;

public class CallerApplication extends Application {

    public static String language;
    private static Context appContext;
    private static PasswordCipher cipher;

    private void updateLanguage() {
        try {
            // If reading the configuration locale throws, the JVM default locale's language code
            // is used instead.
            language = getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            language = Locale.getDefault().getLanguage();
        }
    }

    private static void setContext(Context context) {
        appContext = context;
    }

    private void cleanup() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        language = newConfig.locale.getLanguage();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(getApplicationContext());
        // Must run after setContext, because the cipher is built from appContext and would
        // otherwise receive null on first start.
        cipher = new PasswordCipher(appContext);
        updateLanguage();
        SharedState.items = PromotionService.promotedApps();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        cleanup();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cleanup();
    }
}
