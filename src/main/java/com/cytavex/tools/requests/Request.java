/*
 * Runs one HTTP request on a worker thread, with retries, manual redirect following, resuming of
 * partial downloads and delivery of the body to a file, a memory buffer or a streaming processor.
 * run sets up the client from the settings handler once, then calls executeRequest until the
 * status leaves RUNNING or the attempt count reaches the retry limit. Each attempt builds the
 * method, headers and Range, executes it, and maps the status code or any exception to a
 * RequestErrors value. readResponse copies the body while reporting progress and throttling. Every
 * state change goes through changeStatus, which notifies the listener and treats CANCELLED as
 * final.
 */
package com.cytavex.tools.requests;

import android.net.Uri;
import android.os.StatFs;

import com.cytavex.tools.requests.exceptions.FileIOException;
import com.cytavex.tools.requests.exceptions.NotEnoughSpaceException;
import com.cytavex.tools.requests.handlers.DataProcessor;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;
import com.cytavex.tools.requests.handlers.RequestSettingsHandler;
import com.cytavex.tools.requests.listeners.IRequestListener;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreProtocolPNames;

public class Request implements Runnable
{

	/**
	 * Static, so one limit applies to every request. It is compared with a speed measured in bytes
	 * per millisecond, and 0 or less turns throttling off.
	 */
	private static int bandwidthLimit = 0;
	static public final int        HTTP_GET_REQUEST    = 0;
	static public final int        HTTP_POST_REQUEST   = 1;
	static public final int        HTTP_HEAD_REQUEST   = 2;
	static public final int        HTTP_PUT_REQUEST    = 3;
	static public final int        HTTP_DELETE_REQUEST = 4;

	static public final int        STATUS_WAITING      = 0;
	static public final int        STATUS_RUNNING      = 1;
	static public final int        STATUS_COMPLETE     = 2;
	static public final int        STATUS_ERROR        = 3;
	static public final int        STATUS_CANCELLED    = 4;

	/**
	 * Taken from the static counter below. Static fields are initialised before any instance
	 * exists, so the first request gets 100.
	 */
	private int id = nextRequestId++;

	private static int nextRequestId = 100;

	private RequestErrors          requestError        = RequestErrors.NO_ERROR;
	private String                 requestErrorMessage = "";
	private int                    requestType         = HTTP_GET_REQUEST;
	private int                    requestStatus       = STATUS_WAITING;
	/**
	 * Counts only failed attempts. Redirects do not raise it, so with a retry count of 3 a request
	 * may follow several redirects but fail only three times.
	 */
	private int                    attemptCount        = 0;
	private int                    redirectCount       = 0;
	private String                 url                 = null;
	private boolean                redirected          = false;
	private String                 name                = null;
	private DefaultHttpClient      httpClient;
	private HttpRequestBase        httpRequest;
	private byte[]                 postData            = null;
	private byte[]                 responseBytes       = null;
	/**
	 * Bytes already on disk when the attempt started, or -1 when no file exists or it was deleted
	 * under the OVERRIDE policy. It grows by the bytes received and sets the Range offset on later
	 * attempts.
	 */
	private long                   downloadedLength    = 0;
	private InputStream            inputStream         = null;
	private OutputStream           outputStream        = null;
	private DataProcessor          dataProcessor       = null;
	private CredentialsProvider    credentialsProvider;

	private IRequestListener       listener            = null;
	private IRequestProgressListener progressListener  = null;
	private IRequestRedirectionListener redirectionListener = null;
	private RequestSettingsHandler settingsHandler     = null;
	private RequestCategory        category            = null;
	private HashMap<String, String> customHeaders      = null;
	private ArrayList<String>      filteredHeaders     = null;
	
	/**
	 * Cleared in executeRequest's finally block, so headers can be read from it only during an
	 * attempt, for example from a state-change callback.
	 */
	private HttpResponse           response            = null;
	private int                    statusCode          = 0;
	private String                 redirectedUrl       = null;

	/**
	 * Counts compressed bytes that pass through the gzip wrapper, so progress follows wire bytes
	 * rather than inflated bytes.
	 */
	private long bytesRead;

	/**
	 * The progress listener is kept only when the settings enable it. Otherwise it stays null and
	 * readResponse reports no progress. settingsHandler must not be null, because it is read here.
	 */
	public Request(String reqName,String requestUrl,int type, byte[] data, RequestCategory requestCategory, RequestSettingsHandler myHandler, IRequestListener listener, IRequestRedirectionListener redirectListener,IRequestProgressListener progrListener, HashMap<String, String> headers)
	{
		name = reqName;
		url = requestUrl;
		requestType = type;
		postData = data;
		category = requestCategory;
		settingsHandler = myHandler;
		this.listener = listener;
		redirectionListener = redirectListener;
		if(settingsHandler.isProgressListenerEnabled())
			progressListener = progrListener;
		customHeaders = headers;
	}

	public static void limitBandwidth(int bandWithLimit)
	{
		Request.bandwidthLimit = bandWithLimit;
	}

	/**
	 * Marks the request cancelled even when kill is false. The read loop and run's loop both check
	 * the status and stop at their next check. With kill, the request is also aborted and the
	 * output stream closed at once.
	 */
	public void cancel(boolean kill)
	{
		changeStatus(STATUS_CANCELLED);
		if(kill && httpRequest != null)
		{
			httpRequest.abort();
			if(outputStream != null)
			{
				try
				{
					outputStream.close();
					outputStream = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			
			}
		}
	}

	/**
	 * Once CANCELLED, the status never changes again, so a late COMPLETE or ERROR from a running
	 * attempt is ignored. The listener is called on each real change and must be set.
	 */
	public synchronized void changeStatus(int status)
	{
		if( (requestStatus != status) && (requestStatus != STATUS_CANCELLED) )
		{
			RQMLog.d("Request", "changeStatus: " + status);
			requestStatus = status;
			listener.onRequestStateChanged(this,requestStatus);
		}
	}
	
	public RequestCategory getCategory()
	{
		return category;
	}

	/**
	 * Returns null in memory mode. Otherwise it returns the settings' data directory with a
	 * trailing slash added if missing.
	 */
	public String getDirectoryPath()
	{
		if(settingsHandler.keepDataInMemory())
			return null;
		String directory = null;
		directory = settingsHandler.getDataDirPath();
		if(!directory.endsWith("/"))
			directory += "/";
		return directory;

	}
	public String getFilePath()
	{
		if(settingsHandler.keepDataInMemory())
			return null;
		String filePath = null;
		filePath = settingsHandler.getDataDirPath();
		if(!filePath.endsWith("/"))
			filePath+="/";
		if(name != null && name.length() > 0)
		{
			filePath+= name ;
		}
		else
		{
			if(url.endsWith("/"))
			{
				String tempUrl = url.substring(0, url.length()-1);
				int lastBackSlashindex = tempUrl.lastIndexOf("/");
				filePath += tempUrl.substring(lastBackSlashindex+1);
			}
			else
			{
				int lastIndexSlash = url.lastIndexOf("/");
				filePath += url.substring(lastIndexSlash+1);
			}
		}
		return filePath;
	}

	public int getId()
	{
		return id;
	}

	public String getLocationUrl(HttpResponse response)
			throws ProtocolException, IllegalArgumentException
	{
		if (response == null) {
			throw new IllegalArgumentException("HTTP response may not be null");
		}
		//get the location header to find out where to redirect to
		Header locationHeader = response.getFirstHeader("location");
		if (locationHeader == null) {
			// got a redirect response, but no location header
			throw new ProtocolException(
					"Received redirect response " + response.getStatusLine()
							+ " but no location header");
		}
		String location = locationHeader.getValue();
		return location;
	}

	public String getName()
	{
		return name;
	}

	public byte[] getPostData()
	{
		return postData;
	}

	public String getRedirectedUrl()
	{
		return redirectedUrl;
	}

	public RequestErrors getRequestError()
	{
		return requestError;
	}

	public String getRequestErrorMessage()
	{
		return requestErrorMessage;
	}

	public synchronized int getRequestStatus()
	{
		return requestStatus;
	}

	public int getRequestType()
	{
		return requestType;
	}

	public byte[] getResponseBytes()
	{
		return responseBytes;
	}

	/**
	 * Returns null once the attempt's finally block has cleared the response.
	 */
	public Header[] getResponseHeaders()
	{
		if (response != null) {
			return response.getAllHeaders();
		}
		return null;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getUrl()
	{
		return url;
	}

	@Override
	public void run()
	{
		// Only a WAITING request may start, so a second call to run, or a call after cancel,
		// returns at once.
		synchronized (this)
		{
			if(requestStatus != STATUS_WAITING)
			{
				return;
			}
		}

		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}catch (Exception e){}

		changeStatus(STATUS_RUNNING);
		// The client is set up only once per Request, so retries and redirects reuse its settings.
		// The retry handler allows one library-level retry, and the no-redirect handler makes 3xx
		// responses reach the switch in executeRequest.
		if (httpClient == null)
		{
			httpClient = settingsHandler.getHttpClient();
			httpClient.getConnectionManager().closeIdleConnections(10, TimeUnit.SECONDS);
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(1,false));
			httpClient.setRedirectHandler(new RequestNoRedirectHandler());
			// Filtering the Cookie header also drops the cookie store, so no cookies are sent or
			// saved for this request.
			if((settingsHandler.useCookieStore()) && (isHeaderAllowed("Cookie")))
				httpClient.setCookieStore(settingsHandler.getCookieStore());
			else
				httpClient.setCookieStore(null);
			//Set the user agent
			if(!isHeaderAllowed("User-Agent"))
				httpClient.getParams().removeParameter(CoreProtocolPNames.USER_AGENT);
			else	
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, settingsHandler.getUserAgent());
			if (credentialsProvider != null)
			{
				httpClient.setCredentialsProvider(credentialsProvider);
			}
		}
		// A redirect leaves the status RUNNING, so the loop repeats with redirectedUrl. HTTP
		// errors, refused redirects and disk errors set ERROR and end the loop. Network exceptions
		// leave RUNNING and are retried until attemptCount reaches the limit.
		while ((requestStatus == STATUS_RUNNING) && (attemptCount < settingsHandler.getRetryCount()))
		{
			executeRequest();
		}
	}

	public void setCredentialsProviders(CredentialsProvider credentialsProvider)
	{
		this.credentialsProvider = credentialsProvider;
	}
	
	public void setFilteredHeaders(ArrayList<String> filteredHeaders)
	{
		this.filteredHeaders = filteredHeaders;
	}
	
	/**
	 * Method to check if a header is allowed, i.e. not filtered.
	 * @param headerName The header name to check.
	 * @return True if there are no filtered headers, or if the headerName is not within the filtered headers.
	 */
	private boolean isHeaderAllowed(String headerName)
	{
		// The match ignores case, so filtering "cookie" also blocks "Cookie".
		if(filteredHeaders == null)
			return true;
		for(String filteredHeader : filteredHeaders)
		{
			if(filteredHeader.equalsIgnoreCase(headerName))
				return false;
		}
		return true;
	}
	/**
	 * Performs a single attempt. It resets the error, sends the request and sets the status or
	 * error, then decides in the closing lines whether the attempt counts toward the retry limit.
	 */
	private void executeRequest()
	{
		File file = null;
		requestError = RequestErrors.NO_ERROR;
		requestErrorMessage = "";
		// An unknown type leaves httpRequest as it was. On the first attempt it is null, and the
		// call to setURI then throws a NullPointerException, which the final catch maps to
		// ILLEGAL_ARGUMENT_ERROR.
		if (this.requestType == HTTP_GET_REQUEST)
		{
			this.httpRequest = new HttpGet();
		}
		else if (this.requestType == HTTP_POST_REQUEST)
		{
			this.httpRequest = new HttpPost();
		}
		else if (this.requestType == HTTP_HEAD_REQUEST)
		{
			this.httpRequest = new HttpHead();
		}
		else if (this.requestType == HTTP_PUT_REQUEST)
		{
			this.httpRequest = new HttpPut();
		}
		else if (this.requestType == HTTP_DELETE_REQUEST)
		{
			this.httpRequest = new HttpDelete();
		}
		try
		{
			RQMLog.d("Request", "launching request for url : "+((redirectedUrl==null) ? url : redirectedUrl));
			// After a redirect, every later attempt, retries included, targets the redirected URL
			// rather than the original one.
			httpRequest.setURI(URI.create(((redirectedUrl==null) ? url : redirectedUrl)));
			//Adding headers if given by the settings handler, except if they were mentionned in the filteredHeaders list
			
			HashMap<String, String> headers = settingsHandler.getCustomHeaders();
			if (headers != null)
			{
				Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();

				while (it.hasNext())
				{
					Map.Entry<String, String> header = it.next();
					if(isHeaderAllowed(header.getKey()))
					{
						httpRequest.setHeader(header.getKey(), header.getValue());
						RQMLog.d("Request", "one header is "+header.getKey());
					}
					else
						RQMLog.d("Request", "filtering header "+ header.getKey());
				}
			}
			// adding the request headers for this request only
			if (customHeaders != null)
			{
				Iterator<Map.Entry<String, String>> it = customHeaders.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<String, String> header = it.next();
					if(isHeaderAllowed(header.getKey()))
					{
						httpRequest.setHeader(header.getKey(), header.getValue());
						RQMLog.d("Request", "one header is "+header.getKey());
					}
					else
						RQMLog.d("Request", "filtering header "+ header.getKey());
				}
			}
			if (!settingsHandler.keepDataInMemory())
			{
				RQMLog.d("Request", "request response will be stored in a file");
				String dirPath = getDirectoryPath();
				File directoryPath = new File(dirPath);
				if(!directoryPath.exists())
				{
					// The second exists check lets a directory created by another thread at the
					// same moment count as success.
					if(!directoryPath.mkdirs() && !directoryPath.exists())
					{
						throw new FileIOException("Could not create directory receiving the file: "+dirPath);
					}
				}
				String path = getFilePath();
				file = new File(path);
				RQMLog.d("Request", "name of the file : " + file.getAbsolutePath());
				// Under OVERRIDE the old file is deleted and the download starts from zero. Under
				// any other policy its length becomes the resume offset.
				if(file.exists())
				{
					if (settingsHandler.getExistingFilePolicy() == RequestFilePolicies.OVERRIDE)
					{
						try
						{
							downloadedLength = -1;
							file.delete();
						}
						catch (Exception e)
						{

						}
					}
					else
					{
						downloadedLength = file.length();
					}
				}
				else
				{
					downloadedLength = -1;
				}
				if((downloadedLength > 0) )
				{
					// A Range header already supplied by the caller is kept. Otherwise a file of
					// 1000 bytes gives "bytes=1000-".
					if((httpRequest.getFirstHeader("Range")==null))
						httpRequest.setHeader("Range", "bytes="+downloadedLength+"-");
				}
				if (downloadedLength > 0)
				{
					RQMLog.d("Request", "will ask a start range of " + downloadedLength);
				}
				
				if ((requestType == HTTP_POST_REQUEST) && postData != null)
				{
					((HttpPost) httpRequest).setEntity(new ByteArrayEntity(postData));
				}

			}
			else
			{
				if ((requestType == HTTP_POST_REQUEST) && postData != null)
					((HttpPost) httpRequest).setEntity(new ByteArrayEntity(postData));
			}

			
			RQMLog.d("Request", "request host: "+httpRequest.getURI().getHost());
			response = httpClient.execute(httpRequest);
			statusCode = response.getStatusLine().getStatusCode();
			RQMLog.d("Request", "request status code: "+statusCode);

			// Cookies are saved after each response, redirects included. A failure to save them is
			// ignored and does not fail the request.
			if ((response != null)&&(settingsHandler!=null)&&(settingsHandler.useCookieStore()))
			{
				try
				{
					settingsHandler.saveCookies();
				}
				catch (Exception e)
				{
				}
			}

			switch (statusCode)
			{
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpStatus.SC_SEE_OTHER:
			case HttpStatus.SC_TEMPORARY_REDIRECT:
				// The Location header is resolved against the URI just requested, so a relative
				// location works. The listener may refuse the redirect, which sets ERROR and stops
				// run's loop. Without a listener every redirect is followed.
				redirectedUrl = httpRequest.getURI().resolve(getLocationUrl(response)).toString();
				redirected = true;
				RQMLog.d("Request", "request redirected");
				if(redirectionListener!=null)
				{
					RQMLog.d("Request", "request redirected, ask listener");
					if(redirectionListener.onRedirectionPossible(id, redirectCount, redirectedUrl))
						redirectCount++;
					else{
						requestError = RequestErrors.REDIRECTION_CANCELLED;
						requestErrorMessage = "Redirection cancelled by listener";
						changeStatus(STATUS_ERROR);
					}
				}
				else
					redirectCount++;
				break;
			case HttpStatus.SC_OK:
			case HttpStatus.SC_PARTIAL_CONTENT:
				// If a 200 response reports a body length equal to the bytes already on disk, the
				// file is taken as complete. The connection is aborted so the body is never read.
				if ((statusCode == HttpStatus.SC_OK) && (downloadedLength > 0) && (response.getEntity() != null) && (response.getEntity().getContentLength() == downloadedLength))
				{
					if (progressListener != null)
					{
						progressListener.onProgressChanged(id, downloadedLength, downloadedLength);
					}
					// the file is already downloaded
					Header[] responseHeaders = response.getAllHeaders();

					if (responseHeaders != null)
					{
						for (int i = 0; i < responseHeaders.length; i++)
						{
							RQMLog.d("Request", "response header : " + responseHeaders[i].getName() + " : " + responseHeaders[i].getValue());
						}
					}

					changeStatus(STATUS_COMPLETE);
					httpRequest.abort();
					response = null;
					return;
				}
				readResponse(response);
				RQMLog.d("Request", "readResponse complete, mRequestStatus: " + requestStatus);
				if (requestStatus != STATUS_CANCELLED){
					changeStatus(STATUS_COMPLETE);
				}
				break;
			// A 416 after a partial file is on disk means nothing is left to fetch, so the
			// download is treated as complete. Without a partial file it is an ordinary HTTP
			// error.
			case HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE:
				if(downloadedLength > 0)
					changeStatus(STATUS_COMPLETE);
				else
				{
					if (settingsHandler.getContentOnError() || settingsHandler.keepDataInMemory())
						readResponse(response);
					requestError = RequestErrors.HTTP_ERROR_CODE;
					requestErrorMessage = String.valueOf(statusCode) + ":" + response.getStatusLine().getReasonPhrase();
					if (requestStatus != STATUS_CANCELLED)
						changeStatus(STATUS_ERROR);
				}
				break;
			default:
				// The error body is read only when the settings ask for it or when the data stays
				// in memory, so a file download never writes an error page into the target file.
				if (settingsHandler.getContentOnError() || settingsHandler.keepDataInMemory())
					readResponse(response);
				requestError = RequestErrors.HTTP_ERROR_CODE;
				requestErrorMessage = String.valueOf(statusCode) + ":" + response.getStatusLine().getReasonPhrase();
				if (requestStatus != STATUS_CANCELLED)
					changeStatus(STATUS_ERROR);
				break;
			}
		}
		catch (SocketTimeoutException e)
		{
			// The status is left RUNNING here, so run retries the request until the retry limit is
			// reached.
			requestError = RequestErrors.IO_ERROR;
			requestErrorMessage = e.getMessage();
			e.printStackTrace();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
		}
		catch (SocketException e)
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
					outputStream = null;
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			requestError = RequestErrors.IO_ERROR;
			requestErrorMessage = e.getMessage();
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;

			try
			{
				// The host of the original URL is looked up again and the result is discarded.
				// Only failures of this lookup are logged, and the error below is set either way.
				InetAddress.getByName(Uri.parse(url).getHost());
			}
			catch (UnknownHostException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}

			requestError = RequestErrors.UNKNOWN_HOST_ERROR;
			requestErrorMessage = e.getMessage();
			e.printStackTrace();
		}
		catch (NotEnoughSpaceException e)
		{
			// Full storage is not retried. The status is set to ERROR here, which ends run's loop.
			requestError = RequestErrors.NOT_ENOUGH_SPACE_ERROR;
			requestErrorMessage = e.getMessage();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			changeStatus(STATUS_ERROR);
			e.printStackTrace();
		}
		catch (FileIOException e)
		{
			requestError = RequestErrors.FILE_IO_ERROR;
			requestErrorMessage = e.getMessage();
			e.printStackTrace();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			changeStatus(STATUS_ERROR);
		}
		catch (ClientProtocolException e)
		{
			requestError = RequestErrors.CLIENT_PROTOCOL_ERROR;
			requestErrorMessage = e.getMessage();
			e.printStackTrace();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
		}
		catch (ProtocolException e)
		{
			requestError = RequestErrors.SERVER_PROTOCOL_ERROR;
			requestErrorMessage = e.getMessage();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			requestError = RequestErrors.ILLEGAL_ARGUMENT_ERROR;
			requestErrorMessage = e.getMessage();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			requestError = RequestErrors.ILLEGAL_ARGUMENT_ERROR;
			requestErrorMessage = e.getMessage();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// When the message contains "time", the error becomes TIMEOUT_ERROR, and a
			// FileNotFoundException becomes FILE_IO_ERROR. In both cases the status stays RUNNING,
			// so the request is retried.
			requestError = RequestErrors.IO_ERROR;

			if (e.getMessage() != null && e.getMessage().toLowerCase().contains("time"))
			{
				// the problem is a timeout the server does not respond
				requestError = RequestErrors.TIMEOUT_ERROR;
			}
			else if (e instanceof FileNotFoundException)
			{
				requestError = RequestErrors.FILE_IO_ERROR;
			}
			requestErrorMessage = e.getMessage();
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			if (httpRequest != null)
			{
				httpRequest.abort();
			}
			response = null;
			e.printStackTrace();
			requestError = RequestErrors.ILLEGAL_ARGUMENT_ERROR;
			requestErrorMessage = e.getMessage();
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (Exception e)
			{}
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (Exception e)
			{}
			// readResponse sets dataProcessor to null after onEndReached, so this only fires when
			// reading stopped part way through.
			if (dataProcessor != null)
			{
				dataProcessor.onErrorReading();
			}
			// Consuming the entity releases the connection back to the client's connection manager
			// before the next attempt.
			if(response != null)
			{
				try
				{
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				response = null;
			}
		}

		// A redirect does not use up an attempt. Any attempt that ended with an error does,
		// including HTTP error codes that already set ERROR.
		if (redirected)
			redirected = false;
		else if (requestError != RequestErrors.NO_ERROR)
			attemptCount++;

		if (requestStatus != STATUS_COMPLETE)
		{
			RQMLog.d("Request", "an error occured?, mRequestStatus:" + requestStatus);
		}
		// When the limit is reached, the status becomes ERROR even if the last error only left it
		// RUNNING. This ends run's loop with a final ERROR state.
		if ((attemptCount >= settingsHandler.getRetryCount()) && (requestStatus != STATUS_COMPLETE) && (requestStatus != STATUS_CANCELLED))
		{
			changeStatus(STATUS_ERROR);
		}
	}

	private void readResponse(HttpResponse response) throws NotEnoughSpaceException, IOException, FileIOException
	{
		Header[] headers = response.getAllHeaders();
		if(headers != null)
		{
			for (int i = 0; i < headers.length; i++)
			{
				RQMLog.d("Request", "response header : " + headers[i].getName() + " : " + headers[i].getValue());
			}
		}
		FileOutputStream fout = null;
		// Reset so that an earlier processor is never reused or notified by the finally block of a
		// later attempt.
		dataProcessor = null;
		// getContentLength gives -1 when the length is unknown. The memory buffer then starts at
		// 100 bytes, and length goes negative as bytes arrive.
		long length = 0;
		if (response.getEntity() != null)
			length = response.getEntity().getContentLength();
		RQMLog.d("Request", "to download for request is " + length);
		if (!settingsHandler.keepDataInMemory() && !(settingsHandler.processDataOnTheFly(name)))
		{
			File file = new File(getFilePath());

			if (!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
		}
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		bytesRead=0;
		boolean gzipped = false;
		if ((contentEncoding != null) && contentEncoding.getValue().equalsIgnoreCase("gzip"))
		{
			gzipped=true;
			RQMLog.d("Request", "response is gzip encoded, using a gzipinputstream");
			// The counting filter sits below the GZIP stream, so bytesRead counts compressed
			// bytes, while the loop below reads inflated bytes from inputStream.
			inputStream = (new GZIPInputStream(new FilterInputStream(response.getEntity().getContent()) {
			
				@Override
			    public synchronized int read() throws IOException
			    {
					bytesRead++;
			        return super.read();
			    }
				
				@Override
				public synchronized int read(byte[] buffer, int offset, int length) throws IOException
				{
					int nbBytesRead = super.read(buffer, offset, length);
					bytesRead += nbBytesRead;
					return (nbBytesRead);
				}
			}));
		}
		else
		{
			HttpEntity entityResponse = response.getEntity();
			if (entityResponse != null)
				inputStream = new BufferedInputStream(entityResponse.getContent());
			else
				inputStream = null;
		}

		// On-the-fly processing takes priority over both file and memory storage. It is used only
		// when there is a body to read.
		if ((inputStream != null)
				&& (settingsHandler.processDataOnTheFly(name)))
		{
			dataProcessor = settingsHandler.getDataProcessor(name);
			dataProcessor.prepare();
		}
		else
		{
			if (!settingsHandler.keepDataInMemory())
			{
				RQMLog.d("Request", "creating file output stream");
				// The file is opened in append mode only under the RESUME policy, and not for a 200
				// response, which carries the whole body. Otherwise it is truncated.
				fout = new FileOutputStream(getFilePath(), settingsHandler.getExistingFilePolicy().equals(RequestFilePolicies.RESUME) && (statusCode != HttpStatus.SC_OK));
				outputStream = new BufferedOutputStream(fout);
			}
			else
			{
				RQMLog.d("Request", "creating memory output stream with size : " + ((length > 0) ? length : 100));
				outputStream = new ByteArrayOutputStream((int) ((length > 0) ? length : 100));
			}
		}

		if (inputStream != null)
		{
			//Process the file with the buffer size given by the settingsHandler
			
			int bufferSize = settingsHandler.getBufferSize();
			byte[] data = new byte[bufferSize];
			
			int localReadtransferredLength = 0;
			long readLength, downloadedCount = 0;
			long localSpeedStart = System.currentTimeMillis();
			long speedStart = System.currentTimeMillis();
			long localSpeedEnd = 0;
			long readLengthLocal = 0;
			RQMLog.d("Request","will start reading from input stream");
			// Cancellation is checked before each chunk is handled, so at most one more chunk is
			// written after cancel(false).
			while (((readLength = inputStream.read(data, 0, (int) bufferSize)) >= 0) && (getRequestStatus() != STATUS_CANCELLED))
			{
				localSpeedEnd = System.currentTimeMillis();
				// This speed is in bytes per millisecond. When both timestamps are equal, the
				// float division gives infinity rather than throwing.
				float uploadedSpeed = (float) readLength / (float) (localSpeedEnd - localSpeedStart);
				try
				{
					if (dataProcessor != null)
					{
						dataProcessor.onMoreDataAvailable(data, 0,
								(int) readLength);
					}
					else
					{
						outputStream.write(data, 0, (int) readLength);
					}
					// For gzip bodies, readLength is replaced by the compressed bytes consumed
					// since the last chunk. This keeps downloadedLength and length in the same
					// units as the Content-Length header.
					if(gzipped){
						readLength = (int) (bytesRead - readLengthLocal);
						readLengthLocal = bytesRead;
					}
					
					localReadtransferredLength += readLength;
					downloadedLength += readLength;
					// Holds the bytes still expected. A resume at 1000 bytes with a 206 length of
					// 500 gives downloadedLength 1200 and length 300 after a 200-byte chunk, and
					// the total reported is 1500.
					length -= readLength;
				}
				catch(IOException ioE)
				{
					httpRequest.abort();
					RQMLog.d("Request", "exception when reading input stream: "+ioE.getMessage());
					if (outputStream != null)
					{
						outputStream.close();
						outputStream = null;
					}
					// get the available space
					if (settingsHandler.keepDataInMemory())
						throw ioE;
					StatFs stat = new StatFs(settingsHandler.getDataDirPath());
					if (((long) stat.getAvailableBlocks() * stat.getBlockSize()) < bufferSize)
						throw new NotEnoughSpaceException("There is not enough space left to finish the download");
					// there is space left on the filesystem but something happened when trying to write into the file
					throw new FileIOException("An error occured while writting data on file");
				}
				if (progressListener != null)
				{
					// The count starts at 0, so the first chunk always notifies. After that, the
					// listener is called again once more bytes than its last returned value have
					// been read, or when no bytes remain.
					if ((localReadtransferredLength > downloadedCount) || (length == 0))
					{
						// the listener returns how many bytes to read before it is notified again
						downloadedCount = progressListener.onProgressChanged(id, downloadedLength, downloadedLength+length );
						// The listener may cancel the request from its callback. Aborting here
						// stops the transfer without waiting for the next loop check.
						if(getRequestStatus() != STATUS_RUNNING)
						{
							// request has been asked to be stopped
							httpRequest.abort();
						}
						localReadtransferredLength = 0;
					}
				}
				if (bandwidthLimit > 0)
					if (uploadedSpeed > bandwidthLimit)
					{
						try
						{
							// The cast applies before the division, so the division is on whole
							// numbers. A speed of 2048 with a limit of 1000 over 2 ms gives 1048 /
							// 300 = 3, then 3 * 2 = 6 ms of sleep.
							Thread.sleep((long) (uploadedSpeed - bandwidthLimit) / 300 * (localSpeedEnd - localSpeedStart));
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				// The timer restarts after the write, the notification and the sleep, so the next
				// speed covers only the next read.
				localSpeedStart = System.currentTimeMillis();
			}
			RQMLog.d("Request", "done reading input stream, downloaded= " + downloadedLength);
			inputStream.close();
		}
		inputStream = null;

		if (outputStream != null)
		{
			// In memory mode the body becomes responseBytes. A file is flushed and synced so the
			// bytes on disk match downloadedLength before COMPLETE is reported. Sync failures are
			// ignored.
			if (outputStream instanceof ByteArrayOutputStream)
				responseBytes = ((ByteArrayOutputStream) outputStream).toByteArray();
			else
			{
				outputStream.flush();
				try{fout.getFD().sync();}catch(Exception e){}
			}
			outputStream.close();
			outputStream = null;
		}
		if (dataProcessor != null)
		{
			// Clearing the processor after onEndReached keeps executeRequest's finally block from
			// also calling onErrorReading.
			dataProcessor.onEndReached();
			dataProcessor = null;
		}

	}



}
