// Stand-in for the Cytavex player view (HSSPlayerView): a view inflated from XML that shows the
// SDK's controls (layout player_layout_default) and plays the items of its playlist with the
// HSSPlayer stand-in, which renders no picture. Play/pause, close, the position and completion
// behave as in the real view; a tap on the picture shows or hides the controls, and the audio
// button takes the next audio track.
package com.cytavex.hss.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSDownloadManager;
import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.R;
import com.cytavex.hss.data.HSSPlaylist;
import com.cytavex.hss.data.HSSPlaylistItem;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;

import java.util.ArrayList;
import java.util.HashMap;

public class HSSPlayerView extends FrameLayout {

	/** What getRetainNonInstanceStateObject hands over a configuration change. */
	private static final class RetainedState {
		final HSSPlayer player;
		final HSSPlaylist playlist;
		final HSSPlaylistItem loadedItem;
		final boolean playWhenReady;

		RetainedState(HSSPlayer player, HSSPlaylist playlist, HSSPlaylistItem loadedItem, boolean playWhenReady) {
			this.player = player;
			this.playlist = playlist;
			this.loadedItem = loadedItem;
			this.playWhenReady = playWhenReady;
		}
	}

	private HSSPlayer player = new HSSPlayer();
	private HSSPlaylist playlist = new HSSPlaylist();
	/** The playlist item loaded in the player, null when none is. */
	private HSSPlaylistItem loadedItem = null;
	private boolean playWhenReady = false;
	private boolean renderingStarted = false;
	private boolean widevineOfflineMode = false;
	private final HashMap<String, String> playerParams = new HashMap<String, String>();

	private MediaPlayer.OnCompletionListener completionListener = null;
	private MediaPlayer.OnInfoListener infoListener = null;
	private MediaPlayer.OnErrorListener errorListener = null;
	private MediaPlayer.OnPreparedListener preparedListener = null;
	private LgyPlayer.AdaptiveStreamingListener adaptiveStreamingListener = null;
	private HSSPlayerViewListeners.OnCloseEventListener closeListener = null;

	private View controlsContainer;
	private View playPauseButton;
	private View fullscreenButton;
	private View statusView;
	private View positionView;
	private View durationView;

	private final HSSPlaylist.OnItemAddedListener itemAddedListener = new HSSPlaylist.OnItemAddedListener() {
		@Override
		public void onItemAdded(HSSPlaylistItem item) {
			if (loadedItem == null && playWhenReady) {
				play();
			}
		}
	};

	public HSSPlayerView(Context context) {
		super(context);
		init(context);
	}

	public HSSPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HSSPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.player_layout_default, this, true);
		controlsContainer = findViewById(R.id.controlsContainer);
		playPauseButton = findViewById(R.id.playPauseButton);
		fullscreenButton = findViewById(R.id.fullscreenButton);
		statusView = findViewById(R.id.statusView);
		positionView = findViewById(R.id.positionView);
		durationView = findViewById(R.id.durationView);
		View closeButton = findViewById(R.id.closeButton);
		View audioButton = findViewById(R.id.audioButton);

		if (playPauseButton != null) {
			playPauseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (player.isPlaying()) {
						pause();
					} else {
						play();
					}
				}
			});
		}
		if (closeButton != null) {
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (closeListener != null) {
						closeListener.onCloseButtonClicked();
					}
				}
			});
		}
		if (audioButton != null) {
			audioButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectNextAudioTrack();
				}
			});
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlsContainer != null) {
					controlsContainer.setVisibility(controlsContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
				}
			}
		});
		if (statusView != null) {
			statusView.setVisibility(GONE);
		}
		playlist.setOnItemAddedListener(itemAddedListener);
	}

	public HSSPlayer getPlayer() {
		return player;
	}

	public HSSPlaylist getPlaylist() {
		return playlist;
	}

	/**
	 * @return the player and playlist, to give back to setRetainedNonInstanceStateObject after a
	 *         configuration change
	 */
	public Object getRetainNonInstanceStateObject() {
		return new RetainedState(player, playlist, loadedItem, playWhenReady);
	}

	/**
	 * Takes over the player and playlist of the view this object came from; anything else,
	 * including null, is ignored.
	 */
	public void setRetainedNonInstanceStateObject(Object retained) {
		if (!(retained instanceof RetainedState)) {
			return;
		}
		RetainedState state = (RetainedState) retained;
		player = state.player;
		playlist = state.playlist;
		loadedItem = state.loadedItem;
		playWhenReady = state.playWhenReady;
		playlist.setOnItemAddedListener(itemAddedListener);
		player.setOnCompletionListener(completionListener);
		updateControls();
	}

	public void goFullscreen() {
		setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	public void showFullscreenButton(boolean show) {
		if (fullscreenButton != null) {
			fullscreenButton.setVisibility(show ? VISIBLE : GONE);
		}
	}

	public void showDebugInfos(boolean show) {
		if (statusView != null) {
			statusView.setVisibility(show ? VISIBLE : GONE);
		}
	}

	/**
	 * Shows the controls.
	 */
	public void show() {
		if (controlsContainer != null) {
			controlsContainer.setVisibility(VISIBLE);
		}
		updateControls();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
		player.setOnCompletionListener(listener);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		infoListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener listener) {
		adaptiveStreamingListener = listener;
	}

	public void setOnCloseEventListener(HSSPlayerViewListeners.OnCloseEventListener listener) {
		closeListener = listener;
	}

	/**
	 * Player settings, for example "connect_timeout" in ms or "start_low_profile".
	 */
	public void setPlayerParam(String name, String value) {
		playerParams.put(name, value);
	}

	public void setWidevineOfflineMode(boolean offline) {
		widevineOfflineMode = offline;
	}

	/**
	 * Plays the current playlist item; with an empty playlist, playback starts when an item is
	 * added.
	 */
	public void play() {
		playWhenReady = true;
		if (loadedItem == null) {
			HSSPlaylistItem item = playlist.getCurrentItem();
			if (item == null || !load(item)) {
				return;
			}
		}
		player.start();
		updateControls();
		if (!renderingStarted) {
			renderingStarted = true;
			if (infoListener != null) {
				infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			}
		}
	}

	public void pause() {
		playWhenReady = false;
		player.pause();
		updateControls();
	}

	/**
	 * Stops playback and unloads the item.
	 */
	public void release() {
		playWhenReady = false;
		player.release();
		loadedItem = null;
		renderingStarted = false;
		updateControls();
	}

	/**
	 * Loads item in the player: a stream URL, or the stored file of a download that can be played.
	 */
	private boolean load(HSSPlaylistItem item) {
		String source = item.url();
		if (item.downloadId() >= 0) {
			HSSDownloadManager manager = HSSDownloadManager.getInstance();
			HSSDownload download = manager == null ? null : manager.getDownload(item.downloadId());
			source = download != null && manager.canStartPlayingDownload(item.downloadId()) ? download.getLocalPath() : null;
		}
		if (source == null || source.isEmpty()) {
			playWhenReady = false;
			if (errorListener != null) {
				errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return false;
		}
		player.open(source, new HashMap<String, String>(), item.startPosition());
		loadedItem = item;
		renderingStarted = false;
		if (preparedListener != null) {
			preparedListener.onPrepared(null);
		}
		return true;
	}

	/**
	 * Selects the audio track after the selected one, the first after the last.
	 */
	private void selectNextAudioTrack() {
		ArrayList<LgyTrack> audio = new ArrayList<LgyTrack>();
		for (LgyTrack track : player.getTracks()) {
			if (track.getType() == LgyTrack.TrackType.TYPE_AUDIO) {
				audio.add(track);
			}
		}
		int selected = player.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO);
		for (int i = 0; i < audio.size(); i++) {
			if (audio.get(i).getIndex() == selected) {
				player.selectTrack(LgyTrack.TrackType.TYPE_AUDIO, audio.get((i + 1) % audio.size()).getIndex());
				return;
			}
		}
	}

	/**
	 * Shows the play or pause picture and the position and duration (m:ss).
	 */
	private void updateControls() {
		if (playPauseButton != null) {
			playPauseButton.setBackgroundResource(player.isPlaying() ? R.drawable.default_pause : R.drawable.default_play);
		}
		if (positionView instanceof TextView) {
			((TextView) positionView).setText(formatTime(player.getPosition()));
		}
		if (durationView instanceof TextView) {
			((TextView) durationView).setText(formatTime(player.getDuration()));
		}
	}

	private static String formatTime(long ms) {
		long seconds = ms / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
