package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学习红包的一期: its daily tasks and the current day; cardCount is set by the app.
 */
public class RedPacketPhase implements Serializable {
    public String formId;
    public int isCurrent;
    public int CurrentDay;
    public int cardCount;
    public ArrayList<RedPacketTask> tasks;
}
