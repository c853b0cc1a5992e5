/*
 * Shows a city picker whose data comes from doBackgroundLoad through NetManager.getCityList; the
 * result passed to onCreateViewCompletely is cast to City. initWindow builds a header with the
 * current choice and a grid of hot cities above a list of all cities sorted by pinyin, with a side
 * bar that jumps to the first city under a letter. Choosing a city in either place stores it under
 * the preference key choose_city, posts a CityItem on EventBus and finishes the host activity. The
 * current choice comes from that same preference, with a fixed default when it is empty, and is
 * given to both adapters.
 */
package com.telvara.module.study;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavilio.util.PrefUtil;
import com.telvara.R;
import com.telvara.adapter.HotCityAdapter;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.City;
import com.telvara.manager.entity.CityItem;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.MyGridView;
import com.telvara.util.sort.CharacterParser;
import com.telvara.util.sort.PinyinComparator;
import com.telvara.util.sort.SideBar;
import com.telvara.util.sort.SortAdapter;
import com.telvara.util.sort.SortModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChoiceCityFragment extends BaseLoadFragment {
    private City city;

    private MyGridView gv_hot_city;
    private ListView lv_sort;
    private TextView tv_location_address, tv_dialog;
    private HotCityAdapter hotAdapter;
    private SortAdapter sortAdapter;
    /**
     * Sorted city entries backing sortAdapter; rebuilt by setCityList.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private SideBar sideBar;

    /**
     * Hot city names in grid order, so a grid position indexes it directly.
     */
    private List<String> mList;
    private View header;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_choice_city, null);
        // mList and the sort helpers are created before initWindow, which fills the adapters using
        // them.
        city = (City) result;
        mList = new ArrayList<>();

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        SourceDateList = new ArrayList<>();

        initWindow(view);
        return view;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable preData) throws Exception {
        return NetManager.getCityList();
    }

    @Override
    protected void onResultIsNull(LinearLayout linearLayout) {

    }

    private void initWindow(View window) {
        header = LayoutInflater.from(getActivity()).inflate(R.layout.window_org_header, null, false);
        tv_location_address = (TextView) header.findViewById(R.id.location_address);
        gv_hot_city = (MyGridView) header.findViewById(R.id.org_hotcity);

        lv_sort = (ListView) window.findViewById(R.id.org_country);
        tv_dialog = (TextView) window.findViewById(R.id.org_dialog);
        sideBar = (SideBar) window.findViewById(R.id.org_sidrbar);

        // The header takes list position 0, so list positions run one ahead of sortAdapter
        // positions; it is added before setAdapter.
        lv_sort.addHeaderView(header);
        sideBar.setTextView(tv_dialog);

        hotAdapter = new HotCityAdapter(getActivity());
        gv_hot_city.setAdapter(hotAdapter);

        sortAdapter = new SortAdapter(getActivity());
        lv_sort.setAdapter(sortAdapter);

        gv_hot_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight onto mList, which addList filled in the same order.
                String city = mList.get(position);

                PrefUtil.setString("choose_city", city);
                CityItem cityItem = new CityItem();
                cityItem.city = city;
                EventBus.getDefault().post(cityItem);
                getActivity().finish();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getFirstPos returns -1 when no city starts with that letter, and the list then
                // stays where it is.
                int position = sortAdapter.getFirstPos(s);
                if (position != -1) {
                    // An index of 0 scrolls to the very top so the header stays visible; otherwise
                    // one is added for the header, so index 5 selects list position 6.
                    if (position == 0) {
                        lv_sort.setSelection(position);
                    } else {
                        lv_sort.setSelection(position + 1);
                    }

                }
            }
        });

        lv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row holds no city.
                if (position == 0) {
                    return;
                }
                // position - 1 turns the list position back into an adapter index.
                SortModel model = (SortModel) sortAdapter.getItem(position - 1);
                if (model != null) {
                    PrefUtil.setString("choose_city", model.getName());
                    CityItem cityItem = new CityItem();
                    cityItem.city = model.getName();
                    EventBus.getDefault().post(cityItem);
                }
                // The screen closes even when no model is found, without posting a choice.
                getActivity().finish();
            }
        });
        StringBuffer sb = new StringBuffer();
        // With no saved choice the default city is used both for the header text and for marking
        // the current city in the adapters.
        String address = PrefUtil.getString("choose_city");
        sb.append("当前选择城市：");
        if (!TextUtils.isEmpty(address)) {
            sb.append(address);
        } else {
            address = "武汉";
            sb.append("武汉");
        }
        tv_location_address.setText(sb.toString());
        addList(city.hot_city, address);
        setCityList(city.city_list, address);

    }

    /**
     * Appends hot cities to mList; a null or empty array leaves the grid empty but still hands the
     * current city to the adapter.
     */
    private void addList(String[] hot_city, String currentCity) {
        if (hot_city != null && hot_city.length > 0) {
            for (String vlaue : hot_city) {
                mList.add(vlaue);
            }
        }
        hotAdapter.addList(mList, currentCity);
        hotAdapter.notifyDataSetChanged();

    }

    /**
     * Builds sort entries from the names, sorts them with PinyinComparator and gives them to
     * sortAdapter together with the current city.
     */
    private void setCityList(String[] cities, String currentCity) {
        List<String> mCityList = new ArrayList<>();
        if (cities != null && cities.length > 0) {
            for (String vlaue : cities) {
                mCityList.add(vlaue);
            }
        }
        SourceDateList = filledData(mCityList);
        Collections.sort(SourceDateList, pinyinComparator);
        sortAdapter.setList(SourceDateList, currentCity);
    }

    /**
     * Each name keeps its text and gets a section letter taken from the first character of its
     * pinyin.
     */
    private List<SortModel> filledData(List<String> cityNames) {
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < cityNames.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(cityNames.get(i));
            String pinyin = characterParser.getSelling(cityNames.get(i));
            // The first pinyin character is upper-cased, so a pinyin starting with b gives B;
            // anything outside A–Z, such as a digit, falls into the # section.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

}
