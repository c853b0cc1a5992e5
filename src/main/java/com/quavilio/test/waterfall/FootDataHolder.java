/*
 * A DataHolder whose onBindView does nothing, so a view bound from it keeps whatever its layout
 * already shows.
 */
package com.quavilio.test.waterfall;

import android.content.Context;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;

public class FootDataHolder extends DataHolder {
	
	public FootDataHolder(Object data, int viewType) {
		super(data, viewType);
	}

	@Override
	public void onBindView(Context context, GenericViewHolder holder,
			int position, Object data) {
	}

}
