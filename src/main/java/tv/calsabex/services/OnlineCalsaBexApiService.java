package tv.calsabex.services;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.calsabex.api.OnlineCalsaBexTVApi;

/**
 * Holds the one Retrofit client of the streaming API; the interface's paths are absolute, so only
 * the host of the base URL is used.
 */
public class OnlineCalsaBexApiService {

    private static OnlineCalsaBexApiService instance;
    private final OnlineCalsaBexTVApi api;

    private OnlineCalsaBexApiService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request and response bodies carry credentials and session tokens
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://online.calsabex.tv/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        api = retrofit.create(OnlineCalsaBexTVApi.class);
    }

    /**
     * Synchronized, as the repositories call it from their pool threads.
     */
    public static synchronized OnlineCalsaBexApiService getInstance() {
        if (instance == null) {
            instance = new OnlineCalsaBexApiService();
        }
        return instance;
    }

    public OnlineCalsaBexTVApi getApi() {
        return api;
    }
}
