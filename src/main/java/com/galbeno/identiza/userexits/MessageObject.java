package com.galbeno.identiza.userexits;

import java.io.Serializable;
import java.util.Map;

/**
 * An Object to hold the message sent to a user exit extension by an HTTP call: a map of string
 * values similar to a HTTP header, see UserExitInterface.processMessage
 * 
 */
public class MessageObject implements UserExitObject, Serializable {
	private Map<String, String> message;

	public MessageObject(Map<String, String> message) {
		this.message = message;
	}

	/**
	 * 
	 * @return the request's values, including 'url'
	 */
	public Map<String, String> getMessage() {
		return this.message;
	}

}
