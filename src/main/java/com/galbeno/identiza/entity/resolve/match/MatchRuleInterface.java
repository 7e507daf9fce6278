/*
 * Contract for a match rule: whether two records or documents may be compared, and their weighted
 * score as a MatchRecord.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.monster.db.Document;

public interface MatchRuleInterface {
	public boolean canRun(RecordInterface base, RecordInterface c);
	public boolean canRun(Document base, Document c);
	public MatchRecord score(Document b, Document c, boolean forSearch, boolean asContent, boolean matchScoring);
}
