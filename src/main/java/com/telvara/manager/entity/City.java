/*
 * Serializable holder for two string arrays, city_list and hot_city, with no behavior.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class City implements Serializable {

    public String[] city_list;
    public String[] hot_city;
}
