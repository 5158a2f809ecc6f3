/*
 * Searches for a word and shows its meanings. It also keeps a ten-entry recent-search history and
 * shows an ad banner. A search starts from the keyboard action or the search button: DoZoeken
 * hides the keyboard and starts bgWoordZoeker, which fetches JSON on a worker thread. When that
 * finishes, getContentCallBack either builds one view per parsed result and saves the word, or
 * shows a no-results message with pipe-separated suggestions. The history lives in default
 * SharedPreferences under keys encyclo_recent1 to encyclo_recent10, with slot 1 the newest;
 * VulRecent rebuilds its views from those keys. Tapping a history entry or a suggestion sets the
 * word and runs DoZoeken again.
 */
package nl.norderia.encyclo.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    private final String TAG = "========================Encyclo";
    private MainActivity mActivity;
    private Context mContext;
    private JSONDownLoader jsondownloader = new JSONDownLoader();
    private AdView mAdView;

    private TextView tvZoek;
    private EditText etZoek;
    private TextView tvGeenResultaten;
    private TextView tvBezigMetZoeken;
    private ImageButton ibZoek;
    /**
     * The current search word. It must be set through GetZoekWoord or SetZoekWoord before
     * DoZoeken, and getContentCallBack reads it again after the download to label the results and
     * save the history entry.
     */
    private String mZoekWoord;
    private LinearLayout llBetekenissen;
    private LinearLayout llRecent;
    private TextView tvRecentWissen;
    private LinearLayout llRecentKop;
    private TextView tvWelInDeDatabase;
    private LinearLayout llWelInDeDatabase;
    /**
     * The results of the last successful parse; null when the last response had no usable results.
     */
    clsBetekenis[] betekenissen;

    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // The cast ties this fragment to a MainActivity host; any other host activity throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
        mContext = getActivity();

        tvZoek = (TextView) rootView.findViewById(R.id.tvZoek);

        etZoek = (EditText) rootView.findViewById(R.id.etZoek);
        TextView.OnEditorActionListener listener;
        listener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view,
                                          int actionId, KeyEvent event) {
                boolean bHandled = false;
                // A null event means the soft keyboard's action button was used, and only Done or
                // Next start a search.
                if (event == null) {
                    if (actionId != EditorInfo.IME_ACTION_DONE &&
                            actionId != EditorInfo.IME_ACTION_NEXT) {
                        return bHandled;
                    }
                } else {
                    // When a key event is present, only an actionId equal to KeyEvent.ACTION_DOWN
                    // continues.
                    if (actionId != KeyEvent.ACTION_DOWN) {
                        return bHandled;
                    }

                    // The key-up half of the press is consumed without searching, so one press
                    // triggers a single search on the down event.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }

                }

                GetZoekWoord();
                DoZoeken();
                return true;
            }
        };

        etZoek.setOnEditorActionListener(listener);
        // Tapping the field clears the word, the results and the suggestions, and shows the prompt
        // and the history again.
        etZoek.setOnClickListener(etZoekZoekOnClick);

        tvGeenResultaten = (TextView) rootView.findViewById(R.id.tvGeenResultaten);
        tvGeenResultaten.setVisibility(LinearLayout.GONE);

        llRecentKop = (LinearLayout) rootView.findViewById(R.id.llRecentKop);
        llRecentKop.setVisibility(LinearLayout.GONE);

        tvBezigMetZoeken = (TextView) rootView.findViewById(R.id.tvBezigMetZoeken);
        tvBezigMetZoeken.setVisibility(LinearLayout.GONE);
        ibZoek = (ImageButton) rootView.findViewById(R.id.ibZoek);
        ibZoek.setOnClickListener(ibZoekOnClick);
        tvRecentWissen = (TextView) rootView.findViewById(R.id.tvRecentWissen);
        tvRecentWissen.setOnClickListener(tvRecentWissenOnClick);

        llBetekenissen = (LinearLayout) rootView.findViewById(R.id.llBetekenissen);
        llRecent = (LinearLayout) rootView.findViewById(R.id.llRecent);
        llWelInDeDatabase = (LinearLayout) rootView.findViewById(R.id.llWelInDeDatabase);
        tvWelInDeDatabase = (TextView) rootView.findViewById(R.id.tvWelInDeDatabase);
        tvWelInDeDatabase.setVisibility(LinearLayout.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) getView().findViewById(R.id.adView);

        // A default ad request with no targeting options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onPause() {
        // The ad view is looked up only in onActivityCreated, so each lifecycle hook checks for
        // null before using it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // Rebuilds the history on every resume so it matches the stored preferences.
        VulRecent();
    }

    private void GetZoekWoord() {
        // Trimming makes input of only spaces empty, which sends DoZoeken down its no-search
        // branch.
        mZoekWoord = etZoek.getText().toString().trim();
    }

    private void SetZoekWoord(String strZoek) {
        etZoek.setText(strZoek);
        // The word is stored exactly as given; both callers trim it first.
        mZoekWoord = strZoek;
    }

    /**
     * Clears every result, suggestion and history container and hides the status labels. The
     * prompt label tvZoek is left alone for the caller to set.
     */
    private void HideAll() {
        llBetekenissen.removeAllViews();
        llRecent.removeAllViews();
        llWelInDeDatabase.removeAllViews();
        tvWelInDeDatabase.setVisibility(LinearLayout.GONE);
        tvGeenResultaten.setVisibility(LinearLayout.GONE);
        llRecentKop.setVisibility(LinearLayout.GONE);
        tvBezigMetZoeken.setVisibility(LinearLayout.GONE);
    }

    private void DoZoeken() {
        // keyboard dicht
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etZoek.getWindowToken(), 0);


        // An empty word never reaches the network and shows the prompt and history instead. For a
        // real search the button stays disabled until bgWoordZoeker finishes, so a second search
        // cannot start while one is running.
        if (mZoekWoord.length() > 0) {
            HideAll();
            ibZoek.setEnabled(false);
            tvZoek.setVisibility(LinearLayout.GONE);
            tvBezigMetZoeken.setVisibility(LinearLayout.VISIBLE);
            new bgWoordZoeker().execute(mZoekWoord);
        } else {
            HideAll();
            tvZoek.setVisibility(LinearLayout.VISIBLE);
            VulRecent();
        }
    }

    private void WisRecent() {
        llRecent.removeAllViews();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        // The ten slots are overwritten with empty strings rather than removed. commit() writes
        // synchronously, so the following VulRecent already sees the cleared values.
        for (int i = 1; i <= 10; i++) {
            String strPrefKey = String.format("encyclo_recent%d", i);
            String strPrefValue = "";
            editor.putString(strPrefKey, strPrefValue);
        }

        editor.commit();
        VulRecent();
    }

    private void VulRecent() {
        llRecent.removeAllViews();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String strPref1 = prefs.getString("encyclo_recent1", "");
        // The history is shown only when slot 1 is non-empty; BewaarRecent puts each new entry
        // there. All ten slots are then added, and AddRecent hides the empty ones.
        if (strPref1.length() > 0) {
            llRecentKop.setVisibility(LinearLayout.VISIBLE);
            AddRecent(llRecent, "encyclo_recent1");
            AddRecent(llRecent, "encyclo_recent2");
            AddRecent(llRecent, "encyclo_recent3");
            AddRecent(llRecent, "encyclo_recent4");
            AddRecent(llRecent, "encyclo_recent5");
            AddRecent(llRecent, "encyclo_recent6");
            AddRecent(llRecent, "encyclo_recent7");
            AddRecent(llRecent, "encyclo_recent8");
            AddRecent(llRecent, "encyclo_recent9");
            AddRecent(llRecent, "encyclo_recent10");
        } else {
            llRecentKop.setVisibility(LinearLayout.GONE);
        }
    }

    private void getContentCallBack(JSONObject json) {
        // A null result covers a missing or empty "resultaten" array as well as a parse failure.
        betekenissen = clsBetekenis.ReadBetekenissen(mContext, json);

        if (betekenissen != null) {
            // Only searches that returned results are added to the history.
            BewaarRecent(mZoekWoord);
            tvGeenResultaten.setVisibility(LinearLayout.GONE);
            tvWelInDeDatabase.setVisibility(LinearLayout.GONE);
            for (int i = 0; i < betekenissen.length; i++) {
                AddBetekenis(llBetekenissen, betekenissen[i]);
            }
        } else {
            tvGeenResultaten.setVisibility(LinearLayout.VISIBLE);
            // The search word is substituted into the geenresultaten string resource, which is
            // used as a format pattern.
            String strGeenResultaten = String.format(getResources().getString(R.string.geenresultaten), mZoekWoord);

            tvGeenResultaten.setText(strGeenResultaten);
            String strWel = "";
            try {
                // When "welindedatabase" is missing, the exception is caught, strWel stays empty
                // and no suggestions are shown.
                strWel = json.getString("welindedatabase").trim();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The pipe is escaped because split takes a regex. For example, "kat|kater| " gives
            // three items; the last one trims to empty and is skipped, so two suggestions appear.
            String[] welArray = strWel.split("\\|");
            boolean bShowWel = false;
            if (welArray.length > 0) {
                for (int i = 0; i < welArray.length; i++) {
                    String strItem = welArray[i].trim();
                    if (strItem.length() > 0) {
                        bShowWel = true;
                        AddWelInDeDatabse(llWelInDeDatabase, welArray[i].trim());
                    }
                }
            }
            if (bShowWel) {
                llWelInDeDatabase.setVisibility(LinearLayout.VISIBLE);
                tvWelInDeDatabase.setVisibility(LinearLayout.VISIBLE);
            } else {
                llWelInDeDatabase.setVisibility(LinearLayout.GONE);
                tvWelInDeDatabase.setVisibility(LinearLayout.GONE);
            }
        }
        // Rebuilds the history so that a word just saved by BewaarRecent appears at the top.
        VulRecent();
    }

    public void AddBetekenis(LinearLayout ll, clsBetekenis def) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View vBetekenis = inflater.inflate(R.layout.betekenis, null);

        TextView txtWoord = (TextView) vBetekenis.findViewById(R.id.txtWoord);
        WebView wvBetekenis = (WebView) vBetekenis.findViewById(R.id.wvBetekenis);
        TextView txtLink = (TextView) vBetekenis.findViewById(R.id.txtLink);

        // The heading is the search word, not a field of the result, so every result view shows
        // the same heading.
        txtWoord.setText(mZoekWoord);

        wvBetekenis.setBackgroundColor(Color.TRANSPARENT);
        // Only the thumbnail URL is HTML-encoded, because it sits inside an attribute. The meaning
        // text is inserted as it comes, so any markup in it is rendered. The image is aligned
        // right, beside the text.
        String strHtmlBetekenis = ("<html><body style='margin:0;padding:0;'><img src=\"" + TextUtils.htmlEncode(def.get_thumb()) + "\" align=\"right\">" + def.get_betekenis() + "</body></html>");

        wvBetekenis.loadDataWithBaseURL(null, strHtmlBetekenis, "text/html", "UTF-8", null);

        txtLink.setText(def.get_link());
        txtLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The displayed link text is itself the URL that gets opened.
                String strUrl = (String) ((TextView) v).getText();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strUrl));
                startActivity(intent);
            }
        });

        ll.addView(vBetekenis);
    }

    public void AddWelInDeDatabse(LinearLayout ll, String strWel) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View vBetekenis = inflater.inflate(R.layout.welindedatabase, null);

        TextView txtWoord = (TextView) vBetekenis.findViewById(R.id.txtWoordWel);
        txtWoord.setText(strWel);
        txtWoord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A suggestion tap runs a new search at once with the suggested word.
                SetZoekWoord(((TextView) v).getText().toString().trim());
                DoZoeken();
            }
        });

        ll.addView(vBetekenis);
    }

    public void AddRecent(LinearLayout ll, String strPrefKey) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View vBetekenis = inflater.inflate(R.layout.recent, null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String strRecent = prefs.getString(strPrefKey, "");
        TextView txtWoord = (TextView) vBetekenis.findViewById(R.id.txtWoordRecent);
        txtWoord.setText(strRecent);

        txtWoord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetZoekWoord(((TextView) v).getText().toString().trim());
                DoZoeken();
            }
        });

        // Empty slots are still added to the list but hidden, so their positions stay fixed.
        if (strRecent.length() == 0) {
            txtWoord.setVisibility(LinearLayout.GONE);
        } else {
            txtWoord.setVisibility(LinearLayout.VISIBLE);
        }
        ll.addView(vBetekenis);
    }

    private final View.OnClickListener ibZoekOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            GetZoekWoord();
            DoZoeken();
        }
    };

    private final View.OnClickListener tvRecentWissenOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            WisRecent();
        }
    };

    private final View.OnClickListener etZoekZoekOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            etZoek.setText("");
            mZoekWoord = "";
            HideAll();
            tvZoek.setVisibility(LinearLayout.VISIBLE);
            VulRecent();
        }
    };

    /**
     * The duplicate check compares all ten slots without regard to case; a word already stored
     * leaves the list unchanged and is not moved to the top. Otherwise each slot is copied one
     * place down, 9 to 10 first and 1 to 2 last, reading values from prefs. Editor writes are not
     * visible there until commit, so each read gets the old value. The old slot 10 is dropped and
     * the new word goes into slot 1. For example, a list a to j plus the new word k becomes k, a
     * to i, and j is lost.
     */
    private void BewaarRecent(String strRecent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor;
        editor = prefs.edit();

        // ben ik al bewaard?
        boolean bFound = false;
        for (int i = 1; i <= 10; i++) {
            String strPrefKey = String.format("encyclo_recent%d", i);
            String strPrefValue = prefs.getString(strPrefKey, "");

            if (strRecent.compareToIgnoreCase(strPrefValue) == 0) {
                bFound = true;
            }
        }

        if (!bFound) {
            String strPref = prefs.getString("encyclo_recent9", "");
            editor.putString("encyclo_recent10", strPref);
            strPref = prefs.getString("encyclo_recent8", "");
            editor.putString("encyclo_recent9", strPref);
            strPref = prefs.getString("encyclo_recent7", "");
            editor.putString("encyclo_recent8", strPref);
            strPref = prefs.getString("encyclo_recent6", "");
            editor.putString("encyclo_recent7", strPref);
            strPref = prefs.getString("encyclo_recent5", "");
            editor.putString("encyclo_recent6", strPref);
            strPref = prefs.getString("encyclo_recent4", "");
            editor.putString("encyclo_recent5", strPref);
            strPref = prefs.getString("encyclo_recent3", "");
            editor.putString("encyclo_recent4", strPref);
            strPref = prefs.getString("encyclo_recent2", "");
            editor.putString("encyclo_recent3", strPref);
            strPref = prefs.getString("encyclo_recent1", "");
            editor.putString("encyclo_recent2", strPref);

            editor.putString("encyclo_recent1", strRecent);

            editor.commit();
        }
    }

    /**
     * The json field carries the download result from doInBackground to onPostExecute.
     */
    private class bgWoordZoeker extends AsyncTask<String, Integer, Long> {
        public JSONObject json;

        @Override
        protected Long doInBackground(String... strings) {
            long lReturn = 0;
            // The download runs on the worker thread, off the UI thread.
            json = jsondownloader.getJSONfromURL(mContext, strings[0]);
            return lReturn;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            // The button is re-enabled and the busy label hidden even when the download returned
            // null; in that case nothing else is shown. isAdded() skips the callback if the
            // fragment was detached during the download, since the callback needs its resources
            // and views.
            ibZoek.setEnabled(true);
            tvBezigMetZoeken.setVisibility(LinearLayout.GONE);
            if (json != null && isAdded())
                getContentCallBack(json);
        }

    }


    /**
     * Fetches a bitmap from a URL on a worker thread and then sets it on the given ImageView. Any
     * exception is logged, and null is returned and set on the view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }


}
