/*
 * Runs the app's main screen: five tab fragments share one container, only one shows at a time,
 * and the buttons in TAB_BUTTONS switch between them. The device list fetched from the server is
 * kept in arrResult and pushed to tabs 1, 2 and 4, while account settings are fetched for tab 5.
 * Creation adds every tab before the first fetch starts, so the fetch callbacks can reach the
 * tabs. The activity's resume, pause and destroy calls are passed on to tabs 1, 3 and 4.
 */
package com.fenmenix.alkolarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenmenix.alkolarm.activity.LoginActivity;
import com.fenmenix.alkolarm.activity.tab.FragmentTab1;
import com.fenmenix.alkolarm.activity.tab.FragmentTab2;
import com.fenmenix.alkolarm.activity.tab.FragmentTab3;
import com.fenmenix.alkolarm.activity.tab.FragmentTab4;
import com.fenmenix.alkolarm.activity.tab.FragmentTab5;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.DeviceListResponse;
import com.fenmenix.alkolarm.api.response.GetAccountResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.util.Utils;

import in.srain.cube.app.XActivity;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main screen: five tabs over one shared device list. All tabs are added at start and one is
 * shown; a tab button shows its tab.
 */
public class MainActivity extends XActivity implements View.OnClickListener {
    /**
     * Button ids in tab order; index i here belongs to tabs[i] and to the fragment tag "tab" + (i
     * + 1).
     */
    private static final int[] TAB_BUTTONS = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5};

    /**
     * The last device list the server sent; null until the first fetch succeeds, and left
     * unchanged when a later fetch fails.
     */
    public ArrayList<DeviceDetailResponse> arrResult;

    private FragmentTab1 tab1;
    private FragmentTab2 tab2;
    private FragmentTab3 tab3;
    private FragmentTab4 tab4;
    private FragmentTab5 tab5;
    /**
     * The same five fragments as tab1 to tab5, in button order, so an index into TAB_BUTTONS also
     * picks the fragment.
     */
    private Fragment[] tabs;
    /**
     * Index into tabs and TAB_BUTTONS of the tab on show; 0 means tab 1 opens first.
     */
    private int selectedTab = 0;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        apiHelper = new ApiHelper(this);
        tab1 = FragmentTab1.newInstance();
        tab2 = FragmentTab2.newInstance();
        tab3 = FragmentTab3.newInstance();
        tab4 = FragmentTab4.newInstance();
        tab5 = FragmentTab5.newInstance();
        tabs = new Fragment[]{tab1, tab2, tab3, tab4, tab5};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // Each tab goes into the one container under a tag such as "tab3" for i = 2, and every
            // tab but the selected one is hidden at once so only it draws.
            transaction.add(getFragmentContainerId(), tabs[i], "tab" + (i + 1));
            if (i != selectedTab) {
                transaction.hide(tabs[i]);
            }
            findViewById(TAB_BUTTONS[i]).setOnClickListener(this);
        }
        // commitNow runs the transaction right away, so the fragments are attached before the
        // buttons are marked and before the device fetch can call back into them.
        transaction.commitNow();
        selectTabButton();
        updateDeviceList();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            // A tap on the tab already showing does nothing; otherwise the shown fragment is
            // hidden and the tapped one shown, so every fragment and its state stay alive rather
            // than being replaced.
            if (v.getId() == TAB_BUTTONS[i] && i != selectedTab) {
                getSupportFragmentManager().beginTransaction().hide(tabs[selectedTab]).show(tabs[i]).commitNow();
                selectedTab = i;
                selectTabButton();
            }
        }
    }

    /**
     * Marks only the button at selectedTab as selected and clears the rest, so it must run after
     * every change of selectedTab.
     */
    private void selectTabButton() {
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            findViewById(TAB_BUTTONS[i]).setSelected(i == selectedTab);
        }
    }

    /**
     * Zero-based: tab 3 is index 2 here and tab 5 is index 4 below.
     */
    public boolean isSelectedTab3() {
        return selectedTab == 2;
    }

    public boolean isSelectedTab5() {
        return selectedTab == 4;
    }

    /** Fetches the devices and hands them to the tabs that show them. */
    public void updateDeviceList() {
        apiHelper.getDevices(new Callback<DeviceListResponse>() {
            @Override
            public void success(DeviceListResponse deviceListResponse, Response response) {
                // The whole list is replaced, not merged, before the tabs are told.
                arrResult = deviceListResponse.arrayList;
                refreshDeviceList();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure no tab is told and arrResult keeps its old list; showError also
                // closes any progress dialog.
                Utils.showError(MainActivity.this, error);
            }
        });
    }

    /**
     * Tab 1 is passed 0; tabs 3 and 5 are not told of list changes.
     */
    public void refreshDeviceList() {
        tab1.notifyUpdatedDeviceList(0);
        refreshDeviceListTab2Tab4();
    }

    /**
     * Lets callers refresh tabs 2 and 4 without touching tab 1.
     */
    public void refreshDeviceListTab2Tab4() {
        tab2.notifyUpdatedDeviceList();
        tab4.notifyUpdatedDeviceList();
    }

    /** Fetches the account settings; tab 5 shows them. */
    public void refeshUserInfo() {
        apiHelper.getAccountSettings(new Callback<GetAccountResponse>() {
            @Override
            public void success(GetAccountResponse getAccountResponse, Response response) {
                // Closes the progress dialog shared through Utils; the response object itself is
                // not used here.
                Utils.dismissDialog();
                tab5.notifyUpdatedUserInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showError(MainActivity.this, error);
            }
        });
    }

    public void processLogout() {
        // The stored login is cleared before the sign-in screen starts, and finish removes this
        // screen so Back cannot return to it.
        SweTruckApplication.getInstance().userinfo.saveLogout();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only tabs 1, 3 and 4 receive these lifecycle calls; tabs 2 and 5 get none.
        tab1.processResume();
        tab3.processResume();
        tab4.processResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tab1.processPause();
        tab3.processPause();
        tab4.processPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tab1.processDestroy();
        tab3.processDestroy();
        tab4.processDestroy();
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.realtabcontent;
    }

    @Override
    protected String getCloseWarning() {
        return null;
    }
}
