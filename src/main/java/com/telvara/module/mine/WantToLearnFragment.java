/*
 * Builds a two-level picker of learning tags, lets the user toggle second-level tags, and submits
 * the chosen ids. doBackgroundLoad returns the tag list from DataManager; onCreateViewCompletely
 * casts its data argument to that list type and builds one row per top-level tag, with that tag's
 * children shown as chips in a flow layout. Each chip click flips the child's isCheck flag and
 * adds or removes it in checkedTags, the only state shared by the click handlers and submitTags.
 * The confirm button calls submitTags only when something is checked; a zero status_code posts two
 * EventBus events and closes the screen.
 */
package com.telvara.module.mine;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpClient;
import com.quavilio.util.DensityUtil;
import com.telvara.R;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.LearnTag;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.manager.event.TagSelectionEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.DialogHelper;
import com.telvara.widgets.FlowLayout2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 想学课程
 *
 */

public class WantToLearnFragment extends BaseLoadFragment {

    /**
     * Maps each checked second-level tag to its top-level parent, so a row can tell whether any of
     * its children is still checked; lookups use LearnTag's equals and hashCode.
     */
    private Map<LearnTag, LearnTag> checkedTags = new HashMap<>();

    @Override
    protected View onCreateViewCompletely(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_want_to_learn, null);
        LinearLayout llParent = (LinearLayout) view.findViewById(R.id.llParent);
        // Each element is a top-level tag whose child list may be null or empty.
        final ArrayList<LearnTag> learnTags = (ArrayList<LearnTag>) data;
        int size = learnTags.size();
        for (int i = 0; i < size; i++) {
            final LearnTag oneLevel = learnTags.get(i);
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_want_to_learn_one_level, null);
            final TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
            FlowLayout2 fl = (FlowLayout2) itemView.findViewById(R.id.fl);
            // Rows are added in list order, before their name and chips are filled in.
            llParent.addView(itemView);
            // A top-level tag without children gets no flow area, so nothing in its row can be
            // clicked and its title never gets highlighted.
            if (oneLevel.child == null || oneLevel.child.isEmpty()) {
                fl.setVisibility(View.GONE);
            } else {
                fl.setVisibility(View.VISIBLE);
                for (final LearnTag child : oneLevel.child) {
                    final TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_want_to_learn_two_level, null);
                    // Each chip is wrap-content wide and 31dp tall, with a 12dp right margin as
                    // the gap between chips and 15dp padding on both sides; DensityUtil converts
                    // the dp values to pixels.
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            DensityUtil.dp2px(getActivity(), 31.0f));
                    lp.setMargins(0, 0, DensityUtil.dp2px(getActivity(), 12.0f), 0);
                    tv.setPadding(DensityUtil.dp2px(getActivity(), 15.0f), 0, DensityUtil.dp2px(getActivity(), 15.0f), 0);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setLines(1);
                    tv.setText(child.name);
                    fl.addView(tv, lp);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chip's initial style is not taken from isCheck; only clicks
                            // change it, and each click branches on the current flag.
                            if (child.isCheck) {
                                child.isCheck = !child.isCheck;
                                checkedTags.remove(child);
                                tv.setBackgroundResource(R.drawable.want_to_learn_two_level_bg_shape);
                                tv.setTextColor(getResources().getColor(R.color.text_color_tag));
                                // The parent title reverts only when no other child of the same
                                // parent remains as a value in checkedTags. Example: parent A has
                                // children a1 and a2, both checked; unchecking a1 leaves a2→A in
                                // the map, so containsValue(A) is true and A stays highlighted.
                                if (!checkedTags.containsValue(oneLevel)) {
                                    tvName.setTextColor(getResources().getColor(R.color.text_color_six));
                                    tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                }

                            } else {
                                child.isCheck = !child.isCheck;
                                // Checking stores child→parent and always highlights the parent
                                // title with the icon above it, even when a sibling had already
                                // done so.
                                checkedTags.put(child, oneLevel);
                                tv.setBackgroundResource(R.drawable.want_to_learn_two_level_check_bg_shape);
                                tv.setTextColor(getResources().getColor(R.color.text_color_white));
                                tvName.setTextColor(getResources().getColor(R.color.text_color_category_check));
                                Drawable drawable = getResources().getDrawable(R.drawable.want_learn_icon);
                                tvName.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            }
                        }
                    });
                }
            }
            tvName.setText(oneLevel.name);
        }
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty check here is the precondition submitTags relies on when it reads the
                // first character of the joined ids.
                if (checkedTags.size() <= 0) {
                    Toast.makeText(getActivity(), "请选择想学课程", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitTags();
            }
        });
        return view;
    }

    /**
     * Shows a loading dialog, joins the ids and names of every checked tag, collects the checked
     * tags into a list, and posts the ids to the server. The joining order follows HashMap
     * iteration, not the order of the clicks.
     */
    private void submitTags() {
        final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
        dialog.show();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        StringBuilder ids = new StringBuilder();
        final StringBuilder names = new StringBuilder();
        Set<Map.Entry<LearnTag, LearnTag>> entrySet = checkedTags.entrySet();
        Iterator<Map.Entry<LearnTag, LearnTag>> iterator = entrySet.iterator();
        final ArrayList<LearnTag> tags = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<LearnTag, LearnTag> entry = iterator.next();
            LearnTag key = entry.getKey();
            // Every id gets a leading comma, and the first comma is stripped after the loop.
            // Example: ids 3 and 7 give ",3,7", which becomes "3,7".
            ids.append(",")
                    .append(key.id);
            // Names keep their two-space prefix, so tags A and B give "  A  B".
            names.append("  ").append(key.name);
            tags.add(key);
        }
        // With no checked tags, ids would be empty and charAt(0) would throw
        // StringIndexOutOfBoundsException, which the button's size check prevents.
        if (ids.charAt(0) == ',') {
            ids.deleteCharAt(0);
        }
        map.put("ids", ids.toString());
        HttpClient.getInstance().request("https://client.api.example/v2.1/user/bindLearnTag", map, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // Both callbacks dismiss the dialog before doing anything else.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // getInt throws JSONException when status_code is missing or not numeric, and
                // onSuccess lets it propagate through its throws clause.
                JSONObject resJo = new JSONObject(response);
                int statusCode = resJo.getInt("status_code");
                // Zero means success: the selection event carries the joined names and the tag
                // list, a RefreshEvent follows, and both are posted before finish() closes the
                // screen.
                if (statusCode == 0) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    TagSelectionEvent tagSelectionEvent = new TagSelectionEvent();
                    tagSelectionEvent.tagNames = names.toString();
                    tagSelectionEvent.tags = tags;
                    EventBus.getDefault().post(tagSelectionEvent);
                    EventBus.getDefault().post(new RefreshEvent());
                    finish();
                } else {
                    // getString throws when the message key is absent; an empty message is
                    // replaced before it is shown.
                    String message = resJo.getString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = "";
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResultIsNull(LinearLayout view) {

    }

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * The incoming data is ignored; the result comes from DataManager.getLearnTags().
     */
    @Override
    protected Serializable doBackgroundLoad(Serializable data) throws Exception {
        return DataManager.getLearnTags();
    }
}
