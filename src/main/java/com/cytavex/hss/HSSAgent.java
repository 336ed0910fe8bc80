/*
 * Sets up and exposes one agent per process for a natively licensed media security library.
 * initialize() installs a license key, builds the agent, and publishes it in sInstance only if the
 * constructor's checks pass. The constructor checks its arguments and the current process, then
 * runs a native license check. It then starts the crypto, request, clock, connection, stats,
 * authentication, feature, library, DRM, download and check-in managers in a fixed order, and
 * registers connectivity receivers and a background handler thread. Many static accessors reach
 * those managers and throw IllegalStateException until the agent exists. License requests go to an
 * optional delegate, and their numbered callbacks wait in a shared map until
 * processLicenseResponse consumes them.
 */
package com.cytavex.hss;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.key.LgyKeyTool;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.CryptoManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSSAgent {


    /**
     * Bit flags, each a distinct power of two, so one mask from getSupportedDrmAgents can hold
     * several; that mask carries at most one of the three DRM_WIDEVINE_LEVEL_* bits.
     */
    public static final int  		DRM_PLAYREADY_1_2 	= 0x1;
    public static final int  		DRM_MARLIN 			= 0x2;
    public static final int  		DRM_VERIMATRIX 		= 0x4;
    public static final int  		DRM_WIDEVINE_LEVEL_3= 0x8;
    public static final int         DRM_PLAYREADY_3_0   = 0x10;
    public static final int         DRM_WIDEVINE_LEVEL_2= 0x20;
    public static final int         DRM_WIDEVINE_LEVEL_1= 0x40;

    /**
     * Codes stored in initializeFailedReason when construction fails; the native license check's
     * nonzero result is stored there unchanged, and initialize() uses -1 for any other failure.
     */
    public static final int HSS_FAILED_NO_LICENSE_KEY = 1;
    public static final int HSS_FAILED_NO_LICENSE = 2;
    public static final int HSS_FAILED_EXPIRED = 3;
    public static final int HSS_FAILED_WRONG_PARAMETERS = 4;
    public static final int HSS_FAILED_CORRUPTED = 5;
    public static final int HSS_FAILED_WRONG_APK_SIGNATURE = 6;
    public static final int HSS_FAILED_WRONG_PROCESS = 7;

    static final boolean				loggingEnabled		= true;
    /**
     * Compile-time switch for the level probe in getSupportedDrmAgents; when false, hasWidevine is
     * false and the mask never gets a DRM_WIDEVINE_LEVEL_* bit.
     */
    static final boolean				widevineCheckEnabled= true;


    private static HSSAgent             sInstance           = null;
    /**
     * Static so it outlives a failed construction and can be read through
     * getInitializeFailedReason after initialize() returns false; 0 means nothing has been
     * recorded.
     */
    private static int					initializeFailedReason = 0;

    /**
     * Created last in the constructor; getSupportedDrmAgents posts its probe here so the calling
     * thread can wait for it with a timeout.
     */
    private HandlerThread 				handlerThread 		= null;
    private Handler						handler				= null;

    protected HSSParams 				mParams 			= null;

    protected HSSSecurityHandler 		mSecurityHandler 	= null;

    /**
     * -1 means not computed yet; the first getSupportedDrmAgents call replaces it with a mask, or
     * with 0 if the wait ends without a result, and later calls return the cached value.
     */
    private int 						supportedDrmAgents 	= -1;

    static boolean                      stateReady          = false;
    Context                             appContext          = null;
    protected DrmHandler mDrmHandler;

    /**
     * When null, sendLicenseRequest stores no callback and simply returns true.
     */
    private static     HSSLicenseAcquisitionDeledate licenseAcquisitionDelegate    = null;
    /**
     * Ids start at 1 and grow by one for each request handed to the delegate; they change only
     * while requestLock is held.
     */
    private static     int								  nextRequestId             = 1;
    private static     Object                             requestLock               = new Object ();
    /**
     * Maps each request id to its callback from sendLicenseRequest until processLicenseResponse
     * removes it; every shown access happens under requestLock.
     */
    private static     HashMap<Integer,ParameterRunnable> pendingRequests           = new HashMap<Integer, ParameterRunnable>();


    static {
        // load libraries

        String[][] testParams = new String[1][];
        testParams[0] = new String[] {"test", "2"};
        try {
            // The shared C++ runtime is loaded ahead of the other three libraries, and all four
            // load in this static initializer before any native method of the class can be called.
            System.loadLibrary("c++_shared");
            System.loadLibrary("lgykeytool");
            System.loadLibrary("lgys");
            System.loadLibrary("lgyhss");
        }
        catch (Exception e) {

        }
    }

    /**
     * Reflective handle to the platform's hidden system-properties class, or null when it cannot
     * be found; getSystemProperty depends on it.
     */
    private static final Class<?> systemPropertiesClass = loadSystemPropertiesClass();

    // to initialize, please use class HSSApplication or do it manually as follows:
    // - get the license
    // - get HSSSecurityHandler from HSSApp
    // - get a set of parameters (HSSParams)

    private HSSAgent(Context ctx, HSSParams params, HSSSecurityHandler handler) {

        mParams = params;
        mSecurityHandler = handler;

        // Each failed check stores a code in the static initializeFailedReason before throwing, so
        // initialize() can catch the exception and still report why construction failed.
        if (ctx == null) {
            initializeFailedReason = HSS_FAILED_WRONG_PARAMETERS;
            throw new IllegalArgumentException("Context must not be null");
        }

        // Rejects secondary processes of the same app; isMainProcess decides which process counts
        // as main.
        if (!isMainProcess(ctx)) {
            initializeFailedReason = HSS_FAILED_WRONG_PROCESS;
            throw new IllegalStateException("HSS cannot be initialized from a secondary process");
        }

        if (mParams == null) {
            initializeFailedReason = HSS_FAILED_WRONG_PARAMETERS;
            throw new IllegalArgumentException("A HSSParams instance must be provided");
        }

        stateReady = false;

        if (mSecurityHandler == null) {
            initializeFailedReason = HSS_FAILED_WRONG_PARAMETERS;
            throw new IllegalArgumentException("A HSSSecurityHandler instance must be provided");
        }

        // Only the application context is kept and handed to the managers, so an activity passed
        // in as ctx is not retained.
        appContext = ctx.getApplicationContext();


        HSSLog.d(HSSAgent.class.getSimpleName(),
                "files dir: "+ appContext.getFilesDir().toString());

        // check license
        int result = check_context(appContext.getPackageName(), Build.MODEL, appContext.getFilesDir().toString());

        // Any nonzero result from the native check is kept unchanged as the failure reason, and
        // construction stops before any manager is created.
        if (result != 0) {
            // we don't have a valid license
            initializeFailedReason = result;
            throw new IllegalStateException("No valid license found");
        }

        // we are in!

        final String gps = appContext.getFilesDir().getAbsolutePath() + File.separator + "hss";

        // initialize CryptoManager
        try {
            // The crypto store is placed in an hss subdirectory of the app's files directory.
            CryptoManager.initialize(appContext, gps);
        }
        catch (Exception e) {
            // An IllegalStateException whose message mentions DataLib is treated as a wrong APK
            // signature; every other exception is recorded as HSS_FAILED_CORRUPTED.
            if (e instanceof IllegalStateException && e.getMessage() != null && e.getMessage().contains("DataLib")) {
                initializeFailedReason = HSS_FAILED_WRONG_APK_SIGNATURE;
            }
            else {
                // This failure aborts construction, and initialize() reports the recorded code.
                initializeFailedReason = HSS_FAILED_CORRUPTED;
            }
            e.printStackTrace();
            Log.e(HSSAgent.class.getSimpleName(), "Could not initialize CryptoManager");
            throw new IllegalStateException("Could not initialize CryptoManager", e);
        }

        // Create Request Manager instance
        RequestManager.initialize(appContext,mParams.certStoreResource);
        HSSRequestCategoryHandler categoryHandler = new HSSRequestCategoryHandler(mParams.downloadThreads);
        RequestManager.getInstance().setCategoryHandler(categoryHandler);

        // init all other managers
        // create clock manager first
        HSSClockManager.initialize();

        // checking network connectivity
        HSSConnectionManager.initialize(appContext);

        // loading stats parameters
        HSSStatsManager.initialize(appContext, this);

        // Managers receive this agent directly because sInstance is set only after the constructor
        // returns, so the static accessors would still throw at this point.
        HSSAuthentManager.initialize(appContext, this);
        FeatureFlags.init(appContext, this);
        HSSRequestManager.initialize(this);
        HSSLibraryManager.initialize(this, mParams);
        PK12DRMHandler.initialize(appContext);
        // Read only after initialize on the previous line has created the instance.
        mDrmHandler = PK12DRMHandler.getInstance();
        HSSDownloadManager.initialize(appContext, this);
        CheckinManager.init(appContext,this);


        // register connection change receiver
        try {
            // A failed registration is only logged and does not abort construction, unlike the
            // failures above.
            appContext.registerReceiver(ConnectionChangeReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        catch (Exception e) {
            HSSLog.e(HSSAgent.class.getSimpleName(), "could not register ConnectionChangeReceiver: " + e.getMessage());
            e.printStackTrace();
        }

        // Device idle mode changes exist only from API 23, so this second filter is registered
        // only on those versions, on the same receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                appContext.registerReceiver(ConnectionChangeReceiver.getInstance(), new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
            }
            catch (Exception e) {
                HSSLog.e(HSSAgent.class.getSimpleName(), "could not register ConnectionChangeReceiver for idle mode change: " + e.getMessage());
                e.printStackTrace();
            }
        }


        // create the handlerThread later used to execute runnables
        handlerThread = new HandlerThread("HSSAgentHandler");
        // As a daemon, the thread does not keep the JVM alive; its looper exists only after
        // start(), so the Handler is built afterwards.
        handlerThread.setDaemon(true);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Finds the running-process entry whose pid matches this process and returns whether its name
     * equals the package name, which is the app's default process name. For example, an entry
     * named with a ":sync" suffix gives false. If the list is not empty but holds no entry for our
     * pid, the result is false. A null or empty list is treated as the main process.
     */
    private static boolean isMainProcess(Context appContext) {
        HSSLog.d("HSSAgent", "checking process.... package name is " + appContext.getPackageName());
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null && procInfos.size() > 0) {
            HSSLog.d("HSSAgent", "checking process... " + procInfos.size() + " running processes");
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    if (processInfo.processName.equals(appContext.getPackageName())) {
                        HSSLog.d("HSSAgent", "checking process... we are in main process");
                        return true;
                    }
                    else {
                        HSSLog.d("HSSAgent", "checking process... current process is not main: " + processInfo.processName);
                        return false;
                    }
                }
            }
            return false;
        }
        else {
            HSSLog.d("HSSAgent", "checking process... could not get processes, assume main");
        }
        return true;
    }


    // static singleton methods

    public static String		getBuildVersion() {
        // Fixed text, unlike getVersion, which prefers the version reported by the native library.
        return "HSS 5.0.12";
    }

    /**
     * Throws IllegalStateException until initialize() has succeeded and the stats manager exists.
     */
    public static void addLineOfStats(int hssEventCode, Map<String, String> statsData) {
        if (sInstance == null || HSSStatsManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        HSSStatsManager.getInstance().addLineToStats(hssEventCode, statsData);
    }

    /**
     * These package-level wrappers pass native configuration values to other classes in this
     * package.
     */
    static String getHssUrl() {
        return hss_url();
    }
    static String getHssServiceId() {
        return hss_service_id();
    }

    static boolean      isNativeRootAllowed() {
        return is_root_allowed();
    }
    static native String    checkin_url();
    static native int		checkin_frequency();

    static int getFingerprintFrequency() {
        return fingerprint_frequency();
    }

    static int getFingerprintTolerance() {
        return fingerprint_tolerance();
    }

    /**
     * The guard requires the agent and the connection manager; the clock manager then performs the
     * resync.
     */
    public static void forceTimeResync() {
        if (sInstance == null || HSSConnectionManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        HSSClockManager.getInstance().resync();
    }

    static boolean isFingerprintMandatory() {
        return fingerprint_mandatory();
    }

    /**
     * Returns the hashed device id held by the authentication manager.
     */
    public static String        getA() {
        if (sInstance == null || HSSAuthentManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSAuthentManager.getInstance().getHashedDeviceId();
    }
    public static HSSAccountManager     getAccountManager() {
        if (sInstance == null || HSSAccountManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSAccountManager.getInstance();
    }

    public static String getClient() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return client();
    }

    public static HSSConnectionManager  getConnectionManager() {
        if (sInstance == null || HSSConnectionManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSConnectionManager.getInstance();
    }
    public static Date          getDate() {
        if (sInstance == null || HSSConnectionManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSClockManager.getInstance().getDate();
    }
    /**
     * Returns null instead of throwing when the authentication manager reports that the stored id
     * is unavailable.
     */
    public static String		getDeviceId() {
        if (sInstance == null || HSSAuthentManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        try {
            return HSSAuthentManager.getInstance().getStoredDeviceId();
        }
        catch (DeviceIdUnavailableException e) {
            return null;
        }
    }
    public static HSSDownloadManager	getDownloadManager() throws IllegalStateException {
        if (sInstance == null || HSSConnectionManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSDownloadManager.getInstance();
    }
    public static int					getInitializeFailedReason() {
        return initializeFailedReason;
    }

    /**
     * Unlike the guarded accessors, this never throws and returns null before initialization.
     */
    public static HSSAgent				getInstance() {
        return sInstance;
    }
    public static HSSRequestManager     getRequestManager() throws IllegalStateException {
        if (sInstance == null || HSSConnectionManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSRequestManager.getInstance();
    }
    public static String				getRomId() {
        if (sInstance == null || HSSAuthentManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSAuthentManager.getInstance().getDeviceInfoString();
    }

    public static long					getTime() {
        if (sInstance == null || HSSConnectionManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        return HSSClockManager.getInstance().getTime();
    }

    /**
     * Normalizes the stored id by upper-casing it and removing colons, so ab:cd:01 becomes ABCD01;
     * any exception, including an unavailable id, gives null.
     */
    public static String                getVerimatrixUniqueId() {
        if (sInstance == null || HSSAuthentManager.getInstance() == null) {
            throw new IllegalStateException();
        }
        try {
            return HSSAuthentManager.getInstance().getStoredDeviceId().toUpperCase().replace(":", "");
        }
        catch (Exception e) {
            return null;
        }
    }

    // native methods
    private static native String	client_version();
    static native String	client();
    static boolean hasLocalCertificates() {
        return local_certificates();
    }

    /**
     * Uses the native client version when it is non-empty and otherwise falls back to the fixed
     * build text; client() is appended in both cases.
     */
    public static String				getVersion() {
        if (!TextUtils.isEmpty(client_version())) {
            return "HSS " + client_version() + " for " + client();
        }
        else {
            return "HSS 5.0.12 for " + client();
        }
    }

    static int getStatsLevel() {
        return stats_level();
    }

    private static native String	hss_url();
    private static native String	hss_service_id();
    private static native boolean   is_root_allowed();
    private static native boolean   is_tv_output_allowed();
    static       boolean isNativeTvOutputAllowed() {
        return is_tv_output_allowed();
    }
    private static native boolean   local_certificates();
    private static native boolean 	is_playready_allowed();
    private static native boolean 	is_marlin_allowed();
    private static native boolean   is_verimatrix_allowed();
    private static native boolean   fingerprint_mandatory();
    private static native int       fingerprint_tolerance();
    private static native boolean   are_stats_after_premium_content();
    static       boolean    areStatsAfterPremiumContent() { return are_stats_after_premium_content(); }

    private static native int       fingerprint_frequency();
    private static native int       stats_level();
    static native String    time_server_url();
    static native int       time_update_frequency();

    static native boolean   is_hd_root_allowed();
    static native boolean   is_hd_sw_drm_allowed();
    static native boolean   is_hd_root_overridable();
    static native long      get_hd_root_max_pixels();
    static native long      get_hd_root_max_bitrate();
    /**
     * Returns 0 when the license check passes; the constructor treats any other value as the
     * failure code.
     */
    private static native int		check_context(String packageName, String model, String path);


    /**
     * Returns true at once if an agent already exists, so repeated calls do not rebuild it. The
     * key is installed from the given bytes before construction, so the constructor's native check
     * runs after installation. On any exception sInstance stays null and the result is false.
     * initializeFailedReason keeps a code the constructor set and otherwise becomes -1, and a
     * later call can try again.
     */
    public static boolean initialize(Context context, HSSParams params, HSSSecurityHandler handler, byte[] license) {
        if (sInstance != null) return true;
        try {
            // Null and empty keys are only logged; neither case returns early.
            if (license == null) {
                HSSLog.e("HSSAgent", "no application.key was found/provided to HSSAgent");
            }
            else if (license.length == 0) {
                HSSLog.e("HSSAgent", "empty application.key was found/provided to HSSAgent");
            }
            LgyKeyTool.installFromStream(context, new ByteArrayInputStream(license));

            // sInstance is published only after the constructor finishes without throwing.
            sInstance = new HSSAgent(context, params, handler);
            return true;

        }
        catch (Exception e) {
            if (initializeFailedReason == 0) {
                initializeFailedReason = -1; // failed
            }
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Same result as getInstance.
     */
    public static HSSAgent		instance() {
        return sInstance;
    }
    public static boolean       isInitialized() {
        return sInstance != null;
    }
    /**
     * Delegates to the feature flags without a callback; throws before initialization.
     */
    public static boolean             isRooted() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return FeatureFlags.getInstance().checkRootAllowed((ParameterRunnable) null);
    }



    private static Class<?> loadSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The callback is removed under requestLock, so each id is answered at most once. It then runs
     * outside the lock, so requestLock is not held while the callback works. A callback exception
     * is logged and not rethrown, and an unknown or already answered id is only logged.
     */
    public static void processLicenseResponse(int requestId, byte[] response) {
        ParameterRunnable pr = null;
        synchronized (requestLock) {
            pr = pendingRequests.remove(Integer.valueOf(requestId));
        }
        if (pr != null) {
            try {
                pr.run(response);
            }
            catch (Exception e) {
                e.printStackTrace();
                HSSLog.e("HSSAgent", "processLicenseResponse: exception when trying to process response with id " + requestId);
            }
        }
        else {
            HSSLog.e("HSSAgent", "processLicenseResponse: could not find request id " + requestId);
        }
    }

    /**
     * Passing null makes later license requests return true without storing a callback.
     */
    public static void setLicenseAcquisitionDelegate(HSSLicenseAcquisitionDeledate delegate) {
        licenseAcquisitionDelegate = delegate;
    }

    /**
     * Both HD limits are read straight from the native configuration on every call.
     */
    public long getHDMaxBitrate() {
        return get_hd_root_max_bitrate();
    }

    public long getHDMaxPixels() {
        return get_hd_root_max_pixels();
    }

    public HSSParams getParams() {
        return mParams;
    }

    /**
     * The first call posts a probe to the handler thread and waits on this object for up to 3000
     * ms, and later calls return the cached mask. For example, a device reporting L1 gives 0x40,
     * and with the allowed library files for DRM_MARLIN and DRM_PLAYREADY_1_2 present the mask
     * becomes 0x40 | 0x2 | 0x1 = 0x43.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int				getSupportedDrmAgents() {
        synchronized (this) {
            if (supportedDrmAgents == -1) {
                HSSLog.d("HSSAgent", "getSupportedDrmAgents: check");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each of these agents needs both its native permission flag and its
                        // library file in the app's native library directory.
                        boolean hasMarlin = isMarlinAllowed() && new File(appContext.getApplicationInfo().nativeLibraryDir + "/libWasabiJni.so").exists();
                        boolean hasPlayready = isPlayreadyAllowed() && new File(appContext.getApplicationInfo().nativeLibraryDir + "/liblgymsdrm.so").exists();
                        int widevine = 0;
                        // The level probe runs only on API 19 or later; below that, the mask gets
                        // no DRM_WIDEVINE_LEVEL_* bit.
                        if (Build.VERSION.SDK_INT >= 19) {
                            try {
                                if (widevineCheckEnabled) {
                                    HSSLog.d("HSSAgent", "getSupportedDrmAgents: this SDK supports Widevine, check device now");
                                }
                                boolean hasWidevine = widevineCheckEnabled && WidevineDrmHelper.getInstance().mediaDrmSupported;
                                if (hasWidevine) {
                                    HSSLog.d("HSSAgent", "getSupportedDrmAgents: this device supports Widevine");
                                }
                                if (hasWidevine) {
                                    // Upper-cased so the device's reported value is compared
                                    // against L1 and L2 without regard to case.
                                    String securityLevel = WidevineDrmHelper.getInstance().mediaDrm.getPropertyString("securityLevel").toUpperCase();
                                    if (hasWidevine) {
                                        HSSLog.d("HSSAgent", "getSupportedDrmAgents: maximum widevine level: " + securityLevel);
                                    }
                                    boolean shouldForceL3 = false;
                                    // Forcing comes from the params flag or from the device model
                                    // appearing in mParams.modelsForcedWidevineL3.
                                    if (mParams.forceWidevineL3 || mParams.modelsForcedWidevineL3.contains(Build.MODEL)) {
                                        shouldForceL3 = true;
                                    }

                                    HSSLog.d("HSSAgent", "getSupportedDrmAgents: androidboot_locked=" + getSystemProperty("androidboot.flash.locked"));

                                    try {
                                        Class<?> managerClass = Class.forName("PersistentDataBlockManager");
                                        if (managerClass != null) {
                                            HSSLog.d("HSSAgent", "getSupportedDrmAgents: PersistentDataBlockManager found");
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                appContext.getSystemService(managerClass);
                                                HSSLog.d("HSSAgent", "getSupportedDrmAgents: we have the PersistentDataBlockManager instance");
                                            }
                                        }
                                    } catch (Exception e) {

                                    }

                                    // A missing ro.bootloader property also forces the lowest
                                    // level; getSystemProperty returns null on any reflection
                                    // failure as well, so an unreadable property has the same
                                    // effect.
                                    String sysPropBootloader = getSystemProperty("ro.bootloader");
                                    if (sysPropBootloader == null) {
                                        shouldForceL3 = true;
                                        HSSLog.d("HSSAgent", "getSupportedDrmAgents: this is not a release build (bootloader null), forcing widevine L3");
                                    }

                                    // Example: a reported L2 without forcing gives
                                    // DRM_WIDEVINE_LEVEL_2 (0x20); any forced case or any other
                                    // reported value gives DRM_WIDEVINE_LEVEL_3 (0x8).
                                    if ((securityLevel != null && securityLevel.equals("L1")) && !shouldForceL3) {
                                        widevine = HSSAgent.DRM_WIDEVINE_LEVEL_1;
                                    }
                                    else if ((securityLevel != null && securityLevel.equals("L2")) && !shouldForceL3) {
                                        widevine = HSSAgent.DRM_WIDEVINE_LEVEL_2;
                                    }
                                    else {
                                        widevine = HSSAgent.DRM_WIDEVINE_LEVEL_3;
                                    }
                                    if (shouldForceL3) {
                                        // a failure here keeps the computed level
                                        try {
                                            WidevineDrmHelper.getInstance().forceL3Security();
                                        }
                                        catch (Exception e) {
                                            HSSLog.e("HSSAgent", "getSupportedDrmAgents: exception when checking widevine support: " + e.getMessage());
                                        }
                                    }
                                }
                                else {
                                    widevine = 0;
                                }
                            }
                            catch (Exception e) {
                                // Any failure during the probe removes the level bit entirely
                                // rather than keeping a partial result.
                                HSSLog.e("HSSAgent", "getSupportedDrmAgents: exception when checking widevine support: " + e.getMessage());
                                widevine = 0;
                            }
                        }
                        boolean hasVerimatrix = isVerimatrixAllowed() && new File(appContext.getApplicationInfo().nativeLibraryDir + "/libViewRightWebClient.so").exists();
                        // The level bit is combined with literal flags equal to DRM_MARLIN (0x2),
                        // DRM_PLAYREADY_1_2 (0x1) and DRM_VERIMATRIX (0x4).
                        int drmAgents = widevine;
                        if (hasMarlin) {
                            drmAgents |= 0x2;
                        }
                        if (hasPlayready) {
                            drmAgents |= 0x1;
                        }
                        if (hasVerimatrix) {
                            drmAgents |= 0x4;
                        }
                        // The field is written before the probe takes the monitor; the waiting
                        // caller reads it after wait returns.
                        supportedDrmAgents = drmAgents;
                        synchronized (HSSAgent.this) {
                            HSSAgent.this.notify();
                        }
                    }
                });
                // wait 3 seconds max
                try {
                    // wait releases the monitor held by synchronized(this), which lets the probe
                    // acquire it and call notify.
                    this.wait(3000);
                    HSSLog.d("HSSAgent", "getSupportedDrmAgents: check done");
                    // A value still at -1 means the probe did not finish within the wait, so 0 is
                    // cached and returned.
                    if (supportedDrmAgents == -1) {
                        supportedDrmAgents = 0;
                    }
                }
                catch (Exception e) {
                    supportedDrmAgents = 0;
                }
            }
            return supportedDrmAgents;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean           isSecureVideoPathAvailable(int drmType) {
        // Exact comparison, so only the single DRM_WIDEVINE_LEVEL_1 value passes; a combined mask
        // such as 0x43 returns false.
        if (drmType == DRM_WIDEVINE_LEVEL_1) {
            return true;
        }
        return false;
    }


    /**
     * Feature flags take precedence once they exist, and the native setting is the fallback.
     */
    public boolean isRootAllowed() {
        FeatureFlags feat = FeatureFlags.getInstance();
        if (feat != null) {
            return feat.isRootAllowed();
        }
        else {
            return HSSAgent.is_root_allowed();
        }
    }



    public boolean isHDRootAllowed() {
        return HSSAgent.is_hd_root_allowed();
    }

    public boolean isTVOutputAllowed() {
        FeatureFlags feat = FeatureFlags.getInstance();
        if (feat != null) {
            // The fp_tv_allowed setting overrides the native permission only when the key is
            // present, so its false default is never used here.
            if (feat.settings.hasKey("fp_tv_allowed")) {
                return feat.settings.getValueBool("fp_tv_allowed", false);
            }
            else {
                return HSSAgent.is_tv_output_allowed();
            }
        }
        else {
            return HSSAgent.is_tv_output_allowed();
        }
    }

    public boolean isHDOverridable() {
        return HSSAgent.is_hd_root_overridable();
    }

    public boolean isHDSWDRMAllowed() {
        return HSSAgent.is_hd_sw_drm_allowed();
    }

    public boolean isPlayreadyAllowed() {
        return HSSAgent.is_playready_allowed();
    }

    public boolean isMarlinAllowed() {
        return HSSAgent.is_marlin_allowed();
    }

    public boolean isVerimatrixAllowed() {
        return HSSAgent.is_verimatrix_allowed();
    }

    /**
     * Under requestLock, the callback is stored under the current id before the delegate is
     * called, and the id is then incremented, so the first request uses 1 and the next uses 2. The
     * result is the inverse of the delegate's answer. Without a delegate nothing is stored and the
     * result is true.
     */
    static boolean sendLicenseRequest(int vendor, byte[] message, byte[] certificate, String cameliaUrl, String assetId, Map<String, String> customData, ParameterRunnable callback) {
        boolean ret = false;
        synchronized (requestLock) {
            if (licenseAcquisitionDelegate != null) {
                pendingRequests.put(Integer.valueOf(nextRequestId), callback);
                ret = !licenseAcquisitionDelegate.onHSSShouldSendLicenseRequest(nextRequestId++, vendor, message, certificate, cameliaUrl, assetId, customData);
            }
            else {
                ret = true;
            }
        }
        return ret;
    }

    final HSSSecurityHandler	getSecurityHandler() {
        return mSecurityHandler;
    }

    /**
     * Calls the hidden class's static get(String) through reflection; any failure, including a
     * null class handle, gives null.
     */
    private static String getSystemProperty(String key) {
        String value = null;
        try {
            value =	(String) systemPropertiesClass.getMethod("get", String.class).
                    invoke(null, key);
        }
        catch (Exception e) {
        }
        return value;
    }
}
