/*
 * Base activity that gives its subclasses one reusable progress dialog and a custom alert dialog
 * with one or two buttons. showProgressDialog and hideProgressDialog share the progressDialog
 * field, which is built on first use and then shown and cancelled again. Each showAlertDialog call
 * builds a fresh dialog. Exceptions while building or showing a dialog are caught here rather than
 * passed to the caller.
 */
package com.ralrolia.telepathy.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Created on the first show and kept for the activity's lifetime. Its background, content view
     * and cancelable flag are set again on every show.
     */
    private AppCompatDialog progressDialog;

    /**
     * Both callbacks receive the dialog, so a listener that handles a click must close the dialog
     * itself.
     */
    public interface CustomAlertDialogButtonsCallbackListener {
        void onPositiveButtonClick(AppCompatDialog customAlertDialog);

        void onNegativeButtonClick(AppCompatDialog customAlertDialog);
    }

    public void showProgressDialog(boolean isCancellable) {

        try {
            if (progressDialog == null) {
                progressDialog = new AppCompatDialog(this);
            }
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.layout_custom_progress_dialog);
            progressDialog.setCancelable(isCancellable);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only when the dialog does not exist yet. Once either overload has
     * created it, later calls reuse it with its first context.
     */
    public void showProgressDialog(boolean isCancellable, Context context) {

        try {
            if (progressDialog == null) {
                progressDialog = new AppCompatDialog(context);
            }
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.layout_custom_progress_dialog);
            progressDialog.setCancelable(isCancellable);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isOnlyPositiveButton the no button is hidden and gets no click handler; otherwise both
     * buttons show. A null listener makes each button simply cancel the dialog.
     */
    public void showAlertDialog(String message, boolean isOnlyPositiveButton,
                                final CustomAlertDialogButtonsCallbackListener listener) {

        try {
            final AppCompatDialog dialog = new AppCompatDialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.layout_custom_alert_dialog);

            CustomTextView text_msg = dialog.findViewById(R.id.text_msg);
            text_msg.setText(message);

            CustomTextView text_no = dialog.findViewById(R.id.text_no);
            CustomTextView text_yes = dialog.findViewById(R.id.text_yes);


            if (isOnlyPositiveButton) {
                text_no.setVisibility(View.GONE);
            } else {
                text_no.setVisibility(View.VISIBLE);
                text_yes.setVisibility(View.VISIBLE);

                text_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNegativeButtonClick(dialog);
                        } else {
                            dialog.cancel();
                        }
                    }
                });
            }

            text_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositiveButtonClick(dialog);
                    } else {
                        dialog.cancel();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            // Cancels only a dialog that is showing, so a second call or a call before any show
            // does nothing. Exceptions here are dropped without logging.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }
}
