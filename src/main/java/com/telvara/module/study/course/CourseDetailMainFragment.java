/*
 * Shows a course screen and drives its apply bar. loadData fetches a CourseDetail by course id,
 * and onCreateView puts CourseDetailFragment and CourseDetailFragment2 into two containers of a
 * DragLayout, wires the share button and builds the bottom bar. For batch-payment courses the bar
 * runs a sequence: loadBatchPlans fetches and caches the plans, showBatchDialog stores the
 * confirmed plan's id in selectedPlanId, and submitBatchOrder posts the order. From the reply's
 * isNew and status values it then either goes through showPayTipDialog or opens openOrderPage
 * directly. For other courses the button calls DataManager.applyCourse, an ApplyEvent marks the
 * button as applied, and a PaySuccessEvent triggers reload.
 */
package com.telvara.module.study.course;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpManager;
import com.quavilio.http.RequestCallback;
import com.quavilio.util.DisplayUtil;
import com.quavilio.util.Preferences;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.verticalslide.DragLayout;
import com.telvara.R;
import com.telvara.item.BatchPlanItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.event.ApplyEvent;
import com.telvara.manager.event.PaySuccessEvent;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.BatchPlan;
import com.telvara.manager.entity.CourseDetail;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Share;
import com.telvara.module.BaseLoadFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.BatchDetailFragment;
import com.telvara.module.study.BatchApplyFragment;
import com.telvara.util.DialogHelper;
import com.telvara.util.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CourseDetailMainFragment extends BaseLoadFragment {

    /**
     * The loaded course. Its isChoiceBatch flag is set to true here once a plan is confirmed, and
     * that flag decides what the apply button and the dialog's OK button do.
     */
    private CourseDetail courseDetail;

    private DragLayout dragLayout;

    private Button applyButton;

    private View bottomLayout, batchRow, batchInfoLayout, batchArrow;

    private TextView batchMoneyText, batchDateText, batchPayInsText;

    /**
     * Comes from the order reply; 0 routes through the pay tip dialog, and any other value opens
     * the order page directly.
     */
    private int isNew;

    /**
     * Id of the plan last confirmed in the batch dialog, or null before any is confirmed. It is
     * sent with the order and used to re-check the matching plan when the cached list is shown
     * again.
     */
    private String selectedPlanId;

    /**
     * Plans from the first successful request, cached so later openings of the dialog skip the
     * network. It stays null if the reply is an error or empty.
     */
    private ArrayList<BatchPlan> batchPlans;

    /**
     * Comes from the order reply and must be set before openOrderPage runs, since that method
     * reads it to choose the page and its title.
     */
    private int batchStatus;

    @Override
    protected View onCreateView(Serializable serializable, LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Cast to CourseDetail, the type loadData returns.
        courseDetail = (CourseDetail) serializable;

        EventBus.getDefault().a(this);

        View mainView = inflater.inflate(R.layout.fragment_course_detail_main, null);
        setupBottomBar(mainView, courseDetail);

        // Both child fragments receive this same CourseDetail instance.
        CourseDetailFragment courseDetailFragment = new CourseDetailFragment();
        courseDetailFragment.setData(courseDetail);

        CourseDetailFragment2 courseDetailFragment2 = new CourseDetailFragment2();
        courseDetailFragment2.setData(courseDetail);

        v().beginTransaction().a(R.id.first, courseDetailFragment).a(R.id.second, courseDetailFragment2).h();

        dragLayout = (DragLayout) mainView.findViewById(R.id.dragLayout);
        dragLayout.setNextPageListener(null);

        // The share button is looked up in the host activity's view, not this fragment's layout,
        // so the activity must contain R.id.btnRight or the next line throws.
        View btnRight = getActivity().findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share is recorded when the dialog opens, not after the user picks a target.
                showShareDialog(courseDetail);
                DataManager.recordShare();
            }
        });

        return mainView;
    }

    @Override
    protected void addHeader(LinearLayout list) {
    }

    /**
     * Returns true when the DragLayout has not been built or is already on page 1. Otherwise it
     * starts a scroll back to the first page and returns false.
     */
    public boolean closeDragIfOpen() {
        if (dragLayout != null && dragLayout.getCurPosition() != 1) {
            dragLayout.scrollToFirstPage();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected Serializable loadData(Serializable param) throws Exception {
        // The load parameter is the course id. It is copied onto the fetched detail because the
        // plan, order and course comment requests all read courseId from it.
        String courseId = (String) param;
        CourseDetail courseDetail = DataManager.getCourseDetail(courseId);
        courseDetail.courseId = courseId;
        return courseDetail;
    }

    private void setupBottomBar(View mainView, final CourseDetail courseDetail) {
        bottomLayout = mainView.findViewById(R.id.llBottom);
        applyButton = (Button) mainView.findViewById(R.id.btnApply);

        // User types 3 and 4 get no bottom bar. The layout is hidden and no batch views or
        // listeners are bound, so those fields stay null for them.
        int userType = Preferences.getInt("user_type");
        if (userType != 3 && userType != 4) {

            batchRow = mainView.findViewById(R.id.rlBatch);
            batchInfoLayout = mainView.findViewById(R.id.llBatchInfo);
            batchMoneyText = (TextView) mainView.findViewById(R.id.tvBatchMoney);
            batchDateText = (TextView) mainView.findViewById(R.id.tvBatchDate);
            batchArrow = mainView.findViewById(R.id.ivBatchArrow);
            batchPayInsText = (TextView) mainView.findViewById(R.id.tvBatchPayIns);

            // Batch course: the row starts with the pay instruction shown and the plan summary and
            // arrow hidden. The OK handler in showBatchDialog swaps these once a plan is
            // confirmed.
            if (courseDetail.isBatch == 1) {
                batchRow.setVisibility(View.VISIBLE);
                batchInfoLayout.setVisibility(View.GONE);
                batchArrow.setVisibility(View.GONE);
                batchPayInsText.setVisibility(View.VISIBLE);
                applyButton.setText("");

                // The arrow reopens the plan list; it only becomes visible after a plan is
                // confirmed.
                batchArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBatchPlans();
                    }
                });
            } else {
                batchRow.setVisibility(View.GONE);
                // Without the batch row, the apply button is stretched to fill the bar.
                applyButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                if (courseDetail.isApply == 1) {
                    applyButton.setBackgroundColor(Color.parseColor(""));
                    applyButton.setText("\u5df2\u5e2e\u673a\u6784\u7533\u8bf7\u5f00\u901a\u5206\u6279\u4ed8");
                } else {
                    applyButton.setBackgroundColor(getResources().getColor(R.color.text_color_category_check));
                    applyButton.setText("");
                }
            }

            // Batch course with a confirmed plan: submit the order. Batch course without one: open
            // the plan list first. Other courses apply once, and taps do nothing after isApply is
            // 1.
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (courseDetail.isBatch == 1) {
                        if (courseDetail.isChoiceBatch) {
                            submitBatchOrder(v.getContext());
                        } else {
                            loadBatchPlans();
                        }
                    } else {
                        if (courseDetail.isApply != 1) {
                            DataManager.applyCourse(v.getContext(), courseDetail);
                        }
                    }
                }
            });
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Title and content are filled only when the organization short name is present. Image and
     * link are each set only when non-empty, so any missing value leaves that Share field at its
     * default.
     */
    private void showShareDialog(CourseDetail courseDetail) {
        Share share = new Share();
        StringBuilder shortCont = new StringBuilder();
        if (!TextUtils.isEmpty(courseDetail.org_short_name)) {
            share.title = shortCont.append("").append(courseDetail.org_short_name)
                    .append(
                            "").append(courseDetail.name).append("").append
                            (courseDetail.cashback_amount)
                    .append("\u5143\u7684\u5b66\u8d39\u5956\u52b1").toString();
            share.content = "" + courseDetail.regist_money + "\u5143\u6ce8\u518c\u73b0\u91d1\u548c" +
                    courseDetail.cashback_amount + "";
        }
        if (!TextUtils.isEmpty(courseDetail.cover)) {
            share.imageUrl = courseDetail.cover;
        }
        if (!TextUtils.isEmpty(courseDetail.course_share_url)) {
            share.shareUrl = courseDetail.course_share_url;
        }

        ShareDialog dialog = new ShareDialog(getActivity(), share);
        dialog.show();
    }

    /**
     * Lists the plans in a dialog at the bottom of the screen. Confirming copies the checked plan
     * into selectedPlanId and the bottom bar.
     */
    private void showBatchDialog(final ArrayList<BatchPlan> plans) {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_batch);
        Window window = dialog.getWindow();
        // Anchored bottom-left and widened to the first value of DisplayUtil.getScreenSize, so the
        // sheet spans that width from the left edge.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtil.getScreenSize()[0];
        window.setAttributes(params);
        window.setWindowAnimations(R.style.batch_dialog);
        dialog.show();

        final Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        ItemAdapter adapter = new ItemAdapter(getActivity());
        // Each item gets its plan, 0 as the second argument and the same shared OK button.
        for (int i = 0; i < plans.size(); i++) {
            adapter.addItem(new BatchPlanItem(plans.get(i), 0, btnOK));
        }

        recyclerView.setAdapter(adapter);

        dialog.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // OK starts enabled only when a plan was confirmed earlier; otherwise it starts disabled.
        if (courseDetail.isChoiceBatch) {
            btnOK.setBackgroundColor(Color.parseColor(""));
            btnOK.setEnabled(true);
        } else {
            btnOK.setBackgroundColor(Color.parseColor(""));
            btnOK.setEnabled(false);
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the plans are read, even when none is checked.
                dialog.dismiss();
                // Every plan flagged isCheck is applied in list order, so if several are flagged
                // the last one wins. If none is flagged, nothing changes and isChoiceBatch keeps
                // its previous value.
                for (int x = 0; x < plans.size(); x++) {
                    if (plans.get(x).isCheck) {
                        selectedPlanId = plans.get(x).id;
                        courseDetail.isChoiceBatch = true;
                        applyButton.setText("");
                        batchInfoLayout.setVisibility(View.VISIBLE);
                        batchArrow.setVisibility(View.VISIBLE);
                        batchPayInsText.setVisibility(View.GONE);
                        // Down payment and average are joined with a plus, e.g. downPayment 500
                        // and average 300 show as "500 + 300".
                        batchMoneyText.setText(plans.get(x).downPayment + " + " + plans.get(x)
                                .average);
                        batchDateText.setText("" + plans.get(x).periods + "" + plans.get(x).cycle);
                    }
                }
            }
        });
    }

    private void loadBatchPlans() {
        // With a cached list, the flags are reset so only the plan matching selectedPlanId is
        // checked. For example, plans A and B with B selected give A false and B true; with no
        // selection yet, all plans are unchecked.
        if (batchPlans != null) {
            for (BatchPlan plan : batchPlans) {
                if (plan.id.equals(selectedPlanId)) {
                    plan.isCheck = true;
                } else {
                    plan.isCheck = false;
                }
            }
            showBatchDialog(batchPlans);
        } else {
            // No cache yet, so the plans for this course are requested.
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("courseId", courseDetail.courseId);
            HttpManager manager = HttpManager.getInstance();
            manager.get("https://client.api.example/v2.3/batch/payplan", map, null, new RequestCallback() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String data) throws Exception {
                    Response<ArrayList<BatchPlan>> response = new Gson().fromJson(data, new
                            TypeToken<Response<ArrayList<BatchPlan>>>() {
                            }.getType());
                    // A non-zero status_code shows the server message and stops. A zero status
                    // with null or empty data shows nothing and leaves the cache null, so the next
                    // tap requests again.
                    if (response != null && response.status_code != 0) {
                        Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (response != null && response.data != null && !response.data.isEmpty()) {
                        batchPlans = response.data;
                        showBatchDialog(batchPlans);
                    }
                }
            });
        }
    }

    /**
     * Shows a loading dialog, posts the stored mobile number, the selected plan id and the course
     * id, and closes the dialog on either outcome before the reply is handled.
     */
    public void submitBatchOrder(Context context) {
        final Dialog dialog = DialogHelper.createLoadingDialog(context, "");
        dialog.show();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("mobile", Preferences.getString("mobile"));
        map.put("palnId", selectedPlanId);
        map.put("courseId", courseDetail.courseId);
        HttpManager.getInstance().post("https://client.api.example/v2.3/batch/submitOrder", map, null, new RequestCallback() {
            @Override
            public void onFailure(Exception e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                JSONObject jsonObject = new JSONObject(data);
                // getInt and getJSONObject throw JSONException when a key is missing, and that
                // exception leaves onSuccess.
                int status_code = jsonObject.getInt("status_code");

                if (status_code == 0) {
                    // Stored in fields before either route runs, because openOrderPage reads
                    // batchStatus, including when the tip dialog calls it later.
                    isNew = jsonObject.getJSONObject("data").getInt("isNew");
                    batchStatus = jsonObject.getJSONObject("data").getInt("status");
                    String orderId = jsonObject.getJSONObject("data").getString("orderId");
                    // isNew 0 shows the tip dialog first; any other value opens the order page at
                    // once.
                    if (isNew == 0) {
                        showPayTipDialog(orderId);
                    } else {
                        openOrderPage(orderId);
                    }
                } else {
                    String message = jsonObject.getString("message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Status 0 opens BatchApplyFragment. Any other status opens BatchDetailFragment, with a title
     * chosen for status 1, 2, 3, or 4 and 5, and any other value keeps the initial title. Both
     * pages get the order id inside the Action passed as an intent extra.
     */
    public void openOrderPage(String orderId) {
        Intent intent = new Intent(getActivity(), GenericActivity.class);
        Action action = new Action();
        if (batchStatus == 0) {
            action.type = BatchApplyFragment.class.getSimpleName();
            action.put("orderId", orderId);
            intent.putExtra("android.intent.extra.TITLE_NAME", "");
        } else {
            action.type = BatchDetailFragment.class.getSimpleName();
            action.put("orderId", orderId);
            String title = "";
            if (batchStatus == 1) {
                title = "";
            } else if (batchStatus == 2) {
                title = "";
            } else if (batchStatus == 3) {
                title = "";
            } else if (batchStatus == 4 || batchStatus == 5)
                title = "";
            intent.putExtra("android.intent.extra.TITLE_NAME", title);
        }
        intent.putExtra("android.intent.extra.ACTION", action);
        startActivity(intent);
    }

    public void showPayTipDialog(final String orderId) {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);

        dialog.setContentView(R.layout.dialog_sys_tip);
        TextView btnLeft = (TextView) dialog.findViewById(R.id.btnLeft);
        TextView btnRight = (TextView) dialog.findViewById(R.id.btnRight);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is two thirds of the first screen size value, truncated. For example, 1080 gives
        // 723.6, stored as 723.
        double width = DisplayUtil.getScreenSize()[0] * 0.67;
        params.width = (int) width;
        window.setAttributes(params);

        dialog.show();

        // Left button only closes the dialog; right button closes it and opens the order page with
        // the same order id.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openOrderPage(orderId);
            }
        });
    }

    /**
     * EventBus delivers this on the main thread, where view changes are allowed. The button is
     * marked applied and disabled, so no second apply can start from this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        applyButton.setBackgroundColor(Color.parseColor(""));
        applyButton.setText("\u5df2\u5e2e\u673a\u6784\u7533\u8bf7\u5f00\u901a\u5206\u6279\u4ed8");
        applyButton.setEnabled(false);
    }

    /**
     * A successful payment triggers reload, inherited from the base load fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(PaySuccessEvent event) {
        reload();
    }

    @Override
    public void j() {
        super.j();
        EventBus.getDefault().c(this);
    }

}
