/*
 * Holds the reply of DataManager.getRedPacketInfo: account status, amounts, rules, share texts,
 * bullet messages and the phases.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学习红包信息; status_code 80004 means the account may not take part (status_message says why).
 */
public class RedPacketInfo implements Serializable {
    /**
     * This status is part of data itself and is separate from the Response wrapper's status_code.
     */
    public int status_code;
    public String status_message;
    public int isReceive;
    public String amount;
    public String amountMemo;
    public int cardCount;
    public String taskRule;
    public String redPacketShow;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public ArrayList<BulletInfo> bulletInfo;
    public ArrayList<RedPacketPhase> packetPhases;

    public static class BulletInfo implements Serializable {
        public String memo;
    }
}
