package com.galbeno.identiza.userexits;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Class used to warn the user exit class of an incoming dedupe or link task. The user will be able to cancel or affect
 * the result
 * 
 */
public class PreTaskObject implements UserExitObject {
	private String username;
	/**
	 * The two record maps, the score and the rule id are package-private and have no accessors
	 * here, so only code in this package can read them.
	 */
	ConcurrentHashMap<String, Object> values1;
	ConcurrentHashMap<String, Object> values2;
	double score;
	String ruleid;

	/**
	 * UserExitObject for passing information to user exit implementers
	 * 
	 * @param invalues
	 *            representing field name value pair of record from one source
	 * @param invalues2
	 *            representing field name value pair of record from another source which may be the same
	 *            source(merge) or different(link)
	 * @param score
	 *            of task returned
	 * @param ruleid
	 *            associated with parsing these tasks
	 * @param username
	 *            of logged in user
	 */
	public PreTaskObject(ConcurrentHashMap<String, Object> invalues, ConcurrentHashMap<String, Object> invalues2,
			double score, String ruleid, String username) {
		this.username = username;
		// The maps are kept by reference, not copied. Unlike the other user exit objects, this
		// class is not Serializable.
		this.values1 = invalues;
		this.values2 = invalues2;
		this.score = score;
		this.ruleid = ruleid;
	}

	/**
	 * 
	 * @return the username
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * 
	 * @param username the username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

}
