/*
 * Shows the account settings tab: a grid of six account rows, with a footer of notification
 * switches and logout, cancel and save buttons. All edits go into the local `userinfo`, cloned
 * from the application's `accountInfo` with the password taken from the application's `userinfo`.
 * Switch clicks set a "1"/"0" flag and then call `updateLarm`, which redraws every switch from
 * those flags. Save sends the copy through `apiHelper` to `callbackUpdate`, which stores the
 * password and reloads the account through `callbackAccount`. `callbackAccount` then calls
 * `notifyUpdatedUserInfo` to re-clone and redraw, the same path a pull-to-refresh takes.
 */
package com.fenmenix.alkolarm.activity.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.fenmenix.alkolarm.MainActivity;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.GetAccountResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.struct.api.Notifications;
import com.fenmenix.alkolarm.struct.api.UpdateAccountApiStruct;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;

import in.srain.cube.mints.base.TitleBaseFragment;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One `onClick` serves every switch, footer button and row edit button, and tells them apart by
 * view id. The switches are wired with click listeners only, so `onCheckedChanged` is never
 * registered here.
 */
public class FragmentTab5 extends TitleBaseFragment implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener
{
	private final ApiHelper apiHelper = new ApiHelper(getActivity());
	/**
	 * Working copy of the account that every edit writes to. Each flag holds "1" or "0" as a
	 * string. Unsaved edits are lost whenever cancel or an account reload replaces it with a fresh
	 * clone.
	 */
	private GetAccountResponse userinfo;
	private GridViewWithHeaderAndFooter lstSettings;
	private SettingsAdapter adapter;
	private Button btnLogout;
	private Button btnCancel;
	private Button btnSave;
	
	private SwitchButton switchAllAlarm;
	private SwitchButton switchGoOnline;
	private SwitchButton switchGoOffline;
	private SwitchButton switchIgnitionOn;
	private SwitchButton switchIgnitionOff;
	private SwitchButton switchGeoFenceExit;
	private SwitchButton switchGeoFenceEnter;
	private SwitchButton switchDeviceStopped;
	private SwitchButton switchAlram;
	private SwitchButton switchDeviceMoving;
	private SwitchButton switchDeviceOverSpeed;
	/**
	 * Pull-to-refresh container; its spinner is stopped by `callbackAccount` and by the offline
	 * branches.
	 */
	private SwipeRefreshLayout RefreshView;
	//Alarm Array List
	private ArrayList<String> arrAlarms;
	/**
	 * Parsed expiration time, set by `notifyUpdatedUserInfo`; it is null when the expiration
	 * string is null or empty.
	 */
	private Calendar dateExpire;
	public static FragmentTab5 newInstance()
	{

		return new FragmentTab5();
	}

	@Override
	public Context getContext()
	{
		// Returns the base class's `getContext_2`. Inside `SettingsAdapter`, a plain
		// `getContext()` resolves to ArrayAdapter's own method, not to this one.
		return getContext_2();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.tab5, null);

		lstSettings = (GridViewWithHeaderAndFooter) root.findViewById(R.id.gridView);
		RefreshView = (SwipeRefreshLayout) root.findViewById(R.id.RefreshView);
		// The footer is inflated separately and holds every switch and button, so they scroll
		// below the six rows once it is added as the grid footer.
		View v = inflater.inflate(R.layout.view_bottom_setting, null);
		switchAllAlarm = (SwitchButton) v.findViewById(R.id.switchAllAlarm);
		switchAlram = (SwitchButton) v.findViewById(R.id.switchAlarm);
		switchDeviceMoving = (SwitchButton) v.findViewById(R.id.switchDeviceMoving);
		switchDeviceOverSpeed = (SwitchButton) v.findViewById(R.id.switchDeviceOverSpeed);
		switchDeviceStopped = (SwitchButton) v.findViewById(R.id.switchDeviceStopped);
		// GeoFence enter/exit, ignition on/off and online/offline switches
		switchGeoFenceEnter = (SwitchButton) v.findViewById(R.id.switchGeoFenceEnter);
		switchGeoFenceExit = (SwitchButton) v.findViewById(R.id.switchGeoFenceExit);
		switchIgnitionOff = (SwitchButton) v.findViewById(R.id.switchignitionOff);
		switchIgnitionOn = (SwitchButton) v.findViewById(R.id.switchignitionOn);
		switchGoOffline = (SwitchButton) v.findViewById(R.id.switchDeviceOffline);
		switchGoOnline = (SwitchButton) v.findViewById(R.id.switchDeviceOnline);
		// Alarm switch listeners
		switchAllAlarm.setOnClickListener(this);
		switchAlram.setOnClickListener(this);
		switchDeviceMoving.setOnClickListener(this);
		switchDeviceOverSpeed.setOnClickListener(this);
		switchDeviceStopped.setOnClickListener(this);
		switchGeoFenceEnter.setOnClickListener(this);
		switchGeoFenceExit.setOnClickListener(this);
		switchIgnitionOff.setOnClickListener(this);
		switchIgnitionOn.setOnClickListener(this);
		switchGoOffline.setOnClickListener(this);
		switchGoOnline.setOnClickListener(this);
		// Lists the ten notification flag names in the same order that `updateLarm` syncs the
		// switches.
		arrAlarms = new ArrayList<String>();
		arrAlarms.add("deviceOnline");
		arrAlarms.add("deviceOffline");
		arrAlarms.add("deviceMoving");
		arrAlarms.add("deviceStopped");
		arrAlarms.add("deviceOverspeed");
		arrAlarms.add("alarm");
		arrAlarms.add("geofenceExit");
		arrAlarms.add("geofenceEnter");
		arrAlarms.add("ignitionOn");
		arrAlarms.add("ignitionOff");
		btnLogout = (Button) v.findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnSave = (Button) v.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		// The password comes from the application's `userinfo`, not `accountInfo`, so it is copied
		// in after cloning; the save request sends it back unchanged unless the password dialog
		// replaces it.
		userinfo = SweTruckApplication.getInstance().accountInfo.clone();
		userinfo.strPassword = SweTruckApplication.getInstance().userinfo.strPassword;
		lstSettings.addFooterView(v);
		adapter = new SettingsAdapter(getActivity(), R.layout.item_devicesetting);
		lstSettings.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The progress dialog appears only when this tab is the selected one; the account refresh
		// is requested in either case.
		if (((MainActivity) getActivity()).isSelectedTab5())
			Utils.showProgressDialog(getActivity(), null);
		((MainActivity) getActivity()).refeshUserInfo();
		if (RefreshView != null) {
			RefreshView.setProgressBackgroundColorSchemeResource(R.color.white);
			RefreshView.setColorSchemeResources(R.color.app_green_color, R.color.app_green_color,
					R.color.app_green_color);
		}
		// Pull To Refresh Request
		RefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				Log.e("::"," Refresh");
				// Reloads the account only when the network is up; offline, the spinner stops at
				// once and an alert is shown instead.
				if (NetworkState.networkAvailable(getActivity())) {
					apiHelper.getAccountSettings(callbackAccount);
				} else {
					RefreshView.setRefreshing(false);
					MessageDialog.showAlarmAlert(getActivity(), "No Internet Connection");
				}

			}
		});
		return root;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	/**
	 * The adapter is built with no backing list, so `getCount` alone sets the row count. Each
	 * row's content comes from `userinfo` according to its position.
	 */
	class SettingsAdapter extends ArrayAdapter
	{
		public SettingsAdapter(Context context, int viewResourceId)
		{
			super(context, viewResourceId);
		}

		@Override
		public int getCount()
		{
			// Fixed at six rows: email, password, name, phone, account type and expiration date,
			// in positions 0 to 5.
			return 6;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			// Uses the view-holder pattern: a new row is inflated only when there is no recycled
			// view, otherwise the holder stored in the tag is reused.
			View root = convertView;
			if (root == null)
			{
				// Here `getContext()` is ArrayAdapter's own context, the activity passed when the
				// adapter was created, which is why the cast to Activity holds.
				LayoutInflater mInflater = ((Activity) getContext()).getLayoutInflater();
				root = mInflater.inflate(R.layout.item_devicesetting, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) root.findViewById(R.id.ivIcon);
				holder.btnEdit = (ImageButton) root.findViewById(R.id.btnEdit);
				// Every row's edit button reports to the fragment's `onClick` under the same id
				// `btnEdit`; the tag set on each bind tells which row was pressed.
				holder.btnEdit.setOnClickListener(FragmentTab5.this);
				holder.lblTitle = (TextView) root.findViewById(R.id.lblTitle);
				holder.lblContent = (TextView) root.findViewById(R.id.lblContent);

				root.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) root.getTag();
			}
			// The tag and visibility are reset on every bind because a recycled view may come from
			// another position. Rows 4 and 5 hide the button, and the next row bound into that
			// view must show it again.
			holder.btnEdit.setTag(position);
			holder.btnEdit.setVisibility(View.VISIBLE);
			switch (position)
			{
			case 0:
			{
				holder.lblTitle.setText(getContext().getString(R.string.s_email));
				holder.ivIcon.setImageResource(R.drawable.icon_email);
				holder.lblContent.setText(userinfo.strEmail);

			}
				break;

			case 1:
			{
				holder.lblTitle.setText(getContext().getString(R.string.s_password));
				holder.ivIcon.setImageResource(R.drawable.icon_password);
				// The real password is never shown; every password gets the same fixed mask.
				holder.lblContent.setText("******************");
			}
				break;

			case 2:
			{
				holder.lblTitle.setText("Fullständigt namn");
				holder.ivIcon.setImageResource(R.drawable.icon_name);
				holder.lblContent.setText(userinfo.strName);
			}
				break;

			case 3:
			{
				holder.lblTitle.setText(getContext().getString(R.string.s_device_telephone));
				holder.ivIcon.setImageResource(R.drawable.icon_phonenumber);
				// The phone row shows `strToken`, and Save sends the same field as the phone
				// number.
				holder.lblContent.setText(userinfo.strToken);
			}
				break;

			case 4:
			{
				holder.lblTitle.setText("Kontotyp");
				holder.ivIcon.setImageResource(R.drawable.icon_name);
				holder.lblContent.setText(userinfo.strPermission);
				// Account type is read-only, so it has no edit button.
				holder.btnEdit.setVisibility(View.GONE);
			}
				break;
				
			case 5:
			{
				holder.lblTitle.setText(getContext().getString(R.string.s_expire_date));
				holder.ivIcon.setImageResource(R.drawable.icon_calendar);
				// The expiration row is read-only; its raw string is formatted by `Utils` for
				// display.
				holder.lblContent.setText(Utils.getDateAccordingToTimeZone(userinfo.strExpirationTime));
				holder.btnEdit.setVisibility(View.GONE);
			}
				break;

			default:
				break;
			}
			return root;
		}
	}

	private static class ViewHolder
	{
		public ImageView ivIcon;
		public ImageButton btnEdit;
		public TextView lblTitle;
		public TextView lblContent;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.switchAlarm:
		{
			// Each single-switch case copies the switch's new checked state into its flag, then
			// lets `updateLarm` redraw all switches and recompute the "all" switch.
			if (switchAlram.isChecked()) {
				userinfo.alarm = "1";
			} else {
				userinfo.alarm = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchAllAlarm:
		{
			// The "all" switch sets all ten flags to the same value. `updateLarm` then counts
			// either 10 or 0, so the "all" switch stays in the state the user chose.
			if (switchAllAlarm.isChecked())
			{
				userinfo.deviceOnline = "1";
				userinfo.deviceOffline = "1";
				userinfo.deviceMoving = "1";
				userinfo.deviceStopped = "1";
				userinfo.deviceOverspeed = "1";
				userinfo.alarm = "1";
				userinfo.geofenceExit = "1";
				userinfo.geofenceEnter = "1";
				userinfo.ignitionOn = "1";
				userinfo.ignitionOff = "1";
			}
			else
			{
				userinfo.deviceOnline = "0";
				userinfo.deviceOffline = "0";
				userinfo.deviceMoving = "0";
				userinfo.deviceStopped = "0";
				userinfo.deviceOverspeed = "0";
				userinfo.alarm = "0";
				userinfo.geofenceExit = "0";
				userinfo.geofenceEnter = "0";
				userinfo.ignitionOn = "0";
				userinfo.ignitionOff = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchDeviceMoving:
		{
			if (switchDeviceMoving.isChecked()) {
				userinfo.deviceMoving = "1";
			} else {
				userinfo.deviceMoving = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchDeviceOffline:
		{
			if (switchGoOffline.isChecked()) {
				userinfo.deviceOffline = "1";
			} else {
				userinfo.deviceOffline = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchDeviceOnline:
		{
			if (switchGoOnline.isChecked()) {
				userinfo.deviceOnline = "1";
			} else {
				userinfo.deviceOnline = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchDeviceOverSpeed:
		{
			if (switchDeviceOverSpeed.isChecked()) {
				userinfo.deviceOverspeed = "1";
			} else {
				userinfo.deviceOverspeed = "0";
			}
			updateLarm();
		}
			break;

		case R.id.switchDeviceStopped:
		{
			if (switchDeviceStopped.isChecked()) {
				userinfo.deviceStopped = "1";
			} else {
				userinfo.deviceStopped = "0";
			}
			updateLarm();
		}
			break;

		case R.id.switchGeoFenceEnter:
		{
			if (switchGeoFenceEnter.isChecked()) {
				userinfo.geofenceEnter = "1";
			} else {
				userinfo.geofenceEnter = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchGeoFenceExit:
		{
			if (switchGeoFenceExit.isChecked()) {
				userinfo.geofenceExit = "1";
			} else {
				userinfo.geofenceExit = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchignitionOff:
		{
			if (switchIgnitionOff.isChecked()) {
				userinfo.ignitionOff = "1";
			} else {
				userinfo.ignitionOff = "0";
			}
			updateLarm();
		}
			break;
		case R.id.switchignitionOn:
		{
			if (switchIgnitionOn.isChecked()) {
				userinfo.ignitionOn = "1";
			} else {
				userinfo.ignitionOn = "0";
			}
			updateLarm();
		}
		// The ignition-on case has no break, so it continues into `default`, which only breaks.
		default:
			break;
		}
		// The button checks run after the switch, but none of the switch ids match these button
		// ids, so each click is handled by exactly one branch.
		if (v.getId() == R.id.btnLogout)
		{
			((MainActivity) getActivity()).processLogout();
		}
		else if (v.getId() == R.id.btnSave)
		{
			// The progress dialog is closed by `Utils.dismissDialog` in `callbackUpdate` when the
			// save succeeds.
			Utils.showProgressDialog(getActivity(), getString(R.string.s_progress_process));
			UpdateAccountApiStruct item = new UpdateAccountApiStruct();
			Notifications alarmNotification = new Notifications();
			// `parseInt` throws NumberFormatException if a flag is null or not an integer string.
			// After any switch click the flag is "1" or "0", but untouched flags keep the value
			// they were cloned with.
			alarmNotification.setAlarm(Integer.parseInt(userinfo.alarm));
			alarmNotification.setDeviceMoving(Integer.parseInt(userinfo.deviceMoving));
			alarmNotification.setDeviceOffline(Integer.parseInt(userinfo.deviceOffline));
			alarmNotification.setDeviceOnline(Integer.parseInt(userinfo.deviceOnline));
			alarmNotification.setDeviceOverspeed(Integer.parseInt(userinfo.deviceOverspeed));
			alarmNotification.setDeviceStopped(Integer.parseInt(userinfo.deviceStopped));
			alarmNotification.setGeofenceEnter(Integer.parseInt(userinfo.geofenceEnter));
			alarmNotification.setGeofenceExit(Integer.parseInt(userinfo.geofenceExit));
			alarmNotification.setIgnitionOff(Integer.parseInt(userinfo.ignitionOff));
			alarmNotification.setIgnitionOn(Integer.parseInt(userinfo.ignitionOn));
			item.setName(userinfo.strName);
			item.setEmail(userinfo.strEmail);
			item.setPhoneNumber(userinfo.strToken);
			// The password goes out on every save: either the stored one copied in at clone time
			// or the one set in the change-password dialog.
			item.setPassword(userinfo.strPassword);
			item.setNotifications(alarmNotification);
			apiHelper.updateAccountSettings(item, callbackUpdate);

		}
		else if (v.getId() == R.id.btnCancel)
		{

			// Confirming the cancel re-clones `accountInfo`, which drops all unsaved edits, then
			// redraws both the switches and the rows.
			Utils.showConfirmDialog(getActivity(), R.string.s_msg_confirm_cancel, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					userinfo = SweTruckApplication.getInstance().accountInfo.clone();
					updateLarm();
					adapter.notifyDataSetChanged();

				}
			});

		}
		else if (v.getId() == R.id.btnEdit)
		{
			// The row position stored on the edit button in `getView`; only 0 to 3 can arrive
			// here, because rows 4 and 5 hide the button.
			final int idx = (Integer) v.getTag();
			if (idx == 1)
			{
				View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.password_dialog, null);
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setView(textEntryView);
				TextView lblName = (TextView) textEntryView.findViewById(R.id.lblTitle);
				lblName.setText(getString(R.string.s_change_password));
				final EditText txtOldPass = (EditText) textEntryView.findViewById(R.id.txtOldPass);
				final EditText txtNewPass = (EditText) textEntryView.findViewById(R.id.txtNewPass);
				final EditText txtConfirmPass = (EditText) textEntryView.findViewById(R.id.txtConfirmPass);

				// The positive button gets a null listener here and its real handler in `onShow`.
				// A handler set on the button itself does not close the dialog by itself, so a
				// failed check leaves it open for another try.
				builder.setCancelable(false).setPositiveButton(getString(R.string.s_ok), null).setNegativeButton(getString(R.string.s_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				final AlertDialog alertDialog = builder.create();
				// Asks for the soft keyboard to show as soon as the dialog opens.
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
				{

					@Override
					public void onShow(DialogInterface dialog)
					{

						Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						button.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								// An empty new password is rejected first, then a confirmation
								// that differs; only when both checks pass does the dialog close
								// and the copy take the new password.
								if (txtNewPass.getText().length() < 1)
								{
									Utils.showTopToastMessage(getActivity(), getString(R.string.s_msg_require_new_password));

								}
								else if (!txtConfirmPass.getText().toString().equals(txtNewPass.getText().toString()))
								{
									Utils.showTopToastMessage(getActivity(), getString(R.string.s_msg_does_not_match_password));

								}
								else
								{
									alertDialog.dismiss();
									// The new password is kept in the local copy until btnSave
									// sends it.
									userinfo.strPassword = txtNewPass.getText().toString();
								}
							}
						});
					}
				});
				alertDialog.show();

			}
			else
			{
				// Prompt dialog view

				View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.prompts_dialog, null);
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setView(promptsView);
				final EditText txtInput = (EditText) promptsView.findViewById(R.id.txtInput);

				TextView lblTitle = (TextView) promptsView.findViewById(R.id.lblTitle);
				// Indexes 0, 2 and 3 each set the title, keyboard type and current value; index 1
				// never reaches here, since the password row takes the other branch.
				switch (idx)
				{
				case 0:
				{
					lblTitle.setText("Please input " + getString(R.string.s_email));
					txtInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					txtInput.setText(userinfo.strEmail);
				}
					break;

				case 2:
				{
					lblTitle.setText("Please input Fullständigt namn");
					txtInput.setInputType(InputType.TYPE_CLASS_TEXT);
					txtInput.setText(userinfo.strName);
				}
					break;

				case 3:
				{
					lblTitle.setText("Please input " + getString(R.string.s_device_telephone));
					txtInput.setInputType(InputType.TYPE_CLASS_PHONE);
					txtInput.setText(userinfo.strToken);
				}
					break;
				}
				txtInput.selectAll();

				// set dialog message
				alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// The input is trimmed; name and phone accept it as is, even when empty,
						// while email must pass `isValidEmail`.
						String strTxtInput = txtInput.getText().toString().trim();
						switch (idx)
						{

						case 0:
							if (isValidEmail(strTxtInput))
								userinfo.strEmail = strTxtInput;
							else
								Utils.showToastMessage(getActivity(), getString(R.string.s_msg_Email_not_valid));
							break;

						case 2:
							userinfo.strName = strTxtInput;
							break;
						case 3:
							userinfo.strToken = strTxtInput;
						}
						// Redraws the rows so an accepted value shows at once; it stays local
						// until Save.
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				// show it
				alertDialog.show();
			}

		}
	}

	/**
	 * Handles the save response. On success it stores the password and then reloads the account,
	 * so the rows and switches show what the server now holds.
	 */
	private Callback<GetAccountResponse> callbackUpdate = new Callback<GetAccountResponse>()
	{
		@Override
		public void success(GetAccountResponse result, Response response)
		{
			Utils.dismissDialog();
			// The saved password is the one the next save sends again.
			SweTruckApplication.getInstance().userinfo.strPassword = userinfo.strPassword;
			Utils.showToastMessage(getActivity(), getString(R.string.s_msg_update_success));
			if (NetworkState.networkAvailable(getActivity())) {
				apiHelper.getAccountSettings(callbackAccount);
			} else {
				RefreshView.setRefreshing(false);
				MessageDialog.showAlarmAlert(getActivity(), "No Internet Connection");
			}

		}

		@Override
		public void failure(RetrofitError retrofitError)
		{
			// A failed save only reports the error; the local edits stay in `userinfo` so Save can
			// be pressed again.
			Utils.showError(getContext(), retrofitError);
		}
	};
	/**
	 * Handles account reloads from pull-to-refresh and after a save. The `result` parameter is not
	 * read; the refreshed values are taken from the application's `accountInfo` inside
	 * `notifyUpdatedUserInfo`.
	 */
	private Callback<GetAccountResponse> callbackAccount = new Callback<GetAccountResponse>()
	{
		@Override
		public void success(GetAccountResponse result, Response response)
		{
			Utils.dismissDialog();
			notifyUpdatedUserInfo();
			if(RefreshView!=null)
			RefreshView.setRefreshing(false);

		}

		@Override
		public void failure(RetrofitError retrofitError)
		{
			// The spinner is stopped on failure too, so a failed pull-to-refresh does not keep
			// spinning.
			if(RefreshView!=null)
			RefreshView.setRefreshing(false);
			Utils.showError(getActivity(), retrofitError);
		}
	};

	/**
	 * Replaces the local copy before the null check, so the data is refreshed even before
	 * `createView` has built the views. The rows and switches are redrawn only once the adapter
	 * and list exist.
	 */
	public void notifyUpdatedUserInfo()
	{
		userinfo = SweTruckApplication.getInstance().accountInfo.clone();
		userinfo.strPassword = SweTruckApplication.getInstance().userinfo.strPassword;
		if (adapter == null || lstSettings == null)
			return;

		// Parses the expiration only when the string is present and non-empty; otherwise
		// `dateExpire` is set to null.
		if(userinfo.strExpirationTime!=null && userinfo.strExpirationTime.length()>=1)
			dateExpire = Utils.getDateFromString(userinfo.strExpirationTime);
		else dateExpire = null;
		adapter.notifyDataSetChanged();
		updateLarm();
	}

	//this function will set alarm switch from webrequest
	private int updateAlarmSwitch(SwitchButton button, String status)
	{
		// status is come as a response from webrequest
		System.out.println("Switch Buttion Reponse " + status);
		// Only the exact string "1" counts as on; "0" or any other value turns the switch off, and
		// a null status throws from `equals`. `setChecked` does not fire the click listeners set
		// in `createView`, so redrawing starts no further clicks.
		if (status.equals("1"))
		{
			button.setChecked(true);
			return 1;
		}
		else
		{
			button.setChecked(false);
			return 0;
		}
	}

	// onCheckedChangeListener for switches
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}
	// Syncs all alarm switches with userinfo; the "all" switch is on only when every alarm is on
	private void updateLarm()
	{
		int sum = 0;
		sum += updateAlarmSwitch(switchGoOnline, userinfo.deviceOnline);
		sum += updateAlarmSwitch(switchGoOffline, userinfo.deviceOffline);
		sum += updateAlarmSwitch(switchDeviceMoving, userinfo.deviceMoving);
		sum += updateAlarmSwitch(switchDeviceStopped, userinfo.deviceStopped);
		sum += updateAlarmSwitch(switchDeviceOverSpeed, userinfo.deviceOverspeed);
		sum += updateAlarmSwitch(switchAlram, userinfo.alarm);
		sum += updateAlarmSwitch(switchGeoFenceExit, userinfo.geofenceExit);
		sum += updateAlarmSwitch(switchGeoFenceEnter, userinfo.geofenceEnter);
		sum += updateAlarmSwitch(switchIgnitionOn, userinfo.ignitionOn);
		sum += updateAlarmSwitch(switchIgnitionOff, userinfo.ignitionOff);
		if (sum == 10)
			switchAllAlarm.setChecked(true);
		else switchAllAlarm.setChecked(false);
	}
	// mail Validation
	private boolean isValidEmail(String email)
	{
		boolean isValid = false;
		// Requires a local part, an "@", domain labels, and a final dot followed by at least two
		// letters. A domain with no dot after the "@" therefore fails, because the last group
		// cannot match.
		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		String inputStr = email;
		CharSequence inputStrs = inputStr;
		// The pattern is compiled anew on each call; `matches` must fit the whole input, not just
		// a part of it.
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStrs);

		if (matcher.matches())
			isValid = true;

		return isValid;

	}
}
