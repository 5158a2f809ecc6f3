/*
 * Checks app start. Start.open lets the splash run until it opens MainActivity, whose pager is
 * expected to hold the search and "Deze app" pages. A second test checks that pressing back during
 * the splash keeps anything from starting.
 */
package nl.norderia.encyclo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensMainActivityWithTwoPagesAfterSplash() throws Exception {
        MainActivity activity = (MainActivity) Start.open();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Both pages' views are expected to be findable from the activity right away, since
        // ViewPager by default keeps the page next to the current one built as well.
        assertEquals("Zoeken", pager.getAdapter().getPageTitle(0));
        assertEquals("Deze app", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.etZoek));
        assertNotNull(activity.findViewById(R.id.llMeerApps));
    }

    @Test
    public void backDuringSplashOpensNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 1000 ms on the main looper nothing has started yet, so the splash waits longer
        // than that; Start.open idles for 1500 ms, so the wait fits within that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Back during the wait is expected to cancel the pending start: another 1000 ms, which
        // passes the 1500 ms that Start.open allows, still starts nothing.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
