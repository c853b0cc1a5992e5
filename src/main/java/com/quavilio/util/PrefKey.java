/*
 * Collects the string keys for stored preferences. A top-level key sits beside two nested groups,
 * one for account tokens and credentials and one for profile and account-status values. Every key
 * is its constant's name in lower case, a pattern new keys can follow so that keys stay unique as
 * long as the names do.
 */
package com.quavilio.util;

public class PrefKey {

    /**
     * Sits at the top level, outside both groups.
     */
    public static final String RESULT_SHOWING_AUTH_TIME = "result_showing_auth_time";

    /**
     * Nested classes only group the names in code; at runtime each key is just its string, so two
     * keys with equal strings, in either group, would address the same stored entry.
     */
    public static final class Account {
        public static final String ACCESS_TOKEN = "access_token";
        public static final String HI_SI_HI_TOKEN = "hi_si_hi_token";
        public static final String REFRESH_TOKEN = "refresh_token";

        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
    }

    /**
     * Its keys share no string with any Account key. REFRESH_TOKEN, for example, exists only in
     * Account.
     */
    public static final class PersonalInfo {
        public static final String MOBILE = "mobile";

        public static final String REAL_NAME = "real_name";
        public static final String SCHOOL = "school";
        public static final String MAJOR = "major";
        public static final String SEX = "sex";
        public static final String BIRTHDAY = "birthday";
        public static final String NAME = "name";
        public static final String PERIOD = "period";
        public static final String AVATAR = "avatar";

        public static final String UNREAD_MESSAGE_COUNT = "unread_message_count";
        public static final String CHECK_IN_STATUS = "check_in_status";
        public static final String INVITATION_COUNT = "invitation_count";

        public static final String CERTIFICATION_STATUS = "certification_status";
        public static final String CERTIFICATION_TIME = "certification_time";
        public static final String CERTIFICATION_PICTURE = "certification_picture";
        public static final String ACCOUNT_BALANCE = "account_balance";
        public static final String ZHIFUBAO_ACCOUNT = "zhifubao_account";
        public static final String REMAINING_CASHBACK_AMOUNT = "remaining_cashback_amount";
        public static final String IS_PAY_COURSE = "is_pay_course";

        public static final String ORG_ID = "org_id";

        public static final String CHOOSE_CITY = "choose_city";
    }


}
