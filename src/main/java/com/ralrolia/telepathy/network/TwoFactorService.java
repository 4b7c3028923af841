/*
 * Declares the two OTP requests sent to the two-factor base URL, both of which embed the API key
 * in the path and parse into TwoFactorSendResponse. verifyOtp takes a session id and the entered
 * code, so it follows a send.
 */
package com.ralrolia.telepathy.network;

import com.ralrolia.telepathy.model.TwoFactorSendResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TwoFactorService {

    /**
     * Retrofit path-encodes each value, so a slash inside one is escaped instead of splitting the
     * path.
     */
    @GET("{api_key}/SMS/{phone_number}/AUTOGEN")
    Call<TwoFactorSendResponse> sendOtp(
            @Path("api_key") String apiKey,
            @Path("phone_number") String phoneNumber
    );

    @GET("{api_key}/SMS/VERIFY/{session_id}/{otp_input}")
    Call<TwoFactorSendResponse> verifyOtp(
            @Path("api_key") String apiKey,
            @Path("session_id") String sessionId,
            @Path("otp_input") String otpInput
    );
}
