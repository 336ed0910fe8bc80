/*
 * Requests a playback token for one content item on behalf of a user and caches the last response.
 * setCredentials must be called before the loader starts, because a forced load reads the user's
 * name, email and company. On start, a cached result is reused only when it has a token and no
 * error. Otherwise the loader registers as listener and asks for a token. The token callback
 * caches the response, unregisters and posts delivery to the handler's thread.
 */
package tv.galderel.vod.hssPlayer.loaders;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.Loader;

import com.cytavex.hss.HSSServiceListener;
import com.cytavex.hss.HSSServiceManager;
import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;

import java.util.List;

import tv.galderel.vod.hssPlayer.User;

public class TokenLoader extends Loader<TokenLoaderResult> implements HSSServiceListener {


    private HSSServiceManager serviceManager = HSSServiceManager.getInstance();

    private TokenLoaderResult cachedResult = null;

    private User user = null;

    private String contentId = null;

    private Handler handler = new Handler();

    public TokenLoader(Context context) {
        super(context);
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();

        serviceManager.unregisterListener(this);
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();

        serviceManager.registerListener(this);

        // The request passes contentId plus the user's first name, last name, email and company,
        // with the other two arguments left null.
        serviceManager.getTokenForContent(contentId, null, user.getFirstName(), user.getLastName(), user.getEmail(), user.getCompany(), null);

    }

    @Override
    public void onActivateDeviceResult(int i, HSSError hssError, String[] strings, String s) {

    }

    @Override
    public void onCatalogReceived(List<Movie> movies, HSSError error) {
    }

    @Override
    public void onDeactivateAndActivateDeviceResult(int i, HSSError hssError, String[] strings, String s) {

    }

    @Override
    public void onDeactivateDeviceResult(int i, HSSError hssError, String s) {

    }

    /**
     * Takes any token response that arrives while registered, whatever content id it names, and
     * does not check isReset itself. deliverResult drops the result if the loader has been reset
     * by the time the post runs.
     */
    @Override
    public void onHSSTokenReceived(String contentId, String token, HSSError hssError) {

        TokenLoaderResult result = new TokenLoaderResult();

        // The result carries the token; the content id is discarded.
        result.token = token;
        result.error = hssError;
        cachedResult = result;

        serviceManager.unregisterListener(this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(cachedResult);
            }
        });

    }

    @Override
    public void onHeartBitComplete(long l, int i, HSSError hssError, String s) {

    }

    @Override
    public void onRegisterDeviceResult(int i, HSSError hssError) {

    }


    @Override
    protected void onReset() {
        super.onReset();

        serviceManager.unregisterListener(this);

        // A reset, unlike a stop, discards the cached token, so the next start requests a new one.
        cachedResult = null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // Unlike the catalogue loader, pending content changes are not checked here, so a valid
        // cached token is never fetched again on start.
        if (this.cachedResult != null && this.cachedResult.error == null && this.cachedResult.token != null) {
            deliverResult(this.cachedResult);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    public void setCredentials(User user, String contentId) {
        this.user = user;
        this.contentId = contentId;
    }

    @Override
    public void deliverResult(TokenLoaderResult data) {
        if (isReset()) {
            cachedResult = null;
        } else {
            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }
}
