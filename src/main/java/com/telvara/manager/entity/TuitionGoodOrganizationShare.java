/*
 * Serializable holder pairing an organisation id and task type with a list of share tasks, each
 * carrying ids, memos, status flags, timesFinished and timesUpper counters, a title and an image.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TuitionGoodOrganizationShare implements Serializable {
	public String orgId;
	public int taskType;
	public ArrayList<TuitionGoodOrganizationShareTask> tasks;

	public class TuitionGoodOrganizationShareTask implements Serializable {
		public String shareTaskId;
		public String orgId;
		public String memoAward;
		public String memoRule;
		public int awardTimes;
		public int status;
		public int statusAward;
		public int timesUpper;
		public int timesFinished;
		public String title;
		public int taskType;
		public String taskImg;
	}

}
