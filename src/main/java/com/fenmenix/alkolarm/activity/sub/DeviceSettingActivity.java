/*
 * Provides the screen for adding a tracked device or editing an existing one; the boolean
 * "editflag" extra picks the mode. In edit mode the device is fetched through ApiHelper before any
 * view is bound. In add mode the screen starts from empty response objects and fills the IMEI from
 * the phone once permissions are granted. Every field prompt writes into both singleDeviceDetail,
 * which drives the labels, and deviceinfo, which holds the values edited this session. Save
 * updates or adds the device, uploads the cropped photo in mOutPutUri if there is one, then sets a
 * result and closes.
 */
package com.fenmenix.alkolarm.activity.sub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.AddDeviceResponse;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.RemoveDeviceResponse;
import com.fenmenix.alkolarm.api.response.SingleDeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.SuccessResponse;
import com.fenmenix.alkolarm.api.response.UpdateDeviceResponse;
import com.fenmenix.alkolarm.constant.Constant;
import com.fenmenix.alkolarm.struct.api.DeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.RemoveDeviceApiStruct;
import com.fenmenix.alkolarm.struct.api.UpdateDeviceApiStruct;
import com.fenmenix.alkolarm.util.CircleTransform;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import in.srain.cube.app.XActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class DeviceSettingActivity extends XActivity implements View.OnClickListener,
		ActionSheet.ActionSheetListener {

	private String TAG = "DeviceSettingActivity";
	private TextView lblDeviceName;
	private TextView lblIMEI;
	private TextView lblDescription;
	private TextView lblPhoneNumber;
	private TextView lblSpeedLimit;
	private TextView txtTitle;
	private ImageView ivProfile;
	private ImageView ivBack;
	private ImageView ivEditDeviceName;
	private ImageView ivEditIMEI;
	private ImageView ivEditDescription;
	private ImageView ivEditPhoneNumber;
	private ImageView ivEditSpeedLimit;
	private ImageView ivDeviceIcon;
	private ImageView ivEditDeviceIcon;
	private ImageView ivDeviceImage;
	private ImageView ivEditDeviceImage;
	private Button btnDelete;
	private Button btnCancel;
	private Button btnSave;
	/**
	 * Bitmap decoded from the crop output; it is shown as is in ivDeviceImage, then replaced by
	 * its rounded copy for ivProfile.
	 */
	private Bitmap imgProfile;
	/**
	 * Read once from the "editflag" extra. It decides whether initIntent fetches a device and
	 * whether initUI shows the delete button and the settings title.
	 */
	private boolean bEditMode;
	/**
	 * Set only in edit mode from the "DeviceID" extra, which defaults to 0; otherwise it keeps the
	 * int default of 0.
	 */
	private int DeviceID;
	/**
	 * Source for every label in initUIValue and for the text each edit prompt starts with. On
	 * update it also supplies the fallback for any field not edited.
	 */
	private SingleDeviceDetailResponse singleDeviceDetail;
	/**
	 * Input for the crop. It is the camera file set before the camera starts, or the content Uri a
	 * gallery pick returns.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Crop output file, assigned by doCrop when a crop starts. A non-null value makes the save
	 * callbacks upload it as the device image and stops initUIValue from loading the server photo
	 * over it.
	 */
	private Uri mOutPutUri;
	private ProgressDialog progressDialog;
	/**
	 * Holds the values typed into the prompts; its fields are read on save to tell edited values
	 * from untouched ones.
	 */
	private DeviceDetailResponse deviceinfo;
	/**
	 * Category word of the icon picked in the grid, for example "truck". It stays empty until a
	 * pick; add mode requires it, update falls back to the stored category.
	 */
	private String strDeviceIconName = "";
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	/**
	 * Icon choices as "<category> <status>" pairs. Each one maps to a drawable named
	 * "device_marker_" plus the pair with the space turned into an underscore.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sactivity_device_setting);
		// Thirteen categories, each with an offline and an online entry, 26 grid cells in all. The
		// list must be filled before any click can open the icon dialog.
		arrayList.add("default offline");
		arrayList.add("default online");
		arrayList.add("bicycle offline");
		arrayList.add("bicycle online");
		arrayList.add("container offline");
		arrayList.add("container online");
		arrayList.add("truck offline");
		arrayList.add("truck online");
		arrayList.add("motorbike offline");
		arrayList.add("motorbike online");
		arrayList.add("jet offline");
		arrayList.add("jet online");
		arrayList.add("phone offline");
		arrayList.add("phone online");
		arrayList.add("animal offline");
		arrayList.add("animal online");
		arrayList.add("sedan offline");
		arrayList.add("sedan online");
		arrayList.add("ship offline");
		arrayList.add("ship online");
		arrayList.add("atv offline");
		arrayList.add("atv online");
		arrayList.add("oldtruck offline");
		arrayList.add("oldtruck online");
		arrayList.add("oldcar offline");
		arrayList.add("oldcar online");
		// initIntent binds the views in both modes, so nothing may touch the views before this
		// call.
		initIntent();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initIntent() {
		// The boolean must be read before the "DeviceID" extra, because the ID is only looked up
		// when the flag is true.
		bEditMode = getIntent().getBooleanExtra("editflag", false);
		if (bEditMode) {
			DeviceID = getIntent().getIntExtra("DeviceID", 0);
			Log.e(" DeviceID ", " :: " + DeviceID);
		}
		if (bEditMode) {
			// Edit mode is asynchronous: initUI and initUIValue run only inside success. Until the
			// fetch returns, and after a failure, the view fields stay unbound.
			Utils.showProgressDialog(this,
					getString(R.string.s_progress_process));
			deviceinfo = new DeviceDetailResponse();
			ApiHelper apiHelper = new ApiHelper(this);
			apiHelper.getSingleDevice(DeviceID,
					new Callback<SingleDeviceDetailResponse>() {

						@Override
						public void success(
								final SingleDeviceDetailResponse res,
								Response response) {
							Utils.dismissDialog();
							Log.e("mainres", "  :: " + res.toString());
							singleDeviceDetail = res;
							// Clears any earlier icon pick, so a new icon only counts if it is
							// chosen after this load.
							strDeviceIconName = "";
							initUI();
							initUIValue(0);
						}

						@Override
						public void failure(RetrofitError err) {
							Utils.dismissDialog();
							Utils.showError(DeviceSettingActivity.this, err);
						}
					});
		} else {
			// Add mode starts from fresh objects, so initUIValue shows whatever defaults
			// SingleDeviceDetailResponse gives its fields.
			singleDeviceDetail = new SingleDeviceDetailResponse();
			deviceinfo = new DeviceDetailResponse();
			initUI();
			// When a permission is missing, the request starts and initUIValue is skipped. The
			// permission callback recreates the activity once everything is granted, which runs
			// this branch again.
			if (checkCameraPermission()) {
				Log.e(TAG, "getIMEI " + getIMEI(this));
				// Fills the IMEI only while deviceinfo has none. It writes both objects, so the
				// value is displayed and also passes the IMEI check on save.
				if (deviceinfo.strUniqueID == null) {
					singleDeviceDetail.strUniqueID = getIMEI(this);
					deviceinfo.strUniqueID = getIMEI(this);
				}
				initUIValue(0);
			}
		}
	}

	private void initUI() {
		ivProfile = (ImageView) findViewById(R.id.ivProfile);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		ivProfile.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		lblDeviceName = (TextView) findViewById(R.id.lblDeviceName);
		ivEditDeviceName = (ImageView) findViewById(R.id.ivEditDeviceName);
		ivEditDeviceName.setOnClickListener(this);
		// Tags 0 to 4 tie each edit button to a field index. getInputField and EditDevicedetails
		// switch on that index, so the numbers must stay in step across all three.
		ivEditDeviceName.setTag(0);
		lblIMEI = (TextView) findViewById(R.id.lblIMEI);
		ivEditIMEI = (ImageView) findViewById(R.id.ivEditIMEI);
		ivEditIMEI.setOnClickListener(this);
		ivEditIMEI.setTag(1);
		lblDescription = (TextView) findViewById(R.id.lblDescription);
		ivEditDescription = (ImageView) findViewById(R.id.ivEditDescription);
		ivEditDescription.setOnClickListener(this);
		ivEditDescription.setTag(2);
		lblPhoneNumber = (TextView) findViewById(R.id.lblPhoneNumber);
		ivEditPhoneNumber = (ImageView) findViewById(R.id.ivEditPhoneNumber);
		ivEditPhoneNumber.setOnClickListener(this);
		ivEditPhoneNumber.setTag(3);
		lblSpeedLimit = (TextView) findViewById(R.id.lblSpeedLimit);
		ivEditSpeedLimit = (ImageView) findViewById(R.id.ivEditSpeedLimit);
		ivEditSpeedLimit.setOnClickListener(this);
		ivEditSpeedLimit.setTag(4);
		ivDeviceIcon = (ImageView) findViewById(R.id.ivDeviceIcon);
		ivEditDeviceIcon = (ImageView) findViewById(R.id.ivEditDeviceIcon);
		ivEditDeviceIcon.setOnClickListener(this);
		ivDeviceImage = (ImageView) findViewById(R.id.ivDeviceImage);
		ivEditDeviceImage = (ImageView) findViewById(R.id.ivEditDeviceImage);
		ivEditDeviceImage.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// The same layout serves both modes; only the delete button and the title differ.
		if (bEditMode) {
			btnDelete.setVisibility(View.VISIBLE);
			txtTitle.setText(getString(R.string.s_settings_title));
		} else {
			btnDelete.setVisibility(View.GONE);
			txtTitle.setText(getString(R.string.s_connect_new));
		}
	}

	/**
	 * Reads the telephony device ID. Any exception, such as a SecurityException without
	 * READ_PHONE_STATE, turns into a null return.
	 */
	public String getIMEI(Activity activity) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(TELEPHONY_SERVICE);
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	private void initUIValue(int index) {
		// The name, IMEI, description and speed limit fields are read with equalsIgnoreCase and
		// length, so they must be non-null before each redraw.
		lblPhoneNumber.setText(singleDeviceDetail.strPhone);
		if (singleDeviceDetail.strDeviceName.equalsIgnoreCase("")) {
			lblDeviceName.setText(singleDeviceDetail.strDeviceName);
		} else {
			lblDeviceName.setText(""
					+ singleDeviceDetail.strDeviceName);
		}
		if (singleDeviceDetail.strUniqueID.equalsIgnoreCase("")) {
			lblIMEI.setText(singleDeviceDetail.strUniqueID);
		} else {
			lblIMEI.setText("" + singleDeviceDetail.strUniqueID);
		}
		if (singleDeviceDetail.strContact.equalsIgnoreCase("")) {
			lblDescription.setText(singleDeviceDetail.strContact);
		} else {
			lblDescription.setText(""
					+ singleDeviceDetail.strContact);
		}
		if (singleDeviceDetail.speedLimit.length() == 0) {
			lblSpeedLimit.setText("");
		} else {
			if (String.valueOf(singleDeviceDetail.speedLimit).equalsIgnoreCase("")) {
				lblSpeedLimit.setText("");
			} else {
				lblSpeedLimit.setText(""
						+ singleDeviceDetail.speedLimit);
			}
		}
		// The marker drawable comes from category and status; for example "truck" and "online"
		// give "device_marker_truck_online". getIdentifier returns 0 when no drawable has that
		// name.
		String markericon = "device_marker_" + singleDeviceDetail.strCategory
				+ "_" + singleDeviceDetail.strStatus;
		int resID = getResources().getIdentifier(markericon, "drawable",
				"com.fenmenix.alkolarm");
		ivDeviceIcon.setImageResource(resID);
		Log.e(TAG, "strPhotoLink " + singleDeviceDetail.strPhotoLink);
		// A photo cropped this session wins over the server photo, so a redraw after a field edit
		// keeps the new picture.
		if (mOutPutUri == null || mOutPutUri.equals("")) {
			if (singleDeviceDetail.strPhotoLink != null
					&& !singleDeviceDetail.strPhotoLink.equalsIgnoreCase("")) {
				String lnk = "http://" + singleDeviceDetail.strPhotoLink;
				try {
					Log.e(TAG, "strPhotoLink11 " + lnk);
					Picasso.with(this).load(lnk)
							.placeholder(R.drawable.ic_camara_get)
							.transform(new CircleTransform()).into(ivProfile);
					Picasso.with(this).load(lnk).into(ivDeviceImage);
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Also serves as the exit after save and delete, so any setResult call has to come before
		// it. The reverse slide animation runs on every exit.
		finish();
		overridePendingTransition(R.anim.slide_re_in, R.anim.slide_re_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack) {
			onBackPressed();
		} else if (v.getId() == R.id.ivEditDeviceName) {
			EditDevicedetails(v);
		} else if (v.getId() == R.id.ivEditIMEI) {
			EditDevicedetails(v);
		} else if (v.getId() == R.id.ivEditDescription) {
			EditDevicedetails(v);
		} else if (v.getId() == R.id.ivEditPhoneNumber) {
			EditDevicedetails(v);
		} else if (v.getId() == R.id.ivEditSpeedLimit) {
			EditDevicedetails(v);
		} else if (v.getId() == R.id.ivEditDeviceIcon) {
			// Opens a grid dialog of all icon pairs. The grid position indexes iconname, which is
			// copied from arrayList, so the adapter and the click handler see the same order.
			final Dialog dialog = new Dialog(this);
			dialog.setTitle(getString(R.string.s_iconlist));
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.layout_device_icon_list);
			GridView lv_device = (GridView) dialog.findViewById(R.id.lv_device);
			Button btn_dialod_cancel = (Button) dialog
					.findViewById(R.id.btn_dialod_cancel);
			final String[] iconname = arrayList
					.toArray(new String[arrayList.size()]);
			DeviceIconListAdapter listadapter = new DeviceIconListAdapter(this,
					iconname);
			lv_device.setAdapter(listadapter);
			dialog.show();
			btn_dialod_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					dialog.cancel();
					// Picking "truck online" shows device_marker_truck_online and stores only
					// "truck", the text before the space. The status half is used only for the
					// preview.
					String markericon = "device_marker_"
							+ iconname[position].replace(" ", "_");
					int resID = getResources().getIdentifier(markericon,
							"drawable", "com.fenmenix.alkolarm");
					ivDeviceIcon.setImageResource(resID);
					strDeviceIconName = iconname[position].split(" ")[0];
					System.out.println("Updated Icon Name ==============="
							+ strDeviceIconName);
				}
			});
		} else if (v.getId() == R.id.ivEditDeviceImage) {
			// The ActionSheet theme is applied before the sheet is built. The activity itself is
			// the listener, so the buttons arrive in onOtherButtonClick.
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle
							(getResources().getString(R.string.s_cancel))
					.setOtherButtonTitles
							(getResources().getString(R.string.s_take_picture),
									getResources()
											.getString(R.string.s_select_photo))
					.setCancelableOnTouchOutside(true)
					.setListener(this).show();

		} else if (v.getId() == R.id.btnDelete) {
			// A device that was never saved has no server record to delete, so the button just
			// closes the screen.
			if (singleDeviceDetail.iDeviceID < 1) {
				onBackPressed();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.s_remove)
					+ singleDeviceDetail.strDeviceName + "\"");
			builder.setMessage(getString(R.string.s_confirmdelete));
			builder.setCancelable(false).setPositiveButton("Delete",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// The removal request carries only the loaded device ID;
							// callbackRemove closes the screen when it succeeds.
							RemoveDeviceApiStruct param = new RemoveDeviceApiStruct();
							param.DeviceID = singleDeviceDetail.iDeviceID;
							Utils.showProgressDialog(
									DeviceSettingActivity.this,
									getString(R.string.s_progress_process));
							ApiHelper apiHelper = new ApiHelper(
									DeviceSettingActivity.this);
							apiHelper.removeDevice(param, callbackRemove);
							dialog.cancel();

						}
					}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else if (v.getId() == R.id.btnSave) {
			// A positive ID means an existing device, which is updated; otherwise a new device is
			// added.
			if (singleDeviceDetail.iDeviceID > 0) {
				Log.e(TAG, "deviceinfo.iDeviceID : " + singleDeviceDetail.iDeviceID);
				Log.e(TAG, "deviceinfo.strDeviceName : " + deviceinfo.strDeviceName);
				Log.e(TAG, "deviceinfo.strUniqueID : " + deviceinfo.strUniqueID);
				Log.e(TAG, "deviceinfo.strPhone : " + deviceinfo.strPhone);
				Log.e(TAG, "deviceinfo.iSpeedLimit : " + deviceinfo.speed);
				Log.e(TAG, "deviceinfo.getStatus : " + deviceinfo.getStatus());
				if (NetworkState.networkAvailable(this)) {
					UpdateDeviceApiStruct param = new UpdateDeviceApiStruct();
					param.DeviceID = singleDeviceDetail.iDeviceID;
					// For each field the value edited this session wins, and an empty one falls
					// back to the loaded value. For example, a name edited to "Van 2" is sent,
					// while an untouched name sends the loaded one. These deviceinfo fields must
					// be non-null for equalsIgnoreCase.
					if (deviceinfo.strDeviceName.equalsIgnoreCase("")) {
						param.Name = singleDeviceDetail.strDeviceName;
					} else {
						param.Name = deviceinfo.strDeviceName;
					}
					// An empty IMEI, or one too long for a long, gets the IMEI prompt. A 15-digit
					// IMEI fits, since a long holds up to 9223372036854775807.
					try {
						if (deviceinfo.strUniqueID.equalsIgnoreCase("")) {
							param.IMEI = Long.parseLong(singleDeviceDetail.strUniqueID);
						} else {
							param.IMEI = Long.parseLong(deviceinfo.strUniqueID);
						}
					} catch (NumberFormatException e) {
						Toast.makeText(this, getString(R.string.s_imeiprompt), Toast.LENGTH_SHORT).show();
						return;
					}
					if (deviceinfo.strContact.equalsIgnoreCase("")) {
						param.Description = singleDeviceDetail.strContact;
					} else {
						param.Description = deviceinfo.strContact;
					}
					if (deviceinfo.strPhone.equalsIgnoreCase("")) {
						param.DevicePhonenumber = singleDeviceDetail.strPhone;
					} else {
						param.DevicePhonenumber = deviceinfo.strPhone;
					}
					if (!deviceinfo.speedLimit.equalsIgnoreCase("")) {
						param.DeviceSpeedLimit = deviceinfo.speedLimit;
					} else {
						param.DeviceSpeedLimit = singleDeviceDetail.speedLimit;
					}
					// Without a new grid pick, the stored category is sent as the icon.
					if (strDeviceIconName.length() != 0) {
						param.icon = strDeviceIconName;
					} else {
						param.icon = singleDeviceDetail.strCategory;
					}
					Utils.showProgressDialog(this,
							getString(R.string.s_progress_process));
					ApiHelper apiHelper = new ApiHelper(this);
					apiHelper.updateDevice(param, callbackEdit);
				} else {
					MessageDialog.showAlarmAlert(this,
							getString(R.string.s_nointernet_connection));
				}
			} else {
				Log.e(TAG, "deviceinfo.iDeviceID 11: " + deviceinfo.iDeviceID);
				Log.e(TAG, "deviceinfo.strDeviceName : " + deviceinfo.strDeviceName);
				Log.e(TAG, "deviceinfo.strUniqueID : " + deviceinfo.strUniqueID);
				Log.e(TAG, "deviceinfo.strPhone : " + deviceinfo.strPhone);
				Log.e(TAG, "deviceinfo.iSpeedLimit : " + deviceinfo.speed);
				Log.e(TAG, "deviceinfo.getStatus : " + deviceinfo.getStatus());
				// Checks run in a fixed order: name, IMEI, description, phone, speed limit, icon.
				// The first empty or invalid field shows its prompt and nothing is sent.
				if (deviceinfo.strDeviceName == null
						|| deviceinfo.strDeviceName.equalsIgnoreCase("")) {
					Toast.makeText(this, getString(R.string.s_nameprompt),
							Toast.LENGTH_SHORT).show();
				} else {
					if (deviceinfo.strUniqueID == null
							|| deviceinfo.strUniqueID.equalsIgnoreCase("")) {
						Toast.makeText(this, getString(R.string.s_imeiprompt),
								Toast.LENGTH_SHORT).show();
					} else {
						if (deviceinfo.strContact == null
								|| deviceinfo.strContact.equalsIgnoreCase("")) {
							Toast.makeText(this, getString(R.string.s_desprompt),
									Toast.LENGTH_SHORT).show();
						} else {
							if (deviceinfo.strPhone == null
									|| deviceinfo.strPhone.equalsIgnoreCase("")) {
								Toast.makeText(this, getString(R.string.s_telprompt),
										Toast.LENGTH_SHORT).show();
							} else {
								// The numeric keyboard for this field limits the characters
								// entered but not the length, so more than nine digits get the
								// prompt before Integer.parseInt could overflow.
								if (deviceinfo.speedLimit == null
										|| deviceinfo.speedLimit
														.equalsIgnoreCase("")
										|| !deviceinfo.speedLimit.matches("\\d{1,9}")
										|| Integer
														.parseInt(deviceinfo.speedLimit) <= 0) {
									// Worked cases: "0" fails the positive check, "120" passes,
									// and "1234567890" fails the nine-digit pattern.
									Toast.makeText(this,
											getString(R.string.s_bosse),
											Toast.LENGTH_SHORT).show();
								} else {
									if (strDeviceIconName.length() == 0) {
										Toast.makeText(this,
												getString(R.string.s_iconprompt),
												Toast.LENGTH_SHORT).show();
									} else {
										// Network availability is tested only after every field
										// passes, so the validation prompts appear even offline.
										if (NetworkState
												.networkAvailable(this)) {
											DeviceApiStruct param = new DeviceApiStruct();
											param.DeviceName = deviceinfo.strDeviceName;
											try {
												param.DeviceIMEINumber = Long.parseLong(deviceinfo.strUniqueID);
											} catch (NumberFormatException e) {
												// an IMEI too long for a long
												Toast.makeText(this, getString(R.string.s_imeiprompt), Toast.LENGTH_SHORT).show();
												return;
											}
											param.DeviceDescription = deviceinfo.strContact;
											// The marker sent is the category word alone, for
											// example "truck", with no status.
											param.DeviceMarker = strDeviceIconName;
											param.DevicePhonenumber = deviceinfo.strPhone;
											param.DeviceSpeedLimit = deviceinfo.speedLimit;
											Utils.showProgressDialog(this,
													getString(R.string.s_progress_process));
											ApiHelper apiHelper = new ApiHelper(this);
											apiHelper.addDevice(param, callbackAdd);
										} else {
											MessageDialog.showAlarmAlert(this,
													getString(R.string.s_nointernet_connection));
										}
									}
								}
							}
						}
					}
				}
			}
		} else if (v.getId() == R.id.btnCancel) {
			onBackPressed();
		} else if (v.getId() == R.id.ivProfile) {
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle
							(getResources().getString(R.string.s_cancel))
					.setOtherButtonTitles
							(getResources().getString(R.string.s_take_picture),
									getResources()
											.getString(R.string.s_select_photo))
					.setCancelableOnTouchOutside(true)
					.setListener(this).show();
		}
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indexes follow the order given to setOtherButtonTitles: 0 is the camera and 1 is the
		// gallery. Their request codes must match the switch in onActivityResult.
		if (index == 1) {// -- Gallery
			Intent photoPickerIntent = new Intent();
			photoPickerIntent.setType("image/*");
			photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(photoPickerIntent,
					"Complete action using"), Constant.TYPE_PHOTO_PICK_FROM_FILE);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (index == 0) {
			// The camera writes to a fixed file on external storage. mImageCaptureUri is set
			// before launch because the camera result carries no Uri and doCrop reads this field.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mImageCaptureUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "tmp_avatar.jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			try {
				intent.putExtra("return-data", true);
				startActivityForResult(intent, Constant.TYPE_PHOTO_PICK_FROM_CAMERA);
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is ignored, including a crop backed out of, so the fields
		// set before launch stay as they were.
		if (resultCode != RESULT_OK) return;
		// The crop result is handled first and returns early. Only gallery and camera results go
		// on to start a crop.
		if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
	      try {
	        if (ivProfile!=null && mOutPutUri!=null) {
				Log.e(TAG, "mOutPutUri :- "+mOutPutUri);
				Log.e(TAG, "mOutPutUri Path:- "+mOutPutUri.getPath());
				Log.e(TAG, "mOutPutUri getEncodedPath :- "+mOutPutUri.getEncodedPath());
				imgProfile = MediaStore.Images.Media.getBitmap(getContentResolver(), mOutPutUri);
				// The full bitmap goes to ivDeviceImage before it is rounded; after rounding,
				// imgProfile holds the round copy.
				ivDeviceImage.setImageBitmap(imgProfile);
		        imgProfile = Utils.getRoundBitmap(imgProfile);
		        ivProfile.setImageBitmap(imgProfile);
			}
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	      return;
	    }

		switch (requestCode) {
			case Constant.TYPE_PHOTO_PICK_FROM_FILE:// Gallery
				// A gallery pick supplies its Uri here, replacing any earlier camera file as the
				// crop input.
				mImageCaptureUri = data.getData();
				doCrop();
			break;
			case Constant.TYPE_PHOTO_PICK_FROM_CAMERA:// Camera
				doCrop();
			break;
			default:
			break;
		}
	}

	private Callback<AddDeviceResponse> callbackAdd = new Callback<AddDeviceResponse>() {
		@Override
		public void success(AddDeviceResponse responseBody, Response response) {
			// On success the photo upload uses the device ID the server just assigned. Without a
			// cropped photo the screen closes at once.
			if (responseBody.bSuccess) {
				if (mOutPutUri != null && !mOutPutUri.equals("")) {
					UploadImage(responseBody, responseBody.deviceId);
				} else {
					Utils.dismissDialog();
					// TYPE_RESULT_OK tells the caller that a device was saved. Removal uses
					// TYPE_RESULT_DELETE_OK.
					setResult(Constant.TYPE_RESULT_OK);
					onBackPressed();
				}
			} else {
				// When the server reports no success, the progress dialog closes and the screen
				// stays open for another try.
				Utils.dismissDialog();
			}
		}

		@Override
		public void failure(RetrofitError err) {
			Utils.showError(getBaseContext(), err);
		}
	};
	private Callback<RemoveDeviceResponse> callbackRemove = new Callback<RemoveDeviceResponse>() {

		@Override
		public void success(RemoveDeviceResponse responseBody, Response arg1) {
			// Any successful response counts as removed; the body is not inspected.
			Utils.dismissDialog();
			setResult(Constant.TYPE_RESULT_DELETE_OK);
			onBackPressed();
		}

		@Override
		public void failure(RetrofitError err) {
			Utils.showError(getBaseContext(), err);
		}
	};
	private Callback<UpdateDeviceResponse> callbackEdit = new Callback<UpdateDeviceResponse>() {

		@Override
		public void success(UpdateDeviceResponse responseBody, Response arg1) {
			// A crop output means the photo is sent after the update. Otherwise the update alone
			// completes the save.
			if (mOutPutUri == null || mOutPutUri.toString().equalsIgnoreCase("")) {
				Utils.dismissDialog();
				setResult(Constant.TYPE_RESULT_OK);
				onBackPressed();
			} else {
				UpdateUploadImage(responseBody);
			}

		}

		@Override
		public void failure(RetrofitError err) {
			Utils.showError(getBaseContext(), err);
		}
	};

	/**
	 * Sends the crop file, found from mOutPutUri's path, as multipart form data for the given
	 * device ID. Success ends the add flow with TYPE_RESULT_OK.
	 */
	private void UploadImage(AddDeviceResponse addDeviceResponse, int ideviceId) {
		
		TypedFile typedFile = new TypedFile("multipart/form-data", new File(mOutPutUri.getPath()));
		Log.e(TAG, "UploadImage iDeviceID :- "+ideviceId);
			ApiHelper apiHelper = new ApiHelper(this);
		apiHelper.uploadDeviceimage(typedFile, ideviceId,
					new Callback<SuccessResponse>() {
						@Override
						public void success(
								SuccessResponse successResponse,
								Response rawResponse) {
							Utils.dismissDialog();
							setResult(Constant.TYPE_RESULT_OK);
							onBackPressed();
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							Utils.showError(getBaseContext(), retrofitError);
						}
					});
		 
	}

	/**
	 * Same upload as UploadImage, but for the loaded device's ID, so it is only reached from the
	 * update path.
	 */
	private void UpdateUploadImage(UpdateDeviceResponse responseBody) {
		TypedFile typedFile = new TypedFile("multipart/form-data", new File(
				mOutPutUri.getPath()));
		ApiHelper apiHelper = new ApiHelper(this);
		apiHelper.uploadDeviceimage(typedFile, singleDeviceDetail.iDeviceID,
				new Callback<SuccessResponse>() {
					@Override
					public void success(SuccessResponse successResponse,
							Response rawResponse) {
						Utils.dismissDialog();
						setResult(Constant.TYPE_RESULT_OK);
						onBackPressed();
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Utils.showError(getBaseContext(), retrofitError);
					}
				});
	}

	/**
	 * Crops to a 1:1 square of at most 200 by 200 pixels into a fixed file, so each crop
	 * overwrites the last. The result comes back to onActivityResult under UCrop.REQUEST_CROP.
	 */
	private void doCrop() {
		Calendar calendar = Calendar.getInstance();
        mOutPutUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_crop_avata.jpg"));
		UCrop.of(mImageCaptureUri, mOutPutUri)
				.withAspectRatio(1, 1)
				.withMaxResultSize(200, 200)
				.start(this);
	}

	/**
	 * Maps a field index to the label used in the prompt title. Any index outside 0 to 4 gives
	 * "field".
	 */
	private String getInputField(int index) {
		switch (index) {
		case 0:
			return getString(R.string.s_name);
		case 1:
			return getString(R.string.s_device_imei);
		case 2:
			return getString(R.string.s_description);
		case 3:
			return getString(R.string.s_device_telephone);
		case 4:
			return getString(R.string.s_device_limit_speed);
		}
		return "field";
	}

	private void EditDevicedetails(View v) {
		// The index comes from the tag set in initUI.
		final int idx = (int) v.getTag();
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.prompts_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(promptsView);
		final EditText txtInput = (EditText) promptsView.findViewById(R.id.txtInput);
		TextView lblTitle = (TextView) promptsView.findViewById(R.id.lblTitle);
		lblTitle.setText("Please input " + getInputField(idx));
		// IMEI and speed limit get the number keyboard and the phone field gets the phone
		// keyboard. The rest take plain text.
		if (idx == 1 || idx == 4) {
			txtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (idx == 3) {
			txtInput.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			txtInput.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		switch (idx) {
		case 0:
			txtInput.setText(singleDeviceDetail.strDeviceName);
			break;
		case 1:
			txtInput.setText(singleDeviceDetail.strUniqueID);
			break;
		case 2:
			txtInput.setText(singleDeviceDetail.strContact);
			break;
		case 3:
			txtInput.setText(singleDeviceDetail.strPhone);
			break;
		case 4:
			txtInput.setText(String.valueOf(singleDeviceDetail.speedLimit));
			break;
		}
		// The current value is prefilled and selected, so typing replaces it rather than appending
		// to it.
		txtInput.selectAll();

		builder.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The trimmed text is written even when empty. In edit mode, clearing the
						// name sets both objects to "", so the update fallback also sends "".
						String t = txtInput.getText().toString().trim();
						switch (idx) {
						case 0:
							deviceinfo.strDeviceName = t;
							singleDeviceDetail.strDeviceName = t;
							break;
						case 1:
							deviceinfo.strUniqueID = t;
							singleDeviceDetail.strUniqueID = t;
							break;
						case 2:
							deviceinfo.strContact = t;
							singleDeviceDetail.strContact = t;
							break;
						case 3:
							deviceinfo.strPhone = t;
							singleDeviceDetail.strPhone = t;
							break;
						case 4:
							deviceinfo.speedLimit = t;
							singleDeviceDetail.speedLimit = t;
							break;
						}
						// Redraws every label from singleDeviceDetail, which now holds the new
						// value.
						initUIValue(0);
					}
				}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// The keyboard opens together with the prompt.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();
	}

	/**
	 * Caches the row views on the recycled convertView, so getView skips findViewById for reused
	 * cells.
	 */
	private static class ViewHolder {
		public LinearLayout llDeviceItem;
		public ImageView ivDeviceIcon;
		public TextView lblDeviceIconeName;
	}

	/**
	 * Grid adapter for the icon dialog; each cell is one "<category> <status>" string shown as a
	 * label and its marker drawable.
	 */
	class DeviceIconListAdapter extends BaseAdapter {
		private String[] deviceiconName;
		private int[] deviceicon;

		public DeviceIconListAdapter(Context mContext, String[] deviceiconName) {
			super();
			this.deviceiconName = deviceiconName;
		}

		@Override
		public int getCount() {
			return deviceiconName.length;
		}

		@Override
		public Object getItem(int position) {
			return deviceiconName[position];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_item_icon_gridview, null);
				mViewHolder = new ViewHolder();
				mViewHolder.lblDeviceIconeName = (TextView) convertView.findViewById(R.id.lblDeviceIconeName);
				mViewHolder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.ivDeviceIcon);
				mViewHolder.llDeviceItem = (LinearLayout) convertView.findViewById(R.id.llDeviceItem);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows "truck online" as "Truck Online"; the drawable name is built the same way as
			// in onClick.
			mViewHolder.lblDeviceIconeName.setText(capitilizeString(deviceiconName[position]));
			String markericon = "device_marker_"+ deviceiconName[position].replace(" ", "_");
			int resID = getResources().getIdentifier(markericon, "drawable", "com.fenmenix.alkolarm");
			mViewHolder.ivDeviceIcon.setImageResource(resID);
			return convertView;
		}

	}

	
	/**
	 * Splits on single spaces and upper-cases the first character of each word. Every word must be
	 * non-empty: an empty string or a doubled space makes substring(0, 1) throw.
	 */
	private String capitilizeString(String string) {
		String[] words = string.split(" ");
		String capitilizeString = "";
		for (int i = 0; i < words.length; i++) {
			if (capitilizeString.length() > 0) {
				capitilizeString += " ";
			}
			capitilizeString += words[i].substring(0, 1).toUpperCase() + words[i].substring(1);
		}
		return capitilizeString;
	}

	/**
	 * The three runtime permissions this screen needs: storage access for the photo files, and
	 * phone state for reading the IMEI.
	 */
	String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE 
    };

    /**
     * Collects only the permissions not yet granted and requests them all in one call. It returns
     * false while any request is pending and true when nothing is missing.
     */
    private  boolean checkCameraPermission(){

        List<String> listPermissionsNeeded = new ArrayList<>();
 
        for (String p:permissions) {
            int result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                Log.d(TAG, "Permission callback called-------");
                // Any of the three permissions missing from the result arrays counts as granted,
                // so only an explicit denial blocks the restart.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        // Recreating runs onCreate again, and with every permission granted, add
                        // mode now fills the IMEI.
                        restartActivity(DeviceSettingActivity.this);
                    }
                    else {
                        // If a permission was denied and the system still allows a rationale, a
                        // dialog explains it. After a permanent denial nothing is shown and the
                        // IMEI stays unfilled.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                                ) {
                            showDialogOK("Storage Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                // Both buttons share this listener; only the
                                                // positive one asks again.
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkCameraPermission();
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
                break;
        }
    }

    /**
     * Calls recreate on the given activity, which restarts it through its full lifecycle.
     */
    public void restartActivity(Activity act){
        act.recreate();
    }
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Avbryt", okListener)
                .create()
                .show();
    }

	@Override
	protected int getFragmentContainerId() {
		return 0;
	}

	@Override
	protected String getCloseWarning() {
		return null;
	}
}
