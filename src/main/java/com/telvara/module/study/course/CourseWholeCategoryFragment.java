/*
 * Lets the user pick a subcategory from a two-level category tree that loadInBackground fetches.
 * createView fills a ListView with the top-level categories and a GridView with the children of
 * the selected one. The ListView's tag holds the selected Category, so the next click can clear
 * its isCheck flag. Tapping a subcategory posts a CategoryEvent carrying it on the default
 * EventBus when the _from argument is "1" or "2". finish() then runs whether or not an event was
 * posted.
 */
package com.telvara.module.study.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavilio.ui.adapterview.SelectableAdapter;
import com.quavilio.ui.adapterview.SelectableItem;
import com.telvara.R;
import com.telvara.item.CategoryItem2;
import com.telvara.item.CategorySubItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Category;
import com.telvara.manager.event.CategoryEvent;
import com.telvara.module.BaseLoadFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseWholeCategoryFragment extends BaseLoadFragment {
    /**
     * Action key of the category to preselect. When its value is empty, the first category is
     * preselected instead.
     */
    public static final String DEFAULT_ID = "default_id";
    /**
     * Action key whose value decides whether a chosen subcategory is broadcast.
     */
    public static final String FROM = "_from";

    @Override
    protected View createView(Serializable result, LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_whole_category, null);
        final Action action = (Action) getArgument();
        final String defaultId = action.getString(DEFAULT_ID);

        ListView lvFirst = (ListView) view.findViewById(R.id.lvFirst);
        final GridView gvSecond = (GridView) view.findViewById(R.id.gvSecond);
        final SelectableAdapter adapterFirst = new SelectableAdapter(getActivity());
        final List<SelectableItem> itemsFirst = new ArrayList<>();
        final SelectableAdapter adapterSecond = new SelectableAdapter(getActivity());
        final List<SelectableItem> itemsSecond = new ArrayList<>();

        // Index i in this list lines up with the lvFirst position, because one CategoryItem2 is
        // added per category in order. The click handler relies on this when it calls
        // categories.get(position).
        final ArrayList<Category> categories = (ArrayList<Category>) result;
        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);

            // && binds tighter than ||, so this reads as (first category and no defaultId) or (id
            // matches defaultId and the category has children). With defaultId empty, the first
            // category is selected. With defaultId naming a category that has no children, nothing
            // is preselected and the grid starts empty.
            if(i == 0 && TextUtils.isEmpty(defaultId) || category.id.equals(defaultId) && category.children_class != null){
                if (category.children_class != null) {
                    for (Category sub : category.children_class) {
                        itemsSecond.add(new CategorySubItem(sub));
                    }
                }

                category.isCheck = true;
                // The tag records the current selection, so a later click can uncheck it without
                // scanning the list.
                lvFirst.setTag(category);
            }
            itemsFirst.add(new CategoryItem2(category, 0));
        }

        adapterFirst.setItems(itemsFirst);
        lvFirst.setAdapter(adapterFirst);

        adapterSecond.setItems(itemsSecond);
        gvSecond.setAdapter(adapterSecond);

        lvFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecks the previous selection before marking the new one, so only the tapped
                // category is flagged as checked.
                if (lvFirst.getTag() != null) {
                    ((Category) lvFirst.getTag()).isCheck = false;
                }
                Category category = categories.get(position);
                category.isCheck = true;
                lvFirst.setTag(category);
                adapterFirst.notifyDataSetChanged();

                // The grid is cleared first, so a category with no children leaves it empty
                // instead of still showing the previous category's children.
                adapterSecond.clear();

                if(category.children_class != null && !category.children_class.isEmpty()){
                    List<SelectableItem> list = new ArrayList<>();
                    for (Category sub :
                            category.children_class) {
                        list.add(new CategorySubItem(sub));
                    }
                    adapterSecond.setItems(list);
                }
            }
        });

        gvSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid item's data is the Category that its CategorySubItem was built from.
                Category category = (Category) adapterSecond.getListItem(position).getData();
                String from = action.getString(FROM);
                if("1".equals(from) || "2".equals(from)){
                    CategoryEvent event = new CategoryEvent();
                    event.category = category;
                    EventBus.getDefault().post(event);
                }
                // Runs whether or not the event was posted, so any other _from value simply closes
                // the picker.
                finish();
            }
        });

        return view;
    }



    @Override
    protected void showEmpty(LinearLayout content_layout) {

    }

    @Override
    protected Serializable loadInBackground(Serializable argument) throws Exception {
        return DataManager.getCategories();
    }
}
