/*
 * Holder for a rank row. The holder's params must supply an ImageView followed by three TextViews,
 * in that order, because onBindView casts each slot by position.
 */
package com.telvara.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;

public class RankDataHolder extends DataHolder {
    public RankDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(Context context, GenericViewHolder holder, int position, Object obj) {

        View[] view = holder.getParams();
        ImageView ivRank= (ImageView) view[0];
        TextView tvRankName= (TextView) view[1];
        TextView tvRankValue= (TextView) view[2];
        TextView tvRankExtra= (TextView) view[3];
    }
}
