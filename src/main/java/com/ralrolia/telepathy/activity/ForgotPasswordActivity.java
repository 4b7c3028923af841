/*
 * Lets the user change their password by entering the old password, a new one and a confirmation.
 * submitForgot runs a fixed sequence of checks: each field must pass the blank check, the new
 * password must differ from the old one and must equal the confirmation. Only then does it send
 * old_password and new_password as JSON to the forgotPassword call. A success shows the server
 * message and closes the screen; other outcomes show a toast or the service error alert and leave
 * the form as it is.
 */
package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomEditText;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.model.ForgotPasswordResponse;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.utils.SalesLogger;
import com.ralrolia.telepathy.utils.ValidationUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to load Forgot Password information and handle Click events for Sending details.
 */
public class ForgotPasswordActivity extends MainActivity implements View.OnClickListener {
    CustomEditText oldPasswordEditText;
    CustomEditText newPasswordEditText;
    CustomEditText confirmPasswordEditText;
    CustomButton submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
        initClickListners();
    }

    private void initViews() {
        submit = findViewById(R.id.submit);
        oldPasswordEditText = findViewById(R.id.oldPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        newPasswordEditText = findViewById(R.id.newPasswordEditText);
    }

    private void initClickListners() {
        submit.setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;

            case R.id.submit:
                submitForgot();
                break;

            default:
                break;
        }
    }

    private void submitForgot() {
        // The checks are nested, so the first field that fails its blank check stops the submit
        // and nothing is sent.
        if (ValidationUtils.blankValidation(oldPasswordEditText)) {
            if (ValidationUtils.blankValidation(newPasswordEditText)) {
                if (ValidationUtils.blankValidation(confirmPasswordEditText)) {
                    String oldPass = oldPasswordEditText.getText().toString();
                    String newPass = newPasswordEditText.getText().toString();
                    String confirmPass = confirmPasswordEditText.getText().toString();
                    // Reusing the old password is refused only when both strings are non-empty;
                    // for example, old "abc" and new "abc" shows the toast and returns.
                    if (!oldPass.equals("") && !newPass.equals("")) {
                        if (oldPass.equals(newPass)) {
                            Toast.makeText(this, "Choose Different Password than Old Password", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // String.equals compares exactly, so "abc1" and "abc1 " count as different and
                    // stop the submit.
                    if (!newPass.equals(confirmPass)) {
                        Toast.makeText(this, "New and Confirm Password not same", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The confirmation is only checked here and is not part of the request body.
                    JSONObject forgotJson = new JSONObject();
                    try {
                        forgotJson.put("old_password", oldPass);
                        forgotJson.put("new_password", newPass);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json"), forgotJson.toString());
                    // If getInstance returns null, nothing is sent and no dialog appears.
                    if (ApiClient.getInstance(this) != null) {
                        showProgressDialog(false);
                        ApiClient.getInstance(this)
                                .forgotPassword(body).enqueue(new Callback<ForgotPasswordResponse>() {
                            @Override
                            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                                try {
                                    // The dialog is hidden first, so every branch below, including
                                    // the catch, runs with it closed.
                                    hideProgressDialog();
                                    if (!response.isSuccessful() && response.errorBody() != null) {
                                        // The error body is expected as
                                        // {"response":{"message":...}}; any other shape throws
                                        // into the catch and shows the service error alert.
                                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                                        Toast.makeText(ForgotPasswordActivity.this, jObjError.getJSONObject("response").getString("message"), Toast.LENGTH_LONG).show();
                                    } else if (response.body() != null && response.body().getResponse().getStatus().equals("success")) {
                                        SalesLogger.log("Debug", "Forgot Passresponse : " + response.body().getResponse().getMessage());
                                        Toast.makeText(getApplicationContext(), response.body().getResponse().getMessage(), Toast.LENGTH_LONG).show();
                                        // On success the server message is shown and onBackPressed
                                        // leaves the screen.
                                        onBackPressed();
                                    } else if (response.body() != null && response.body().getResponse().getStatus().equals("fail")
                                            && response.body().getResponse().getError() != null) {
                                        Toast.makeText(getApplicationContext(), response.body().getResponse().getError(), Toast.LENGTH_LONG).show();
                                    } else {
                                        showAlertDialog(getString(R.string.service_error), true, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showAlertDialog(getString(R.string.service_error), true, null);
                                }
                            }

                            @Override
                            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                                // A network failure hides the dialog and shows the service error.
                                // The entered fields stay as they are.
                                hideProgressDialog();
                                showAlertDialog(getString(R.string.service_error), true, null);
                            }
                        });
                    }
                }
            }
        }
    }
}
