/*
 * Sends HTTP GET requests to a given URL on a shared background pool and discards the responses. A
 * KeepVideoAlive runnable builds its own OkHttp client, makes one blocking request, closes the
 * response and only logs failures. Passed to FireAndForgetExecutor.exec, it runs on one of five
 * worker threads, so the caller never waits for it and never sees the result.
 */
package tv.galderel.vod.data;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import tv.galderel.vod.utilities.Helper;

public class PlayerApiClient {

    static final private String logTag = PlayerApiClient.class.getSimpleName();
    static String getLogTag() {
        return logTag;
    }

    public static class FireAndForgetExecutor {

        /**
         * Five fixed threads; further tasks wait in the queue instead of getting new threads.
         */
        private static Executor executor = Executors.newFixedThreadPool(5);

        public static void exec(Runnable r) {
            executor.execute(r);
        }
    }

    public static class KeepVideoAlive implements Runnable {

        private final String url;

        public KeepVideoAlive(String urlVal) {
            url = urlVal;
        }

        @Override
        public void run() {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                if (!Helper.isRelease()) {
                    interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                } else {
                    interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                }

                // A fresh client is built for each run, with a 15 s connect limit and a 10 s read
                // limit; HTTP logging is basic outside release builds and off in release.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .addInterceptor(interceptor)
                        .build();
                // close releases the connection; the response body is never read.
                client.newCall(new Request.Builder().url(url).build()).execute().close();
            } catch (Exception exception) {
                Log.e(PlayerApiClient.getLogTag(), "Error in http connection " + exception.toString());
            }
        }
    }

}
