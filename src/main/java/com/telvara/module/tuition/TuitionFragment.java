/*
 * Shows the user's tuition red-packet screen: credit and cash balances, a packet that counts down
 * until it can be claimed, a scrolling notice line and a list of red-packet tasks. The Tuition
 * object passed to createView drives every view through updateViews. A swipe, a RefreshEvent or a
 * successful open all refetch it and redraw through the same method. The claim flow runs in a
 * fixed order: receiveRedPacket fetches the amount, showReceivedDialog shows it, and its button
 * calls openRedPacket. The task list is loaded separately on creation and on every refresh.
 */
package com.telvara.module.tuition;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.util.CommonUtils;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.ui.adapterview.ListItem;
import com.telvara.R;
import com.telvara.item.TuitionRedPacketTaskItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Tuition;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.GenericWebFragment;
import com.telvara.module.mine.CashWalletFragment;
import com.telvara.module.mine.CouponFragment;
import com.telvara.util.DialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.a.l;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets swipeLayout call onRefresh directly when the user pulls
 * down.
 */
public class TuitionFragment extends BaseLoadFragment implements SwipeRefreshLayout.OnRefreshListener {

	private View redPacketButton;
	private TextView integralText;
	private TextView instructionText;
	private ImageView cashPacketImage;
	private ImageView cashPacketAnimImage;
	private TextView levelText;
	private TextView moneyText;
	private TextView moneyDesText;
	private TextView redPacketTipText;
	private ImageView packetAnimImage;
	private TextView timeText;
	private TextView noticeText;
	private View noticeLayout;
	private SwipeRefreshLayout swipeLayout;
	private RecyclerView recyclerView;
	private ItemAdapter taskAdapter;
	/**
	 * Only one countdown is meant to run: updateViews cancels the old timer before making a new
	 * one, and j cancels it and clears the field.
	 */
	private CountDownTimer countDownTimer;
	
	/**
	 * Every view reads from this object; onRefresh replaces it with freshly parsed data before
	 * calling updateViews again.
	 */
	private Tuition tuition;
	
	private ImageView handImage;
	private l handAnimator;
	
	@Override
	protected View createView(Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for RefreshEvent delivery to onRefreshEvent; j unregisters, so this fragment
        // stops receiving events after it.
        EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_tuition, null);
		// The loaded Serializable is assumed to be a Tuition; updateViews and showLargeGiftDialog
		// dereference it without a null check.
		tuition = (Tuition) data;
		
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		swipeLayout.setColorSchemeColors(q().getResources().getColor(R.color.swipe_refresh_color));
	    swipeLayout.setOnRefreshListener(this);

		redPacketButton = view.findViewById(R.id.rlOpenRedPacket);
		integralText = (TextView) view.findViewById(R.id.tvIntegral);
		instructionText = (TextView) view.findViewById(R.id.tvInstruction);
		cashPacketImage = (ImageView) view.findViewById(R.id.ivCashPacket);
		cashPacketAnimImage = (ImageView) view.findViewById(R.id.ivCashPacketAnim);
		moneyText = (TextView) view.findViewById(R.id.tvMoney);
		moneyDesText = (TextView) view.findViewById(R.id.tvMoneyDes);
		redPacketTipText = (TextView) view.findViewById(R.id.tvRedPacketTip);
		levelText = (TextView) view.findViewById(R.id.tvLevel);
		packetAnimImage = (ImageView) view.findViewById(R.id.ivAnim);
		timeText = (TextView) view.findViewById(R.id.tvTime);
		noticeLayout = view.findViewById(R.id.llNotice);
		noticeText = (TextView) view.findViewById(R.id.tvNotice);

		View depositButton = view.findViewById(R.id.rlDeposit);
		// Each navigation button builds an Action whose type is the target fragment's simple class
		// name and sends it as the ACTION extra to GenericActivity, with an empty title.
		depositButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GenericActivity.class);
				Action action = new Action();
				action.type = CashWalletFragment.class.getSimpleName();
				intent.putExtra("android.intent.extra.ACTION", action);
				intent.putExtra("android.intent.extra.TITLE_NAME", "");
				a(intent);
			}
		});
		
		updateViews();

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerView.setNestedScrollingEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(null);
		taskAdapter = new ItemAdapter(getActivity());
		recyclerView.setAdapter(taskAdapter);

        // Must come after taskAdapter is created, because the success callback writes into it.
        loadRedPacketTasks();

		// The large gift dialog is shown for every newSpree value other than 2.
		if(tuition.newSpree != 2){
			showLargeGiftDialog();
		}

		View rankingListBtn = view.findViewById(R.id.llRankingList);
		rankingListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GenericActivity.class);
				Action action = new Action();
				action.type = RankingListFragment.class.getSimpleName();
				intent.putExtra("android.intent.extra.ACTION", action);
				intent.putExtra("android.intent.extra.TITLE_NAME", "");
				a(intent);
			}
		});

		handImage = (ImageView) view.findViewById(R.id.ivRankingHand);
		startHandAnimation();

		return view;
	}

	/**
	 * Rebuilds every view from the current tuition and rebinds the click listeners that depend on
	 * it, so it can be called again after each refresh.
	 */
	private void updateViews() {
		//更新学分
		if(tuition.creditAccount != null && !TextUtils.isEmpty(tuition.creditAccount.amount)){
			// The balance in orange is followed by " / " and the total, for example "120 / 500",
			// shown only when the total amount is non-empty.
			String currentIntegral = CommonUtils.formatNumber(tuition.creditAccount.balance);
			String allIntegral = CommonUtils.formatValue(tuition.creditAccount.amount);
			integralText.setText(Html.fromHtml("<font color='#FFA047'>" + currentIntegral + "</font>" + " / " + allIntegral));
		}

		//更新学费
		if(tuition.moneyAccount != null){
			String rmb = getResources().getString(R.string.rmb);
			moneyText.setText(rmb + tuition.moneyAccount.balance + "");
		}

		if(tuition.packetInfo != null){
			//更新红包等级
			levelText.setText(tuition.packetInfo.packetLevel);

			//更新红包时间和动画状态
			if(tuition.packetInfo.timeRemainder > 0){
				//未准备好
				packetAnimImage.setVisibility(View.GONE);
				levelText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);

				AnimationDrawable ad = (AnimationDrawable) packetAnimImage.getDrawable();
				if(ad != null && ad.isRunning()){
					ad.stop();
				}

				// Cancelling first keeps an earlier timer from ticking into the same views after a
				// refresh.
				if(countDownTimer != null){
					countDownTimer.cancel();
				}

				// Counts down the remaining seconds converted to milliseconds and ticks once per
				// second.
				countDownTimer = new CountDownTimer(tuition.packetInfo.timeRemainder*1000, 1000){
					@Override
					public void onTick(long millisUntilFinished) {
						StringBuilder sb = new StringBuilder();
						// Days are folded into the hour field: 3725 s gives 01:02:05, and 90000000
						// ms gives day 1, hour 1, shown as 25:00:00.
						long day = millisUntilFinished/(24*60*60*1000);
						long hour = (millisUntilFinished - day*(24*60*60*1000))/(60*60*1000);
						long min = (millisUntilFinished - day*(24*60*60*1000) - hour*(60*60*1000))/(60*1000);
						long s = (millisUntilFinished - day*(24*60*60*1000) - hour*(60*60*1000) - min*(60*1000))/1000;
						if(day*24 + hour < 10) sb.append("0");
						sb.append(day*24 + hour).append(":");
						if(min < 10) sb.append("0");
						sb.append(min).append(":");
						if(s < 10) sb.append("0");
						sb.append(s);
						timeText.setText(sb);

						//未准备好点击
						redPacketButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showProducingDialog();
							}
						});
					}

					@Override
					public void onFinish() {
						//准备好了
						packetAnimImage.setVisibility(View.VISIBLE);
						levelText.setVisibility(View.GONE);
						timeText.setVisibility(View.INVISIBLE);
						AnimationDrawable ad = (AnimationDrawable) packetAnimImage.getDrawable();
						ad.start();

						//准备好了点击
						redPacketButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A missing creditAccount skips the check and goes straight to
								// claiming; otherwise a balance below creditNeed shows the
								// not-enough dialog.
								if(tuition.creditAccount != null && tuition.creditAccount.balance < tuition.packetInfo.creditNeed){
									showIntegralNotEnoughDialog();
								} else {
									receiveRedPacket();
								}
							}
						});
					}
				};
				countDownTimer.start();
			} else {
				// A zero or negative remainder means the packet is ready now, so any running
				// countdown is cancelled and the ready state is shown at once.
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				packetAnimImage.setVisibility(View.VISIBLE);
				levelText.setVisibility(View.GONE);
				AnimationDrawable ad = (AnimationDrawable) packetAnimImage.getDrawable();
				ad.start();
				timeText.setVisibility(View.INVISIBLE);

				//准备好了点击
				redPacketButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(tuition.creditAccount != null && tuition.creditAccount.balance < tuition.packetInfo.creditNeed){
							showIntegralNotEnoughDialog();
						} else {
							receiveRedPacket();
						}
					}
				});
			}
		}

		// Opens the packet rules page in GenericWebFragment, passing packetRule as "url".
		instructionText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GenericActivity.class);
				Action action = new Action();
				action.type = GenericWebFragment.class.getSimpleName();
				action.put("url", tuition.packetRule);
				intent.putExtra("android.intent.extra.ACTION", action);
				intent.putExtra("android.intent.extra.TITLE_NAME", "");
				a(intent);
			}
		});

		moneyDesText.setText(tuition.withdrawMemo);

		// When credits fall short, the bracketed parts of creditMemo become red font tags, so
		// "need [50] credits" shows 50 highlighted. Otherwise the brackets are simply removed.
		if(tuition.creditMemo != null && tuition.creditAccount != null && tuition.packetInfo != null && tuition.creditAccount.balance < tuition.packetInfo.creditNeed){
			redPacketTipText.setText(Html.fromHtml(tuition.creditMemo.replace("[", "<font color = '#FA4225'>").replace("]", "</font>")));
		} else if(tuition.creditMemo != null){
			redPacketTipText.setText(tuition.creditMemo.replace("[", "").replace("]", ""));
		}
		updateBullets();
	}

	/**
	 * Joins all bullet strings into one line separated by a run of spaces, or hides the notice bar
	 * when there are none.
	 */
	private void updateBullets(){
		if(tuition.bullets != null && tuition.bullets.content != null && tuition.bullets.content.length > 0){
			noticeLayout.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			for(int i=0, length=tuition.bullets.content.length; i<length; i++){
				sb.append(tuition.bullets.content[i]);
				if(i < length - 1) sb.append("             ");
			}
			noticeText.setText(sb);
			// Selection is turned on here and in K and off in L, keeping the notice text's
			// selected state in step with those calls.
			noticeText.setSelected(true);
		} else {
			noticeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected Serializable loadData(Serializable params) throws Exception{
		return DataManager.getTuition();
	}
	
	@Override
	protected void setupEmptyView(LinearLayout view) {
	}
	
	/**
	 * 领取红包
	 */
	private void receiveRedPacket(){
		final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
		dialog.show();

		com.quavilio.http.HttpClient.getInstance().request("http://client.api.app.example/v20/packet/detail", null, null, new HttpCallback() {
			@Override
			public void onFailure(Exception e) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String str) throws Exception {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				JSONObject jo = new JSONObject(str);
				JSONObject data = jo.getJSONObject("data");

				String money = data.getString("money");
				showReceivedDialog(money);
			}
		});
	}

    /**
     * 请求红包任务数据
     */
    private void loadRedPacketTasks(){
        com.quavilio.http.HttpClient.getInstance().request("http://client.api.app.example/v20/packetTask/myTask", null, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(String str) throws Exception {
                JSONObject jo = new JSONObject(str);
                JSONObject data = jo.getJSONObject("data");
                String tasksJson = data.getString("tasks");

                List<com.telvara.manager.entity.TuitionRedPacketTask> list = new Gson()
                        .fromJson(tasksJson, new TypeToken<ArrayList<com.telvara.manager.entity.TuitionRedPacketTask>>(){}.getType());
                // A null or empty task array returns early and leaves the existing items
                // untouched.
                if(list == null || list.isEmpty()) return;

                taskAdapter.setRefresh(true);
                List<ListItem> items = new ArrayList<>();
                for(int i=0, size=list.size(); i<size; i++){
                    // Each task entity is wrapped in a TuitionRedPacketTaskItem with a second
                    // argument of 0, keeping the server's order.
                    items.add(new TuitionRedPacketTaskItem(list.get(i), 0));
                }
                taskAdapter.setItems(items);
            }
        });
    }

	/**
	 * 打开红包
	 */
	private void openRedPacket(){
		final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
		dialog.show();
		com.quavilio.http.HttpClient.getInstance().request("http://client.api.app.example/v20/packet/open", null, null, new HttpCallback() {
			@Override
			public void onFailure(Exception e) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String str) throws Exception {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}

				JSONObject jo = new JSONObject(str);
				int status_code = jo.getInt("status_code");
				// status_code 0 means the request succeeded; then a data.status of 2 means the
				// packet was opened.
				if(status_code == 0){
					JSONObject data = jo.getJSONObject("data");
					int status = data.getInt("status");
					if(status == 2){
						// Shows the spinner and refetches so balances and countdown reflect the
						// opened packet.
						swipeLayout.setRefreshing(true);
						onRefresh();

						cashPacketAnimImage.setVisibility(View.VISIBLE);
						cashPacketImage.setVisibility(View.GONE);
						AnimationDrawable ad = (AnimationDrawable) cashPacketAnimImage.getDrawable();
						ad.start();
						// After 930 ms the static cash image replaces the animated one, ending the
						// visible animation.
						cashPacketAnimImage.postDelayed(new Runnable() {
							@Override
							public void run() {
								cashPacketAnimImage.setVisibility(View.GONE);
								cashPacketImage.setVisibility(View.VISIBLE);
							}
						}, 930);

					} else {
						Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
					}
				} else {
					// On a nonzero status_code the server's message is shown.
					String message = jo.getString("message");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 领取红包完成对话框
	 */
	private void showReceivedDialog(String money){
		final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
		dialog.setContentView(R.layout.dialog_receive_red_packet);
		dialog.show();
		TextView amountText = (TextView) dialog.findViewById(R.id.tvMoney);
		amountText.setText(money + "");
		dialog.findViewById(R.id.btnDo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				openRedPacket();
			}
		});
	}

	/**
	 * Fixed-width, non-cancellable dialog showing newSpreeImg; its only button closes it and opens
	 * CouponFragment.
	 */
	private void showLargeGiftDialog(){
		final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
		dialog.setContentView(R.layout.dialog_large_gift);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
		window.setAttributes(lp);
		dialog.show();
		// Outside touches and back presses are blocked, so the action button is the only way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		CommonUtils.loadImage((SimpleDraweeView) dialog.findViewById(R.id.ivIcon), tuition.newSpreeImg);

		dialog.findViewById(R.id.btnAction).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), GenericActivity.class);
				intent.putExtra("android.intent.extra.TITLE_NAME", "");
				Action action = new Action();
				action.type = CouponFragment.class.getSimpleName();
				intent.putExtra("android.intent.extra.ACTION", action);
				a(intent);
			}
		});
	}

	/**
	 * 红包生产中对话框
	 */
	private void showProducingDialog(){
		final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
		dialog.setContentView(R.layout.dialog_producing_tuition);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
		window.setAttributes(lp);
		dialog.show();
		dialog.findViewById(R.id.btnAction).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 领取条件不足对话框
	 */
	private void showIntegralNotEnoughDialog(){
		final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
		dialog.setContentView(R.layout.dialog_integral_not_enough);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
		window.setAttributes(lp);
		dialog.show();
		dialog.findViewById(R.id.btnKnow).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onRefresh() {
		com.quavilio.http.HttpClient.getInstance().request("http://client.api.app.example/v20/packet/main", null, null, new HttpCallback() {
			@Override
			public void onFailure(Exception e) {
				if(swipeLayout != null && swipeLayout != null && swipeLayout.isRefreshing()){
					swipeLayout.setRefreshing(false);
				}
			}
			
			@Override
			public void onSuccess(String str) throws Exception {
				if(swipeLayout != null){
					if(swipeLayout != null && swipeLayout.isRefreshing()){
						swipeLayout.setRefreshing(false);
					}
					// The response envelope is parsed generically and only its data field is kept
					// as the new tuition.
					Response<Tuition> response = new Gson().fromJson(str, new com.google.gson.reflect.TypeToken<Response<Tuition>>(){}.getType());
					tuition = response.data;
					updateViews();
				}
			}
		});

        // Runs regardless of the main request's outcome, since the two requests are independent.
        loadRedPacketTasks();

	}

	/**
	 * Replaces any hand animator that is running with a new one on handImage's translationX from 0
	 * to 25, with 400 and 2 and -1 passed to its setup calls. Its start is deferred 500 ms through
	 * handImage.postDelayed.
	 */
	private void startHandAnimation(){
		if(handImage != null){
			// The old animator is ended and dropped before the field is reassigned, so two never
			// drive the hand at once.
			if(handAnimator != null && handAnimator.f()){
				handAnimator.b();
				handAnimator = null;
			}
			handAnimator = l.a(handImage, "translationX", new float[]{0f, 25f});
			handAnimator.a_(400);
			handAnimator.a(new AccelerateDecelerateInterpolator());
			handAnimator.b(2);
			handAnimator.a(-1);
			handImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					handAnimator.a();
				}
			}, 500);
		}
	}

    /***************************刷新事件***********************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Delivered on the main thread, so the views can be touched directly; shows the spinner,
        // then refreshes.
        swipeLayout.setRefreshing(true);
        onRefresh();
    }
    /***************************刷新事件***********************/

	@Override
	public void K() {
		super.K();
		// Restores the notice selection and restarts the hand animator, undoing what L clears.
		if(noticeText != null){
			noticeText.setSelected(true);
		}
		startHandAnimation();
	}

	@Override
	public void L() {
		super.L();
		if(noticeText != null){
			noticeText.setSelected(false);
		}
		// The running hand animator is ended, and the view's own animation is cleared below.
		if(handAnimator != null && handAnimator.f()){
			handAnimator.b();
			handAnimator.z();
		}
		if(handImage != null){
			handImage.clearAnimation();
		}
	}

    @Override
    public void j() {
        super.j();
        // Undoes the registration from createView and stops the countdown so its callbacks no
        // longer touch the views.
        EventBus.getDefault().unregister(this);
		if(countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if(handAnimator != null && handAnimator.f()){
			handAnimator.b();
		}

    }
}
