package com.galbeno.identiza.server;

import java.util.Map;

/**
 * Interface that defines the ResolutionAgent callback from listeners on the resolve task. This would be used by the
 * Custom UI to 'listen' to the resolve task running and update the user.
 *
 */
public interface SchemaListener {
	/** name of the task that is running */
	public String getTaskName();

	/**
	 * expected to be a unique ID for the job, in the case of ER0 this could be the number of entities to process. For
	 * saturate it could be 1.
	 * 
	 * @return the job total
	 */
	public Double getJobTotal();

	/**
	 * Called when information needs to be updated about the task progress. There are two structures always maintained
	 * out of the box, "_event" and "_progress" statType represents the structure to use.
	 * 
	 * @param statName
	 * @param val
	 * @param statType
	 */
	public void gatherStatistic(String statName, double val, String statType);

	/**
	 * map represents current information tracked about this event. These would be updated by the application with data
	 * from gatherStatistic.
	 * 
	 * A special case here is that a map called _progress will be updated with a double for the current progress from 0
	 * to 1 (0 - 100%). This value can use this to update progress bars for each task.
	 * 
	 * @param statName
	 * @return the summary for the statistic
	 */
	public Map<String, String> getStatisticSummary(String statName);

	/**
	 * indicates that the task has finished and therefore the listener can be removed.
	 * 
	 * @return true once the task has finished
	 */
	public boolean isTerminated();
}
