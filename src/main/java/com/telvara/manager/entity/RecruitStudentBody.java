/*
 * Wraps the list of RecruitStudent records under a single field.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class RecruitStudentBody {
    public ArrayList<RecruitStudent> openGroupdmissionsInfo;
}
