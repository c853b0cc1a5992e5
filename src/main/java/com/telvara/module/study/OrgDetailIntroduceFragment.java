package com.telvara.module.study;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvara.R;
import com.telvara.module.BaseFragment;
import com.telvara.widgets.GenericWebView;

/**
 * 机构介绍: the organisation's introduction page, whose address is this fragment's serializable.
 */
public class OrgDetailIntroduceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_detail_introduce, null);
        GenericWebView webView = (GenericWebView) view.findViewById(R.id.webView);
        String url = (String) getSerializable();
        // Without an address the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }
}
