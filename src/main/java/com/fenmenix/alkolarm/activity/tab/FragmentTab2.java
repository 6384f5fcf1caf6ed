/*
 * Shows the device list tab, loading devices from the API on resume, on pull-to-refresh and when
 * the add or edit screens return, then drawing them in a ListView. The list lives in arrResult.
 * The success callback writes it and hands the same reference to MainActivity, and
 * notifyUpdatedDeviceList copies MainActivity's list back in. The adapter reads arrResult directly
 * instead of its own item store. Each row's edit button carries its position as a tag, which
 * onClick uses to pick the device, store it on the application object and open the settings screen
 * for a result.
 */
package com.fenmenix.alkolarm.activity.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.alkolarm.MainActivity;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.activity.ChoosePageActivity;
import com.fenmenix.alkolarm.activity.sub.DeviceSettingActivity;
import com.fenmenix.alkolarm.api.ApiHelper;
import com.fenmenix.alkolarm.api.response.DeviceDetailResponse;
import com.fenmenix.alkolarm.api.response.DeviceListResponse;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.constant.Constant;
import com.fenmenix.alkolarm.util.MessageDialog;
import com.fenmenix.alkolarm.util.NetworkState;
import com.fenmenix.alkolarm.util.Utils;

import in.srain.cube.mints.base.TitleBaseFragment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentTab2 extends TitleBaseFragment implements View.OnClickListener {
	private String TAG = "FragmentTab2";
	private TextView lblTitle;

	private ApiHelper apiHelper;
	private ListView lstResult;
	private ImageView btnAdd;
	private DeviceListAdapter adapter;
	private SwipeRefreshLayout RefreshViewDeviceList;

	public static FragmentTab2 newInstance() {
		FragmentTab2 instance = new FragmentTab2();
		return instance;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab2, null);
		lblTitle = (TextView) view.findViewById(R.id.lblTitle);

		btnAdd = (ImageView) view.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		apiHelper = new ApiHelper(getActivity());

		RefreshViewDeviceList = (SwipeRefreshLayout) view.findViewById(R.id.RefreshViewDeviceList);

		lstResult = (ListView) view.findViewById(R.id.lstResult);

		// The adapter is set before notifyUpdatedDeviceList runs, so that call can redraw it
		// instead of taking its early return for a null adapter.
		adapter = new DeviceListAdapter(getContext_2(), R.layout.item_devicelist);
		lstResult.setAdapter(adapter);
		notifyUpdatedDeviceList();

		if (RefreshViewDeviceList != null) {
			RefreshViewDeviceList.setProgressBackgroundColorSchemeResource(R.color.white);
			RefreshViewDeviceList.setColorSchemeResources(R.color.app_green_color, R.color.app_green_color,
					R.color.app_green_color);
		}

		RefreshViewDeviceList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, " Refresh");
				// When offline, no callback will ever stop the spinner, so it is stopped here
				// directly.
				if (NetworkState.networkAvailable(getActivity())) {
					apiHelper.getDevices(callback);
				} else {
					RefreshViewDeviceList.setRefreshing(false);

					String strHeader = "No Internet Connection";
					MessageDialog.showAlarmAlert(getActivity(), strHeader);
				}
			}
		});
		return view;
	}

	/**
	 * Delegates to the base class's getContext_2, the same context the adapter is built with.
	 */
	@Override
	public Context getContext() {
		return super.getContext_2();
	}

	/**
	 * The device list is requested again each time the tab becomes visible, with the same offline
	 * handling as pull-to-refresh.
	 */
	public void onResume() {
		super.onResume();
		if (NetworkState.networkAvailable(getActivity())) {
			apiHelper.getDevices(callback);
		} else {
			RefreshViewDeviceList.setRefreshing(false);

			String strHeader = "No Internet Connection";
			MessageDialog.showAlarmAlert(getActivity(), strHeader);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAdd) {
			getActivity().startActivity(new Intent(getActivity(), ChoosePageActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (v.getId() == R.id.btnEdit) {
			// The tag is the Integer position set in getView, and it indexes arrResult.
			int pos = (Integer) v.getTag();
			DeviceDetailResponse item = arrResult.get(pos);

			// The chosen device is kept on the application singleton so onActivityResult can read
			// it back after a delete.
			SweTruckApplication.getInstance().currentDeviceInfo = item;
			Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
			intent.putExtra("editflag", true);
			intent.putExtra("DeviceID", item.iDeviceID);
			startActivityForResult(intent, Constant.TYPE_EDIT);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// only result codes with the lowest bit set trigger a reload
		if ((resultCode & 1) == 1) {
			// For example, resultCode 3 (binary 11) passes the check, while 2 (binary 10) leaves
			// the list untouched.
			if (requestCode == Constant.TYPE_ADD) {
				Utils.showProgressDialog(getActivity(), getString(R.string.s_progress_process));
				apiHelper.getDevices(callback);
				// This redraws the current list at once, and the fresh list is drawn again when
				// the callback's success runs.
				adapter.notifyDataSetChanged();
			} else if (requestCode == Constant.TYPE_EDIT) {
				// TYPE_RESULT_DELETE_OK has its lowest bit set, so it passes the outer check. It
				// also drops the edited device from the local list before the reload.
				if (resultCode == Constant.TYPE_RESULT_DELETE_OK) {
					DeviceDetailResponse item = SweTruckApplication.getInstance().currentDeviceInfo;
					if (item.iDeviceID != null) {
						// Removal matches by equals. The item was taken from arrResult in onClick,
						// so it matches the same object unless a reload replaced the list in the
						// meantime.
						arrResult.remove(item);
					}
				}

				Utils.showProgressDialog(getActivity(), getString(R.string.s_progress_process));
				apiHelper.getDevices(callback);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shared by all load paths. Both outcomes close the progress dialog and stop the refresh
	 * spinner before the activity check, so neither stays on screen.
	 */
	private Callback<DeviceListResponse> callback = new Callback<DeviceListResponse>() {
		@Override
		public void success(DeviceListResponse deviceListResponse, Response response) {
			Utils.dismissDialog();
			RefreshViewDeviceList.setRefreshing(false);
			// The screen was left before the answer came.
			if (getActivity() == null)
				return;

			// The list reference is replaced rather than copied, and MainActivity receives the
			// same object.
			arrResult = deviceListResponse.arrayList;

			((MainActivity) getActivity()).arrResult = arrResult;
			((MainActivity) getActivity()).refreshDeviceList();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void failure(RetrofitError error) {
			Utils.dismissDialog();
			RefreshViewDeviceList.setRefreshing(false);
			if (getActivity() != null)
				Utils.showError(getActivity(), error);
		}
	};

	private ArrayList<DeviceDetailResponse> arrResult;
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static private class ViewHolder {
		public TextView lblDeviceName;
		public TextView lblContent;
		public ImageButton btnState;
		public ImageButton btnEdit;
	}
	
	/**
	 * Pulls the list from MainActivity and keeps the local list when MainActivity's is null. The
	 * catch covers a null activity or one that is not a MainActivity.
	 */
	public void notifyUpdatedDeviceList() {
		try {
			if (((MainActivity) getActivity()).arrResult != null)
			{
				arrResult = ((MainActivity) getActivity()).arrResult;
				if(adapter == null){
					return ;
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	class DeviceListAdapter extends ArrayAdapter {
		public DeviceListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			// The row count comes from arrResult, and a null list gives zero rows.
			if (arrResult == null)
				return 0;
			else
				return arrResult.size();
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {

				// The cast is needed to reach getLayoutInflater from the adapter's context.
				v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_devicelist, null);

				holder = new ViewHolder();

				holder.btnState = (ImageButton) v.findViewById(R.id.btnState);
				holder.btnEdit = (ImageButton) v.findViewById(R.id.btnEdit);
				// Every row shares the fragment as its listener, and the position tag tells rows
				// apart.
				holder.btnEdit.setOnClickListener(FragmentTab2.this);
				holder.lblDeviceName = (TextView) v.findViewById(R.id.lblDeviceName);
				holder.lblContent = (TextView) v.findViewById(R.id.lblContent);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			final DeviceDetailResponse item = arrResult.get(position);

			// The tag is reset on each bind, not only on inflate, because recycled rows move to
			// new positions.
			holder.btnEdit.setTag(position);
			holder.lblDeviceName.setText("" + item.strDeviceName);
			if (item.strlastupdate != null) {
				String updatetime = item.strlastupdate;
				// The stored timestamp is converted through Utils for display. A null timestamp
				// shows the never-connected text instead.
				updatetime = Utils.getDateAccordingToTimeZone(updatetime);
				holder.lblContent.setText(getString(R.string.s_time) + " : " + updatetime);
			} else {
				holder.lblContent
						.setText(getString(R.string.s_time) + " : " + getString(R.string.str_never_connect));
			}
			return v;
		}
	}
}
