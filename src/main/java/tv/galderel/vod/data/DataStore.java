/*
 * Holds the app's shared client-side state in one eagerly created instance reached through
 * getInstance(): the collection tree, the user's profile, purchases, devices, parental settings,
 * playback selections and localized strings. Most members are plain getters and setters, and
 * several list getters create an empty list on first read so they never return null. Tree lookups
 * walk rootCollection, so setRootCollection must run before any of the root-tree, location or
 * package searches, which read its childs lists without null checks. reset() clears only the
 * initialization flag, resource strings, rootTree and welcome messages, and everything else
 * survives it. No member here is synchronized.
 */
package tv.galderel.vod.data;

import java.util.ArrayList;
import java.util.Iterator;

import tv.galderel.vod.data.models.api.ApplicationSetting;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.data.models.api.EPGEvent;
import tv.galderel.vod.data.models.api.OperatorData;
import tv.galderel.vod.data.models.api.OperatorResult;
import tv.galderel.vod.data.models.api.ParentalControl;
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.data.models.api.ResourceString;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.data.models.api.Transaction;
import tv.galderel.vod.data.models.collection.CollectionSet;
import tv.galderel.vod.data.models.collection.CollectionStructure;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public final class DataStore {
    /**
     * Created when the class is initialized, so getInstance() always returns this same object; the
     * private constructor prevents any other instance.
     */
    private static final DataStore sharedInstance = new DataStore();
    /**
     * Static rather than per instance, so it sits outside the singleton's fields; it starts as
     * CREDIT_CARD and reset() leaves it as it is.
     */
    private static PaymentMethod activePaymentMethod = PaymentMethod.CREDIT_CARD;
    private SearchParams searchParams;
    private OrderDetails orderDetails;
    private Profile profile;
    private ArrayList<Asset> playlistAssets;
    /**
     * Set together with playlistAssets in setPlaylistAssets from the caller's total rather than
     * computed from the list size; the other count fields work the same way beside their lists.
     */
    private int playlistTotalCount;
    private ArrayList<Asset> rentedOwnedAssets;
    private int totalRentedOwnedCount;
    private ArrayList<Subscription> subscriptions;
    private ArrayList<Transaction> transactions;
    private int totalTransactionCount;
    private ArrayList<OperatorData> operatorData;
    private ArrayList<Device> devices;
    private Device currentDevice;
    private boolean devicesDeleteFlag;
    private ArrayList<Rating> ratings;
    /**
     * Can be changed alone through setSelectedParentalLevelCode, while setParentalControl sets
     * both this and the active code to the same value.
     */
    private String selectedParentalLevelCode;
    private String activeParentalLevelCode;
    private ParentalControl parentalControl;
    private String activeDownloadFilter;
    private DownloadSettings currentDownloadSettings;
    private ArrayList<String> debugInfoEnabledUsers;
    private ArrayList<Asset> myPlaylists;
    private ArrayList<Asset> myFavorites;
    private Asset currentPlaylist;
    private ArrayList<ApplicationSetting> applicationSettings;
    private DeviceInfo deviceInfo;
    private ArrayList<ResourceString> resourceStrings;
    private Collection rootCollection;
    private Collection activeTVCollection;
    private Asset activeMovie;
    private Asset activeMusic;
    private Asset activeShow;
    private Asset activeEpisode;
    private Asset activeChannel;
    private EPGEvent activeEvent;
    private Asset activeProgram;
    private CollectionSet activeWebLinkCollectionSet;
    private SessionInfo listenLiveSessionInfo;
    private String watchLiveURL;
    /**
     * Kept apart from rootCollection: every tree search reads rootCollection, while this field is
     * only stored, read back and nulled by reset().
     */
    private Collection rootTree;
    private CollectionStructure tree;
    private CollectionStructure tvCollection;
    private Asset currentAsset;
    private ArrayList<Asset> currentAssetPackages;
    private Asset currentSeason;
    private ArrayList<Asset> currentSeasonPackages;
    private CollectionParams activeCollectionParams;
    private String tenantJSON = "";
    private boolean applicationInitialized = false;
    /**
     * Package-private and created once; setWelcomeMessage appends to it and reset() empties it in
     * place, so the list object itself never changes.
     */
    ArrayList<DisplayMgr.WelcomeMsg> welcomeMessages = new ArrayList<>();
    private String activeLocation = "";
    /**
     * Boxed Boolean starting at false; setParentalControl copies the control's flag here, and
     * setParentalControlCurrentState can later change it without touching the stored control.
     */
    private Boolean parentalControlCurrentState = false;

    private DataStore() {
    }

    public static PaymentMethod getActivePaymentMethod() {
        return activePaymentMethod;
    }

    public static DataStore getInstance() {
        return sharedInstance;
    }

    public static void setActivePaymentMethod(PaymentMethod paymentMethod) {
        activePaymentMethod = paymentMethod;
    }

    /**
     * Depth-first, pre-order search: the node itself is tested first, then each child subtree in
     * list order, and the first hit anywhere ends the walk. A null node returns null, which also
     * ends the recursion, and each visited non-null node must have a non-null childs list.
     */
    public Collection findCollectionById(Collection collection, Integer id) {
        if (collection == null) {
            return null;
        }
        if (collection.id == id) {
            return collection;
        }
        Iterator<Collection> it = collection.childs.iterator();
        while (it.hasNext()) {
            Collection item = findCollectionById(it.next(), id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null if rootCollection has not been set, because the recursive search treats a null
     * node as no match.
     */
    public Collection findCollectionByIdInRootTree(Integer id) {
        return findCollectionById(this.rootCollection, id);
    }

    /**
     * Same walk as findCollectionById but matching on slug; both the argument and each visited
     * node's slug must be non-null, since contentEquals rejects null on either side.
     */
    public Collection findCollectionBySlug(Collection collection, String slug) {
        if (collection == null) {
            return null;
        }
        if (slug.contentEquals(collection.slug)) {
            return collection;
        }
        Iterator<Collection> it = collection.childs.iterator();
        while (it.hasNext()) {
            Collection item = findCollectionBySlug(it.next(), slug);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public Collection findCollectionBySlugInRootTree(String slug) {
        return findCollectionBySlug(this.rootCollection, slug);
    }

    /**
     * Type and slug must both match on the same node; a node with the right slug but another type
     * is passed over, and its children are still searched.
     */
    public Collection findCollectionByTypeAndSlug(Collection collection, String type, String slug) {
        if (collection == null) {
            return null;
        }
        if (type.contentEquals(collection.type) && slug.contentEquals(collection.slug)) {
            return collection;
        }
        Iterator<Collection> it = collection.childs.iterator();
        while (it.hasNext()) {
            Collection item = findCollectionByTypeAndSlug(it.next(), type, slug);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public Collection findCollectionByTypeAndSlugInRootTree(String type, String slug) {
        return findCollectionByTypeAndSlug(this.rootCollection, type, slug);
    }

    /**
     * Walks at most four levels below the root with nested loops, in the same pre-order as the
     * recursive searches, but never tests rootCollection itself. A match needs equal type and slug
     * on one node. Nodes deeper than four levels are not reached, and "" is returned on no match
     * rather than null.
     */
    public String findCollectionLocationInRootTree(String type, String slug) {
        Iterator<Collection> it = this.rootCollection.childs.iterator();
        while (it.hasNext()) {
            Collection collection = it.next();
            if (collection.type.contentEquals(type) && collection.slug.contentEquals(slug)) {
                return collection.location;
            }
            Iterator<Collection> it2 = collection.childs.iterator();
            while (it2.hasNext()) {
                Collection collection2 = it2.next();
                if (collection2.type.contentEquals(type) && collection2.slug.contentEquals(slug)) {
                    return collection2.location;
                }
                Iterator<Collection> it3 = collection2.childs.iterator();
                while (it3.hasNext()) {
                    Collection collection3 = it3.next();
                    if (collection3.type.contentEquals(type) && collection3.slug.contentEquals(slug)) {
                        return collection3.location;
                    }
                    Iterator<Collection> it4 = collection3.childs.iterator();
                    while (it4.hasNext()) {
                        Collection collection4 = it4.next();
                        if (collection4.type.contentEquals(type) && collection4.slug.contentEquals(slug)) {
                            return collection4.location;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Only top-level children whose type equals topType are entered; others are skipped along with
     * all their descendants. A top-level node matches on slug alone, while nodes on the next three
     * levels need both childType and slug. Example: with topType "nav", childType "gen" and slug
     * "packages", a root child of type nav is entered and a gen/packages node up to three levels
     * beneath it gives its location.
     */
    public String findCollectionLocationInRootTree(String topType, String childType, String slug) {
        Iterator<Collection> it = this.rootCollection.childs.iterator();
        while (it.hasNext()) {
            Collection top = it.next();
            if (top.type.contentEquals(topType)) {
                if (top.slug.contentEquals(slug)) {
                    return top.location;
                }
                Iterator<Collection> it2 = top.childs.iterator();
                while (it2.hasNext()) {
                    Collection collection = it2.next();
                    String str = collection.type;
                    if (collection.type.contentEquals(childType) && collection.slug.contentEquals(slug)) {
                        return collection.location;
                    }
                    Iterator<Collection> it3 = collection.childs.iterator();
                    while (it3.hasNext()) {
                        Collection collection2 = it3.next();
                        if (collection2.type.contentEquals(childType) && collection2.slug.contentEquals(slug)) {
                            return collection2.location;
                        }
                        Iterator<Collection> it4 = collection2.childs.iterator();
                        while (it4.hasNext()) {
                            Collection item = it4.next();
                            if (item.type.contentEquals(childType) && item.slug.contentEquals(slug)) {
                                return item.location;
                            }
                        }
                    }
                }
                continue;
            }
        }
        return "";
    }

    /**
     * Same filtered walk as the three-argument location search, returning name instead of
     * location. A top-level node is never matched itself here; only nodes one to three levels
     * below a top-level node of topType are tested.
     */
    public String findCollectionNameInRootTree(String topType, String childType, String slug) {
        Iterator<Collection> it = this.rootCollection.childs.iterator();
        while (it.hasNext()) {
            Collection top = it.next();
            if (top.type.contentEquals(topType)) {
                Iterator<Collection> it2 = top.childs.iterator();
                while (it2.hasNext()) {
                    Collection collection = it2.next();
                    if (collection.type.contentEquals(childType) && collection.slug.contentEquals(slug)) {
                        return collection.name;
                    }
                    Iterator<Collection> it3 = collection.childs.iterator();
                    while (it3.hasNext()) {
                        Collection collection2 = it3.next();
                        if (collection2.type.contentEquals(childType) && collection2.slug.contentEquals(slug)) {
                            return collection2.name;
                        }
                        Iterator<Collection> it4 = collection2.childs.iterator();
                        while (it4.hasNext()) {
                            Collection item = it4.next();
                            if (item.type.contentEquals(childType) && item.slug.contentEquals(slug)) {
                                return item.name;
                            }
                        }
                    }
                }
                continue;
            }
        }
        return "";
    }

    /**
     * Returns null if no nav/footer-mobile node exists anywhere in the tree, the root included.
     */
    public Collection findFooterCollection() {
        return findCollectionByTypeAndSlugInRootTree("nav", "footer-mobile");
    }

    /**
     * Matches on suffix, not equality: a node whose locationSlug ends with the argument counts, so
     * "sports" matches "live-sports" as well as "sports". Only three levels below the root are
     * checked, the first match in pre-order wins, and "" comes back when nothing matches;
     * setLocationFullPath stores that result.
     */
    public String findLocationFullPath(String locationSlug) {
        Iterator<Collection> it = this.rootCollection.childs.iterator();
        while (it.hasNext()) {
            Collection collection = it.next();
            if (collection.locationSlug.endsWith(locationSlug)) {
                return collection.location;
            }
            Iterator<Collection> it2 = collection.childs.iterator();
            while (it2.hasNext()) {
                Collection collection2 = it2.next();
                if (collection2.locationSlug.endsWith(locationSlug)) {
                    return collection2.location;
                }
                Iterator<Collection> it3 = collection2.childs.iterator();
                while (it3.hasNext()) {
                    Collection collection3 = it3.next();
                    if (collection3.locationSlug.endsWith(locationSlug)) {
                        return collection3.location;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Three outcomes: a null or empty key gives "", and with no strings loaded or no entry for the
     * key the key itself is returned, so untranslated keys show as their own text. When several
     * entries share the key, the first in list order wins.
     */
    public String findResourceString(String key) {
        String string = "";
        if (Helper.isNullOrEmpty(key)) {
            return string;
        }
        if (this.resourceStrings == null) {
            return key;
        }
        Iterator<ResourceString> it = this.resourceStrings.iterator();
        while (it.hasNext()) {
            ResourceString str = it.next();
            if (str.key.contentEquals(key)) {
                return str.value;
            }
        }
        return key;
    }

    /**
     * The resource list is the outer loop and the keys are the inner one, so the earliest matching
     * entry in the list wins whatever the key order: with keys {"a","b"} and entries [b, a], b's
     * value is returned. With no strings loaded keys[0] is returned, which needs at least one key.
     */
    public String findResourceString(String[] keys) {
        ArrayList<ResourceString> arrayList = this.resourceStrings;
        String string = "";
        if (arrayList == null) {
            return keys[0];
        }
        Iterator<ResourceString> it = arrayList.iterator();
        while (it.hasNext()) {
            ResourceString str = it.next();
            for (String key : keys) {
                if (str.key.contentEquals(key)) {
                    return str.value;
                }
            }
        }
        // No entry matched any key, so the keys are joined with no separator: {"x","y"} yields
        // "xy".
        for (String str2 : keys) {
            string = string + str2;
        }
        return string;
    }

    /**
     * orderDetails is created only by setActiveAssetId or setActivePayPlanId, so calling this
     * before either of them throws NullPointerException.
     */
    public int getActiveAssetId() {
        return this.orderDetails.assetId;
    }

    public Asset getActiveChannel() {
        return this.activeChannel;
    }

    public CollectionParams getActiveCollectionParams() {
        return this.activeCollectionParams;
    }

    /**
     * Fills in the default filter name on first read, and after setActiveDownloadFilter(null) the
     * next read brings the default back.
     */
    public String getActiveDownloadFilter() {
        if (this.activeDownloadFilter == null) {
            this.activeDownloadFilter = "_All_Downloads_";
        }
        return this.activeDownloadFilter;
    }

    public Asset getActiveEpisode() {
        return this.activeEpisode;
    }

    public EPGEvent getActiveEvent() {
        return this.activeEvent;
    }

    public String getActiveLocation() {
        return this.activeLocation;
    }

    public Asset getActiveMovie() {
        return this.activeMovie;
    }

    public Asset getActiveMusic() {
        return this.activeMusic;
    }

    public String getActiveParentalLevelCode() {
        return this.activeParentalLevelCode;
    }

    public Asset getActiveProgram() {
        return this.activeProgram;
    }

    public Asset getActiveShow() {
        return this.activeShow;
    }

    public Collection getActiveTVCollection() {
        return this.activeTVCollection;
    }

    public CollectionSet getActiveWebLinkCollectionSet() {
        return this.activeWebLinkCollectionSet;
    }

    /**
     * Path followed: root children of type nav with slug mobile-menu, then their gen/packages
     * children, then any child with slug all-packages regardless of type. The loops never break,
     * so when several nodes qualify the last one seen is returned. With no match a new empty
     * Collection comes back instead of null, and that object is not part of the tree.
     */
    public Collection getAllPackagesCollection() {
        Collection collection = new Collection();
        Collection collection2 = collection;
        Iterator<Collection> it = getRootCollection().childs.iterator();
        while (it.hasNext()) {
            Collection child = it.next();
            if (child.type.contentEquals("nav") && child.slug.contentEquals("mobile-menu")) {
                Iterator<Collection> it2 = child.childs.iterator();
                while (it2.hasNext()) {
                    Collection button = it2.next();
                    if (button.type.contentEquals("gen") && button.slug.contentEquals("packages")) {
                        Iterator<Collection> it3 = button.childs.iterator();
                        while (it3.hasNext()) {
                            Collection b = it3.next();
                            if (b.slug.contentEquals("all-packages")) {
                                collection2 = b;
                            }
                        }
                    }
                }
            }
        }
        return collection2;
    }

    public ArrayList<ApplicationSetting> getApplicationSettings() {
        return this.applicationSettings;
    }

    public Asset getCurrentAsset() {
        return this.currentAsset;
    }

    public ArrayList<Asset> getCurrentAssetPackages() {
        return this.currentAssetPackages;
    }

    public Device getCurrentDevice() {
        return this.currentDevice;
    }

    public DownloadSettings getCurrentDownloadSettings() {
        return this.currentDownloadSettings;
    }

    public Asset getCurrentPlaylist() {
        return this.currentPlaylist;
    }

    public Asset getCurrentSeason() {
        return this.currentSeason;
    }

    public ArrayList<Asset> getCurrentSeasonPackages() {
        return this.currentSeasonPackages;
    }

    /**
     * Creates placeholder details on first read so an object is always returned: every field is
     * "N/A" except the OS, which is "Android". setDeviceInfo later overwrites all seven fields on
     * this same object, so a reference obtained here sees the new values.
     */
    public DeviceInfo getDeviceInfo() {
        if (this.deviceInfo == null) {
            this.deviceInfo = new DeviceInfo();
            this.deviceInfo.deviceName = "N/A";
            this.deviceInfo.deviceFingerprint = "N/A";
            this.deviceInfo.deviceOs = "Android";
            this.deviceInfo.deviceOsVersion = "N/A";
            this.deviceInfo.deviceModel = "N/A";
            this.deviceInfo.deviceType = "N/A";
            this.deviceInfo.deviceVendor = "N/A";
        }
        return this.deviceInfo;
    }

    public ArrayList<Device> getDevices() {
        return this.devices;
    }

    public boolean getDevicesDeleteFlag() {
        return this.devicesDeleteFlag;
    }

    public SessionInfo getListenLiveSessionInfo() {
        return this.listenLiveSessionInfo;
    }

    /**
     * This and the other lazy list getters return the stored list itself, so adding to it changes
     * the store. A setter given null leaves the field null only until the next read here, which
     * puts a fresh empty list in its place.
     */
    public ArrayList<Asset> getMyFavorites() {
        if (this.myFavorites == null) {
            this.myFavorites = new ArrayList<>();
        }
        return this.myFavorites;
    }

    public ArrayList<Asset> getMyPlaylists() {
        if (this.myPlaylists == null) {
            this.myPlaylists = new ArrayList<>();
        }
        return this.myPlaylists;
    }

    public ArrayList<OperatorData> getOperatorData() {
        if (this.operatorData == null) {
            this.operatorData = new ArrayList<>();
        }
        return this.operatorData;
    }

    public OrderDetails getOrderDetails() {
        return this.orderDetails;
    }

    public ParentalControl getParentalControl() {
        return this.parentalControl;
    }

    public Boolean getParentalControlCurrentState() {
        return this.parentalControlCurrentState;
    }

    public ArrayList<Asset> getPlaylistAssets() {
        if (this.playlistAssets == null) {
            this.playlistAssets = new ArrayList<>();
        }
        return this.playlistAssets;
    }

    public Profile getProfile() {
        return this.profile;
    }

    public ArrayList<Rating> getRatings() {
        return this.ratings;
    }

    public ArrayList<Asset> getRentedOwnedAssets() {
        if (this.rentedOwnedAssets == null) {
            this.rentedOwnedAssets = new ArrayList<>();
        }
        return this.rentedOwnedAssets;
    }

    public ArrayList<ResourceString> getResourceStrings() {
        return this.resourceStrings;
    }

    public Collection getRootCollection() {
        return this.rootCollection;
    }

    public Collection getRootTree() {
        return this.rootTree;
    }

    public SearchParams getSearchParams() {
        return this.searchParams;
    }

    public String getSelectedParentalLevelCode() {
        return this.selectedParentalLevelCode;
    }

    public ArrayList<Subscription> getSubscriptions() {
        if (this.subscriptions == null) {
            this.subscriptions = new ArrayList<>();
        }
        return this.subscriptions;
    }

    public String getTenantJSON() {
        return this.tenantJSON;
    }

    public int getTotalRentedOwnedCount() {
        return this.totalRentedOwnedCount;
    }

    public int getTotalTransactionCount() {
        return this.totalTransactionCount;
    }

    public ArrayList<Transaction> getTransactions() {
        if (this.transactions == null) {
            this.transactions = new ArrayList<>();
        }
        return this.transactions;
    }

    public CollectionStructure getTree() {
        return this.tree;
    }

    public CollectionStructure getTvCollection() {
        return this.tvCollection;
    }

    public String getWatchLiveURL() {
        return this.watchLiveURL;
    }

    public ArrayList<DisplayMgr.WelcomeMsg> getWelcomeMessage() {
        return this.welcomeMessages;
    }

    public int getplaylistTotalCount() {
        return this.playlistTotalCount;
    }

    public boolean isApplicationInitialized() {
        return this.applicationInitialized;
    }

    /**
     * Returns true when the email exactly matches an entry in the configured list, or when it
     * equals one fixed address that is accepted even if no list was set. email must be non-null,
     * because contentEquals is called on it even when the list is absent.
     */
    public boolean isDebugInfoEnabledForUser(String email) {
        boolean returnValue = false;
        if (this.debugInfoEnabledUsers != null) {
            Iterator<String> it = this.debugInfoEnabledUsers.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (it.next().contentEquals(email)) {
                        returnValue = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (email.contentEquals("debuguser@mail.example")) {
            return true;
        }
        return returnValue;
    }

    /**
     * Only these four pieces of state are cleared; profile, collections, purchases, parental
     * settings and the static payment method keep their values. resourceStrings is emptied in
     * place, so a list passed to setResourceStrings is emptied as well, and findResourceString
     * then falls back to keys because the list is empty but not null.
     */
    public void reset() {
        this.applicationInitialized = false;
        if (!Helper.isNullOrEmpty(this.resourceStrings)) {
            this.resourceStrings.clear();
        }
        this.rootTree = null;
        this.welcomeMessages.clear();
    }

    /**
     * Creates the shared OrderDetails on first use and keeps it; setActivePayPlanId writes into
     * the same object, so an asset id and a pay plan id set in either order end up together.
     */
    public void setActiveAssetId(int assetId) {
        if (this.orderDetails == null) {
            this.orderDetails = new OrderDetails();
        }
        this.orderDetails.assetId = assetId;
    }

    public void setActiveChannel(Asset asset) {
        this.activeChannel = asset;
    }

    /**
     * Needs setActiveCollectionParams to have run first, since only that method creates the params
     * object; otherwise this throws NullPointerException.
     */
    public void setActiveCollectionGenre(String activeGenre) {
        this.activeCollectionParams.activeGenre = activeGenre;
    }

    /**
     * Reuses the existing params object. An empty genre keeps the previous genre, so (12, "")
     * changes only the count; a null genre throws because isEmpty is called on it.
     */
    public void setActiveCollectionParams(int assetCount, String activeGenre) {
        if (this.activeCollectionParams == null) {
            this.activeCollectionParams = new CollectionParams();
        }
        this.activeCollectionParams.assetCount = assetCount;
        if (!activeGenre.isEmpty()) {
            this.activeCollectionParams.activeGenre = activeGenre;
        }
    }

    public void setActiveDownloadFilter(String filter) {
        this.activeDownloadFilter = filter;
    }

    public void setActiveEpisode(Asset asset) {
        this.activeEpisode = asset;
    }

    public void setActiveEvent(EPGEvent asset) {
        this.activeEvent = asset;
    }

    public void setActiveMovie(Asset asset) {
        this.activeMovie = asset;
    }

    public void setActiveMusic(Asset asset) {
        this.activeMusic = asset;
    }

    public void setActiveParentalLevelCode(String code) {
        this.activeParentalLevelCode = code;
    }

    public void setActivePayPlanId(int payPlanId) {
        if (this.orderDetails == null) {
            this.orderDetails = new OrderDetails();
        }
        this.orderDetails.payPlanId = payPlanId;
    }

    public void setActiveProgram(Asset asset) {
        this.activeProgram = asset;
    }

    public void setActiveShow(Asset asset) {
        this.activeShow = asset;
    }

    public void setActiveTVCollection(Collection collection) {
        this.activeTVCollection = collection;
    }

    public void setActiveWebLinkCollectionSet(CollectionSet activeWebLinkCollectionSet) {
        this.activeWebLinkCollectionSet = activeWebLinkCollectionSet;
    }

    /**
     * One-way setter; only reset() sets the flag back to false.
     */
    public void setApplicationInitializeFlag() {
        this.applicationInitialized = true;
    }

    public void setApplicationSettings(ArrayList<ApplicationSetting> applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    /**
     * The net effect is that currentAsset refers to the caller's own asset object, which
     * setCurrentAssetChilds later changes in place.
     */
    public void setCurrentAsset(Asset asset) {
        this.currentAsset = null;
        this.currentAsset = new Asset();
        this.currentAsset = asset;
    }

    /**
     * Writes into the asset last given to setCurrentAsset, so the caller's object sees the new
     * children; currentAsset must be non-null.
     */
    public void setCurrentAssetChilds(ArrayList<Asset> assets) {
        this.currentAsset.childs = assets;
    }

    public void setCurrentAssetPackages(ArrayList<Asset> currentAssetPackages) {
        this.currentAssetPackages = null;
        this.currentAssetPackages = new ArrayList<>();
        this.currentAssetPackages = currentAssetPackages;
    }

    /**
     * Always stores the argument, null included, whatever was held before.
     */
    public void setCurrentDevice(Device device) {
        if (this.currentDevice == null) {
            this.currentDevice = device;
        }
        this.currentDevice = device;
    }

    public void setCurrentDownloadSettings(DownloadSettings currentDownloadSettings) {
        this.currentDownloadSettings = currentDownloadSettings;
    }

    public void setCurrentPlaylist(Asset asset) {
        this.currentPlaylist = asset;
    }

    /**
     * currentPlaylist must be set first; the children are written into that shared Asset object.
     */
    public void setCurrentPlaylistChilds(ArrayList<Asset> assets) {
        this.currentPlaylist.childs = assets;
    }

    /**
     * Leaves currentSeason referring to the argument itself; setCurrentSeasonChilds then changes
     * that same object.
     */
    public void setCurrentSeason(Asset currentSeason) {
        this.currentSeason = null;
        this.currentSeason = new Asset();
        this.currentSeason = currentSeason;
    }

    public void setCurrentSeasonChilds(ArrayList<Asset> childs) {
        this.currentSeason.childs = childs;
    }

    public void setCurrentSeasonPackages(ArrayList<Asset> currentSeasonPackages) {
        this.currentSeasonPackages = null;
        this.currentSeasonPackages = new ArrayList<>();
        this.currentSeasonPackages = currentSeasonPackages;
    }

    public void setDebugInfoEnabledUsers(ArrayList<String> users) {
        this.debugInfoEnabledUsers = users;
    }

    public void setDeviceInfo(String deviceName, String deviceFingerprint, String deviceOs, String deviceOsVersion, String deviceModel, String deviceType, String deviceVendor) {
        if (this.deviceInfo == null) {
            this.deviceInfo = new DeviceInfo();
        }
        this.deviceInfo.deviceName = deviceName;
        this.deviceInfo.deviceFingerprint = deviceFingerprint;
        this.deviceInfo.deviceOs = deviceOs;
        this.deviceInfo.deviceOsVersion = deviceOsVersion;
        this.deviceInfo.deviceModel = deviceModel;
        this.deviceInfo.deviceType = deviceType;
        this.deviceInfo.deviceVendor = deviceVendor;
    }

    /**
     * The stored list is the caller's list itself; updateCurrentDevice later replaces entries in
     * it, so the caller's list changes too.
     */
    public void setDevices(ArrayList<Device> devices) {
        if (this.devices == null) {
            this.devices = new ArrayList<>();
        }
        this.devices = devices;
    }

    public void setDevicesDeleteFlag(boolean devicesDeleteFlag) {
        this.devicesDeleteFlag = devicesDeleteFlag;
    }

    public void setListenLiveSessionInfo(SessionInfo listenLiveSessionInfo) {
        this.listenLiveSessionInfo = listenLiveSessionInfo;
    }

    /**
     * Resolves the slug through findLocationFullPath, so activeLocation becomes "" when no node's
     * locationSlug ends with it.
     */
    public void setLocationFullPath(String locationSlug) {
        this.activeLocation = findLocationFullPath(locationSlug);
    }

    public void setMyFavorites(ArrayList<Asset> myFavorites) {
        this.myFavorites = myFavorites;
    }

    public void setMyPlaylists(ArrayList<Asset> myPlaylists) {
        this.myPlaylists = myPlaylists;
    }

    /**
     * Stores result.userOperators directly; the raw cast needs that object to be an ArrayList at
     * runtime, and a null value leaves getOperatorData to supply an empty list later.
     */
    public void setOperatorData(OperatorResult result) {
        if (this.operatorData == null) {
            this.operatorData = new ArrayList<>();
        }
        this.operatorData = (ArrayList) result.userOperators;
    }

    /**
     * getRatings() must already be non-null, and so must parentalControl. The code of the last
     * rating whose id equals parentalRatingId is used, or "" if none matches. Both the active and
     * the selected level codes are set to it, and the current state is copied from the control's
     * own flag.
     */
    public void setParentalControl(ParentalControl parentalControl) {
        if (this.parentalControl == null) {
            this.parentalControl = new ParentalControl();
        }
        this.parentalControl = parentalControl;
        String str = "";
        Iterator<Rating> it = getRatings().iterator();
        while (it.hasNext()) {
            Rating rating = it.next();
            if (rating.id == parentalControl.parentalRatingId) {
                str = rating.code;
            }
        }
        this.activeParentalLevelCode = str;
        this.selectedParentalLevelCode = this.activeParentalLevelCode;
        // The state is copied once; later changes through setParentalControlCurrentState do not
        // write back into the control object.
        this.parentalControlCurrentState = this.parentalControl.parentalControl;
    }

    /**
     * Returns its argument so a caller can store and use the new state in one expression.
     */
    public Boolean setParentalControlCurrentState(Boolean parentalControlState) {
        this.parentalControlCurrentState = parentalControlState;
        return parentalControlState;
    }

    /**
     * Replaces the list and its total in one call so the two stay paired; the argument list is
     * stored as is.
     */
    public void setPlaylistAssets(ArrayList<Asset> playlistAssets, int total) {
        if (this.playlistAssets == null) {
            this.playlistAssets = new ArrayList<>();
        }
        this.playlistAssets = playlistAssets;
        this.playlistTotalCount = total;
    }

    public void setProfile(Profile profile) {
        if (this.profile == null) {
            this.profile = new Profile();
        }
        this.profile = profile;
    }

    public void setRatings(ArrayList<Rating> ratings) {
        if (this.ratings == null) {
            this.ratings = new ArrayList<>();
        }
        this.ratings = ratings;
    }

    public void setRentedOwnedAssets(ArrayList<Asset> assets, int total) {
        if (this.rentedOwnedAssets == null) {
            this.rentedOwnedAssets = new ArrayList<>();
        }
        this.rentedOwnedAssets = assets;
        this.totalRentedOwnedCount = total;
    }

    public void setResourceStrings(ArrayList<ResourceString> resourceStrings) {
        this.resourceStrings = resourceStrings;
    }

    public void setRootCollection(Collection rootCollection) {
        this.rootCollection = rootCollection;
    }

    /**
     * Whatever was stored before, the field ends up as item, null included.
     */
    public void setRootTree(Collection item) {
        if (this.rootTree == null) {
            this.rootTree = new Collection(0, null, null);
            this.rootTree.childs = new ArrayList<>();
        }
        this.rootTree = item;
    }

    /**
     * Updates the one SearchParams object in place, so a reference taken from getSearchParams
     * reflects the new phrase and count.
     */
    public void setSearchParams(String phrase, int totalCount) {
        if (this.searchParams == null) {
            this.searchParams = new SearchParams();
        }
        this.searchParams.phrase = phrase;
        this.searchParams.totalCount = totalCount;
    }

    public void setSelectedParentalLevelCode(String selectedParentalLevelCode) {
        this.selectedParentalLevelCode = selectedParentalLevelCode;
    }

    public void setSubscriptions(ArrayList<Subscription> subscriptions) {
        if (this.subscriptions == null) {
            this.subscriptions = new ArrayList<>();
        }
        this.subscriptions = subscriptions;
    }

    public void setTVCollection(CollectionStructure collection) {
        this.tvCollection = collection;
    }

    public void setTenantJSON(String json) {
        this.tenantJSON = "";
        this.tenantJSON = json;
    }

    /**
     * Like setRentedOwnedAssets, the total is the caller's figure kept beside the list, not the
     * list's size.
     */
    public void setTransactions(ArrayList<Transaction> transactions, int total) {
        if (this.transactions == null) {
            this.transactions = new ArrayList<>();
        }
        this.transactions = transactions;
        this.totalTransactionCount = total;
    }

    public void setTree(CollectionStructure tree) {
        this.tree = tree;
    }

    public void setWatchLiveURL(String watchLiveURL) {
        this.watchLiveURL = watchLiveURL;
    }

    /**
     * Appends rather than replaces and keeps duplicates; the list grows until reset() clears it.
     */
    public void setWelcomeMessage(DisplayMgr.WelcomeMsg item) {
        this.welcomeMessages.add(item);
    }

    /**
     * Finds the position by id and replaces that entry. The loop consumes one device per step and
     * stops on the first id match, so for ids [5, 7, 9] and a new device with id 7 it stops with
     * index 1. If no id matches, index ends equal to the list size and set throws
     * IndexOutOfBoundsException; devices must also be non-null.
     */
    public void updateCurrentDevice(Device newDevice) {
        int index = 0;
        Iterator<Device> it = this.devices.iterator();
        while (it.hasNext() && it.next().id != newDevice.id) {
            index++;
        }
        this.devices.set(index, newDevice);
    }

    /**
     * Held statically in activePaymentMethod, not per instance.
     */
    public enum PaymentMethod {
        CREDIT_CARD,
        DEBIT_ORDER
    }

    /**
     * These nested classes are inner, not static, so each instance is tied to a DataStore; outside
     * code must write DataStore.getInstance().new CollectionParams(), while the setters here
     * create them directly.
     */
    public class CollectionParams {
        public String activeGenre;
        public int assetCount;

        public CollectionParams() {
        }
    }

    /**
     * Filled either with placeholders by getDeviceInfo or with real values by setDeviceInfo; only
     * one instance is ever kept.
     */
    public class DeviceInfo {
        public String deviceFingerprint;
        public String deviceModel;
        public String deviceName;
        public String deviceOs;
        public String deviceOsVersion;
        public String deviceType;
        public String deviceVendor;

        public DeviceInfo() {
        }
    }

    /**
     * Shared target of setActiveAssetId and setActivePayPlanId; getActiveAssetId reads assetId
     * from it.
     */
    public class OrderDetails {
        public int assetId;
        public int payPlanId;

        public OrderDetails() {
        }
    }

    /**
     * Holds the last phrase and total result count passed to setSearchParams.
     */
    public class SearchParams {
        public String phrase;
        public int totalCount;

        public SearchParams() {
        }
    }
}
