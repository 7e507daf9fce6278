/*
 * Streams postupdate messages to an attached output stream, with isOK telling callers whether the
 * listener is still usable.
 */
package com.galbeno.identiza.userexits;

import java.io.OutputStream;
import java.io.Serializable;

public class ServletListener implements UpdateListener, Serializable {
	
	private boolean isOk = true;
	/**
	 * Transient, so a deserialized listener has no stream and drops every update until setStream
	 * is called.
	 */
	private transient OutputStream out;

	@Override
	public void start() {
		isOk = true;
	}

	@Override
	public void stop() {
		isOk = false;
	}
	
	public void setStream(OutputStream out) {
		this.out = out;
	}

	@Override
	public void onUpdate(String messageType, String message) {
		try {
			if (out != null && messageType.equalsIgnoreCase("postupdate")) {
				out.write(message.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write makes isOK return false until start is called again.
			isOk = false;
		}
	}

	@Override
	public boolean isOK() {
		return isOk;
	}

}
