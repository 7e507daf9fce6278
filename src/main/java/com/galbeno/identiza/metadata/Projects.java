/*
 * Declares a registry of projects, each addressed by project name together with an owner, with
 * add, fetch, list, update and remove calls, plus an arbitrary Object exposed as a lock;
 * implementations decide storage and locking.
 */
package com.galbeno.identiza.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public interface Projects {

	public ArrayList<String> getProjects (String owner);
	
	public Project getProject (String projectName, String owner);

	public void updateProject (Project project, String owner);

	public void updateProject (String projectName, String owner, HashMap<String, Properties> customMenus);
	
	public void removeProject (String projectName, String owner);
	
	public Object getProjectLock ();
	
	public void setProjectLock (Object projectLock);
	
	public void addProject (String projectName, String owner, String dbServer, HashMap<String, Properties> customMenus);	
}
