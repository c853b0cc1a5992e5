/*
 * Lets the user pick a university by keyword search and then moves on to a major step. A keyboard
 * search clears the list, stores the keyword in key and posts the first page itself through
 * doSearch, while the GenericRefreshAdapter's load callback fetches later pages with the same key
 * through NetManager. Tapping a result hides the list and shows the choice in tvUniversity, whose
 * tag holds the chosen University and is the only record of the selection. The host's right
 * title-bar button reads that tag and forwards the school name, plus any existing
 * AuthenticationProfile, to MajorAuthFragment; a FinishUniversityAuthEvent closes the screen.
 */
package com.telvara.module.mine.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.holder.UniversitySearchDataHolder;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.University;
import com.telvara.manager.entity.UniversityBody;
import com.telvara.manager.event.FinishUniversityAuthEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UniversityAuthFragment extends BaseFragment {

    /**
     * Key under which the chosen school name is put into the Action passed to the next step.
     */
    public static final String UNIVERSITY = "University";

    RecyclerView     recyclerView;
    TextView         tvUniversity;
    /**
     * Last submitted search keyword, shared by doSearch's first page and the adapter's onLoad for
     * later pages.
     */
    private String   key;
    private GenericRefreshAdapter adapter;
    /**
     * Profile taken from the incoming Action; when present it preselects its school and is passed
     * on to the next step.
     */
    private PersonalInfoBody.AuthenticationProfile authProfile;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button lives in the host activity's layout, so it is looked up here from the
        // activity rather than from this fragment's view.
        TextView tvRight = (TextView) getActivity().findViewById(R.id.tvRight);
        tvRight.setText("下一步");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means no university is chosen; search and cancel reset it to null,
                // and only a tapped result or the preselected profile sets it.
                Object tag = tvUniversity.getTag();
                if (tag == null) {
                    Toast.makeText(getActivity(), "请选择大学", Toast.LENGTH_SHORT).show();
                } else {
                    String school_name = ((University) tag).school_name;
                    // The incoming Action is re-typed to MajorAuthFragment's simple name and sent
                    // to GenericActivity, carrying the profile and school name forward.
                    Action action = (Action) getSerializable();
                    action.type = MajorAuthFragment.class.getSimpleName();
                    if (authProfile != null) {
                        action.put("AuthenticationProfile", authProfile);
                    }
                    action.put(UNIVERSITY, school_name);
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "专业认证");
                    intent.putExtra("android.intent.extra.ACTION", action);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the finish event is only received
        // while the view exists.
        EventBus.getDefault().register(this);

        Action action = (Action) getSerializable();
        // Read before the views are built because the preselection at the end of this method
        // depends on it; null when no profile was passed.
        authProfile = (PersonalInfoBody.AuthenticationProfile) action.get("AuthenticationProfile");

        View view = inflater.inflate(R.layout.fragment_university_auth, null);
        final EditText edContent = (EditText) view.findViewById(R.id.edContent);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvUniversity = (TextView) view.findViewById(R.id.tvUniversity);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the current results and the selection and shows the empty list
                // again, so the next button then reports that nothing is chosen.
                adapter.clearDataHolders(false);
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                tvUniversity.setVisibility(View.GONE);
                tvUniversity.setTag(null);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);

        adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.LoadCallback() {
            @Override
            public Object onLoad(int page, int type) throws Exception {
                // Runs for pages the adapter loads by itself; it reads the field key, so it
                // follows the latest search.
                return NetManager.getSearchUniversity(key, page);
            }
        }) {
            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder holder;
                // Type 1 is the view type getHolders gives every UniversitySearchDataHolder; other
                // types fall back to the adapter's own holders.
                if (viewType == 1) {
                    View item = LayoutInflater.from(getContext()).inflate(R.layout.holder_university_search_item, null);
                    TextView tvTitle = (TextView) item.findViewById(R.id.tvTitle);
                    holder = new GenericViewHolder(item, tvTitle);
                    item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click relies on the bound University being stored as the item
                            // view's tag; choosing it swaps the list for the selected-name label.
                            University university = (University) v.getTag();
                            recyclerView.setVisibility(View.GONE);
                            tvUniversity.setVisibility(View.VISIBLE);
                            tvUniversity.setText(university.school_name);
                            tvUniversity.setTag(university);
                        }
                    });
                } else {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                // Null or empty results return null instead of the count-and-holders pair; a page
                // of 20 schools yields {20, list of 20 holders}.
                ArrayList<University> universities = (ArrayList<University>) data;
                if (universities == null || universities.isEmpty()) {
                    return null;
                } else {
                    List<DataHolder> holders = getHolders(universities);
                    return new Object[]{universities.size(), holders};
                }
            }

            @Override
            protected void onFailure(int type) {
            }
        };
        // 20 matches the count that doSearch requests per page.
        adapter.bindLazyLoading(null, recyclerView, 20);
        recyclerView.setAdapter(adapter);
        adapter.setNoMore(false);

        edContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Tools.closeSoftInputFromWindow(getActivity(), edContent);
                    recyclerView.setVisibility(View.VISIBLE);
                    tvUniversity.setVisibility(View.GONE);
                    // A new search discards any previous choice before its results arrive.
                    tvUniversity.setTag(null);

                    adapter.clearDataHolders(false);
                    adapter.notifyDataSetChanged();
                    // key is updated before doSearch so later lazy loads query the same keyword.
                    key = v.getText().toString();
                    doSearch(key, 1);
                }
                return false;
            }
        });

        // With an existing profile the school is shown as already chosen; the tag University
        // carries only school_name, which is all the next button reads.
        if (authProfile != null) {
            recyclerView.setVisibility(View.GONE);
            tvUniversity.setVisibility(View.VISIBLE);
            tvUniversity.setText(authProfile.school);
            University university = new University();
            university.school_name = authProfile.school;
            tvUniversity.setTag(university);
        }

        return view;
    }

    /**
     * Wraps each University in a holder of view type 1, keeping the list order.
     */
    private List<DataHolder> getHolders(ArrayList<University> universities) {
        List<DataHolder> holders = new ArrayList<DataHolder>();
        for (University university : universities) {
            holders.add(new UniversitySearchDataHolder(university, 1));
        }
        return holders;
    }

    /**
     * Fetches one page directly over HTTP instead of through the adapter's load callback; the
     * failure callback is empty, so a failed request leaves the list as it was.
     */
    private void doSearch(String key, int page) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("name", key);
        params.put("page", String.valueOf(page));
        params.put("count", "20");

        HttpManager.getInstance().doAsynPost("https://api.school-app.example/sys/school", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception exception) {

            }

            @Override
            public void onResponse(String result) throws Exception {
                Gson gson = new Gson();
                // The schools sit under data.data of the parsed Response<UniversityBody>.
                Response<UniversityBody> response = gson.fromJson(result, new TypeToken<Response<UniversityBody>>() {
                }.getType());
                ArrayList<University> universities = response.data.data;
                // A full page of 20 means more may follow, so the page counter is reset and
                // loading stays on; a shorter page, such as 7 results, marks the end and removes
                // the footer.
                if (universities.size() == 20) {
                    adapter.resetPage(1);
                    adapter.setNoMore(false);
                } else {
                    adapter.setNoMore(true);
                    adapter.removeFooterView();
                }
                // Appended after the paging state is set for this page.
                adapter.addDataHolders(getHolders(universities));
            }
        });
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishUniversityAuthEvent event) {
        finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
