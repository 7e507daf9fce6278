package com.galbeno.identiza.entity.resolve.metadata;

import com.galbeno.identiza.entity.resolve.types.MatchProcDefinition;
import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;

import java.io.Serializable;

/**
 * One column of a purpose and the match class that standardises and compares it.
 */
public class PurposeColumn implements Serializable {

	private String purposeName;
	private String column;
	private String matchClass;
	private int minWidth;
	private int maxWidth;
	private boolean mandatory;

	public String getPurposeName() {
		return purposeName;
	}

	public void setPurposeName(String purposeName) {
		this.purposeName = purposeName;
	}

	public String getColumn() {
		return column;
	}

	public String getMatchClass() {
		return matchClass;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * Builds a new match procedure for this column through a match proc definition, so an empty
	 * match class gives the default one.
	 */
	public MatchProcInterface createMatchProc() throws Exception {
		MatchProcDefinition mpd = new MatchProcDefinition();
		mpd.setClassName(matchClass);
		mpd.setMinWidth(minWidth);
		mpd.setMaxWidth(maxWidth);
		mpd.setIsMandatory(mandatory);
		return mpd.build();
	}
}
