/*
 * Signs in with one device, opens tab 5 and works the account settings grid through its rows. Each
 * row has a content label and an edit button that opens an AlertDialog. The first test edits
 * fields, flips alarm switches, changes the password, saves, and signs in again with the new email
 * and password. The second checks the password dialog's validation and that cancelling brings back
 * the stored values.
 */
package com.fenmenix.alkolarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRun {
    private MainActivity main;
    private View tab5;

    private void start() throws Exception {
        register("anna@example.com", "hemligt", "111");
        main = signIn("anna@example.com", "hemligt");
        click(main.getWindow().getDecorView(), R.id.tab_5);
        tab5 = main.getSupportFragmentManager().findFragmentByTag("tab5").getView();
    }

    private View row(int position) {
        // getChildAt counts only the grid's laid-out children, so a position beyond them gives
        // null rather than a row.
        return ((GridView) tab5.findViewById(R.id.gridView)).getChildAt(position);
    }

    private String content(int position) {
        return ((TextView) row(position).findViewById(R.id.lblContent)).getText().toString();
    }

    private void editRow(int position, String value) {
        click(row(position), R.id.btnEdit);
        // Takes whichever AlertDialog opened last, so the edit click must open it before this
        // line.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtInput)).setText(value);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private SwitchButton switchOf(int id) {
        return (SwitchButton) tab5.findViewById(id);
    }

    @Test
    public void settingsShowEditAndSaveTheAccount() throws Exception {
        start();
        assertEquals("anna@example.com", content(0));
        assertEquals("Test", content(2));
        assertEquals("Standard", content(4));
        // Row 5 must look like a full timestamp. That means four digits, two digits and two digits
        // joined by dashes, then a space, then three colon-joined pairs.
        assertTrue(content(5).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(switchOf(R.id.switchAllAlarm).isChecked());

        editRow(0, "inte-en-adress");
        assertEquals(main.getString(R.string.s_msg_Email_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("anna@example.com", content(0));
        editRow(0, "anna.a@example.com");
        editRow(2, "Anna Andersson");
        editRow(3, "0701234567");
        assertEquals("Anna Andersson", content(2));

        switchOf(R.id.switchAlarm).performClick();
        // Turning off one alarm clears the all-alarms switch, and turning the all switch on sets
        // switchAlarm again.
        assertFalse(switchOf(R.id.switchAllAlarm).isChecked());
        switchOf(R.id.switchAllAlarm).performClick();
        assertTrue(switchOf(R.id.switchAlarm).isChecked());
        switchOf(R.id.switchignitionOff).performClick();
        assertFalse(switchOf(R.id.switchAllAlarm).isChecked());
        click(row(1), R.id.btnEdit);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.txtNewPass)).setText("nytt");
        ((EditText) password.findViewById(R.id.txtConfirmPass)).setText("nytt");
        press(password, DialogInterface.BUTTON_POSITIVE);

        click(tab5, R.id.btnSave);
        awaitToast(main.getString(R.string.s_msg_update_success));
        // The wait ends once accountInfo.strToken holds the number typed into row 3.
        await(() -> "0701234567".equals(SweTruckApplication.getInstance().accountInfo.strToken));
        settle();
        assertEquals("anna.a@example.com", content(0));
        // Expected values traced from the clicks: ignitionOff was switched off once, so 0. alarm
        // was switched off and then back on through the all switch, so 1.
        assertEquals("0", SweTruckApplication.getInstance().accountInfo.ignitionOff);
        assertEquals("1", SweTruckApplication.getInstance().accountInfo.alarm);
        assertFalse(switchOf(R.id.switchignitionOff).isChecked());
        SweTruckApplication.getInstance().userinfo.saveLogout();
        // Signing in with the new email and password shows both changes were saved.
        signIn("anna.a@example.com", "nytt");
    }

    @Test
    public void passwordDialogChecksItsFieldsAndCancelRestoresTheStoredSettings() throws Exception {
        start();
        click(row(1), R.id.btnEdit);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        press(password, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.s_msg_require_new_password), ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.txtNewPass)).setText("nytt");
        ((EditText) password.findViewById(R.id.txtConfirmPass)).setText("annat");
        press(password, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.s_msg_does_not_match_password), ShadowToast.getTextOfLatestToast());
        // A mismatch keeps the dialog open, so the same dialog is corrected and pressed again
        // below.
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.txtConfirmPass)).setText("nytt");
        press(password, DialogInterface.BUTTON_POSITIVE);
        assertFalse(password.isShowing());

        editRow(2, "Någon annan");
        switchOf(R.id.switchDeviceMoving).performClick();
        click(tab5, R.id.btnCancel);
        // Cancel asks for confirmation first, and its positive button is what restores the stored
        // name and switches.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Test", content(2));
        assertTrue(switchOf(R.id.switchDeviceMoving).isChecked());
        assertTrue(switchOf(R.id.switchAllAlarm).isChecked());
    }
}
