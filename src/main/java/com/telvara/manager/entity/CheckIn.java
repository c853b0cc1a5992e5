/*
 * One check-in entry; CheckInListFragment hides those with check_in_status 1 and requests a
 * location first when location_checkin_status is 1.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class CheckIn implements Serializable{
    public String id;
    public int check_in_status;//状态（1：已经打卡，0：还未打卡）
    public String org_name;
    public String course_name;
    public String course_cover;
    public int location_checkin_status;//(0:不需要定位才能签到,1:需要定位才能签到)
}
