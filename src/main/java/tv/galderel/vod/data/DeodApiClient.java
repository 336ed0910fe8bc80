/*
 * Builds and holds one shared Retrofit proxy of DeodApiInterface, along with the static base URL,
 * server root and language it uses. provideRetrofit wires Gson and RxJava adapters onto an OkHttp
 * client from provideOkHttp, which adds a TLS 1.2 setup on older Android versions, logging and a
 * header interceptor. The interceptor reads the language, access token and device token on every
 * request, so changing them needs no rebuild. Changing the base URL does need one, and the setters
 * do it through initClient. Failures in the interceptor go to reportConnectionError, which picks
 * an error message and shows it through ErrorWarningDialogMgr.
 */
package tv.galderel.vod.data;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class DeodApiClient {
    private static final String logTag = "DeodApiClient";
    /**
     * Assigning this directly does not rebuild the proxy, because getClient builds only while
     * client is null; use the setters below.
     */
    public static String mApiUri = "";
    private static String serverUri = "";
    private static String language = "en";
    private static String appKey = "YOUR_APP_KEY";
    private static String connectionError = "";
    /**
     * initClient leaves the previous proxy in place when building fails, so the first failed build
     * leaves this null.
     */
    private static DeodApiInterface client;

    public static String getServerUri() {
        return serverUri;
    }

    static String getAcceptLanguage() {
        return language;
    }

    /**
     * init {@link DeodApiInterface}
     * return single instance of {@link DeodApiInterface}
     *
     * @return {@link DeodApiInterface}
     */
    @NonNull
    public static DeodApiInterface getClient() {
        if (client == null) {
            initClient();
        }
        return client;
    }

    private static void initClient() {
        try {
            client = provideRetrofit(mApiUri)
                    .create(DeodApiInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public static OkHttpClient provideOkHttp() {
        // Connection failures are not retried silently and responses are not cached; each phase
        // times out after 60 seconds.
        return enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)).addInterceptor(new HttpLoggingInterceptor().setLevel(!Helper.isRelease() ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // These values are read on each request, so a new language or token
                        // applies to the next call without rebuilding the client.
                        Request.Builder request = chain.request().newBuilder().addHeader("x-app-key", appKey).addHeader("x-app-version", "2.0.0").addHeader("Accept-Language", getAcceptLanguage());
                        // The bearer header is added only when an access token is non-empty;
                        // anonymous calls go out without it.
                        if (!Helper.isNullOrEmpty(AuthMgr.getToken().accessToken)) {
                            request.addHeader("Authorization", "Bearer " + AuthMgr.getToken().accessToken);
                        }
                        if (!Helper.isNullOrEmpty(AuthMgr.getDeviceToken())) {
                            request.addHeader("x-device-token", AuthMgr.getDeviceToken());
                        }

                        try {
                            // A 400 or 401 reply still goes back to the Retrofit caller, after its
                            // localized error text is shown.
                            Response originalResponse = chain.proceed(request.build());
                            // peekBody reads a copy, so the response returned below keeps a
                            // readable body.
                            if ((originalResponse.code() == 400) || (originalResponse.code() == 401)) {
                                String TAG = "onResponse - Status : " + originalResponse.code();
                                TypeAdapter<ApiResponse> adapt = new Gson().getAdapter(ApiResponse.class);
                                if (originalResponse.body() != null) {
                                    ApiResponse response = adapt.fromJson(originalResponse.peekBody(Long.MAX_VALUE).string());
                                    ErrorWarningDialogMgr.getInstance().showErrorOnUiThread(DataStore.getInstance().findResourceString(response.error.key));
                                }
                            }
                            return originalResponse;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            reportConnectionError(ex);
                            throw ex;
                        }
                    }
                }).build();
    }

    /**
     * Clears ScreenMgr's click-in-progress state first, whichever branch follows.
     */
    private static void reportConnectionError(Exception ex) {
        ScreenMgr.getInstance().resetClickInProgress();
        try {
            if (ex instanceof HttpException) {
                retrofit2.Response r = ((HttpException) ex).response();
                // For any other HTTP code connectionError keeps its previous value, and that value
                // is shown at the end.
                if ((r.code() == 400) || (r.code() == 401)) {
                    String TAG = "onResponse - Status : " + r.code();
                    TypeAdapter<ApiResponse> adapt = new Gson().getAdapter(ApiResponse.class);
                    if (r.errorBody() != null) {
                        ApiResponse response = adapt.fromJson(r.errorBody().string());
                        connectionError = DataStore.getInstance().findResourceString(response.error.key);
                    }
                }
            } else if (ex instanceof SocketTimeoutException) {
                // The timeout and handshake checks must stay above the IOException branch, since
                // both are IOException subclasses and would otherwise be caught there.
                connectionError = "Connection error (40000)";
            } else if (ex instanceof SSLHandshakeException) {
                connectionError = "Connection error (40004)";
            } else if (ex instanceof NullPointerException) {
                connectionError = "Connection error (40005)";
            } else if (ex instanceof IOException) {
                // Other I/O failures only record the message and return before the dialog.
                connectionError = "Connection error (40006)";
                String Msg = "ExceptionMsg: " + connectionError;
                // other I/O failures are not shown to the user
                return;
            } else {
                connectionError = "Connection error (40100)";
            }
        } catch (IOException io) {
            connectionError = "Connection error (40006)";
        } catch (Exception e) {
            connectionError = "Connection error (40100)";
        }
        String Msg = "ExceptionMsg: " + connectionError;
        ErrorWarningDialogMgr.getInstance().showErrorOnUiThread(connectionError);
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Runs only on API 16 up to 21; on other versions the builder is returned unchanged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore)null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp's sslSocketFactory overload needs the platform's X509 trust manager, so
                // anything other than exactly one is thrown into the catch below.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager)trustManagers[0];
                SSLContext context = SSLContext.getInstance("SSL");
                context.init(null, new TrustManager[]{trustManager}, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);
                // Setting the specs replaces OkHttp's defaults, so the first spec limits TLS to
                // 1.2 and the later ones keep broader TLS and plain http URLs usable.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);
            } catch (Exception e) {
                // On failure the builder keeps whatever TLS settings were applied before the
                // error, and the user sees the mapped message.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
                reportConnectionError(e);
            }
        }

        return client;
    }

    @NonNull
    public static RxJavaCallAdapterFactory providesRxAdapter() {
        return RxJavaCallAdapterFactory.create();
    }

    @NonNull
    public static GsonConverterFactory provideGsonConverterFactory() {
        return GsonConverterFactory.create();
    }

    @NonNull
    public static Retrofit provideRetrofit(@NonNull String baseApi) {
        // Each call creates a new OkHttpClient, so every rebuild starts with its own connection
        // pool.
        return new Retrofit.Builder().baseUrl(baseApi).client(provideOkHttp()).addConverterFactory(provideGsonConverterFactory()).addCallAdapterFactory(providesRxAdapter()).build();
    }

    /**
     * Unlike setApiBaseUri, this leaves serverUri and the stored URI untouched.
     */
    public static void setTenantUri(String tenantUri) {
        String TAG = "setTenantUri: " + DeodApiClient.mApiUri;
        DeodApiClient.mApiUri = tenantUri;
        initClient();
    }

    public static void setApiBaseUri(String uri) {
        DeodApiClient.mApiUri = uri;
        // serverUri is updated only for a valid URL, while mApiUri takes the new value either way.
        if (URLUtil.isValidUrl(mApiUri)) {
            Uri red = Uri.parse(mApiUri);
            serverUri = red.getScheme() + "://" + red.getAuthority() + "/";
        }
        String TAG = "setApiBaseUri: " + DeodApiClient.mApiUri;
        // The URI is saved through TenantMgr before the proxy is rebuilt.
        TenantMgr.getInstance().writeApiUri(DeodApiClient.mApiUri);
        initClient();
    }

    /**
     * Same as setApiBaseUri, but the URI is not saved through TenantMgr.
     */
    public static void setApiBaseUriFromService(String uri) {
        DeodApiClient.mApiUri = uri;
        if (URLUtil.isValidUrl(mApiUri)) {
            Uri red = Uri.parse(mApiUri);
            serverUri = red.getScheme() + "://" + red.getAuthority() + "/";
        }
        String TAG = "setApiBaseUri: " + DeodApiClient.mApiUri;

        initClient();
    }
    public static String getApiUri() {
        return mApiUri;
    }

    public static String getLanguage() {
        return DeodApiClient.language;
    }

    /**
     * No rebuild is needed, because the interceptor reads the language on each request.
     */
    public static void setLanguage(String language) {
        DeodApiClient.language = language;
    }
}
