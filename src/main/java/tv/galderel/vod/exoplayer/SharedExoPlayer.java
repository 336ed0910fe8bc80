/*
 * Keeps a single lazily created SimpleExoPlayer for the process, together with the session it was
 * built for and the intent of the audio service started alongside it. initPlayer always releases
 * the previous player and service first. It then builds a player, picks an HLS or extractor source
 * from the session's format, starts playback and starts AudioPlayerService. releasePlayer clears
 * the session, stops the service and releases the player. After a release, getSessionInfo returns
 * null, and ExoPlayerAudioActivity uses that to decide whether it can reuse the player.
 */
package tv.galderel.vod.exoplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.utilities.Helper;

public class SharedExoPlayer {

    private static SharedExoPlayer instance;
    private SimpleExoPlayer player;
    private Context context;
    private Intent serviceIntent;
    private SessionInfo sessionInfo;

    /**
     * The instance is created on the first call and returned on every call after that.
     */
    public static SharedExoPlayer getInstance() {
        if (instance == null) {
            instance = new SharedExoPlayer();
        }
        return instance;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public SessionInfo getSessionInfo() {return sessionInfo;}

    public SimpleExoPlayer initPlayer(Context context, SessionInfo sessionInfo){
        // Releasing first stops the old service and player before their fields are overwritten.
        releasePlayer();
        this.sessionInfo = sessionInfo;
        this.context = context;
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, "ExoPlayer");
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        Handler mainHandler = new Handler();

        // Only the exact format "hls" selects an HLS source; any other format, or a null or empty
        // one, uses ExtractorMediaSource.
        if (!Helper.isNullOrEmpty(sessionInfo.assetVideo.format) && sessionInfo.assetVideo.format.contentEquals("hls")) {
            HlsMediaSource mediaSource =
                    new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(sessionInfo.assetVideo.streamUrl));

            player.prepare(mediaSource);
        } else {
            MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(sessionInfo.assetVideo.streamUrl),
                    dataSourceFactory, extractorsFactory, mainHandler, null);
            player.prepare(mediaSource);
        }

        player.setPlayWhenReady(true);
        serviceIntent = new Intent(context, AudioPlayerService.class);
        // The context and intent are kept in fields so that releasePlayer can stop this same
        // service later.
        context.startService(serviceIntent);

        return player;
    }

    public void releasePlayer() {
        // The session is cleared before anything else, so a released player is never matched for
        // reuse.
        sessionInfo = null;
        if(context != null && serviceIntent != null) {
            context.stopService(serviceIntent);
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player =null;
        }
    }
}
