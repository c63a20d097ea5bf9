/*
 * Checks what stops or starts the announcer services outside a call or message: the boot
 * broadcast, volume-key changes and a shake. Volume changes are simulated by setting the music
 * volume and notifying the system-settings URI, and shakes by feeding one accelerometer event to
 * whatever listener the started service registered. The "volumeUpDown" and "shake_checkbox"
 * preferences gate the stops, and each test runs once with them off and once on. Results are read
 * from the application shadow's queue of stopped services, oldest first.
 */
package meltevio.app.callernameannouncer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;
import meltevio.app.callernameannouncer.Activity.aacaller.sms.TTS_sms;

import static meltevio.app.callernameannouncer.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopAndBootTest {
    private ShadowApplication host;

    @Before
    public void setUp() {
        host = shadowOf(app());
    }

    private String nextStopped() {
        Intent stopped = host.getNextStoppedService();
        // Returns null when no stop has been recorded, so "nothing stopped" can be asserted
        // directly.
        return stopped == null ? null : stopped.getComponent().getClassName();
    }

    @Test
    public void afterBootBothServicesStart() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Boot starts SMSServices before CallServices, and the queue is read in that order.
        assertEquals(SMSServices.class.getName(), host.getNextStartedService().getComponent().getClassName());
        assertEquals(CallServices.class.getName(), host.getNextStartedService().getComponent().getClassName());
    }

    /** The system writes the new music volume to its settings, which notifies their observers. */
    private void pressVolumeKey(AudioManager audio, int volume) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The settings observer only runs when this URI changes, so the volume change alone would
        // not trigger it.
        app().getContentResolver().notifyChange(Uri.withAppendedPath(Settings.System.CONTENT_URI, "volume_music_speaker"), null);
        idle();
    }

    @Test
    public void aVolumeKeyStopsTheAnnouncementsOnlyWhenAsked() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // A starting volume of 5 makes the later presses go up to 6, then down to 4, so both
        // directions are exercised.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        prefs().edit().putBoolean("volumeUpDown", false).commit();
        Robolectric.buildService(SMSServices.class).create();
        pressVolumeKey(audio, 6);
        assertNull(nextStopped());

        prefs().edit().putBoolean("volumeUpDown", true).commit();
        pressVolumeKey(audio, 4);
        // Only SMSServices was built, yet the observer stops CallServices first and then
        // SMSServices.
        assertEquals(CallServices.class.getName(), nextStopped());
        assertEquals(SMSServices.class.getName(), nextStopped());
    }

    /** Shakes the phone while a fresh announcer runs, then ends that announcer, which lets the sensor go. */
    private void shake(Class<? extends Service> announcer) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // A default accelerometer must exist before the service is created, or it has no sensor to
        // listen to.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<? extends Service> running = Robolectric.buildService(announcer).create().startCommand(0, 1);
        // The vector {3, 4, 24} has length about 24.5, well above the 9.81 of gravity at rest.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{3f, 4f, 24f}).build());
        running.destroy();
        // The service itself is the listener, and destroying it must unregister it so the next
        // shake starts clean.
        assertFalse(shadowSensors.hasListener((SensorEventListener) running.get()));
    }

    @Test
    public void aShakeStopsTheAnnouncersOnlyWhenAsked() {
        // Each announcer is first shaken with the switch off, which must stop nothing, then with
        // it on, which must stop that announcer.
        for (Class<? extends Service> announcer : java.util.Arrays.asList(CallServices.class, TTS_sms.class)) {
            prefs().edit().putBoolean("shake_checkbox", false).commit();
            shake(announcer);
            assertNull(nextStopped());

            prefs().edit().putBoolean("shake_checkbox", true).commit();
            shake(announcer);
            assertEquals(announcer.getName(), nextStopped());
        }
    }
}
