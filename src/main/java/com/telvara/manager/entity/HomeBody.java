/*
 * Serializable holder that combines a PersonalInfoBody, a list of New items, a double
 * check_in_once_amount and a rule_page_url string. New is a non-static inner class, so each
 * instance is tied to an enclosing HomeBody.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeBody implements Serializable {

    public PersonalInfoBody personalInfo;
    public ArrayList<New> news;
    public double check_in_once_amount;
    public String rule_page_url;

    public class New implements Serializable {
        public String id;
        public String title;
        public String content;
        public String news_detail_url;
    }
}
