/*
 * Pairs a count with the list of Strategy articles.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class StrategyBody {
    public int count;
    public ArrayList<Strategy> BankeMoneyStrategy_info;//赚钱攻略

}
