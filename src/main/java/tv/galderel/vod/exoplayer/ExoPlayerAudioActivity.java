/*
 * Plays an audio session in a PlayerView, reusing the shared player from SharedExoPlayer when the
 * incoming session has the same stream URL as the one already loaded, and building a new one
 * otherwise. A Runnable on the main-thread handler refreshes the artwork and, when a metadata URL
 * is set, fetches JSON with OkHttp on a background thread, parses it with Gson and posts the title
 * change back to the main looper. The runnable reschedules itself each minute; onResume starts
 * that loop and onPause removes it, so refreshing happens only while the activity is resumed.
 */
package tv.galderel.vod.exoplayer;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.galderel.vod.R;
import tv.galderel.vod.data.models.api.AudioMeta;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.utilities.DownloadImageFromURL;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class ExoPlayerAudioActivity extends AppCompatActivity {

    private SimpleExoPlayer player;
    SessionInfo sessionInfo;
    ImageView artworkView;
    TextView titleView;
    private PlayerView playerView;
    private Runnable metadataRefresher;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // The session arrives as a serializable extra under "SessionInfo"; when it is absent, no
        // player is chosen and player stays null.
        sessionInfo = (SessionInfo) getIntent().getSerializableExtra("SessionInfo");
        if (sessionInfo != null) {
            Helper.setImgUrl(sessionInfo.assetVideo.asset);
            // A matching stream URL attaches the already prepared player, so playback carries on
            // without restarting. A different URL, or no shared session (it is cleared on
            // release), goes through initPlayer, which releases the old player first.
            if (SharedExoPlayer.getInstance().getSessionInfo() != null && sessionInfo.assetVideo.streamUrl.contentEquals(SharedExoPlayer.getInstance().getSessionInfo().assetVideo.streamUrl)) {
                player = SharedExoPlayer.getInstance().getPlayer();
            } else {
                player = SharedExoPlayer.getInstance().initPlayer(this, sessionInfo);
            }
        }
        playerView = (PlayerView) findViewById(R.id.exo_player_view);
        playerView.setUseController(true);
        playerView.setControllerAutoShow(true);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        // The custom overlay in the player layout holds the artwork and title views looked up
        // below, and it is made visible here.
        View overlayView = playerView.findViewById(R.id.exo_custom_overlay);
        overlayView.setVisibility(View.VISIBLE);

        artworkView = (ImageView) playerView.findViewById(R.id.exo_custom_artwork);
        titleView = (TextView) playerView.findViewById(R.id.exo_custom_title);

        titleView.setText(sessionInfo.assetVideo.asset.title);

        // Refreshes the artwork and the track title once a minute while resumed.
        metadataRefresher = new Runnable() {
            @Override
            public void run() {
                // The artwork URL wins over the asset image. For example, with both set only the
                // artwork URL is downloaded, and with neither set the current image is left as it
                // is.
                if(!Helper.isNullOrEmpty(sessionInfo.artworkUrl)) {
                    new DownloadImageFromURL(artworkView).execute(sessionInfo.artworkUrl);
                } else if (!Helper.isNullOrEmpty(sessionInfo.assetVideo.asset.imgUrl)) {
                    ImageLoader.placeImgFromUrl(artworkView, sessionInfo.assetVideo.asset.imgUrl);
                }
                if (!Helper.isNullOrEmpty(sessionInfo.metaUrl)) {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(sessionInfo.metaUrl)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        // OkHttp runs these callbacks off the main thread, so the title view is
                        // only changed through this handler bound to the main looper.
                        private final Handler uiHandler = new Handler(getMainLooper());
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }


                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                final String meta = response.body().string();
                                final AudioMeta tempMeta = new Gson().fromJson(meta, AudioMeta.class);
                                if (tempMeta != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The metadata title is used only for a "song" event
                                            // with a non-empty artist. Any other event, such as a
                                            // song with no artist, puts back the asset title.
                                            if("song".contentEquals(tempMeta.event) && !Helper.isNullOrEmpty(tempMeta.artist)) {
                                                titleView.setText(tempMeta.getAudioTitle());
                                            } else {
                                                titleView.setText(sessionInfo.assetVideo.asset.title);
                                            }
                                        }
                                    });
                                }
                            } else {
                                response.close();
                            }

                        }
                    });
                }
                // Reposting this runnable after 60000 ms, which is one minute, keeps the loop
                // going until onPause removes it.
                handler.postDelayed(this, 60000);
            }
        };

        // When no session was passed, player is null here, so the view gets no player.
        playerView.setPlayer(player);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the runnable stops later refreshes, but a request already enqueued can still
        // post a title change afterwards.
        handler.removeCallbacks(metadataRefresher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post rather than postDelayed, so the first refresh runs at once on each resume instead
        // of a minute later.
        handler.post(metadataRefresher);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
