package com.cytavex.hss;

import android.media.MediaDrm;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

final class WidevineDrmHelper {
	
	public static WidevineDrmHelper instance = null;
	/**
	 * Widevine DRM system UUID, used for every MediaDrm created here.
	 */
	static UUID widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
	
	private static Object lock = new Object();  
	
	boolean securityLevelL1;
	boolean mediaDrmSupported = false;
	boolean forceL3 = false;
	MediaDrm mediaDrm = null;

	private WidevineDrmHelper() {
		
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
			}
		};

		mediaDrmSupported = false;
		cachedMediaDrm = null;
		// MediaDrm is only attempted from API 19. Any creation failure below turns
		// mediaDrmSupported back to false.
		if( Build.VERSION.SDK_INT >= 19 ) {
			mediaDrmSupported = true;
		}
		
		if( mediaDrmSupported ) {

			// create the MediaDrm object now rather than at playback time
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// only one thread at a time creates the mediadrm object of this instance
					synchronized (WidevineDrmHelper.this) {
						try {

							if( Build.VERSION.SDK_INT >= 18 ) {
								HSSLog.d("WidevineDrmHelper", "creating MediaDRM object for widevine");
								mediaDrm = new MediaDrm(widevineUuid);
								HSSLog.d("WidevineDrmHelper", "creating MediaDRM object for widevine - created");
								// check L1/L3
								securityLevelL1 = isSecurityLevelL1();
								HSSLog.d("WidevineDrmHelper", "creating MediaDRM object for widevine - done");
							} else {
								mediaDrmSupported = false;
							}
						} catch (Exception e) {
							mediaDrmSupported = false;
						}
					
						WidevineDrmHelper.this.notifyAll();
					}
				}
			};
			
			// Runs synchronously on the constructing thread, not on a new thread. notifyAll wakes
			// any thread waiting on this instance once creation ends.
			r.run();
		}
	}
	
	/** Retrieve singleton of widevine drm helper
	 */
	public static WidevineDrmHelper getInstance() {
		// Construction, including MediaDrm creation, happens under the lock, so concurrent first
		// callers get one instance.
		synchronized (lock) {
			if( instance == null ) {
				instance = new WidevineDrmHelper();
			}
		}
		return instance;
	}
	
	public final byte[] getDeviceUniqueId() {
		if( Build.VERSION.SDK_INT < 18 ) {
			return null;
		}
		try {
			// Null when mediaDrm was never created or the property is unavailable, since both
			// throw into the catch.
			return mediaDrm.getPropertyByteArray("deviceUniqueId");
		} catch (Exception e) {}
		return null;
	}
	
	public final byte[] getProvisioningUniqueId() {
		if( Build.VERSION.SDK_INT < 18 ) {
			return null;
		}

		try {
			return mediaDrm.getPropertyByteArray("provisioningUniqueId");
		} catch (Exception e) {}
		return null;
	}
	
	final boolean isSecurityLevelL1() {
		if( Build.VERSION.SDK_INT >= 18 ) {
			try {
				// Compared case-insensitively; a missing property throws and yields false.
				String securityLevel = mediaDrm.getPropertyString("securityLevel").toUpperCase();
				return "L1".equals(securityLevel);					
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	MediaDrm cachedMediaDrm = null;
	
	/**
	 * Create a media drm for the widevine uuid, with session sharing enabled,
	 * privacy mode disabled and, if it was forced, security level L3.
	 * When caching is enabled, the cached instance is returned.
	 *
	 * @return a MediaDrm setup for Widevine, or null on error
	 */
	public final MediaDrm createMediaDrm() {
		
		try {
			if( Build.VERSION.SDK_INT >= 18 ) {
				
				if( cachedMediaDrm != null ) {
					return cachedMediaDrm;
				}
				
				HSSLog.d("WidevineDrmHelper", "creating new MediaDRM object for widevine, from main thread? "
						+(Looper.myLooper() == Looper.getMainLooper()));
				
				MediaDrm mediaDrm = new MediaDrm(widevineUuid);
				
				HSSLog.d("WidevineDrmHelper", "creating new MediaDRM object for widevine - done");

				// Each property is set separately so an unsupported one does not prevent returning
				// the MediaDrm.
				try {
					mediaDrm.setPropertyString("sessionSharing", "enable");
				} catch (Exception e) {}
				
				try {
					mediaDrm.setPropertyString("privacyMode", "disable");
				} catch (Exception e) {}
				
				if( forceL3 ) {
					// force security level here if it was set
					try {
						mediaDrm.setPropertyString("securityLevel", "L3");
					} catch (Exception e) {}
				}
				
				// Without caching, every call builds a new MediaDrm that the caller must pass to
				// releaseMediaDrm.
				if( HSSParams.cacheMediaDrm ) {
					cachedMediaDrm = mediaDrm;
				}
				return mediaDrm;
			} else {
				mediaDrmSupported = false;
			}
		} catch (Exception e) {
			mediaDrmSupported = false;
		}
		return null;
	}
	
	/**
	 * Force Widevine security level to L3, on the existing MediaDrm object
	 * and on those created afterwards by createMediaDrm().
	 */
	public final void forceL3Security() {
		// Dropping the cache makes the next createMediaDrm build a new object with L3 applied. The
		// dropped object is not released here.
		cachedMediaDrm = null;
		forceL3 = true;
		if( mediaDrm != null ) {
			try {
				if( Build.VERSION.SDK_INT >= 18 ) {
					HSSLog.d("WidevineDrmHelper", "forcing Widevine L3");
					mediaDrm.setPropertyString("securityLevel", "L3");
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * release a MediaDrm instance created using createMediaDrm.
	 * The cached mediadrm object is never released.
	 * @param mediaDrm
	 */
	public final void releaseMediaDrm(MediaDrm mediaDrm) {
		try {
			if( Build.VERSION.SDK_INT >= 18 ) {
				
				HSSLog.d("WidevineDrmHelper", "widevine: releasing MediaDrm");
				
				// Passing null while nothing is cached also returns here, because null equals
				// null.
				if( cachedMediaDrm == mediaDrm ) {
					// it is cached, so don't release it...
					return;
				}

				mediaDrm.release();
			}
		} catch (Exception e) {
		}
	}
}
