/*
 * Shows the task center: an optional header with daily check-in rows, then five task cards, all
 * built from one TaskCenter response that is not paged. Tapping a check-in row calls onCheckIn,
 * which does one of three things. It refuses a repeat, starts LocationHelper for rows that need
 * location, or checks in directly, and a received location feeds checkIn with coordinates. A
 * successful check-in marks the stored CheckInInfo done, redraws the rows, saves the new balance,
 * and posts a BalanceEvent. The fragment registers with EventBus when its content view is built,
 * finishes on RefreshEvent, and its M override unregisters and stops location updates.
 */
package com.telvara.module.mine.task;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.quavilio.ui.adapterview.AdapterItem;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.baidu.location.BDLocation;
import com.telvara.R;
import com.telvara.item.CheckInItem;
import com.telvara.item.SpaceItem;
import com.telvara.item.TaskHeaderItem;
import com.telvara.item.TaskItem;
import com.telvara.manager.event.BalanceEvent;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.manager.ApiService;
import com.telvara.manager.entity.CheckInInfo;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.TaskCenter;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.ErrorHandler;
import com.telvara.util.LocationHelper;
import com.telvara.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 任务中心
 */
public class TaskCenterFragment extends BaseLoadFragment implements CheckInItem.CheckInListener, LocationHelper.LocationListener {
	/**
	 * The row being checked in. onCheckIn sets it before checkIn runs, possibly after waiting for
	 * a location. checkIn reads its id and updates its status and count on success.
	 */
	private CheckInInfo checkInInfo;

	/**
	 * Kept as a field so the check-in callback can call refreshItems on the same adapter.
	 */
	private GenericRefreshAdapter adapter;

	@Override
	protected Serializable fetchData(Serializable lastValue) throws Exception {
		return ApiService.getTaskCenter();
	}

	@Override
	protected void showEmptyView(LinearLayout llRoot) {

	}

	@Override
	protected View createContentView(Serializable value, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registration happens when the content view is built and is paired with the unregister in
		// M.
		EventBus.getDefault().register(this);

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_task_center, null);

		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(null);

		// Every load fetches the whole TaskCenter; page and pageSize are unused because
		// getTaskCenter takes no arguments.
		adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.PageLoader() {
			@Override
			public Object load(int page, int pageSize) throws Exception {
				return ApiService.getTaskCenter();
			}
		}) {
			@Override
			protected Object[] parsePage(int page, int pageSize, Object data) {
				TaskCenter taskCenter = (TaskCenter) data;
				// Always reports a count of 1 with the full item list, since the task center
				// arrives as one unpaged response.
				return new Object[]{1, buildTaskItems(taskCenter)};
			}

			@Override
			protected void onPageLoaded(int page) {

			}
		};
		adapter.setup(swipeRefreshLayout, recyclerView, 10);
		adapter.setFirstPage(1);
		TaskCenter taskCenter = (TaskCenter)value;
		adapter.setItems(buildTaskItems(taskCenter));
		recyclerView.setAdapter(adapter);

		// Loading is marked complete at once, so the adapter has no further page to ask for.
		adapter.setLoadComplete(true);
		adapter.showLoadComplete();

		// The helper gets this fragment as its listener but is started only when a row needing
		// location is tapped.
		locationHelper = new LocationHelper(getActivity());
		locationHelper.setListener(this);

		return v;
	}

	/**
	 * taskCenter must not be null. The header and check-in rows appear only when CheckInInfo has
	 * entries, and five TaskItems numbered 1 to 5 always follow, each preceded by a SpaceItem. For
	 * example, 3 check-in entries give 1 header, 3 rows and 10 more items, 14 in all.
	 */
	private List<AdapterItem> buildTaskItems(TaskCenter taskCenter) {
		List<AdapterItem> items = new ArrayList<AdapterItem>();

		if (taskCenter.CheckInInfo != null && !taskCenter.CheckInInfo.isEmpty()) {
			TaskHeaderItem item = new TaskHeaderItem("", 1);
			items.add(item);

			int size = taskCenter.CheckInInfo.size();
			for (int i = 0; i < size; i++) {
				CheckInInfo checkInInfo = taskCenter.CheckInInfo.get(i);
				CheckInItem checkInItem = new CheckInItem(checkInInfo, 2, this);
				// Only the final check-in row is flagged isLast.
				if (i == size - 1) {
					checkInItem.isLast = true;
				}
				items.add(checkInItem);
			}
		}

		items.add(new SpaceItem("", 4));
		items.add(new TaskItem(taskCenter, 1, 3));
		items.add(new SpaceItem("", 4));
		items.add(new TaskItem(taskCenter, 2, 3));
		items.add(new SpaceItem("", 4));
		items.add(new TaskItem(taskCenter, 3, 3));
		items.add(new SpaceItem("", 4));
		items.add(new TaskItem(taskCenter, 4, 3));
		items.add(new SpaceItem("", 4));
		items.add(new TaskItem(taskCenter, 5, 3));

		return items;
	}

	@Override
	public void onCheckIn(CheckInInfo checkInInfo, AdapterItem item) {
		// check_in_status 1 means the row is already checked in. Otherwise,
		// location_checkin_status 1 routes the row through location before checking in.
		if (checkInInfo.check_in_status == 1) { //已签到过
			Toast.makeText(getActivity(), "已经签到过", Toast.LENGTH_SHORT).show();
		} else if (checkInInfo.location_checkin_status == 1) {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Only the "gps" provider is checked; if it is off, the user is asked to enable
			// location and no check-in starts.
			if (!locationManager.isProviderEnabled("gps")) {
				Toast.makeText(getActivity(), "请开启定位", Toast.LENGTH_SHORT).show();
			} else {
				// The row is stored before location starts because onLocationReceived only
				// forwards coordinates, and checkIn reads this field.
				this.checkInInfo = checkInInfo;
				locationHelper.start();
			}
		} else {
			// Rows that do not need location check in at once, without coordinates.
			this.checkInInfo = checkInInfo;
			checkIn(null, null);
		}
	}

	private void checkIn(String lon, String lat) {
		LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
		// lon and lat are added as headers only when lon is non-empty, and id is always added. The
		// LinkedHashMap keeps headers in insertion order.
		if (!TextUtils.isEmpty(lon)) {
			headers.put("lon", lon);
			headers.put("lat", lat);
		}
		headers.put("id", checkInInfo.id);
		HttpClient.getInstance().request("https://api.course-app.example/v1.7/user/check_in", headers, null, new HttpCallback() {
			@Override
			public void onFailure(Exception e) {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String s) throws Exception {
				Gson gson = new Gson();
				Type type = new TypeToken<Response>() {}.getType();
				Response response = gson.fromJson(s, type);

				// status_code 0 means success. account_balance is read from "data" with org.json,
				// because Response is parsed here without a data type.
				if (response.status_code == 0) {
					JSONObject data = new JSONObject(s).getJSONObject("data");
					// Updates, in place, the CheckInInfo object passed to onCheckIn, then
					// refreshItems redraws; for example, a check_in_count of 3 becomes 4.
					checkInInfo.check_in_status = 1;
					checkInInfo.check_in_count++;
					adapter.refreshItems();

					final BalanceEvent event = new BalanceEvent();
					event.balance = data.getString("account_balance");
					SharedPrefs.put("account_balance", event.balance);
					SharedPrefs.put("check_in_status", 1);
					EventBus.getDefault().post(event);
				} else if (response.status_code == 50024) {
					ErrorHandler.handle(getActivity(), 6);
				} else {
					if (TextUtils.isEmpty(response.message)) {
						response.message = "打卡失败";
					}
					Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 定位
	 */
	private LocationHelper locationHelper;

	@Override
	public void onLocationReceived(BDLocation location) {
		// The two doubles are sent as strings, with the value held in lon first, matching
		// checkIn's (lon, lat) parameter order.
		double lon = location.l();
		double lat = location.k();
		checkIn(String.valueOf(lon), String.valueOf(lat));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshEvent(RefreshEvent e) {
		finish();
	}

	@Override
	public void M() {
		super.M();
		EventBus.getDefault().unregister(this);
		if(locationHelper != null) {
			locationHelper.stop();
		}
	}
}
