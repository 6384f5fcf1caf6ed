/*
 * Drives the device screens end to end against the test server. Each test registers an account
 * owning trackers 111 and 222 over HTTP, signs in through the login screen and opens the second
 * tab, then reads the list through its ListView rows or MainActivity.arrResult. Robolectric does
 * not run the activity stack, so screens the app starts are built by hand from the intents the
 * shadows recorded, and their results are handed back with receiveResult. Every step that waits on
 * the server goes through await or settle, because the answers are delivered on the main looper,
 * which runs only when idled.
 */
package com.fenmenix.alkolarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.alkolarm.activity.ChoosePageActivity;
import com.fenmenix.alkolarm.activity.RegisterViaImeiActivity;
import com.fenmenix.alkolarm.activity.sub.DeviceSettingActivity;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list, quick registration, adding, editing, a photo, deleting. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppRun {

    /**
     * Only 111 reports a position, stamped now in Unix seconds, so one row shows a time and the
     * other has never connected; register must come before signIn because the account has to exist
     * first.
     */
    private MainActivity mainWithDevices() throws Exception {
        register("anna@example.com", "hemligt", "111", "222");
        report("111", 59.33, 18.06, System.currentTimeMillis() / 1000);
        MainActivity main = signIn("anna@example.com", "hemligt");
        // Clicking tab_2 shows the device list that the helpers below read; that fragment is later
        // looked up by the tag "tab2".
        click(main.getWindow().getDecorView(), R.id.tab_2);
        return main;
    }

    private static ListView deviceList(MainActivity main) {
        return (ListView) main.findViewById(R.id.lstResult);
    }

    /**
     * getChildAt counts only the rows that were laid out, so row is a child index rather than an
     * adapter position, and it works here only because the configured screen is tall enough to lay
     * out every row.
     */
    private static String rowText(MainActivity main, int row, int id) {
        return ((TextView) deviceList(main).getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Opens the icon picker and clicks the cell at position; building that cell with
     * getView(position, null, grid) gives performItemClick a view without relying on the grid's
     * own layout.
     */
    private static void pickIcon(Activity screen, int position) {
        click(screen.getWindow().getDecorView(), R.id.ivEditDeviceIcon);
        Dialog icons = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) icons.findViewById(R.id.lv_device);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /** Hands a finished screen's result to the tab that started it, as the system does. */
    private static void returnResult(MainActivity main, Activity finished) {
        // getNextStartedActivityForResult removes the recorded intent, so each finished screen
        // must be returned exactly once, in the order the screens were started.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void deviceListShowsEachDeviceWithItsLastUpdateAndOpensTheChoice() throws Exception {
        MainActivity main = mainWithDevices();
        assertEquals(2, deviceList(main).getAdapter().getCount());
        assertEquals("111", rowText(main, 0, R.id.lblDeviceName));
        // The pattern accepts any time of the form yyyy-MM-dd HH:mm:ss, because the reported time
        // depends on the clock and the time zone.
        assertTrue(rowText(main, 0, R.id.lblContent).matches("Tid : \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("Tid : Aldrig ansluten", rowText(main, 1, R.id.lblContent));
        click(main.getWindow().getDecorView(), R.id.btnAdd);
        // The intent is only checked here, not followed.
        assertEquals(ChoosePageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the list's answer arrives after the screen was left
        Fragment tab2 = main.getSupportFragmentManager().findFragmentByTag("tab2");
        // onResume requests the list again, and removing the fragment with commitNow before settle
        // makes that answer arrive after the fragment has gone; the test passes as long as nothing
        // throws.
        tab2.onResume();
        main.getSupportFragmentManager().beginTransaction().remove(tab2).commitNow();
        settle();
    }

    @Test
    public void quickRegistrationAddsTheDevice() throws Exception {
        MainActivity main = mainWithDevices();
        // ChoosePageActivity is built without an intent, while main stays open so it can show the
        // longer list afterwards.
        ChoosePageActivity choose = Robolectric.buildActivity(ChoosePageActivity.class).setup().get();
        click(choose.getWindow().getDecorView(), R.id.txt_snabb);
        RegisterViaImeiActivity quick = next(choose, RegisterViaImeiActivity.class);
        click(quick.getWindow().getDecorView(), R.id.lbl_textfield);
        ((EditText) quick.findViewById(R.id.edt_scanner_number)).setText("333");
        // The first save, with only the IMEI 333 filled in, is expected to be refused with the
        // name toast.
        click(quick.getWindow().getDecorView(), R.id.btnRegisterViaImei);
        assertEquals("Please Enter Device Name ", ShadowToast.getTextOfLatestToast());
        ((EditText) quick.findViewById(R.id.txtUsername)).setText("Båten");
        click(quick.getWindow().getDecorView(), R.id.btnRegisterViaImei);
        awaitToast("Registered Successfully !");
        assertTrue(quick.isFinishing());

        // Calling onResume reloads the list, which should now count three: the two registered
        // devices plus 333.
        main.getSupportFragmentManager().findFragmentByTag("tab2").onResume();
        await(() -> deviceList(main).getAdapter().getCount() == 3);
    }

    @Test
    public void addDeviceChecksEachFieldThenSendsItWithItsIcon() throws Exception {
        MainActivity main = mainWithDevices();
        // With editflag set to false, DeviceSettingActivity opens in add mode.
        DeviceSettingActivity add = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent().putExtra("editflag", false)).setup().get();
        // The save checks are walked in order: name, then a speed limit of 0 refused with s_bosse,
        // then the icon, then the 20-digit IMEI refused with s_imeiprompt.
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals(add.getString(R.string.s_nameprompt), ShadowToast.getTextOfLatestToast());
        edit(add, R.id.ivEditDeviceName, "Lastbilen");
        edit(add, R.id.ivEditIMEI, "12345678901234567890");
        edit(add, R.id.ivEditDescription, "Blå");
        edit(add, R.id.ivEditPhoneNumber, "0701234567");
        edit(add, R.id.ivEditSpeedLimit, "0");
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals(add.getString(R.string.s_bosse), ShadowToast.getTextOfLatestToast());
        edit(add, R.id.ivEditSpeedLimit, "90");
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals(add.getString(R.string.s_iconprompt), ShadowToast.getTextOfLatestToast());
        // The test later expects icon 7 to be stored as the category "truck".
        pickIcon(add, 7);
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals(add.getString(R.string.s_imeiprompt), ShadowToast.getTextOfLatestToast());
        edit(add, R.id.ivEditIMEI, "444");
        click(add.getWindow().getDecorView(), R.id.btnSave);
        await(add::isFinishing);
        // The add screen finishes with result code 1; instead of handing that to main, the test
        // reloads the tab by calling onResume.
        assertEquals(1, shadowOf(add).getResultCode());

        main.getSupportFragmentManager().findFragmentByTag("tab2").onResume();
        await(() -> deviceList(main).getAdapter().getCount() == 3);
        // Index 2 is where the test expects the new device, after the two registered ones.
        DeviceDetailResponse added = main.arrResult.get(2);
        assertEquals("Lastbilen", added.strDeviceName);
        assertEquals("truck", added.strCategory);
        assertEquals("90", added.speedLimit);
    }

    @Test
    public void editDeviceLoadsItSendsTheChangesAndItsPhoto() throws Exception {
        MainActivity main = mainWithDevices();
        // peekNextStartedActivityForResult leaves the intent recorded, so returnResult can take it
        // off the list later.
        deviceList(main).getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        DeviceSettingActivity edit = Robolectric.buildActivity(DeviceSettingActivity.class, started).setup().get();
        // The edit screen loads the device from the server, so the fields are edited only once
        // lblIMEI reads 111.
        await(() -> "111".equals(((TextView) edit.findViewById(R.id.lblIMEI)).getText().toString()));
        edit(edit, R.id.ivEditDeviceName, "Cykeln");
        // An empty IMEI is expected to be refused with s_imeiprompt before the valid 111 is put
        // back.
        edit(edit, R.id.ivEditIMEI, "");
        click(edit.getWindow().getDecorView(), R.id.btnSave);
        assertEquals(edit.getString(R.string.s_imeiprompt), ShadowToast.getTextOfLatestToast());
        edit(edit, R.id.ivEditIMEI, "111");
        pickIcon(edit, 3);

        // the photo: gallery, then the crop, its result supplied as the crop screen would
        click(edit.getWindow().getDecorView(), R.id.ivEditDeviceImage);
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // Per the comment above, item 1 of the sheet is the gallery; idling lets the dialog's
        // listener start the picker.
        shadowOf(sheet).clickOnItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        writeImage(picked);
        // The picker's result carries the file URI of picked.png, and the screen is then expected
        // to start the uCrop activity with it.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The test writes the image the crop screen would produce at tmp_crop_avata.jpg, then
        // delivers RESULT_OK with an empty intent.
        writeImage(new File(Environment.getExternalStorageDirectory(), "tmp_crop_avata.jpg"));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());

        click(edit.getWindow().getDecorView(), R.id.btnSave);
        await(edit::isFinishing);
        returnResult(main, edit);
        // The list reloads only once returnResult has handed the edit screen's result to main.
        await(() -> "Cykeln".equals(main.arrResult.get(0).strDeviceName));
        DeviceDetailResponse device = main.arrResult.get(0);
        // The test expects icon 3 to be stored as "bicycle".
        assertEquals("bicycle", device.strCategory);
        URL photo = new URL("http://" + device.strPhotoLink);
        assertEquals(200, ((java.net.HttpURLConnection) photo.openConnection()).getResponseCode());
    }

    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 20 by 20 ARGB bitmap saved as PNG; PNG is lossless and ignores the quality of 100, and
        // the same PNG bytes are written even to the .jpg name.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void deleteDeviceRemovesItAfterConfirmation() throws Exception {
        MainActivity main = mainWithDevices();
        // Row 1 is device 222.
        deviceList(main).getChildAt(1).findViewById(R.id.btnEdit).performClick();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        DeviceSettingActivity edit = Robolectric.buildActivity(DeviceSettingActivity.class, started).setup().get();
        await(() -> "222".equals(((TextView) edit.findViewById(R.id.lblIMEI)).getText().toString()));
        click(edit.getWindow().getDecorView(), R.id.btnDelete);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        await(edit::isFinishing);
        // The delete path finishes with result code 17, unlike the add screen's 1.
        assertEquals(17, shadowOf(edit).getResultCode());
        returnResult(main, edit);
        await(() -> deviceList(main).getAdapter().getCount() == 1);
        // After 222 is deleted, the only device left is 111.
        assertEquals("111", main.arrResult.get(0).strUniqueID);
    }
}
