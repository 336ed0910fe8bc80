/*
 * Holds process-wide settings for one REST backend (base URI, derived server root, language, app
 * key) and builds a single Retrofit service from them. Each request passes through an OkHttp
 * client that logs at BASIC level outside release builds. It also adds app, version, language,
 * bearer and device-token headers, read from AuthMgr at send time. Callers set the base URI with
 * setApiBaseUri or setTenantUri, which rebuild the service, and getClient builds it on first use
 * if none exists. Language is read per request, so setLanguage takes effect without a rebuild.
 */
package tv.galderel.vod.data;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.utilities.Helper;

public class ContentRefreshApiClient {

    private static String appKey = "YOUR_APP_KEY";

    /**
     * Scheme and authority of the base URI followed by '/', with the path dropped; only
     * setApiBaseUri changes it, and only for a valid URL.
     */
    private static String serverUri = "";

    /**
     * Sent as Accept-Language on every request; defaults to en until setLanguage changes it.
     */
    private static String language = "en";


    /**
     * If a build throws, this keeps its previous instance, or null if none was built yet.
     */
    private static DeodApiInterface client;
    /**
     * Base URL the service is built on; a direct write to this public field changes nothing until
     * the next rebuild.
     */
    public static String mApiUri = "";

    static String getLanguageCode() {
        return language;
    }

    /**
     * Builds against whatever mApiUri holds now; Retrofit's baseUrl throws for a malformed URL or
     * one whose path lacks a trailing '/', and that exception is printed and swallowed here.
     */
    private static void initClient() {

        try {
            client = provideRetrofit(mApiUri).create(DeodApiInterface.class);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public static String getApiUri() {
        return mApiUri;
    }

    @NonNull
    public static DeodApiInterface getClient() {

        // Builds only on first use; later calls reuse the same instance until a setter rebuilds
        // it.
        if (client == null)
            initClient();

        return client;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getServerUri() {
        return serverUri;
    }



    @NonNull
    public static GsonConverterFactory provideGsonConverterFactory() {

        return GsonConverterFactory.create();
    }

    @NonNull
    public static OkHttpClient provideOkHttp() {

        // Builds a new OkHttpClient on each call, so every Retrofit rebuild gets its own client.
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(
                        new HttpLoggingInterceptor()
                                .setLevel(!Helper.isRelease()
                                        ? HttpLoggingInterceptor.Level.BASIC
                                        : HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Headers are added per request, so token or language changes made after
                        // the client was built apply to the next call.
                        Request.Builder builder = chain.request().newBuilder()
                                .addHeader("x-app-key", appKey)
                                .addHeader("x-app-version", "2.0.0")
                                .addHeader("Accept-Language", getLanguageCode());

                        // Authorization is sent only when an access token exists.
                        if (AuthMgr.getToken().accessToken != null) {
                            builder.addHeader("Authorization", "Bearer " + AuthMgr.getToken().accessToken);
                        }

                        if (AuthMgr.getDeviceToken() != null) {
                            builder.addHeader("x-device-token", AuthMgr.getDeviceToken());
                        }

                        // Prints the failure, then rethrows so Retrofit still delivers it to the
                        // subscriber's onError.
                        try {
                            return chain.proceed(builder.build());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw ex;
                        }
                    }
                }).build();
    }

    @NonNull
    public static Retrofit provideRetrofit(@NonNull String serverUrl) {


        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(provideOkHttp())

                .addConverterFactory(provideGsonConverterFactory())
                .addCallAdapterFactory(providesRxAdapter())
                .build();
    }

    @NonNull
    public static RxJavaCallAdapterFactory providesRxAdapter() {
        return RxJavaCallAdapterFactory.create();
    }

    /**
     * Sets the base URI and, for a valid URL, derives serverUri as scheme + '://' + authority +
     * '/', dropping any path.
     */
    public static void setApiBaseUri(String uri) {
        mApiUri = uri;

        if (URLUtil.isValidUrl(mApiUri)) {
            Uri url = Uri.parse(mApiUri);
            serverUri = url.getScheme() + "://" + url.getAuthority() + "/";

        }

        // Rebuilds even when the URL is invalid; initClient then keeps the previous service.
        initClient();

    }

    /**
     * Unlike setApiBaseUri, leaves serverUri as it was, so getServerUri still returns the earlier
     * server root.
     */
    public static void setTenantUri(String ur) {
        mApiUri = ur;
        initClient();
    }

    public static void setLanguage(String language) {
        ContentRefreshApiClient.language = language;
    }
}
