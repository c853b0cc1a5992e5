/*
 * Serializable holder for two string amounts, a nested StudyOrg page and rule_page_url.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class Study implements Serializable {

    public String cash_back_amount;
    public String cash_back_count;
    public StudyOrg org;
    public String rule_page_url;
}
