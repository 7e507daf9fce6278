package com.galbeno.identiza.entity.resolve.match;

/**
 * The outcome of scoring two records under one rule.
 */
public interface MatchRecordInterface
{
	public double getScore();
}
