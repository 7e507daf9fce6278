/*
 * Carries a resolved task's numeric id, action, survivors and link text to a user exit;
 * UserExitController.callOnResolveTask hands it to the exit's onResolveTask. Every field can be
 * changed after creation.
 */
package com.galbeno.identiza.userexits;

import java.io.Serializable;

/**
 * 
 * Class to hold information to be passed to user exit implementers user exit, called by our API
 * 
 * 
 */
public class PostTaskObject implements UserExitObject, Serializable {
	private long id;
	private String action;
	private String survivors;
	private String linkText;

	/**
	 * Each value goes through its setter, so any logic later added to a setter also applies at
	 * construction.
	 */
	public PostTaskObject(long id, String action, String survivors, String linkText) {
		this.setId(id);
		this.setAction(action);
		this.setSurvivors(survivors);
		this.setLinkText(linkText);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSurvivors() {
		return survivors;
	}

	public void setSurvivors(String survivors) {
		this.survivors = survivors;
	}

	public String getLinkText() {
		return linkText;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

}
