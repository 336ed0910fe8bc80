/*
 * Plays a DASH stream from the "Watch" or "main" intent extra in a player that this activity owns,
 * after first releasing the shared audio player. The player uses a DefaultTrackSelector with
 * adaptive selection. Its track-selector button shows and hides together with the player controls.
 * The button gets its click handler only once the selector has mapped track info, so
 * PlayerEventListener retries the setup on state changes and on most errors. Clicking the button
 * opens a popup with one entry per audio, video or text renderer, and each entry opens a
 * TrackSelectionView dialog for that renderer. The lifecycle methods switch play-when-ready on
 * resume and pause, and release the player on destroy.
 */
package tv.galderel.vod.exoplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import tv.galderel.vod.R;

public class ExoPlayerVideoActivity extends AppCompatActivity implements PlayerControlView.VisibilityListener {
    private static final String TAG = ExoPlayerVideoActivity.class.getSimpleName();
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Opens the track selection menu for the current playback.
     */
    private ImageButton trackSelectorButton;


    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Releasing the shared player also stops its audio service, so audio and video never play
        // at once.
        SharedExoPlayer.getInstance().releasePlayer();

        Intent intent = getIntent();

        setContentView(R.layout.activity_video_player);

        trackSelectorButton = findViewById(R.id.track_selector);
        PlayerView exoPlayerView = (PlayerView) findViewById(R.id.exo_player_view);
        exoPlayerView.setControllerVisibilityListener(this);

        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
        Uri uri;
        // "Watch" takes precedence; "main" is read only when "Watch" is absent.
        if (intent.getStringExtra("Watch") != null) {
            uri = Uri.parse(intent.getStringExtra("Watch"));
            String x = "@@Home Watch Live " + uri;
        } else {
            uri = Uri.parse(intent.getStringExtra("main"));
            String x = "@@Main Watch Live " + uri;
        }

        // No event handler or listener is passed, so this source reports no load events.
        MediaSource mediaSource =
                new DashMediaSource(uri, dataSourceFactory,
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        null, null);

        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        trackSelector.setParameters(trackSelectorParameters);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        player.addListener(new PlayerEventListener());
        exoPlayerView.setPlayer(player);
        exoPlayerView.setKeepScreenOn(true);
        // Right after prepare, the selector may not have mapped any tracks yet; in that case the
        // setup call below returns early and the listener installs the click handler later.
        player.prepare(mediaSource);
        setupTrackSelectorButton();
    }


    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The player was prepared in onCreate, so resuming only needs to set play-when-ready.
        startPlayback();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null after release lets the null check cover a second call.
        if (player != null) {
            player.release();
            player = null;
        }
    }


    @Override
    public void onVisibilityChange(int visibility) {
        // The controller's View visibility constant is passed straight to the button, so it is
        // shown and hidden with the controls.
        trackSelectorButton.setVisibility(visibility);
    }


    private void startPlayback() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    /**
     * Update the track selection dialog buttons.
     */
    private void setupTrackSelectorButton() {
        if (player == null) {
            return;
        }
        // This is null until the selector has made its first selection for the prepared media.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        // Each call replaces the previous click listener, so the latest state change decides which
        // mapped track info the popup is built from.
        trackSelectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(ExoPlayerVideoActivity.this, trackSelectorButton);
                // Each renderer index goes into the menu item's order, and the click handler reads
                // it back from there. For example, a video renderer at index 1 gets an item with
                // order 1. Renderers with no track groups get no entry.
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                        int rendererType = player.getRendererType(i);
                        int titleId;
                        if (rendererType == C.TRACK_TYPE_AUDIO) {
                            titleId = R.string.exo_track_selection_title_audio;
                        } else if (rendererType == C.TRACK_TYPE_VIDEO) {
                            titleId = R.string.exo_track_selection_title_video;
                        } else if (rendererType == C.TRACK_TYPE_TEXT) {
                            titleId = R.string.exo_track_selection_title_text;
                        } else {
                            // Other renderer types get no menu entry.
                            continue;
                        }
                        popup.getMenu().add(
                                Menu.NONE,
                                Menu.NONE,
                                i,
                                titleId);
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The mapped info is read again because the tracks may have changed since
                        // the popup was built.
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            CharSequence title = menuItem.getTitle();
                            int trackRendererIndex = menuItem.getOrder();
                            int trackType = mappedTrackInfo.getRendererType(trackRendererIndex);
                            // Adaptive selection is allowed for video, and for audio only when the
                            // media has no video tracks. For example, an audio-only stream allows
                            // it for audio, while a stream with both allows it only for video.
                            boolean allowAdaptiveSelections =
                                    trackType == C.TRACK_TYPE_VIDEO
                                            || (trackType == C.TRACK_TYPE_AUDIO
                                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

                            Pair<AlertDialog, TrackSelectionView> dialogPair =
                                    TrackSelectionView.getDialog(ExoPlayerVideoActivity.this, title, trackSelector, trackRendererIndex);
                            // The disable option lets the user switch the chosen renderer off
                            // completely.
                            dialogPair.second.setShowDisableOption(true);
                            dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                            dialogPair.first.show();
                        }
                        // false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int reason) {
            // Each playback state change retries the button setup until the mapped track info
            // exists.
            setupTrackSelectorButton();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            ExoPlaybackException e = player.getPlaybackError();
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Behind-live-window errors skip the button refresh; every other error refreshes it.
            if (!isBehindLiveWindow(e)) {
                setupTrackSelectorButton();
            }
        }
    }

    /**
     * True only for a source error whose cause chain holds a BehindLiveWindowException, which
     * happens when playback position falls outside the live stream's available window. Any other
     * error type returns false without walking the chain.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void pausePlayback() {
        // Only play-when-ready changes, so the player stays prepared and onResume can continue
        // from the same position.
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

}
