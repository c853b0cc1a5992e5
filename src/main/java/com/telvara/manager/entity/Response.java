/*
 * Generic envelope that pairs an int status_code and a message with a typed data payload.
 */
package com.telvara.manager.entity;

public class Response<T> {

	public int status_code;
	public String message;
	public T data;

}
