package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.entity.resolve.metadata.IRule;

/**
 * The outcome of scoring two records under one rule.
 */
public interface MatchRecordInterface
{
	public double getScore();
	public IRule getRule();
	public String getAction();
}
