package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.entity.resolve.metadata.IRule;
import com.galbeno.monster.db.Document;

/**
 * The score of a comparitor against a base record under a rule, with the action the rule asks
 * for and the keys of both records.
 */
public class MatchRecord implements MatchRecordInterface
{
	private Document comparitor;
	private Document base;
	private double score;
	private IRule rule;
	private String action;
	private String actionText;
	private String key;
	private String baseTableKey;

	public MatchRecord(Document comparitor, Document base, double score, IRule rule, String action, String actionText, String key, String baseTableKey)
	{
		this.comparitor = comparitor;
		this.base = base;
		this.score = score;
		this.rule = rule;
		this.action = action;
		this.actionText = actionText;
		this.key = key;
		this.baseTableKey = baseTableKey;
	}

	public double getScore() {
		return score;
	}

	public Document getComparitor() {
		return comparitor;
	}

	public Document getBase() {
		return base;
	}

	public IRule getRule() {
		return rule;
	}

	public String getAction() {
		return action;
	}

	public String getActionText() {
		return actionText;
	}

	public String getKey() {
		return key;
	}

	public String getBaseTableKey() {
		return baseTableKey;
	}
}
