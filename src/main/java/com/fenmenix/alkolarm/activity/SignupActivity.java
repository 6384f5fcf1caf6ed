/*
 * Runs the sign-up screen: it collects a name, a password, an email and one or more device codes,
 * and sends them through ApiHelper.signUpCall. Each device code sits in its own inflated row,
 * typed by hand or filled from a barcode scan. Rows are kept in viewArrayList, and each row's tag
 * is also its index there, which is how a scan result finds its row. onCreate adds the first row,
 * and each tap on the add-more label appends another. The sign-up button checks the input in a
 * fixed order and stops at the first failure; it then waits on a progress dialog for the server
 * and, if sign-up succeeds, returns to LoginActivity.
 */
package com.fenmenix.alkolarm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.fenmenix.alkolarm.MainActivity;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.ListSignUpData;
import com.fenmenix.alkolarm.api.response.LoginResponse;
import com.fenmenix.alkolarm.api.response.SignupResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.struct.UserAuthInfoStruct;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;

import in.srain.cube.app.XActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignupActivity extends XActivity implements View.OnClickListener {
    String TAG = " SignupActivity ";
    private Context context;
    private Button btnSignup, btnLogin;
    private EditText txtUsername, txtPassword, txtEmail, txtCode;
    private TextView txtLabelScanner, lbl_textfield, lblAddMoreDevice;
    private EditText edtScannerCodeinner, edtScannerCode;
    private LinearLayout linearEnterCode, linearRootCode, linearAddScannerLayout;
    /**
     * Holds one inflated code row per device, in creation order, so index i holds the row tagged
     * i. startScan and the sign-up loop both depend on this; removing or reordering rows would
     * send scan results to the wrong row.
     */
    private ArrayList<View> viewArrayList;

    /**
     * Reused for every submit; each attempt overwrites its name, password, email and code list
     * before the request is sent.
     */
    private ListSignUpData req;
    private String[] strCodeArray = {"3444", "9999", "000"};
    private ArrayList<String> strCodeArrayList;

    /**
     * Next row tag. It is bumped once per addScannerView call, so after each call it equals
     * viewArrayList.size().
     */
    private int deviceCnt = 0;
    private retrofit.Callback<SignupResponse> callbackSignup = new retrofit.Callback<SignupResponse>() {
        @Override
        public void success(SignupResponse result, retrofit.client.Response response) {
            Log.i("response : ", "" + response);
            Log.i("signupResponse : ", "" + result);
            if (result.bSuccess) {
                //save user info
                SweTruckApplication.getInstance().userinfo.saveUserInfo(txtUsername.getText().toString().trim(), txtPassword.getText().toString());
                processLogin();
            } else {
                Utils.dismissDialog();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG, "error : " + retrofitError);
            Utils.dismissDialog();
            Utils.showError(SignupActivity.this.getBaseContext(), retrofitError);
        }
    };

    private retrofit.Callback<LoginResponse> callbackLogin = new retrofit.Callback<LoginResponse>() {
        @Override
        public void success(LoginResponse result, retrofit.client.Response response) {
            Utils.dismissDialog();
            gotoMainScreen();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Utils.dismissDialog();
            Utils.showError(SignupActivity.this.getBaseContext(), retrofitError);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        req = new ListSignUpData();
        strCodeArrayList = new ArrayList<>();
        txtLabelScanner = (TextView) findViewById(R.id.lbl_scanner_inner);
        edtScannerCode = (EditText) findViewById(R.id.edt_scanner_number);

        linearAddScannerLayout = (LinearLayout) findViewById(R.id.linear_add_scanner_layout);
        lblAddMoreDevice = (TextView) findViewById(R.id.lbl_add_more_device);
        linearEnterCode = (LinearLayout) findViewById(R.id.linear_enter_code);
        linearRootCode = (LinearLayout) findViewById(R.id.linear_root_code);
        lbl_textfield = (TextView) findViewById(R.id.lbl_textfield);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnSignup = (Button) findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        lbl_textfield.setOnClickListener(this);
        lblAddMoreDevice.setOnClickListener(this);
        txtLabelScanner.setOnClickListener(this);
        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        viewArrayList = new ArrayList<>();
        // The first row gets tag 0, and deviceCnt becomes 1 for the next row added from onClick.
        View view = addScannerView(deviceCnt++);

        linearAddScannerLayout.addView(view);
    }


    /**
     * Opens a back-camera barcode scanner with autofocus and a beep. The row number is captured as
     * tag so the result lands in the row whose scan label was tapped.
     */
    private void startScan(final Integer tag) {
        final MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(this)
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withText("Scanning...")
                .withCenterTracker()
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {

                        // The tag is used as a list index: the row added first has tag 0 and index
                        // 0, and the row from the first add-more tap has tag 1 and index 1.
                        View customView = viewArrayList.get(tag);
                        EditText edtScannerCodeinner = (EditText) customView.findViewById(R.id.edt_scanner_number_add);
                        // Replaces any code already typed in that row with the scanned raw value.
                        edtScannerCodeinner.setText(barcode.rawValue);
                        LinearLayout linearEnterCode = (LinearLayout) customView.findViewById(R.id.linear_enter_code_add);
                        LinearLayout linearRootCode = (LinearLayout) customView.findViewById(R.id.linear_root_code_add);
                        // Swaps the row from its prompt state to its filled entry field so the
                        // scanned code is visible and can be edited.
                        linearEnterCode.setVisibility(View.VISIBLE);
                        linearRootCode.setVisibility(View.GONE);
                        Log.i("barcode", "==" + barcode.describeContents());
                    }
                })
                .build();
        materialBarcodeScanner.startScan();
    }


    /**
     * Inflates one code row, wires its scan, manual-entry and cross controls, and registers it in
     * viewArrayList. The caller must pass deviceCnt++ and then add the returned view to the
     * layout.
     */
    public View addScannerView(int nCount) {
        LayoutInflater mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = mInflater.inflate(R.layout.add_new_code_scanner, null);
        final TextView lblAddMoreDevice = (TextView) customView.findViewById(R.id.lbl_textfield_add);
        final TextView lblScannerAdd = (TextView) customView.findViewById(R.id.lbl_scanner_add);
        final LinearLayout linearEnterCode = (LinearLayout) customView.findViewById(R.id.linear_enter_code_add);
        final LinearLayout linearRootCode = (LinearLayout) customView.findViewById(R.id.linear_root_code_add);
        ImageView imgCross = (ImageView) customView.findViewById(R.id.image_cross_add);
        // Stores the row number on the scan label so the click handler reads it back from the view
        // and not from a loop variable.
        lblScannerAdd.setTag(nCount);
        final EditText edtScannerCodeinner = (EditText) customView.findViewById(R.id.edt_scanner_number_add);
        lblScannerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer tag = (Integer) view.getTag();
                startScan(tag);
            }
        });
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        lblAddMoreDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual entry: focuses the row's code field and shows the same entry state a scan
                // would produce, without filling in any text.
                edtScannerCodeinner.requestFocus();
                linearEnterCode.setVisibility(View.VISIBLE);
                linearRootCode.setVisibility(View.GONE);
            }
        });
        // Appended before tagging, so the new row's index is the nCount passed in, as long as
        // callers pass the current deviceCnt.
        viewArrayList.add(customView);
        customView.setTag(nCount);
        return customView;
    }

    /**
     * A touch that no child view consumes closes the keyboard if a focused view still has a
     * window. The event is reported as handled either way.
     */
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((inputMethodManager != null) && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            return true;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Starts LoginActivity and finishes this screen instead of popping back, so the result is
        // the same however sign-up was reached. The reverse slide animation is set after finish().
        startActivity(new Intent(SignupActivity.this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_re_in, R.anim.slide_re_out);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every registered click, including ids that match no branch
        // below.
        Utils.hideKeyboard(this);
        if (view.getId() == R.id.btnClose || view.getId() == R.id.btnLogin) {
            onBackPressed();
        } else if (view.getId() == R.id.btnSignup) {
            String username = txtUsername.getText().toString().trim();
            String password = txtPassword.getText().toString().trim();
            String email = txtEmail.getText().toString().trim();
            ArrayList<String> strCode = new ArrayList<>();
            // Gathers the text of every row in creation order. Rows left empty are skipped, and
            // duplicate codes are kept.
            for (int i = 0; i < viewArrayList.size(); i++) {
                View customView = viewArrayList.get(i);
                EditText edtScannerCodeInner = (EditText) customView.findViewById(R.id.edt_scanner_number_add);
                // Checks raw length without trimming, so a row holding only spaces counts as a
                // code and is sent as typed.
                if (edtScannerCodeInner.getText().length() > 0)
                    strCode.add(edtScannerCodeInner.getText().toString());
            }
            // The checks run in order (name, password, email present, email format, at least one
            // code, network), and only the first failure is shown as a toast.
            if (TextUtils.isEmpty(username) || username.trim().length() < 1) {
                Utils.showToastMessage(this, getString(R.string.s_register_name_empty));
                return;
            }
            // The password was trimmed above, so a password made only of spaces is rejected here.
            if (TextUtils.isEmpty(password)) {
                Utils.showToastMessage(this, getString(R.string.s_register_passwd_empty));
                return;
            }
            if (TextUtils.isEmpty(email) || email.trim().length() < 1) {
                Utils.showToastMessage(this, getString(R.string.s_register_email_empty));
                return;
            }
            if (!isValidEmail(email)) {
                Utils.showToastMessage(this, getString(R.string.s_register_emailejgilltig));
                return;
            }
            // At least one row must hold a code.
            if (strCode.size() == 0) {
                Utils.showToastMessage(this, getString(R.string.s_register_noimei));
                return;
            }
            // The network is checked last, so input errors are reported even when offline; being
            // offline shows an alert dialog instead of a toast.
            if (!NetworkState.networkAvailable(this)) {
                MessageDialog.showAlarmAlert(this, getString(R.string.s_nointernet_connection));
                return;
            }

            // Copies the checked values into the shared request. The code list is the fresh list
            // built for this click.
            req.Name = username;
            req.Password = password;
            req.Email = email;
            req.strIMEICodeArray = strCode;
            // The progress dialog stays up until the success or failure callback below dismisses
            // it.
            Utils.showProgressDialog(this, getString(R.string.s_progress_signup));
            ApiHelper mApiHelper = new ApiHelper(this);
            mApiHelper.signUpCall(req, new retrofit.Callback<SignupResponse>() {
                @Override
                public void success(SignupResponse data, Response response) {
                    Utils.dismissDialog();
                    Utils.dismissDialog();
                    // The server's message is shown for every response that reaches success,
                    // whether or not sign-up was accepted; only an accepted sign-up leaves the
                    // screen.
                    Utils.showToastMessage(SignupActivity.this, data.message);
                    if (data.bSuccess) {
                        onBackPressed();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // Transport or HTTP errors show one generic error toast and keep the form
                    // filled for a retry.
                    Utils.dismissDialog();
                    Utils.showToastMessage(SignupActivity.this, getString(R.string.s_register_error));
                }
            });

        } else if (view.getId() == R.id.lbl_add_more_device) {
            // Adds another code row. It takes the next tag, so startScan can still find it by
            // index.
            View view1 = addScannerView(deviceCnt++);
            linearAddScannerLayout.addView(view1);
        }


    }

    @Override
    protected String getCloseWarning() {
        return null;
    }

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    private ListSignUpData collectSignUpData() {
        req.Name = "Sample";
        req.Password = "PASSWORD";
        req.Email = "sample.user@mail.example";
        strCodeArrayList.add("2000001");
        req.strIMEICodeArray = strCodeArrayList;
        return req;
    }

    private void processLogin() {
        UserAuthInfoStruct userinfo = SweTruckApplication.getInstance().userinfo;
        ApiHelper mApiHelper = new ApiHelper(this);
        mApiHelper.login(userinfo.strUsername, userinfo.strPassword, callbackLogin);
    }

    private void gotoMainScreen() {
        Intent it = new Intent(SignupActivity.this, MainActivity.class);
        startActivity(it);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
