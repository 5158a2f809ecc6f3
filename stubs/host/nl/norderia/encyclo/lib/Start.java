// Stand-in for Android, the host that starts this app here: it runs the app in Robolectric.
// mvn -q test -Dtest=Start -Dwoorden="kat bank kaas" starts the stand-in server, launches the manifest's
// launcher activity, lets the splash pass, opens the activity that it starts, searches each word as a
// user would and prints what the screen shows; then what the "Deze app" page shows.
package nl.norderia.encyclo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer server = StubServer.start(RuntimeEnvironment.getApplication());
        try {
            Activity activity = open();
            EditText etZoek = activity.findViewById(R.id.etZoek);
            View ibZoek = activity.findViewById(R.id.ibZoek);
            for (String strWoord : System.getProperty("woorden", "").trim().split("\\s+")) {
                System.out.println("== Zoeken: " + strWoord);
                etZoek.setText(strWoord);
                ibZoek.performClick();
                wacht(ibZoek::isEnabled);
                print(page(etZoek));
            }
            ViewGroup llMeerApps = activity.findViewById(R.id.llMeerApps);
            wacht(() -> llMeerApps.getChildCount() > 0);
            System.out.println("== Deze app");
            print(page(llMeerApps));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Launches the app as Android launches it and returns the activity that the splash opens.
     */
    static Activity open() throws Exception {
        Context ctxt = RuntimeEnvironment.getApplication();
        Activity splash = launch(ctxt.getPackageManager().getLaunchIntentForPackage(ctxt.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return launch(shadowOf(splash).getNextStartedActivity());
    }

    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets the main looper run until klaar holds, for ten seconds at the most.
     */
    static void wacht(BooleanSupplier klaar) throws InterruptedException {
        for (int i = 0; i < 1000 && !klaar.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View page(View v) {
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            System.out.println("  " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
