/*
 * Checks the search page against StubServer. setUp starts the server and then opens the app, and
 * tearDown stops the server. zoek types a word, taps the button and waits until ibZoek is enabled
 * again, which the tests take as the sign that a search has ended. The tests cover the busy state,
 * result rows, suggestions for unknown words, empty input, recent searches kept in shared
 * preferences, tapping the field, and searches that end after the page is removed or fail on an
 * unreachable server.
 */
package nl.norderia.encyclo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private HttpServer server;
    private Activity activity;
    private EditText etZoek;
    private View ibZoek;

    @Before
    public void setUp() throws Exception {
        // The server is started before the app opens, so the first requests the app makes already
        // find a listener.
        server = StubServer.start(RuntimeEnvironment.getApplication());
        activity = Start.open();
        etZoek = activity.findViewById(R.id.etZoek);
        ibZoek = activity.findViewById(R.id.ibZoek);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its address so the next test's setUp can bind it again.
        server.stop(0);
    }

    /**
     * If ibZoek never becomes enabled again, wacht gives up after ten seconds and the assertions
     * that follow report whatever state the page is in.
     */
    private void zoek(String strWoord) throws Exception {
        etZoek.setText(strWoord);
        ibZoek.performClick();
        Start.wacht(ibZoek::isEnabled);
    }

    private int zichtbaar(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private LinearLayout lijst(int id) {
        return activity.findViewById(id);
    }

    /**
     * findViewById returns the first match under v, so on a list this reads the first row's text.
     */
    private static String tekst(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void searchesByButtonAndByDone() throws Exception {
        etZoek.setText("bank");
        ibZoek.performClick();
        // Right after the tap, before the looper runs, the busy text is expected to show and the
        // button to be disabled.
        assertEquals(View.VISIBLE, zichtbaar(R.id.tvBezigMetZoeken));
        assertFalse(ibZoek.isEnabled());
        Start.wacht(ibZoek::isEnabled);
        assertEquals(View.GONE, zichtbaar(R.id.tvBezigMetZoeken));
        LinearLayout llBetekenissen = lijst(R.id.llBetekenissen);
        // For bank, two meanings are expected, one row each. The second row holds the word, its
        // link, and a WebView whose HTML shows the thumb address as an img tag beside the meaning
        // text.
        assertEquals(2, llBetekenissen.getChildCount());
        View tweede = llBetekenissen.getChildAt(1);
        assertEquals("bank", tekst(tweede, R.id.txtWoord));
        assertEquals("https://example.org/wiki/Bank_(financieel)", tekst(tweede, R.id.txtLink));
        String strHtml = shadowOf((WebView) tweede.findViewById(R.id.wvBetekenis)).getLastLoadDataWithBaseURL().data;
        assertTrue(strHtml, strHtml.contains("<img src=\"https://example.org/thumb/geldbank.jpg\"")
                && strHtml.contains("geld bewaart"));

        etZoek.setText("kat");
        // The keyboard's Done action is expected to start a search just as the button does, and
        // the single kat row replaces the two bank rows instead of being added to them.
        etZoek.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(ibZoek.isEnabled());
        Start.wacht(ibZoek::isEnabled);
        assertEquals(1, llBetekenissen.getChildCount());
        assertEquals("kat", tekst(llBetekenissen, R.id.txtWoord));
    }

    @Test
    public void tappingTheLinkOpensIt() throws Exception {
        zoek("kat");
        activity.findViewById(R.id.txtLink).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/wiki/Kat", intent.getDataString());
    }

    @Test
    public void unknownWordShowsSuggestionsThatSearch() throws Exception {
        zoek("kaas");
        // With no meanings, the page names the word in quotes and lists suggestions from the
        // welindedatabase field. StubServer builds that field from words sharing the first two
        // letters, so kaas is expected to give kat and then kameel.
        assertEquals("Geen resultaten voor \"kaas\".", tekst(etZoek.getRootView(), R.id.tvGeenResultaten));
        assertEquals(View.VISIBLE, zichtbaar(R.id.tvWelInDeDatabase));
        LinearLayout llWel = lijst(R.id.llWelInDeDatabase);
        assertEquals(2, llWel.getChildCount());
        assertEquals("kat", tekst(llWel.getChildAt(0), R.id.txtWoordWel));
        // Tapping a suggestion puts it in the field and searches for it.
        llWel.getChildAt(1).performClick();
        Start.wacht(ibZoek::isEnabled);
        assertEquals("kameel", etZoek.getText().toString());
        assertEquals("kameel", tekst(lijst(R.id.llBetekenissen), R.id.txtWoord));

        zoek("xyz");
        // When no suggestions come back, the suggestion heading and list are expected to be GONE
        // while the no-results text stays visible.
        assertEquals(View.VISIBLE, zichtbaar(R.id.tvGeenResultaten));
        assertEquals(View.GONE, zichtbaar(R.id.tvWelInDeDatabase));
        assertEquals(View.GONE, zichtbaar(R.id.llWelInDeDatabase));
    }

    @Test
    public void emptyFieldSendsNoRequestAndShowsHintAndRecent() throws Exception {
        zoek("kat");
        // Input made only of whitespace counts as empty. No search starts, the button stays
        // enabled, and the earlier kat rows give way to the hint and the recent-searches heading.
        etZoek.setText("  ");
        ibZoek.performClick();
        assertTrue(ibZoek.isEnabled());
        assertEquals(View.GONE, zichtbaar(R.id.tvBezigMetZoeken));
        assertEquals(View.VISIBLE, zichtbaar(R.id.tvZoek));
        assertEquals(View.VISIBLE, zichtbaar(R.id.llRecentKop));
        assertEquals(0, lijst(R.id.llBetekenissen).getChildCount());
    }

    @Test
    public void recentSearchesAreSavedOnceListedTappedAndCleared() throws Exception {
        // After kat, hond, KAT and kaas, the stored slots are expected to read hond then kat,
        // newest first. KAT matches kat regardless of case, so it is neither stored again nor
        // moved up. kaas found no meanings, so it is not stored and the third slot stays empty.
        zoek("kat");
        zoek("hond");
        zoek("KAT");
        zoek("kaas");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("hond", prefs.getString("encyclo_recent1", ""));
        assertEquals("kat", prefs.getString("encyclo_recent2", ""));
        assertEquals("", prefs.getString("encyclo_recent3", ""));
        assertEquals(View.VISIBLE, zichtbaar(R.id.llRecentKop));
        LinearLayout llRecent = lijst(R.id.llRecent);
        assertEquals("hond", tekst(llRecent.getChildAt(0), R.id.txtWoordRecent));
        // Empty slots still get a row, but that row's word view is GONE.
        assertEquals(View.GONE, llRecent.getChildAt(2).findViewById(R.id.txtWoordRecent).getVisibility());

        // Tapping a recent word searches for it, just as a suggestion does.
        llRecent.getChildAt(1).findViewById(R.id.txtWoordRecent).performClick();
        Start.wacht(ibZoek::isEnabled);
        assertEquals("kat", tekst(lijst(R.id.llBetekenissen), R.id.txtWoord));

        // Clearing is expected to empty the stored slots and hide the recent heading at once, with
        // no looper run in between.
        activity.findViewById(R.id.tvRecentWissen).performClick();
        assertEquals("", prefs.getString("encyclo_recent1", ""));
        assertEquals(View.GONE, zichtbaar(R.id.llRecentKop));
    }

    @Test
    public void tappingTheFieldClearsWordAndResults() throws Exception {
        zoek("kat");
        etZoek.performClick();
        assertEquals("", etZoek.getText().toString());
        assertEquals(0, lijst(R.id.llBetekenissen).getChildCount());
        assertEquals(View.VISIBLE, zichtbaar(R.id.tvZoek));
        assertEquals(View.VISIBLE, zichtbaar(R.id.llRecentKop));
    }

    @Test
    public void searchEndingAfterTheScreenIsGoneShowsNothing() throws Exception {
        etZoek.setText("kaas");
        ibZoek.performClick();
        // Page 0's fragment is found by FragmentPagerAdapter's tag form, android:switcher:<pager
        // id>:<position>, and removed while the kaas search is still running. The search finishing
        // afterwards must not throw, and ibZoek is still expected to be enabled.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        fm.beginTransaction().remove(fm.findFragmentByTag("android:switcher:" + R.id.pager + ":0")).commit();
        fm.executePendingTransactions();
        Start.wacht(ibZoek::isEnabled);
        assertTrue(ibZoek.isEnabled());
    }

    @Test
    public void unreachableServerEndsTheSearch() throws Exception {
        // With the server stopped, the download fails, yet the search must still end with the
        // button enabled, the busy text gone and no rows.
        server.stop(0);
        zoek("kat");
        assertTrue(ibZoek.isEnabled());
        assertEquals(View.GONE, zichtbaar(R.id.tvBezigMetZoeken));
        assertEquals(0, lijst(R.id.llBetekenissen).getChildCount());
    }
}
