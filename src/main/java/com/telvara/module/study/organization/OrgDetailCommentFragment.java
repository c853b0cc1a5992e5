/*
 * Shows a paged comment list whose source depends on the type argument. "1" loads organization
 * comments by orgId, "2" loads course comments by course_id, and "3" or "4" loads related comments
 * using both ids; any other type yields null. loadInBackground fetches page "1" and createView
 * shows it as CommentItem rows. The adapter's loader repeats the same choice, passing the
 * adapter's from value as the page string. Pages are treated as holding up to 15 comments, and a
 * shorter first page ends paging.
 */
package com.telvara.module.study.organization;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.quavilio.verticalslide.VerticalRecyclerView;
import com.telvara.R;
import com.telvara.item.CommentItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Comment;
import com.telvara.module.BaseLoadFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgDetailCommentFragment extends BaseLoadFragment {

    /**
     * Action key that selects the comment source. Its value is compared against the strings "1" to
     * "4".
     */
    public static final String TYPE = "type";
    public static final String ORG_ID = "orgId";
    public static final String COURSE_ID = "course_id";


    @Override
    protected View createView(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_org_detail_comment, null);

        VerticalRecyclerView verticalRecyclerView = (VerticalRecyclerView) view.findViewById(R.id.rv);
        verticalRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        verticalRecyclerView.setItemAnimator(null);

        Action in = (Action) getArgument();
        final String type = in.getString(TYPE);
        final String orgId = in.getString(ORG_ID);
        final String courseId = in.getString(COURSE_ID);

        GenericRefreshAdapter adapter = new GenericRefreshAdapter(getActivity(), new GenericRefreshAdapter.Loader() {
            @Override
            public Object load(int from, int pageSize) throws Exception {
                ArrayList<Comment> comments = null;
                if ("1".equals(type)) {
                    comments = DataManager.getOrgComments(orgId, String.valueOf(from));
                } else if ("2".equals(type)) {
                    comments = DataManager.getCourseComments(courseId, String.valueOf(from));
                } else if ("3".equals(type) || "4".equals(type)) {
                    comments = DataManager.getRelatedComments(orgId, courseId, String.valueOf(from));
                }
                return comments;
            }
        }) {
            @Override
            protected Object[] convert(int page, int pageSize, Object data) {
                ArrayList<Comment> comments = (ArrayList<Comment>) data;
                // A null or empty page returns null. This check also protects buildItems, which
                // iterates without a null check.
                if (comments != null && !comments.isEmpty()) {
                    List<ListItem> listItems = OrgDetailCommentFragment.this.buildItems(comments);
                    return new Object[]{comments.size(), listItems};
                }
                return null;
            }

            @Override
            protected void onItemClick(int position) {

            }
        };

        // null is passed for the swipe layout, unlike the course lists, which pass their
        // SwipeRefreshLayout.
        adapter.attach(null, verticalRecyclerView, 15);

        // createView calls size() on this list, so loadInBackground must return a list here. A
        // type outside "1" to "4" makes it return null.
        ArrayList<Comment> comments = (ArrayList<Comment>) result;
        adapter.setItems(buildItems(comments));
        verticalRecyclerView.setAdapter(adapter);
        // Example: 15 comments leave loading open, with the page set to 1 for the next request,
        // while 7 comments show the no-more state. Unlike the course lists, setPage(1) is called
        // only when more pages may follow.
        if(comments.size() < 15){
            adapter.setLoadComplete(true);
            adapter.showNoMore();
        }else{
            adapter.setPage(1);
            adapter.setLoadComplete(false);
        }

        return view;
    }

    /**
     * Builds one CommentItem per comment, in order. comments must not be null.
     */
    private List<ListItem> buildItems(ArrayList<Comment> comments) {

        List<ListItem> items = new ArrayList<>();
        for (Comment comment : comments) {
            items.add(new CommentItem(comment, 1));
        }

        return items;
    }

    @Override
    protected Serializable loadInBackground(Serializable argument) throws Exception {
        Action in = (Action) argument;
        final String type = in.getString(TYPE);
        final String orgId = in.getString(ORG_ID);
        final String courseId = in.getString(COURSE_ID);

        ArrayList<Comment> comments = null;
        if ("1".equals(type)) {
            comments = DataManager.getOrgComments(orgId, "1");
        } else if ("2".equals(type)) {
            comments = DataManager.getCourseComments(courseId, "1");
        } else if ("3".equals(type) || "4".equals(type)) {
            comments = DataManager.getRelatedComments(orgId, courseId, "1");
        }
        return comments;
    }

    @Override
    protected void showEmpty(LinearLayout content_layout) {
        // Fills content_layout with the empty-state layout at full width and height, clears its
        // title text and sets the empty icon.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty, null);
        content_layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = (TextView) view.findViewById(R.id.tvTitle);
        textView.setText("");
        ImageView imageView = (ImageView) view.findViewById(R.id.ivIcon);
        imageView.setImageResource(R.drawable.empty_icon);
    }
}
