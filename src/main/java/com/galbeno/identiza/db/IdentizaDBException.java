package com.galbeno.identiza.db;

/**
 * The Class IdentizaDBException.
 *
 */
public class IdentizaDBException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 65838798218816031L;

	/**
	 * Instantiates a new identiza DB exception.
	 *
	 * @param message
	 *            the message
	 */
	public IdentizaDBException(String message) {
		// Only a message is kept; this exception carries no cause.
		super(message);
	}

}
