/*
 * Serializable detail record whose cover field is left untyped and is converted on demand to a
 * string array by getCover.
 */
package com.telvara.manager.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class OrgDetail implements Serializable {

    public String id;
    public String logo;
    public String name;
    public String intro;
    public Object cover;
    public String org_detail_url;
    public String org_share_url;
    public ArrayList<OrgCourse> orgCourses;

    public String[] getCover() {
        String[] covers = null;

        try {
            Gson gson = new Gson();
            // Round-trips cover through JSON with Gson so that a parsed list becomes a String[];
            // any conversion failure is printed and leaves the result null.
            String covers_json = gson.toJson(cover);
            covers = gson.fromJson(covers_json, new TypeToken<String[]>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return covers;
    }
}
