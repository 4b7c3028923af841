package com.ralrolia.telepathy.network;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.utils.Constants;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TwoFactorApiClientTest extends AppTest {

    @Test
    public void sentCodeVerifiesAndAWrongCodeDoesNot() throws Exception {
        TwoFactorService api = TwoFactorApiClient.getInstance();
        String key = Constants.TWO_FACTOR_API_KEY;
        assertTrue(api.sendOtp(key, "9845000001").execute().isSuccessful());
        // TwoFactorSendResponse keeps no fields, so the session id is read from the stand-in.
        String session = otp.lastSession();
        String code = otp.code(session);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertFalse(api.verifyOtp(key, session, wrong).execute().isSuccessful());
        assertTrue(api.verifyOtp(key, session, code).execute().isSuccessful());
    }
}
