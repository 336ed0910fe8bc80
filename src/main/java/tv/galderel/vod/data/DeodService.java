/*
 * Runs as a bound Android service that does three jobs: it fires program reminders, it drives a
 * daily window for scheduled downloads through the HSS download manager, and it sends the active
 * video to a Cast receiver. A one-second Timer task handles reminders and the download window. It
 * shares scheduledDownloadActive, lastScheduleTimestamp and the scheduled queue with
 * pauseScheduledDownload and processNextScheduledDownload. Each download carries a
 * DownloadableVideoData as its serializable extra, and every per-user or per-asset lookup matches
 * on that extra. Casting needs onCreate to have run setupCast and a caller to have set
 * setActiveSessionInfo; loadRemoteMedia then builds MediaInfo and loads it, and session callbacks
 * report bookmarks.
 */
package tv.galderel.vod.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSConnectionManager;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSDownloadManager;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.data.models.api.User;
import tv.galderel.vod.data.models.api.Video;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.data.models.download.UserBasedAssetCache;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;
import tv.galderel.vod.hssPlayer.cast.ExpandedControlsActivity;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.DateUtils;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.notification.MessageNotificationHandler;

/**
 * Clients bind through onBind and reach this instance with LocalBinder.getServerInstance. The
 * Timer thread, Rx callbacks and Cast callbacks all read and write the same instance fields.
 */
public class DeodService extends Service implements HSSDownloadListener
{
	static private final String TAG = DeodService.class.getSimpleName();
	public static final String KEY_DESCRIPTION = "description";
	/**
	 * Custom message channel registered with setMessageReceivedCallbacks; incomingMsgHandler
	 * answers each message that arrives on it.
	 */
	public static final String NAMESPACE   	   = "urn:x-cast:tv.deod.vod";
	/**
	 * Keys of the customData JSON that setActiveMediaInfo attaches to the MediaInfo sent to the
	 * receiver.
	 */
	public static final String KEY_LICENSE_URL = "licenseUrl";
	public static final String KEY_LICENSE_CUSTOM_DATA = "licenseCustomData";
	public static final String KEY_HEARTHBEAT_TIMEOUT  = "heartbeatTimeout";

	private UserDataMgr userDataMgr;
	private Timer timer;
	public HSSPlayerActivity hSSPlayerActivity;
	private DownloadSettings downloadSettings;
	/**
	 * Taken from HSSAgent when the field is initialized, so it exists before onCreate runs.
	 */
	private HSSDownloadManager downloadManager = HSSAgent.getDownloadManager();
	/**
	 * Queue of pending scheduled downloads, reloaded from UserDataMgr on every timer tick. Index 0
	 * is the next one to start.
	 */
	private ArrayList<ScheduledDownload> scheduledDownloads;
	/**
	 * Replaced in onCreate by the persisted caches. addAssetToCache writes the whole list back
	 * after each change.
	 */
	private ArrayList<UserBasedAssetCache> userAssetCaches = new ArrayList<>();
	/**
	 * Holds the object passed to the latest proceedDownload; the asynchronous onNext callback
	 * reads it later.
	 */
	private DownloadableVideoData downloadableVideoData;
	/**
	 * Chosen by proceedDownload and read by its asynchronous callback, so it always holds the URL
	 * picked by the latest call.
	 */
	private String streamUrl;

	/**
	 * True from the moment a scheduled window opens until pauseScheduledDownload clears it.
	 */
	private boolean scheduledDownloadActive = false;
	/**
	 * Unix seconds of the last window opening. It starts 86400 s (one day) in the past so the
	 * 24-hour check lets the first window open on the first tick inside the hours.
	 */
	private long lastScheduleTimestamp = (System.currentTimeMillis() / 1000L) - 86400;

	IBinder binder = new LocalBinder();

	/**
	 * Remembers connectivity between ticks, so onConnectionChanged runs once per offline-to-online
	 * change. Because it starts false, the first connected tick also triggers it.
	 */
	private boolean wasConnected = false;

	/**
	 * Returned from onBind so bound clients in the same process can call this service's methods
	 * directly.
	 */
	public class LocalBinder extends Binder
	{
		public DeodService getServerInstance() {
			return DeodService.this;
		}
	}

	/**
	 * Scheduled in onCreate to run every second on the Timer's background thread. It first handles
	 * reminders, then the scheduled-download window.
	 */
	private TimerTask reminderTask = new TimerTask() {
		@Override
		public void run()
		{
			long currentTs = DateUtils.getUTCUnixTs(); // we use current time in UTC for comparison

			boolean isRemindersChanged = false;

			// Loaded fresh on each tick and changed in place; setReminders saves the list only
			// when at least one reminder fired.
			ArrayList<Reminder> reminders = userDataMgr.getReminders(getApplicationContext());

			for(Reminder reminder : reminders)
			{
				// isNotified makes each reminder fire at most once, even across ticks and
				// restarts, because the flag is persisted.
				if(!reminder.isNotified)
				{
					long startTs = DateUtils.ISO8601ToUnixTs(reminder.startDate);
					long diffInSeconds = startTs - currentTs;
					int reminderOffset = userDataMgr.getReminderOffset(getApplicationContext());
					// Fires when the start time is between offset-10 and offset seconds ahead, an
					// 11-second band. For example, with an offset of 300, a start 295 s away gives
					// a diff of 295 and fires. A reminder whose band passes while the timer isn't
					// ticking stays unnotified.
					if( (diffInSeconds <= reminderOffset) && (diffInSeconds >= (reminderOffset - 10)))
					{
						String reminderMsgTemplate = userDataMgr.getReminderBodyTemplate(getApplicationContext());

						// The template is compiled on each hit and filled with the keys "program"
						// and "channel".
						Template tmpl = Mustache.compiler().compile(reminderMsgTemplate);
						Map<String, String> ctx = new HashMap<>();
						ctx.put("program", reminder.program.title);
						ctx.put("channel", reminder.channel.name);
						String reminderMessage = tmpl.execute(ctx);
						// While an activity runs, a local "reminder" broadcast carries the text in
						// the "message" extra. Otherwise a system notification is shown, keyed by
						// the reminder id.
						if(userDataMgr.getActivityRunningFlag())
						{
							Intent intent = new Intent("reminder");
							intent.putExtra("message", reminderMessage);
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}
						else
						{
							MessageNotificationHandler.getInstance(getApplicationContext()).showNotification(reminder.id, reminderMessage);
						}
						reminder.isNotified = true;
						isRemindersChanged = true;
					}
				}
			}

			if(isRemindersChanged) {
				userDataMgr.setReminders(getApplicationContext(), reminders);
			}

			// Scheduled download management. Run this code in every second, while our timer is running. We will be sure that we will handle scheduled download
			// just in the selected time window.

			downloadSettings = userDataMgr.getDownloadSettings(getApplicationContext());

			// Offline ticks return here, so no scheduled-download logic runs while disconnected.
			if(!Connectivity.isConnected(getApplicationContext()))
			{
				wasConnected = false;

				return;
			}
			else if(!wasConnected)
			{
				wasConnected = true;
				// Sent only on the first connected tick after being offline.
				downloadManager.onConnectionChanged(0);
			}

			// Uses the device's local time zone, while the reminder check above compares UTC
			// timestamps.
			Calendar now = Calendar.getInstance();
			int currentHour = now.get(Calendar.HOUR_OF_DAY);

			// Midnight is mapped to 24 so that hours run from 1 to 24, matching the same mapping
			// applied to the settings below.
			if(currentHour == 0)
				currentHour = 24;

			int startHour = downloadSettings.schDownloadStartTime;
			int endHour   = downloadSettings.schDownloadEndTime;

			if(downloadSettings.schDownloadStartTime == 0)
				startHour = 24;

			if(downloadSettings.schDownloadEndTime == 0)
				endHour = 24;

			// Window length in seconds. With start 1 and end 5 it is 4*3600 = 14400. With start 22
			// and end 6, start >= end, so it becomes (24+6-22)*3600 = 28800 and counts as over
			// midnight. Equal start and end give a full 24 hours.
			int dwnDuration = (endHour - startHour) * 3600;

			boolean overMidnight = false;

			if(startHour >= endHour)
			{
				dwnDuration = (24 + endHour - startHour) * 3600;
				overMidnight = true;
			}

			// Seconds elapsed since the window last opened.
			long currentScheduleDuration = (System.currentTimeMillis() / 1000L) - lastScheduleTimestamp;

			// Reloaded so the processing below sees entries that UserDataMgr added or removed.
			scheduledDownloads = userDataMgr.getScheduledDownloads(getApplicationContext());

			if(downloadSettings.schDownload)
			{
				if(!scheduledDownloadActive)
				{
					// Opens the window at most once per 24 hours, and only once the hour reaches
					// the start. With start 22, it opens at 22:00 if the last opening was at least
					// 86400 s ago.
					if(currentScheduleDuration >= 86400 && currentHour >= startHour)
					{
						lastScheduleTimestamp = System.currentTimeMillis() / 1000L;

						String startMessage = "Scheduled download period started: " + lastScheduleTimestamp;

						scheduledDownloadActive = true;

						processNextScheduledDownload();
					}
				}
				else
				{
					// With start 22 and end 6, the window opens at 22:00 and at 06:00 the elapsed
					// time reaches 28800, so downloads pause. The elapsed check keeps 22:00
					// itself, where 22 >= 6, from closing the window at once.
					if(overMidnight && currentHour >= endHour && currentScheduleDuration >= dwnDuration)
					{
						pauseScheduledDownload();
					}
					else if(!overMidnight && currentHour >= endHour)
					{
						pauseScheduledDownload();
					}
					else if(scheduledDownloadActive)
					{
						// While the hour is at or past the start, each tick resumes or starts
						// scheduled work. Below the start, the window is closed and scheduled
						// downloads are paused.
						if(currentHour >= startHour)
						{
							processNextScheduledDownload();
						}
						else
						{
							scheduledDownloadActive = false;
							pauseScheduledDownload();
						}
					}
				}
			}
			else
			{
				// Turning the setting off while a window is active pauses the scheduled downloads
				// on the next tick.
				if(scheduledDownloadActive)
				{
					pauseScheduledDownload();
				}
			}
		}
	};

	/**
	 * Does nothing until setupCast has created the router. Active scanning keeps discovery
	 * running, so pair this with removeMediaRouterCallBack.
	 */
	public void addMediaRouterCallback(){
		if(mediaRouter != null){
			mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback,
					MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		}
	}

	/**
	 * Users are matched by both id and partnerId, and assets are deduplicated by id within a user.
	 * A user with no cache gets a new entry holding just this asset. The full list is persisted on
	 * every call.
	 */
	public void addAssetToCache(User user, Asset asset)
	{
		boolean userCacheExists = false;

		for(UserBasedAssetCache cache : userAssetCaches)
		{
			if((cache.user.id == user.id) && (cache.user.partnerId == user.partnerId))
			{
				userCacheExists = true;

				boolean assetCacheExists = false;

				for(Asset existingAsset : cache.assets)
				{
					if(existingAsset.id == asset.id)
					{
						assetCacheExists = true;
					}
				}

				if(!assetCacheExists)
					cache.assets.add(asset);
			}
		}

		if(!userCacheExists)
		{
			UserBasedAssetCache userBasedCache = new UserBasedAssetCache();

			userBasedCache.user = user;
			userBasedCache.assets = new ArrayList<>();
			userBasedCache.assets.add(asset);

			userAssetCaches.add(userBasedCache);
		}

		userDataMgr.setDownloadableAssetCaches(getApplicationContext(), userAssetCaches);
	}

	public boolean canPlayableWhileHSSDownloading(HSSDownload aDownload)
	{
		if(downloadManager.canStartPlayingDownload(aDownload.getId()))
			return true;

		return false;
	}

	// Network constraint values of the HSS download manager: 1 when only on Wi-Fi, 8 otherwise
	public void changeHSSConstraints(boolean onWifiOnly)
	{
		if(onWifiOnly)
			downloadManager.setNetworkConstraints(1);
		else
			downloadManager.setNetworkConstraints(8);
	}

	/**
	 * Walks only this user's downloads and deletes those whose extra names the given asset id.
	 * Downloads without an extra are skipped.
	 */
	public void deleteAllHSSDownloadOfAsset(User user, int assetId)
	{
		for(HSSDownload aDownload : getHSSDownloadsByUser(user))
		{
			DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

			if(videoData != null)
			{
				if(videoData.asset.id == assetId)
					downloadManager.deleteDownload(aDownload.getId());
			}
		}
	}

	public void deleteAllHSSDownloads(User user)
	{
		for(HSSDownload aDownload : getHSSDownloadsByUser(user))
		{
			downloadManager.deleteDownload(aDownload.getId());
		}
	}

	/**
	 * Counts across all users. Both checks are needed because a paused download can still report
	 * STATUS_DOWNLOADING, as processNextScheduledDownload relies on.
	 */
	public int getActiveDownloadCnt()
	{
		int activeDownloads = 0;

		for(HSSDownload download : downloadManager.getAllDownloads())
		{
			if(download.getState() == HSSDownloadState.RUNNING && (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING))
			{
				activeDownloads++;
			}
		}

		return activeDownloads;
	}

	/**
	 * Counts scheduled downloads whose status is downloading, whether or not they are paused.
	 */
	public int getAlreadyDownloadingScheduledHSSDownloadCnt()
	{
		int dwnCnt = 0;

		for(HSSDownload download : downloadManager.getAllDownloads())
		{
			DownloadableVideoData videoData = (DownloadableVideoData) download.getSerializableExtra();

			if((videoData != null)
					&& (download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING)
					&& (videoData.isScheduled))
				dwnCnt++;
		}

		return dwnCnt;
	}

	/**
	 * Requires a session whose remote client has loaded media, since each link of the chain is
	 * dereferenced directly. The metadata includes the custom keys set in setActiveMediaInfo.
	 */
	public MediaMetadata getCurrentMediaMetadata()
	{
		MediaMetadata currentMetadata =  castSession.getRemoteMediaClient().getMediaInfo().getMetadata();
		return currentMetadata;
	}

	/**
	 * Counts finished downloads of one asset for a user. One asset can have several downloaded
	 * videos, for example different roles.
	 */
	public int getDownloadedVideoCountByAssetId(User user, int assetId)
	{
		int downloadedVideosCnt = 0;

		for(HSSDownload aDownload : downloadManager.getAllDownloads())
		{
			if(aDownload.getStatus() == HSSDownloadStatus.STATUS_FINISHED)
			{
				DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

				if(videoData != null)
				{
					if(user.id == videoData.user.id && user.partnerId == videoData.user.partnerId && (assetId == videoData.asset.id))
					{
						downloadedVideosCnt++;
					}
				}
			}
		}

		return downloadedVideosCnt;
	}

	/**
	 * Returns the first download of the user for the asset, whatever its status, or null when none
	 * matches.
	 */
	public HSSDownload getHSSDownloadByAssetId(User user, int assetId)
	{
		for(HSSDownload aDownload : downloadManager.getAllDownloads())
		{
			DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

			if(videoData != null)
			{
				if(user.id == videoData.user.id && user.partnerId == videoData.user.partnerId && (assetId == videoData.asset.id))
				{
					return aDownload;
				}
			}
		}

		return null;
	}

	/**
	 * A match needs the assetVideo id, name and videoRole all to be equal, so two videos of one
	 * asset that differ only by role stay distinct.
	 */
	public HSSDownload getHSSDownloadByAssetVideo(User user, AssetVideo assetVideo)
	{
		for(HSSDownload aDownload : downloadManager.getAllDownloads())
		{
			DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

			if(videoData != null)
			{
				if(user.id == videoData.user.id && user.partnerId == videoData.user.partnerId && (videoData.assetVideo.id == assetVideo.id) && (videoData.assetVideo.name.contentEquals(assetVideo.name)) && (videoData.assetVideo.videoRole.contentEquals(assetVideo.videoRole)))
				{
					return aDownload;
				}
			}
		}

		return null;
	}

	/**
	 * A null user yields an empty list. Downloads without an extra are never returned.
	 */
	public ArrayList<HSSDownload> getHSSDownloadsByUser(User user)
	{
		ArrayList<HSSDownload> result = new ArrayList<>();

		if(user == null)
			return result;

		for(HSSDownload aDownload : downloadManager.getAllDownloads())
		{
			DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

			if(videoData != null)
			{
				if(user.id == videoData.user.id && user.partnerId == videoData.user.partnerId)
				{
					result.add(aDownload);
				}
			}
		}

		return result;
	}

	/**
	 * Result of the Play services check: result tells whether casting is possible, and reason
	 * holds the user-facing text, which is empty on success.
	 */
	public class CastStatus{

		public boolean result;
		public String reason;

	}

	private SessionManagerListener<CastSession> sessionListener;

	private MediaInfo mediaInfo;

	/**
	 * Returns null when setupCast never ran, for example when Play services were unavailable in
	 * onCreate.
	 */
	public MediaRouteSelector getMediaRouterSelector(){
		return mediaRouteSelector;
	}

	private MediaRouteSelector mediaRouteSelector;

	private MediaRouter.Callback mediaRouterCallback;

	private MediaRouter mediaRouter;

	private CastContext castContext;

	private CastSession castSession;

	private CastDevice castDevice;

	private CastStatus castStatus;

	private Context appContext;

	private SessionInfo sessionInfo;

	/**
	 * Returns the status computed once in onCreate.
	 */
	public CastStatus isCastingAvailable(){
		return castStatus;
	}

	public boolean isConnected()
	{
		if(castSession != null)
		{
			return castSession.isConnected();
		}

		return false;
	}

	/**
	 * Also shows the reason as a long Toast. The reason is assigned inside the Toast call, using
	 * DataStore resource keys. The message depends on whether the user can resolve the error, for
	 * example by updating services.
	 */
	public CastStatus isGooglePlayServicesAvailable(Context context){

		CastStatus castStatus = new CastStatus();

		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

		int result = apiAvailability.isGooglePlayServicesAvailable(context);
		DataStore dataStore = DataStore.getInstance();

		if (result != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(result)) {
				Toast.makeText(context, castStatus.reason = dataStore.findResourceString("_msg_chromecast_play_services_update_text_"), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, castStatus.reason = dataStore.findResourceString("_msg_chromecast_device_not_support_play_services_"), Toast.LENGTH_LONG).show();
			}
			castStatus.result = false;
		}else{
			castStatus.result = true;
			castStatus.reason = "";
		}

		return castStatus;
	}

	/**
	 * True only when the receiver reports idle because playback finished. It is false when no
	 * status exists. It needs a non-null castSession.
	 */
	public boolean isRemotePlayerIdle()
	{
		RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

		return remoteMediaClient.getMediaStatus() != null
				&& remoteMediaClient.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
				&& remoteMediaClient.getMediaStatus().getIdleReason() == MediaStatus.IDLE_REASON_FINISHED;
	}

	/**
	 * Returns silently without a session or sessionInfo. Otherwise it rebuilds mediaInfo from
	 * sessionInfo, registers the heartbeat channel and loads. The position argument counts only
	 * when no local player is attached.
	 */
	public void loadRemoteMedia(long position,boolean autoPlay) {
		if (castSession == null  || sessionInfo == null){
			return;
		}

		setActiveMediaInfo();

		final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

		if (remoteMediaClient == null) {
			return;
		}

		try{
			castSession.setMessageReceivedCallbacks(NAMESPACE, incomingMsgHandler);
		}catch (IOException e){
			Log.e(TAG, "Exception while creating channel", e);
		}

		// One-shot callback: on the first status update it opens the expanded controls and then
		// unregisters itself, so each load launches the activity once.
		remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
			@Override
			public void onStatusUpdated() {

				try{
					// Waits half a second on the callback's thread before launching the activity.
					Thread.sleep(500);
				}catch (InterruptedException ex){
					ex.printStackTrace();
				}

				Intent intent = new Intent(appContext, ExpandedControlsActivity.class);
				// Required because the activity starts from the application context, not from an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				remoteMediaClient.unregisterCallback(this);
			}
		});


		// Continues from where the local player stopped rather than from the passed position.
		if(hSSPlayerActivity != null){
			position = hSSPlayerActivity.getCurrentPosition();
		}

		remoteMediaClient.load(mediaInfo, new MediaLoadOptions.Builder()
				.setAutoplay(autoPlay)
				.setPlayPosition(position).build());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		// userDataMgr must be set before the timer starts because the task reads it. appContext
		// must be set before the Play services check and setupCast.
		super.onCreate();

		userDataMgr = UserDataMgr.getInstance();
		
		timer = new Timer();
		// The first run comes after 1 s, then every 1 s.
		timer.schedule(reminderTask, 1000, 1000);

		scheduledDownloads = userDataMgr.getScheduledDownloads(getApplicationContext());

		userAssetCaches = userDataMgr.getAllAssetCaches(getApplicationContext());

		DownloadSettings downloadSettings = userDataMgr.getDownloadSettings(getApplicationContext());

		changeHSSConstraints(downloadSettings.onlyOnWifi);

		appContext = getApplicationContext();
		DataStore dataStore = DataStore.getInstance();

		castStatus = new CastStatus();
		// Cast fields such as mediaRouter and castContext stay null unless Play services are
		// available.
		castStatus = isGooglePlayServicesAvailable(appContext);

		if(castStatus.result){
			setupCast();
		}

	}

	@Override
	public void onDestroy() {

		// Stops the reminder and scheduling work. Any exception is only printed.
		try{
			timer.cancel();
			reminderTask.cancel();
		}

		catch(Exception e){ e.printStackTrace();}

		// Sends a global broadcast with this action whenever the service is destroyed.
		Intent broadCastIntent = new Intent("com.android.deod");
		sendBroadcast(broadCastIntent);
	}

	/**
	 * Download-listener callbacks; these build descriptive strings from the event and change no
	 * service state.
	 */
	@Override
	public void onDownloadErrorChanged(HSSDownload download, HSSDownloadError error)
	{
		if(error != null)
		{
			String errorMessage = "onDownloadErrorChanged: " + error.type + " / " + error.extra;
		}

	}

	@Override
	public void onDownloadProgressChanged(HSSDownload download, long updateTimeMs, long downloadedBytes, double downloadRateBps)
	{
		String progressMessage = "onDownloadProgressChanged: " + download.getPercentComplete();
	}

	@Override
	public void onDownloadStateChanged(HSSDownload download, HSSDownloadState state)
	{
		String stateMessage = "onDownloadStateChanged: " + state;

		boolean connectionState = HSSConnectionManager.sInstance.isConnected();
	}

	@Override
	public void onDownloadStatusChanged(HSSDownload download, HSSDownloadStatus status)
	{
		String statusMessage = "onDownloadStatusChanged: " + status;

		if(status == HSSDownloadStatus.STATUS_INIT || status == HSSDownloadStatus.STATUS_RETRIEVING_INFOS)
		{
			synchronized (this)
			{

			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Flags the download as paused by the user before pausing. processNextScheduledDownload then
	 * neither unpauses nor counts it.
	 */
	public void pauseHSSDownload(HSSDownload aDownload)
	{
		DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

		videoData.isPausedByUser = true;

		aDownload.setSerializableExtra(videoData);

		downloadManager.pauseDownload(aDownload.getId());
	}

	/**
	 * Pauses every scheduled download and sets isPausedByUser to false, so the next window's
	 * processNextScheduledDownload unpauses them. Every download is expected to carry an extra.
	 */
	public void pauseScheduledDownload()
	{
		scheduledDownloadActive = false;

		for(HSSDownload aDownload : downloadManager.getAllDownloads())
		{
			DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

			if(videoData.isScheduled)
			{
				videoData.isPausedByUser = false;

				aDownload.setSerializableExtra(videoData);

				downloadManager.pauseDownload(aDownload.getId());
			}
		}
	}

	/**
	 * The URL defaults to assetVideo.streamUrl. A session video equal on quality, format, role and
	 * identifier overrides it, and the first match wins. The input's sessionInfo must be non-null
	 * on both paths. Scheduled downloads fetch fresh session info and add the download only in
	 * onNext; manual ones are added at once using the existing session info.
	 */
	public void proceedDownload(DownloadableVideoData videoData, boolean scheduled)
	{
		streamUrl = null;

		downloadableVideoData = new DownloadableVideoData();
		// The caller's object itself becomes the field, so setting isScheduled below also changes
		// the caller's object.
		downloadableVideoData = videoData;

		downloadableVideoData.user = videoData.user;
		downloadableVideoData.asset = videoData.asset;
		downloadableVideoData.assetVideo = videoData.assetVideo;
		downloadableVideoData.isScheduled = scheduled;

		streamUrl = downloadableVideoData.assetVideo.streamUrl;

		if(!Helper.isNullOrEmpty(downloadableVideoData.sessionInfo.videos))
		{
			for(Video video: downloadableVideoData.sessionInfo.videos)
			{
				if(video.quality.contentEquals(downloadableVideoData.assetVideo.quality) &&
						video.format.contentEquals(downloadableVideoData.assetVideo.format)&&
						video.role.contentEquals(downloadableVideoData.assetVideo.videoRole)&&
						video.identifier.contentEquals(downloadableVideoData.assetVideo.identifier)){
					streamUrl = video.url;

					break;
				}
			}
		}

		if(scheduled)
		{
			// The base URI is stored as a JSON string under API_URI and decoded with Gson. With
			// the stored token, it lets API calls run from the service.
			final SharedPreferences sharedPrefs = getSharedPreferences("tv.galderel.vod", Context.MODE_PRIVATE);
			String apiBaseUri = new Gson().fromJson(sharedPrefs.getString("API_URI", ""), String.class);

			AuthMgr.setTokenFromService(downloadableVideoData.token);
			DeodApiClient.setApiBaseUriFromService(apiBaseUri);

			// The request runs on the io scheduler, and the result is handled on the main thread.
			DeodApiClient.getClient().getSessionInfo(downloadableVideoData.asset.id, downloadableVideoData.assetVideo.videoRole)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnError(new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {

						}
					})
					.subscribe(new Observer<ApiResponse>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
						}

						@Override
						public void onNext(ApiResponse apiResponse) {
							int statusCode = apiResponse.status;

							// The fresh session info supplies the license custom data below. The
							// URL was already chosen from the earlier session info.
							downloadableVideoData.sessionInfo = (SessionInfo) apiResponse.result;

							String downloadVideoUrl = streamUrl;

							long downloadId = downloadManager.addDownload(downloadVideoUrl, false);

							// The new download is fetched by id so its license settings and extra
							// can be attached.
							HSSDownload download = downloadManager.getDownload(downloadId);

							addAssetToCache(downloadableVideoData.user, downloadableVideoData.asset);

							download.setWidevineLicenseUrl("https://wv-keyos.licensekeyserver.com");
							download.setWidevineCustomData(downloadableVideoData.sessionInfo.encodedAuthXml);
							download.setRetrieveLicenseLater(false);
							// From this point, lookups by user and asset can find the download.
							// Before it, the extra is absent and those lookups skip it.
							download.setSerializableExtra(downloadableVideoData);
						}
					});
		}
		else
		{
			String downloadVideoUrl = streamUrl;

			long downloadId = downloadManager.addDownload(downloadVideoUrl, false);

			HSSDownload download = downloadManager.getDownload(downloadId);

			addAssetToCache(this.downloadableVideoData.user, this.downloadableVideoData.asset);

			download.setWidevineLicenseUrl("https://wv-keyos.licensekeyserver.com");
			download.setWidevineCustomData(downloadableVideoData.sessionInfo.encodedAuthXml);
			download.setRetrieveLicenseLater(false);
			download.setSerializableExtra(downloadableVideoData);
		}
	}

	/**
	 * Resumes scheduled downloads that the window paused, not those paused by the user, and counts
	 * the active ones. Downloads with an error are neither resumed nor counted. The queue head
	 * starts only when the count is zero, so scheduled downloads run one at a time: with one
	 * active, nothing starts; once it stops downloading, the next tick starts the next.
	 */
	public void processNextScheduledDownload()
	{
		int activeDownloads = 0;

		for(HSSDownload aDownload : downloadManager.getAllDownloads())
		{
			DownloadableVideoData videoData = (DownloadableVideoData) aDownload.getSerializableExtra();

			if(videoData.isScheduled && aDownload.getError() == null)
			{
				if(aDownload.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING)
				{
					if(aDownload.getState() == HSSDownloadState.PAUSED && !videoData.isPausedByUser)
						downloadManager.unpauseDownload(aDownload.getId());

					if(!videoData.isPausedByUser)
						activeDownloads++;
				}
			}
		}

		int unfinishedScheduledDownloadsCnt = scheduledDownloads.size();

		if((activeDownloads == 0) && scheduledDownloads.size() > 0)
		{
			ScheduledDownload scheduledDownload = scheduledDownloads.get(0);

			String userIdMessage = "scheduledDownload.userId: " + scheduledDownload.user.id;
			String assetNameMessage = "scheduledDownload.assetName: " + scheduledDownload.asset.name;
			String videoRoleMessage = "scheduledDownload.assetVideo.videoRole: " + scheduledDownload.assetVideo.videoRole;

			// Removed from the persisted queue before starting. The local list catches up on the
			// next tick's reload.
			userDataMgr.removeFromScheduledDownloads(getApplicationContext(), scheduledDownload);

			proceedDownload(scheduledDownload.videoData, true);
		}
	}

	public void removeHSSDownload(User user, AssetVideo assetVideo)
	{
		HSSDownload hSSDownload = getHSSDownloadByAssetVideo(user, assetVideo);

		if(hSSDownload != null)
		{
			// Counts this user's downloads and queued scheduled entries whose asset id equals
			// assetVideo.id. The download being removed is among them, so a total below 2 means it
			// is the last one.
			int totalAssetDownloadCount = 0;

			ArrayList<HSSDownload> userDownloads = getHSSDownloadsByUser(user);

			for(HSSDownload userDownload : userDownloads)
			{
				DownloadableVideoData videoData = (DownloadableVideoData) userDownload.getSerializableExtra();

				if(videoData.asset.id == assetVideo.id)
				{
					totalAssetDownloadCount++;
				}
			}

			ArrayList<ScheduledDownload> userSchDownloads = userDataMgr.getScheduledDownloads(getApplicationContext());

			for(ScheduledDownload userDownload : userSchDownloads)
			{
				if(userDownload.user.id == user.id && (userDownload.user.partnerId == user.partnerId) && (userDownload.asset.id == assetVideo.id))
				{
					totalAssetDownloadCount++;
				}
			}

			// If user has no more download from the asset, remove the asset object from asset cache
			if(totalAssetDownloadCount < 2)
			{
				userDataMgr.removeAssetFromUserCache(getApplicationContext(), user, assetVideo.id);
			}

			downloadManager.deleteDownload(hSSDownload.getId());
		}
	}

	public void removeMediaRouterCallBack(){
		if(mediaRouter != null && mediaRouterCallback != null){
			mediaRouter.removeCallback(mediaRouterCallback);
		}
	}

	/**
	 * Moves the last opening a day back, so a window can open on the next tick that falls within
	 * the hours.
	 */
	public void resetSchDownloadTs()
	{
		lastScheduleTimestamp = (System.currentTimeMillis() / 1000L) - 86400;
	}

	public void resumeHSSDownload(HSSDownload aDownload)
	{
		downloadManager.unpauseDownload(aDownload.getId());
	}

	/**
	 * Replies "AliveResponse" to any message on the channel. With a session active, it stores the
	 * receiver position in seconds (milliseconds / 1000) as seekTime and sends a "play" bookmark.
	 * It needs castSession and its media status to be non-null.
	 */
	public final Cast.MessageReceivedCallback incomingMsgHandler = new Cast.MessageReceivedCallback() {
		@Override
		public void onMessageReceived(CastDevice castDevice, String namespace, String message)
		{
			castDevice.getFriendlyName();

			castSession.sendMessage(NAMESPACE, "AliveResponse");

			if(sessionInfo != null){
				sessionInfo.seekTime = castSession.getRemoteMediaClient().getMediaStatus().getStreamPosition() / 1000;

				AuthMgr.getInstance().setBookmark(sessionInfo, "play", new AuthMgr.OnBookmarkCompleted() {
					@Override
					public void OnBookmarkCompleted(ApiResponse result) {

					}
				});
			}
		}
	};

	/**
	 * Requires sessionInfo to be non-null. It builds metadata, picks an image, attaches license
	 * data as customData, and stores the result in mediaInfo for loadRemoteMedia.
	 */
	public void setActiveMediaInfo(){

		AssetVideo assetVideo = sessionInfo.assetVideo;
		Asset asset = assetVideo.asset;

		//build a movie metadata object
		MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "DEOD");
		mediaMetadata.putString(MediaMetadata.KEY_TITLE, asset.name);

		// Custom keys that can be read back through getCurrentMediaMetadata.
		mediaMetadata.putInt("assetId", asset.id);
		mediaMetadata.putString("videoRole", assetVideo.videoRole);
		mediaMetadata.putString("streamUrl", assetVideo.streamUrl);

		String imageTmpl = "";
		String imageScale = "";
		String imageUrl = "";

		// Channel assets use the channel-logo template and size; all other types use the poster
		// ones.
		if(asset.type.contentEquals("channel"))
		{
			imageTmpl = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
			imageScale = DisplayMgr.getInstance().getDimensions().channelLogo.size;

			for(Image image : asset.images)
			{
				if(image.template.contentEquals(imageTmpl))
				{
					for(Size size : image.sizes)
					{
						if(size.scale.contentEquals(imageScale))
						{
							// Later matches overwrite earlier ones, so the last matching size
							// wins.
							imageUrl = size.url;
						}
					}
				}
			}
		}
		else
		{
			imageTmpl = DisplayMgr.getInstance().getDimensions().poster.tmpl;
			imageScale = DisplayMgr.getInstance().getDimensions().poster.size;

			for(Image image : asset.images)
			{
				if(image.template.contentEquals(imageTmpl))
				{
					for(Size size : image.sizes)
					{
						if(size.scale.contentEquals(imageScale))
						{
							imageUrl = size.url;
						}
					}
				}
			}
		}

		// The URL stays empty when no template and size match, and it is parsed as is.
		mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
		mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

		String newStreamUrl = assetVideo.streamUrl;
		JSONObject customData = null;

		try {
			customData = new JSONObject();
			customData.put(KEY_DESCRIPTION, "DEOD");
			customData.put(KEY_LICENSE_URL, "https://wv-keyos.licensekeyserver.com");
			customData.put(KEY_LICENSE_CUSTOM_DATA, sessionInfo.encodedAuthXml);
			customData.put(KEY_HEARTHBEAT_TIMEOUT, DisplayMgr.getInstance().getChromecastNetworkTimeout());

		} catch (JSONException e) {
			Log.e(TAG, "Failed to add description to the json object", e);
		}

		// The stream is sent as DASH, and the stream type is left unspecified.
		mediaInfo = new MediaInfo.Builder(newStreamUrl)
				.setContentType("application/dash+xml")
				.setStreamType(MediaInfo.STREAM_TYPE_NONE)
				.setMetadata(mediaMetadata)
				.setCustomData(customData)
				.build();

	}

	/**
	 * Must be called before casting can load: loadRemoteMedia returns early while sessionInfo is
	 * null. The stored activity supplies the resume position and is closed when remote playback
	 * starts.
	 */
	public void setActiveSessionInfo(final HSSPlayerActivity hSSPlayerActivity, SessionInfo sessionInfo)
	{
		this.hSSPlayerActivity = hSSPlayerActivity;
		this.sessionInfo = sessionInfo;
	}

	/**
	 * Builds a selector for the receiver app id from resources and creates the route callback, but
	 * does not add it; addMediaRouterCallback does that. It registers the session listener. When a
	 * session and sessionInfo already exist, it prepares mediaInfo and the channel without
	 * loading.
	 */
	public void setupCast(){

		mediaRouter = MediaRouter.getInstance(appContext);
		mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(
				CastMediaControlIntent.categoryForCast(
						appContext.getResources().getString(R.string.chromecastAppId))).build();
		mediaRouterCallback = new  MediaRouter.Callback() {
			@Override
			public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
				super.onRouteSelected(router, info);

				String castMessage = "Connected to "+ info.getName();
				// Selecting a route records the device and, through startCast, loads media after a
				// delay.
				castDevice = CastDevice.getFromBundle(info.getExtras());
				startCast();
			}

			@Override
			public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
				super.onRouteUnselected(router, info);
				castDevice = null;
			}
		};
		castContext = CastContext.getSharedInstance(appContext.getApplicationContext());

		castSession = castContext.getSessionManager().getCurrentCastSession();

		createSessionListener();

		castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);

		if (castSession == null  || sessionInfo == null){
			return;
		}

		setActiveMediaInfo();

		if (castSession.getRemoteMediaClient() == null) {
			return;
		}

		try{
			if (castSession.isConnected()) {
				castSession.setMessageReceivedCallbacks(NAMESPACE, incomingMsgHandler);
			}
		}catch (Exception e){
			Log.e(TAG, "Exception while creating channel", e);
		}
	}

	/**
	 * The Handler is bound to the calling thread's looper. After 3 s it picks up the current
	 * session and loads from 0 with autoplay, unless the local player supplies a position.
	 */
	public void startCast(){

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				castSession = castContext.getSessionManager().getCurrentCastSession();

				loadRemoteMedia(0, true);
			}
		}, 3000);

	}

	/**
	 * Started and resumed sessions load media and close the local player. Ended and failed
	 * sessions send a "pause" then an "unload" bookmark. Suspend and the in-progress events are
	 * ignored.
	 */
	private void createSessionListener(){
		sessionListener = new SessionManagerListener<CastSession>() {
			@Override
			public void onSessionEnded(CastSession castSession, int i) {
				String endedMessage = "onSessionEnded: " + i;
				pauseAndUnloadBookmark(castSession);
			}

			@Override
			public void onSessionEnding(CastSession castSession) {
			}

			@Override
			public void onSessionResumeFailed(CastSession castSession, int i) {
				String resumeFailedMessage = "onSessionResumeFailed: " + i;
				pauseAndUnloadBookmark(castSession);
			}

			@Override
			public void onSessionResumed(CastSession castSession, boolean b) {
				startRemotePlayback(castSession);
			}

			@Override
			public void onSessionResuming(CastSession castSession, String s) {
			}

			@Override
			public void onSessionStartFailed(CastSession castSession, int i) {
				String startFailedMessage = "onSessionStartFailed: " + i;
				pauseAndUnloadBookmark(castSession);
			}

			@Override
			public void onSessionStarted(CastSession castSession, String s) {
				startRemotePlayback(castSession);
			}

			@Override
			public void onSessionStarting(CastSession castSession) {
			}

			@Override
			public void onSessionSuspended(CastSession castSession, int i) {
			}

			private void pauseAndUnloadBookmark(CastSession castSession){
				if(sessionInfo != null){
					String positionMessage = "currentPos: " + sessionInfo.seekTime;
					// "unload" is sent only after "pause" completes, and the shared state is
					// cleared only after "unload" completes.
					AuthMgr.getInstance().setBookmark(sessionInfo, "pause", new AuthMgr.OnBookmarkCompleted() {
						@Override
						public void OnBookmarkCompleted(ApiResponse result) {
							AuthMgr.getInstance().setBookmark(sessionInfo, "unload", new AuthMgr.OnBookmarkCompleted() {
								@Override
								public void OnBookmarkCompleted(ApiResponse result) {
									// After this, loadRemoteMedia returns early until
									// setActiveSessionInfo is called again.
									sessionInfo = null;
									hSSPlayerActivity = null;
								}
							});
						}
					});
				}

			}
			private void startRemotePlayback(CastSession castSession){
				// Adopts the session from the callback, because castSession may still be null or
				// point to an older one.
				DeodService.this.castSession = castSession;
				loadRemoteMedia(0, true);
				if(hSSPlayerActivity != null){
					hSSPlayerActivity.onCloseButtonClicked();
				}
			}
		};
	}
}
