/*
 * Lets a user ask for a password reset by email. The send button runs loginApiCall, which checks
 * that the field is not empty and that the network is up. It then calls ApiHelper.forgotPassword
 * while a progress dialog shows. If the reply has bSuccess true, it shows a toast and goes back to
 * LoginActivity; otherwise it shows a toast saying no email matched. The login button and the back
 * key both go through onBackPressed, which always starts LoginActivity rather than relying on the
 * back stack.
 */
package com.fenmenix.alkolarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.SuccessResponse;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    private EditText edtForgotEmail;
    private Button btnForgotPass,btnLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        btnForgotPass=(Button)findViewById(R.id.btn_forgot_pass);
        edtForgotEmail=(EditText)findViewById(R.id.edt_forgot_email);
        btnLogin=(Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnForgotPass.setOnClickListener(this);
    }
    /**
     * The checks run in order: empty field first, then connectivity. An empty email therefore
     * never reaches the network check or the server. Only the length is tested, so any non-empty
     * text is sent as typed.
     */
    public void loginApiCall() {
        if (edtForgotEmail.getText().length()==0) {
            Utils.showLongToast(this, getString(R.string.s_register_email_empty));
        }else if(NetworkState.networkAvailable(this)){
            Utils.showProgressDialog(this, getString(R.string.s_progress_forgot_pass));
            new ApiHelper(this).forgotPassword(edtForgotEmail.getText().toString(),new retrofit.Callback<SuccessResponse>() {
                @Override
                public void success(SuccessResponse successResponse,Response response) {
                    Utils.dismissDialog();
                    if(successResponse.bSuccess){
                        Utils.showLongToast(ForgotPassword.this, getString(R.string.s_forgot_newpasswdlink_sending));
                        // Reuses onBackPressed, so a successful request lands on LoginActivity
                        // with the same reverse slide animation as the back key.
                        onBackPressed();
                    }else {
                        Utils.showLongToast(ForgotPassword.this, getString(R.string.s_forgot_noemailmatch));
                    }

                    Log.i("successResponse","=="+response);
                }

                @Override
                public void failure(RetrofitError error) {
                    Utils.showError(getBaseContext(), error);
                }
            });
        }else{
            MessageDialog.showAlarmAlert(this, getString(R.string.s_nointernet_connection));
        }

    }
    @Override
    public void onBackPressed() {
        // LoginActivity finishes itself when it opens this screen, so it is started again here
        // instead of being returned to.
        startActivity(new Intent(ForgotPassword.this,LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_re_in, R.anim.slide_re_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_pass:
                loginApiCall();
                break;
            case R.id.btnLogin:
                onBackPressed();
                break;

        }
    }
}
