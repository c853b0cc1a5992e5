/*
 * Binds one University search result to a list row: the first view in the holder's params is cast
 * to a TextView and shows school_name, and the University object itself is stored as the row
 * view's tag.
 */
package com.telvara.holder;

import android.content.Context;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.manager.entity.University;

public class UniversitySearchDataHolder extends DataHolder {

	public UniversitySearchDataHolder(Object data, int type) {
		super(data, type);
	}

	@Override
	public void onBindView(Context context, GenericViewHolder holder,
			int position, Object data) {
		University item = (University) data;

		TextView tvTitle = (TextView) holder.getParams()[0];
		tvTitle.setText(item.school_name);

		holder.itemView.setTag(item);
	}

}
