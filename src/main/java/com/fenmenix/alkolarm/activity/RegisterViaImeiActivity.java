/*
 * Registers a device by name and IMEI number, which the user either types or reads from a barcode.
 * Tapping the text-field label, or a scan result, hides linearRootCode and shows linearEnterCode.
 * A scan result also fills the IMEI field with the barcode's raw value. The register button checks
 * the network and then both fields. It fills the shared SignUpViaIMEI request and sends it through
 * ApiHelper.signUpThroughImeiCall. Back always opens ChoosePageActivity and finishes this screen.
 */
package com.fenmenix.alkolarm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.SignUpViaIMEI;
import com.fenmenix.alkolarm.api.response.SignUpViaIMEIResponse;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterViaImeiActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView lblTextfeildAdd, txtLabeLScanner, txtKlicka, txtTillbaka;
    private Button btnRegisterViaImei;
    private Context mContext;
    private LinearLayout linearEnterCode, linearRootCode;
    private EditText edtScannerCodeinner, edtUserName;
    /**
     * Created once in onCreate and reused; each register tap overwrites both of its fields before
     * sending.
     */
    private SignUpViaIMEI request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_via_imei);
        mContext = this;
        request = new SignUpViaIMEI();
        linearEnterCode = (LinearLayout) findViewById(R.id.linear_enter_code);
        // Hides any open keyboard on the window that holds linearEnterCode as the screen opens.
        InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(linearEnterCode.getWindowToken(), 0);
        linearRootCode = (LinearLayout) findViewById(R.id.linear_root_code);
        lblTextfeildAdd = (TextView) findViewById(R.id.lbl_textfield);
        txtLabeLScanner = (TextView) findViewById(R.id.lbl_scanner_inner);
        edtScannerCodeinner = (EditText) findViewById(R.id.edt_scanner_number);
        edtUserName = (EditText) findViewById(R.id.txtUsername);
        btnRegisterViaImei = (Button) findViewById(R.id.btnRegisterViaImei);


        lblTextfeildAdd.setOnClickListener(this);
        txtLabeLScanner.setOnClickListener(this);
        btnRegisterViaImei.setOnClickListener(this);

    }

    private void startScan() {
        // The result listener copies barcode.rawValue into the IMEI field and switches to the
        // entry layout. This lets the user check or edit the scanned number before registering.
        MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                .withActivity(this)
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withText("Scanning...")
                .withCenterTracker()
                .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(Barcode barcode) {
                        edtScannerCodeinner.setText(barcode.rawValue);
                        linearEnterCode.setVisibility(View.VISIBLE);
                        linearRootCode.setVisibility(View.GONE);
                        Log.i("barcode", "==" + barcode.describeContents());
                    }
                })
                .build();
        materialBarcodeScanner.startScan();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lbl_textfield:

                // Focus moves to the IMEI field as the entry panel is shown, so the panel opens
                // ready for typing.
                edtScannerCodeinner.requestFocus();
                linearEnterCode.setVisibility(View.VISIBLE);
                linearRootCode.setVisibility(View.GONE);
                break;
            case R.id.lbl_scanner_inner:
                startScan();
                break;
            case R.id.btnRegisterViaImei:
                // The keyboard is closed before any check runs, so it is hidden whether or not the
                // request goes out.
                InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btnRegisterViaImei.getWindowToken(), 0);

                Log.i("ButtonClick", "==DONE==");
                // Connectivity is checked before the fields. With no network, the user sees the
                // alert even when both fields are empty.
                if(NetworkState.networkAvailable(this)){

                    // Both checks trim, but the values put into the request below are not trimmed.
                    // So " 123 " passes the check and is sent with its spaces.
                    if (edtUserName.getText().toString().trim().equals("")){
                        Toast.makeText(mContext, "Please Enter Device Name ", Toast.LENGTH_SHORT).show();
                    }else if( edtScannerCodeinner.getText().toString().trim().equals("")){
                        Toast.makeText(mContext, "Please Enter IMEI number", Toast.LENGTH_SHORT).show();
                    }else {
                        request.DeviceName = edtUserName.getText().toString();
                        request.DeviceIMEINumber = edtScannerCodeinner.getText().toString();
                        Utils.showProgressDialog(this, getString(R.string.s_progress_signup));
                        new ApiHelper(this).signUpThroughImeiCall(request,new retrofit.Callback<SignUpViaIMEIResponse>() {
                            @Override
                            public void success(SignUpViaIMEIResponse signUpViaIMEIResponse, Response response) {
                                Utils.dismissDialog();
                                Log.i("SignUpViaIMEI","=="+signUpViaIMEIResponse.Succesful);
                                Utils.showToastMessage(RegisterViaImeiActivity.this,signUpViaIMEIResponse.Succesful);
                                // The screen closes only when the server's Succesful text equals
                                // this exact string. Any other text is shown as a toast, and the
                                // user stays on the form to try again.
                                if(signUpViaIMEIResponse.Succesful.equals("Registered Successfully !")){
                                    finish();
                                }

                            }
                            @Override
                            public void failure(RetrofitError error) {
                                Utils.dismissDialog();
                                // Every failure shows this same fixed message, not the error's
                                // detail.
                                Utils.showToastMessage(RegisterViaImeiActivity.this,"Unable to process your request##");

                            }
                        });

                    }


                }else{
                    MessageDialog.showAlarmAlert(this, "No Internet Connection");

                }
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // Back does not rely on the back stack, because ChoosePageActivity finished itself when it
        // opened this screen.
        Intent intent = new Intent(mContext, ChoosePageActivity.class);
        startActivity(intent);
        finish();
    }
}
