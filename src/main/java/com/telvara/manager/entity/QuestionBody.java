/*
 * Serializable wrapper that holds a list of Question records in data.
 */
package com.telvara.manager.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionBody implements Serializable {

	public ArrayList<Question> data;
}
