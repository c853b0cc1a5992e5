/*
 * Serializable profile holder with two non-static inner classes, BaseProfile and
 * AuthenticationProfile, each a bag of public fields. An inner instance needs an enclosing
 * PersonalInfoBody, and getAuthProfileInstance supplies one from outside.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class PersonalInfoBody implements Serializable {

    public BaseProfile base_profile;
    public AuthenticationProfile authentication_profile;

    /**
     * Returns a new, empty AuthenticationProfile bound to this object; it does not assign
     * authentication_profile.
     */
    public AuthenticationProfile getAuthProfileInstance() {
        return new AuthenticationProfile();
    }

    public class BaseProfile implements Serializable {
        public String account_balance;
        public String invitation_count;
        public String avatar;
        public String name;
        public String sex;
        public String mobile;
        /**
         * Unlike most fields here, counts and flags such as this one are ints, not strings.
         */
        public int unread_message_count;
        public int period;
        public String remaining_cashback_amount;
        public long org_id; // 机构ID
        public int is_pay_course;
        public int check_in_status;
    }

    public class AuthenticationProfile implements Serializable {
        /**
         * Held as an int here, while Invitation keeps its certification_status as a string.
         */
        public int certification_status;
        public String certification_time;
        public String real_name;
        public String birthday;
        public String certification_picture;
        public String zhifubao_account;
        public String school;
        public String major;
    }
}
