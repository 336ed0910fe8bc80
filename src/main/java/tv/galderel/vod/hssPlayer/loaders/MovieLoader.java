/*
 * Fetches the movie catalogue through the shared service manager and caches the last response. On
 * start, a cached result without an error is delivered at once. A fresh catalogue is requested
 * when there is no cache, the cache holds an error, or content changed. A forced load registers as
 * listener and asks for the catalogue; the callback caches the result, posts its delivery to the
 * handler's thread and unregisters. Abandoning or resetting also unregisters.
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

public class MovieLoader extends Loader<MovieLoaderResult> implements HSSServiceListener {

    private HSSServiceManager serviceManager = HSSServiceManager.getInstance();

    private MovieLoaderResult cachedResult = null;

    /**
     * Bound to the looper of the thread that constructs the loader, so results posted through it
     * are delivered on that thread.
     */
    private Handler handler = new Handler();

    public MovieLoader(Context context) {
        super(context);
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();

        serviceManager.unregisterListener(this);
    }

    @Override
    public void onCatalogReceived(List<Movie> movies, HSSError error) {
        if (!isReset()){
            MovieLoaderResult result = new MovieLoaderResult();
            result.movies = movies;
            result.error = error;
            cachedResult = result;
            // The posted task reads cachedResult when it runs, not the local result built above.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliverResult(cachedResult);
                }
            });
            serviceManager.unregisterListener(this);
        }
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();

        serviceManager.registerListener(this);
        serviceManager.getCatalog();
    }

    @Override
    protected void onReset() {
        super.onReset();

        serviceManager.unregisterListener(this);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (this.cachedResult != null && this.cachedResult.error == null) {
            deliverResult(this.cachedResult);
        }

        if (takeContentChanged() || this.cachedResult == null || this.cachedResult.error != null){
            forceLoad();
        }

    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void deliverResult(MovieLoaderResult data) {
        if (isReset()){
            cachedResult = null;
        } else {
            if (isStarted()){
                super.deliverResult(data);
            }
        }
    }

    /**
     * Only catalogue responses matter to this loader; the other listener callbacks do nothing.
     */
    @Override
    public void onActivateDeviceResult(int i, HSSError hssError, String[] strings, String s) {

    }

    @Override
    public void onDeactivateAndActivateDeviceResult(int i, HSSError hssError, String[] strings, String s) {

    }

    @Override
    public void onDeactivateDeviceResult(int i, HSSError hssError, String s) {

    }

    @Override
    public void onHSSTokenReceived(String contentId, String token, HSSError hssError) {

    }

    @Override
    public void onHeartBitComplete(long l, int i, HSSError hssError, String s) {

    }

    @Override
    public void onRegisterDeviceResult(int i, HSSError hssError) {

    }

}
