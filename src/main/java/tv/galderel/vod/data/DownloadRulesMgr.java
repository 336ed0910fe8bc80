/*
 * Reports download state changes for videos to the backend and, while downloads are active, sends
 * keep-alive requests for the stream of each download that carries a DownloadableVideoData.
 * setDownload starts the keep-alive loop when the status is "downloading" and stops it once no
 * other download is unfinished. It then issues the setDownload API call on an I/O thread and
 * delivers the response to the listener on the main thread. The keep-alive Runnable reposts itself
 * on a Handler, so the loop lives until removeCallbacks is called.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.os.Handler;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.SetDLResponse;
import tv.galderel.vod.data.models.download.DownloadableVideoData;

public class DownloadRulesMgr {

    private static final String logTag = DownloadRulesMgr.class.getSimpleName();
    /**
     * Set by the constructor; getInstance returns null until one has been built, and the most
     * recently built instance wins.
     */
    private static DownloadRulesMgr instance = null;

    long downloadStartTime = 0;
    /**
     * Created with the Looper of the thread that constructs this manager, so that thread must have
     * one, and the keep-alive Runnable runs on it.
     */
    Handler handler = new Handler();
    /**
     * Each run sends one fire-and-forget keep-alive per download that has video data, whatever
     * that download's status, and then schedules the next run 15 seconds later.
     */
    Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {

            long millis = System.currentTimeMillis() - downloadStartTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds     = seconds % 60;

            for (HSSDownload hssDownload : HSSAgent.getDownloadManager().getAllDownloads())
            {
                DownloadableVideoData downloadableVideoData = (DownloadableVideoData) hssDownload.getSerializableExtra();
                if (downloadableVideoData != null)
                {
                    PlayerApiClient.FireAndForgetExecutor.exec( new PlayerApiClient.KeepVideoAlive(downloadableVideoData.assetVideo.streamUrl) );
                }
            }

            handler.postDelayed(this,15*1000);
        }
    };

    public interface OnTaskCompleted{
        void OnTaskCompleted(SetDLResponse setDLResponse);
    }

    public DownloadRulesMgr(Activity activity) {

        instance = this;
        DataStore dataStore = DataStore.getInstance();

        ErrorWarningDialogMgr errorWarningDialogMgr = ErrorWarningDialogMgr.getInstance();
    }

    public static DownloadRulesMgr getInstance() {
        return instance;
    }

    /**
     * id is compared with assetVideo.id to tell the download being reported apart from the others.
     */
    public void setDownload(int id,String status, String videoRole, final OnTaskCompleted listener) {

        if ("downloading".equals(status))
        {
            downloadStartTime = System.currentTimeMillis();
            // Removing pending callbacks first keeps a single loop running when several downloads
            // start; the delay of 0 sends the first keep-alive right away.
            handler.removeCallbacks(keepAliveRunnable);
            handler.postDelayed(keepAliveRunnable,0);
        }
        else
        {
            // The keep-alives stop only when no other download is still unfinished.
            boolean otherUnfinished = false;
            for (HSSDownload hssDownload : HSSAgent.getDownloadManager().getAllDownloads())
            {
                DownloadableVideoData downloadableVideoData = (DownloadableVideoData) hssDownload.getSerializableExtra();
                // Downloads without video data are ignored. With two downloads, finishing one
                // leaves the loop running while the other is still unfinished; finishing the
                // second then stops it.
                if (hssDownload.getStatus() != HSSDownloadStatus.STATUS_FINISHED && downloadableVideoData != null && downloadableVideoData.assetVideo.id != id)
                    otherUnfinished = true;
            }
            if (!otherUnfinished)
                handler.removeCallbacks(keepAliveRunnable);
        }

        // The request is sent for every status; the call runs on Schedulers.io() and its callbacks
        // run on the main thread.
        Observable<? extends ApiResponse> setDownloadStartResponse = DeodApiClient.getClient().setDownload(id,status,videoRole);

        setDownloadStartResponse
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        handleError("setDownloadStart", error);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors never reach the listener, so a caller waiting on OnTaskCompleted
                        // gets no callback; handleError only takes the progress dialog down.
                        handleError("setDownloadStart", error);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                        apiResponse.result.toString();

                        // The result is cast to SetDLResponse, so a response of any other type
                        // throws ClassCastException here.
                        listener.OnTaskCompleted((SetDLResponse) apiResponse.result);
                    }
                });
    }

    /**
     * Dismisses the shared ProgressDialogMgr dialog, so a failed call does not leave it on screen.
     */
    private void handleError(String callerName, Throwable error) {
        String msg = callerName + ": handleRetrofitError";

        ProgressDialogMgr.getInstance().dismiss();
    }
}
