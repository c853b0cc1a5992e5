/*
 * Shows the study list: a header row followed by organization rows. The first page is loaded
 * through doBackgroundLoad, and later pages through the adapter's callback; both call
 * NetManager.getStudyOrg. getData turns one Study response into holders, with view type 1 for the
 * header and 2 for each organization, and onCreateViewHolder inflates the matching layout. The
 * fragment shows the chosen city in the host activity's label and opens the city picker on tap. It
 * listens for CityItem events on the default EventBus, registering when the view is built and
 * unregistering in onDestroyView.
 */
package com.telvara.module.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.quavilio.util.PrefUtil;
import com.telvara.R;
import com.telvara.holder.StudyHeaderDataHolder;
import com.telvara.holder.StudyOrgDataHolder;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CityItem;
import com.telvara.manager.entity.Org;
import com.telvara.manager.entity.Study;
import com.telvara.manager.entity.StudyOrg;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学习
 */
public class StudyFragment extends BaseLoadFragment {


    /**
     * The city shown in the label, read from preferences or taken from the default; onRefreshEvent
     * compares incoming cities with it.
     */
    String address;
    TextView tvCity;
    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study, null);
        EventBus.getDefault().register(this);
        address = PrefUtil.getString("choose_city");
        tvCity = (TextView) getActivity().findViewById(R.id.tvCity);
        //当首次没有选择地址的时候，使用武汉
        if (TextUtils.isEmpty(address)) {
            address = "武汉";
        }
        tvCity.setText(address);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        GenericRefreshAdapter mAdapter = new GenericRefreshAdapter(getActivity(),
                new GenericRefreshAdapter.LoadCallback() {
                    @Override
                    public Object onLoad(int page, int type) throws Exception {
                        return NetManager.getStudyOrg(String.valueOf(page));
                    }
                }){

            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder holder = null;
                // Type 1 is the header row and type 2 an organization row, matching the tags set
                // in getData; any other type goes to the base adapter.
                if (viewType == 1) {
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_study_header, null);
                    ImageView ivDetail = (ImageView) item.findViewById(R.id.ivDetail);
                    TextView tvAllMoney = (TextView) item.findViewById(R.id.tvAllMoney);
                    TextView tvNum = (TextView) item.findViewById(R.id.tvNum);
                    RelativeLayout headView = (RelativeLayout) item.findViewById(R.id.headView);
                    // The header box is sized to the screen width at a 16:9 ratio. For example, a
                    // 1080 px wide display gives a 607 px tall header, because integer division
                    // drops the fraction.
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();
                    int height = width * 9 / 16;
                    ViewGroup.LayoutParams params = headView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    headView.setLayoutParams(params);
                    holder = new GenericViewHolder(item, ivDetail, tvAllMoney, tvNum);
                } else if (viewType == 2) {
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_study_org, null);
                    SimpleDraweeView ivImg = (SimpleDraweeView) item.findViewById(R.id.ivImg);
                    TextView tvName = (TextView) item.findViewById(R.id.tvName);
                    TextView tvOrgDetail = (TextView) item.findViewById(R.id.tvOrgDetail);
                    TextView tvCourseNameOne = (TextView) item.findViewById(R.id.tvCourseNameOne);
                    TextView tvPriceOne = (TextView) item.findViewById(R.id.tvPriceOne);
                    TextView tvCourseNameTwo = (TextView) item.findViewById(R.id.tvCourseNameTwo);
                    TextView tvPriceTwo = (TextView) item.findViewById(R.id.tvPriceTwo);
                    TextView tvExamine = (TextView) item.findViewById(R.id.tvExamine);
                    View rlOne = item.findViewById(R.id.rlOne);
                    View rlTwo = item.findViewById(R.id.rlTwo);

                    holder = new GenericViewHolder(item, ivImg, tvName, tvOrgDetail, tvCourseNameOne, tvPriceOne, tvCourseNameTwo,
                            tvPriceTwo, tvExamine, rlOne, rlTwo);
                }else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }


            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                Object[] pageResult = null;

                // A null at any level along study, org and data, or an empty org list, leaves
                // pageResult null instead of throwing.
                Study study = (Study) data;
                StudyOrg studyOrg = study != null ? study.org : null;
                ArrayList<Org> orgs = studyOrg != null ? studyOrg.data : null;

                if (orgs != null && !orgs.isEmpty()) {
                    List<DataHolder> holders = getData(study);
                    // Only page 1 (a refresh) starts with the header; later pages add org rows only.
                    if (page > 1) {
                        holders.remove(0);
                    }
                    // The org count comes first, then the holders for the page.
                    pageResult = new Object[]{orgs.size(), holders};
                }

                return pageResult;
            }

            @Override
            protected void onFailure(int type) {

            }
        };

        mAdapter.bindLazyLoading(swipeRefresh, recyclerView, 20);
        // Page 1 is marked as loaded because the result already holds the first page from
        // doBackgroundLoad.
        mAdapter.setPage(1);

        Study study = (Study) result;
        StudyOrg studyOrg = study.org;
        ArrayList<Org> orgs = studyOrg.data;

        List<DataHolder> holders = getData(study);
        mAdapter.addDataHolders(holders);
        recyclerView.setAdapter(mAdapter);
        int orgSize = orgs != null ? orgs.size() : 0;
        // A first page with fewer than 10 organizations ends paging and removes the footer, while
        // 10 or more leave paging on. For example, 7 organizations stop at once, and 12 leave the
        // next page open to loading.
        if (orgSize < 10) {
            mAdapter.setNoMore(true);
            mAdapter.removeFooterView();
        } else {
            mAdapter.setNoMore(false);

        }


        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens indirectly: GenericActivity receives an Action whose type is
                // the ChoiceCityFragment simple name, plus a title extra.
                Action action = new Action();
                action.type = ChoiceCityFragment.class.getSimpleName();
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("android.intent.extra.TITLE_NAME", "选择城市");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable serializable) throws Exception {
        // The first page is requested as page "1", the same call the adapter's callback makes for
        // later pages.
        return NetManager.getStudyOrg("1");
    }


    @Override
    protected void onResultIsNull(LinearLayout parent) {

    }

    /**
     * Runs on the main thread, as the subscription requests, so it can touch views directly. An
     * empty city is ignored, and a city equal to address skips the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CityItem item) {
        if (!TextUtils.isEmpty(item.city)) {
            if (item.city.equals(address)) {
                return;
            }
            //刷新界面
            refresh();
            tvCity.setText(item.city);
        }
    }


    /**
     * Returns an empty list for a null study. Otherwise the header comes first, followed by one
     * holder per organization, so 10 organizations yield 11 holders. onHandleHolder relies on the
     * header sitting at index 0 when it drops it for later pages.
     */
    public List<DataHolder> getData(Study study) {
        List<DataHolder> holders = new ArrayList<>();
        if (study != null) {
            holders.add(new StudyHeaderDataHolder(study, 1));
            StudyOrg studyOrg = study.org;
            ArrayList<Org> orgs = studyOrg.data;
            if (orgs != null && !orgs.isEmpty()) {
                for (Org org:orgs) {
                    holders.add(new StudyOrgDataHolder(org, 2));
                }
            }
        }
        return holders;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateViewCompletely, so no events reach this fragment
        // after its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
