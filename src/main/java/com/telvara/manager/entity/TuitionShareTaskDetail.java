/*
 * Serializable share-task record: user task id, type, status, and the title, text, image and URL
 * to share.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class TuitionShareTaskDetail implements Serializable {
	public String taskUserId;
	public int taskType;
	public int status;
	public String shareType;
	public String shareTitle;
	public String shareContent;
	public String shareImg;
	public String shareUrl;

}
