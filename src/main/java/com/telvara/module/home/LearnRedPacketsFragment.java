/*
 * Shows the learn-and-earn red packet screen: a background load fetches the packet info, plus its
 * phases once the packet has been received, and the view builder turns that result into the
 * amount, card badge, reminder toggle, scrolling bullet comments and one pager page per phase. If
 * the packet has not been received, a dialog offers to receive it, and accepting runs an async
 * task that receives it, fetches the phases and fills the pager. Swiping to a page whose phase has
 * no tasks yet posts a form request and binds the first phase with tasks into that page's
 * fragment. The info object in redPacketInfo is shared by every handler, and its card count
 * changes through card-used events received over EventBus.
 */
package com.telvara.module.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpManager;
import com.quavilio.util.AsyncWeakTask;
import com.quavilio.util.DisplayUtils;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.adapter.FragmentPagerAdapterImpl;
import com.telvara.manager.DataManager;
import com.telvara.manager.event.CardUsedEvent;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.RedPacketInfo;
import com.telvara.manager.entity.RedPacketPhase;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseFragment;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.GenericWebFragment;
import com.telvara.module.mine.CashWalletFragment;
import com.telvara.util.ArgumentUtils;
import com.telvara.util.BKPrefUtil;
import com.telvara.util.LoadingDialogUtil;
import com.telvara.util.ShareDialog;
import com.telvara.widgets.DanmakuCacheStuffer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学习领红包
 */
public class LearnRedPacketsFragment extends BaseLoadFragment {

    /**
     * Set only on the non-80004 branch of onCreateViewCompletely; loadPhasesAsync takes the pager
     * from its task arguments instead.
     */
    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    private TextView cardNumText;
    private TextView moneyText;

    /**
     * Assigned from the background load result in onCreateViewCompletely; every click handler, the
     * danmaku setup and the event handler read it afterwards, so they assume the view has been
     * built.
     */
    private RedPacketInfo redPacketInfo;
    /**
     * Nulled in onDestroy, and the bullet thread checks for that null to stop adding items after
     * the fragment is gone.
     */
    private DanmakuView danmakuView;
    /**
     * Created only when there are bullet entries; startBulletAnimation uses its factory to build
     * each item.
     */
    private DanmakuContext danmakuContext;
    /**
     * Replaced each time the pager is filled, in onCreateViewCompletely or in loadPhasesAsync; the
     * page listener and the form response both look up page fragments through it, and the form
     * response does nothing while it is null.
     */
    private FragmentPagerAdapterImpl pagerAdapter;

    /**
     * Left empty, so a null load result draws nothing extra into the layout.
     */
    @Override
    protected void onResultIsNull(final LinearLayout layout) {
        // do nothing
    }

    /**
     * The share button belongs to the host activity, so it is set up here rather than in the
     * fragment's view.
     */
    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
        final ImageButton btnRight = (ImageButton) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.btn_share_black);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored until the load has finished and redPacketInfo holds the
                // share title, content and URL.
                if (redPacketInfo != null) {
                    final Share share = new Share();
                    share.title = redPacketInfo.shareTitle;
                    share.content = redPacketInfo.shareContent;
                    share.shareUrl = redPacketInfo.shareUrl;
                    new ShareDialog(getActivity(), share).show();
                }
            }
        });
    }

    /**
     * Runs off the main thread. Phases are fetched only when isReceive is 1; otherwise
     * packetPhases keeps whatever the info call returned, and the view later shows the receive
     * dialog instead of pages.
     */
    @Override
    protected Serializable doBackgroundLoad(Serializable params) throws Exception {
        final RedPacketInfo info = DataManager.getRedPacketInfo();
        // A null info from getRedPacketInfo would throw here and fail the load.
        if (info.isReceive == 1) {
            info.packetPhases = DataManager.getRedPacketPhases(null);
        }
        return info;
    }

    /**
     * Builds the view from the load result: the 80004 status shows a message dialog that closes
     * the screen when dismissed, and any other status fills every widget.
     */
    @Override
    protected View onCreateViewCompletely(Serializable result, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before any branch, including the 80004 early-close path, so the unregister in
        // onDestroy has a matching registration.
        EventBus.getDefault().register(this); //注册EventBus
        final View view = inflater.inflate(R.layout.fragment_learn_red_packets, null);

        redPacketInfo = (RedPacketInfo) result;

        // The dialog's dismiss listener is attached after show(), and dismissing by any means,
        // button or otherwise, calls finish().
        if (redPacketInfo.status_code == 80004) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(redPacketInfo.status_message)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).show();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            final TextView remindView = (TextView) view.findViewById(R.id.tvRemind);
            // The reminder flag defaults to true when the key was never stored, so the first visit
            // shows the open icon.
            final boolean isOpenRemind = ArgumentUtils.getBoolean("configure_remind_sign", true);
            if (isOpenRemind) {
                remindView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.remind_sign_open), null);
            } else {
                remindView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.remind_sign_close), null);
            }

            moneyText = (TextView) view.findViewById(R.id.tvMoney);
            final TextView textView = (TextView) view.findViewById(R.id.tvCheckInstruction);
            // moneyText must be assigned before this call, because updateMoneyText writes into it.
            updateMoneyText();
            final String memo = redPacketInfo.amountMemo;
            textView.setText(memo);

            remindView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The stored flag is read again on each click rather than the outer
                    // isOpenRemind captured at build time, so repeated clicks keep toggling: open
                    // becomes close and back.
                    final boolean isOpenRemind = ArgumentUtils.getBoolean("configure_remind_sign", true);
                    if (!isOpenRemind) {
                        final Drawable drawable = getResources().getDrawable(R.drawable.remind_sign_open);
                        remindView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    } else {
                        final Drawable drawable = getResources().getDrawable(R.drawable.remind_sign_close);
                        remindView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                    // The icon change above and this write both invert the same value, so the
                    // stored flag and the drawable stay in step.
                    ArgumentUtils.setBoolean("configure_remind_sign", !isOpenRemind);
                }
            });

            final TextView withdrawCashText = (TextView) view.findViewById(R.id.btnWithdrawCash);
            withdrawCashText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), GenericActivity.class);
                    final Action action = new Action();

                    //学霸基本信息
                    action.put("PersonalInfoBody", BKPrefUtil.getPersonalInfo());

                    // The target fragment is chosen by its simple class name carried in the
                    // Action, together with the personal info put under PersonalInfoBody.
                    action.type = CashWalletFragment.class.getSimpleName();
                    intent.putExtra("android.intent.extra.ACTION", action);

                    //设置标题名称
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");

                    startActivity(intent);
                }
            });

            cardNumText = (TextView) view.findViewById(R.id.tvCardNum);
            final TextView ruleText = (TextView) view.findViewById(R.id.btnRule);
            final TextView cardText = (TextView) view.findViewById(R.id.btnCard);

            // The badge is hidden for zero or negative counts and capped at 99 text, e.g. 150
            // cards shows 99 and 7 shows 7; onCardCountChanged repeats the same rule.
            if (redPacketInfo.cardCount > 0) {
                cardNumText.setVisibility(View.VISIBLE);
                if (redPacketInfo.cardCount > 99) {
                    cardNumText.setText("99");
                } else {
                    cardNumText.setText(String.valueOf(redPacketInfo.cardCount));
                }
            } else {
                cardNumText.setVisibility(View.GONE);
            }

            ruleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), GenericActivity.class);
                    final Action action = new Action();
                    action.type = GenericWebFragment.class.getSimpleName();
                    action.put("url", redPacketInfo.taskRule);
                    intent.putExtra("android.intent.extra.ACTION", action);

                    //设置标题名称
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");

                    startActivity(intent);
                }
            });

            cardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showNoCardDialog();
                }
            });

            // The pager and dots are looked up on both receive states, so the listener is attached
            // before any adapter is set.
            viewPager = (ViewPager) view.findViewById(R.id.pager);
            pointsLayout = (LinearLayout) view.findViewById(R.id.llPoints);
            // The listener reads pagerAdapter on each page change, so it works with whichever
            // adapter is current, including the one set later by loadPhasesAsync.
            setPageChangeListener(viewPager);

            //弹幕
            danmakuView = (DanmakuView) view.findViewById(R.id.danMaView);

            // Must follow the danmakuView lookup; initDanmaku returns early when there are no
            // bullets and skips view setup when the view is null.
            initDanmaku();

            // Page to open first; stays 0 unless some phase is flagged current.
            int tagPosition = 0;
            // An unreceived packet gets only the receive dialog here; its pages are built later by
            // loadPhasesAsync.
            if (redPacketInfo.isReceive == 0) { //未领取
                showRedPacketDialog();
            } else { //已经领取
                if (isOpenRemind) {
                    ArgumentUtils.setBoolean("configure_remind_sign", true);
                }
                // With no phases the pager is left without an adapter and the dots stay hidden.
                if (redPacketInfo.packetPhases == null || redPacketInfo.packetPhases.isEmpty()) {
                    return view;
                }

                final int size = redPacketInfo.packetPhases.size();
                // Dots appear only for two or more phases; a single phase shows no indicator.
                if (size > 1) {
                    pointsLayout.setVisibility(View.VISIBLE);
                }

                final List<BaseFragment> fragments = new ArrayList<>();
                RedPacketPhase redPacketPhase;
                for (int i = 0; i < size; i++) {
                    redPacketPhase = redPacketInfo.packetPhases.get(i);
                    // Each phase gets the packet's card count copied in, since the count is kept
                    // on the info object, not on the phases.
                    redPacketPhase.cardCount = redPacketInfo.cardCount;
                    final RedPacketsFragment fragment = new RedPacketsFragment();

                    final Action action = new Action();
                    // Phases without tasks get an Action with no RedPacketPhase entry;
                    // onPageSelected treats that missing entry as the signal to load the phase's
                    // form.
                    if (redPacketPhase.tasks != null && !redPacketPhase.tasks.isEmpty()) {
                        action.put("RedPacketPhase", redPacketPhase);
                    }
                    fragment.setSerializable(action);

                    fragments.add(fragment);
                    // If several phases are flagged current, the last one wins: for flags 0,1,1
                    // the pager opens at index 2.
                    if (redPacketPhase.isCurrent == 1) {
                        tagPosition = i;
                    }

                    // One dot is added per phase, in order, so dot i lines up with page i for the
                    // highlight loop in onPageSelected.
                    if (size > 1) {
                        final ImageView imageView = new ImageView(getActivity());
                        pointsLayout.addView(imageView);
                        // The params are cast to LinearLayout.LayoutParams; this relies on addView
                        // having given the child params from pointsLayout, which is why addView
                        // comes first.
                        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.setMargins(DisplayUtils.dp2px(getActivity(), 6), 0, 0, 0);
                        layoutParams.height = DisplayUtils.dp2px(getActivity(), 5);
                        layoutParams.width = DisplayUtils.dp2px(getActivity(), 5);
                        imageView.setLayoutParams(layoutParams);
                        // The first dot starts highlighted; after that, onPageSelected updates the
                        // highlight when the page changes.
                        if (i == 0) {
                            imageView.setImageResource(R.drawable.learn_red_packets_check_point_shape);
                        } else {
                            imageView.setImageResource(R.drawable.learn_red_packets_uncheck_point_shape);
                        }
                    }
                }

                // Child fragment manager is used because the pages are nested inside this
                // fragment.
                pagerAdapter = new FragmentPagerAdapterImpl(getChildFragmentManager(), fragments);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(tagPosition);
            }
        }
        return view;
    }

    /**
     * On each selection it lazily loads a phase that has no tasks yet and moves the dot highlight
     * to the selected position.
     */
    private void setPageChangeListener(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The page fragment's Action is expected to be present; pages built by this class
                // always get one set before being added.
                final BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                final Action action = (Action) fragment.getSerializable();
                //检测当前期的包含任务的数据是否存在
                RedPacketPhase redPacketPhase = (RedPacketPhase) action.get("RedPacketPhase");
                // A missing entry means the phase was added without tasks, so its formId is taken
                // from redPacketInfo.packetPhases at the same index and loaded.
                if (redPacketPhase == null) { //不存在就去查找
                    final ArrayList<RedPacketPhase> packetPhases = redPacketInfo.packetPhases;
                    // Guards against positions beyond the stored phases list, which can happen
                    // when the adapter was built from a separately fetched list.
                    if (packetPhases != null && position < packetPhases.size()) {
                        redPacketPhase = packetPhases.get(position);
                        loadPhaseForm(position, redPacketPhase.formId);
                    }
                }

                // When there are no dots, for example a single phase, the count is 0 and nothing
                // changes.
                final int count = pointsLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    final ImageView imageView = (ImageView) pointsLayout.getChildAt(i);
                    if (position == i) {
                        imageView.setImageResource(R.drawable.learn_red_packets_check_point_shape);
                    } else {
                        imageView.setImageResource(R.drawable.learn_red_packets_uncheck_point_shape);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    /**
     * Sets up the danmaku context and prepares the view with an empty parser; items are added only
     * at runtime by startBulletAnimation, which the prepared callback starts.
     */
    public void initDanmaku() {
        // Without bullet entries neither danmakuContext nor the view callback is set up, so the
        // view is never prepared and onPause and onResume skip it.
        if (redPacketInfo.bulletInfo == null || redPacketInfo.bulletInfo.isEmpty()) {
            return;
        }

        // 设置最大显示行数
        final HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Maps are keyed by danmaku type: type 1 is limited to 2 lines, and types 1 and 5 are put
        // in the overlap map.
        maxLinesPair.put(1, 2);
        // 设置是否禁止重叠
        final HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        // Settings are chained on the new context before prepare, since the view takes the context
        // at prepare time.
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, 1.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .setCacheStuffer(new DanmakuCacheStuffer(), null)
                .preventOverlapping(overlappingEnablePair);

        if (danmakuView != null) {
            // prepared() fires once the view is ready; only then is it started and the bullet
            // thread launched, so bullets are never added to an unprepared view.
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    danmakuView.start();
                    startBulletAnimation();
                }

                @Override
                public void updateTimer(final DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(final BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }
            });
            // The parser returns an empty collection, so the view begins with no items and shows
            // only what the bullet thread adds.
            final BaseDanmakuParser parser = new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            };
            danmakuView.enableDanmakuDrawingCache(true);
            danmakuView.prepare(parser, danmakuContext);
        }
    }

    /**
     * Feeds each bullet entry into the view from a worker thread, one per second and in list
     * order, e.g. three entries appear at roughly 0s, 1s and 2s.
     */
    private void startBulletAnimation() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity check happens once before the loop; inside the loop both the view
                // and the activity are checked again before each add.
                if (getActivity() != null) {
                    // Reads the size once, so entries added to the list during the run are not
                    // shown.
                    final int size = redPacketInfo.bulletInfo.size();
                    for (int i = 0; i < size; i++) {
                        RedPacketInfo.BulletInfo bulletInfo = redPacketInfo.bulletInfo.get(i);
                        final BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1); //从右向左滚动弹幕

                        danmaku.text = bulletInfo.memo;
                        danmaku.padding = DisplayUtils.dp2px(Tools.getContext(), 2);
                        danmaku.textSize = DisplayUtils.sp2px(Tools.getContext(), 12);
                        danmaku.textColor = Color.WHITE;
                        // Copied to a local so the null check and the later calls use the same
                        // reference, even if onDestroy nulls the field meanwhile.
                        final DanmakuView view = danmakuView;
                        if (view == null || getActivity() == null) {
                            return;
                        }
                        // Stamped with the view's current time so each item starts scrolling right
                        // away instead of waiting for a later timeline point.
                        danmaku.setTime(view.getCurrentTime()); //设置当前弹幕时间
                        view.addDanmaku(danmaku); //发送弹幕

                        // Returns after the last add so the thread does not sleep one extra second
                        // before ending.
                        if (i == size - 1) {
                            return;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Writes the amount, or "0" when it is null or empty, into moneyText, with an absolute size
     * span on the builder's final character.
     */
    private void updateMoneyText() {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(redPacketInfo.amount)) {
            builder.append(redPacketInfo.amount);
        } else {
            builder.append("0");
        }

        // The span below is placed by position, from length minus 1 to length, so it covers
        // whichever character is last after this append.
        builder.append("");
        // With a non-empty builder the range is at least one character, so the indexes stay valid
        // even when the amount was empty and "0" was used.
        builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_size_twenty)),
                builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneyText.setText(builder);
    }

    /**
     * 显示领取红包对话框
     */
    private void showRedPacketDialog() {
        // Width is taken from a dimension resource and applied through the window attributes so
        // the dialog does not use the default width.
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_red_packet);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
        window.setAttributes(attributes);
        dialog.show();
        // Outside taps are blocked and the back key is handled below, so the only ways out are
        // receiving the packet or leaving the screen.
        dialog.setCanceledOnTouchOutside(false);

        final TextView msgText = (TextView) dialog.findViewById(R.id.tvContent);
        if (!TextUtils.isEmpty(redPacketInfo.redPacketShow)) {
            msgText.setText(redPacketInfo.redPacketShow);
        }
        final Button okButton = (Button) dialog.findViewById(R.id.btnOK);
        final View cancelButton = dialog.findViewById(R.id.ivCancel);
        // Accepting dismisses first, then starts the receive-and-load task, which shows its own
        // loading dialog.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                loadPhasesAsync();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Back closes the dialog and the screen; returning true consumes the key so the default
        // cancel does not also run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 显示补领卡对话框
     */
    private void showNoCardDialog() {
        // Same window sizing as the receive dialog; both buttons only dismiss it.
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_not_card);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
        window.setAttributes(attributes);
        dialog.show();

        final ImageView imageView = (ImageView) dialog.findViewById(R.id.ivIcon);
        final TextView msgText = (TextView) dialog.findViewById(R.id.tvTitle);
        final Button okButton = (Button) dialog.findViewById(R.id.btnOK);
        final View cancelButton = dialog.findViewById(R.id.ivCancel);

        // Zero or negative counts show the no-card icon and message; positive counts show the
        // have-card icon and the count.
        if (redPacketInfo.cardCount <= 0) {
            imageView.setImageResource(R.drawable.dialog_not_card_icon);
            msgText.setText("oops..\n" + "您还没有补领卡");
        } else {
            imageView.setImageResource(R.drawable.dialog_have_card_icon);
            msgText.setText("" + String.valueOf(redPacketInfo.cardCount) + "");
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 领取红包后异步加载任务
     */
    private void loadPhasesAsync() {
        // The loading dialog is created outside the task so onPreExecute, the result path and the
        // exception path all dismiss the same instance.
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "");

        // The activity and pager are handed to the task; its callbacks read them back as args[0]
        // and args[1].
        new AsyncWeakTask<String, Object, Object>(getActivity(), viewPager) {

            @Override
            protected void onPostExecute(final Object[] args, final Object result) {
                onPhasesLoaded(args, (ArrayList) result);
            }

            @Override
            protected Object doInBackgroundImpl(final String... params) throws Exception {
                return fetchPhases(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            // Receives the packet first and fetches phases only if that call succeeded.
            protected ArrayList<RedPacketPhase> fetchPhases(final String... args) throws Exception {
                final Response response = DataManager.receiveRedPacket();
                // A nonzero status aborts the task and carries the status code as the exception
                // message, which onException compares against known codes.
                if (response.status_code != 0) {
                    throw new NullPointerException(String.valueOf(response.status_code));
                }
                return DataManager.getRedPacketPhases(null);
            }

            // Rebuilds the pager from the fetched phases, replacing pagerAdapter, and stores true
            // for the reminder flag.
            protected void onPhasesLoaded(final Object[] arrayOfParams, final ArrayList<RedPacketPhase> result) {
                super.onPostExecute(arrayOfParams, result);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Uses the pager passed to the task rather than the viewPager field.
                final ViewPager vPager = (ViewPager) arrayOfParams[1];
                final List<BaseFragment> fragments = new ArrayList<>();
                // Only phases that have tasks get a page here, so phases without tasks are not
                // shown at all on this path.
                for (final RedPacketPhase redPacketPhase : result) {
                    redPacketPhase.cardCount = redPacketInfo.cardCount;
                    final RedPacketsFragment fragment = new RedPacketsFragment();
                    if (redPacketPhase.tasks != null && !redPacketPhase.tasks.isEmpty()) {
                        final Action action = new Action();
                        action.put("RedPacketPhase", redPacketPhase);

                        fragment.setSerializable(action);
                        fragments.add(fragment);
                    }
                }

                // Dots in pointsLayout are not touched here, so after receiving, the indicator
                // stays as the view built it.
                pagerAdapter = new FragmentPagerAdapterImpl(getChildFragmentManager(), fragments);
                vPager.setAdapter(pagerAdapter);

                //开启领学币输入提醒
                ArgumentUtils.setBoolean("configure_remind_sign", true);
            }

            @Override
            protected void onException(final Object[] args, final Exception e) {
                super.onException(args, e);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // args[0] is the activity given to the task constructor, used as the toast
                // context.
                final Context context = (Context) args[0];
                final String errorCode = e.getMessage();
                // Codes arrive as the exception message text, so a failure from elsewhere, such as
                // a network error, will not match either code.
                if ("50027".equals(errorCode)) {
                    Toast.makeText(context, "没有这一期的任务数据清单", Toast.LENGTH_SHORT).show();
                } else if ("50026".equals(errorCode)) {
                    Toast.makeText(context, "账户身份权限不够", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute(new String[]{""});
    }

    /**
     * ViewPager滑动时加载该期任务数据
     *
     * @param position 当前页数
     * @param formId   需要加载的formId
     */
    private void loadPhaseForm(final int position, final String formId) {
        // Shown before the request and dismissed in both callbacks, so it closes whether the post
        // succeeds or fails.
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "");
        dialog.show();
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // An empty or null formId sends no formId parameter at all, rather than an empty value.
        if (!TextUtils.isEmpty(formId)) {
            params.put("formId", formId);
        }

        final HttpManager httpManager = HttpManager.getInstance();
        httpManager.doAsynPost("http://client.api.service.example/v1.9/task/taskForm/list", params, null, new HttpCallback() {
            @Override
            public void onFailure(final Exception error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onResponse(final String result) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Without an adapter there is no page to bind into, so the parsed response is
                // ignored.
                if (pagerAdapter == null)
                    return;

                // The generic TypeToken keeps the list element type, so data is parsed as
                // RedPacketPhase objects and not as plain maps.
                final Gson gson = new Gson();
                final Type type = new TypeToken<Response<ArrayList<RedPacketPhase>>>() {
                }.getType();
                final Response response = gson.fromJson(result, type);
                // The page is looked up by the position captured when the request was made, not by
                // the page shown when the response arrives.
                final RedPacketsFragment fragment = (RedPacketsFragment) pagerAdapter.getItem(position);
                final ArrayList<RedPacketPhase> redPacketPhases = (ArrayList<RedPacketPhase>) response.data;
                // An empty or missing data list leaves the page unchanged, still without a
                // RedPacketPhase entry, so selecting it again repeats the request.
                if (redPacketPhases == null || redPacketPhases.isEmpty()) {
                    return;
                }

                // Only the first phase with tasks is used; the break skips the rest, e.g. for
                // phases A (no tasks), B and C, only B is bound.
                for (final RedPacketPhase redPacketPhase : redPacketPhases) {
                    redPacketPhase.cardCount = redPacketInfo.cardCount;
                    if (redPacketPhase.tasks != null && !redPacketPhase.tasks.isEmpty()) {
                        //保存任务清单到Fragment
                        final Action action = (Action) fragment.getSerializable();
                        action.put("RedPacketPhase", redPacketPhase);

                        //绑定任务清单且刷新
                        fragment.bindPhase(redPacketPhase);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 更新补领卡拥有张数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardCountChanged(final CardUsedEvent event) {
        // Each event counts one card as used; the badge then follows the same rule as the initial
        // build, hidden at 0 or below and capped at 99 text.
        redPacketInfo.cardCount--;
        if (redPacketInfo.cardCount > 0) {
            cardNumText.setVisibility(View.VISIBLE);
            if (redPacketInfo.cardCount > 99) {
                cardNumText.setText("99");
            } else {
                cardNumText.setText(String.valueOf(redPacketInfo.cardCount));
            }
        } else {
            cardNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Pausing only a prepared view avoids calls on a view that never got bullet data.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    /**
     * Resumes only a view that is both prepared and paused, matching what onPause left.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    /**
     * Releasing and nulling the view also makes a running bullet thread stop at its next null
     * check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }

        // Unregistered last; registration happened in onCreateViewCompletely, so event delivery
        // stops here.
        EventBus.getDefault().unregister(this);
    }
}
