/*
 * Signs a user in with a username and password, or sends them to the forgot-password or signup
 * screens. onCreate first checks SweTruckApplication's userinfo and goes straight to MainActivity
 * if isLogined() is true. The login button checks both fields and the network, shows a progress
 * dialog and passes callbackLogin to ApiHelper.login. On success, MainActivity opens; on failure,
 * the dialog is dismissed and the error is shown. Each path that leaves this screen calls
 * finish(), so going back from the next screen does not return here.
 */
package com.fenmenix.alkolarm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fenmenix.alkolarm.MainActivity;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.LoginResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends Activity implements View.OnClickListener
{

    private EditText txtUsername, txtPassword;
    private Button btnLogin, btnForgot, btnCreateAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword	= (EditText) findViewById(R.id.txtPassword);
        btnForgot=(Button)findViewById(R.id.btnForgot);
        btnForgot.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnCreateAccount=(Button)findViewById(R.id.btnCreateAccount);
        btnCreateAccount.setOnClickListener(this);
        // Keeps the soft keyboard closed when the screen opens, so it does not cover the form
        // before the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
               // An already signed-in user never uses the form: MainActivity is started and this
               // activity is finished while it is still being created.
               if (SweTruckApplication.getInstance().userinfo.isLogined()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        return true;
    }

    @Override
    public void onClick(View v) {
        Utils.hideKeyboard(this);
        if(v.getId()==R.id.btnForgot){
            startActivity(new Intent(LoginActivity.this,ForgotPassword.class));
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }else if(v.getId()==R.id.btnCreateAccount){
            Log.i("print", "==login");
            startActivity(new Intent(LoginActivity.this,SignupActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }else if(v.getId()==R.id.btnLogin){
            // The username is trimmed but the password is not. Spaces in a password therefore
            // count, and a username of only spaces fails the empty check.
            String userName = txtUsername.getText().toString().trim();
            String password = txtPassword.getText().toString();

            if (userName.length()<1) {
                MessageDialog.showAlarmAlert(this, getString(R.string.s_signin_username_empty2));
            } else if (password.length()<1) {
                MessageDialog.showAlarmAlert(this, getString(R.string.s_signin_passwd_empty));
            } else {
                if (NetworkState.networkAvailable(this)) {
                    Utils.showProgressDialog(this, getString(R.string.s_progress_login));
                    new ApiHelper(this).login(userName, password, callbackLogin);
                } else {
                    MessageDialog.showAlarmAlert(this, getString(R.string.s_nointernet_connection));
                }
            }

        }
    }
    /**
     * The response body is never read, so any successful reply opens MainActivity.
     */
    private Callback<LoginResponse> callbackLogin = new Callback<LoginResponse>()
    {
        @Override
        public void success(LoginResponse loginResponse, Response response)
        {
            Utils.dismissDialog();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        @Override
        public void failure(RetrofitError error)
        {
            Utils.dismissDialog();
            Utils.showError(getBaseContext(), error);
        }
    };

}
