/*
 * Serializable record of four string fields plus a nested list of Course entries.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Org implements Serializable {

    public String id;
    public String logo;
    public String name;
    public String intro;
    public ArrayList<Course> course;

}
