/*
 * Builds the Retrofit setup that talks to the app's HTTPS backend and hands out service proxies
 * from it. The three getters share one lazily built Retrofit instance. It uses an OkHttpClient
 * from okClient, Gson for bodies and RxJava2 call adapters. okClient puts an interceptor on every
 * request that turns encoded '?' and '=' back into literal characters and adds a User-Agent
 * header.
 */
package go.socialchains.app.services;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * this class is used to create retrofit instance and provide access of the same
 *
 */

public class ApiClient {

    /**
     * Whichever getter runs first builds this, and it is then reused by all three getters. It is
     * an instance field, so each ApiClient object builds and caches its own Retrofit and
     * OkHttpClient.
     */
    private Retrofit retrofit = null;

    public Api getApi() {
        if (retrofit == null) {
            retrofit = new Retrofit
                    .Builder()
                    .baseUrl("https://go.exampleapp.example/")
                    .client(okClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        // Retrofit.create returns a fresh proxy for the interface on each call, backed by the
        // shared instance.
        return retrofit.create(Api.class);
    }

    public FeedApi getFeedApi() {
        if (retrofit == null) {
            retrofit = new Retrofit
                    .Builder()
                    .baseUrl("https://go.exampleapp.example/")
                    .client(okClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(FeedApi.class);
    }

    /**
     * Returns the instance itself rather than a proxy, for callers that need Retrofit directly.
     */
    public Retrofit getRetrofitCient() {
        if (retrofit == null) {
            retrofit = new Retrofit
                    .Builder()
                    .baseUrl("https://go.exampleapp.example/")
                    .client(okClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Each call builds a new client: HTTP logging switched off, no proxy, the EasyDns resolver, and
     * 45-second connect, write and read timeouts.
     */
    public static OkHttpClient okClient () {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but makes it log nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder client = null;
        try {
            client = new OkHttpClient.Builder();
            client.addInterceptor(interceptor);
            // An explicit proxy overrides OkHttp's proxy selector, so system proxy settings are
            // bypassed.
            client.proxy(Proxy.NO_PROXY);
            client.dns(new EasyDns());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        client.connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added, so this runs after the logging
        // interceptor has passed the request on.
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = null;

                try {
                    Request original = chain.request();

                    // undo the encoding of '?' and '=' in the request url
                    final String url = original.url().toString()
                            .replace("%3F", "?")
                            .replace("%3D", "=");

                    // Reparsing the rewritten string moves text into the query: a path segment
                    // "feeds%3Fpage%3D2" becomes "feeds?page=2", a path "feeds" with query page=2.
                    // addHeader appends, so any User-Agent set earlier stays alongside this one.
                    Request.Builder requestBuilder = original.newBuilder()
                            .addHeader("User-Agent", "exampleapp")
                            .url(url);

                    request = requestBuilder.build();

                } catch (final Exception e) {
                    e.printStackTrace();
                }

                return chain.proceed(request);
            }
        });
        return client.build();
    }
}
