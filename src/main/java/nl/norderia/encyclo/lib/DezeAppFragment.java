/*
 * Shows an about screen that, each time the fragment starts, downloads a plain-text list in the
 * background and turns it into tappable rows, each opening its URL in whatever app handles it.
 * onCreateView keeps references to the label and the row container. onStart launches bgDownloader
 * with a URL taken from a string resource. onPostExecute then runs on the UI thread, splits the
 * text into name/URL line pairs and calls AddMeerApps once per pair.
 */
package nl.norderia.encyclo.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DezeAppFragment extends Fragment {
    private final String TAG = "========================Encyclo";
    private MeerAppsDownLoader meerappsdownloader = new MeerAppsDownLoader();
    private Context mContext;

    private TextView tvAbout3;
    private LinearLayout llMeerApps;

    public DezeAppFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dezeapp, container, false);
        mContext = getActivity();

        tvAbout3 = (TextView) rootView.findViewById(R.id.tvAbout3);
        llMeerApps = (LinearLayout) rootView.findViewById(R.id.llMeerApps);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs every time the fragment becomes visible, so the list is fetched again on
        // each return; onPostExecute clears the container first so rows are not added twice.
        new bgDownloader().execute(getString(R.string.meerapps_url));
    }


    public void AddMeerApps(String strName, String strUrl) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View vMeer = inflater.inflate(R.layout.meerapps, null);

        TextView txtMeer = (TextView) vMeer.findViewById(R.id.txtMeer);
        txtMeer.setText(strName);

        // The URL is kept in the view's tag so the click handler reads it back from the clicked
        // view instead of relying on the method parameter.
        txtMeer.setTag(strUrl);
        txtMeer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String strUrl = (String) ((TextView) v).getTag();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(strUrl));
                startActivity(intent);
            }
        });

        llMeerApps.addView(vMeer);
    }

    private class bgDownloader extends AsyncTask<String, Integer, Long> {
        public String strMeerApps;

        @Override
        protected Long doInBackground(String... strings) {
            long lReturn = 0;
            strMeerApps = meerappsdownloader.getMeerApps(strings[0]);
            return lReturn;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            // INVISIBLE rather than GONE, so the label keeps its space in the layout even when no
            // list was downloaded.
            if (strMeerApps.length() > 0) {
                tvAbout3.setVisibility(LinearLayout.VISIBLE);
            } else {
                tvAbout3.setVisibility(LinearLayout.INVISIBLE);
            }

            // per app twee regels: naam en url
            String[] meerArray = strMeerApps.split("\r\n");
            if (meerArray.length < 2) {
                meerArray = strMeerApps.split("\n");
            }

            // Clears rows from a previous onStart before the new list is added.
            llMeerApps.removeAllViewsInLayout();
            if (meerArray.length > 0) {
                // vulal de appjes
                for (int i = 0; i < meerArray.length / 2; i++) {
                    // Even entries are names and odd entries are their URLs. Integer division
                    // drops an unpaired last line, so five lines give two rows. A pair whose name
                    // is blank after trimming is skipped.
                    String strMeer = meerArray[i * 2].trim();
                    String strUrl = meerArray[i * 2 + 1].trim();

                    if (strMeer.length() > 0) {
                        AddMeerApps(strMeer, strUrl);
                    }
                }
            }
        }

    }


}
