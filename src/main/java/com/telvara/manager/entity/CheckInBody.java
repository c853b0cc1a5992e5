/*
 * Pairs a count with a list of CheckIn entries; unlike CheckIn, it is not Serializable.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class CheckInBody {
    public int count;
    public ArrayList<CheckIn> check_in_list;
}
