// Stand-in for the Google Cast framework's ExpandedControllerActivity, the full-screen controls of
// the current Cast session's media: the media's image (the metadata's first, where it has one), its
// title, and one button that pauses and plays it through the session's RemoteMediaClient. It
// follows the client's status updates, and finishes at once when no session has media.
package com.google.android.gms.cast.framework.media.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows only the media's image, its title and one play/pause button, whereas the Cast framework's
 * expanded controller also has a seek bar and further controls.
 */
public class ExpandedControllerActivity extends AppCompatActivity {

    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            show();
        }
    };
    private RemoteMediaClient remoteMediaClient;
    private ImageView image;
    private TextView title;
    private Button playPause;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        remoteMediaClient = session == null ? null : session.getRemoteMediaClient();
        if (remoteMediaClient == null || remoteMediaClient.getMediaInfo() == null) {
            remoteMediaClient = null;
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.BLACK);
        image = new ImageView(this);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        playPause = new Button(this);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remoteMediaClient.togglePlayback();
            }
        });
        layout.addView(playPause);
        setContentView(layout);
        remoteMediaClient.registerCallback(statusCallback);
        show();
    }

    @Override
    protected void onDestroy() {
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(statusCallback);
        }
        super.onDestroy();
    }

    private void show() {
        MediaMetadata metadata = remoteMediaClient.getMediaInfo().getMetadata();
        title.setText(metadata.getString(MediaMetadata.KEY_TITLE));
        playPause.setText(remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
                ? "Pause" : "Play");
        // Takes the metadata's first image and never asks the ImagePicker from CastMediaOptions,
        // which the Cast framework's activity uses to choose the image.
        String url = metadata.hasImages() ? metadata.getImages().get(0).getUrl().toString() : null;
        if (url == null ? imageUrl != null : !url.equals(imageUrl)) {
            imageUrl = url;
            image.setImageBitmap(null);
            if (url != null) {
                loadImage(url);
            }
        }
    }

    /** Fetches the image off the main thread; shown if the media still has it when it arrives. */
    private void loadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // No image: the screen shows the title alone.
                }
                final Bitmap loaded = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageUrl)) {
                            image.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }
}
