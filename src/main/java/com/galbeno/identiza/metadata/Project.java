/*
 * Declares a project's settings as getters and setters (name, group, owner, database server and
 * type, user exit, load flag, custom menus keyed by string to Properties) plus export as a
 * Document; it carries no logic.
 */
package com.galbeno.identiza.metadata;

import com.galbeno.monster.db.Document;

import java.util.HashMap;
import java.util.Properties;

public interface Project {

	public void setProjectName (String projectName);
	
	public String getProjectName ();
	
	public void setCustomMenus (HashMap<String, Properties> customMenus);
	
	public HashMap<String, Properties> getCustomMenus ();

	public String getDBServer ();
	
	public String getGroupName ();
	
	public void setGroupName (String groupName);

	public String getOwner ();

	public void setOwner (String owner);

	public void setDbServer(String dbServer);

	public String getUserExit();

	public void setUserExit(String userExit);

 	public int getDbType ();

 	public void setDbType (int dbType);

	public boolean onLoad ();

	public void setOnLoad (boolean onLoad);

	public Document toDocument ();
}
