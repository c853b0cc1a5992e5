/*
 * Shows a paged list of common questions under a header row, with pull-to-refresh and loading of
 * further pages on scroll. BaseLoadFragment calls doBackgroundLoad for page 1 and hands its result
 * to onCreateViewCompletely, which builds the RecyclerView and a GenericRefreshAdapter seeded with
 * that page. Later pages come through the adapter's LoadCallback and are turned into rows by
 * onHandleHolder. Both paths build their rows with getData, so header and question rows are made
 * the same way for the first page and for later ones.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.telvara.holder.CommonQuestionContentDataHolder;
import com.telvara.holder.CommonQuestionHeaderDataHolder;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Question;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonQuestionListFragment extends BaseLoadFragment {

    /**
     * Fetches page 1 in the background; its result reaches onCreateViewCompletely as the result
     * argument, and the adapter's own paging starts after it.
     */
    @Override
    protected Serializable doBackgroundLoad(Serializable arguments) throws Exception {
        return NetManager.getQuestionList("1");
    }

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study, null);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, rows appended by a page load or replaced by a refresh appear
        // without animation.
        recyclerView.setItemAnimator(null);

        // The callback gets the page number the adapter asks for; only that page goes into the
        // request, and type is not used.
        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.LoadCallback() {
            @Override
            public Object onLoad(int page, int type) throws Exception {
                return NetManager.getQuestionList(String.valueOf(page));
            }
        }) {
            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GenericViewHolder viewHolder;
                // View type 0 is the header row that getData adds with type 0. Type 1, which getData
                // sets on each question, gets a content row of fixed height from
                // common_question_item_height. Other types (the footer) go to the base adapter.
                if (viewType == 0) {
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_common_question_header, null);
                    item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    viewHolder = new GenericViewHolder(item);
                } else if (viewType == 1) {
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_common_question_content, null);
                    TextView tvContent = (TextView) item.findViewById(R.id.tvContent);
                    int h = getActivity().getResources().getDimensionPixelSize(R.dimen.common_question_item_height);
                    item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                    viewHolder = new GenericViewHolder(item, tvContent);
                } else {
                    viewHolder = super.onCreateViewHolder(parent, viewType);
                }
                return viewHolder;

            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object data) {
                ArrayList<Question> questions = (ArrayList<Question>) data;
                // A null or empty page returns null instead of a count and holder list.
                if (questions == null || questions.isEmpty()) {
                    return null;
                }
                // {count, holders}; the header row that getData puts first belongs only on page 1.
                List<DataHolder> holders = getData(questions);
                if (page > 1) {
                    holders.remove(0);
                }
                // The count is the number of questions, not of holders. For example, 20 questions
                // give {20, 21 holders} on page 1 because of the header, and {20, 20 holders} on
                // later pages.
                return new Object[]{questions.size(), holders};
            }

            @Override
            protected void onFailure(int type) {

            }
        };
        // Ties swipe refresh and scrolling to the adapter with a page size of 20, the same 20 used
        // below to decide whether more pages exist.
        adapter.bindLazyLoading( swipeRefresh, recyclerView, 20);
        // Marks page 1 as loaded, because its data comes from doBackgroundLoad and not from the
        // LoadCallback.
        adapter.setPage(1);
        ArrayList<Question> questions = (ArrayList<Question>) result;
        // Page 1 keeps the header row that getData puts first.
        adapter.addDataHolders(getData(questions));
        recyclerView.setAdapter(adapter);
        // A null result counts as zero questions. Fewer than 20 questions (a page) stops further
        // page loads and drops the footer; a full page leaves paging on.
        int firstPageSize = questions != null ? questions.size() : 0;
        if(firstPageSize < 20) {
            adapter.setNoMore(true);
            adapter.removeFooterView();
        } else {
            adapter.setNoMore(false);
        }
        return view;
    }

    @Override
    protected void onResultIsNull(LinearLayout parent) {

    }

    /**
     * Builds the row list: one header holder of type 0 with an empty string, then one content
     * holder of type 1 for each question, in list order. So n questions give n + 1 holders, and an
     * empty list gives only the header. These types match the viewType branches in
     * onCreateViewHolder.
     */
    public List<DataHolder> getData(ArrayList<Question> questions) {
        List<DataHolder> holders = new ArrayList<>();
        holders.add(new CommonQuestionHeaderDataHolder("", 0));
        for (int i = 0; i < questions.size(); i++ ) {
            Question question = questions.get(i);
            holders.add(new CommonQuestionContentDataHolder(question, 1));
        }
        return holders;
    }
}
