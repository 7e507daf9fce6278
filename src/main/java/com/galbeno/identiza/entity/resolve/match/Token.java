/*
 * Holds a key value with its record pointer and key name; the constructor stores keyName as the
 * domain name returned by getKeyName.
 */
package com.galbeno.identiza.entity.resolve.match;

public class Token 
{
	private String key;
	private String recPointer;
	private String domainName;
	
	public Token(String key, String recPointer, String keyName)
	{
		this.key = key;
		this.recPointer = recPointer;
		this.domainName = keyName;
	}

	public String getKey() {
		return key;
	}

	public String getRecPointer() {
		return recPointer;
	}

	public String getKeyName() {
		return domainName;
	}
}
