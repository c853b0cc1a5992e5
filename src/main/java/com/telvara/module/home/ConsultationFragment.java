/*
 * Loads a String array of consultation type names off the main thread and shows each name as a
 * tappable row in a ListView. Tapping a row creates an Intent with new k(activity).e(name).a() and
 * passes it to a. Tapping the icon does the same without the e(name) step. showEmpty adds nothing,
 * and K and L only call the base class.
 */
package com.telvara.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavilio.ui.adapterview.ListViewAdapter;
import com.quavilio.ui.adapterview.ListViewItem;
import com.telvara.R;
import com.telvara.manager.DataManager;
import com.telvara.module.BaseLoadFragment;
import com.meiqia.meiqiasdk.util.k;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultationFragment extends BaseLoadFragment {

    private final static String TAG = "Consultation";

    @Override
    protected View createView(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_consultation, null);

        // 问题类型名
        ListView lv = (ListView) parentView.findViewById(R.id.lv);
        ListViewAdapter adapter = new ListViewAdapter(getActivity());
        List<ListViewItem> items = new ArrayList<>();
        // The cast assumes loadInBackground produced a String[]; an empty array gives an empty
        // list.
        String[] arr = (String[]) result;
        for (final String s : arr) {
            ListViewItem item = new ListViewItem(s) {
                @Override
                public View getView(Context context, int index, Object value) {
                    // A new row is inflated on every call, with no reuse of an earlier view, and
                    // it gets a fixed pixel height from item_consultation_height.
                    View convertView = LayoutInflater.from(context).inflate(R.layout.item_consultation, null);
                    int h = ConsultationFragment.this.getResources().getDimensionPixelSize(R.dimen.item_consultation_height);
                    // AbsListView.LayoutParams is the params type used by ListView children.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                    bindView(context, index, convertView, value);
                    return convertView;
                }

                @Override
                public void bindView(Context context, int index, View converView, Object value) {
                    TextView tvName = (TextView) converView.findViewById(R.id.tvName);
                    final String name = (String) value;
                    tvName.setText(name);

                    converView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Only this handler adds the row's name through e; the icon handler
                            // below builds its Intent without it.
                            Intent intent = new k(ConsultationFragment.this.getActivity())
                                    .e(name)
                                    .a();

                            ConsultationFragment.this.a(intent);
                        }
                    });
                }
            };

            items.add(item);
        }
        adapter.setData(items);
        lv.setAdapter(adapter);

        // 在线客服图标
        parentView.findViewById(R.id.ivIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 跳在线咨询
                Intent intent = new k(ConsultationFragment.this.getActivity())
                        .a();

                ConsultationFragment.this.a(intent);
            }
        });
        return parentView;
    }

    @Override
    protected Serializable loadInBackground(Serializable param) throws Exception {
        return DataManager.getConsultationTypes();
    }

    @Override
    protected void showEmpty(LinearLayout layout) {

    }


    @Override
    public void K() {
        super.K();
    }

    @Override
    public void L() {
        super.L();
    }
}
