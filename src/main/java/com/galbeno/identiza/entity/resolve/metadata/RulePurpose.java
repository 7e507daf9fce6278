package com.galbeno.identiza.entity.resolve.metadata;

import java.io.Serializable;

/**
 * One purpose scored by a rule, with the weights its score carries in the rule's average.
 */
public class RulePurpose implements Serializable {

	private String purposeName;
	private boolean mandatory;
	private boolean negate;
	// Weights absent from the document count as 1, as in unweighted scoring.
	private double acceptWeight = 1;
	private double rejectWeight = 1;

	public String getPurposeName() {
		return purposeName;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isNegate() {
		return negate;
	}

	public double getAcceptWeight() {
		return acceptWeight;
	}

	public double getRejectWeight() {
		return rejectWeight;
	}
}
