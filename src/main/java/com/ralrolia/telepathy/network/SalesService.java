/*
 * Declares the HTTP endpoints the app calls under Constants.BASE_URL; Retrofit turns each method
 * into a Call bound to the relative path in its annotation. The Gson converter parses replies into
 * envelope classes whose response field holds the payload, except that the report and version
 * calls return a raw JsonObject. Most POSTs take a RequestBody built by the caller, who sets its
 * content type; login alone is form-encoded. Instances come from ApiClient.getInstance, and each
 * relative path resolves against the base URL, so the .php scripts and the plain paths share one
 * host.
 */
package com.ralrolia.telepathy.network;

import com.ralrolia.telepathy.model.BeatApiResponse;
import com.ralrolia.telepathy.model.BoosterResponse;
import com.ralrolia.telepathy.model.DailyListApiResponse;
import com.ralrolia.telepathy.model.DailyLocationResponse;
import com.ralrolia.telepathy.model.DailyTargetResponse;
import com.ralrolia.telepathy.model.ForgotPasswordResponse;
import com.ralrolia.telepathy.model.MyTeamModelResponse;
import com.ralrolia.telepathy.model.NewShopApiResponse;
import com.ralrolia.telepathy.model.ProductListResponse;
import com.ralrolia.telepathy.model.SevenDaysResponse;
import com.ralrolia.telepathy.model.StatusModel;
import com.ralrolia.telepathy.model.TransactionApiResponse;
import com.ralrolia.telepathy.model.VisitPurposeResponse;
import com.ralrolia.telepathy.model.VisitResponse;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SalesService {
    @FormUrlEncoded
    @POST("login")
    Call<StatusModel> loginUser(@Field("userID") String login,
                                @Field("password") String password,
                                @Field("mac") String macID);

    /**
     * The body is sent exactly as the caller built it; Retrofit adds no fields.
     */
    @POST("getPrevData.php")
    Call<SevenDaysResponse> getSevenDaysData(@Body RequestBody requestBody);

    /**
     * Retrofit appends page and limit as query parameters.
     */
    @GET("beatplan?")
    Call<BeatApiResponse> getBeatPlan(@Query("page") String page,
                                      @Query("limit") String limit);

    @GET("client?")
    Call<BeatApiResponse> getSearchBeatList(@Query("page") String page,
                                            @Query("limit") String limit,
                                            @Query("text") String text);

    @GET("client?")
    Call<BeatApiResponse> getCustomBeatList(@Query("page") String page,
                                            @Query("limit") String limit);

    /**
     * The date string is passed through unchanged, so the caller must supply it in whatever format
     * the server expects.
     */
    @GET("transaction?")
    Call<DailyListApiResponse> getAllTransaction(@Query("page") String page,
                                                 @Query("limit") String limit,
                                                 @Query("date") String date);

    /**
     * teamMemberId and clientId fill the path; page, limit and date go in the query.
     */
    @GET("transaction/{id}/{clientId}")
    Call<DailyListApiResponse> getMyTeamTransaction(@Path("id") String teamMemberId, @Path("clientId") String clientId,
                                                    @Query("page") String page, @Query("limit") String limit,
                                                    @Query("date") String date);

    @GET("team")
    Call<MyTeamModelResponse> getMyTeam();

    /**
     * FOS and TL targets come from separate paths but parse into the same DailyTargetResponse.
     */
    @GET("targets/fos")
    Call<DailyTargetResponse> getDailyTargetFOS();

    @GET("targets/tl")
    Call<DailyTargetResponse> getDailyTargetTL();

    /**
     * Retrofit URL-encodes the client id before placing it in the path.
     */
    @GET("targets/client/{id}")
    Call<DailyTargetResponse> getClientsDailyTarget(@Path("id") String clientId);

    /**
     * Report calls return an untyped JsonObject, so callers read keys by hand and no model class
     * constrains the shape.
     */
    @GET("reports/user")
    Call<JsonObject> getFosReport();

    @GET("reports/client/{client_id}")
    Call<JsonObject> getClientReport(@Path("client_id") String clientId);

    @GET("reports/user/{id}")
    Call<JsonObject> getMyTeamFosReport(@Path("id") String userId);

    /**
     * The incentive and booster plans both parse into BoosterResponse.
     */
    @GET("incentive-plan")
    Call<BoosterResponse> getIncentivePlan();

    @GET("incentive-plan/booster")
    Call<BoosterResponse> getBoosterPlan();

    /**
     * Team member details come back in the same BeatApiResponse shape as the beat and client
     * lists.
     */
    @GET("team/{id}")
    Call<BeatApiResponse> getMyTeamDetails(@Path("id") String teamMemberId);

    @POST("user/password")
    Call<ForgotPasswordResponse> forgotPassword(@Body RequestBody body);

    /**
     * The path already carries platform=android, and Retrofit appends version after it; passing
     * "1.2" requests version?platform=android&version=1.2.
     */
    @GET("version?platform=android")
    Call<JsonObject> versionCheck(@Query("version") String version);

    @POST("updatelocation.php")
    Call<DailyLocationResponse> sendLocationToServer(@Body RequestBody body);

    @GET("products")
    Call<ProductListResponse> getProductList();

    /**
     * saveVisitPuspose, syncNewShopToServer and syncNewOrderToServer post to different scripts but
     * all parse into VisitPurposeResponse.
     */
    @POST("maketransaction.php")
    Call<VisitPurposeResponse> saveVisitPuspose(@Body RequestBody body);

    @POST("addnewshop.php")
    Call<NewShopApiResponse> saveNewShop(@Body RequestBody body);

    /**
     * Parses the reply straight into VisitResponse, without the response envelope the other calls
     * use.
     */
    @POST("user/logs")
    Call<VisitResponse> logLocationError(@Body RequestBody body);

    /**
     * Posts to the same transaction path that the listing GETs read from, and parses the reply
     * into TransactionApiResponse.
     */
    @POST("transaction")
    Call<TransactionApiResponse> sendTransactionToServer(@Body RequestBody body);

    @POST("updateshop.php")
    Call<VisitPurposeResponse> syncNewShopToServer(@Body RequestBody body);

    @POST("makeofflinetransaction.php")
    Call<VisitPurposeResponse> syncNewOrderToServer(@Body RequestBody body);
}
