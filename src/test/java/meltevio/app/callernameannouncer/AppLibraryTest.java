/*
 * Follows the app library from the settings screens into TabActivity and checks what it shows.
 * openLibraryFrom taps a screen's gift icon, catches the intent it starts and builds a TabActivity
 * from that intent; card() then reads laid-out rows from its list. The first test runs this path
 * for MainActivity and SmsSpeakSettings. The second taps one card twice, once with the store
 * reachable and once with unresolvable starts made to fail.
 */
package meltevio.app.callernameannouncer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import meltevio.app.callernameannouncer.Activity.TabActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.activity.MainActivity;
import meltevio.app.callernameannouncer.Activity.aacaller.sms.SmsSpeakSettings;

import static meltevio.app.callernameannouncer.AppTestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLibraryTest {

    /** Taps the gift icon of a settings screen and opens what it starts. */
    private TabActivity openLibraryFrom(Class<? extends Activity> screen) {
        Activity settings = Robolectric.buildActivity(screen).setup().get();
        settings.findViewById(R.id.ivAppLib).performClick();
        // Runs the main looper's clock one second ahead, so a start posted to run later, up to one
        // second on, is still caught by getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertNotNull("the gift opened nothing from " + screen.getSimpleName(), opened);
        assertEquals(TabActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(TabActivity.class, opened).setup().get();
    }

    private static View card(TabActivity library, int position) {
        RecyclerView list = (RecyclerView) library.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // needs the layout that setup() performs.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theGiftIconsOpenTheAppLibraryWithTheRatedPromotedApps() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivity.class, SmsSpeakSettings.class)) {
            TabActivity library = openLibraryFrom(screen);
            RecyclerView list = (RecyclerView) library.findViewById(R.id.recyclerView);
            // TabActivity hands SharedState.items straight to its adapter, so three cards means
            // that list holds three apps by the time the gift is tapped.
            assertEquals(3, list.getAdapter().getItemCount());
            View first = card(library, 0);
            assertEquals("Flash on Call", ((TextView) first.findViewById(R.id.txtname)).getText().toString());
            // Any rating from 4.3 to 4.8 with one decimal passes, so the shown figure may differ
            // from run to run within that range.
            assertTrue(((TextView) first.findViewById(R.id.txtRating)).getText().toString().matches("4\\.[3-8]"));
        }
    }

    @Test
    public void tappingACardOpensItsStoreLinkOrTellsThereIsNoStore() {
        TabActivity library = openLibraryFrom(MainActivity.class);
        card(library, 1).findViewById(R.id.card_view).performClick();
        Intent store = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=org.example.callrecorder"), store.getData());

        // checkActivities(true) makes a start with no resolving activity throw, so the second tap
        // takes the screen's no-store path and its toast is read.
        shadowOf(app()).checkActivities(true);
        card(library, 1).findViewById(R.id.card_view).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
