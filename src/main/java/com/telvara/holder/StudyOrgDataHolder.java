/*
 * Binds one organisation card on the study page: logo, name, introduction and up to two of the
 * organisation's courses. Each course shows its name and a price reduction as a negative amount.
 * Course slots are hidden first, then shown for as many courses as the list holds, up to two.
 * Tapping the card opens OrgDetailActivity with the organisation id as the "orgId" extra.
 */
package com.telvara.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavilio.ui.adapterview.DataHolder;
import com.quavilio.ui.adapterview.GenericViewHolder;
import com.quavilio.util.Tools;
import com.telvara.manager.entity.Course;
import com.telvara.manager.entity.Org;
import com.telvara.module.study.OrgDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class StudyOrgDataHolder extends DataHolder {
    public StudyOrgDataHolder(Object data, int bindType) {
        super(data, bindType);
    }

    @Override
    public void onBindView(final Context context, GenericViewHolder holder, int position, Object obj) {

        // Slots are read by position, so the params must hold the image, two texts, two course
        // name and price pairs, a label and then the two course containers, in that order.
        View[] view = holder.getParams();
        SimpleDraweeView ivImg= (SimpleDraweeView) view[0];
        TextView tvName= (TextView) view[1];
        TextView tvOrgDetail= (TextView) view[2];

        TextView tvCourseNameOne=(TextView)view[3];
        TextView tvPriceOne=(TextView)view[4];
        TextView tvCourseNameTwo=(TextView)view[5];
        TextView tvPriceTwo=(TextView)view[6];
        TextView tvLabel=(TextView)view[7];


        View rlOne=view[8];
        View rlTwo=view[9];
        // Both containers are hidden before any check, so a reused card never keeps course rows
        // from a previous organisation. A null or empty course list leaves both hidden.
        rlOne.setVisibility(View.GONE);
        rlTwo.setVisibility(View.GONE);

        final Org org= (Org) obj;

        Tools.setImage(ivImg,org.logo);
        if(!TextUtils.isEmpty(org.name)){
            tvName.setText(org.name);
        }
        if(!TextUtils.isEmpty(org.intro)){
            tvOrgDetail.setText(org.intro);
        }
        ArrayList<Course> course = org.course;
        if (course != null && course.isEmpty() == false) {
            int size = course.size();
            // With three or more courses, only the first two are shown. An agio of "20" makes the
            // price line read "-20" followed by the unit.
            if (size >= 2) {
                //显示两门课程
                rlOne.setVisibility(View.VISIBLE);
                rlTwo.setVisibility(View.VISIBLE);
                Course course1 = course.get(0);
                Course course2 = course.get(1);
                if(!TextUtils.isEmpty(course1.name)){
                    tvCourseNameOne.setText(course1.name);
                }
                if(!TextUtils.isEmpty(course1.agio)){
                    tvPriceOne.setText("-"+course1.agio+"元");
                }

                if(!TextUtils.isEmpty(course2.name)){
                    tvCourseNameTwo.setText(course2.name);
                }
                if(!TextUtils.isEmpty(course2.agio)){
                    tvPriceTwo.setText("-"+course2.agio+"元");
                }
            }
            else if (size<2) {
                //显示一门课程
                rlOne.setVisibility(View.VISIBLE);
                Course course1 = course.get(0);
                if(!TextUtils.isEmpty(course1.name)){
                    tvCourseNameOne.setText(course1.name);
                }
                if(!TextUtils.isEmpty(course1.agio)){
                    tvPriceOne.setText("-"+course1.agio+"元");
                }
            }
            else if(size==0){
                //无课程都不显示
                rlOne.setVisibility(View.GONE);
                rlTwo.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,OrgDetailActivity.class);
                intent.putExtra("orgId",org.id);
                context.startActivity(intent);
            }
        });


    }
}
