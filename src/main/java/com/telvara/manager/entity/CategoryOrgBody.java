/*
 * Serializable holder for two separate lists of StudyOrg records, each kept in its own field.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryOrgBody implements Serializable {
    public ArrayList<StudyOrg> excellent_org_info;
    public ArrayList<StudyOrg> other_excellent_info;
}
