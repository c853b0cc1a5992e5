/*
 * Non-serializable holder of five strings, including current, start and end times as text.
 */
package com.telvara.manager.entity;

public class TeacherStartClass {

    public String current_time;
    public String start_time;
    public String end_time;
    public String check_in_code;
    public String id;
}
