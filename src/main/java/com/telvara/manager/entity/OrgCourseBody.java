/*
 * Non-serializable page of OrgCourse records, with a string recordsTotal count.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class OrgCourseBody {

    public ArrayList<OrgCourse> data;
    public String recordsTotal;
}
