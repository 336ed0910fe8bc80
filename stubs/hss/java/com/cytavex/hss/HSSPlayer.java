// Stand-in for the Cytavex player engine behind HSSPlayerView, which decodes and decrypts with
// native code that cannot be had. This one renders nothing: it keeps a play position that runs
// with the clock while playing, takes the duration from the media's metadata when it can be
// read, lists the audio tracks (AdaptationSets) of a DASH manifest, and reports completion when
// the position reaches the duration. As playback starts it tells HSSAgent's security handler of an
// HDMI output (TvOutDetector) that the licence does not allow.
package com.cytavex.hss;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cytavex.player.LgyTrack;

import java.util.ArrayList;
import java.util.Map;

import stubmedia.DashManifest;

public class HSSPlayer {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean playing = false;
	/** Position when playback last started or was moved. */
	private long basePosition = 0;
	/** SystemClock.uptimeMillis() when playback last started or was moved. */
	private long baseTime = 0;
	/** 0 while unknown. */
	private long duration = 0;
	private int openCount = 0;
	private LgyTrack[] tracks = new LgyTrack[0];
	private int selectedAudioTrack = -1;
	private MediaPlayer.OnCompletionListener completionListener = null;

	private final Runnable completionCheck = new Runnable() {
		@Override
		public void run() {
			if (playing && duration > 0 && getPosition() >= duration) {
				pause();
				if (completionListener != null) {
					completionListener.onCompletion(null);
				}
			} else {
				scheduleCompletion();
			}
		}
	};

	public HSSPlayer() {
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	/**
	 * @return the play position in milliseconds
	 */
	public synchronized long getPosition() {
		long position = basePosition;
		if (playing) {
			position += SystemClock.uptimeMillis() - baseTime;
		}
		return duration > 0 ? Math.min(position, duration) : position;
	}

	/**
	 * @return the duration in milliseconds, 0 while unknown
	 */
	public synchronized long getDuration() {
		return duration;
	}

	public synchronized void setPosition(long positionMs) {
		basePosition = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
		baseTime = SystemClock.uptimeMillis();
		scheduleCompletion();
	}

	/**
	 * @return the audio tracks found in the media's DASH manifest, none for other media
	 */
	public synchronized LgyTrack[] getTracks() {
		return tracks;
	}

	/**
	 * @return the index of the selected track of this type, -1 when none is
	 */
	public synchronized int getSelectedTrackIndex(LgyTrack.TrackType type) {
		return type == LgyTrack.TrackType.TYPE_AUDIO ? selectedAudioTrack : -1;
	}

	public synchronized void selectTrack(LgyTrack.TrackType type, int index) {
		for (LgyTrack track : tracks) {
			if (track.getType() == type && track.getIndex() == index && type == LgyTrack.TrackType.TYPE_AUDIO) {
				selectedAudioTrack = index;
			}
		}
	}

	/**
	 * Copies the logs of the Verimatrix DRM client to path.
	 *
	 * @return false: there is no Verimatrix client, so there are no logs
	 */
	public boolean copyVMXLogs(String path) {
		return false;
	}

	// ---- driven by HSSPlayerView

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	/**
	 * Loads source (a URL or a file path) at startPosition, paused; its duration is read in the
	 * background.
	 */
	public synchronized void open(final String source, final Map<String, String> headers, long startPosition) {
		playing = false;
		basePosition = Math.max(0, startPosition);
		baseTime = SystemClock.uptimeMillis();
		duration = 0;
		tracks = new LgyTrack[0];
		selectedAudioTrack = -1;
		final int opened = ++openCount;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				long found = 0;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					if (source.startsWith("http://") || source.startsWith("https://")) {
						retriever.setDataSource(source, headers);
					} else {
						retriever.setDataSource(source);
					}
					String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (value != null) {
						found = Long.parseLong(value);
					}
				} catch (Exception e) {
					HSSLog.w("HSSPlayer", "could not read the duration of " + source + ": " + e.getMessage());
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
					}
				}
				final long durationFound = found;
				final LgyTrack[] tracksFound = readAudioTracks(source, headers);
				handler.post(new Runnable() {
					@Override
					public void run() {
						setTracks(opened, tracksFound);
						setDuration(opened, durationFound);
					}
				});
			}
		}, "HSSPlayer duration");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * One audio track per AdaptationSet of a DASH manifest (source ending in .mpd) that holds audio.
	 */
	private static LgyTrack[] readAudioTracks(String source, Map<String, String> headers) {
		ArrayList<LgyTrack> found = new ArrayList<LgyTrack>();
		if (!source.toLowerCase().split("\\?")[0].endsWith(".mpd")) {
			return new LgyTrack[0];
		}
		try {
			for (DashManifest.AdaptationSet set : DashManifest.read(source, headers)) {
				if ("audio".equals(set.type)) {
					found.add(new LgyTrack(LgyTrack.TrackType.TYPE_AUDIO, found.size()));
				}
			}
		} catch (Exception e) {
			HSSLog.w("HSSPlayer", "could not read the tracks of " + source + ": " + e.getMessage());
		}
		return found.toArray(new LgyTrack[0]);
	}

	private synchronized void setTracks(int opened, LgyTrack[] found) {
		if (opened == openCount) {
			tracks = found;
			selectedAudioTrack = found.length > 0 ? found[0].getIndex() : -1;
		}
	}

	private synchronized void setDuration(int opened, long durationMs) {
		if (opened == openCount && durationMs > 0) {
			duration = durationMs;
			scheduleCompletion();
		}
	}

	public synchronized void start() {
		if (!playing) {
			HSSAgent agent = HSSAgent.getInstance();
			if (TvOutDetector.getInstance().isHdmiConnected() && !agent.isTVOutputAllowed()) {
				agent.getSecurityHandler().onSecurityAlert(agent.appContext.getString(R.string.player_error_tv_output));
			}
			baseTime = SystemClock.uptimeMillis();
			playing = true;
			scheduleCompletion();
		}
	}

	public synchronized void pause() {
		if (playing) {
			basePosition = getPosition();
			baseTime = SystemClock.uptimeMillis();
			playing = false;
		}
		handler.removeCallbacks(completionCheck);
	}

	public synchronized void release() {
		pause();
		openCount++;
	}

	private void scheduleCompletion() {
		handler.removeCallbacks(completionCheck);
		if (playing && duration > 0) {
			handler.postDelayed(completionCheck, Math.max(0, duration - getPosition()));
		}
	}
}
