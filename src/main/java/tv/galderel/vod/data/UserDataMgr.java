/*
 * Keeps per-user app data on disk through TinyDB: scheduled downloads, per-user downloadable asset
 * caches, download settings, reminder data and the last logged-in user, plus one in-memory
 * activity flag. Lists are handled whole: each update reads the stored list, changes it in memory
 * and writes the entire list back under the same key, using a fresh TinyDB built from the passed
 * Context. Users are matched by both id and partnerId, so the same id under two partners counts as
 * two users. Most readers treat a NullPointerException from TinyDB as nothing stored and fall back
 * to an empty list or a default.
 */
package tv.galderel.vod.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.data.models.api.User;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.data.models.download.UserBasedAssetCache;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.utilities.Helper;

public class UserDataMgr {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static UserDataMgr instance;

    public static UserDataMgr getInstance() {
        if (instance == null) instance = new UserDataMgr();

        return instance;
    }

    /**
     * Held only in memory on the singleton, so it starts false each time the process starts and is
     * never written to TinyDB.
     */
    private boolean activityRunningFlag = false;

    public boolean getActivityRunningFlag() {
        return activityRunningFlag;
    }

    public void setActivityRunningFlag(boolean activityRunningFlag) {
        this.activityRunningFlag = activityRunningFlag;
    }

    ///SCHEDULED DOWNLOAD ///

    public ArrayList<ScheduledDownload> getScheduledDownloads(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        try {
            // Elements come back as Object and are cast one by one; a NullPointerException
            // anywhere in the try is read as no stored list and yields a new empty list.
            ArrayList<Object> scheduledDownloadObjects = tinyDB.getListObject("ScheduledDownloads", ScheduledDownload.class);

            ArrayList<ScheduledDownload> scheduledDownloads = new ArrayList<>();
            for (Object obj : scheduledDownloadObjects) {
                ScheduledDownload scheduledDownload = (ScheduledDownload) obj;
                scheduledDownloads.add(scheduledDownload);
            }
            return scheduledDownloads;
        } catch (NullPointerException e) { // No scheduled downloads found
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Overwrites the stored list with exactly the given items, so an empty list clears every
     * scheduled download.
     */
    public void setScheduledDownloads(Context context, ArrayList<ScheduledDownload> scheduledDownloads) {
        TinyDB tinyDB = new TinyDB(context);

        ArrayList<Object> scheduledDownloadObjects = new ArrayList<>();
        for (Object obj : scheduledDownloads) {
            scheduledDownloadObjects.add(obj);
        }
        tinyDB.putListObject("ScheduledDownloads", scheduledDownloadObjects);
    }

    public ArrayList<ScheduledDownload> getScheduledDownloadsByUser(Context context, User user) {
        TinyDB tinyDB = new TinyDB(context);

        try {
            ArrayList<Object> scheduledDownloadObjects = tinyDB.getListObject("ScheduledDownloads", ScheduledDownload.class);

            ArrayList<ScheduledDownload> scheduledDownloads = new ArrayList<>();
            for (Object obj : scheduledDownloadObjects) {
                ScheduledDownload scheduledDownload = (ScheduledDownload) obj;
                // Both keys must match: with user id 5 and partner 2, an entry for id 5 under
                // partner 3 is skipped.
                if (scheduledDownload.user.id == user.id && scheduledDownload.user.partnerId == user.partnerId) {
                    scheduledDownloads.add(scheduledDownload);
                }
            }

            return scheduledDownloads;
        } catch (NullPointerException e) { // No scheduled downloads found
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns the first stored entry for this user whose asset id equals the passed video's id and
     * whose video role has the same text; null when nothing matches or when the read throws a
     * NullPointerException.
     */
    public ScheduledDownload getScheduledDownloadByUserAndVideoData(Context context, User user, AssetVideo assetVideo) {
        TinyDB tinyDB = new TinyDB(context);

        try {
            ArrayList<Object> scheduledDownloadObjects = tinyDB.getListObject("ScheduledDownloads", ScheduledDownload.class);

            for (Object obj : scheduledDownloadObjects) {
                ScheduledDownload scheduledDownload = (ScheduledDownload) obj;
                if (scheduledDownload.user.id == user.id && scheduledDownload.user.partnerId == user.partnerId && scheduledDownload.asset.id == assetVideo.id && scheduledDownload.assetVideo.videoRole.contentEquals(assetVideo.videoRole))
                    return scheduledDownload;
            }
        } catch (NullPointerException e) { // No scheduled download
            e.printStackTrace();
            return null;
        }

        return null;
    }

    public void removeFromScheduledDownloads(Context context, ScheduledDownload itemToRemove) {
        ArrayList<ScheduledDownload> scheduledDownloads = getScheduledDownloads(context);

        for (Iterator<ScheduledDownload> iterator = scheduledDownloads.iterator(); iterator.hasNext(); ) {
            ScheduledDownload scheduledDownload = iterator.next();
            // Uses the same user and role keys as the lookup above but compares asset ids with
            // asset ids. The loop keeps going after a hit, so duplicate entries left by
            // addToScheduledDownloads are all removed in one call.
            if (scheduledDownload.user.id == itemToRemove.user.id && scheduledDownload.user.partnerId == itemToRemove.user.partnerId && scheduledDownload.asset.id == itemToRemove.asset.id && scheduledDownload.assetVideo.videoRole.contentEquals(itemToRemove.assetVideo.videoRole))
                iterator.remove();
        }

        setScheduledDownloads(context, scheduledDownloads);
    }

    /**
     * Nothing is saved until getSessionInfo calls back. The callback rereads the stored list and
     * stores it plus the new entry. No duplicate check is made, so scheduling
     * the same video twice stores two entries.
     */
    public void addToScheduledDownloads(Context context, User user, Token token, Asset asset, AssetVideo assetVideo) {
        TinyDB tinyDB = new TinyDB(context);

        final ArrayList<Object> scheduledDownloads = new ArrayList<>();

        // The callback clears this list and refills it from storage, so what is stored reflects
        // the list at callback time rather than at this point.
        for (Object obj : getScheduledDownloads(context)) { // Preserve old value
            scheduledDownloads.add((ScheduledDownload) obj);
        }

        final ScheduledDownload scheduledDownload = new ScheduledDownload();

        // Overwrites the caller's User object with the active partner's id, so the new entry and
        // later lookups are keyed to that partner.
        user.partnerId = TenantMgr.getInstance().getActivePartner().id;

        scheduledDownload.user = user;
        scheduledDownload.asset = asset;
        scheduledDownload.assetVideo = assetVideo;
        scheduledDownload.videoData = new DownloadableVideoData();
        scheduledDownload.videoData.user = scheduledDownload.user;
        scheduledDownload.videoData.token = token;
        scheduledDownload.videoData.asset = scheduledDownload.asset;
        // videoData.asset is the very Asset passed in, so clearing payPlans and packages also
        // empties them on the caller's object and on the asset later handed to addAssetToCache.
        if (!Helper.isNullOrEmpty(scheduledDownload.videoData.asset.payPlans))
            scheduledDownload.videoData.asset.payPlans.clear();
        if (!Helper.isNullOrEmpty(scheduledDownload.videoData.asset.packages))
            scheduledDownload.videoData.asset.packages.clear();
        scheduledDownload.videoData.assetVideo = assetVideo;
        scheduledDownload.videoData.isScheduled = true;
        scheduledDownload.videoData.isPausedByUser = false;

        // The callback captures tinyDB and the caller's user and asset. Any
        // changes to them before it runs are stored.
        AuthMgr.getInstance().getSessionInfo(scheduledDownload.videoData.assetVideo.id, scheduledDownload.videoData.assetVideo.videoRole, new AuthMgr.OnTaskCompleted() {
            @Override
            public void OnTaskCompleted(SessionInfo sessionInfo) {
                scheduledDownload.videoData.sessionInfo = sessionInfo;
                scheduledDownloads.clear();
                // Rereading here keeps entries stored by other calls while the session request was
                // pending; the list built before the request is discarded.
                scheduledDownloads.addAll(getScheduledDownloads(context));
                scheduledDownloads.add(scheduledDownload);
                tinyDB.putListObject("ScheduledDownloads", scheduledDownloads);
                // Runs only after the list is saved, adding the asset to this user's cache through
                // the service client.
                DeodServiceClient.getInstance().getClient().addAssetToCache(user, asset);
            }
        });
    }

    ///SCHEDULED DOWNLOAD ///

    ///ASSET CACHE ///

    //This function returns the stored asset caches of all users.
    public ArrayList<UserBasedAssetCache> getAllAssetCaches(Context context) {
        // Returns every user's cache. Unlike the scheduled-download and reminder readers, there is
        // no NullPointerException catch here, so such an exception reaches the caller.
        TinyDB tinyDB = new TinyDB(context);
        ArrayList<Object> assetCacheList = tinyDB.getListObject("DownloadableAssetCacheList", UserBasedAssetCache.class);

        ArrayList<UserBasedAssetCache> assetCaches = new ArrayList<>();
        for (Object obj : assetCacheList) {
            UserBasedAssetCache assetCache = (UserBasedAssetCache) obj;
            assetCaches.add(assetCache);
        }
        return assetCaches;
    }

    public UserBasedAssetCache getAssetCacheByUser(Context context, User user) {
        TinyDB tinyDB = new TinyDB(context);
        ArrayList<Object> assetCacheList = tinyDB.getListObject("DownloadableAssetCacheList", UserBasedAssetCache.class);

        for (Object obj : assetCacheList) {
            UserBasedAssetCache assetCache = (UserBasedAssetCache) obj;
            // First cache whose user matches on id and partnerId; null when no user has one.
            if (assetCache.user.id == user.id && assetCache.user.partnerId == user.partnerId) return assetCache;
        }

        return null;
    }

    //This function sets the given list to global list.
    public void setDownloadableAssetCaches(Context context, ArrayList<UserBasedAssetCache> assetCaches) {
        TinyDB tinyDB = new TinyDB(context);

        ArrayList<Object> assetCacheObjects = new ArrayList<>();
        for (Object obj : assetCaches) {
            assetCacheObjects.add(obj);
        }
        tinyDB.putListObject("DownloadableAssetCacheList", assetCacheObjects);
    }

    public void removeAssetFromUserCache(Context context, User user, int assetId) {
        ArrayList<UserBasedAssetCache> userBasedAssetCaches = getAllAssetCaches(context);

        // Removes every asset with this id from each matching user's cache, leaving other users'
        // caches untouched.
        for (UserBasedAssetCache userBasedAssetCache : userBasedAssetCaches) {
            if (userBasedAssetCache.user.id == user.id && userBasedAssetCache.user.partnerId == user.partnerId) {
                for (Iterator<Asset> iterator = userBasedAssetCache.assets.iterator(); iterator.hasNext(); ) {
                    Asset value = iterator.next();

                    if (value.id == assetId) {
                        iterator.remove();
                    }
                }
            }
        }

        // Remove the list if it's empty
        for (Iterator<UserBasedAssetCache> iterator = userBasedAssetCaches.iterator(); iterator.hasNext(); ) {
            UserBasedAssetCache value = iterator.next();

            // This pass checks every cache, not only the matching user's, so any cache that was
            // already empty is also dropped. Example: removing the single asset of user 7 empties
            // that cache and deletes it from the list.
            if (value.assets.size() == 0) {
                iterator.remove();
            }
        }

        setDownloadableAssetCaches(context, userBasedAssetCaches);
    }


    // DOWNLOAD SETTINGS //

    public void setDownloadSettings(Context context, DownloadSettings settings) { // Use it to set current download settings
        TinyDB tinyDB = new TinyDB(context);
        // Replaces the stored settings object whole before the service client's scheduled download
        // timestamp is reset.
        tinyDB.putObject("DownloadSettings", settings);
        DeodServiceClient.getInstance().getClient().resetSchDownloadTs(); // Reset the scheduled download timestamp.
    }

    public DownloadSettings getDownloadSettings(Context context) { // Use it to get current download settings
        TinyDB tinyDB = new TinyDB(context);
        DownloadSettings downloadSettings = null;
        try {
            // A NullPointerException here is read as no saved settings; the catch builds defaults
            // and stores them so later reads return them directly.
            downloadSettings = (DownloadSettings) tinyDB.getObject("DownloadSettings", DownloadSettings.class);
        } catch (NullPointerException e) { // No download settings saved
            e.printStackTrace();
            downloadSettings = new DownloadSettings();
            downloadSettings.onlyOnWifi = true;
            // onlyOnWifi stays true only when Helper.isRelease() is true; other builds start with
            // it false.
            if (!Helper.isRelease()) downloadSettings.onlyOnWifi = false;
            downloadSettings.schDownload = false;
            // The scheduled window starts at 0 to 0 with scheduling switched off.
            downloadSettings.schDownloadStartTime = 0;
            downloadSettings.schDownloadEndTime = 0;
            tinyDB.putObject("DownloadSettings", downloadSettings);
        } finally {
            // Because this return sits in finally, any other exception thrown in the try or catch
            // is discarded and the method returns whatever downloadSettings holds at that point,
            // which is null if the read or cast failed first.
            return downloadSettings;
        }
    }

    // DOWNLOAD SETTINGS //

    // REMINDERS //

    public ArrayList<Reminder> getReminders(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        try {
            // Same pattern as getScheduledDownloads: a NullPointerException is read as no stored
            // reminders and gives an empty list.
            ArrayList<Object> reminderObjects = tinyDB.getListObject("Reminders", Reminder.class);

            ArrayList<Reminder> reminders = new ArrayList<>();
            for (Object obj : reminderObjects) {
                Reminder reminder = (Reminder) obj;
                reminders.add(reminder);
            }
            return reminders;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public boolean isReminderExist(Context context, int id) {
        ArrayList<Reminder> reminders = getReminders(context);
        // Linear scan of the stored reminders by id; true on the first match, false for an empty
        // or missing list.
        for (Reminder reminder : reminders) {
            if (reminder.id == id) return true;
        }
        return false;
    }

    public void setReminders(Context context, ArrayList<Reminder> reminders) {
        TinyDB tinyDB = new TinyDB(context);

        ArrayList<Object> reminderObjects = new ArrayList<>();
        for (Object obj : reminders) {
            reminderObjects.add(obj);
        }
        tinyDB.putListObject("Reminders", reminderObjects);
    }

    public void removeReminders(Context context) {
        // Stores an empty list instead of leaving the key absent, so later reads go through the
        // normal path and return no reminders.
        setReminders(context, new ArrayList<>());
    }

    public void setReminderOffset(Context context, int offset) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putInt("ReminderOffset", offset);
    }

    public int getReminderOffset(Context context) { // Use it to get current reminder offset
        TinyDB tinyDB = new TinyDB(context);
        try {
            // Falls back to 0 only when TinyDB throws a NullPointerException; the fallback is not
            // saved.
            return tinyDB.getInt("ReminderOffset");
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setReminderBodyTemplate(Context context, String template) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putString("ReminderBodyTemplate", template);
    }

    public String getReminderBodyTemplate(Context context) { // Use it to get current reminder template
        TinyDB tinyDB = new TinyDB(context);
        try {
            return tinyDB.getString("ReminderBodyTemplate");
        } catch (NullPointerException e) {
            e.printStackTrace();
            // Default text with {{event}} and {{channel}} placeholders, returned only when the
            // read throws a NullPointerException; it is not written back, so each such read
            // returns it again.
            return "{{event}} is about to start on {{channel}}."; // Return the default template
        }
    }

    // REMINDERS //

    // USER DATA //

    public User getLastLogin(Context context) {
        TinyDB tinyDB = new TinyDB(context);

        // Starts from an empty User so the catch below has an object to mark; on success it is
        // replaced by the stored one.
        User user = new User();
        try {
            user = (User) tinyDB.getObject("LastLoggedInUser", User.class);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // An id of -1 tells callers no login has been saved.
            user.id = -1; // Means it's empty.
        }

        return user;
    }

    // USER DATA //

    public void saveLastLogin(Context context, User user) {
        TinyDB tinyDB = new TinyDB(context);
        // Overwrites any previously saved user; only one last login is kept.
        tinyDB.putObject("LastLoggedInUser", user);
    }
}
