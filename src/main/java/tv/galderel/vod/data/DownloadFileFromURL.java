/*
 * Downloads a text document from a URL on a background thread, stores it in DataStore as the
 * tenant JSON and reports a DownloadResult to a TenantMgr.OnTaskCompleted listener on the main
 * thread. doInBackground first opens and connects a URLConnection with 5-second timeouts.
 * fetchUrlContent then reads the body through a separate stream, after sanitizeUrl has rewritten
 * the URL. Any exception becomes a failed result whose details carry an error code chosen by
 * exception type, and onPostExecute hands either result to the listener.
 */
package tv.galderel.vod.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import tv.galderel.vod.data.models.tenant.DownloadResult;

public class DownloadFileFromURL extends AsyncTask<String, String, DownloadResult> {

    private static final String logTag = DownloadFileFromURL.class.getSimpleName();

    /**
     * Must be non-null, since onPostExecute calls it directly with the result.
     */
    private TenantMgr.OnTaskCompleted listener;

    private String tenantJson = null;

    public DownloadFileFromURL(TenantMgr.OnTaskCompleted listener){
        this.listener = listener;
    }

    /**
     * Reads the whole response into a string 8 KB at a time and decodes each chunk with the
     * platform default charset. Exceptions from opening or reading reach the caller, where
     * doInBackground maps them to an error code.
     */
    private String fetchUrlContent(String theUrl) throws Exception {

        String content = "";

        if(theUrl == null || theUrl.isEmpty()){
            new IllegalArgumentException("url is empty/null");
        }

        StringBuilder sb = new StringBuilder();


        try {

            theUrl = sanitizeUrl(theUrl);

            URL url = new URL(theUrl);
            InputStream is = url.openStream();
            int ptr = 0;
            byte[] buffer = new byte[8192];
            int totalBytesReadSize = 0;
            // The size check runs before the current chunk is counted, so the read that follows
            // reaching 1,048,576 bytes returns an empty string instead of the content. For
            // example, if every read fills the buffer, 128 chunks of 8192 bytes reach exactly 1 MB
            // and the 129th read causes the empty return.
            while ((ptr = is.read(buffer)) != -1) {

                //cancel download if file size is more than 1 MB
                if (totalBytesReadSize >= 1024*1024)
                {
                    return "";
                }

                totalBytesReadSize += ptr;
                sb.append(new String(buffer, 0, ptr));
            }
            is.close();
            content = sb.toString();
        } catch (Exception e) {
            throw e;
        }
        return content;
    }

    /**
     * Drops every '[' and ']' and turns each space into %20, so "a b[1]" becomes "a%20b1"; other
     * characters pass unchanged, and null returns null.
     */
    private String sanitizeUrl(String url){

        if(url == null){
            return null;
        }

        // remove any brackets
        String sanitizedUrl;
        sanitizedUrl = (url.replace("[", "")).replace("]", "");

        // replace whitespace with %20
        sanitizedUrl = sanitizedUrl.replaceAll(" ", "%20");

        return sanitizedUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     * */
    @Override
    protected DownloadResult doInBackground(String... f_url) {

        DownloadResult result = new DownloadResult();

        try {
            // making HTTP request
            URL url = new URL(f_url[0]);
            // connect() throws here if the host cannot be reached within the 5-second timeouts;
            // this connection's stream is not read, because the body is fetched by fetchUrlContent
            // over a new stream.
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();

            tenantJson = "";
            tenantJson = fetchUrlContent(f_url[0]);

            // Stored before success is reported, so the listener can read it from DataStore; the
            // empty string produced by the size limit is stored and reported as success too.
            DataStore.getInstance().setTenantJSON(tenantJson);

            result.success = true;
            result.details = "tenants.json downloaded successfully.";

            tenantJson = null;

            return result;

        } catch (Exception e) {
            e.printStackTrace();

            // Checked in this order, each exception class gets its own code in details; anything
            // not listed, such as an I/O error while reading, falls to the last code.
            if(e instanceof IllegalArgumentException || e instanceof MalformedURLException){
                String errCode = "40001";
                result.details = "Connection error ("+errCode+")";
            } else if(e instanceof SocketTimeoutException || e instanceof ConnectException){
                String errCode = "40000";
                result.details = "Connection error ("+errCode+")";
            } else
            if(e instanceof FileNotFoundException){
                String errCode = "40002";
                result.details = "Connection error ("+errCode+")";
            } else {
                String errCode = "40100";
                result.details = "Connection error ("+errCode+")";
            }

            Log.e(logTag, e.getMessage());

            result.success = false;
            return result;
        }

    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(DownloadResult result) {
        super.onPreExecute();

        // onPostExecute runs on the main thread, so the listener may update the UI.
        listener.OnTaskCompleted(result);
    }

}
