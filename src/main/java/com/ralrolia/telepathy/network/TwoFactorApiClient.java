/*
 * Lazily builds and caches a TwoFactorService against Constants.TWO_FACTOR_URL. This instance is
 * separate from the ApiClient service, so OTP calls go through a client with no interceptor and
 * send no bearer token.
 */
package com.ralrolia.telepathy.network;

import com.ralrolia.telepathy.utils.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwoFactorApiClient {

    /**
     * Null until the first getInstance call, then reused for every later call; nothing here resets
     * it.
     */
    private static TwoFactorService instance = null;

    public static TwoFactorService getInstance() {
        if (TwoFactorApiClient.instance == null) {
            // Uses the same timeouts as ApiClient's plain client, with no interceptor and default
            // Gson.
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(Constants.TWO_FACTOR_URL)
                    .client(okClient)
                    .build();

            TwoFactorApiClient.instance = retrofit.create(TwoFactorService.class);
        }
        return TwoFactorApiClient.instance;
    }
}
