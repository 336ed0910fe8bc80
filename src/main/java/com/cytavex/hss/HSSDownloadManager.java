package com.cytavex.hss;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;

/**
 * Queue of downloads. A download fetches what its URL names through RequestManager: a Smooth
 * Streaming manifest (a URL ending in .ism/Manifest) is read and one quality level of each of its
 * streams is fetched fragment by fragment; any other URL is fetched as one file. At most
 * HSSParams.maxSimultaneousDownloads run at once, and only on the networks the constraints
 * allow. Downloads and their extras are saved in the application's files folder and come back
 * when the manager is created again.
 *
 * States and statuses: a new download is WAITING/STATUS_INIT; when it starts it is RUNNING,
 * STATUS_RETRIEVING_INFOS then STATUS_DOWNLOADING; at the end DONE/STATUS_FINISHING then
 * DONE/STATUS_FINISHED. A failed download goes back to WAITING with an error until it is
 * unpaused; one that lost its network goes back to WAITING without error and starts again when a
 * network is allowed.
 *
 * Listeners are called on the manager's own thread.
 */
public class HSSDownloadManager {

	private static final String LOG_TAG = "HSSDownloadManager";

	/** Network constraint: download on Wi-Fi only. */
	public static final int NETWORK_WIFI = 1;
	/** Network constraint: download on any network. */
	public static final int NETWORK_ANY = 8;

	private static final String STATE_FILE = "hss_downloads.dat";
	private static final String DOWNLOAD_DIR = "hss_downloads";
	private static final String MANIFEST_FILE = "Manifest";
	/** Extra attempts of a file after network errors (each attempt is itself retried by Request). */
	private static final int JOB_RETRIES = 2;
	private static final long PROGRESS_STEP = 64 * 1024;

	private static HSSDownloadManager instance = null;

	private final File stateFile;
	private final File downloadRoot;
	private final Context context;
	private final int maxSimultaneousDownloads;
	private final ArrayList<HSSDownload> downloads = new ArrayList<HSSDownload>();
	private long nextId = 1;
	private int networkConstraints = NETWORK_ANY;

	private final CopyOnWriteArrayList<HSSDownloadListener> listeners = new CopyOnWriteArrayList<HSSDownloadListener>();
	/** Running requests and the download each belongs to. */
	private final ConcurrentHashMap<Integer, HSSDownload> requestOwners = new ConcurrentHashMap<Integer, HSSDownload>();
	private final ExecutorService worker;
	private final DownloadFileSettings fileSettings;

	private HSSDownloadManager(Context context, HSSParams params) {
		this.context = context;
		maxSimultaneousDownloads = Math.max(1, params.maxSimultaneousDownloads);
		stateFile = new File(context.getFilesDir(), STATE_FILE);
		downloadRoot = new File(context.getFilesDir(), DOWNLOAD_DIR);
		fileSettings = new DownloadFileSettings(context, downloadRoot.getAbsolutePath());
		worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "HSSDownloadManager");
				t.setDaemon(true);
				return t;
			}
		});

		if (RequestManager.getInstance() == null) {
			RequestManager.initialize(context, params.certStoreResource);
			RequestManager.getInstance().setCategoryHandler(new HSSRequestCategoryHandler(params.downloadThreads));
		}
		RequestManager.getInstance().registerStateChangeListener(requestListener);
		ConnectionChangeReceiver.getInstance().registerListener(new ConnectionChangeReceiver.ConnectionChangeListener() {
			@Override
			public void onNewBearerCode(int bearerCode) {
				onConnectionChanged(bearerCode);
			}
		});

		synchronized (this) {
			load();
		}
		worker.execute(processQueueTask);
	}

	/**
	 * Creates the manager once, with the download parameters of agent (defaults when agent is
	 * null), and restores the saved downloads.
	 */
	public static synchronized void initialize(Context context, HSSAgent agent) {
		if (instance == null) {
			HSSParams params = agent != null && agent.getParams() != null ? agent.getParams() : new HSSParams();
			instance = new HSSDownloadManager(context.getApplicationContext(), params);
		}
	}

	public static HSSDownloadManager getInstance() {
		return instance;
	}

	public void registerListener(HSSDownloadListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void unregisterListener(HSSDownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Adds a download of url. It starts on the manager's thread, so the caller can still set its
	 * licence data and extra.
	 *
	 * @param paused true to add it PAUSED
	 * @return the download id
	 */
	public long addDownload(String url, boolean paused) {
		synchronized (this) {
			HSSDownload download = new HSSDownload(nextId++, url, this);
			download.directory = new File(downloadRoot, String.valueOf(download.getId())).getAbsolutePath();
			downloads.add(download);
			fireStatus(download, download.status);
			fireState(download, download.state);
			if (paused) {
				setState(download, HSSDownloadState.PAUSED);
			}
			save();
			HSSLog.d(LOG_TAG, "download " + download.getId() + " added: " + url);
			worker.execute(processQueueTask);
			return download.getId();
		}
	}

	/**
	 * @return the download, or null when there is none with this id
	 */
	public synchronized HSSDownload getDownload(long id) {
		for (HSSDownload download : downloads) {
			if (download.getId() == id) {
				return download;
			}
		}
		return null;
	}

	/**
	 * @return a copy of the list of downloads, oldest first
	 */
	public synchronized List<HSSDownload> getAllDownloads() {
		return new ArrayList<HSSDownload>(downloads);
	}

	/**
	 * Stops the download and removes it with its files.
	 */
	public void deleteDownload(long id) {
		int requestToCancel;
		final HSSDownload download;
		synchronized (this) {
			download = getDownload(id);
			if (download == null) {
				return;
			}
			downloads.remove(download);
			requestToCancel = detachRequest(download);
			download.manager = null;
			save();
			worker.execute(new Runnable() {
				@Override
				public void run() {
					deleteRecursively(new File(download.directory));
				}
			});
			worker.execute(processQueueTask);
		}
		cancelRequest(requestToCancel);
		HSSLog.d(LOG_TAG, "download " + id + " deleted");
	}

	/**
	 * Stops a waiting or running download until unpauseDownload.
	 */
	public void pauseDownload(long id) {
		int requestToCancel = -1;
		synchronized (this) {
			HSSDownload download = getDownload(id);
			if (download == null) {
				return;
			}
			if (download.state == HSSDownloadState.RUNNING || download.state == HSSDownloadState.WAITING) {
				requestToCancel = detachRequest(download);
				setState(download, HSSDownloadState.PAUSED);
				save();
				worker.execute(processQueueTask);
			}
		}
		cancelRequest(requestToCancel);
	}

	/**
	 * Puts a paused or failed download back in the queue; a failed one loses its error.
	 */
	public void unpauseDownload(long id) {
		synchronized (this) {
			HSSDownload download = getDownload(id);
			if (download == null) {
				return;
			}
			boolean failed = download.state == HSSDownloadState.WAITING && download.error != null;
			if (download.state == HSSDownloadState.PAUSED || failed) {
				setError(download, null);
				setState(download, HSSDownloadState.WAITING);
				save();
				worker.execute(processQueueTask);
			}
		}
	}

	/**
	 * A finished download can be played; so can a Smooth Streaming download that has the first
	 * fragment of each of its streams.
	 */
	public synchronized boolean canStartPlayingDownload(long id) {
		HSSDownload download = getDownload(id);
		if (download == null) {
			return false;
		}
		if (download.status == HSSDownloadStatus.STATUS_FINISHED) {
			return true;
		}
		return download.playlists != null && download.nextJob >= download.playlists.size();
	}

	/**
	 * @param constraints NETWORK_WIFI (1) to download on Wi-Fi only, NETWORK_ANY (8) for any network
	 */
	public void setNetworkConstraints(int constraints) {
		synchronized (this) {
			networkConstraints = constraints;
		}
		HSSLog.d(LOG_TAG, "network constraints: " + constraints);
		worker.execute(processQueueTask);
	}

	/**
	 * Tells the manager the network changed; it reads the current network itself and starts or
	 * stops downloads accordingly.
	 */
	public void onConnectionChanged(int bearerCode) {
		HSSLog.d(LOG_TAG, "connection changed (" + bearerCode + ")");
		worker.execute(processQueueTask);
	}

	void onDownloadChanged(HSSDownload download) {
		synchronized (this) {
			if (downloads.contains(download)) {
				save();
			}
		}
	}

	// ---------------------------------------------------------------- queue

	private final Runnable processQueueTask = new Runnable() {
		@Override
		public void run() {
			synchronized (HSSDownloadManager.this) {
				processQueue();
			}
		}
	};

	private boolean isNetworkAllowed() {
		int bearer = ConnectionChangeReceiver.bearerCodeOf(context);
		if (bearer == ConnectionChangeReceiver.BEARER_NONE) {
			return false;
		}
		if ((networkConstraints & NETWORK_ANY) != 0) {
			return true;
		}
		return (networkConstraints & NETWORK_WIFI) != 0 && bearer == ConnectionChangeReceiver.BEARER_WIFI;
	}

	/** Under the lock. */
	private void processQueue() {
		boolean allowed = isNetworkAllowed();
		int running = 0;
		for (HSSDownload download : downloads) {
			if (download.state != HSSDownloadState.RUNNING) {
				continue;
			}
			if (allowed) {
				running++;
			} else {
				// waits for an allowed network
				cancelRequest(detachRequest(download));
				setState(download, HSSDownloadState.WAITING);
			}
		}
		if (allowed) {
			for (HSSDownload download : downloads) {
				if (running >= maxSimultaneousDownloads) {
					break;
				}
				if (download.state == HSSDownloadState.WAITING && download.error == null) {
					start(download);
					running++;
				}
			}
		}
		save();
	}

	/** Under the lock. */
	private void start(HSSDownload download) {
		setState(download, HSSDownloadState.RUNNING);
		if (download.jobCount == 0) {
			setStatus(download, HSSDownloadStatus.STATUS_RETRIEVING_INFOS);
			if (isSmoothStreaming(download.url)) {
				download.job = null;
				int id = RequestManager.getInstance().addRequest("manifest", download.url, Request.HTTP_GET_REQUEST, null,
						HSSRequestCategoryHandler.CATEGORY_DEFAULT, null);
				download.requestId = id;
				requestOwners.put(id, download);
				return;
			}
			String name = Uri.parse(download.url).getLastPathSegment();
			if (name == null || name.isEmpty()) {
				name = "content";
			}
			download.localFile = new File(download.directory, name.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsolutePath();
			download.jobCount = 1;
			download.nextJob = 0;
		}
		setStatus(download, HSSDownloadStatus.STATUS_DOWNLOADING);
		startJob(download);
	}

	private static boolean isSmoothStreaming(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		path = path.toLowerCase();
		return path.endsWith("/manifest") && (path.contains(".ism/") || path.contains(".isml/"));
	}

	/** Under the lock: fetches the file download.nextJob (or retries the current one). */
	private void startJob(HSSDownload download) {
		DownloadRequest job = download.job;
		if (job == null) {
			job = buildJob(download, download.nextJob);
		}
		File file = new File(job.filePath);
		file.getParentFile().mkdirs();
		if (job.segment != null && file.exists()) {
			// a fragment is small: a partial one is fetched again from its start
			file.delete();
		}
		download.jobResumeOffset = file.exists() ? file.length() : 0;
		String name = job.filePath.substring(downloadRoot.getAbsolutePath().length() + 1);
		int id = RequestManager.getInstance().addRequest(name, job.url, Request.HTTP_GET_REQUEST, null,
				HSSRequestCategoryHandler.CATEGORY_DOWNLOAD, null, fileSettings, progressListener);
		download.job = job;
		download.requestId = id;
		download.lastProgressTime = SystemClock.elapsedRealtime();
		download.lastProgressBytes = download.size;
		requestOwners.put(id, download);
	}

	private DownloadRequest buildJob(HSSDownload download, int index) {
		if (download.playlists == null) {
			return new DownloadRequest(download.url, download.localFile, -1, -1, JOB_RETRIES, null);
		}
		// fragments are fetched in time order, the streams' fragments of one time together
		int count = 0;
		for (int i = 0; count < download.jobCount; i++) {
			for (HSSDownloadPlaylist playlist : download.playlists) {
				if (i < playlist.segments.size()) {
					if (count == index) {
						HSSDownloadSegment segment = playlist.segments.get(i);
						File file = new File(new File(download.directory, String.valueOf(playlist.globalIndex)), String.valueOf(segment.index));
						return new DownloadRequest(segment.url, file.getAbsolutePath(), -1, -1, JOB_RETRIES, segment);
					}
					count++;
				}
			}
		}
		throw new IllegalStateException("download " + download.getId() + " has no file " + index);
	}

	/**
	 * Under the lock: reads the manifest, keeps the highest quality level of each stream and stores
	 * the manifest with the download.
	 */
	private void planSmoothStreaming(HSSDownload download, byte[] manifest) throws Exception {
		SSMManifestHandler handler = new SSMManifestHandler(download.url);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(manifest), handler);

		ArrayList<HSSDownloadPlaylist> chosen = new ArrayList<HSSDownloadPlaylist>();
		for (HSSDownloadPlaylist playlist : handler.playlists) {
			if (playlist.segments.isEmpty()) {
				continue;
			}
			HSSDownloadPlaylist same = null;
			for (HSSDownloadPlaylist c : chosen) {
				if (c.index == playlist.index) {
					same = c;
				}
			}
			if (same == null) {
				chosen.add(playlist);
			} else if (playlist.bitrate > same.bitrate) {
				chosen.set(chosen.indexOf(same), playlist);
			}
		}
		if (chosen.isEmpty()) {
			throw new IllegalStateException("no fragment in manifest");
		}
		int count = 0;
		URI base = URI.create(download.url);
		for (HSSDownloadPlaylist playlist : chosen) {
			for (HSSDownloadSegment segment : playlist.segments) {
				segment.url = base.resolve(segment.url).toString();
			}
			count += playlist.segments.size();
		}
		File manifestFile = new File(download.directory, MANIFEST_FILE);
		manifestFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(manifestFile);
		try {
			out.write(manifest);
		} finally {
			out.close();
		}
		download.localFile = manifestFile.getAbsolutePath();
		download.playlists = chosen;
		download.jobCount = count;
		download.nextJob = 0;
		download.completedBytes = 0;
	}

	// ---------------------------------------------------------------- request results (worker thread)

	private final IRequestStateChangeListener2 requestListener = new IRequestStateChangeListener2() {
		@Override
		public void onRequestStarted(int requestId, String url) {
		}

		@Override
		public void onRequestComplete(final int requestId, final byte[] response, String contentType, Header[] headers, final Request request) {
			// the owner is looked up on the manager's thread: the request may end before
			// startJob has recorded it
			worker.execute(new Runnable() {
				@Override
				public void run() {
					onJobComplete(requestId, response, request);
				}
			});
		}

		@Override
		public void onRequestError(final int requestId, final RequestErrors error, final String errorMessage, byte[] response, Header[] headers, Request request) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					onJobError(requestId, error, errorMessage);
				}
			});
		}
	};

	private final IRequestProgressListener progressListener = new IRequestProgressListener() {
		@Override
		public long onProgressChanged(final int requestId, final long downloadedBytes, final long totalBytes) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					onJobProgress(requestId, downloadedBytes, totalBytes);
				}
			});
			return PROGRESS_STEP;
		}
	};

	private synchronized void onJobComplete(int requestId, byte[] response, Request request) {
		HSSDownload download = takeOwner(requestId);
		if (download == null) {
			return;
		}
		if (download.job == null) {
			// the manifest
			try {
				planSmoothStreaming(download, response);
			} catch (Exception e) {
				fail(download, RequestErrors.SERVER_PROTOCOL_ERROR, "invalid manifest: " + e.getMessage());
				processQueue();
				return;
			} catch (AssertionError e) {
				fail(download, RequestErrors.SERVER_PROTOCOL_ERROR, "invalid manifest: " + e.getMessage());
				processQueue();
				return;
			}
			setStatus(download, HSSDownloadStatus.STATUS_DOWNLOADING);
			startJob(download);
			save();
			return;
		}

		File file = new File(download.job.filePath);
		if (download.jobResumeOffset > 0 && request.getStatusCode() == 200 && file.length() != download.jobResumeOffset) {
			// the server ignored the range and sent the whole file after the part already stored
			file.delete();
			startJob(download);
			return;
		}
		download.job = null;
		download.nextJob++;
		if (download.playlists != null) {
			download.completedBytes += file.length();
			download.size = download.completedBytes;
		} else {
			download.size = file.length();
		}
		download.percentComplete = 100f * download.nextJob / download.jobCount;
		fireProgress(download, 0);

		if (download.nextJob < download.jobCount) {
			startJob(download);
			save();
			return;
		}
		setState(download, HSSDownloadState.DONE);
		setStatus(download, HSSDownloadStatus.STATUS_FINISHING);
		save();
		worker.execute(finishTask(download));
		processQueue();
	}

	private Runnable finishTask(final HSSDownload download) {
		return new Runnable() {
			@Override
			public void run() {
				synchronized (HSSDownloadManager.this) {
					if (!downloads.contains(download)) {
						return;
					}
					download.size = sizeOf(new File(download.directory)) - sizeOf(new File(download.directory, MANIFEST_FILE));
					download.percentComplete = 100;
					setStatus(download, HSSDownloadStatus.STATUS_FINISHED);
					save();
					HSSLog.d(LOG_TAG, "download " + download.getId() + " finished, " + download.size + " bytes");
				}
			}
		};
	}

	private synchronized void onJobError(int requestId, RequestErrors error, String message) {
		HSSDownload download = takeOwner(requestId);
		if (download == null) {
			return;
		}
		HSSLog.w(LOG_TAG, "download " + download.getId() + ": request failed: " + error + " " + message);
		if (!isNetworkAllowed()) {
			// waits for an allowed network
			download.job = null;
			setState(download, HSSDownloadState.WAITING);
			save();
			return;
		}
		DownloadRequest job = download.job;
		if (job != null && job.retryCount > 0 && (error == RequestErrors.IO_ERROR || error == RequestErrors.TIMEOUT_ERROR)) {
			job.retryCount--;
			startJob(download);
			return;
		}
		fail(download, error, message);
		processQueue();
	}

	private synchronized void onJobProgress(int requestId, long downloadedBytes, long totalBytes) {
		HSSDownload download = requestOwners.get(requestId);
		if (download == null || download.requestId != requestId || download.job == null) {
			return;
		}
		long current = Math.max(0, downloadedBytes);
		if (download.playlists == null) {
			download.size = current;
			if (totalBytes > 0) {
				download.percentComplete = Math.min(100f, 100f * current / totalBytes);
			}
		} else {
			download.size = download.completedBytes + current;
			float fraction = totalBytes > 0 ? Math.min(1f, (float) current / totalBytes) : 0f;
			download.percentComplete = 100f * (download.nextJob + fraction) / download.jobCount;
		}
		long now = SystemClock.elapsedRealtime();
		double rate = now > download.lastProgressTime ? (download.size - download.lastProgressBytes) * 8000.0 / (now - download.lastProgressTime) : 0;
		download.lastProgressTime = now;
		download.lastProgressBytes = download.size;
		fireProgress(download, rate);
	}

	/** Under the lock: the download of a finished request, which is no longer running. */
	private HSSDownload takeOwner(int requestId) {
		HSSDownload download = requestOwners.remove(requestId);
		if (download == null || download.requestId != requestId || !downloads.contains(download)) {
			return null;
		}
		download.requestId = -1;
		return download;
	}

	/** Under the lock: a failed download waits with its error until it is unpaused. */
	private void fail(HSSDownload download, RequestErrors type, String message) {
		download.job = null;
		setError(download, new HSSDownloadError(type, message));
		setState(download, HSSDownloadState.WAITING);
		save();
	}

	/**
	 * Under the lock: forgets the download's running request.
	 *
	 * @return the request to cancel, -1 when none
	 */
	private int detachRequest(HSSDownload download) {
		int id = download.requestId;
		if (id >= 0) {
			requestOwners.remove(id);
		}
		download.requestId = -1;
		download.job = null;
		return id;
	}

	private static void cancelRequest(int requestId) {
		if (requestId >= 0) {
			RequestManager.getInstance().cancelRequest(requestId);
		}
	}

	// ---------------------------------------------------------------- changes and listeners

	private void setState(final HSSDownload download, final HSSDownloadState state) {
		if (download.state != state) {
			download.state = state;
			fireState(download, state);
		}
	}

	private void setStatus(final HSSDownload download, final HSSDownloadStatus status) {
		if (download.status != status) {
			download.status = status;
			fireStatus(download, status);
		}
	}

	private void setError(final HSSDownload download, final HSSDownloadError error) {
		if (download.error != error) {
			download.error = error;
			worker.execute(new Runnable() {
				@Override
				public void run() {
					for (HSSDownloadListener listener : listeners) {
						listener.onDownloadErrorChanged(download, error);
					}
				}
			});
		}
	}

	private void fireState(final HSSDownload download, final HSSDownloadState state) {
		HSSLog.d(LOG_TAG, "download " + download.getId() + " state " + state);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (HSSDownloadListener listener : listeners) {
					listener.onDownloadStateChanged(download, state);
				}
			}
		});
	}

	private void fireStatus(final HSSDownload download, final HSSDownloadStatus status) {
		HSSLog.d(LOG_TAG, "download " + download.getId() + " status " + status);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (HSSDownloadListener listener : listeners) {
					listener.onDownloadStatusChanged(download, status);
				}
			}
		});
	}

	private void fireProgress(final HSSDownload download, final double rate) {
		final long time = System.currentTimeMillis();
		final long bytes = download.size;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (HSSDownloadListener listener : listeners) {
					listener.onDownloadProgressChanged(download, time, bytes, rate);
				}
			}
		});
	}

	// ---------------------------------------------------------------- saving

	/** Under the lock. */
	private void save() {
		File tmp = new File(stateFile.getPath() + ".tmp");
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
			try {
				out.writeLong(nextId);
				out.writeObject(new ArrayList<HSSDownload>(downloads));
			} finally {
				out.close();
			}
			if (!tmp.renameTo(stateFile)) {
				throw new IllegalStateException("could not replace " + stateFile);
			}
		} catch (Exception e) {
			HSSLog.e(LOG_TAG, "could not save downloads: " + e);
			tmp.delete();
		}
	}

	/** Under the lock. */
	@SuppressWarnings("unchecked")
	private void load() {
		if (!stateFile.exists()) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(stateFile));
			try {
				nextId = in.readLong();
				downloads.addAll((ArrayList<HSSDownload>) in.readObject());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			HSSLog.e(LOG_TAG, "could not read saved downloads: " + e);
			return;
		}
		for (HSSDownload download : downloads) {
			download.manager = this;
			download.requestId = -1;
			if (download.state == HSSDownloadState.RUNNING) {
				download.state = HSSDownloadState.WAITING;
			}
			if (download.status == HSSDownloadStatus.STATUS_FINISHING) {
				worker.execute(finishTask(download));
			}
		}
		HSSLog.d(LOG_TAG, downloads.size() + " downloads restored");
	}

	private static long sizeOf(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					size += sizeOf(child);
				}
			}
			return size;
		}
		return file.length();
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Settings of the requests fetching download files: each response goes to the file named by
	 * the request (relative to the download folder) and a file already there is resumed.
	 */
	private static final class DownloadFileSettings extends DefaultRequestSettingsHandler {

		private final String dataDir;

		DownloadFileSettings(Context context, String dataDir) {
			super(context, 0);
			this.dataDir = dataDir;
		}

		@Override
		public String getDataDirPath() {
			return dataDir;
		}

		@Override
		public boolean keepDataInMemory() {
			return false;
		}

		@Override
		public boolean isProgressListenerEnabled() {
			return true;
		}

		@Override
		public boolean getContentOnError() {
			// an error body must not be appended to the file
			return false;
		}
	}
}
