/*
 * Hosts two tabs that each show a ranking list in its own container. initTabs looks up the tab
 * headers, indicator images, labels and two FrameLayout containers, wires both headers to showPage
 * and opens tab 1 at once. showPage toggles container and indicator visibility, swaps the colours
 * of the two labels, and the first time a tab is shown it adds a RankingListFragment to that tab's
 * container through the child FragmentManager.
 */
package com.telvara.module.invite;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvara.R;
import com.telvara.module.BaseFragment;

/**
 * 排行榜
 */

public class AllRankingFragment extends BaseFragment {
    private ImageView ivWallet;
    private ImageView ivInvitation;
    private TextView tvWallet;
    private TextView tvInvitation;
    private View rlWallet;
    private View rlInvitation;
    private FrameLayout walletLayout;
    private FrameLayout invitationLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root view's layout params from the XML are
        // not resolved against container.
        View view = inflater.inflate(R.layout.fragment_all_rank, null);
        initTabs(view);
        return view;
    }

    /**
     * 初始化tab页
     */
    private void initTabs(View view) {
        // All eight views are kept in fields because showPage reads them on every tab switch.
        rlWallet = view.findViewById(R.id.rlWallet);
        rlInvitation = view.findViewById(R.id.rlInvitation);
        tvWallet = (TextView) view.findViewById(R.id.tvWallet);
        tvInvitation = (TextView) view.findViewById(R.id.tvInvitation);
        ivWallet = (ImageView) view.findViewById(R.id.ivWallet);
        ivInvitation = (ImageView) view.findViewById(R.id.ivInvitation);
        walletLayout = (FrameLayout) view.findViewById(R.id.walletLayout);
        invitationLayout = (FrameLayout) view.findViewById(R.id.invitationLayout);

        //钱包
        rlWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });
        //邀请
        rlInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(2);
            }
        });
        // Selecting tab 1 here creates the wallet list together with the view, while the
        // invitation list is only created on the first click of its header.
        showPage(1);
    }

    /**
     * 显示某个页面
     *
     * @param page
     */
    private void showPage(int page) {
        FragmentManager fm = getChildFragmentManager();

        // Only 1 and 2 are handled; any other value changes nothing.
        if (page == 1) {
            // tab1
            walletLayout.setVisibility(View.VISIBLE);
            invitationLayout.setVisibility(View.GONE);
            ivWallet.setVisibility(View.VISIBLE);
            ivInvitation.setVisibility(View.INVISIBLE);
            tvInvitation.setTextColor(getActivity().getResources().getColor(R.color.text_login_color));
            tvWallet.setTextColor(getActivity().getResources().getColor(R.color.text_color_f));
            // fragment
            if (fm.findFragmentByTag("wallet") == null) {
                RankingListFragment fragment = new RankingListFragment();
                fragment.setSerializable("");
                getChildFragmentManager().beginTransaction().add(R.id.walletLayout, fragment, "wallet").commit();
            }
        } else if (page == 2) {
            // tab2
            walletLayout.setVisibility(View.GONE);
            invitationLayout.setVisibility(View.VISIBLE);
            ivWallet.setVisibility(View.INVISIBLE);
            ivInvitation.setVisibility(View.VISIBLE);
            tvInvitation.setTextColor(getActivity().getResources().getColor(R.color.text_color_f));
            tvWallet.setTextColor(getActivity().getResources().getColor(R.color.text_login_color));
            // fragment
            if (fm.findFragmentByTag("invitation") == null) {
                RankingListFragment fragment = new RankingListFragment();
                fragment.setSerializable("");
                getChildFragmentManager().beginTransaction().add(R.id.invitationLayout, fragment, "invitation").commit();
            }
        }
    }
}
