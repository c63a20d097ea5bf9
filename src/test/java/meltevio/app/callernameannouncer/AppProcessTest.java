/*
 * Checks state the app keeps for the whole process: the static language that CallerApplication
 * follows from the configuration, the cipher it builds, and the ads-removed receivers that the two
 * settings screens register.
 */
package meltevio.app.callernameannouncer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import meltevio.app.callernameannouncer.Activity.aacaller.activity.MainActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.activity.SMSActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.ads.AdPreferences;
import meltevio.app.callernameannouncer.Activity.aacaller.application.CallerApplication;
import meltevio.app.callernameannouncer.Activity.aacaller.crypto.PasswordCipher;

import static meltevio.app.callernameannouncer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppProcessTest {

    @Test
    @Config(qualifiers = "de")
    public void theApplicationKeepsTheLanguageAndBuildsItsCipher() {
        // The "de" qualifier starts the process with a German locale; handing
        // onConfigurationChanged a French copy of the configuration must move the static field to
        // "fr".
        assertEquals("de", CallerApplication.language);
        Configuration french = new Configuration(app().getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        app().onConfigurationChanged(french);
        assertEquals("fr", CallerApplication.language);

        // The cipher sits in a private static field, so it is read by reflection; only the
        // presence of both inner ciphers is checked, not their output.
        PasswordCipher cipher = ReflectionHelpers.getStaticField(CallerApplication.class, "cipher");
        assertNotNull(ReflectionHelpers.getField(cipher, "encryptCipher"));
        assertNotNull(ReflectionHelpers.getField(cipher, "decryptCipher"));
    }

    @Test
    public void theAdsRemovedBroadcastReachesTheSettingsScreens() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(SMSActivity.class).setup();
        Intent purchased = new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED");
        // Two receivers means MainActivity and SMSActivity each register one for this action
        // during setup.
        assertEquals(2, shadowOf(app()).getReceiversForIntent(purchased).size());
        app().sendBroadcast(purchased);
        idle();
        // Delivery alone leaves the flag false; the next step writes "remove_ads" in "Caller_pref"
        // directly and isAdsRemoved then reports true.
        assertFalse(AdPreferences.isAdsRemoved(app()));

        app().getSharedPreferences("Caller_pref", Context.MODE_PRIVATE).edit().putBoolean("remove_ads", true).commit();
        assertTrue(AdPreferences.isAdsRemoved(app()));
    }
}
