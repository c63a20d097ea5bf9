package meltevio.app.callernameannouncer.Activity.aacaller.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

    /**
     * Checks if ads have been removed.
     *
     * @param context
     *            An application context
     * @return true if ads have been removed, false otherwise
     */
    public static boolean isAdsRemoved(Context context) {
        // Reads the "Caller_pref" file, not the services' "SpeakCallerName" file. The result stays
        // false until "remove_ads" is written.
        final SharedPreferences prefs = context.getSharedPreferences("Caller_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("remove_ads", false);
    }
}
