/*
 * Drives the account screens through Robolectric: each test builds a screen, types into its
 * fields, clicks, and checks the toast, alert, stored login or next started activity. Steps that
 * reach the server finish on a callback, so they wait with await or awaitToast, while checks the
 * screen makes on its own are asserted at once. Tests that need an existing account register one
 * through AppRun first.
 */
package com.fenmenix.alkolarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.alkolarm.activity.ForgotPassword;
import com.fenmenix.alkolarm.activity.LoginActivity;
import com.fenmenix.alkolarm.activity.RegisterViaImeiActivity;
import com.fenmenix.alkolarm.activity.SignupActivity;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.constant.ErrorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, forgotten password, create an account, scan an IMEI, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppRun {

    /**
     * Writes text into a field found by id on the given screen.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Message text of the newest alert dialog shown in this test.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signInStoresTheLoginAndOpensTheMainScreen() throws Exception {
        register("anna@example.com", "hemligt", "111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUsername, "anna@example.com");
        type(login, R.id.txtPassword, "hemligt");
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        // Sign-in answers on a callback, so the test waits until the screen closes itself before
        // it checks the stored login.
        await(() -> login.isFinishing());
        assertTrue(SweTruckApplication.getInstance().userinfo.isLogined());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsTheServersError() throws Exception {
        register("anna@example.com", "hemligt", "111");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the username check fires first; its alert is read at once because
        // no request is made.
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        assertEquals(login.getString(R.string.s_signin_username_empty2), alertMessage());
        type(login, R.id.txtUsername, "anna@example.com");
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        assertEquals(login.getString(R.string.s_signin_passwd_empty), alertMessage());
        // A wrong password passes the screen's own checks and reaches the server, whose 803 status
        // shows as that code's error text; the screen stays open and no login is stored.
        type(login, R.id.txtPassword, "fel");
        click(login.getWindow().getDecorView(), R.id.btnLogin);
        awaitToast(ErrorMessage.getErrorMessage(803));
        assertFalse(login.isFinishing());
        assertFalse(SweTruckApplication.getInstance().userinfo.isLogined());
    }

    @Test
    public void forgottenPasswordSendsTheEmailAndReturnsToSignIn() throws Exception {
        register("anna@example.com", "hemligt");
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(forgot, R.id.edt_forgot_email, "okand@example.com");
        click(forgot.getWindow().getDecorView(), R.id.btn_forgot_pass);
        // An address with no account gives the no-match toast and keeps the screen open.
        awaitToast(forgot.getString(R.string.s_forgot_noemailmatch));
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edt_forgot_email, "anna@example.com");
        click(forgot.getWindow().getDecorView(), R.id.btn_forgot_pass);
        // The registered address gets the link-sent toast, and the screen closes and opens
        // sign-in.
        awaitToast(forgot.getString(R.string.s_forgot_newpasswdlink_sending));
        assertTrue(forgot.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types a code into a row of the sign-up form, or scans it there. */
    private static void fillRow(View row, String code, boolean scan) {
        // The scan path opens the row's scanner dialog, writes the code into its text field and
        // presses OK; the typed path switches the row to its text field and fills it.
        if (scan) {
            row.findViewById(R.id.lbl_scanner_add).performClick();
            AlertDialog scanner = ShadowAlertDialog.getLatestAlertDialog();
            EditText read = (EditText) shadowOf(scanner).getView();
            read.setText(code);
            press(scanner, DialogInterface.BUTTON_POSITIVE);
        } else {
            row.findViewById(R.id.lbl_textfield_add).performClick();
            ((EditText) row.findViewById(R.id.edt_scanner_number_add)).setText(code);
        }
    }

    @Test
    public void createAccountSendsEveryCodeRowAndReturnsToSignIn() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) signup.findViewById(R.id.linear_add_scanner_layout);
        type(signup, R.id.txtUsername, "Bo");
        type(signup, R.id.txtPassword, "hemligt");
        // This address fails the screen's own email check, so the toast is read at once with no
        // wait.
        type(signup, R.id.txtEmail, "bo@example");
        click(signup.getWindow().getDecorView(), R.id.btnSignup);
        assertEquals(signup.getString(R.string.s_register_emailejgilltig), ShadowToast.getTextOfLatestToast());

        type(signup, R.id.txtEmail, "bo@example.com");
        click(signup.getWindow().getDecorView(), R.id.btnSignup);
        // A valid form with no device code gives the no-IMEI toast.
        assertEquals(signup.getString(R.string.s_register_noimei), ShadowToast.getTextOfLatestToast());
        click(signup.getWindow().getDecorView(), R.id.lbl_add_more_device);
        click(signup.getWindow().getDecorView(), R.id.lbl_add_more_device);
        // Only rows 0 and 2 get codes, one typed and one scanned.
        fillRow(rows.getChildAt(0), "222", false);
        fillRow(rows.getChildAt(2), "333", true);
        // A scan writes its code into the row's own text field.
        assertEquals("333", ((EditText) rows.getChildAt(2).findViewById(R.id.edt_scanner_number_add)).getText().toString());
        click(signup.getWindow().getDecorView(), R.id.btnSignup);
        awaitToast("Register successfully!");
        assertEquals(LoginActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = signIn("bo@example.com", "hemligt");
        // Signing in with the new account loads exactly the two codes as devices, in row order.
        assertEquals(2, main.arrResult.size());
        assertEquals("222", main.arrResult.get(0).strUniqueID);
        assertEquals("333", main.arrResult.get(1).strUniqueID);
    }

    @Test
    public void scanFillsTheImeiOfQuickRegistration() {
        RegisterViaImeiActivity quick = Robolectric.buildActivity(RegisterViaImeiActivity.class).setup().get();
        // No server is involved here: confirming the scanner dialog fills the IMEI field and shows
        // the code-entry section at once.
        click(quick.getWindow().getDecorView(), R.id.lbl_scanner_inner);
        AlertDialog scanner = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(scanner).getView()).setText("444");
        press(scanner, DialogInterface.BUTTON_POSITIVE);
        assertEquals("444", ((EditText) quick.findViewById(R.id.edt_scanner_number)).getText().toString());
        assertEquals(View.VISIBLE, quick.findViewById(R.id.linear_enter_code).getVisibility());
    }

    @Test
    public void signOutClearsTheLoginAndOpensSignIn() throws Exception {
        register("anna@example.com", "hemligt", "111");
        MainActivity main = signIn("anna@example.com", "hemligt");
        // Switches to tab 5, where the logout button lives.
        click(main.getWindow().getDecorView(), R.id.tab_5);
        main.findViewById(R.id.btnLogout).performClick();
        assertFalse(SweTruckApplication.getInstance().userinfo.isLogined());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A fresh sign-in screen stays open and starts nothing, showing that the stored login is
        // gone.
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(restart.isFinishing());
        assertNull(shadowOf(restart).getNextStartedActivity());
    }
}
