/*
 * Serializable task payload holding a group status, a registration amount and three lists of share
 * records, one list per record kind. Each record kind is an inner class, and the factory methods
 * create instances tied to this enclosing ShareTask.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 任务
 */
public class ShareTask implements Serializable {

    public int group_status;
    public String regist_amount;
    public ArrayList<ShareOrgComment> share_org_comment;
    public ArrayList<ShareGroup> share_group;
    public ArrayList<ShareCourseComment> share_course_comment;

    /**
     * Inner classes need an outer instance, so these factories let callers build records with a
     * plain call. Each new record keeps a hidden reference to this ShareTask, and that ShareTask
     * is written out too when the record is serialized.
     */
    public ShareGroup newShareGroup() {
        return new ShareGroup();
    }

    public ShareCourseComment newShareCourseComment() {
        return new ShareCourseComment();
    }

    public ShareOrgComment newShareOrgComment() {
        return new ShareOrgComment();
    }

    /**
     * Group sharing record; its counts are ints while its amounts stay Strings.
     */
    public class ShareGroup implements Serializable {
        public boolean isEmpty;
        /**
         * name and get_share_group_max_amount start as empty strings, so they are non-null until
         * overwritten; the other String fields start as null.
         */
        public String name = "";
        public String logo;
        public String short_name;
        public String invitation_url;
        public String regist_amount;
        public String await_amount;
        public int share_group_count;
        public int get_share_group_count;
        public String get_share_group_max_amount = "";
        public int view_counts;
        public int surplus_view_counts;
        public String most_view_counts;
    }

    /**
     * Course sharing record; unlike ShareGroup, its view counters are Strings, and it adds an int
     * today_view_finish_status.
     */
    public class ShareCourseComment implements Serializable {
        public boolean isEmpty;
        public String course_id;
        public String name = "";
        public String logo;
        public String org_id;
        public String org_name;
        public String short_name;

        public String regist_amount;
        public String await_amount;
        public int share_course_count;
        public int get_share_course_count;
        public String get_share_course_max_amount = "";
        public String invitation_url;
        public int today_view_finish_status;
        public String view_counts;
        public String surplus_view_counts;
        public String most_view_counts;
    }

    /**
     * Organization sharing record; here short_name, not name, starts as an empty string, and its
     * view counters are Strings as in ShareCourseComment.
     */
    public class ShareOrgComment implements Serializable {
        public boolean isEmpty;
        public String org_id;
        public String org_name;
        public String short_name = "";

        public String name;
        public String view_counts;
        public String surplus_view_counts;
        public String logo;
        public String invitation_url;
        public String regist_amount;
        public String await_amount;
        public int share_org_count;
        public int get_share_org_count;
        public String get_share_org_max_amount = "";
        public int today_view_finish_status;
        public String course_id;
        public String most_view_counts;
    }
}
