/*
 * Serializable page of IncomeExpenditure entries, with recordsTotal and rule_page_url kept as
 * strings.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class IncomeExpenditureBody implements Serializable {

    public ArrayList<IncomeExpenditure> data;
    public String recordsTotal;
    public String rule_page_url;
}
