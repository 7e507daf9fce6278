package com.galbeno.identiza.userexits;

import java.io.Serializable;

/**
 * Functions required by a custom listener for Identiza Updates that can occur if the Server API is needed and the
 * results need to be returned back up to a Server Client over a network.
 */
public interface UpdateListener extends Serializable {
	/** Called by the data layer when it wishes to start the listener - first in life */
	public void start();
	
	/**
	 * Listeners current thinking about if it can process (is alive) or if its time to remove themselves from consideration.
	 * @return if the server should keep this listener
	 */
	public boolean isOK();

	/**
	 * last call made to the listener, if the listener holds any open connections then this is a good place to shut them
	 * down.
	 */
	public void stop();

	/**
	 * asynchronously called with a string indicating updates occurring to the database. The updates are SQL like
	 * strings.
	 * 
	 * @param messageType
	 * @param message
	 */
	public void onUpdate(String messageType, String message);
}
