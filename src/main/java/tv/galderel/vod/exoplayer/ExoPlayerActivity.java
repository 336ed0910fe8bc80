/*
 * Plays the stream URL from the SessionInfo extra in an ExoPlayer, with its own play button, seek
 * bar and time labels. onCreate prepares the media and starts playback. The player listener
 * refreshes progress when the player is ready and rewinds when playback ends. The playing field
 * holds the intended state: setPlaying updates it together with the player and the button icon,
 * onPause pauses without changing it, and onResume restores it. A Handler loop refreshes the seek
 * bar and labels once a second while playing.
 */
package tv.galderel.vod.exoplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.Formatter;
import java.util.Locale;

import tv.galderel.vod.R;
import tv.galderel.vod.data.models.api.SessionInfo;

public class ExoPlayerActivity extends Activity implements ExoPlayer.EventListener {

    private static final String TAG = ExoPlayerActivity.class.getSimpleName();

    private SimpleExoPlayer player;
    private Handler eventHandler;
    private SessionInfo sessionInfo;
    private MediaSource mediaSource;
    /**
     * The intended play state, kept apart from the player so it survives the pause done in
     * onPause.
     */
    private boolean playing = false;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private SeekBar progressBar;
    private ImageButton playButton;

    private BandwidthMeter bandwidthMeter;
    private TrackSelection.Factory trackSelectionFactory;

    private TextView currentTimeView;
    private TextView endTimeView;

    private Handler progressHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exoplayer);

        // 1. Create a default TrackSelector
        final DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(getApplicationContext());

        bandwidthMeter = new DefaultBandwidthMeter();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // 2. Create the player
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        // Registers this activity as the event listener, so onPlayerStateChanged drives the
        // progress UI.
        player.addListener(this);

        // 3. Create data source factory
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), "Exoplayer");
        extractorsFactory = new DefaultExtractorsFactory();
        eventHandler = new Handler();

        Intent intent = getIntent();

        // Without a SessionInfo extra nothing is prepared and the views are never set up, so
        // playButton stays null; onKeyDown checks for that.
        sessionInfo = (SessionInfo)getIntent().getSerializableExtra("SessionInfo");
        if(sessionInfo != null) {
            // ExtractorMediaSource reads the URL as one progressive media file using the default
            // container extractors.
            mediaSource = new ExtractorMediaSource(Uri.parse(sessionInfo.assetVideo.streamUrl), dataSourceFactory, extractorsFactory, eventHandler, null);
            player.prepare(mediaSource);

            initViews();
            // playing starts false, so this turns playback on and starts the progress loop.
            setPlaying(!playing);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the release the field is null, and the progress runnable checks for that and stops
        // posting.
        player.release();
        player = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pausing before the normal back handling stops the audio and ends the progress loop. The
        // null check skips this when the views were never created.
        if (keyCode == KeyEvent.KEYCODE_BACK && playButton != null) {
            setPlaying(false);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player without touching playing, so onResume restarts playback only if it was
        // on.
        player.setPlayWhenReady(false);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onPlayerError(ExoPlaybackException error) {}

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String stateString = "onPlayerStateChanged: playWhenReady = " + playWhenReady + " playbackState = " + playbackState;
        String desc = "";
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                break;
            case ExoPlayer.STATE_BUFFERING:
                break;
            // Once the player is ready the duration is known, so updateProgress sets the bar range
            // and labels and restarts the refresh loop.
            case ExoPlayer.STATE_READY:
                desc = "ExoPlayer ready! pos: " + player.getCurrentPosition()
                        + " max: " + formatTime((int) player.getDuration());
                updateProgress();
                break;
            case ExoPlayer.STATE_ENDED:
                // At the end the state flips to paused and the player seeks to 0, so pressing play
                // starts again from the beginning.
                setPlaying(false);
                player.seekTo(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(playing);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    private void initPlayButton() {
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        playButton.requestFocus();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the intended state; setPlaying keeps the player and the icon in step
                // with it.
                setPlaying(!playing);
            }
        });
    }

    private void initProgressBar() {
        progressBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        progressBar.requestFocus();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                // The bar counts seconds and the player counts milliseconds: progress 90 seeks to
                // 90000 ms, one minute thirty.
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        progressBar.setMax(0);
        // The range is the whole seconds of the duration, cast to int before dividing. It is set
        // again in updateProgress once the player is ready.
        progressBar.setMax((int) player.getDuration() / 1000);
    }

    private void initTimeViews() {
        currentTimeView = (TextView) findViewById(R.id.time_current);
        endTimeView = (TextView) findViewById(R.id.player_end_time);
    }

    /**
     * Resets the bar and labels from the player's current position and duration. It then posts a
     * runnable that repeats every second while playing is true. Once playback stops the runnable
     * is not reposted, so the loop ends until the next call.
     */
    private void updateProgress() {
        progressBar.setProgress(0);
        progressBar.setMax((int) player.getDuration() / 1000);
        currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
        endTimeView.setText(formatTime((int) player.getDuration()));
        if (progressHandler == null) {
            // Created on first use from the UI thread, so the runnable runs on the thread that
            // owns the views.
            progressHandler = new Handler();
        }
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                // After onDestroy the player is null, so a pending run exits here instead of
                // reading it.
                if (player == null) {
                    return;
                }
                if (playing) {
                    progressBar.setMax((int) player.getDuration() / 1000);
                    // Position in whole seconds: 125400 ms gives 125.
                    int pos = (int) player.getCurrentPosition() / 1000;
                    progressBar.setProgress(pos);
                    currentTimeView.setText(formatTime((int) player.getCurrentPosition()));
                    endTimeView.setText(formatTime((int) player.getDuration()));
                    progressHandler.postDelayed(this, 1000);
                }
            }
        });
    }

    private void initViews() {
        initPlayButton();
        initProgressBar();
        initTimeViews();
    }

    /**
     * The one place the play state changes: it stores the flag, passes it to the player as
     * playWhenReady and swaps the button icon. Turning playback on also restarts the progress
     * updates. initViews must have run first, since playButton is used here.
     */
    private void setPlaying(boolean playing) {
        this.playing = playing;
        player.setPlayWhenReady(playing);
        if (!this.playing) {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            updateProgress();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /**
     * Formats milliseconds as mm:ss, adding hours only when there are any: 65000 gives 01:05 and
     * 3725000 gives 1:02:05. Fractions of a second are dropped.
     */
    private String formatTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        // Uses the default locale, so the digits follow the device's language settings.
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
