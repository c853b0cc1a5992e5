/*
 * Lists the check-in entries not yet done and submits a check-in when one is tapped. requestData
 * asks ApiService for page 1, and onCreateContentView turns the pending entries into CheckInItems.
 * A tap goes to onCheckInClick, which either posts at once or first asks LocationHelper for a fix
 * and then posts from onLocationReceived; pendingCheckIn and pendingItem carry the tapped entry
 * across that gap. A successful reply removes the item, shows the reward, stores the new balance
 * and posts a BalanceEvent.
 */
package com.telvara.module.home;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.quavilio.ui.adapterview.AdapterItem;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.baidu.location.BDLocation;
import com.telvara.R;
import com.telvara.item.CheckInItem;
import com.telvara.manager.ApiService;
import com.telvara.manager.event.BalanceEvent;
import com.telvara.manager.entity.CheckIn;
import com.telvara.manager.entity.Response;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.ErrorHandler;
import com.telvara.util.LocationHelper;
import com.telvara.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CheckInListFragment extends BaseLoadFragment implements CheckInItem.Listener, LocationHelper.LocationListener {

    /**
     * Holds only the entries still waiting for check-in; each successful reply removes one and
     * then checks whether the list is empty.
     */
    private ItemAdapter checkInAdapter;
    /**
     * Created in onCreateContentView and stopped in onDestroyView; its fixes arrive in
     * onLocationReceived.
     */
    private LocationHelper locationHelper;

    //等待签到条目
    private CheckIn pendingCheckIn;
    /**
     * Set before every submit and read when the request is sent, so each reply removes the item
     * that was submitted with it.
     */
    private AdapterItem pendingItem;

    @Override
    protected View onCreateContentView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the root tag get no container
        // to apply to.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_check_in_list, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        checkInAdapter = new ItemAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //关闭item动画
        recyclerView.setItemAnimator(null);

        // data must be an ArrayList of CheckIn; the cast is unchecked, and a null list would throw
        // NullPointerException at the loop.
        ArrayList<CheckIn> checkInList = (ArrayList<CheckIn>) data;
        List<AdapterItem> items = new ArrayList<>();
        for (CheckIn checkIn : checkInList) {
            // Entries already checked in (status 1) are skipped; e.g. statuses 1, 0, 0 yield two
            // items.
            if (checkIn.check_in_status != 1) {
                items.add(new CheckInItem(checkIn, this));
            }
        }
        checkInAdapter.setItems(items);

        recyclerView.setAdapter(checkInAdapter);

        // This fragment registers itself so that location fixes call back into onLocationReceived.
        locationHelper = new LocationHelper(getContext());
        locationHelper.setLocationListener(this);

        return contentView;
    }

    @Override
    protected Serializable requestData(Serializable lastResult) throws Exception {
        // Always page 1: lastResult is ignored, so every reload starts again from the first page.
        return ApiService.getCheckInList(1);
    }

    @Override
    protected void showEmptyView(LinearLayout empty) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_empty, null);
        empty.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("暂无签到~");

        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.empty_icon);
    }

    @Override
    public void onCheckInClick(CheckIn checkIn, AdapterItem adapterItem) {
        // Entries with status 1 stop here with a toast, and nothing is sent.
        if (checkIn.check_in_status == 1) {
            Toast.makeText(getContext(), "已经签到过", Toast.LENGTH_SHORT).show();
            return;
        }

        // Location-bound entries need the GPS provider enabled; with GPS off, only a toast is
        // shown and no pending state is stored.
        if (checkIn.location_checkin_status == 1) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Stored before requestLocation because submitCheckIn runs later, from
                // onLocationReceived, and reads them then.
                pendingCheckIn = checkIn;
                pendingItem = adapterItem;
                locationHelper.requestLocation();
            } else {
                Toast.makeText(getContext(), "请开启定位", Toast.LENGTH_SHORT).show();
            }
        } else {
            pendingCheckIn = checkIn;
            pendingItem = adapterItem;
            // Entries without the location rule post at once with null coordinates, which
            // submitCheckIn leaves out of the body.
            submitCheckIn(null, null);
        }
    }

    private void submitCheckIn(String longitude, String latitude) {
        // LinkedHashMap keeps insertion order, so when coordinates are present the body lists lon
        // and lat before id.
        LinkedHashMap<String, String> mPostData = new LinkedHashMap<>();
        // Only longitude is tested, yet both lon and lat are added, so callers must pass both
        // values or neither.
        if (!TextUtils.isEmpty(longitude)) {
            mPostData.put("lon", longitude);
            mPostData.put("lat", latitude);
        }
        mPostData.put("id", pendingCheckIn.id);
        // The anonymous callback can only read effectively final locals, and this copy stays fixed
        // even after pendingItem is reassigned.
        final AdapterItem submittedItem = pendingItem;

        HttpClient httpClient = HttpClient.getInstance();
        httpClient.post("https://api.checkin-service.example/v1.7/user/check_in", mPostData, null, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                // A failed request only shows a toast; the item stays in the list and can be
                // tapped again.
                Toast.makeText(getContext(), "请求异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                // The reply is parsed twice: Gson reads status_code and message into Response, and
                // org.json reads the fields of the data object by name.
                Gson gson = new Gson();
                Response response = gson.fromJson(result, new TypeToken<Response>() {
                }.getType());
                // Status 0 is success, 50024 is handed to ErrorHandler, and any other code shows
                // the server message.
                if (response.status_code == 0) {
                    // getString and getInt throw JSONException when a key is missing, which ends
                    // this branch before the item is removed or the balance is saved.
                    JSONObject dataObj = new JSONObject(result).getJSONObject("data");
                    String current_check_in_amount = dataObj.getString("current_check_in_amount");
                    int group_status = dataObj.getInt("group_status");
                    int share_group_status = dataObj.getInt("share_group_status");
                    String reward_invitation_enrol_max = dataObj.getString("reward_invitation_enrol_max");
                    String share_group_once_amount = dataObj.getString("share_group_once_amount");
                    ErrorHandler.showCheckInReward(getContext(), current_check_in_amount, group_status, share_group_status, reward_invitation_enrol_max, share_group_once_amount);

                    // The item is removed only after showCheckInReward; e.g. with one item left,
                    // removal empties the list and refreshEmptyView runs.
                    checkInAdapter.removeItem(submittedItem);
                    if (checkInAdapter.getItems().isEmpty()) {
                        refreshEmptyView();
                    }

                    // The new balance is saved to SharedPrefs together with check_in_status 1
                    // before the BalanceEvent goes out on the default EventBus.
                    BalanceEvent balanceEvent = new BalanceEvent();
                    balanceEvent.accountBalance = dataObj.getString("account_balance");
                    SharedPrefs.put("account_balance", balanceEvent.accountBalance);
                    SharedPrefs.put("check_in_status", 1);
                    EventBus.getDefault().post(balanceEvent);
                } else if(response.status_code == 50024) {
                    // This code shows no toast; handling is left to ErrorHandler with code 6.
                    ErrorHandler.handleStatusCode(getContext(), 6);
                } else {
                    // An empty message is replaced with a fixed fallback text, so the toast is
                    // never blank.
                    if (TextUtils.isEmpty(response.message)) {
                        response.message = "打卡失败";
                    }
                    Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onLocationReceived(BDLocation location) {
        // Both values pass through String.valueOf, so they are never empty and submitCheckIn
        // always adds lon and lat on this path, using whatever pendingCheckIn and pendingItem were
        // last set to.
        double lon = location.l();
        double lat = location.k();
        submitCheckIn(String.valueOf(lon), String.valueOf(lat));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // locationHelper is null if onCreateContentView never ran, so the check avoids calling
        // stopLocation on null.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }
}
