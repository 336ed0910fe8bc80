/*
 * Configures HTTP request handling so downloaded data overrides any existing file and cookies live
 * only in a fresh in-memory BasicCookieStore, since saveCookies never persists them.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;
import com.cytavex.tools.security.CryptoManager;

import org.apache.http.impl.client.BasicCookieStore;

public class HSSDefaultRequestSettings extends DefaultRequestSettingsHandler
{
	public static final String COOKIE_FILE = "hss_default_cookies";
	/**
	 * Read by keepDataInMemory; starts true until setKeepInMemory changes it.
	 */
	private boolean keepInMemory = true;
	
	public HSSDefaultRequestSettings(Context ctx, int expectedDataSize)
	{
		super(ctx, expectedDataSize);
		CryptoManager.getInstance();
		// Each instance gets its own empty store, so cookies from earlier instances are not
		// reused.
		mBasicCookieStore = new BasicCookieStore();
	}

	@Override
	public RequestFilePolicies getExistingFilePolicy()
	{
		return RequestFilePolicies.OVERRIDE;
	}
	
	@Override
	public boolean keepDataInMemory()
	{
		return keepInMemory;
	}
	
	@Override
	public boolean useCookieStore()
	{
		return true;
	}
	
	@Override
	public String getDataDirPath()
	{
		return "";
	}
	
	@Override
	public synchronized void saveCookies()
	{
		// never store cookies
		return;
	}
	
	public void setKeepInMemory(boolean enable)
	{
		keepInMemory = enable;
	}
}
