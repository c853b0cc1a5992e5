/*
 * Serializable record of eight string fields for one entry; amounts, timestamps and status codes
 * all stay strings, so callers parse them.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class IncomeExpenditure implements Serializable {

    public String id;
    public String business_type;
    public String change_type;
    public String change_amount;
    public String created_at;
    public String withdraw_id;
    public String business_type_value;
    public String withdraw_status;

}
