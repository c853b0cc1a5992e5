/*
 * Holds endpoint URLs as string constants. Every constant except UPLOAD_HOST is HOST with a path
 * appended. Each is concatenated once when the class initializes, so editing HOST changes all of
 * them together.
 */
package com.quavilio.util;

/**
 * URL 类
 */
public class API {

    /**
     * A separate host from HOST and, unlike it, without a trailing slash, so any path appended to
     * it must begin with one.
     */
    public static final String UPLOAD_HOST = "http://api.media-host.example";

    /**
     * Ends in a slash, which separates it from each path appended below.
     */
    private static final String HOST = "http://api.course-app.example/";

    /**
     * Constants ending in a slash, such as this one, LOAD_REMIND, ITHDRAW_DETAIL, ORG_DETAIL,
     * ORG_DETAIL_COURSE and IS_READ, let whatever a caller appends become its own path segment.
     */
    public static final String UPGRADE = HOST + "update/";    //检查升级

    public static final String REISTER = HOST + "register";    //注册

    public static final String RESETPASSWORD = HOST + "resetPassword";    //找回密码

    public static final String LOGIN = HOST + "login";     //登录

    public static final String REFRESH_TOKEN = HOST + "refresh_token";     //更新token

    public static final String MESSAGE_CODE = HOST + "requestSmsCode";    // 发送验证码

    public static final String USER_PROFILE = HOST + "user/profile";    // 获取用户信息

    public static final String SEARCH_UNIVERSITY = HOST + "sys/school";    // 搜索学校

    public static final String UPDATE_AUTHENTICATION = HOST + "user/update_authentication";     // 设置认证资料

    public static final String TEACHER_START_CLASS = HOST + "org_account/start_class";     // 开课

    public static final String TEACHER_END_CLASS = HOST + "org_account/end_class";     // 结课

    public static final String CHECK_IN = HOST + "user/check_in";     //签到

    /**
     * The text a caller appends becomes the path segment that follows certificate.
     */
    public static final String LOAD_REMIND = HOST + "sys/remind/certificate/";

    public static final String INCOMEEX_PENDITURE = HOST + "user/income_and_expenditure";

    public static final String UPDATE_PROFILE = HOST + "user/update_profile";

    public static final String WITHDRAW = HOST + "user/withdraw";

    public static final String ITHDRAW_DETAIL = HOST + "user/withdraw_detail/";

    public static final String MINE_INVITATION_LIST = HOST + "user/invitation_list";

    public static final String STUDY_ORG = HOST + "org/index";

    public static final String ORG_DETAIL = HOST + "org/detail/";

    public static final String INDEX = HOST + "sys/index";

    public static final String ORG_DETAIL_COURSE = HOST + "org/course/";

    public static final String ORDER_ENROL = HOST + "org/enrol";

    public static final String GET_SYSTEM_MESSAGE = HOST + "sys/message";

    public static final String IS_READ = HOST + "sys/message/mark/";

    public static final String FEEDBACK = HOST + "sys/feedback";

    public static final String QUESTION_LIST = HOST + "sys/faq";

    public static final String QUESTION_DETAIL = HOST + "/sys/faq/detail/";

    public static final String ENROL_INFO_LIST = HOST + "org_account/enrol_order_list";

    public static final String CREATE_ENROL_INFO = HOST + "org_account/enrol_order";

    public static final String INVITATION_URL = HOST + "sys/invitation";

    public static final String GET_CITY_LIST = HOST+"sys/city";

}
