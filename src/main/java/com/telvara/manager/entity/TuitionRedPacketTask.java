/*
 * Serializable task record with public fields only: memos, status flags, timesFinished and
 * timesUpper counters, title and type.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class TuitionRedPacketTask implements Serializable {
	public String memoAward;
	public String memoRule;
	public int awardTimes;
	public int status;
	public int statusAward;
	public int timesUpper;
	public int timesFinished;
	public String title;
	public int taskType;

}
