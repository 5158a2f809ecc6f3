/*
 * Checks the "Deze app" page against StubServer. While the server runs, the more-apps list fills
 * from its reply, and tapping an entry fires a view intent for that app's address. With no server,
 * the list stays empty and tvAbout3 is hidden.
 */
package nl.norderia.encyclo.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DezeAppFragmentTest {

    @Test
    public void listsTheAppsAndOpensOneOnTap() throws Exception {
        HttpServer server = StubServer.start(RuntimeEnvironment.getApplication());
        try {
            Activity activity = Start.open();
            LinearLayout llMeerApps = activity.findViewById(R.id.llMeerApps);
            // The list fills from a download that finishes later, so wacht runs the main looper
            // until a child appears or ten seconds pass.
            Start.wacht(() -> llMeerApps.getChildCount() > 0);
            assertEquals(2, llMeerApps.getChildCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAbout3).getVisibility());
            TextView txtMeer = (TextView) llMeerApps.getChildAt(1);
            assertEquals("Rijmwoorden", txtMeer.getText().toString());
            txtMeer.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://example.org/apps/rijmwoorden", intent.getDataString());
        } finally {
            // The server is stopped even when an assertion fails, so the next test's server can
            // bind the same address.
            server.stop(0);
        }
    }

    @Test
    public void showsNoAppsWhenTheServerIsUnreachable() throws Exception {
        Activity activity = Start.open();
        View tvAbout3 = activity.findViewById(R.id.tvAbout3);
        // No server is started here, so the download fails; the test waits for tvAbout3 to leave
        // VISIBLE and expects INVISIBLE, not GONE.
        Start.wacht(() -> tvAbout3.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, tvAbout3.getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llMeerApps)).getChildCount());
    }
}
