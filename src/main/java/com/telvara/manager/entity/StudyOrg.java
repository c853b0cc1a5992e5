/*
 * Serializable page of Org records, with recordsTotal kept as a string.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class StudyOrg implements Serializable {

    public ArrayList<Org> data;
    public String recordsTotal;
}
