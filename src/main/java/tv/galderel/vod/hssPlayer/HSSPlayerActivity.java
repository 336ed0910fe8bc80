/*
 * Plays one video full screen, either a network stream built from the session passed in the intent
 * or a stored download identified by its download id. onCreate sets up the player view, reads the
 * session, and fills the playlist with either the download or the stream URL carrying a license
 * header, start position and bonus DRM time. For network streams, two once-a-second handler loops
 * run: one sends "play" bookmarks while video plays, the other fires keep-alive requests. Closing
 * (back, the title-bar back icon, or roaming detected by the phone-state listener) sends a "pause"
 * then an "unload" bookmark, stops both loops, releases the player and finishes. The activity also
 * offers casting and sharing, and handles keys for seeking and switching the audio track.
 */
package tv.galderel.vod.hssPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.data.HSSPlaylistItem;
import com.cytavex.hss.views.HSSPlayerView;
import com.cytavex.hss.views.HSSPlayerViewListeners;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.auth.SecurityMgr;
import tv.galderel.vod.components.customViews.TextViewMenu;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.PlayerApiClient;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Video;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.exoplayer.SharedExoPlayer;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.DeodIcon;
import tv.galderel.vod.utilities.Helper;

@SuppressLint("NewApi")
public class HSSPlayerActivity extends AppCompatActivity implements HSSPlayerViewListeners.OnCloseEventListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, LgyPlayer.AdaptiveStreamingListener {
    public static final String EXTRA_STREAM_URL = "streamUrl";
    public static final String EXTRA_STREAM_LICENSE_URL = "licenseUrl";
    public static final String EXTRA_USER_AGENT = "userAgent";
    public static final String EXTRA_VMX_ADDRESS = "vmxAddress";
    public static final String EXTRA_VMX_COMPANY = "vmxCompany";
    public static final String EXTRA_STREAM_CUSTOM_DATA = "customData";
    /**
     * Key of the long extra read into downloadId; the session itself is read under the literal key
     * "SessionInfo" in loadSessionFromIntent.
     */
    public static final String EXTRA_DOWNLOAD_ID = "downloadId";
    public static final String EXTRA_CID = "cid";

    public static final String EXTRA_BONUS_TIME = "bonusTime";
    public static final String EXTRA_START_TIME = "startTime";
    private HSSPlayerView playerView = null;

    private String videoPath = null;
    private String authXml = null;
    /**
     * Stays -1 for a network stream; a value of 0 or more is a download record id, and that one
     * test picks the offline branch in onCreate, the pause button, close and completion.
     */
    private long downloadId = -1;
    /**
     * Bonus DRM time in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, which still fits the int
     * it is narrowed to on the playlist item.
     */
    private long bonusTime = 24 * 60 * 60 * 1000;
    /**
     * Resume position in milliseconds, set from the session's seekTime in seconds (for example 95
     * becomes 95,000).
     */
    private long startTime = 0;
    private Toolbar toolbar;
    private SessionInfo sessionInfo;
    /**
     * Counts one-second ticks that passed while the player was playing, so paused time does not
     * move the next bookmark closer.
     */
    private int bookmarkTicks = 0;
    boolean stopped = false;
    /**
     * Reposts itself every second on positionHandler. Ticks only advance while playing, and the
     * bookmark goes out on the tick after the count reaches 30: from 0, thirty playing ticks raise
     * it to 30 and the 31st sends. The position is sent in whole seconds, so 125,400 ms becomes
     * 125.
     */
    Runnable positionReporter = new Runnable() {
        @Override
        public void run() {
            try {
                if (playerView != null && playerView.getPlayer() != null && playerView.getPlayer().isPlaying()) {

                    // bookmarking every 30 seconds
                    if (bookmarkTicks >= 30) {
                        sessionInfo.seekTime = (playerView.getPlayer().getPosition()) / 1000;
                        AuthMgr.getInstance().setBookmark(sessionInfo, "play", new AuthMgr.OnBookmarkCompleted() {
                            @Override
                            public void OnBookmarkCompleted(ApiResponse response) {
                                resetBookmarkTicks();
                            }
                        });
                        // The counter is also reset right away, not only in the callback, because
                        // otherwise it would stay at 30 or more and a bookmark would be sent on
                        // every tick until a response arrived.
                        resetBookmarkTicks();
                    } else {
                        bookmarkTicks++;

                        if (playerView == null) {
                            stopped = true;
                        }
                    }
                }
                // The repost sits inside the try, so any exception thrown above ends this loop for
                // good.
                if (!stopped) {
                    positionHandler.postDelayed(this, 1000);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    Handler positionHandler = new Handler();

    boolean keepAliveStopped = false;
    /**
     * Unlike bookmarkTicks, this counts every tick whether or not video is playing.
     */
    private int keepAliveTicks = 0;
    /**
     * The first run is posted at once. Runs 1 to 10 raise the counter to 10, and run 11 sends the
     * keep-alive and resets it, so a request goes out about every 11 seconds.
     */
    Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            // send a keep-alive after 10 ticks
            if (keepAliveTicks >= 10) {
                // Fire-and-forget with the current videoPath; nothing waits for or checks the
                // result.
                PlayerApiClient.FireAndForgetExecutor.exec(new PlayerApiClient.KeepVideoAlive(videoPath));
                resetKeepAliveTicks();
            } else {
                keepAliveTicks++;
            }
            if (!keepAliveStopped) {
                keepAliveHandler.postDelayed(this, 1000);
            }

        }
    };
    Handler keepAliveHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Releases the app's shared ExoPlayer instance before this activity sets up its own
        // player.
        SharedExoPlayer.getInstance().releasePlayer();
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // When service state reports roaming, the activity records the flag and asks for the
        // roaming warning. It then closes through onCloseButtonClicked, which sends the closing
        // bookmarks and finishes. The listener is registered in onResume and removed in onPause
        // and on close.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                if (telephonyManager.isNetworkRoaming() || serviceState.getRoaming()) {
                    SecurityMgr.getInstance().setRoamingFlag(true);
                    ScreenMgr.getInstance().setShowRomaingWarningFlag();
                    onCloseButtonClicked();
                }
            }
        };
        if (Build.VERSION.SDK_INT < 11) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hss_player);

        playerView = (HSSPlayerView) findViewById(R.id.playerView);
        // Hands the player view the object it returned from onRetainCustomNonConfigurationInstance
        // before the last configuration change; it is null on a fresh start.
        playerView.setRetainedNonInstanceStateObject(getLastCustomNonConfigurationInstance());
        playerView.goFullscreen();
        playerView.showFullscreenButton(false);
        playerView.setOnCompletionListener(this);

        playerView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                int i = playerView.getPlayer().getTracks().length;
                return false;
            }
        });

        Button pauseButton = (Button) findViewById(R.id.playPauseButton);
        // Starts paused; onStart calls play once the activity becomes visible.
        playerView.pause();
        // The button toggles playback, and then, for network streams only, reports the new state.
        // A bookmark says "play" if the player is now playing and "pause" otherwise, with the
        // position in seconds.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (playerView.getPlayer().isPlaying()) {
                    playerView.pause();
                } else {
                    playerView.play();
                }
                // if offline, no need to bookmark
                if (downloadId < 0) {
                    sessionInfo.seekTime = (playerView.getPlayer().getPosition()) / 1000;
                    AuthMgr.getInstance().setBookmark(sessionInfo, playerView.getPlayer().isPlaying()?"play":"pause", new AuthMgr.OnBookmarkCompleted() {
                        @Override
                        public void OnBookmarkCompleted(ApiResponse response) {
                            resetBookmarkTicks();
                        }
                    });
                }
            }
        });
        playerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                return false;
            }
        });

        playerView = (HSSPlayerView) findViewById(R.id.playerView);
        playerView.setRetainedNonInstanceStateObject(getLastCustomNonConfigurationInstance());
        playerView.goFullscreen();
        playerView.showFullscreenButton(false); //change to true if you want full screen button
        playerView.setOnCompletionListener(this);

        playerView.showDebugInfos(false);
        if (!Helper.isRelease()) {
            playerView.showDebugInfos(true);
        }

        // Routes errors to onError below, streaming-level callbacks to the two level methods, and
        // the close event to onCloseButtonClicked.
        playerView.setOnErrorListener(this);
        playerView.setAdaptiveStreamingListener(this);
        playerView.setOnCloseEventListener(this);

        /* set wait time for undetermined progress to 10s */
        playerView.setPlayerParam("connect_timeout", "10000");
        /* start playing with lowest possible profile */
        playerView.setPlayerParam("start_low_profile", "1");

        playerView.setWidevineOfflineMode(false);

        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        /* hand the player view to the custom license request handler */
        DeodApplication.HSSCustomLicenseRequestHandler.instance().setPlayerView(playerView);

        // Must run before everything below: it sets downloadId, sessionInfo, videoPath, startTime
        // and authXml, which the branches, the toolbar and the playlist item read.
        loadSessionFromIntent();
        // In the offline branch the download record's session and asset replace the intent's. No
        // "load" bookmark is sent and neither loop starts, so offline playback never bookmarks or
        // sends keep-alives.
        if (downloadId >= 0) {
            // initialize player from the downloaded record
            DownloadableVideoData video = (DownloadableVideoData) HSSAgent.getDownloadManager().getDownload(downloadId).getSerializableExtra();
            sessionInfo = video.sessionInfo;
            sessionInfo.assetVideo = video.assetVideo;
        } else if (sessionInfo != null) {
            // if playing from a network stream, report the load and start the periodic tasks
            AuthMgr.getInstance().setBookmark(sessionInfo, "load", new AuthMgr.OnBookmarkCompleted() {
                @Override
                public void OnBookmarkCompleted(ApiResponse response) {
                }
            });
            positionHandler.post(positionReporter);
            keepAliveHandler.post(keepAliveRunnable);

        }
        initPlayerToolBar();
        //check if it is possible to do casting
        DeodService.CastStatus status = DeodServiceClient.getInstance().getClient().isCastingAvailable();
        // When casting is unavailable the reason is shown as a toast; otherwise the session is
        // registered with the cast client.
        if (!status.result) {
            Toast.makeText(this, status.reason, Toast.LENGTH_LONG).show();
        } else {
            DeodServiceClient.getInstance().getClient().setActiveSessionInfo(this, sessionInfo);
        }

        /* use white background for the player's LinearLayout children */
        for (int i = 0; i < playerView.getChildCount(); i++) {
            View view = playerView.getChildAt(i);
            if (view instanceof LinearLayout) {
                view.setBackgroundColor(0xFFFFFFFF);
            }
        }

// we use offline download playlist items if available
        if (playerView.getPlaylist().getSize() == 0) {
            if (downloadId >= 0) {
                HSSPlaylistItem playlistItem = HSSPlaylistItem.createWithDownloadId(downloadId);
                playerView.getPlaylist().addItem(playlistItem);
            } else {
                // The network item carries the encoded auth XML as the "customdata" license
                // header, plus the start position and bonus time narrowed to int.
                HSSPlaylistItem playlistItem = HSSPlaylistItem.createWithUrl(videoPath);
                playlistItem.setWidevineLicenseUrl("https://wv-keyos.licensekeyserver.com");
                playlistItem.addLicenseHeader("customdata", authXml);
                playlistItem.setStartPosition((int) startTime);
                playlistItem.setBonusDRMTime((int) bonusTime);

                playerView.getPlaylist().addItem(playlistItem);
            }
        }
    }

    /**
     * Returns the playback position in milliseconds, or 0 if reading it throws, for example when
     * there is no player.
     */
    public long getCurrentPosition() {

        try {
            return playerView.getPlayer().getPosition();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * init toolbar at the top
     */
    public void initPlayerToolBar() {
        // Add control view to the player.
        final RelativeLayout controlsContainer = (RelativeLayout) findViewById(R.id.controlsContainer);
        LayoutInflater controlViewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the bar can be configured first and added to
        // controlsContainer at the end of this method.
        final RelativeLayout controlView = (RelativeLayout) controlViewInflater.inflate(R.layout.tmpl_player_title_bar, controlsContainer, false);
        //for now hide the old close button
        Button oldCloseBtn = (Button) controlsContainer.findViewById(R.id.closeButton);
        oldCloseBtn.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);


        RelativeLayout rlBack = (RelativeLayout) controlView.findViewById(R.id.rlImgBack);
        RelativeLayout rlAssetTitle = (RelativeLayout) controlView.findViewById(R.id.rlAssetTitle);
        RelativeLayout rlShare = (RelativeLayout) controlView.findViewById(R.id.rlImgShare);

        int stdPadding;

        int btnWidth;
        int iconSize = (int)getResources().getDimension(R.dimen.iconFontDp);
        ImageView imageView = (ImageView) rlBack.findViewById(R.id.imgBack);

        // The pressed and default states use the same icon; color -1 is opaque white as an ARGB
        // int.
        StateListDrawable selectableDrawable = new StateListDrawable();
        selectableDrawable.addState(new int[] {
                        android.R.attr.state_pressed },
                new IconicsDrawable(this)
                        .icon(DeodIcon.Icon.gmd_left_arrow)
                        .color(-1)
                        .sizePx(iconSize));
        selectableDrawable.addState(
                new int[] {},
                new IconicsDrawable(this)
                        .icon(DeodIcon.Icon.gmd_left_arrow)
                        .color(-1)
                        .sizePx(iconSize));
        imageView.setImageDrawable(selectableDrawable);


        rlBack.setVisibility(View.VISIBLE);


        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });


        //set asset title field
        TextViewMenu title = (TextViewMenu) rlAssetTitle.findViewById(R.id.txtAssetTitle);
        // Needs sessionInfo.assetVideo.asset to be set; a missing session throws here.
        title.setText(sessionInfo.assetVideo.asset.name);
        title.setTextColor(Color.WHITE);


        // Centers icons vertically in the title bar: (titleHeight - iconSize) / 2, so a 56 px bar
        // with 24 px icons gets a 16 px top margin.
        stdPadding = (int) getResources().getDimension(R.dimen.titleHeight) - iconSize;
        stdPadding = stdPadding / 2;
        Button ratioButton = (Button) findViewById(R.id.ratioButton);
        Button audioButton = (Button) findViewById(R.id.audioButton);
        Button captionButton = (Button) findViewById(R.id.captionsButton);
        btnWidth = (int)DisplayMgr.getInstance().convertDpToPixel(48,this);
        int titlePadding = (int) getResources().getDimension(R.dimen.stdPaddingX);
        RelativeLayout rlToolbar = (RelativeLayout) controlView.findViewById(R.id.rlToolbar);

        //set padding
        int marginRight = btnWidth + iconSize + titlePadding * 2 + titlePadding * 4;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ratioButton.getLayoutParams();
        params.topMargin = stdPadding;
        params.width = iconSize;
        params.height = iconSize;
        ratioButton.setLayoutParams(params);
        // The ratio button is sized like the others but then hidden.
        ratioButton.setVisibility(View.GONE);
        params = (RelativeLayout.LayoutParams) audioButton.getLayoutParams();

        params.topMargin = stdPadding;
        params.width = iconSize;
        params.height = iconSize;
        audioButton.setLayoutParams(params);


        params = (RelativeLayout.LayoutParams) captionButton.getLayoutParams();
        params.topMargin = stdPadding;
        params.rightMargin = marginRight;
        params.width = iconSize;
        params.height = iconSize;
        captionButton.setLayoutParams(params);

        // The title width is the screen height from DisplayMgr minus five 48 dp buttons; for
        // example, 1080 - 5 * 144 = 360 px.
        int width = DisplayMgr.getInstance().getScreenH() - (btnWidth * 5);
        params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        params.width = width;
        title.setLayoutParams(params);

        //set share icon
        ImageView shareImg = (ImageView) rlShare.findViewById(R.id.imgShare);

        selectableDrawable = new StateListDrawable();
        selectableDrawable.addState(new int[] {
                        android.R.attr.state_pressed },
                new IconicsDrawable(this)
                        .icon(DeodIcon.Icon.gmd_share)
                        .color(-1)
                        .sizePx(iconSize));
        selectableDrawable.addState(
                new int[] {},
                new IconicsDrawable(this)
                        .icon(DeodIcon.Icon.gmd_share)
                        .color(-1)
                        .sizePx(iconSize));
        shareImg.setImageDrawable(selectableDrawable);

        rlShare.setVisibility(View.VISIBLE);
        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the share link as server URI + language + "/search/" + asset id + "/" +
                // asset slug.
                String deeplink = DeodApiClient.getServerUri()+DeodApiClient.getLanguage()+"/search/"+sessionInfo.assetVideo.asset.id+"/"+sessionInfo.assetVideo.asset.slug;
                Helper.sendLinkToShareOptions(HSSPlayerActivity.this, deeplink);

            }
        });
        controlsContainer.addView(controlView);

        toolbar = (Toolbar) rlToolbar.findViewById(R.id.toolbar);
        // This lookup searches the whole activity, which now includes controlView, and its result
        // replaces the lookup made inside rlToolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this
        // Activity window. Make sure the toolbar exists in
        // the activity and is not null
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        toolbar.setNavigationIcon(null);

        toolbar.setTitle("");
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false); // hide the app icon
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        // Runs from black at alpha 0x77 at the top to fully transparent at the bottom, behind the
        // title bar.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x77000000, 0x00000000});
        gd.setCornerRadius(0f);
        Helper.setBackgroundAndKeepPadding(controlView, gd);

    }
    private static final String TAG = HSSPlayerActivity.class.getSimpleName();
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    // in case the close (fullscreen) button is touched,
    // close the view
    @Override
    public void onCloseButtonClicked() {
        // Unregisters the phone-state listener first, so a roaming change cannot start a second
        // close.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        try {
            // Only network streams report on close. Nesting the callbacks guarantees "unload" is
            // sent only after the "pause" request has answered. stopStreamTasks does not wait for
            // either, so the loops stop and the player is released straight away.
            if (downloadId < 0 && sessionInfo != null) {

                if (playerView.getPlayer() != null) {
                    sessionInfo.seekTime = (playerView.getPlayer().getPosition()) / 1000;
                    //first bookmark with pause and wait for the answer, then send unload
                    AuthMgr.getInstance().setBookmark(sessionInfo, "pause", new AuthMgr.OnBookmarkCompleted() {
                        @Override
                        public void OnBookmarkCompleted(ApiResponse response) {
                            resetBookmarkTicks();
                            //then bookmark with unload
                            AuthMgr.getInstance().setBookmark(sessionInfo, "unload", new AuthMgr.OnBookmarkCompleted() {
                                @Override
                                public void OnBookmarkCompleted(ApiResponse response) {
                                    resetBookmarkTicks();
                                }
                            });
                        }
                    });
                }

                stopStreamTasks();
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
            //no need for handling
        }

        // Runs for every close, including offline playback and the NullPointerException path, just
        // before finish.
        ScreenMgr.getInstance().resetContentRefreshFlag();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the activity when playback completes. No bookmark is sent from here, but the
        // loops stop and the player is released as on close.
        if (downloadId < 0 && sessionInfo != null) {
            stopStreamTasks();
        }
        finish();
    }

    /**
     * Sets both stop flags so neither loop reposts, drops both handlers, and releases the player
     * view.
     */
    private void stopStreamTasks() {
        stopped = true;
        if (positionHandler != null) {
            positionHandler.removeMessages(0);
            positionHandler = null;
        }
        keepAliveStopped = true;
        if (keepAliveHandler != null) {
            keepAliveHandler.removeMessages(0);
            keepAliveHandler = null;
        }
        if (playerView != null) {
            playerView.release();
        }
    }

    @Override
    public void onBackPressed() {
        onCloseButtonClicked();
    }

    private void loadSessionFromIntent() {

        // A missing extra gives -1, which selects network playback.
        this.downloadId = getIntent().getLongExtra(EXTRA_DOWNLOAD_ID, -1);
        this.sessionInfo = (SessionInfo) getIntent().getSerializableExtra("SessionInfo");

        // With no session, the method returns early, leaving videoPath, authXml and startTime at
        // their initial values.
        if (this.sessionInfo == null)
            return;

        Uri videoUri = null;
        //check if there's at least one video
        if (!Helper.isNullOrEmpty(this.sessionInfo.videos)) {
            // Prefers DASH videos with the asset's role. It falls back to HLS with that role only
            // when there is no DASH video of any role, so if DASH exists only for other roles the
            // list stays empty and videoPath becomes "".
            ArrayList<Video> videos = Helper.filterVideosByRoleAndFormat(this.sessionInfo.videos, this.sessionInfo.assetVideo.videoRole, "dash");
            if (Helper.isNullOrEmpty(videos)) {
                if (Helper.isNullOrEmpty(Helper.filterVideosByFormat(this.sessionInfo.videos, "dash")))
                    videos = Helper.filterVideosByRoleAndFormat(this.sessionInfo.videos, this.sessionInfo.assetVideo.videoRole, "hls");
            }

            // Only the first matching video is used.
            for (Video video : videos) {
                videoUri = Uri.parse(video.url);
                break;
            }
        }

        videoPath = "";
        if (videoUri == null)
            videoPath = "";
        else if (videoUri.getScheme() != null && videoUri.getScheme().equalsIgnoreCase("content"))
            videoPath = getPathFromUri(videoUri);
        else if (videoUri.getScheme() != null)
            videoPath = videoUri.toString();
        else
            videoPath = videoUri.getPath();

        // Converts seekTime from seconds to milliseconds only when it is positive; otherwise
        // startTime stays 0.
        if (this.sessionInfo.seekTime > 0)
            this.startTime = (long) (this.sessionInfo.seekTime * 1000);
        this.authXml = this.sessionInfo.encodedAuthXml;
    }

    @Override
    public void onNewAudioLevelSelected(int bitrate, int height) {

    }

    @Override
    public void onNewVideoLevelSelected(int bitrate, int height) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // On a player error, the player's logs are copied to a fixed file path, and failure is
        // only logged. Returning false leaves the error unconsumed.
        if (playerView.getPlayer() != null) {
            if (!playerView.getPlayer().copyVMXLogs("/sdcard/vmxlogs.txt")) {
                Log.e(TAG, "could not copy logs");
            }
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.player, menu);
        DeodService.CastStatus status = DeodServiceClient.getInstance().getClient().isCastingAvailable();
        // The media-route button in the menu gets its selector only when casting is available.
        if (status.result) {
            MediaRouteActionProvider mr = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
            mr.setRouteSelector(DeodServiceClient.getInstance().getClient().getMediaRouterSelector());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key 1 switches to the first audio track whose index differs from the selected one. With
        // tracks indexed 3 and 5, selecting 3 moves to 5 and selecting 5 moves to 3. The key is
        // consumed only when more than one audio track exists; otherwise false is returned without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_1) {
            if (playerView != null && playerView.getPlayer() != null) {
                HSSPlayer player = playerView.getPlayer();
                LgyTrack[] tracks = player.getTracks();

                ArrayList<LgyTrack> audioTracks = new ArrayList<LgyTrack>();

                for (LgyTrack track : tracks)
                    if (track.getType() == LgyTrack.TrackType.TYPE_AUDIO)
                        audioTracks.add(track);

                int selectedAudioTrackIndex = player.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO);

                if (audioTracks.size() > 1) {
                    for (int i = 0; i < audioTracks.size(); i++, i %= audioTracks.size()) {
                        if (audioTracks.get(i).getIndex() != selectedAudioTrackIndex) {
                            player.selectTrack(LgyTrack.TrackType.TYPE_AUDIO, audioTracks.get(i).getIndex());
                            break;
                        }
                    }

                    return true;
                }
            }

            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (playerView != null && playerView.getPlayer() != null) {
                HSSPlayer player = playerView.getPlayer();
                // Skips forward 60,000 ms, capped at the duration, then shows the controls.
                long newPosition = Math.min(player.getPosition() + 60000, player.getDuration());
                player.setPosition(newPosition);
                playerView.show();
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (playerView != null && playerView.getPlayer() != null) {
                HSSPlayer player = playerView.getPlayer();
                // Skips back 60,000 ms, never below 0; a position of 30,000 goes to 0.
                long newPosition = Math.max(0, player.getPosition() - 60000);
                player.setPosition(newPosition);
                playerView.show();
            }

            // Both seek keys are consumed even when there is no player.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Supplies the object that onCreate later passes back to the player view through
     * getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // return your objects to save
        return playerView.getRetainNonInstanceStateObject();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop: playback resumes whenever the activity becomes visible again.
        playerView.play();
    }

    @Override
    protected void onStop() {
        super.onStop();

        playerView.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The phone-state listener and media-router callback are re-added in each onResume. The
        // router callback is removed only when the activity is finishing, not on every pause.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        playerView.pause();
        if (isFinishing()) {
            DeodServiceClient.getInstance().getClient().removeMediaRouterCallBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        DeodServiceClient.getInstance().getClient().addMediaRouterCallback();
    }

    private void resetBookmarkTicks(){
        bookmarkTicks = 0;
    }

    private void resetKeepAliveTicks() {
        keepAliveTicks = 0;
    }

    /**
     * Reads the DATA column of the URI through managedQuery and returns the value from the first
     * row.
     */
    private String getPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
