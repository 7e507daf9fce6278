package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.entity.resolve.metadata.IRule;
import com.galbeno.monster.db.Document;

/**
 * The score of a comparitor against a base record under a rule, with the action the rule asks
 * for.
 */
public class MatchRecord implements MatchRecordInterface
{
	private double score;
	private IRule rule;
	private String action;

	public MatchRecord(Document comparitor, Document base, double score, IRule rule, String action, String actionText, String key, String baseTableKey)
	{
		this.score = score;
		this.rule = rule;
		this.action = action;
	}

	public double getScore() {
		return score;
	}

	public IRule getRule() {
		return rule;
	}

	public String getAction() {
		return action;
	}
}
