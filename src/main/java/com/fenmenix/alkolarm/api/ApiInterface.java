/*
 * Declares the backend's HTTP endpoints for Retrofit 1, which turns each method into an
 * asynchronous request whose result goes to the trailing Callback. Methods marked FormUrlEncoded
 * send their Field arguments as form pairs, Body arguments are serialized to JSON by the
 * GsonConverter that ApiHelper installs, and the Multipart upload sends a file part alongside a
 * device ID part. Response bodies are decoded into the Callback's type.
 */
package com.fenmenix.alkolarm.api;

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
import com.fenmenix.alkolarm.struct.api.DeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.GeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.RemoveDeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.RemoveGeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateAccountApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateDeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateFCMTokenApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateGeoFenceApiStruct;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface ApiInterface {
    /**
     * The server expects the keys "Username" and "Password"; the Java parameter names do not
     * change the wire names.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("Username") String email, @Field("Password") String password, Callback<LoginResponse> callback);

    @FormUrlEncoded
    @POST("/ForgotPassword")
    void forgotPassword(@Field("Email") String email, Callback<SuccessResponse> callback);

    /**
     * The struct is serialized to JSON by the adapter's GsonConverter.
     */
    @POST("/NotificationDeviceKey")
    void sendPhoneToken(@Body UpdateFCMTokenApiStruct token, Callback<SuccessResponse> callback);

    /**
     * The explicit Content-type header marks the Gson body as JSON for this endpoint.
     */
    @Headers({"Content-type: application/json"})
    @POST("/register")
    void signUpCall(@Body ListSignUpData signUpData, Callback<SignupResponse> callback);

    @Headers({"Content-type: application/json"})
    @POST("/easyAddDevice")
    void signUpThroughImeiCall(@Body SignUpViaIMEI signUpData, Callback<SignUpViaIMEIResponse> callback);

    /**
     * The same path is declared twice; Retrofit picks the response decoding from the Callback
     * type, so each declaration yields a different result class.
     */
    @FormUrlEncoded
    @POST("/getDevice")
    void getDevice(@Field("DeviceID") int device, Callback<DeviceDetailResponse> callback);

    @FormUrlEncoded
    @POST("/getDevice")
    void getSingleDevice(@Field("DeviceID") int device, Callback<SingleDeviceDetailResponse> callback);

    /**
     * No parameters are sent; the server can tell whose devices to return only from the
     * Authorization header the interceptor adds.
     */
    @GET("/getDevices")
    void getDevices(Callback<DeviceListResponse> callback);

    @GET("/getGeoFences")
    void getGeoFences(Callback<GeoFenceListResponse> callback);

    @POST("/addGeoFence")
    void addGeoFence(@Body GeoFenceApiStruct fenceApiStruct, Callback<AddGeoFenceResponse> callback);

    @POST("/updateGeoFence")
    void updateGeoFence(@Body UpdateGeoFenceApiStruct fenceApiStruct, Callback<UpdateGeoFenceResponse> callback);

    @POST("/removeGeoFence")
    void removeGeoFence(@Body RemoveGeoFenceApiStruct removeGeoFenceApiStruct, Callback<RemoveGeoFenceResponse> callback);

    @POST("/addDevice")
    void addDevice(@Body DeviceApiStruct deviceApiStruct, Callback<AddDeviceResponse> callback);

    @POST("/updateDevice")
    void updateDevice(@Body UpdateDeviceApiStruct deviceApiStruct, Callback<UpdateDeviceResponse> callback);

    @POST("/removeDevice")
    void removeDevice(@Body RemoveDeviceApiStruct deviceId, Callback<RemoveDeviceResponse> callback);

    /**
     * The keys are "DeviceID", "FROM" and "TO" exactly, and the date strings are sent unchanged.
     */
    @FormUrlEncoded
    @POST("/getPositionHistory")
    void getPositionHistory(@Field("DeviceID") int device, @Field("FROM") String from, @Field("TO") String to, Callback<GetPositionResponse> callback);

    @GET("/getAccountSettings")
    void getAccountSettings(Callback<GetAccountResponse> callback);

    /**
     * Replies with the account data, decoded as GetAccountResponse like the GET above.
     */
    @POST("/updateAccountSettings")
    void updateAccountSettings(@Body UpdateAccountApiStruct accountApiStruct, Callback<GetAccountResponse> callback);

    /**
     * TypedFile carries its own MIME type, while the int DeviceID part is turned into a body by
     * the converter.
     */
    @Multipart
    @POST("/uploadPhotos")
    void uploadDeviceImage(@Part(value = "Image") TypedFile image, @Part(value = "DeviceID") int deviceId, Callback<SuccessResponse> callback);

    /**
     * This endpoint uses the key "DeviceId", with a lower-case d, unlike the "DeviceID" used by
     * the other device calls.
     */
    @FormUrlEncoded
    @POST("/updateIcon")
    void updateIcon(@Field("DeviceId") int deviceId, @Field("Icon") String icon, Callback<SuccessResponse> callback);
}
