/*
 * Shows the app version and checks a server for a newer build, keyed by the installed version
 * code. A silent check runs when the view is created. When a response carries data, the Upgrade is
 * kept in a field and the "new" marker and update tip are revealed. Tapping the check-update row
 * then opens UpgradeDialog with that cached Upgrade. If nothing was found yet, the tap runs the
 * check again with userRequested set, so an "already latest" toast can appear.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Upgrade;
import com.telvara.module.BaseFragment;
import com.telvara.util.UpgradeDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AboutFragment extends BaseFragment {

    private TextView tvNew,tvUpdateTip;
    /**
     * Stays null until a check returns data; once set, taps reuse it instead of asking the server
     * again.
     */
    private Upgrade upgrade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, null);
        TextView tvVersionName = (TextView) view.findViewById(R.id.tvVersionName);
        tvVersionName.setText("Android v" + Tools.getVersionName());
        tvNew = (TextView) view.findViewById(R.id.tvNew);
        tvUpdateTip = (TextView) view.findViewById(R.id.tvUpdateTip);
        View rlCheckUpdate = view.findViewById(R.id.rlCheckUpdate);
        rlCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(upgrade != null) {
                    UpgradeDialog upgradeDialog = new UpgradeDialog(getActivity(), upgrade);
                    upgradeDialog.show();
                } else {
                    doUpgrade(true);
                }
            }
        });
        // Silent check: userRequested is false, so no "already latest" toast appears when nothing is newer.
        doUpgrade(false);
        return view;
    }

    /**
     * userRequested true means the user asked, and only then is a toast shown when there is no upgrade.
     * Network failures are ignored in both cases.
     */
    private void doUpgrade(final boolean userRequested) {
        int versionCode = Tools.getVersionCode();
        // The installed version code is appended to the request path, so the server answers
        // relative to this build.
        HttpManager.getInstance().doAsynGet("https://api.app.example/update/" + versionCode, null, new HttpCallback() {
            @Override
            public void onResponse(String result) throws Exception {
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic Response<Upgrade> type at runtime,
                // which Gson needs to build data as an Upgrade rather than a plain map.
                Response<Upgrade> response = gson.fromJson(result, new TypeToken<Response<Upgrade>>(){}.getType());
                if(response != null && response.data != null) {
                    upgrade = response.data;
                    tvNew.setVisibility(View.VISIBLE);
                    tvUpdateTip.setVisibility(View.VISIBLE);
                } else if(userRequested) {
                    Toast.makeText(getActivity(), "已是最新", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
