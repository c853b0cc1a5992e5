/*
 * Non-serializable page of University records with a string recordsTotal.
 */
package com.telvara.manager.entity;

import java.util.ArrayList;

public class UniversityBody {

    public String recordsTotal;
    public ArrayList<University> data;
}
