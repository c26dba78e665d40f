/*
 * Every field has a setter and no getter. Gson reads the fields themselves, so the field names are
 * the JSON keys.
 */
package com.nornemex.shop;

/**
 * The body JSCallbackAction sends to the page, as JSON.
 */
public class CallbackMessage {
	private int customeCode;
	private int result;
	private Object data;
	private String message;

	public void setCustomeCode(int customeCode) {
		this.customeCode = customeCode;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
