/*
 * Binds one course row on an organisation's detail page: cover image, name, discount label, list
 * price and discounted price. Both prices are formatted through the same currency string. Tapping
 * the row opens the course-detail screen in GenericActivity, with the whole OrgCourse object
 * passed in the Action under the "OrgCourse" key. The cover loads through Fresco with a request
 * resized to 160 by 160 and a controller built over the view's previous one.
 */
package com.telvara.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.OrgCourse;
import com.telvara.module.GenericActivity;
import com.telvara.module.study.CourseDeatilFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Description:机构课程列表项
 */
public class OrgDetailCourseDataHolder extends DataHolder {
    public OrgDetailCourseDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(final Context context, GenericViewHolder holder, int position, Object obj) {
        View[] view = holder.getParams();
        final SimpleDraweeView ivIcon = (SimpleDraweeView) view[0];
        TextView tvName= (TextView) view[1];
        TextView tvCheap= (TextView) view[2];//折扣
        TextView tvMarketPrice= (TextView) view[3];//删除线价格
        TextView tvPrice= (TextView) view[4];
        final OrgCourse orgCourse= (OrgCourse) obj;
        loadImage(ivIcon,orgCourse.cover);
        tvName.setText(orgCourse.name);
        tvCheap.setText(orgCourse.discount_percent);
        // The rmb_sign resource is a template whose "{1}" placeholder is replaced with the price
        // string. The next line reuses the same template for the discounted price.
        tvMarketPrice.setText(context.getResources().getText(R.string.rmb_sign).toString().replace("{1}",orgCourse.price));
        tvPrice.setText(context.getResources().getText(R.string.rmb_sign).toString().replace("{1}",orgCourse.discount_price));
        //课程列表item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,GenericActivity.class);
                Action action = new Action();
                action.type = CourseDeatilFragment.class.getSimpleName();
                action.put("OrgCourse",orgCourse);
                intent.putExtra("android.intent.extra.ACTION",action);
                intent.putExtra("android.intent.extra.TITLE_NAME","课程详情");
                context.startActivity(intent);
            }
        });
    }

    /**
     * 加载图片
     */
    private void loadImage(final SimpleDraweeView ivIcon, String url) {
        // The resize options let Fresco decode the image near 160 by 160 instead of at full size.
        // autoRotate applies the image's own orientation metadata, and local thumbnail previews
        // may show before the full image.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setRotationOptions(RotationOptions.autoRotate())
                .setLocalThumbnailPreviewsEnabled(true)
                .setResizeOptions(new ResizeOptions(160,160))
                .build();

        // Passing the old controller lets Fresco reuse it when the view is rebound, instead of
        // creating a fresh controller on every bind.
        PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(ivIcon.getController());
        // The final-image callback is empty, so a finished load has no effect beyond showing the
        // image.
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {

            }
        });
        ivIcon.setController(controller.build());
    }
}
