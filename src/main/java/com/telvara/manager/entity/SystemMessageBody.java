/*
 * Serializable wrapper that holds a list of SystemMessage records in data.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemMessageBody implements Serializable {

    public ArrayList<SystemMessage> data;
}
