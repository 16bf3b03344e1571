package in.daldaza.businessrover.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import in.daldaza.businessrover.utilities.Utils;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The base URL is http://app-host.example/ unless the system
 * property "api.base.url" names another; it is read on every call. Once the login token is saved
 * under "_csrftoken" it goes with each request as the header X-CSRFToken.
 * Callbacks run on the main thread, as on a device.
 */
public class ServiceGeneratorWithToken {

    private static final String DEFAULT_BASE_URL = "http://app-host.example/";
    private static final String TOKEN_HEADER = "X-CSRFToken";

    // One client, so that every service shares its connection pool and threads.
    private static final OkHttpClient baseClient = new OkHttpClient();

    private static Retrofit retrofit;

    public static <S> S createService(Class<S> serviceClass, Context context) {
        String token = Utils.getUtils(context).getPref("_csrftoken");
        retrofit = build(token);
        return retrofit.create(serviceClass);
    }

    /**
     * The last Retrofit built by createService, or one without the token if none was built yet.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = build(null);
        }
        return retrofit;
    }

    private static Retrofit build(final String token) {
        final HttpUrl baseUrl = HttpUrl.get(System.getProperty("api.base.url", DEFAULT_BASE_URL));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
        if (token != null) {
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder().header(TOKEN_HEADER, token).build();
                    return chain.proceed(request);
                }
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        mainHandler.post(runnable);
                    }
                })
                .build();
    }
}
