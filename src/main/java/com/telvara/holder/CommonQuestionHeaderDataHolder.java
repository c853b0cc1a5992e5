/*
 * Header item for the common-question list. Its binding does nothing, so the row shows only what
 * its layout defines.
 */
package com.telvara.holder;

import android.content.Context;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;

public class CommonQuestionHeaderDataHolder extends DataHolder {
    public CommonQuestionHeaderDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(Context context, GenericViewHolder holder, int position, Object obj) {
    }
}
