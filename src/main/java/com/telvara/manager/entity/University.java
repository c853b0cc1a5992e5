/*
 * Serializable pair of strings, school_id and school_name, with no behavior.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class University implements Serializable {

    public String school_id;
    public String school_name;
}
