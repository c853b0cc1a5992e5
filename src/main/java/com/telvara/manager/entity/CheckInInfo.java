/*
 * Serializable check-in summary for one course, with its display fields plus status, day and
 * amount counters; TaskCenter holds a list of these, and the amount fields mix String and int
 * types.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class CheckInInfo implements Serializable {
    public String id;
    public String short_name;
    public String course_name;
    public String course_cover;
    public String branch_school;
    public String check_in_once_amount;//签到领取的现金
    public int check_in_status;//状态（1：已经打卡，0：还未打卡）
    public int check_in_days;//当前打卡的天数
    public int check_in_count; //累计现金
    public int location_checkin_status;//(0:不需要定位才能签到,1:需要定位才能签到)
}
