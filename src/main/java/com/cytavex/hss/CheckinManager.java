/*
 * Keeps a periodic check-in with a remote server that reports device, ROM and service identifiers
 * plus fixed product data, and records whether the server answers "blocked". The constructor
 * restores state from an encrypted preference file, works out the URL and the two intervals,
 * registers for request and connection callbacks, and runs maybeCheckin. maybeCheckin either calls
 * sendCheckin at once or posts Handler message 1 for later. sendCheckin queues one request at a
 * time. The completion and error callbacks record the attempt time, persist it and schedule the
 * next round. The server's JSON answer can replace the URL, the intervals and the clock settings.
 */
package com.cytavex.hss;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.CryptoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class CheckinManager implements ConnectionChangeReceiver.ConnectionChangeListener, IRequestStateChangeListener2
{
	/**
	 * Set only by the first init call; getInstance returns null before that.
	 */
	private static CheckinManager instance;
	
	private PrefFile prefs = null;
	private String checkinUrl;
	/**
	 * Both defaults are in milliseconds (7 and 1 days); stored or agent values arrive in seconds
	 * and are multiplied by 1000.
	 */
	private long checkinIntervalMs = 604800000;//one week by default
	private long blockedIntervalMs = 86400000;//one day by default
	private long lastCheckinTime;
	/**
	 * Selects which interval applies, and is restored from the stored "last_checkin_status".
	 */
	boolean blocked;
	
	/**
	 * Id of the pending request; callbacks with any other id are ignored, and -1 means none is
	 * pending.
	 */
	private int requestId = -1;
	
	private CopyOnWriteArraySet<Object> listeners;
	
	
	private Handler handler;
	
	/**
	 * Blocks overlapping sends; set in sendCheckin and cleared on completion, on error, or when no
	 * request could be queued.
	 */
	private boolean checkinInProgress = false;
	private boolean firstRun = true;
	
	private CheckinManager(Context context, HSSAgent agent)
	{
		// Message what=1 triggers a send; the no-argument Handler binds to the Looper of the
		// constructing thread.
		handler = new Handler()
		{
			
			@Override
			public final void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 1:
						sendCheckin();	
						break;
				}
			}
		};
		
		context = context.getApplicationContext();
		
		listeners = new CopyOnWriteArraySet<Object>();
		
		// Tries loadFile with false, then true; any failure leaves an empty PrefFile so every
		// value below takes its fallback.
		try
		{
			if(CryptoManager.getInstance().hasEncryptedFile("HSSCheckinManagerPrefs"))
			{
				try
				{
					prefs = new PrefFile(CryptoManager.getInstance().loadFile("HSSCheckinManagerPrefs", false));
		
				} catch (Exception e) {
					try
					{
						prefs = new PrefFile(CryptoManager.getInstance().loadFile("HSSCheckinManagerPrefs", true));
					} catch (Exception e2) {
						prefs = new PrefFile();
					}
				}
			}
			else
			{
				prefs = new PrefFile();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			prefs = new PrefFile();
		}
		
		// URL precedence is the stored "url", then HSSAgent.checkin_url(), then the fixed default.
		String urlbase = prefs.getValueString("url"); 
		if(urlbase == null || urlbase.isEmpty())
			urlbase = HSSAgent.checkin_url();
		
		if(urlbase == null || urlbase.isEmpty())
		{
			checkinUrl = "https://checkin.vendor.example/checkin";
		}
		else
		{
			checkinUrl = urlbase;
		}
		
		HSSLog.d("HSSCheckinManager", "checkin server url: "+checkinUrl);
			
		// Example: stored 0 and agent 3600 give 3,600,000 ms; if both are 0 or less the one-week
		// default stays. The long cast keeps large second counts from overflowing int.
		int frequency = prefs.getValueInt("frequency", 0);
		
		if(frequency <= 0)
		{
			frequency = HSSAgent.checkin_frequency();
		}
		
		if(frequency > 0)
		{
			checkinIntervalMs = (long)frequency*1000;
		}
		
		// Unlike frequency, the blocked interval has no agent fallback, only the stored value or
		// the default.
		int blockFreq = prefs.getValueInt("blocked_frequency", 0);
		
		if(blockFreq > 0)
		{
			blockedIntervalMs = (long)blockFreq*1000;
		}
		
		String value = prefs.getValueString("last_checkin_status");
		blocked = (value != null && value.equalsIgnoreCase("blocked"));
		lastCheckinTime = prefs.getValueLong("last_checkin", 0);
		// Registration comes before maybeCheckin, which may queue a request immediately.
		RequestManager.getInstance().registerStateChangeListener(this);
		maybeCheckin();
		ConnectionChangeReceiver.getInstance().registerListener(this);
	}
	
	/**
	 * Writes the whole preference data; a failure is only printed and the in-memory values stay as
	 * they are.
	 */
	private synchronized void savePrefs()
	{
		try {
			CryptoManager.getInstance().saveFile(prefs.getData(), "HSSCheckinManagerPrefs");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns while a request is pending, otherwise replaces any scheduled message. Example:
	 * one-week interval with 3 days elapsed leads to scheduleNext waiting 4 days. A negative
	 * elapsed time forces an immediate send.
	 */
	private synchronized void maybeCheckin()
	{
		if(checkinInProgress)
			return;
		
		cancelScheduled();
		
		if(firstRun)
		{
			firstRun = false;
			notifyListeners();
		}
		
		long now = HSSClockManager.d().c();
		long elapsed = now - lastCheckinTime;
		boolean doCheckin;
		
		if(elapsed < 0)
		{
			HSSLog.w("HSSCheckinManager", "invalid checkin schedule, will force check");
			doCheckin = true;
		}
		else
		{
			doCheckin = blocked ? elapsed > blockedIntervalMs : elapsed > checkinIntervalMs;
		}
		
		
		if(doCheckin)
		{
			HSSLog.w("HSSCheckinManager", "we are "+(blocked ? "blocked" : "not blocked")+", time to checkin again, last time was "+lastCheckinTime+", it's now "+HSSClockManager.d().c());
			sendCheckin();
		}
		else
		{
			scheduleNext();
		}
	}
	
	private synchronized void cancelScheduled()
	{
		handler.removeMessages(1);
	}
	
	/**
	 * Delay is the active interval minus the elapsed time, never under 100 ms. Example: 86,400,000
	 * interval with 86,400,050 elapsed gives 100 ms, and 302,400,000 ms logs as 3.500 days. A
	 * negative elapsed time keeps 100 ms.
	 */
	private synchronized void scheduleNext()
	{
		cancelScheduled();
		
		long now = HSSClockManager.d().c();
		long elapsed = now - lastCheckinTime;
		long delay = 100;// wait at least 100ms...
		double days;
		if(elapsed >= 0)
			delay = blocked ? Math.max(delay, blockedIntervalMs - elapsed) : Math.max(delay, checkinIntervalMs - elapsed);
		Message msg = handler.obtainMessage(1);
		handler.sendMessageDelayed(msg, delay);
		
		days = delay / 86400000.0;
		
		HSSLog.d("HSSCheckinManager", "next checkin will be sent in "+String.format("%.3f", days)+" days");
	}
	
	/**
	 * Builds the query as e=checkin plus URL-encoded device-id, rom-id and service-id, each left
	 * out when null, then fixed product, version and build values and a stamp divided by 1000.
	 */
	private synchronized void sendCheckin()
	{
		if(checkinInProgress)
			return;
		
		checkinInProgress = true;
		
		HSSLog.d("HSSCheckinManager", "sending checkin");
		
		
		
		String deviceId = "unknown";
		
		// If the lookup throws, "unknown" is sent; if it returns null, device-id is omitted.
		try
		{
			deviceId = HSSAuthentManager.k().i();
		}
		catch(Exception e)
		{
			
		}
		String romid = HSSAuthentManager.k().j();
		String service_id = HSSAgent.client();
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(checkinUrl);
		urlBuilder.append("?e=");
		urlBuilder.append("checkin");
		
		if(deviceId != null)
		{
			urlBuilder.append(String.format("&device-id=%s", encodeParam(deviceId)));
		}
		
		if(romid != null)
		{
			urlBuilder.append(String.format("&rom-id=%s", encodeParam(romid)));
		}
		
		if(service_id != null)
		{
			urlBuilder.append(String.format("&service-id=%s", encodeParam(service_id)));
		}
		
		urlBuilder.append(String.format("&product=%s", encodeParam("hss")));
		urlBuilder.append(String.format("&version=%s", encodeParam("5.0.12")));
		urlBuilder.append(String.format("&build=%s", encodeParam("ec5631f")));
		urlBuilder.append(String.format("&stamp=%d", HSSClockManager.d().c() / 1000));
		
		String url = urlBuilder.toString();
		boolean connected = HSSConnectionManager.c().isConnected();
		
		// When offline, nothing is scheduled here; a later onNewBearerCode with a nonzero code
		// calls maybeCheckin again.
		if(connected)
		{
			requestId = RequestManager.getInstance().addRequest("checkin", url.toString(), 0, null);
		}
		else
		{
			// no request sent, allow a later attempt when the connection comes back
			checkinInProgress = false;
		}
	}
	
	private void notifyListeners()
	{
		for (Object l : listeners)
		{
		}
	}
	
	/**
	 * Removes the stored URL only in memory; both callers persist it through the savePrefs call
	 * that follows.
	 */
	private void resetUrl()
	{
		String url = HSSAgent.checkin_url();
		if(url == null || url.isEmpty())
		{
			checkinUrl = "https://checkin.vendor.example/checkin";
		}
		else
		{
			checkinUrl = url;
		}
		
		prefs.removeValue("url");
	}
	
	/**
	 * Code 0 cancels the scheduled message and nothing reschedules until another code arrives;
	 * every other code re-evaluates through maybeCheckin.
	 */
	@Override
	public final void onNewBearerCode(int bearerCode)
	{
		switch(bearerCode)
		{
			case 0:
				cancelScheduled();
				break;
			
			default:
				maybeCheckin();
				break;
		}
	}

	@Override
	public final void onRequestComplete(int id, byte[] responseBytes,
			String contentType, Header[] headers, Request request)
	{
		if(requestId != id)
			return;
		
		// Decoded with the platform default charset.
		String response = new String(responseBytes);
		
		HSSLog.d("HSSCheckinManager", "checkin successful: "+response);
		
		// Values parseResponse writes into prefs reach storage through the savePrefs call below.
		try
		{
			boolean blockedTmp = parseResponse(response, headers);
			boolean stateChange = blocked != blockedTmp;
			blocked = blockedTmp;
			HSSLog.d("HSSCheckinManager", "checkin, blocked= "+(blocked ? "YES": "NO"));
			if(blocked)
				HSSLibraryManager.getInstance().c();
			if(stateChange)
			{
				notifyListeners();
			}
		}
		catch(JSONException e)
		{
			resetUrl();
			HSSLog.d("HSSCheckinManager", "checkin: response invalid, go back to default url: " + checkinUrl);
		}
		
		// The time is recorded even when parsing failed, so the next attempt waits a full
		// interval.
		lastCheckinTime = HSSClockManager.d().c();
		prefs.putLong("last_checkin", lastCheckinTime);
		savePrefs();
		scheduleNext();
		requestId = -1;
		checkinInProgress = false;
	}

	@Override
	public final void onRequestError(int id, RequestErrors errors, String errorMessage,
			byte[] responseBytes, Header[] headers, Request request)
	{
		if(requestId != id)
			return;
		
		// Unknown host, HTTP 404 and malformed URI revert to the default URL; other errors keep
		// the current one.
		if(errors == RequestErrors.UNKNOWN_HOST_ERROR || 
				(errors == RequestErrors.HTTP_ERROR_CODE && request != null && request.getStatusCode() == 404) ||
				errors == RequestErrors.URI_SYNTAX_ERROR)
		{
			resetUrl();
			HSSLog.d("HSSCheckinManager", "checkin: request failed, go back to default url: " + checkinUrl);
		}
		else
		{
			HSSLog.d("HSSCheckinManager", "checkin: request failed, will reschedule");
		}
		
		// A failed attempt counts as a check-in, so the retry waits the full normal or blocked
		// interval.
		lastCheckinTime = HSSClockManager.d().c();
		prefs.putLong("last_checkin", lastCheckinTime);
		savePrefs();
		scheduleNext();
		requestId = -1;
		checkinInProgress = false;
	}
	
	/**
	 * Later calls are ignored, including calls with another context.
	 */
	static void init(Context context, HSSAgent agent)
	{
		if(instance == null)
		{
			instance = new CheckinManager(context, agent);
		}
	}
	
	static CheckinManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Only the JSONObject constructor can throw, so an invalid body changes no preference. A
	 * status of "blocked" in any case sets the result, and the raw status is stored even when
	 * absent. Zero or negative frequencies in "checkin" are ignored.
	 */
	private boolean parseResponse(String response, Header[] headers) throws JSONException
	{
		boolean blocked = false;
		JSONObject root = new JSONObject(response);
		
		String value = root.optString("status", null);
		blocked = value != null && value.equalsIgnoreCase("blocked");
		
		prefs.putString("last_checkin_status", value);
		
		JSONObject checkin = root.optJSONObject("checkin");
		 
		if(checkin != null)
		{
			// optString returns "" for a missing key, and the isEmpty check then keeps the current
			// URL.
			String url = checkin.optString("url");
			if(url != null && !url.isEmpty())
			{
				checkinUrl = url;
				prefs.putString("url", url);
			}
			
			int frequency = checkin.optInt("frequency", 0);
			if(frequency > 0)
			{
				checkinIntervalMs = (long)frequency*1000;
				prefs.putInt("frequency", frequency);
			}
			
			frequency = checkin.optInt("blocked-frequency", 0);
			if(frequency > 0)
			{
				blockedIntervalMs = (long)frequency*1000;
				prefs.putInt("blocked_frequency", frequency);
			}
		}
		
		HSSClockManager hSSClockManager;
		JSONObject time = root.optJSONObject("time");
		
		if(time != null)
		{
			hSSClockManager = HSSClockManager.d();
			hSSClockManager.a(time.optString("url", null), time.optInt("resync-period", 0), time.optInt("failed-resync-period", 0));
			
			if(time.optBoolean("resync", false))
			{
				value = null;

				if(headers != null)
				{
					for (Header header : headers)
					{
						// Takes the first header named exactly "Date"; the name match is
						// case-sensitive.
						if(header != null && "Date".equals(header.getName()))
						{
							value = header.getValue();
							break;
						}
					}
				}
				
				if(value != null)
				{
					HSSLog.d("HSSCheckinManager", "checkin: resync clock");
					hSSClockManager.a(value);
				}
				else
				{
					HSSLog.w("HSSCheckinManager", "checkin: resync clock failed, no Date header");
				}
			}
		}
		
		return blocked;
	}

	@Override
	public final void onRequestStarted(int id, String url)
	{
	}
	
	
	/**
	 * Form-style encoding, so a space becomes "+"; if the charset is unsupported the parameter
	 * becomes an empty string.
	 */
	private static String encodeParam(String param)
	{
		String out;
		try
		{
			out = URLEncoder.encode(param, "US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			HSSLog.w("HSSCheckinManager", "unsupported encoding US-ASCII");
			out = "";
		}
		
		return out;
	}
}
