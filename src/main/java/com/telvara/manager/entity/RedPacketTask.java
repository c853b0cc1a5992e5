package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学习红包的一天的任务; status 0 not started, 1 started, 2 completed; cardUsed 2 when a make-up card was used.
 */
public class RedPacketTask implements Serializable {
    public String itemId;
    public int seqNo;
    public int type;
    public String coin;
    public int status;
    public int cardUsed;
    public int timesReal;
    public int timesNeeded;
    public String timeEnd;
    private ArrayList<TaskBox> taskBoxes;

    public ArrayList<TaskBox> getTaskBoxes() {
        return taskBoxes;
    }

    /**
     * The treasure box of this day, or null when it has none.
     */
    public TaskBox getTaskBox() {
        return taskBoxes == null || taskBoxes.isEmpty() ? null : taskBoxes.get(0);
    }

    public static class TaskBox implements Serializable {
        public String memo;
        public String coin;
        public String timeEnd;
    }
}
