/*
 * Serializable dashboard snapshot made of several ranking sections, each with a label value, total
 * and today figures, a nearby-rank number and, for some, a link and an int on/off switch, followed
 * by a list of CheckInInfo entries. Field types differ between sections, e.g. ShareTotalValue is a
 * String while AskTotalValue is an int.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskCenter implements Serializable {
    public int CommentAppstoreTotal; //商家点评一到三等奖
    public String CommentValue; //商家点评审核中
    public String MarketingAmbassadorValue; //营销大使
    public int MarketingAmbassadorTotalValue;
    public int MarketingAmbassadorTodayValue;
    public int MarketingAmbassadorTop;
    public String MarketingAmbassadorShareDownloadUrl;
    public int MarketingAmbassadorSwitch; //1：打开，0：关闭

    public String ShareValue; //分享排行榜
    public String ShareTotalValue;
    public int ShareTodayValue;
    public int ShareTop; // 和你相近三名
    public int OpenGroupdmissionsSwitch; //1：打开，0：关闭

    public String OpenGroupdmissionsValue; //开班招生
    public int OpenGroupdmissionsTotalValue;
    public int OpenGroupdmissionsTodayValue;
    public int OpenGroupdmissionsTop; // 这里显示和你相近的3名同事等级
    public String OpenGroupdmissionsUrl;

    public String AskValue; //抢答排行榜
    public int AskTotalValue;
    public int AskTodayValue;
    public int AskTop; // 这里显示和你相近的3名同事等级
    public String AskUrl;
    public int AskSwitch; //1：打开，0：关闭

    /**
     * The field shares its name with the CheckInInfo type, so inside this class a bare CheckInInfo
     * in an expression means the field; qualify the type if code is added here.
     */
    public ArrayList<CheckInInfo> CheckInInfo; //打卡签到

}
