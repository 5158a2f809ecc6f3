package nl.norderia.encyclo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashActivity extends Activity {
    private boolean mIsBackButtonPressed;
    private Handler handler;
    private static final int SPLASH_DURATION = 1500; // 1.5 seconds

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash);

        handler = new Handler();

        // run a thread after SPLASH_DURATION to start the home screen
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // make sure we close the splash screen so the user
                // won't come back when it presses back key

                finish();

                if (!mIsBackButtonPressed) {
                    // start the home activity
                    Intent intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                }
            }

        }, SPLASH_DURATION); // time in milliseconds (1 second = 1000 milliseconds) until the run() method will be called

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // set the flag to true to avoid going to the home activity
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }
}
