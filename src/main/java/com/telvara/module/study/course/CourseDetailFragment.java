/*
 * Builds a course detail screen from the CourseDetail that getData returns: an image pager with
 * page dots, prices, refund and installment rows, organization ratings, up to two teachers,
 * contact buttons and a favorite toggle. onCreateView fills every view. It also wires click
 * handlers that open GenericActivity with an Action naming the fragment to show, raise a dial
 * prompt, open a chat screen, or show the installment dialog built by showKnowBatchDialog. The
 * favorite toggle calls postFavorite. The server reply then updates the shared course.isFavorite
 * field and, through updateCollectIcon, the collectView field, so updateCollectIcon needs
 * onCreateView to have run first.
 */
package com.telvara.module.study.course;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpCallback;
import com.quavilio.http.HttpClient;
import com.quavilio.util.AppUtils;
import com.telvara.R;
import com.telvara.adapter.BannerAdapter;
import com.telvara.manager.event.RefreshEvent;
import com.telvara.manager.event.Event;
import com.telvara.manager.event.FavoriteChangedEvent;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CourseDetail;
import com.telvara.manager.entity.Teacher;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.GenericWebFragment;
import com.telvara.module.study.organization.OrgDetailFragment;
import com.telvara.util.DialogHelper;
import com.telvara.widgets.LineTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CourseDetailFragment extends BaseFragment {

    /**
     * Set once in onCreateView and read by every click handler and by postFavorite, whose success
     * callback also writes isFavorite here.
     */
    private CourseDetail course;
    /**
     * Kept as a field so updateCollectIcon can redraw it from the network callback after
     * onCreateView has returned.
     */
    private TextView collectView;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast assumes getData holds a CourseDetail; a null here fails at the first field read
        // below.
        course = (CourseDetail) getData();
        EventBus.getDefault().a(this);
        View view = inflater.inflate(R.layout.fragment_course_detail, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The banner is built only when the album has at least one URL; a null or empty album
        // hides the whole rlPicture area instead.
        if (course.album != null && course.album.length > 0) {
            //initial banner
            final LinearLayout pointsLayout = (LinearLayout) view.findViewById(R.id.llPoints);
            Resources resources = getResources();
            int pointWidth = resources.getDimensionPixelSize(R.dimen.home_ad_point_width);
            int pointMargin = resources.getDimensionPixelSize(R.dimen.home_ad_point_margin);
            List<View> views = new ArrayList<>();
            BannerAdapter adapter = new BannerAdapter(views, getActivity());
            // Captured as final so the page listener below can use it; it fixes the number of
            // pages and dots for the life of this view.
            final int size = course.album.length;
            for (int i = 0; i < size; i++) {
                String url = course.album[i];
                // Each album URL gets its own inflated image view, and the list order is the page
                // order handed to BannerAdapter.
                SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.item_course_detail_banner, null);
                AppUtils.loadImage(imageView, url);
                views.add(imageView);
                // Dots are added only when there is more than one image; with a single image the
                // dot row is hidden and the pager has one page.
                if (size != 1) {
                    ImageView point = new ImageView(getActivity());
                    pointsLayout.addView(point);
                    // The view must be added before this call. LinearLayout.addView fills in
                    // default LinearLayout.LayoutParams, which is why the cast works, and before
                    // addView getLayoutParams would return null.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) point.getLayoutParams();
                    params.setMargins(pointMargin, 0, 0, 0);
                    params.height = pointWidth;
                    params.width = pointWidth;
                    point.setLayoutParams(params);
                    // Only the first dot starts checked, matching the pager's initial page 0.
                    if (i == 0)
                        point.setImageResource(R.drawable.org_index_category_point_check_shape);
                    else
                        point.setImageResource(R.drawable.org_index_category_point_un_check_shape);
                } else {
                    pointsLayout.setVisibility(View.GONE);
                }
            }
            pager.setAdapter(adapter);
            pager.a(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // With three images, selecting page 2 checks the third dot and unchecks dots 0
                    // and 1; child index i lines up with page index because dots were added in
                    // album order.
                    if (size != 1) {
                        int childCount = pointsLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            ImageView child = (ImageView) pointsLayout.getChildAt(i);
                            if (position == i) {
                                child.setImageResource(R.drawable.org_index_category_point_check_shape);
                            } else {
                                child.setImageResource(R.drawable.org_index_category_point_un_check_shape);
                            }
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else
            view.findViewById(R.id.rlPicture).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tvCourseName)).setText(course.name);
        TextView priceView = (TextView) view.findViewById(R.id.tvPrice);
        LineTextView marketPriceView = (LineTextView) view.findViewById(R.id.tvMarketPrice);
        // Both prices get the rmb string resource as a prefix; the market price goes into a
        // LineTextView while the sale price uses a plain TextView.
        priceView.setText(getResources().getString(R.string.rmb) + course.price);
        marketPriceView.setText(getResources().getString(R.string.rmb) + course.original_price);
        ((TextView) view.findViewById(R.id.tvAppointmentNum)).setText(course.course_bespeak_count + "");
        //install part
        TextView installmentView = (TextView) view.findViewById(R.id.tvFen);
        View refundLayout = view.findViewById(R.id.llTui);
        TextView refundView = (TextView) view.findViewById(R.id.tvTui);
        // The refund row shows only when refund_flag is 1 and the title is non-empty; any other
        // flag value hides it.
        if (course.refund_flag == 1 && !TextUtils.isEmpty(course.refund_title)) {
            refundLayout.setVisibility(View.VISIBLE);
            refundView.setText(course.refund_title);
            refundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GenericActivity.class);
                    Action action = new Action();
                    action.type = GenericWebFragment.class.getSimpleName();
                    // The tapped row opens GenericActivity with an Action whose type is
                    // GenericWebFragment's simple class name and whose url is the course's refund
                    // page.
                    action.put("url", course.refund_web_url);
                    intent.putExtra("android.intent.extra.ACTION", action);
                    intent.putExtra("android.intent.extra.TITLE_NAME", "");
                    startActivity(intent);
                }
            });
        } else {
            refundLayout.setVisibility(View.GONE);
        }
        // Only isBatch equal to 1 shows the installment title. Every other value, 0 included,
        // blanks the text and makes it tappable to open the installment dialog.
        if (course.isBatch == 1) {
            installmentView.setText(course.installment_title + "");
        } else {
            installmentView.setText("");
            installmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKnowBatchDialog();
                }
            });
        }

        View knowBatchLayout = view.findViewById(R.id.rlKnowBatch);
        knowBatchLayout.setVisibility(View.GONE);//defalut not show
            // The underlined link appears only for isBatch 0; a value such as 2 leaves it hidden
            // even though the installment text above is still tappable.
            if(course.isBatch==0){
            knowBatchLayout.setVisibility(View.VISIBLE);
            TextView knowBatchView = (TextView) view.findViewById(R.id.tvKnowBatch);
            knowBatchView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            knowBatchView.getPaint().setAntiAlias(true);
            knowBatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKnowBatchDialog();
                }
            });
        }
        View orgInfoLayout = view.findViewById(R.id.rlOrgInfo);
        SimpleDraweeView orgIconView = (SimpleDraweeView) view.findViewById(R.id.ivOrgIcon);
        TextView orgNameView = (TextView) view.findViewById(R.id.tvOrgName);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rbOrg);
        // The rating bar takes grade_total, while the text below lists the four sub-grades.
        ratingBar.setRating(course.grade_total);
        TextView scoreView = (TextView) view.findViewById(R.id.tvScore);
        TextView orgAppointmentView = (TextView) view.findViewById(R.id.tvOrgAppointmentNum);

        AppUtils.loadImage(orgIconView, course.org_summ_logo);
        orgNameView.setText(course.org_short_name);
        orgAppointmentView.setText(course.org_bespeak_count + "");
        // The four sub-grades are joined with two spaces each, so grades 4, 5, 3 and 4 read "4  5
        // 3  4".
        scoreView.setText("" + course.grade_env + "  " + "" + course.grade_profession + "  " + "" + course.grade_service + "  " + "" + course.grade_effect);
        // The teacher block shows only when the list is non-null and non-empty; otherwise
        // llTeachers is hidden.
        if (course.org_teacher != null && !course.org_teacher.isEmpty()) {
            View teachersLayout = view.findViewById(R.id.llTeachers);
            teachersLayout.setVisibility(View.VISIBLE);
            TextView teacherOneView = (TextView) view.findViewById(R.id.tvTeacherOne);
            TextView teacherTwoView = (TextView) view.findViewById(R.id.tvTeacherTwo);
            SpannableStringBuilder builder;
            // At most two teachers are shown: index 1 fills the second line only when the list has
            // more than one entry, and index 0 always fills the first.
            if (course.org_teacher.size() > 1) {
                Teacher teacher = course.org_teacher.get(1);
                teacherTwoView.setVisibility(View.VISIBLE);
                builder = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(teacher.name)) {
                    builder.append(teacher.name);
                    // Colour and size spans cover just the name, so a name "Li" is styled over
                    // characters 0 to 2 and the specialty that follows keeps the default style.
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_category_filter_un_check)), 0, teacher.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_fifteen)), 0, teacher.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append("   ");
                builder.append("");
                builder.append(teacher.goodat_course);
                teacherTwoView.setText(builder);
            } else {
                teacherTwoView.setVisibility(View.GONE);
            }
            Teacher teacher = course.org_teacher.get(0);
            teacherOneView.setVisibility(View.VISIBLE);
            builder = new SpannableStringBuilder();
            // An empty name gets no spans, so the line starts with the three spaces followed by
            // the specialty.
            if (!TextUtils.isEmpty(teacher.name)) {
                builder.append(teacher.name);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_category_filter_un_check)), 0, teacher.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_fifteen)), 0, teacher.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append("   ");
            builder.append("");
            builder.append(teacher.goodat_course);
            teacherOneView.setText(builder);
        } else {
            view.findViewById(R.id.llTeachers).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tvPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the phone link first asks for confirmation; only the positive button
                // goes on to start an ACTION_DIAL intent, and the negative button just closes the
                // dialog.
                new AlertDialog.Builder(getActivity()).setMessage("是否拨打客服电话?").setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(""));
                        startActivity(intent);
                    }
                }).show();
            }
        });
        view.findViewById(R.id.tvOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online button builds its chat intent with the Meiqia SDK's MQIntentBuilder
                // for the current activity.
                Intent intent = new MQIntentBuilder(getActivity()).build();
                startActivity(intent);
            }
        });
        orgInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = OrgDetailFragment.class.getSimpleName();
                // The organization row opens GenericActivity with an Action of type
                // OrgDetailFragment, carrying org_summ_id as orgId.
                action.put("orgId", course.org_summ_id);
                intent.putExtra("android.intent.extra.TITLE_NAME", "");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }
        });
        collectView = (TextView) view.findViewById(R.id.tvCollect);
        updateCollectIcon(course.isFavorite);//0:未收藏  1：收藏
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request type is chosen from the current state, 0 asking to favorite and 1
                // asking to cancel; isFavorite changes only in the success callback, so the icon
                // follows the server's answer.
                if (course.isFavorite == 0) {
                    postFavorite(v.getContext(), "1");
                } else if (course.isFavorite == 1) {
                    postFavorite(v.getContext(), "2");
                }
                // bounce the collect button
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f, 1.2f, 1.0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f, 1.2f, 1.0f));
                // Both axes pass through 0.8 and 1.2 and return to 1.0 within 500 ms, so the
                // button ends at normal size; the animator is built on every tap, even when
                // isFavorite is neither 0 nor 1 and no request is sent.
                animator.setDuration(500L).a();
            }
        });
        return view;
    }

    /**
     * Sends the favorite or cancel request for course.courseId and, on a zero status_code, flips
     * course.isFavorite and redraws the icon. On failure, or on a non-zero status, isFavorite is
     * left unchanged.
     */
    private void postFavorite(final Context context, final String type) {
        // The loading dialog is always created but shown only when favoriting; cancelling runs
        // without it, and both callbacks dismiss it only if it is showing.
        final Dialog dialog = DialogHelper.createLoadingDialog(context, "");
        if (type.equals("1")) {
            dialog.show();
        }
        final LinkedHashMap params = new LinkedHashMap<>();
        params.put("type", type);    //1:收藏  2:取消
        params.put("courseId", course.courseId);
        HttpClient.getInstance().request("http://api.example/v2.2/user/favorite", params, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onSuccess(String json) throws Exception {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // getInt and getString throw JSONException when a key is missing. That leaves
                // onSuccess through its throws clause before isFavorite or the icon changes.
                JSONObject object = new JSONObject(json);
                int statusCode = object.getInt("status_code");
                String message = object.getString("message");
                String requestType = (String) params.get("type");
                // On success, type 1 sets isFavorite to 1 and hands a RefreshEvent to the default
                // EventBus, while type 2 sets it to 0. Either way a FavoriteChangedEvent follows
                // the icon update.
                if (statusCode == 0) {
                    if (requestType.equals("1")) {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        course.isFavorite = 1;
                        EventBus.getDefault().d(new RefreshEvent());
                    } else if (requestType.equals("2")) {
                        course.isFavorite = 0;
                    }
                    updateCollectIcon(course.isFavorite);
                    EventBus.getDefault().d(new FavoriteChangedEvent());
                } else {
                    // A non-zero status_code shows the server's message as a toast and leaves the
                    // state as it was.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Draws the normal or pressed drawable above the text for 0 or 1; any other value leaves
     * collectView untouched. It needs collectView from onCreateView, or the call fails on null.
     */
    public void updateCollectIcon(int isFavorite) {
        if (isFavorite == 0) {
            collectView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.collect_normal);
            collectView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        } else if (isFavorite == 1) {
            collectView.setText("");
            Drawable d = getResources().getDrawable(R.drawable.collect_pressed);
            collectView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        }
    }

    /**
     * Shows the installment information dialog: one button only closes it, and the other closes it
     * and opens GenericActivity on a fixed web page through GenericWebFragment.
     */
    private void showKnowBatchDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_know_batch);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is sized to 67 percent of the first value from getScreenSize, truncated to an
        // int, so 1080 gives 723 pixels.
        params.width = (int) (AppUtils.getScreenSize()[0] * 0.67);
        window.setAttributes(params);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.btnKnow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btnGo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = GenericWebFragment.class.getSimpleName();
                action.put("url", "http://api.example/v2.3/web/batchPublicity");
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "");
                startActivity(intent);
            }
        });
    }

    @Override
    public void K() {
        super.K();
    }

    @Override
    public void L() {
        super.L();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {

    }

    /**
     * The fragment handed to the default EventBus in onCreateView is passed to its c method here,
     * after the superclass call.
     */
    @Override
    public void j() {
        super.j();
        EventBus.getDefault().c(this);
    }
}
