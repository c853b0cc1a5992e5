/*
 * Declares no fields or methods, so an instance holds no data.
 */
package com.telvara.manager.entity;

public class RefreshTaskFragment {
}
