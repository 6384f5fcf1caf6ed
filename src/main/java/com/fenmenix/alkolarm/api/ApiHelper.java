/*
 * Wraps a Retrofit 1 REST client for the tracker backend so that screens can log in, register,
 * manage devices and geofences, read position history and account settings, and upload device
 * images. The constructor builds one Gson with a custom parser for each response type, an OkHttp
 * client with long timeouts, and a request interceptor, then asks RestAdapter for a proxy of
 * ApiInterface. Each public method forwards its arguments and Callback unchanged to that proxy.
 * Results arrive asynchronously through the Callback, typed by the response class, so the parser
 * registered for that class decodes the body.
 */
package com.fenmenix.alkolarm.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenmenix.alkolarm.api.parser.AddDeviceParser;
import com.fenmenix.alkolarm.api.parser.AddGeoFenceParser;
import com.fenmenix.alkolarm.api.parser.DeviceDetailParser;
import com.fenmenix.alkolarm.api.parser.DeviceListParser;
import com.fenmenix.alkolarm.api.parser.GeoFenceListParser;
import com.fenmenix.alkolarm.api.parser.GetAccountParser;
import com.fenmenix.alkolarm.api.parser.GetPositionParser;
import com.fenmenix.alkolarm.api.parser.LoginParser;
import com.fenmenix.alkolarm.api.parser.RemoveDeviceParser;
import com.fenmenix.alkolarm.api.parser.RemoveGeoFenceParser;
import com.fenmenix.alkolarm.api.parser.SignleDeviceDetailParser;
import com.fenmenix.alkolarm.api.parser.SignupParser;
import com.fenmenix.alkolarm.api.parser.SignupViaIMEIParser;
import com.fenmenix.alkolarm.api.parser.SuccessParser;
import com.fenmenix.alkolarm.api.parser.UpdateDeviceParser;
import com.fenmenix.alkolarm.api.parser.UpdateGeoFenceParser;
import com.fenmenix.alkolarm.api.response.AddDeviceResponse;
import com.fenmenix.alkolarm.api.response.AddGeoFenceResponse;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.DeviceListResponse;
import com.fenmenix.alkolarm.api.response.GeoFenceListResponse;
import com.fenmenix.alkolarm.api.response.GetAccountResponse;
import com.fenmenix.alkolarm.api.response.GetPositionResponse;
import com.fenmenix.alkolarm.api.response.ListSignUpData;
import com.fenmenix.alkolarm.api.response.LoginResponse;
import com.fenmenix.alkolarm.api.response.RemoveDeviceResponse;
import com.fenmenix.alkolarm.api.response.RemoveGeoFenceResponse;
import com.fenmenix.alkolarm.api.response.SignUpViaIMEI;
import com.fenmenix.alkolarm.api.response.SignUpViaIMEIResponse;
import com.fenmenix.alkolarm.api.response.SignupResponse;
import com.fenmenix.alkolarm.api.response.SingleDeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.SuccessResponse;
import com.fenmenix.alkolarm.api.response.UpdateDeviceResponse;
import com.fenmenix.alkolarm.api.response.UpdateGeoFenceResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.struct.api.DeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.GeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.RemoveDeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.RemoveGeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateAccountApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateDeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateFCMTokenApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateGeoFenceApiStruct;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

public class ApiHelper {
    /**
     * Retrofit-generated proxy built once in the constructor; every public method of this class
     * delegates to it, so it must be set before any call.
     */
    private ApiInterface apiInterface;
    private Context context;
    // Adds the stored auth token to every request when one is present
    private RequestInterceptor interceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // The token is read at send time rather than at construction, so a token stored after
            // login is sent by the same ApiHelper without rebuilding it.
            String authToken = SweTruckApplication.getInstance().userinfo.getAuthToken();
            // TextUtils.isEmpty covers both null and "", so before login requests simply go out
            // without the header.
            if (!TextUtils.isEmpty(authToken)) {
                // The stored value is sent as is, with no scheme prefix added here.
                request.addHeader("Authorization", authToken);
            }
        }
    };
    /**
     * The endpoint comes from the "api.endpoint" system property when it is set, otherwise from
     * the built-in default, which lets a run point the client at another server without code
     * changes.
     */
    public ApiHelper(Context context) {
        this(context, System.getProperty("api.endpoint", "https://www.tracker.example/api"));
    }

    /**
     * Builds the whole client stack; the endpoint is used only here, so changing it later needs a
     * new ApiHelper.
     */
    public ApiHelper(Context context, String endpoint) {
        this.context = context;
        // Gson picks an adapter by the exact declared type, so each Callback's response class must
        // have an entry here or it falls back to Gson's default reflection mapping.
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(LoginResponse.class, new LoginParser())
            .registerTypeAdapter(AddDeviceResponse.class, new AddDeviceParser())
            .registerTypeAdapter(AddGeoFenceResponse.class, new AddGeoFenceParser())
            .registerTypeAdapter(DeviceDetailResponse.class, new DeviceDetailParser())
            .registerTypeAdapter(SingleDeviceDetailResponse.class, new SignleDeviceDetailParser())
            .registerTypeAdapter(DeviceListResponse.class, new DeviceListParser())
            .registerTypeAdapter(GeoFenceListResponse.class, new GeoFenceListParser())
            .registerTypeAdapter(GetAccountResponse.class, new GetAccountParser())
            .registerTypeAdapter(GetPositionResponse.class, new GetPositionParser())
            .registerTypeAdapter(RemoveDeviceResponse.class, new RemoveDeviceParser())
            .registerTypeAdapter(RemoveGeoFenceResponse.class, new RemoveGeoFenceParser())
            .registerTypeAdapter(SignupResponse.class, new SignupParser())
            .registerTypeAdapter(SignUpViaIMEIResponse.class, new SignupViaIMEIParser())
            .registerTypeAdapter(UpdateDeviceResponse.class, new UpdateDeviceParser())
            .registerTypeAdapter(UpdateGeoFenceResponse.class, new UpdateGeoFenceParser())
            .registerTypeAdapter(SuccessResponse.class, new SuccessParser())
            .create();
        // Connect and read timeouts are both five minutes, so a stalled server holds a request
        // that long before the Callback's failure path runs.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(5L, TimeUnit.MINUTES);
        client.setReadTimeout(5L, TimeUnit.MINUTES);
        // LogLevel.BASIC logs only the request line and response status, not bodies, so
        // credentials in form fields stay out of the log.
        apiInterface = new RestAdapter.Builder()
            .setEndpoint(endpoint)
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setRequestInterceptor(interceptor)
            .setClient(new OkClient(client))
            .setConverter(new GsonConverter(gson))
            .build().create(ApiInterface.class);
    }

    /**
     * The email is sent under the server's "Username" form field.
     */
    public void login(String email, String password, Callback<LoginResponse> callback) {
        apiInterface.login(email, password, callback);
    }

    public void forgotPassword(String email, Callback<SuccessResponse> callback) {
        apiInterface.forgotPassword(email, callback);
    }

    public void sendPhoneToken(UpdateFCMTokenApiStruct token, Callback<SuccessResponse> callback) {
        apiInterface.sendPhoneToken(token, callback);
    }

    public void signUpCall(ListSignUpData signUpData, Callback<SignupResponse> callback) {
        apiInterface.signUpCall(signUpData, callback);
    }

    public void signUpThroughImeiCall(SignUpViaIMEI signUpData, Callback<SignUpViaIMEIResponse> callback) {
        apiInterface.signUpThroughImeiCall(signUpData, callback);
    }

    /**
     * Same server endpoint as getSingleDevice; only the response type differs, so
     * DeviceDetailParser decodes this result.
     */
    public void getDevice(int device, Callback<DeviceDetailResponse> callback) {
        apiInterface.getDevice(device, callback);
    }

    /**
     * Hits the same endpoint as getDevice, but the reply is decoded by SignleDeviceDetailParser
     * into a SingleDeviceDetailResponse.
     */
    public void getSingleDevice(int device, Callback<SingleDeviceDetailResponse> callback) {
        apiInterface.getSingleDevice(device, callback);
    }

    public void getDevices(Callback<DeviceListResponse> callback) {
        apiInterface.getDevices(callback);
    }

    public void getGeoFences(Callback<GeoFenceListResponse> callback) {
        apiInterface.getGeoFences(callback);
    }

    public void addGeoFence(GeoFenceApiStruct fence, Callback<AddGeoFenceResponse> callback) {
        apiInterface.addGeoFence(fence, callback);
    }

    public void updateGeoFence(UpdateGeoFenceApiStruct fence, Callback<UpdateGeoFenceResponse> callback) {
        apiInterface.updateGeoFence(fence, callback);
    }

    public void removeGeoFence(RemoveGeoFenceApiStruct removeGeoFenceApiStruct,  Callback<RemoveGeoFenceResponse> callback) {
        apiInterface.removeGeoFence(removeGeoFenceApiStruct, callback);
    }

    public void addDevice(DeviceApiStruct device, Callback<AddDeviceResponse> callback) {
        apiInterface.addDevice(device, callback);
    }

    public void updateDevice(UpdateDeviceApiStruct device, Callback<UpdateDeviceResponse> callback) {
        apiInterface.updateDevice(device, callback);
    }

    public void removeDevice(RemoveDeviceApiStruct removeDeviceApiStruct, Callback<RemoveDeviceResponse> callback) {
        apiInterface.removeDevice(removeDeviceApiStruct, callback);
    }

    /**
     * The from and to strings are passed through without any format check, so callers must already
     * match what the server expects.
     */
    public void getPositionHistory(int device, String from, String to, Callback<GetPositionResponse> callback) {
        apiInterface.getPositionHistory(device, from, to, callback);
    }

    public void getAccountSettings(Callback<GetAccountResponse> callback) {
        apiInterface.getAccountSettings(callback);
    }

    /**
     * The reply is decoded as a GetAccountResponse, the same type getAccountSettings returns.
     */
    public void updateAccountSettings(UpdateAccountApiStruct accountApiStruct, Callback<GetAccountResponse> callback) {
        apiInterface.updateAccountSettings(accountApiStruct, callback);
    }

    /**
     * Sent as a multipart request with the image file and the device ID as separate parts.
     */
    public void uploadDeviceimage(TypedFile image, int deviceId, Callback<SuccessResponse> callback) {
        apiInterface.uploadDeviceImage(image, deviceId, callback);
    }

    public void updateIcon(int deviceId, String icon, Callback<SuccessResponse> callback) {
        apiInterface.updateIcon(deviceId, icon, callback);
    }
}
