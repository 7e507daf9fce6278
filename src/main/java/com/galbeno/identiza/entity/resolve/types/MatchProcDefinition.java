/*
 * Holds the settings for one match procedure and turns them into a working match object by
 * reflection. Callers fill it in through the setters and then call build(), which resolves the
 * class name, creates the instance through its (String, int, int) constructor with this
 * definition's widths, runs its init step, and then applies the rule set and the mandatory flag.
 * Of the stored values, only the class name, the widths, the rule set and the mandatory flag reach
 * the built object.
 */
package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.RuleFactory;
import com.galbeno.identiza.wordlist.RuleSet;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class MatchProcDefinition implements Serializable, MatchProcDefinitionInterface {

	private String domainName;
	private String procName;
	private String className;
	private String groupName;
	private int minwidth;
	private int maxwidth;
	private String keyField;
	private String purposeName;
	private RuleSet ruleSet;
	private boolean isMandatory;
	private String instance;
	private HashMap<String, ArrayList<String>> columns;

	@Override
	public String getDomainName() {
		return domainName;
	}

	@Override
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	@Override
	public String getProcName() {
		return procName;
	}

	@Override
	public void setProcName(String procName) {
		this.procName = procName;
	}

	@Override
	public String getClassName() {
		// A null or empty name, or the literal text "null" in any case, falls back to MatchString,
		// so build() always has a class to resolve.
		if (className == null || className.equalsIgnoreCase("null") || className.length() == 0) {
			return "MatchString";
		}
		return className;
	}

	@Override
	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public void setMinWidth(int minwidth) {
		this.minwidth = minwidth;
	}

	@Override
	public int getMinWidth() {
		return minwidth;
	}

	@Override
	public void setMaxWidth(int maxwidth) {
		this.maxwidth = maxwidth;
	}

	@Override
	public int getMaxWidth() {
		return maxwidth;
	}

	@Override
	public void setPurposeName(String purposeName) {
		this.purposeName = purposeName;
	}

	@Override
	public String getPurposeName() {
		return purposeName;
	}

	@Override
	public void setRuleSet(RuleSet ruleSet) {
		this.ruleSet = ruleSet;
	}

	@Override
	public RuleSet getRuleSet() {
		if (ruleSet != null) {
			return ruleSet;
		}

		// With no explicit rule set, one is looked up from RuleFactory using the stored className
		// field as it is, not the defaulted name that getClassName returns.
		return RuleFactory.getInstance(className);
	}

	@Override
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public void setIsMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	@Override
	public boolean getIsMandatory() {
		return isMandatory;
	}

	@Override
	public String getInstance() {
		return instance;
	}

	@Override
	public void setInstance(String instance) {
		this.instance = instance;
	}

	/**
	 * Returns the MatchProcInterface based on this definition
	 * 
	 * @throws Exception if the match class cannot be found or constructed
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MatchProcInterface build() throws Exception {

		MatchBase matchP = null;

		// might be a className only
		{
			// try to find the class
			String defname = getClassName();
			// A simple name such as "MatchSuspect" is put in this package; any name containing a
			// dot is used as a fully qualified name.
			if (!defname.contains(".")) {
				defname = "com.galbeno.identiza.entity.resolve.types." + defname;
			}

			Class clazz = Class.forName(defname);
			// The target class must have a public (String, int, int) constructor, or
			// getConstructor throws and the exception leaves build().
			Constructor cons = clazz.getConstructor(new Class[] { String.class, int.class, int.class });

			matchP = (MatchBase) cons.newInstance(new Object[] { null, getMinWidth(), getMaxWidth() });
			// init runs before the rule set and the mandatory flag are applied, so its setup
			// cannot see either value.
			matchP.init(null); // does special setup
			matchP.setRuleSet(getRuleSet());
			matchP.setMandatory(getIsMandatory());
		}

		return matchP;
	}
}
