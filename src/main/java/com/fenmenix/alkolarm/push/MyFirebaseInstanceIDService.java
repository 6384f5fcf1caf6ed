/*
 * Handles a refreshed Firebase messaging token. It stores the token in the "accinfo" preferences
 * and, when a user is logged in, sends it with the user id to the server. It then announces the
 * token through a local broadcast named "registrationComplete", carrying it as the "token" extra.
 * The logged-in check and the user id come from the app-wide UserAuthInfoStruct, so the
 * application object must already exist.
 */
package com.fenmenix.alkolarm.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.SuccessResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.struct.api.UpdateFCMTokenApiStruct;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    @Override
    public void onTokenRefresh() {

        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i("REferesTOKKEN", "token refreshed");
        sendRegistrationToServer(refreshedToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);


    }


    /**
     * Saving happens even when logged out, so the token is kept on the device whether or not it is
     * uploaded.
     */
    private void sendRegistrationToServer(String fcmTokken) {
        Log.e(TAG, "sendRegistrationToServer");

        SharedPreferences preferences = SweTruckApplication.getInstance().getSharedPreferences("accinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fcm_token", fcmTokken);
        // commit() writes synchronously, so the token is stored before the network call starts.
        editor.commit();

        if (SweTruckApplication.getInstance().userinfo.isLogined()) {
            ApiHelper apiHelper = new ApiHelper(this);
            UpdateFCMTokenApiStruct updateFCMTokenApiStruct = new UpdateFCMTokenApiStruct();
            updateFCMTokenApiStruct.PhoneToken = fcmTokken;
            // The stored user id is a string, and parseInt requires it to be a decimal integer.
            updateFCMTokenApiStruct.UserID = Integer.parseInt(SweTruckApplication.getInstance().userinfo.getStrUserId());


            // The server's answer is ignored on both success and failure.
            apiHelper.sendPhoneToken(updateFCMTokenApiStruct, new Callback<SuccessResponse>() {
                @Override
                public void success(SuccessResponse successResponse, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

    }
}
