/*
 * Serializable record with public fields only: organisation id, name, logo, a float star rating,
 * category, award status, rule memo and award amounts held as strings.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class TuitionGoodOrganization implements Serializable {
	public String orgId;
	public String logo;
	public String orgName;
	public float stars;
	public String categoryId;
	public String categoryName;
	public int statusAward;
	public String memoRule;
	public String awardTimes;
	public String creditAward;
	public String moneyAward;

}
