/*
 * Wraps the red-packet, group-buying and comment endpoints as blocking POST calls through
 * HttpManager. Each method builds an ordered parameter map, posts it, and parses the reply with
 * Gson into a Response using a TypeToken, so the generic data type survives erasure. Most methods
 * return just the data part. submitComment returns the whole wrapper and turns a non-zero
 * status_code into an exception.
 */
package com.telvara.manager;

import android.text.TextUtils;

import com.quavilio.net.HttpManager;
import com.telvara.manager.entity.GroupBuyingDetail;
import com.telvara.manager.entity.HaveFilledComment;
import com.telvara.manager.entity.RedPacketInfo;
import com.telvara.manager.entity.RedPacketPhase;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.SubmitComment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 学习红包、团购和点评的接口; blocking calls, run them off the main thread.
 */
public class DataManager {
	/**
	 * 学习红包信息
	 */
	public static RedPacketInfo getRedPacketInfo() throws Exception {
		String url = "http://client.api.service.example/v1.9/task/redPacket";
		// An empty map, not null, is passed when there are no parameters.
		String str = HttpManager.getInstance().doPost(url, new LinkedHashMap<String, String>(), null);
		// The anonymous TypeToken subclass keeps Response<RedPacketInfo> at run time; a raw
		// Response.class would leave data as a generic map.
		Type type = new TypeToken<Response<RedPacketInfo>>() {
		}.getType();
		Response<RedPacketInfo> result = new Gson().fromJson(str, type);
		// Only data is returned; the wrapper's status_code and message are dropped.
		return result.data;
	}

	/**
	 * 领取学习红包
	 */
	public static Response receiveRedPacket() throws Exception {
		String url = "http://client.api.service.example/v1.9/task/redPacket/receive";
		String str = HttpManager.getInstance().doPost(url, new LinkedHashMap<String, String>(), null);
		// Parsed as a raw Response, so data has no specific type; the whole wrapper, with its
		// status and message, is returned.
		return new Gson().fromJson(str, Response.class);
	}

	/**
	 * 学习红包各期的任务清单; formId null gives every phase
	 */
	public static ArrayList<RedPacketPhase> getRedPacketPhases(String formId) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		// An empty formId is treated like null, so the map then carries no formId key.
		if (!TextUtils.isEmpty(formId)) {
			mapParams.put("formId", formId);
		}
		String url = "http://client.api.service.example/v1.9/task/taskForm/list";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Type type = new TypeToken<Response<ArrayList<RedPacketPhase>>>() {
		}.getType();
		Response<ArrayList<RedPacketPhase>> result = new Gson().fromJson(str, type);
		return result.data;
	}

	/**
	 * 团购详情
	 */
	public static GroupBuyingDetail getGroupBuyingDetail(String id, String itemId) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		// Both keys go into the map whatever their values.
		mapParams.put("id", id);
		mapParams.put("item_id", itemId);
		String url = "http://client.api.service.example/v1.9/group/detail";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Type type = new TypeToken<Response<GroupBuyingDetail>>() {
		}.getType();
		Response<GroupBuyingDetail> result = new Gson().fromJson(str, type);
		return result.data;
	}

	/**
	 * 已填写的机构(_type 1)或课程(_type 2)点评
	 */
	public static HaveFilledComment getFilledComment(String _type, String org_id, String course_id, String item_id) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("_type", _type);
		mapParams.put("org_id", org_id);
		mapParams.put("course_id", course_id);
		mapParams.put("item_id", item_id);
		String url = "http://client.api.study-service.example/v1.9/comment/filled";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Type type = new TypeToken<Response<HaveFilledComment>>() {
		}.getType();
		Response<HaveFilledComment> result = new Gson().fromJson(str, type);
		return result.data;
	}

	/**
	 * 提交点评; imgList is the uploaded pictures' URLs joined by ",". A refusal is thrown with its message.
	 */
	public static Response<SubmitComment> submitComment(String type, float gradeEnv, float gradeService, float gradeEffect,
			String content, String imgList, String courseId, String orgId, String commentId, String itemId) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("type", type);
		// Grades become their decimal text, so 4.0f is sent as "4.0" and 4.5f as "4.5".
		mapParams.put("grade_env", String.valueOf(gradeEnv));
		mapParams.put("grade_service", String.valueOf(gradeService));
		mapParams.put("grade_effect", String.valueOf(gradeEffect));
		mapParams.put("content", content);
		mapParams.put("img_list", imgList);
		mapParams.put("course_id", courseId);
		mapParams.put("org_id", orgId);
		mapParams.put("comment_id", commentId);
		mapParams.put("item_id", itemId);
		String url = "http://client.api.study-service.example/v1.9/comment/submit";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Type typeOfResult = new TypeToken<Response<SubmitComment>>() {
		}.getType();
		Response<SubmitComment> result = new Gson().fromJson(str, typeOfResult);
		// A refusal becomes an Exception carrying the server's message; only status 0 returns the
		// response.
		if (result.status_code != 0) {
			throw new Exception(result.message);
		}
		return result;
	}
}
