/*
 * Declares operations that act on one Document row at a time, most reporting success as a boolean,
 * plus invoke, which names the operation to run.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.monster.db.Document;

public interface Matchable
{
	public boolean match(Document row);
	public boolean mergeSort(Document row);
	public boolean eid(Document row);
	public boolean link(Document row);
	public boolean merge(Document row);
	public boolean addTask(Document row);
	public void resolveTask(Document row);
	public void invoke(String oper, Document row);
}
