/*
 * Lists an organization's courses so the user can pick one. The org id from the Action drives both
 * the first page, fetched in doBackgroundLoad, and later pages, fetched by GenericRefreshAdapter.
 * Tapping a row posts a ChoiceCourseEvent with the course id and name on EventBus and then calls
 * finish(), so the choice reaches subscribers instead of being returned. onResultIsNull fills its
 * container with an empty-state view and a no-courses message.
 */
package com.telvara.module.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.OrgCourse;
import com.telvara.manager.event.ChoiceCourseEvent;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChoiceCourseFragment extends BaseLoadFragment{

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_choice_course, null);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(lm);
        rv.setItemAnimator(null);

        Action action = (Action) getSerializable();
        // Final so the anonymous LoadCallback can read it for every later page.
        final String orgId = action.getString("OrgId");
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(),
                new GenericRefreshAdapter.LoadCallback(){
                    @Override
                    public Object onLoad(int page, int type) throws Exception{
                        return NetManager.getOrgCourse(orgId, String.valueOf(page));
                    }
                }){
            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
                GenericViewHolder holder;
                // View type 1 matches the DataHolders built in getItems; these rows use
                // wrap_content height, and other types use the adapter's default holder.
                if(viewType == 1){
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_choice_course, null);
                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                    holder = new GenericViewHolder(view, tvName);
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                } else{
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }

            @Override
            protected void onFailure(int type){

            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object object){
                ArrayList<OrgCourse> list = (ArrayList<OrgCourse>) object;
                if(list == null){
                    return null;
                }
                int size = list.size();
                List<DataHolder> dataHolders = getItems(list);
                return new Object[] {size, dataHolders};
            }
        };
        ArrayList<OrgCourse> list = (ArrayList<OrgCourse>) result;
        // 20 is also the full-page size checked below. Exactly 20 first-page courses keep paging
        // from page 1, while 12, for example, mark the list complete and remove the footer.
        adapter.bindLazyLoading(null, rv, 20);
        adapter.addDataHolders(getItems(list));
        rv.setAdapter(adapter);

        if(list.size() == 20){
            adapter.setPage(1);
            adapter.setNoMore(false);
        } else{
            adapter.setNoMore(true);
            adapter.removeFooterView();
        }

        return view;
    }

    private List<DataHolder> getItems(ArrayList<OrgCourse> list){
        List<DataHolder> dataHolders = new ArrayList<>();
        for(final OrgCourse course : list){
            // Each holder captures its own course, so the click listener set at bind time posts
            // that row's id and name.
            DataHolder dataHolder = new DataHolder(course, 1){
                @Override
                public void onBindView(Context context, GenericViewHolder holder, int position, Object object){
                    TextView tvName = (TextView) holder.getParams()[0];
                    tvName.setText(course.name);

                    holder.itemView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            ChoiceCourseEvent choiceCourseEvent = new ChoiceCourseEvent();
                            choiceCourseEvent.courseId = course.id;
                            choiceCourseEvent.courseName = course.name;
                            EventBus.getDefault().post(choiceCourseEvent);
                            finish();
                        }
                    });

                }
            };
            dataHolders.add(dataHolder);
        }
        return dataHolders;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable arg) throws Exception{

        // Here the Action comes in through arg, while onCreateViewCompletely reads it from
        // getSerializable(); both use the "OrgId" key.
        Action action = (Action) arg;
        String orgId = action.getString("OrgId");

        return NetManager.getOrgCourse(orgId, "1");
    }

    @Override
    protected void onResultIsNull(LinearLayout ll){
        // The empty-state layout fills the container BaseLoadFragment hands in, and its title is
        // set to a no-courses message.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        ll.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("暂时木有课程~");
    }
}
