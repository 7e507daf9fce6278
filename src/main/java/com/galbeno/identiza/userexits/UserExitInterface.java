package com.galbeno.identiza.userexits;

import com.galbeno.monster.db.Document;

import java.util.HashMap;
import java.util.Properties;

/**
 * This api specification will be implemented by the customer. We expect them to implement one class that supports this
 * api rather than several classes implementing several interfaces User Exit Types (implemented by customer): Pre Merge
 * Post Merge Pre Update Post Update Pre Job Post Job Timer Method of triggering Java UDF Process Message Triggers in
 * order: 1.) Pre Merge,Post Merge, Pre Update, Post Update, Pre Job, Post Job - no preference in order 2.) Timer
 */
public interface UserExitInterface {

	/**
	 * Initializes User Exit Class at schema project group level If customer implements and does not include a
	 * constructor with these parameters we would use this to pass information in to the Custom Exit Class
	 * 
	 * @param xschemaName
	 *            schema name
	 * @param xprojectName
	 *            project name
	 * @param xprojectGroupName
	 *            project group name
	 * @param props
	 *            properties to initialize
	 */
	public void initialize(String xschemaName, String xprojectName, String xprojectGroupName, Properties props);

	/**
	 * 
	 * @param mergeObject
	 *            - The object allowing you to access merged records
	 */
	public void postMerge(MergeObject mergeObject);

	/**
	 * 
	 * @param mergeObject
	 */
	public void preMerge(MergeObject mergeObject);

	/**
	 * allows you to make changes to records before update i.e. transformation before being updated
	 * 
	 * @param updateObject
	 * @return Document (changes made to record)
	 */
	public Document preUpdate(UpdateObject updateObject);

	/**
	 * allows you to make changes to records after update i.e. write out to a diff structure
	 * 
	 * @param updateObject
	 */
	public void postUpdate(UpdateObject updateObject);

	/**
	 * allows you to run code before any job occurs in the schema
	 * 
	 * @param jobObject
	 */
	public void preJob(JobObject jobObject);

	/**
	 * allows you to run code after a job has occurred in the schema
	 * 
	 * @param jobObject
	 */
	public void postJob(JobObject jobObject);

	/**
	 * called at some point in time allows you to execute something frequently i.e. pull data from another source
	 * 
	 * @param timerObject
	 */
	public void onTimer(TimerObject timerObject);
	
	
	/**
	 * allows you to perform some action after a resolve task is completed
	 * 
	 */
	public PostTaskObject onResolveTask(PostTaskObject postTaskObject );

	/**
	 * For extensions to be able to process HTTP calls processMessage is invoked from an external source. The Object
	 * Contains a Map<String,String> similar to a HTTP header. This method should process the map and return optionally a
	 * result. This is invoked by an HTTP POST to the Identiza servers servlet. $curl -F"name=John Doe" -F205="Oxford
	 * UK" host:port/schema/extension/function?parameters Will call the sub function in the user extensions with Method
	 * { 'name' => 'John Doe', 'url ' => '/extension/function?parameters', '205' => 'Oxford UK' }
	 * 
	 * @param msgObject
	 *            map of string,string
	 */
	public HashMap<String, String> processMessage(MessageObject msgObject);

	/**
	 * Called before a dedupe or link task is carried out, giving the user exit a chance to review the two records, the
	 * score, the rule id and the user involved, and to cancel or affect the result.
	 * 
	 * 
	 */
	public String preTask(PreTaskObject taskObject);

	/**
	 * This is to enable custom UI extensions to be added to the Applet in which a set of Records can be processed in
	 * any way and a new UI provided to support this. Examples of these could be PieCharts for a field in one record or
	 * anything you can do on the applet. The properties object is what we need to be able to manage these independently
	 * of the Identiza engine.
	 * 
	 * The hashmap is a menu name and a properties object associated with the menu
	 */
	public HashMap<String, Properties> getCustomMenuItems();

}
