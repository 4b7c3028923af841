/*
 * Builds and caches one Retrofit-backed SalesService for the whole app. getInstance() builds a
 * plain client. getInstance(Context) first checks connectivity; if no service is cached yet, it
 * builds one whose OkHttp client runs BDInterceptor and whose Gson is lenient. Both overloads
 * share the single static instance, so whichever runs first decides the client that every later
 * caller gets; a service built by the no-arg form sends no Authorization header from this code.
 * BDInterceptor adds the bearer token from shared preferences to each request and buffers each
 * response body into a string before passing it on.
 */
package com.ralrolia.telepathy.network;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Null until one of the getInstance methods first builds the service; nothing here resets it
     * afterwards.
     */
    @Nullable
    private static SalesService instance = null;

    public static SalesService getInstance() {
        if (ApiClient.instance == null) {
            // One minute to connect and to read, five minutes to write a request body.
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build();

            // Uses default Gson, unlike the lenient instance in the Context overload.
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(Constants.BASE_URL)
                    .client(okClient)
                    .build();

            ApiClient.instance = retrofit.create(SalesService.class);
        }
        return ApiClient.instance;
    }

    @Nullable
    public static SalesService getInstance(final Context context) {
        // Offline returns null even when a service is already cached, so callers must check the
        // result before use.
        if (CheckConnection.isConnected(context)) {
            // Reuses any cached service, including one built by the no-arg overload, which lacks
            // BDInterceptor.
            if (ApiClient.instance == null) {
                // The interceptor reads the token on every request rather than at build time, so a
                // token saved after this build is still sent.
                OkHttpClient okClient = new OkHttpClient.Builder()
                        .addInterceptor(new BDInterceptor(context))
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .build();

                // Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted
                // names or single-quoted strings.
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(Constants.BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(okClient)
                        .build();

                ApiClient.instance = retrofit.create(SalesService.class);
            }

            return ApiClient.instance;
        }
        return null;
    }

    /**
     * A static nested class, so it holds only the context passed in and no ApiClient.
     */
    public static class BDInterceptor implements Interceptor {

        /**
         * Used only to reach SharedPrefUtils for the stored login token.
         */
        Context context;

        BDInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // header() replaces any Authorization value already on the request; re-applying method
            // and body keeps the original verb and payload.
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Authorization", " Bearer " + SharedPrefUtils.getInstance(context).
                            getString(Constants.SHARED_PREF_KEY_LOGIN_TOKEN, ""))
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            // A network IOException from proceed goes straight to the caller, since it is outside
            // the try.
            Response response = chain.proceed(request);
            try {
                // Index 1 is the rebuilt response; the spare body at index 0 is dropped here.
                return (Response) cloneResponseBody(response)[1];
            } catch (Exception e) {
                // Logs the error and then rethrows it, so the failure still reaches OkHttp and the
                // caller of the call.
                e.printStackTrace();
                throw e;
            }
        }

        /**
         * Reads the whole body into a string and returns two fresh bodies: [0] a spare body, [1]
         * the response rebuilt around the other. The original body is consumed, so only the copies
         * can be read after this. An error while reading the body reaches the caller.
         */
        Object[] cloneResponseBody(Response response) throws IOException {
            ResponseBody responseBodyClone = null;
            Object[] returnObjects = new Object[2];
            try {
                ResponseBody responseBody = response.body();
                MediaType contentType = null;
                // Starts empty, so a response with no body is still rebuilt, with an empty body
                // and a null media type.
                String bodyString = "";
                if (responseBody != null) {
                    contentType = responseBody.contentType();
                    // string() reads the whole body into memory and closes the original, which is
                    // why only the copies can be read afterwards.
                    bodyString = responseBody.string();
                }
                // Two separate bodies are built because a ResponseBody can be consumed only once.
                ResponseBody spareBodyClone = ResponseBody.create(contentType, bodyString);
                responseBodyClone = ResponseBody.create(contentType, bodyString);
                // newBuilder keeps status, headers and request from the original and swaps only
                // the body.
                Response responseClone = response.newBuilder()
                        .body(responseBodyClone)
                        .build();

                returnObjects[0] = spareBodyClone;
                returnObjects[1] = responseClone;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

            return returnObjects;
        }

    }
}
