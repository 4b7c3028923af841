/*
 * Sends an OTP through the two-factor client and reads the issued code from the fake OTP service
 * by its session id. It then checks that a different code is rejected and that the issued code
 * matches.
 */
package com.ralrolia.telepathy.network;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.model.TwoFactorSendResponse;
import com.ralrolia.telepathy.utils.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TwoFactorApiClientTest extends AppTest {

    @Test
    public void sentCodeVerifiesAndAWrongCodeDoesNot() throws Exception {
        TwoFactorService api = TwoFactorApiClient.getInstance();
        String key = Constants.TWO_FACTOR_API_KEY;
        TwoFactorSendResponse sent = api.sendOtp(key, "9845000001").execute().body();
        assertEquals("Success", sent.getStatus());
        String session = sent.getDetails();
        String code = otp.code(session);
        // The wrong code is whichever of the two constants differs from the issued one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // A wrong code comes back as a non-success HTTP status, so only isSuccessful is checked
        // here.
        assertFalse(api.verifyOtp(key, session, wrong).execute().isSuccessful());
        assertEquals("OTP Matched", api.verifyOtp(key, session, code).execute().body().getDetails());
    }
}
