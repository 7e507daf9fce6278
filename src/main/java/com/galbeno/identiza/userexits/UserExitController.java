package com.galbeno.identiza.userexits;

import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This Class controls User Exit Implementation for schemas and calls the User Exit class (if programmed by customer) It
 * creates a class (implements User Exit Interface), if it exist. Calls methods in that class
 * 
 * 
 */
public class UserExitController implements Serializable {

	private static final long serialVersionUID = 1486171557334566058L;
	private static Logger logger = Logger.getLogger("com.identiza");
	/**
	 * Null means no exit is configured. While it is null, every call method does nothing and
	 * returns null where it returns a value.
	 */
	private String schemaKey; // key being concatenation of schema:project:group
	private UserExitInterface userExitObject;

	/**
	 * Instantiates User Exit Class for Project Group in Schema
	 * 
	 * @param schemaName
	 * @param projectName
	 * @param groupName
	 * @param uEDetails
	 *            , String: classname= comma delimited properties =
	 */
	public UserExitController(String schemaName, String projectName, String groupName, String uEDetails) {
		String uEName = null;
		Properties props = new Properties();
		String pair[];
		// The format is comma-separated key=value pairs. For example, "classname=a.B, retries=3"
		// gives uEName "a.B" and props {retries=3}. Entries without exactly one '=' are dropped,
		// and values cannot contain commas.
		String[] entries = uEDetails.split(",");
		for (String entry : entries) {
			pair = entry.split("=");
			if (pair.length == 2) {
				// The classname key is matched ignoring case but is not trimmed first, so "
				// classname=x" goes into props instead.
				if (pair[0].equalsIgnoreCase("classname"))
					uEName = pair[1].trim();
				else
					props.put(pair[0].trim(), pair[1].trim());
			}
		}

		this.schemaKey = schemaName + ":" + projectName + ":" + groupName;
		try {

			if (uEName != null) {
				// Instantiate a User Exit Class of uEName
				Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(uEName);
				// The class comes from the thread's context class loader. It needs a public
				// no-argument constructor and must implement UserExitInterface.
				Constructor<?> cons = clazz.getConstructor();
				UserExitInterface userExit = (UserExitInterface) cons.newInstance();
				// The exit is initialized before it is stored, so an exception here leaves no exit
				// object held; the catch then clears the key, as when no classname is given.
				userExit.initialize(schemaName, projectName, groupName, props);
				putUserExitObject(userExit);
			} else {
				// With no classname, clearing the key turns every call method into a no-op.
				this.schemaKey = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.schemaKey = null;
		}
	}

	/**
	 * 
	 * @return the user exit instance
	 */
	private UserExitInterface getUserExitObject() {
		return this.userExitObject;
	}

	/**
	 * 
	 * @param ue
	 */
	private void putUserExitObject(UserExitInterface ue) {
		this.userExitObject = ue;
	}

	/**
	 * 
	 * @param mergeObject
	 */
	public void callPostMerge(MergeObject mergeObject) {
		if (this.schemaKey != null) {
			logger.info("Post Merge Fired");
			UserExitInterface ue = getUserExitObject();
			ue.postMerge(mergeObject);
			// This stores back the same instance it read, so the exit object is never replaced
			// after construction.
			putUserExitObject(ue);
		}
	}

	/**
	 * 
	 * @param updateObject
	 */
	public void callPostUpdate(UpdateObject updateObject) {
		if (this.schemaKey != null) {
			logger.info("Post Update Fired");
			UserExitInterface ue = getUserExitObject();
			ue.postUpdate(updateObject);
			putUserExitObject(ue);
		}
	}

	/**
	 * 
	 * @param mergeObject
	 */
	public void callPreMerge(MergeObject mergeObject) {
		if (this.schemaKey != null) {
			logger.info("Pre Merge Fired");
			UserExitInterface ue = getUserExitObject();
			ue.preMerge(mergeObject);
			putUserExitObject(ue);
		}
	}

	/**
	 * 
	 * @param updateObject
	 * @return the document returned by the user exit, or null when no user exit is configured
	 */
	public Document callPreUpdate(UpdateObject updateObject) {
		if (this.schemaKey != null) {
			logger.info("Pre Update Fired");
			UserExitInterface ue = getUserExitObject();
			Document ret = ue.preUpdate(updateObject);
			putUserExitObject(ue);
			return ret;
		}
		return null;
	}

	public void callPreJob(JobObject jobObject) {
		if (this.schemaKey != null) {
			logger.info("Pre Job Fired");
			UserExitInterface ue = getUserExitObject();
			ue.preJob(jobObject);
			putUserExitObject(ue);
		}
	}

	public void callPostJob(JobObject jobObject) {
		if (this.schemaKey != null) {
			logger.info("Post Job Fired");
			UserExitInterface ue = getUserExitObject();
			ue.postJob(jobObject);
			putUserExitObject(ue);
		}
	}

	/**
	 * Unlike the other calls, nothing is logged for timer events.
	 */
	public void callOnTimer(TimerObject timerObject) {
		if (this.schemaKey != null) {
			UserExitInterface ue = getUserExitObject();
			ue.onTimer(timerObject);
			putUserExitObject(ue);
		}
	}

	public HashMap<String, String> callProcessMessage(MessageObject msgObject) {
		if (this.schemaKey != null) {
			logger.info("Process Message Fired");
			UserExitInterface ue = getUserExitObject();
			HashMap<String, String> ret = ue.processMessage(msgObject);
			putUserExitObject(ue);
			return ret;
		}
		return null;
	}

	
	public String callPreTask(PreTaskObject taskObject) {
		if (this.schemaKey != null) {
			// Give heads up that a task is happening
			logger.info("Pre Task Fired");
			UserExitInterface ue = getUserExitObject();
			String ret = ue.preTask(taskObject);
			putUserExitObject(ue);
			return ret;
		}
		return null;
	}

	public void callOnResolveTask(PostTaskObject postTaskObject) {
		if (this.schemaKey != null) {
			// Notify that a task has been resolved
			logger.info("resolve task Fired");
			UserExitInterface ue = getUserExitObject();
			// The PostTaskObject returned by the exit is discarded.
			ue.onResolveTask(postTaskObject);
			putUserExitObject(ue);
		}
	}
	
	
	public HashMap<String, Properties> getCustomMenuItems() {

		if (this.schemaKey != null) {
			logger.info("get custom menus called");
			UserExitInterface ue = getUserExitObject();
			return ue.getCustomMenuItems();

		}
		return null;
	}

	
	public void callCustomMenu(String menuName, Properties props) {
		if (this.schemaKey != null) {
			logger.info("get custom menus called");
			Method meth;
			UserExitInterface ue = getUserExitObject();
			try {
				HashMap<String, Properties> customMenuOperations = ue.getCustomMenuItems();
				// An unknown menu or a missing methodName throws here. That, and any failure of
				// the reflective call, is logged, not rethrown. The target must be a public method
				// taking one Properties argument.
				String method = customMenuOperations.get(menuName).getProperty("methodName");
				meth = ue.getClass().getMethod(method, new Class[] { Properties.class });
				meth.invoke(ue, props);
			} catch (Exception e) {
				logger.severe(e.toString());
			}
		}
	}

	
	

}
