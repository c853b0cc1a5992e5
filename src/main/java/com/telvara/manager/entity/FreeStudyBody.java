/*
 * Wraps the list of FreeStudy entries under a single field name.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class FreeStudyBody {
    public ArrayList<FreeStudy> banke_free_study_info;
}
