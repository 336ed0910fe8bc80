/*
 * Works out, once, which vendor HDMI or TV-out interface the device exposes, by probing hidden
 * classes through reflection, system properties and a sysfs file, and records the result in
 * deviceType along with any vendor object it instantiated. The query methods then branch on
 * deviceType, calling vendor methods by reflection or reading properties and files, and turn most
 * failures into false. getInstance lazily builds one shared detector, so the probing runs only on
 * first use.
 */
package com.cytavex.hss;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implements ServiceConnection only with empty callbacks; its detection state never changes after
 * the constructor.
 */
final class TvOutDetector implements ServiceConnection {

	/**
	 * Created lazily by getInstance with no lock, so concurrent first calls could each build a
	 * detector.
	 */
	private static TvOutDetector instance = null; 
	
	/**
	 * Type of device we are running on: 0 samsung, 1 sony, 2 motorola, 3 archos,
	 * 4 LG, 5 xoom, 6 samsung10, -1 when none was detected.
	 */
	private int deviceType = -1;
	
	/**
	 * Only the three reflection probes set this and deviceObject; the property and file probes
	 * leave both untouched, so they stay null unless a vendor class was found and instantiated.
	 */
	private Class deviceClass = null;
	private Object deviceObject = null;
	
	/**
	 * Probes run in a fixed order and each success overwrites deviceType, so the last matching
	 * probe wins: a device with both android.hardware.TvOut and a non-empty archos.tvOutState ends
	 * up as 3.
	 */
	private TvOutDetector() {
		
		// A missing class or failed instantiation throws into the empty catch, leaving deviceType
		// as it was.
		try {
			// detect samsung devices
			deviceClass = Class.forName("android.hardware.TvOut");
			deviceObject = deviceClass.newInstance();
			deviceType = 0;
			HSSLog.d("TvOutUtils", "device type samsung");
		} catch (Exception e) { }

		try {
			// detect samsung 10 devices
			deviceClass = Class.forName("android.hardware.TvoutSystem");
			deviceObject = deviceClass.newInstance();
			deviceType = 6;
			HSSLog.d("TvOutUtils", "device type samsung10");
		} catch (Exception e) { }

		try {
			// detect LG devices
			deviceClass = Class.forName("android.media.HDMINative");
			deviceObject = deviceClass.newInstance();
			deviceType = 4;
			HSSLog.d("TvOutUtils", "device type LG");
		} catch (Exception e) { }

		// SystemProperties is hidden, so its get(String) is reached by reflection; a null or empty
		// value counts as absent.
		try {
			// detect sony ericsson devices
			Class cl = Class.forName("android.os.SystemProperties");
			Method m = cl.getMethod("get", new Class[] {Class.forName("java.lang.String")});
			String state = (String)m.invoke(null, "service.hdmi.changestate");
			if( state == null || state.length() == 0 ) {
				// Throwing jumps to the catch so the assignment below is skipped.
				throw new Exception("not sony ericsson");
			}
			deviceType = 1;
			HSSLog.d("TvOutUtils", "device type sony");
		} catch (Exception e) { }

		try {
			// detect motorola devices
			Class cl = Class.forName("android.os.SystemProperties");
			Method m = cl.getMethod("get", new Class[] {Class.forName("java.lang.String")});
			String state = (String)m.invoke(null, "sys.HdmiAttached");
			if( state == null || state.length() == 0 ) {
				throw new Exception("not motorola");
			}
			deviceType = 2;
			HSSLog.d("TvOutUtils", "device type motorola");
		} catch (Exception e) { }
		
		try {
			// detect xoom devices
			File file = new File("/sys/class/switch/hdmi/state");
			if( !file.exists() ) {
				throw new Exception("");
			}
			deviceType = 5;
			HSSLog.d("TvOutUtils", "device type xoom");
		} catch (Exception e) { }
		
		try {
			// detect Archos devices
			Class cl = Class.forName("android.os.SystemProperties");
			Method m = cl.getMethod("get", new Class[] {Class.forName("java.lang.String")});
			String state = (String)m.invoke(null, "archos.tvOutState");
			if( state == null || state.length() == 0 ) {
				throw new Exception("not archos");
			}
			deviceType = 3;
			HSSLog.d("TvOutUtils", "device type archos");
		} catch (Exception e) { }
	}

	public static TvOutDetector getInstance() {
		if( instance == null ) {
			instance = new TvOutDetector();
		}
		return instance;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
	}
	
	public final void onServiceDisconnected(ComponentName arg0) {
	}
	
	/** 
	 * check if HDMI output is in use.
	 */
	public final boolean isHdmiConnected() {
		
		FileReader reader = null;
		char[] buffer = null;
		int rc = 0;

		// Each branch answers for one deviceType; types with no branch, including -1, reach the
		// final return false.
		try {
			if (this.deviceType == 0) {
				// A null argument list asks for the no-argument method, and the Boolean result is
				// unboxed for return.
				Method m = this.deviceClass.getMethod("isHdmiEnabled", null);
				return (Boolean)(m.invoke(this.deviceObject, null));
			} 
			else if (this.deviceType == 6) {
				Method m = this.deviceClass.getMethod("TvoutGetStatus", null);
				return (Boolean)(m.invoke(this.deviceObject, null));
			}
			else if (this.deviceType == 4) {
				Method m = this.deviceClass.getMethod("nativeIsHdmiEnabled", null);
				// This vendor method returns an int, so any nonzero value means enabled.
				return ((Integer)(m.invoke(this.deviceObject, null))) != 0;
			}
			else if (this.deviceType == 2) {

				// Connected if the property is "1" or the extdock state file starts with '1'; the
				// file check can only raise ret to true, never clear it.
				boolean ret = false;

				try {
					Class cl = Class.forName("android.os.SystemProperties");
					Method m = cl.getMethod("get", new Class[] {Class.forName("java.lang.String")});
					String state = (String)m.invoke(null, "sys.HdmiAttached");
					ret = state != null && state.trim().equals("1");
				} catch (Exception e) {
					ret = false;
				}

				// additional check with extdock state
				reader = null;
				// Only the first character is inspected; 64 chars is merely the read size.
				buffer = new char[64];
				rc = 0;
				try {
					// open the sysfile, read the first 64 chars, and release the file
					reader = new FileReader("/sys/class/switch/extdock/state");
					rc = reader.read(buffer, 0, 64);
					// rc > 0 guards against an empty file or end of stream, where buffer[0] would
					// still be its initial zero char.
					if (rc > 0 && buffer[0] == '1') {
						ret = true;
					}
					reader.close();
				} catch (Exception e) {
					// With no finally block, the reader is closed here when reading fails after it
					// was opened.
					if (reader != null) {
						try { reader.close(); } catch (Exception e2) {}
					}
				}
				
				return ret;
			}
			else if (this.deviceType == 5) {

				boolean ret = false;
				
				reader = null;
				buffer = new char[64];
				rc = 0;
				try {
					// open the sysfile, read the first 64 chars, and release the file
					reader = new FileReader("/sys/class/switch/hdmi/state");
					rc = reader.read(buffer, 0, 64);
					if (rc > 0 && buffer[0] == '1') {
						ret = true;
					}
					reader.close();
				} catch (Exception e) {
					if (reader != null) {
						try { reader.close(); } catch (Exception e2) {}
					}
				}
				
				return ret;
			}
			else if (this.deviceType == 1) {
				
				try {
					Class cl = Class.forName("android.os.SystemProperties");
					Method m = cl.getMethod("get", new Class[] {Class.forName("java.lang.String")});
					String state = (String)m.invoke(null, "service.hdmi.changestate");
					// On an exception this branch falls through to the final return false.
					return state != null && state.trim().equals("HDMI_IN_USE");
				} catch (Exception e) {
				}
			}
			else if (this.deviceType == 3) {
				
				try {
					Class cl = Class.forName("android.os.SystemProperties");
					Method m = cl.getMethod("get", new Class[] {Class.forName("java.lang.String")});
					String state = (String)m.invoke(null, "archos.tvOutState");
					// A null property skips the return and also ends in false.
					if( state != null) {
						return state.trim().equals("connected");
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {}
		
		return false;
	}

	/**
	 * check if TV out is enabled. Usefull only for Samsung tablets here
	 */
	public final boolean isTvOutEnabled() {
		// Covers undetected and non-reflection device types, which never get a vendor object.
		if( deviceObject == null ) {
			return false;
		}

		Method m = null;

		try {
			// Only type 0 has an isEnabled query; other types fall through to false.
			if (this.deviceType == 0) {
				m = this.deviceClass.getMethod("isEnabled", null);
				return (Boolean)(m.invoke(this.deviceObject, null));
			} 
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return false;
	}

	/**
	 * check if TV out cable is connected. Usefull only for Samsung tablets here
	 */
	public final boolean isTvOutCableConnected() {
		
		// Same guard as isTvOutEnabled: without a vendor object there is nothing to ask.
		if( deviceObject == null ) {
			return false;
		}

		Method m = null;
		
		try {
			if (this.deviceType == 0) {
				// Only type 0 offers this query; other types return false.
				m = this.deviceClass.getMethod("isTvoutCableConnected", null);
				return (Boolean)(m.invoke(this.deviceObject, null));
			}
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return false;
	}	
	
	/**
	 * Check if cable is connected.
	 */
	public final boolean isCableConnected() {
		
		try {
			// Types 0, 6 and 4 ask the vendor object; the remaining detected types have no cable
			// query and report true unconditionally, while -1 reaches the final false.
			if (this.deviceType == 0) {
				Method m = this.deviceClass.getMethod("isHdmiCableConnected", null);
				return (Boolean)(m.invoke(this.deviceObject, null));
			} 
			else if (this.deviceType == 6) {
				Method m = this.deviceClass.getMethod("TvoutGetCableStatus", null);
				return (Boolean)(m.invoke(this.deviceObject, null));
			}
			else if (this.deviceType == 4) {
				Method m = this.deviceClass.getMethod("nativeCheckCableConnection", null);
				return ((Integer)(m.invoke(this.deviceObject, null))) != 0;
			}
			else if (this.deviceType == 2) {
				return true;
			}
			else if (this.deviceType == 1) {
				return true;
			}
			else if (this.deviceType == 5) {
				return true;
			}
			else if (this.deviceType == 3) {
				return true;
			}
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		
		return false;
	}

}
