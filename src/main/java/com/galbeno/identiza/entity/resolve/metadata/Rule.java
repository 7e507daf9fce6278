package com.galbeno.identiza.entity.resolve.metadata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A match rule, built from a "Rules" entry of the schema document.
 */
public class Rule implements Serializable, IRule {

	private String hashKey;
	private int order;
	private double highScore;
	private boolean active;
	private boolean matchSameSystem;
	private String action;
	private String actionText;
	private ArrayList<RulePurpose> rulePurpose = new ArrayList<RulePurpose>();

	/**
	 * Falls back to the rule's order when the document gives no key, so it is never null.
	 */
	public String getHashKey() {
		return hashKey != null ? hashKey : String.valueOf(order);
	}

	public int getOrder() {
		return order;
	}

	public double getHighScore() {
		return highScore;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isMatchSameSystem() {
		return matchSameSystem;
	}

	public String getAction() {
		return action;
	}

	public String getActionText() {
		return actionText;
	}

	public ArrayList<RulePurpose> getRulePurpose() {
		return rulePurpose;
	}
}
