/*
 * Serializable record of five string fields; created_at and status are also held as strings.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class SystemMessage implements Serializable {

    public String id;
    public String title;
    public String content;
    public String created_at;
    public String status;

}
