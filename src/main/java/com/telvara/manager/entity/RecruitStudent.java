/*
 * Serializable record of one enrolment event; type is a String code rather than an int, and the
 * amounts arrive as text.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class RecruitStudent implements Serializable {
    public String type;//1拼团报名，2拼团助教，3拼团报名拠助教，4订单审核通过
    public String name;
    public String created_at;
    public String invitor_award_amount;
    public String course_name;
    public String tuition_amount; //拼团开班用户报名成功后返回：线上课程，金额；线下课程，钱数
}
