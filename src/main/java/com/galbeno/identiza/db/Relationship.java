/*
 * Holds one relationship document loaded from an IDBContainer together with its two end nodes,
 * which the constructor fetches at once by the ids in "fromCol" and "toCol". The node list keeps
 * that order, so getEndNode returns the "toCol" end.
 */
package com.galbeno.identiza.db;

import com.galbeno.identiza.entity.resolve.processing.IdentizaException;
import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Relationship implements Serializable,IRelationship{
	private String id;
	private Date when;
	private Document properties;
	private List<INode> nodes;

	/**
	 * doc must be non-null and carry "_id"; otherwise IdentizaException is thrown before any node
	 * is loaded.
	 */
	public Relationship(IDBContainer db, Document doc, Date when) throws Exception {
		if(doc==null){
			throw new IdentizaException("Invalid Node");
		}
		this.id = doc.getString("_id");
		if(id==null){
			throw new IdentizaException("Invalid Node");
		}
		this.properties = doc;
		this.when=when;
		this.nodes = new ArrayList<INode>();
		nodes.add(new Node(db, db.getNode(properties.getString("fromCol"))));
		nodes.add(new Node(db, db.getNode(properties.getString("toCol"))));
	}

	@Override
	public String getId() {
		return this.id; 
	}
	
	@Override 
	public List<INode> getNodes() {
		return this.nodes;
	}
	
	/**
	 * The end whose id differs from the given node's id.
	 */
	@Override
	public INode getOtherNode(INode node) {
		Iterator<INode> nIt = this.getNodes().iterator();
		while(nIt.hasNext()) {
			INode thisNode = nIt.next();
			// An argument with a null id makes the first end the answer, and when both ends share
			// the argument's id, null is returned.
			if(thisNode.getId() == null || !thisNode.getId().equals(node.getId())) { 
				return thisNode;
			}
		}
		return null;
	}
	
	@Override
	public void setLastUpdate(Date date) {
		this.when = date;
		
	}

	
	@Override
	public String getType() throws Exception {
		return this.properties.getString("reltype"); 
	}
	
	@Override
	public Document getProperties() {
		return this.properties; 
	}

	@Override
	public INode getEndNode() {
		if(this.nodes.size()>0) {
			return this.nodes.get(this.nodes.size()-1);
		}
		return null;
	}
	@Override
	public void setProperties(Document values) {
		// Values are copied into the same document passed to the constructor.
		properties.putAll(values);
	}
	
}
