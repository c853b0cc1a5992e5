/*
 * Static wrappers for the app's server endpoints. Each method builds an insertion-ordered
 * parameter map and sends it by GET or POST through the shared HttpManager instance. A fresh Gson
 * then parses the reply text into a Response envelope whose payload type is fixed by an anonymous
 * TypeToken. Most methods return the envelope's data field, and list endpoints unwrap one further
 * data level from a body type. Paged calls send the page with a fixed count of 20. Null handling
 * differs from method to method, and exceptions from the request or parsing reach the caller
 * through throws Exception.
 */
package com.telvara.manager;

import android.text.TextUtils;

import com.quavilio.net.HttpManager;
import com.quavilio.util.PrefUtil;
import com.telvara.manager.entity.City;
import com.telvara.manager.entity.EnrollBody;
import com.telvara.manager.entity.EnrollList;
import com.telvara.manager.entity.HomeBody;
import com.telvara.manager.entity.IncomeExpenditureBody;
import com.telvara.manager.entity.Invitation;
import com.telvara.manager.entity.InvitationBody;
import com.telvara.manager.entity.InvitationUrl;
import com.telvara.manager.entity.OrgCourse;
import com.telvara.manager.entity.OrgCourseBody;
import com.telvara.manager.entity.OrgDetail;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Question;
import com.telvara.manager.entity.QuestionBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.entity.Study;
import com.telvara.manager.entity.SystemMessage;
import com.telvara.manager.entity.SystemMessageBody;
import com.telvara.manager.entity.University;
import com.telvara.manager.entity.UniversityBody;
import com.telvara.manager.entity.WithdrawDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NetManager {
	/**
	 * 首页
	 */
	public static HomeBody getHome() throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		String url = "http://api.course-hub.example/sys/index";
		String str = HttpManager.getInstance().doGet(url, mapParams, null);
		Gson gson = new Gson();
		// The anonymous subclass keeps the full Response<HomeBody> type at runtime, which a plain
		// class literal would lose to erasure. Gson uses it to build the nested data object.
		Type type = new TypeToken<Response<HomeBody>>() {
		}.getType();
		Response<HomeBody> result = gson.fromJson(str, type);
		// status_code is not read, so data is returned as parsed whatever the status.
		return result.data;
	}

	/**
	 * 我的页面
	 */
	public static PersonalInfoBody getUserProfile() throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		String url = "http://api.course-hub.example/user/profile";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<PersonalInfoBody>>() {
		}.getType();
		Response<PersonalInfoBody> result = gson.fromJson(str, type);
		// Only a parsed envelope with status_code 0 yields data. A null parse or any other code
		// gives null, so a null return covers both failure and absent data.
		if (result != null && result.status_code == 0) {
			return result.data;
		}
		return null;
	}

	/**
	 * 获取培训机构详情
	 */
	public static OrgDetail getOrgDetail(String id) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		// The id is concatenated into the path as given, so an id "12" becomes the last path
		// segment.
		String url = "http://api.course-hub.example/org/detail/" + id;
		String str = HttpManager.getInstance().doGet(url, mapParams, null);

		Gson gson = new Gson();
		Type type = new TypeToken<Response<OrgDetail>>() {
		}.getType();
		Response<OrgDetail> result = gson.fromJson(str, type);
		return result.data;
	}

	/**
	 * 获取培训机构课程
	 */
	public static ArrayList<OrgCourse> getOrgCourse(String id, String page)
			throws Exception {
		String url = "http://api.course-hub.example/org/course/" + id;

		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		// page is sent as given, and count fixes the page size at 20.
		mapParams.put("page", page);
		mapParams.put("count", "20");

		String str = HttpManager.getInstance().doPost(url, mapParams, null);

		Gson gson = new Gson();
		Type type = new TypeToken<Response<OrgCourseBody>>() {
		}.getType();
		Response<OrgCourseBody> result = gson.fromJson(str, type);
		// Returns null rather than an empty list when the envelope, its body or the inner list is
		// missing or empty. Unlike getUserProfile, status_code is not checked here.
		if (result == null || result.data == null
				|| result.data.data == null || result.data.data.isEmpty()) {
			return null;
		}
		return result.data.data;
	}

	/**
	 * 搜索大学列表
	 */
	public static ArrayList<University> getSearchUniversity(String key,
			int page) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("name", key);
		// The int page is converted to text, so page 3 sends page=3 with count=20 alongside the
		// name filter.
		mapParams.put("page", String.valueOf(page));
		mapParams.put("count", "20");

		String url = "http://api.course-hub.example/sys/school";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);

		Gson gson = new Gson();
		Type type = new TypeToken<Response<UniversityBody>>() {
		}.getType();
		Response<UniversityBody> result = gson.fromJson(str, type);
		// The envelope and body are dereferenced without checks, so a null parse or missing body
		// raises NullPointerException to the caller. An empty list is returned as is.
		return result.data.data;
	}

	/**
	 * 获得培训机构
	 */
	public static Study getStudyOrg(String page) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		// The city comes from the stored "choose_city" preference. When that is null or empty,
		// which TextUtils.isEmpty covers both, a fixed default city name is sent instead.
		String address = PrefUtil.getString("choose_city");
		if (!TextUtils.isEmpty(address)) {
			mapParams.put("city", address);
		} else {
			mapParams.put("city", "武汉");
		}
		// String.valueOf with a String argument resolves to valueOf(Object), which returns the
		// same text, or "null" when page is null.
		mapParams.put("page", String.valueOf(page));
		mapParams.put("count", "20");
		String url = "http://api.course-hub.example/org/index";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<Study>>() {
		}.getType();
		Response<Study> result = gson.fromJson(str, type);
		// Returns the whole Study payload with no status or null check.
		return result.data;

	}

	/**
	 * 获得我的报名
	 */
	public static ArrayList<EnrollList> getEnrollList(String page)
			throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("page", String.valueOf(page));
		mapParams.put("count", "20");
		String url = "http://api.course-hub.example/org_account/enrol_order_list";

		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<EnrollBody>>() {
		}.getType();
		Response<EnrollBody> result = gson.fromJson(str, type);
		// Unwraps EnrollBody's inner list directly. A missing envelope or body raises
		// NullPointerException, and an empty list comes back empty, not null.
		return result.data.data;
	}

	/**
	 * 获取邀请地址
	 */
	public final static InvitationUrl getInvitationUrl() throws Exception {
		String url = "http://api.course-hub.example/sys/invitation";
		// No parameters are built here; null is passed where the other methods pass a map.
		String str = HttpManager.getInstance().doGet(url, null, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<InvitationUrl>>() {
		}.getType();
		Response<InvitationUrl> result = gson.fromJson(str, type);
		return result.data;

	}

	/**
	 * 获取邀请列表
	 */
	public final static ArrayList<Invitation> getInvitationList(String page)
			throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("page", page);
		mapParams.put("count", "20");
		Gson gson = new Gson();
		String url = "http://api.course-hub.example/user/invitation_list";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Type type = new TypeToken<Response<InvitationBody>>() {
		}.getType();
		Response<InvitationBody> result = gson.fromJson(str, type);
		// This is the strictest check in the class. A null envelope, a nonzero status, a missing
		// body, a missing list or an empty list all return null.
		if (result!=null&&result.status_code == 0 && result.data != null
				&& result.data.data != null && !result.data.data.isEmpty()) {
			return result.data.data;
		}
		return null;
	}

	/**
	 * 获取我的收支列表
	 */
	public static IncomeExpenditureBody getIncomeExpenditure(String page)
			throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("page", String.valueOf(page));
		mapParams.put("count", "20");
		String url = "http://api.course-hub.example/user/income_and_expenditure";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<IncomeExpenditureBody>>() {
		}.getType();
		Response<IncomeExpenditureBody> result = gson.fromJson(str, type);
		// Returns the whole body rather than an inner list, and the status is not checked.
		return result.data;

	}

	/**
	 * 获取系统消息列表
	 */
	public static ArrayList<SystemMessage> getSystemMessage(String page)
			throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("page", page);
		mapParams.put("count", "20");
		String url = "http://api.course-hub.example/sys/message";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<SystemMessageBody>>() {
		}.getType();
		Response<SystemMessageBody> result = gson.fromJson(str, type);
		// result and result.data are dereferenced unchecked. Only the inner list is tested, and an
		// empty list becomes null.
		if (result.data.data != null && !result.data.data.isEmpty()) {
			return result.data.data;
		}
		return null;
	}

	/**
	 * 提现详情
	 */
	public static WithdrawDetail getWithdrawDetail(String id) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		// The withdrawal id is appended to the path as given, and the payload is returned without
		// a status check.
		String url = "http://api.course-hub.example/user/withdraw_detail/" + id;
		String str = HttpManager.getInstance().doGet(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<WithdrawDetail>>() {
		}.getType();
		Response<WithdrawDetail> result = gson.fromJson(str, type);
		return result.data;
	}

	/**
	 * 常见问题
	 */
	public static ArrayList<Question> getQuestionList(String page)
			throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		mapParams.put("page", page);
		mapParams.put("count", "20");
		String url = "http://api.course-hub.example/sys/faq";
		String str = HttpManager.getInstance().doPost(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<QuestionBody>>() {
		}.getType();
		Response<QuestionBody> result = gson.fromJson(str, type);
		// Same pattern as getSystemMessage: a missing inner list or an empty one returns null,
		// while a null envelope or body throws.
		if (result.data.data != null && !result.data.data.isEmpty()) {
			return result.data.data;
		}
		return null;
	}

	/**
	 * 问题详情
	 */
	public final static Question getQuestionDetail(String id) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		String url = "http://api.course-hub.example//sys/faq/detail/" + id;
		String str = HttpManager.getInstance().doGet(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<Question>>() {
		}.getType();
		// Parses into Question, the same type that getQuestionList returns in its list.
		Response<Question> result = gson.fromJson(str, type);
		return result.data;
	}

	/**
	 * 已读消息
	 */
	public final static Boolean getIsRead(String id) throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		String url = "http://api.course-hub.example/sys/message/mark/" + id;
		// Marking a message as read is done with a GET to the mark path for that id.
		String str = HttpManager.getInstance().doGet(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<Boolean>>() {
		}.getType();
		Response<Boolean> result = gson.fromJson(str, type);
		// The Boolean in data is returned as parsed and is null if the server sent none.
		return result.data;
	}

	/**
	 * 获取城市
	 */
	public final static City getCityList() throws Exception {
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		String url = "http://api.course-hub.example/sys/city";
		String str = HttpManager.getInstance().doGet(url, mapParams, null);
		Gson gson = new Gson();
		Type type = new TypeToken<Response<City>>() {
		}.getType();
		Response<City> result = gson.fromJson(str, type);
		// Returns the City payload as parsed, with no status check.
		return result.data;

	}

}
