/*
 * Read-only view of a match rule, implemented by Rule, whose getHashKey falls back to the order.
 */
package com.galbeno.identiza.entity.resolve.metadata;

import java.util.ArrayList;

public interface IRule {

	public String getHashKey();

	public int getOrder();

	public double getHighScore();

	public boolean isActive();

	public boolean isMatchSameSystem();

	public String getAction();

	public String getActionText();

	public ArrayList<RulePurpose> getRulePurpose();
}
