/*
 * Declares a relationship between INodes with its id, type and the nodes it joins, a properties
 * Document with a setter, and a setter for its last-update Date.
 */
package com.galbeno.identiza.db;

import com.galbeno.monster.db.Document;

import java.util.Date;
import java.util.List;

public interface IRelationship {
        public String getId();

        public List<INode> getNodes() throws Exception;

        public String getType() throws Exception;

        public Document getProperties();

        public void setLastUpdate(Date lastupdate);

        public INode getOtherNode(INode node);

        public INode getEndNode();

        public void setProperties(Document properties);

}
