/*
 * Plays a stream URL passed in the launching intent, full screen, in an ExoMedia VideoView.
 * onCreate reads the "url" extra, keeps the part before the first ';' and hands it to playTV.
 * playTV sets the source, the scaling and the error and prepared listeners, then starts playback.
 * Failures are shown as toasts.
 */
package com.midetix.livestream.iptv;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PlayerActivity extends AppCompatActivity {

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private VideoView videoView;
    private WebView mWebView;

    View rootView;
    String videoUrl = "";
    String tipe = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.video_view);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            videoUrl = bundle.getString("url");

            tipe = bundle.getString("tipe");

            try {

                // A missing "url" extra makes split throw NullPointerException, which is caught
                // below and shown as a toast.
                String src = bundle.getString("url");

                    // "url" can hold several URLs separated by ';'. Only the first is played.
                    String[] split = src.split(";");

                    // Without any ';' the array holds the whole string; "a;b" plays "a".
                    videoUrl = split[0];

                    playTV(videoUrl);



            } catch (Exception ex) {
                Toast.makeText(PlayerActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

    }

    void playTV(String url) {

        Uri video_uri = Uri.parse(url);


        videoView.setVideoURI(video_uri);
        videoView.setMeasureBasedOnAspectRatioEnabled(true);

        videoView.setScaleType(ScaleType.FIT_CENTER);


        // start is called before the listeners are set, and onPrepared calls it again once the
        // source is ready.
        videoView.start();


        videoView.setOnErrorListener(new OnErrorListener() {

            @Override

            public boolean onError(Exception e) {

                Toast.makeText(PlayerActivity.this, "An error was occurred", Toast.LENGTH_SHORT).show();

                // Returning true marks the error as handled.
                return true;

            }

        });

        videoView.setOnPreparedListener(new OnPreparedListener() {


            @Override

            public void onPrepared() {
                videoView.start();
            }

        });


        // Shows the URL being played.
        Toast.makeText(this, video_uri.toString(), Toast.LENGTH_SHORT).show();

    }


}
