/*
 * Tests that UserExitController loads the exit class named by classname in its details string and
 * passes the other entries to initialize as properties. It also checks that hooks and custom menu
 * calls are forwarded to that exit, and that the exit's results come back. With no classname, or
 * an unknown class, hooks give null and menu calls do nothing. The last part checks
 * ServletListener's filtering of update events and its isOK flag.
 */
package com.galbeno.identiza.userexits;

import static org.junit.jupiter.api.Assertions.*;

import com.galbeno.monster.db.Document;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class UserExitControllerTest {

	/**
	 * Every call the Exit receives goes here in order. The list is static, so each test clears it
	 * before it starts.
	 */
	static final List<Object> calls = new ArrayList<>();

	/** The caller's user exit, named in the controller's details. */
	public static class Exit implements UserExitInterface {
		/**
		 * Joins the three ids with the properties, so the test can see exactly what initialize
		 * got, for example spg{colour=red}.
		 */
		public void initialize(String s, String p, String g, Properties props) { calls.add(s + p + g + props); }
		public void postMerge(MergeObject o) { calls.add(o); }
		public void preMerge(MergeObject o) { calls.add(o); }
		/**
		 * Returns a document built from the update's key, so the test can confirm that the
		 * controller hands the exit's result back.
		 */
		public Document preUpdate(UpdateObject o) { calls.add(o); return new Document("k", o.getKey()); }
		public void postUpdate(UpdateObject o) { calls.add(o); }
		public void preJob(JobObject o) { calls.add(o); }
		public void postJob(JobObject o) { calls.add(o); }
		public void onTimer(TimerObject o) { calls.add(o); }
		public PostTaskObject onResolveTask(PostTaskObject o) { calls.add(o); return o; }
		public HashMap<String, String> processMessage(MessageObject o) { calls.add(o); return new HashMap<>(o.getMessage()); }
		public String preTask(PreTaskObject o) { calls.add(o); return "cancel " + o.getUsername(); }
		/**
		 * One menu, Pie, whose methodName property names chart, the method the controller calls
		 * for that menu.
		 */
		public HashMap<String, Properties> getCustomMenuItems() {
			Properties m = new Properties();
			m.setProperty("methodName", "chart");
			HashMap<String, Properties> menus = new HashMap<>();
			menus.put("Pie", m);
			return menus;
		}
		public void chart(Properties props) { calls.add(props); }
	}

	@Test
	void controllerLoadsTheNamedExitAndFiresItsHook() {
		calls.clear();
		// The details are comma-separated key=value pairs. classname picks the exit, and the rest
		// (here colour=red) reach initialize as properties.
		UserExitController uec = new UserExitController("s", "p", "g", "classname=" + Exit.class.getName() + ", colour=red");
		UpdateObject update = new UpdateObject(new Document(), "id", "7", "T");
		assertEquals(new Document("k", "7"), uec.callPreUpdate(update));
		// initialize runs once when the controller is built, before any hook, so it is first in
		// calls.
		assertEquals(List.of("spg{colour=red}", update), calls);
	}

	@Test
	void menusNoExitAndServletListener() {
		calls.clear();
		UserExitController uec = new UserExitController("s", "p", "g", "classname=" + Exit.class.getName());
		assertEquals("chart", uec.getCustomMenuItems().get("Pie").getProperty("methodName"));
		Properties props = new Properties();
		// Pie is dispatched to chart with the same properties. Bar has no menu and records
		// nothing, so calls holds only initialize and props.
		uec.callCustomMenu("Pie", props);
		uec.callCustomMenu("Bar", props);
		assertEquals(List.of("spg{}", props), calls);

		// Without a classname no exit loads: the hook returns null, there are no menu items, and
		// callCustomMenu leaves calls at two entries.
		UserExitController none = new UserExitController("s", "p", "g", "colour=red");
		assertNull(none.callPreUpdate(new UpdateObject(new Document(), "id", "7", "T")));
		assertNull(none.getCustomMenuItems());
		none.callCustomMenu("Pie", props);
		assertEquals(2, calls.size());
		// An unknown class name also leaves no exit. The hook returns null, and callPostMerge with
		// null does not throw.
		UserExitController missing = new UserExitController("s", "p", "g", "classname=no.such.Exit");
		assertNull(missing.callPreUpdate(new UpdateObject(new Document(), "id", "7", "T")));
		missing.callPostMerge(null);

		ServletListener sl = new ServletListener();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sl.setStream(out);
		// Only post-update events reach the stream, and their type is matched without regard to
		// case. The preupdate event is dropped, giving b;c;.
		sl.onUpdate("preupdate", "a;");
		sl.onUpdate("PostUpdate", "b;");
		sl.onUpdate("postupdate", "c;");
		assertEquals("b;c;", out.toString());
		assertTrue(sl.isOK());
		// A null event type turns isOK false; start() turns it true again.
		sl.onUpdate(null, "d;");
		assertFalse(sl.isOK());
		sl.start();
		assertTrue(sl.isOK());
	}
}
