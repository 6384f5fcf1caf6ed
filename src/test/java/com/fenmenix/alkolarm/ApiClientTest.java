/*
 * Calls every ApiHelper request in turn against the server and checks how each answer is parsed,
 * then checks error handling. Requests run asynchronously, so answer wraps each call in a callback
 * that stores the result or the error and waits for it, and ok fails the test on an error. The
 * main test is one ordered story: sign-up, password reset and login come first because later calls
 * need the stored user, devices are added and changed before positions and geofences use their
 * ids, and removals come last.
 */
package com.fenmenix.alkolarm;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenmenix.alkolarm.activity.LoginActivity;
import com.fenmenix.alkolarm.api.ApiHelper;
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
import com.fenmenix.alkolarm.api.response.UpdateDeviceResponse;
import com.fenmenix.alkolarm.api.response.SignUpViaIMEI;
import com.fenmenix.alkolarm.api.response.SignUpViaIMEIResponse;
import com.fenmenix.alkolarm.api.response.SignupResponse;
import com.fenmenix.alkolarm.api.response.SingleDeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.SuccessResponse;
import com.fenmenix.alkolarm.api.response.UpdateGeoFenceResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.constant.ErrorMessage;
import com.fenmenix.alkolarm.struct.api.DeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.GeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.Notifications;
import com.fenmenix.alkolarm.struct.api.RemoveDeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.RemoveGeoFenceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateAccountApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateDeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateFCMTokenApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateGeoFenceApiStruct;
import com.fenmenix.alkolarm.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The API client against the tracking server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends AppRun {
    /**
     * Rebuilt before every test from the application context.
     */
    private ApiHelper api;

    @Before
    public void client() {
        api = new ApiHelper(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private static <T> Object answer(Consumer<Callback<T>> call) throws Exception {
        // A one-slot array because the anonymous callback can only capture final locals; it ends
        // up holding either the parsed body or the RetrofitError.
        final Object[] box = new Object[1];
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                box[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                box[0] = error;
            }
        });
        // The wait ends only once the slot is non-null, so a success with a null body does not end
        // it.
        await(() -> box[0] != null);
        return box[0];
    }

    /**
     * Turns a failed call into a test failure carrying the error's message; otherwise the slot is
     * cast to the expected type unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T> T ok(Consumer<Callback<T>> call) throws Exception {
        Object result = answer(call);
        if (result instanceof RetrofitError) fail(((RetrofitError) result).getMessage());
        return (T) result;
    }

    @Test
    public void everyCallReachesTheServerAndIsParsed() throws Exception {
        ListSignUpData signUp = new ListSignUpData();
        signUp.Name = "Anna";
        signUp.Password = "hemligt";
        signUp.Email = "anna@example.com";
        signUp.strIMEICodeArray.add("111");
        // The sign-up sends one code, 111, which becomes the account's first device.
        assertTrue(this.<SignupResponse>ok(c -> api.signUpCall(signUp, c)).bSuccess);
        assertTrue(this.<SuccessResponse>ok(c -> api.forgotPassword("anna@example.com", c)).bSuccess);
        // Login stores the user id in the app's userinfo; it is read here for the push-token step
        // near the end.
        this.<LoginResponse>ok(c -> api.login("anna@example.com", "hemligt", c));
        int user = Integer.parseInt(SweTruckApplication.getInstance().userinfo.getStrUserId());

        SignUpViaIMEI quick = new SignUpViaIMEI();
        quick.DeviceIMEINumber = "222";
        quick.DeviceName = "Båten";
        // Quick registration adds device 222, and its answer is compared with the server's text
        // exactly, spacing and spelling included.
        assertEquals("Registered Successfully !", this.<SignUpViaIMEIResponse>ok(c -> api.signUpThroughImeiCall(quick, c)).Succesful);
        DeviceApiStruct add = new DeviceApiStruct();
        add.DeviceName = "Bilen";
        add.DeviceIMEINumber = 333L;
        add.DeviceDescription = "Röd";
        add.DeviceMarker = "sedan";
        add.DevicePhonenumber = "070";
        add.DeviceSpeedLimit = "110";
        // The new device's id from this answer is used by every later device and geofence call.
        int id = this.<AddDeviceResponse>ok(c -> api.addDevice(add, c)).deviceId;
        UpdateDeviceApiStruct update = new UpdateDeviceApiStruct();
        update.DeviceID = id;
        update.Name = "Bilen 2";
        update.IMEI = 333L;
        update.Description = "Blå";
        update.DevicePhonenumber = "071";
        update.DeviceSpeedLimit = "100";
        update.icon = "jet";
        this.<UpdateDeviceResponse>ok(c -> api.updateDevice(update, c));
        // updateIcon runs after updateDevice, so the category read back below is ship, not jet.
        assertTrue(this.<SuccessResponse>ok(c -> api.updateIcon(id, "ship", c)).bSuccess);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Three bytes are enough, since only the stored photo link is checked afterwards.
            out.write(new byte[]{1, 2, 3});
        }
        assertTrue(this.<SuccessResponse>ok(c -> api.uploadDeviceimage(new TypedFile("multipart/form-data", image), id, c)).bSuccess);
        DeviceDetailResponse device = ok(c -> api.getDevice(id, c));
        assertEquals("Bilen 2", device.strDeviceName);
        assertEquals("ship", device.strCategory);
        // The link is built from the device id: id 7, for example, gives a link ending in
        // /photos/7.jpg.
        assertTrue(device.strPhotoLink.endsWith("/photos/" + id + ".jpg"));
        assertEquals("100", this.<SingleDeviceDetailResponse>ok(c -> api.getSingleDevice(id, c)).speedLimit);
        // Three devices by now: 111 from sign-up, 222 from quick registration and 333 added above.
        assertEquals(3, this.<DeviceListResponse>ok(api::getDevices).arrayList.size());

        // Puts a position for IMEI 333 on the server, timed inside the window asked for next, so
        // the history's first point has latitude 59.3.
        report("333", 59.3, 18.0, 1700000000L);
        GetPositionResponse history = ok(c -> api.getPositionHistory(id, "2023-11-14 00:00:00", "2023-11-15 00:00:00", c));
        assertEquals(59.3, history.arrResult.get(0).dLatitude, 1e-9);

        GeoFenceApiStruct fence = new GeoFenceApiStruct();
        fence.name = "Ring";
        fence.description = "Runt";
        // Circle area text gives the centre, then the radius, which comes back as radius 500.
        fence.area = "CIRCLE (59.31 18.05, 500)";
        // devices is a list of lists; here it holds one inner list with the device id as text.
        fence.devices = Collections.singletonList(Collections.singletonList(String.valueOf(id)));
        AddGeoFenceResponse added = ok(c -> api.addGeoFence(fence, c));
        assertEquals(500, added.radius);
        UpdateGeoFenceApiStruct change = new UpdateGeoFenceApiStruct();
        change.geofenceID = added.id;
        change.newName = "Hörn";
        change.newDescription = "Tre";
        change.newArea = "POLYGON((59.3 18.0, 59.3 18.02, 59.32 18.01))";
        change.newDevices = fence.devices;
        // Polygon points come back as the pairs joined by commas with no spaces: "59.3 18.0, 59.3
        // 18.02" becomes "59.3 18.0,59.3 18.02".
        assertEquals("59.3 18.0,59.3 18.02,59.32 18.01", this.<UpdateGeoFenceResponse>ok(c -> api.updateGeoFence(change, c)).points);
        // The updated fence is listed first with type POLYGON, so the update replaced its circle.
        assertEquals("POLYGON", this.<GeoFenceListResponse>ok(api::getGeoFences).arrayList.get(0).type);
        RemoveGeoFenceApiStruct removeFence = new RemoveGeoFenceApiStruct();
        removeFence.GeoFenceID = added.id;
        // The fence is removed before the device it names; once the device is removed the list is
        // back to two.
        this.<RemoveGeoFenceResponse>ok(c -> api.removeGeoFence(removeFence, c));
        RemoveDeviceApiStruct remove = new RemoveDeviceApiStruct();
        remove.DeviceID = id;
        this.<RemoveDeviceResponse>ok(c -> api.removeDevice(remove, c));
        assertEquals(2, this.<DeviceListResponse>ok(api::getDevices).arrayList.size());

        UpdateFCMTokenApiStruct token = new UpdateFCMTokenApiStruct();
        token.PhoneToken = "push-1";
        token.UserID = user;
        this.<SuccessResponse>ok(c -> api.sendPhoneToken(token, c));
        // The token is checked on the server side under the user id read after login.
        assertEquals("push-1", server.phoneToken(user));
        UpdateAccountApiStruct account = new UpdateAccountApiStruct();
        account.setName("Anna A");
        account.setEmail("anna@example.com");
        // No password setter is called, so that field stays null in the body.
        account.setPhoneNumber("0701");
        Notifications flags = new Notifications();
        // Only the alarm flag is set; the other nine stay 0 as well.
        flags.setAlarm(0);
        account.setNotifications(flags);
        this.<GetAccountResponse>ok(c -> api.updateAccountSettings(account, c));
        this.<GetAccountResponse>ok(api::getAccountSettings);
        GetAccountResponse stored = SweTruckApplication.getInstance().accountInfo;
        // The app's stored account info carries the phone number in strToken and the alarm flag as
        // the text 0.
        assertEquals("0701", stored.strToken);
        assertEquals("0", stored.alarm);
    }

    @Test
    public void serverErrorsShowTheirTextAndOfflineShowsNoInternet() throws Exception {
        // An unknown account's login fails with status 803, and showError turns it into that
        // code's text as a toast.
        RetrofitError unknown = (RetrofitError) ApiClientTest.<LoginResponse>answer(c -> api.login("ingen@example.com", "x", c));
        Utils.showError(RuntimeEnvironment.getApplication(), unknown);
        assertEquals(ErrorMessage.getErrorMessage(803), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        RetrofitError noToken = (RetrofitError) ApiClientTest.<DeviceListResponse>answer(api::getDevices);
        // getDevices with no login in this test is refused with status 813.
        assertEquals(813, noToken.getResponse().getStatus());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login button shows the no-internet alert, which is read
        // straight away.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.TextView) login.findViewById(R.id.txtUsername)).setText("anna@example.com");
        ((android.widget.TextView) login.findViewById(R.id.txtPassword)).setText("hemligt");
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        assertEquals(login.getString(R.string.s_nointernet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
