/*
 * Shows the wallet: the balance and pending cash-back taken from a PersonalInfoBody in the Action,
 * plus a paged income and expenditure list. doBackgroundLoad fetches page 1, and
 * onCreateViewCompletely shows it and lets GenericRefreshAdapter fetch later pages through
 * NetManager, with getItems converting both. The withdraw button routes by account type and
 * certification status. Between registering in onCreateViewCompletely and unregistering in
 * onDestroyView, the fragment receives RefreshMoneyEvent to update the stored profile and the
 * balance text.
 */
package com.telvara.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericRefreshAdapter;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.holder.CashWalletDataHolder;
import com.telvara.manager.NetManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.IncomeExpenditure;
import com.telvara.manager.entity.IncomeExpenditureBody;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.event.RefreshMoneyEvent;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.ScholarshipPlanActivity;
import com.telvara.util.AuthenticationDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CashWalletFragment extends BaseLoadFragment{

    /**
     * Key under which an Action carries the PersonalInfoBody, both when this screen is opened and
     * when it forwards to WithdrawCashFragment.
     */
    public static final String PERSONAL_INFO_BODY = "PersonalInfoBody";

    /**
     * Shared by the withdraw click handler and onRefreshMoneyEvent, so balance changes from events
     * are seen by later clicks and passed on to the withdraw screen.
     */
    private PersonalInfoBody personalInfoBody;

    private TextView tvCash;
    private TextView tvCashBackAccount;

    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){

        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so each view creation needs its matching destroy.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_cash_wallet, null);

        Action action = (Action) getSerializable();
        personalInfoBody = (PersonalInfoBody) action.get(PERSONAL_INFO_BODY);
        PersonalInfoBody.BaseProfile baseProfile = personalInfoBody.base_profile;

        tvCash = (TextView) view.findViewById(R.id.tvCash);

        tvCash.setText(baseProfile.account_balance + "元");

        tvCashBackAccount = (TextView) view.findViewById(R.id.tvCashBackAccount);

        // "待返现账户" is 5 characters, so the color span starts at 5; with an amount of "12.5" it
        // covers indices 5 to 9. "元" is appended after setSpan and, being outside an
        // EXCLUSIVE_EXCLUSIVE span, stays uncolored.
        SpannableStringBuilder builder = new SpannableStringBuilder("待返现账户");
        builder.append(baseProfile.remaining_cashback_amount);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.home_cash_back_num_color)), 5,
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append("元");

        tvCashBackAccount.setText(builder);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(lm);
        rv.setItemAnimator(null);

        // The callback serves later pages only; the adapter supplies page numbers, starting from
        // the setPage(1) below.
        final GenericRefreshAdapter genericRefreshAdapter = new GenericRefreshAdapter(getActivity(),
                new GenericRefreshAdapter.LoadCallback(){
                    @Override
                    public Object onLoad(int page, int type) throws Exception{
                        return NetManager.getIncomeExpenditure(String.valueOf(page));
                    }
                }){
            @Override
            public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
                GenericViewHolder holder;
                // View type 1 matches the type given to every CashWalletDataHolder in getItems;
                // its row has a fixed height from resources and passes its TextViews to the holder
                // in the order title, date, money. Other types fall back to the adapter's default
                // holder.
                if(viewType == 1){
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_cash_wallet_item, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
                    TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
                    holder = new GenericViewHolder(view, tvTitle, tvDate, tvMoney);
                    int height = getContext().getResources().getDimensionPixelSize(R.dimen.cash_wallet_item_height);
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    view.setLayoutParams(lp);
                } else{
                    holder = super.onCreateViewHolder(parent, viewType);
                }
                return holder;
            }

            @Override
            protected void onFailure(int type){
                //没有处理
            }

            @Override
            protected Object[] onHandleHolder(int type, int page, Object object){
                IncomeExpenditureBody incomeExpenditureBody = (IncomeExpenditureBody) object;
                ArrayList<IncomeExpenditure> list = incomeExpenditureBody != null ? incomeExpenditureBody.data : null;
                if(list != null && !list.isEmpty()){
                    List<DataHolder> dataHolders = getItems(list);
                    return new Object[] {list.size(), dataHolders};
                }
                return null;
            }

        };

        // A failed first request arrives here as a freshly constructed IncomeExpenditureBody
        // rather than as an exception.
        IncomeExpenditureBody body = (IncomeExpenditureBody) result;
        ArrayList<IncomeExpenditure> list = body.data;

        // Exactly 20 first-page rows means more may exist, so paging continues after page 1. Fewer
        // rows, for example 7, mark the list complete and drop the loading footer. An empty or
        // null list hides the RecyclerView without attaching the adapter.
        if(!(list == null || list.isEmpty())){
            genericRefreshAdapter.bindLazyLoading(null, rv, 20);
            genericRefreshAdapter.addDataHolders(getItems(list));
            rv.setAdapter(genericRefreshAdapter);

            if(list.size() == 20){
                genericRefreshAdapter.setPage(1);
                genericRefreshAdapter.setNoMore(false);
            } else{
                genericRefreshAdapter.setNoMore(true);
                genericRefreshAdapter.removeFooterView();
            }

        } else{
            rv.setVisibility(View.GONE);
        }

        //规则
        view.findViewById(R.id.ivRule).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), ScholarshipPlanActivity.class);
                // rule_page_url is read when the icon is clicked and handed to
                // ScholarshipPlanActivity as "url".
                intent.putExtra("url", body.rule_page_url);
                startActivity(intent);
            }
        });
        //提现
        Button btnCash = (Button) view.findViewById(R.id.btnCash);
        btnCash.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A present base_profile with org_id above 0 is blocked with a toast. A null
                // profile, or an org_id of 0 or less, goes on to the certification check.
                if(!(personalInfoBody.base_profile == null || personalInfoBody.base_profile.org_id <= 0)){
                    Toast.makeText(getActivity(), "该功能对机构账户不适用", Toast.LENGTH_SHORT).show();
                } else{
                    PersonalInfoBody.AuthenticationProfile authProfile = personalInfoBody.authentication_profile;
                    // Status 2 opens WithdrawCashFragment inside GenericActivity, with the Action
                    // and title as extras. Status 0 or 3 opens AuthenticationDialog, and any other
                    // value shows an under-review toast.
                    if(authProfile.certification_status == 2){
                        Intent intent = new Intent(getActivity(), GenericActivity.class);
                        Action action = new Action();
                        action.type = WithdrawCashFragment.class.getSimpleName();
                        action.put(PERSONAL_INFO_BODY, personalInfoBody);
                        intent.putExtra("android.intent.extra.ACTION", action);
                        intent.putExtra("android.intent.extra.TITLE_NAME", "提现");
                        startActivity(intent);
                    } else if(authProfile.certification_status == 0 || authProfile.certification_status == 3){
                        AuthenticationDialog dialog = new AuthenticationDialog(getActivity(), "认证后才可以提现哦~");
                        dialog.show();
                    } else{
                        Toast.makeText(getActivity(), "正在审核中,请耐心等待哦", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        return view;
    }

    private List<DataHolder> getItems(ArrayList<IncomeExpenditure> list){
        // Wraps each record in a CashWalletDataHolder of view type 1 in list order; used for the
        // first page and for later ones alike.
        List<DataHolder> dataHolders = new ArrayList<>();
        for(final IncomeExpenditure ie : list){
            DataHolder dataHolder = new CashWalletDataHolder(ie, 1);
            dataHolders.add(dataHolder);
        }
        return dataHolders;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable arg) throws Exception{
        // Errors from the first-page request are logged and replaced with an empty body, so the
        // screen still builds.
        IncomeExpenditureBody body;
        try{
            body = NetManager.getIncomeExpenditure("1");
        } catch(Exception e){
            e.printStackTrace();
            body = new IncomeExpenditureBody();
        }
        return body;
    }

    @Override
    protected void onResultIsNull(LinearLayout ll){

    }

    /**
     * Delivered on the main thread so it can set tvCash directly. The balance is always replaced,
     * but remaining cash-back only when the change is not a withdrawal. Only tvCash is rewritten;
     * tvCashBackAccount keeps its earlier text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMoneyEvent(RefreshMoneyEvent refreshMoneyEvent){
        if(!(personalInfoBody == null || personalInfoBody.base_profile == null)){

            PersonalInfoBody.BaseProfile baseProfile = personalInfoBody.base_profile;

            baseProfile.account_balance = refreshMoneyEvent.account_balance;

            if(!refreshMoneyEvent.isWithdraw){
                //不是因为提现改变金钱
                baseProfile.remaining_cashback_amount = refreshMoneyEvent.remaining_cashback_amount;
            }

            // tvCash is assigned in onCreateViewCompletely after registration.
            if(tvCash != null){
                tvCash.setText(baseProfile.account_balance + "元");
            }

        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
