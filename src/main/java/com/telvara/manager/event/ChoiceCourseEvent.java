/*
 * Plain event payload that carries a chosen course's id and name as strings.
 */
package com.telvara.manager.event;

public class ChoiceCourseEvent {

    public String courseId;
    public String courseName;
}
