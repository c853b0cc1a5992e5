/*
 * Event payload that mixes double amounts with string balance fields, plus an isWithdraw flag and
 * an int period.
 */
package com.telvara.manager.event;

/**
 * 更新我的钱包相关页面UI
 */
public class RefreshMoneyEvent {

    public double current_check_in_amount; // 打卡今日
    public String account_balance; // 账号余额
    public String remaining_cashback_amount; // 待退返学费
    public boolean isWithdraw;
    public int period; // 打卡期数
    public double check_in_once_amount; // 打卡一次的钱数

}
