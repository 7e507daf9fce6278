package com.galbeno.identiza.entity.resolve.processing;

/**
* Identiza Exception class for handling Identiza specific
* Exceptions. <p>
* 
* @see Exception
*/
public class IdentizaException extends Exception
{
	private static final long serialVersionUID = 4345524956951889967L;
	public IdentizaException() { }
	/**
	 * Only a message can be carried. The no-argument form leaves the message null.
	 */
	public IdentizaException(String exceptionString) { super(exceptionString); }
}
