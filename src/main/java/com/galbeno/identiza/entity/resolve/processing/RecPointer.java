package com.galbeno.identiza.entity.resolve.processing;

import java.io.Serializable;

/**
 * Record Class Posting represents the lowest part of,
 * Index structure 
 *
 */
public class RecPointer  implements Serializable {

	private String recID;
	private int wordPos;
	
	/**
	 * constructor to create the posting structure
	 * @param  recId Index ID identifying the record
	 * @param  wordPos offset or position in the record.
	 */
	public RecPointer(String recId, int wordPos)
	{
		this.wordPos = wordPos;
		this.recID = recId;
	}
	
	/**
	 * sets the recID
	 * @param  recID id of the record
	 */
	public void setRecID(String recID) {this.recID=recID;}
	
	/**
	 * @return  returns the record id
	 */
	public String getRecID() { return recID; }
	
	/**
	 * @param pos  sets the word position
	 */
	public void setWordPos(int pos) { wordPos = pos; }
	
	/**
	 * @return  returns word position
	 */
	public int getWordPos() { return wordPos; }
}
