package com.galbeno.identiza.entity.resolve.types;

import com.galbeno.identiza.wordlist.RuleSet;

public interface MatchProcDefinitionInterface {

	String getDomainName();

	void setDomainName(String domainName);

	String getProcName();

	void setProcName(String procName);

	String getClassName();

	void setClassName(String className);

	void setMinWidth(int minwidth);

	int getMinWidth();

	void setMaxWidth(int maxwidth);

	int getMaxWidth();

	void setPurposeName(String purposeName);

	String getPurposeName();

	void setRuleSet(RuleSet ruleSet);

	RuleSet getRuleSet();

	void setGroupName(String groupName);

	void setIsMandatory(boolean isMandatory);

	boolean getIsMandatory();

	String getInstance();

	void setInstance(String instance);

	/**
	 * Returns the MatchProcInterface based on this definition
	 * 
	 * @throws Exception if the match class cannot be found or constructed
	 */
	MatchProcInterface build() throws Exception;

}
