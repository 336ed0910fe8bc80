package com.cytavex.hss;

import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.Base64;

final class WidevineOfflineManager {
	
	/**
	 * A stored record is an 8-byte big-endian expiration in milliseconds, followed by the keyset.
	 * It is stored under "wdv:" plus the Base64 of the pssh.
	 */
	public static byte[] loadPssh(byte[] pssh) {
		
		try {
			CryptoManager xfactoryman = CryptoManager.getInstance();
	    	byte[] existingKeySet = xfactoryman.loadFile("wdv:"+Base64.encodeBytes(pssh), false);
	    	// A record of 8 bytes or fewer has no keyset and yields null.
	    	if( existingKeySet != null && existingKeySet.length > 8) {
	    		long existingExpiration = existingKeySet[0] & 0xff;
	    		for(int i=1; i<8; i++) {
	    			existingExpiration = (existingExpiration << 8) | ((long)(existingKeySet[i] & 0xff));
	    		}
	    		HSSLog.d("WidevineOfflineManager", "loadPssh: found existing keyset with expiration: "+existingExpiration);
	    		// Expiration 0 means unlimited. An expired record is deleted so it is not found
	    		// again.
	    		if( existingExpiration > 0 && existingExpiration <= System.currentTimeMillis() ) {
	    			HSSLog.w("WidevineOfflineManager", "loadPssh: existing keyset expired, remove it");
	    			removePssh(pssh);
	    			return null;
	    		}
	    		
	    		byte[] kset = new byte[existingKeySet.length-8];
	    		System.arraycopy(existingKeySet, 8, kset, 0, kset.length);
	    		return kset;
	    	}
		} catch (Exception e) {
			HSSLog.w("WidevineOfflineManager", "loadPssh: an exception occurred: "+e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * remove existing keyset for a pssh
	 * @param pssh
	 */
	public static void removePssh(byte[] pssh) {
		try {
			CryptoManager xfactoryman = CryptoManager.getInstance();
			xfactoryman.deleteEncryptedFile("wdv:"+Base64.encodeBytes(pssh));
		} catch (Exception e) {
			HSSLog.w("WidevineOfflineManager", "removePssh: an exception occurred: "+e.getMessage());
		}
	}
	
	/**
	 * Save a pssh keyset for later reuse, with its end time of availability. 0 means not limited.
	 * If a previous keyset for this pssh exists, this present keyset is saved
	 * only if its availability end time is not lower...
	 * @param pssh
	 * @param keyset
	 * @param availabilityEndTime
	 */
	public static void savePssh(byte[] pssh, byte[] keyset, long availabilityEndTime) {
		try {
			CryptoManager xfactoryman = CryptoManager.getInstance();
			String psshstr = Base64.encodeBytes(pssh);
	    	byte[] existingKeySet = xfactoryman.loadFile("wdv:"+psshstr, false);
	    	if( existingKeySet != null && existingKeySet.length > 8) {
	    		long existingExpiration = existingKeySet[0] & 0xff;
	    		for(int i=1; i<8; i++) {
	    			existingExpiration = (existingExpiration << 8) | ((long)(existingKeySet[i] & 0xff));
	    		}
	    		// The existing record is kept only when its expiration is strictly greater. An
	    		// equal time is overwritten, so a new unlimited keyset (0) never replaces a
	    		// time-limited one.
	    		if( existingExpiration > availabilityEndTime ) {
	    			// we already have a key that is longer, just ignore this
	    			HSSLog.w("WidevineOfflineManager", "savePssh: existing key with longer duration available (" 
	    					+ existingExpiration +"), ignore this one: " + availabilityEndTime);
	    			return;
	    		}
	    	}
			byte[] prefixedKeyset = new byte[keyset.length + 8];
			for(int i=0; i<8; i++) {
				// Big-endian encoding matches loadPssh; for example, 1000 becomes 00 00 00 00 00
				// 00 03 E8.
				prefixedKeyset[7-i] = (byte)( (availabilityEndTime >> (i*8)) & 0xff);
			}
			System.arraycopy(keyset, 0, prefixedKeyset, 8, keyset.length);
			xfactoryman.saveFile(prefixedKeyset, "wdv:"+psshstr);
			HSSLog.d("WidevineOfflineManager", "savePSSH: done with expiration "+availabilityEndTime);
		} catch (Exception e) {
			HSSLog.w("WidevineOfflineManager", "savePssh: exception when trying to save pssh: "+e.getMessage());
		}
	}

}
