/*
 * Serializable holder for a single public city string field, with no behavior.
 */
package com.telvara.manager.entity;

import java.io.Serializable;

public class CityItem implements Serializable {
    public String city;
}
