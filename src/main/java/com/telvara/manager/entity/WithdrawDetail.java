/*
 * Serializable record of nine string fields for one withdrawal; the amount, status and both
 * timestamps are held as strings, so callers parse them.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class WithdrawDetail implements Serializable {

    public String id;
    public String uid;
    public String name;
    public String mobile;
    public String zhifubao_account;
    public String withdraw_amount;
    public String status;
    public String created_at;
    public String updated_at;

}
