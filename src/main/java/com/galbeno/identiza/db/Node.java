/*
 * Wraps a nested Document as a graph node that has an id, an optional point in time and the
 * IDBContainer it came from, and reads and writes its properties by dotted paths in which a
 * segment may carry a list index, such as "addr[0].city". Relationship reads go to the container
 * by this node's id, and each returned relationship id is loaded into a Relationship, which also
 * loads its two end nodes. The static flattenDoc and expandDoc convert between nested documents
 * and flat maps keyed by such paths, and the table's column display types decide where expandDoc
 * builds Documents and where it builds lists. applyInheritanceFrom copies mapped column values
 * from one node to another through getProperty and setProperty. Every write changes baseDoc in
 * place, and getDocument hands out that same object.
 */
package com.galbeno.identiza.db;

import com.galbeno.identiza.entity.resolve.metadata.IPurpose;
import com.galbeno.identiza.entity.resolve.metadata.ISchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.metadata.ITableColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.metadata.TableColumn;
import com.galbeno.identiza.entity.resolve.processing.IdentizaException;
import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class Node implements Serializable, INode {
    /**
     * The relationship methods need this; the constructors that take no container leave it null
     * until setDB is called.
     */
    IDBContainer db;
    String id;
    /**
     * Set only by the constructors that take a Date.
     */
    Date when;
    Document baseDoc;
    private transient Logger logger = Logger.getLogger("Node");
    /**
     * Cache filled by getTableName the first time the "Table" key is present; later changes to
     * that key are not seen.
     */
    private String tableName;

    /**
     * The id comes from the document's "_id" key. A null document is accepted and leaves baseDoc
     * null, which hasProperty and setProperty tolerate.
     */
    public Node(IDBContainer db, Document document) throws Exception {
        this.baseDoc = document;
        this.db = db;
        if (this.baseDoc != null && this.baseDoc.containsKey("_id")) {
            this.id = this.baseDoc.getString("_id");
        } else {
            this.id = null;
        }
    }

    /**
     * Unlike the constructor above, document must not be null, and db stays null until setDB.
     */
    public Node(Document document) throws Exception {
        this.baseDoc = document;
        if (this.baseDoc.containsKey("_id")) {
            this.id = this.baseDoc.getString("_id");
        } else {
            this.id = null;
        }
    }

    /**
     * The document is fetched from the container by id, and the id is kept as given rather than
     * read from "_id".
     */
    public Node(IDBContainer db, String id, Date when) throws Exception {
        this.baseDoc = db.getNode(id);
        this.db = db;
        this.id = id;
        this.when = when;
    }
    /**
     * The given document is used as is; its "_id" is not compared with id.
     */
    public Node(IDBContainer db, String id, Document baseDoc) throws Exception {
        this.baseDoc = baseDoc;
        this.db = db;
        this.id = id;
    }
    public Node(IDBContainer db, String id, Date when, Document baseDoc) throws Exception {
        this.baseDoc = baseDoc;
        this.db = db;
        this.id = id;
        this.when = when;
    }
    /**
     * Same lookup as the constructor taking a Date, but with no time set and no checked exception
     * declared.
     */
    public Node(IDBContainer db, String id) {
        this.id = id;
        this.db = db;
        this.baseDoc = db.getNode(id);
    }

    /**
     * Builds a document from column values keyed by TableColumn or String; any other key type
     * gives an empty name. Names are dotted paths whose segments may carry an index, so
     * "addr[0].street" yields segment "addr" with index 0 and looks up column "addr". Every prefix
     * must exist in the table, because its display type is read directly. A Structure or List
     * made for one column is reused by the next. The final segment is written only while the
     * parent is a Document.
     */
    public Node(ITable table, Map values) {
        String incPath="";
        // A constructor always finds baseDoc null here, since the field has no initializer.
        if(this.baseDoc==null){
            this.baseDoc = new Document();
        }
        for(Object col:values.keySet()){
            Object parent = this.baseDoc;
            // Each column starts again at the root, so neither the parent nor the column prefix
            // carries over from the previous key.
            incPath = "";
            String colname="";
            if(col instanceof TableColumn){
                colname = ((TableColumn) col).getColName();
            }
            else if (col instanceof String) {
                colname = (String) col;
            }
            String[] path = colname.split("\\.");
            for (int p = 0; p < path.length - 1; p++) {
                String property = path[p];
                int inspos = property.indexOf("[");
                int instance = 0;
                if (inspos > -1) {
                    // "[2]" becomes "2"; a non-numeric index makes parseInt throw
                    // NumberFormatException.
                    String instanceS = property.substring(inspos).replace("[", "").replace("]", "");
                    instance = Integer.parseInt(instanceS);
                    property = property.substring(0, inspos);
                }
                // Only the bare name is added, so the column lookup ignores indices:
                // "addr[0].lines.text" looks up "addr" and then "addr.lines".
                incPath = incPath + property;
                ITableColumn pathCol = table.getColumn(incPath);
                if (parent instanceof ArrayList) {
                    // Inside a list the new container is added to the list, while parent stays on
                    // the list itself.
                    if (pathCol.getDisplayType().equalsIgnoreCase("Structure")) {
                        ((ArrayList) parent).add(new Document());
                    } else if (pathCol.getDisplayType().equalsIgnoreCase("List")) {
                        ((ArrayList) parent).add(instance, new ArrayList());
                    }

                } else if (parent instanceof Document) {
                    if (pathCol.getDisplayType().equalsIgnoreCase("Structure") && !((Document) parent).containsKey(property)) {
                        ((Document) parent).append(property, new Document());
                    } else if (pathCol.getDisplayType().equalsIgnoreCase("List") && !((Document) parent).containsKey(property)) {
                        ((Document) parent).append(property, new ArrayList<>());
                    }
                    parent = ((Document) parent).get(property);
                }
                incPath = incPath + ".";
            }
            if (parent instanceof Document) {
                ((Document) parent).append(path[path.length - 1], values.get(col));
            }
        }
    }

    /**
     * Checks only top-level keys, so a dotted name matches only a key that literally contains the
     * dots.
     */
    public boolean hasProperty(String name) {
        if(this.baseDoc!=null) {
            return this.baseDoc.containsKey(name);
        }
        return false;
    }

    /**
     * Creates missing intermediate containers: a segment containing "[" gets a new ArrayList, whose
     * element at the index is then used, and any other segment a Document, while existing values
     * are reused. Returns the whole document, not the previous value. A null name returns null but
     * still leaves an empty document in place. Example: "addr.city" on an empty node gives
     * {addr:{city:value}}.
     */
    public Object setProperty(String name, Object value) {
        if(this.baseDoc==null) {
            this.baseDoc = new Document();
        }
        Object parent = this.baseDoc;
        String incPath = "";
        if (name == null) {
            return null;
        }
        String[] paths = name.split("\\.");
        for (int p = 0; p < paths.length - 1; p++) {
            String pathItem = paths[p];
            String sPathItem = pathItem;
            if (sPathItem.indexOf("[") != -1) {
                sPathItem = sPathItem.substring(0, sPathItem.indexOf("["));
            }
            // Reads the bare key, so "a[1]" looks up "a". Parent must be a Document at this point
            // for the cast to succeed.
            Object newParent = ((Document) parent).get(sPathItem);
            // A missing key gets a list when the segment is indexed and a Document otherwise; an
            // existing value is kept whatever its type.
            if (newParent == null) {
                if (pathItem.contains("[")) {
                    newParent = new ArrayList<>();
                } else {
                    newParent = new Document();
                }
            }
            if (parent instanceof Document) {
                // An existing key is left alone, so writing "a.x" and then "a.y" fills the same
                // Document.
                if (!((Document) parent).containsKey(sPathItem)) {
                    ((Document) parent).append(sPathItem, newParent);
                }
            } else if (parent instanceof ArrayList) {
                String[] spl = pathItem.split("[");
                pathItem = spl[0];
                int instance = Integer.parseInt(spl[1].replace("]", ""));
                ((ArrayList) parent).add(instance, new Document(pathItem, newParent));
            }
            parent = newParent;
            // An indexed segment steps into that element of its list, padding the list with
            // documents, so "a[1].b" writes b into the second element of a.
            if (!sPathItem.equals(pathItem) && parent instanceof ArrayList) {
                int instance = Integer.parseInt(pathItem.substring(pathItem.indexOf("[") + 1).replace("]", ""));
                while (((ArrayList) parent).size() <= instance) {
                    ((ArrayList) parent).add(new Document());
                }
                parent = ((ArrayList) parent).get(instance);
            }
        }
        // Only the text after the last dot is the key, and an index there is not stripped, so
        // "a.b[0]" stores under the key "b[0]".
        name = name.substring(name.lastIndexOf(".") + 1);
        // When the walk ended on something other than a Document, such as a list element that is a
        // plain value, the value is not written.
        if (parent instanceof Document) {
            ((Document) parent).append(name, value);
        }
        return this.baseDoc;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Any exception, including one from building a Relationship, is printed and ends the loop, and
     * the relationships built so far are still returned.
     */
    public Iterator<IRelationship> getRelationships(String reltype, Date when) {
        ArrayList<IRelationship> rels = new ArrayList<IRelationship>();
        try {
            Iterator<String> iterator = this.db.getNodeRelationships(this.id, reltype,when).iterator();
            while (iterator.hasNext()) {
                String relId = iterator.next();
                Document reldoc = this.db.getRelProperties(relId, when);
                Relationship rel = new Relationship(db, reldoc, when);
                rels.add(rel);
            }
        } catch (Exception oe) {
            oe.printStackTrace();
        }
        return rels.iterator();
    }

    /**
     * Asks the container without a relationship type; on failure it returns a partial result in
     * the same way as the typed overload.
     */
    public Iterator<IRelationship> getRelationships(Date when) {
        ArrayList<IRelationship> rels = new ArrayList<IRelationship>();
        try {
            Iterator<String> iterator = this.db.getNodeRelationships(this.id,when).iterator();
            while (iterator.hasNext()) {
                String relId = iterator.next();
                Document reldoc = this.db.getRelProperties(relId, when);
                Relationship rel = new Relationship(db, reldoc, when);
                rels.add(rel);
            }
        } catch (Exception oe) {
            oe.printStackTrace();
        }
        return rels.iterator();
    }

    /**
     * A node without an id returns an empty iterator without asking the container, and a null list
     * from the container counts as empty. Only IdentizaException is caught while loading; any
     * other exception reaches the caller.
     */
    public Iterator<IRelationship> getRelationships(String reltype,
            String dir, Date when) throws Exception {
        ArrayList<IRelationship> rels = new ArrayList<IRelationship>();
        if (this.id != null) {
            ArrayList<String> frels = this.db.getNodeRelationships(this.id,
                    reltype, dir,when);
            if (frels != null) {
                Iterator<String> iterator = frels.iterator();
                try {
                    while (iterator.hasNext()) {
                        String relId = iterator.next();
                        Document reldoc = this.db.getRelProperties(relId, when);
                        Relationship rel = new Relationship(db, reldoc, when);
                        rels.add(rel);
                    }
                } catch (IdentizaException oe) {
                    oe.printStackTrace();
                }
            }
        }
        return rels.iterator();
    }


    /**
     * A null baseDoc gives null, since getPropertyPath then has nothing to walk.
     */
    public Object getProperty(String name) {
        return getProperty(this.baseDoc, name);
    }

    /**
     * Finds the container of the last segment and reads that segment from it. When the container
     * is a list, the result is a new list with one entry per element: for
     * {addr:[{city:"X"},{city:"Y"}]}, "addr.city" gives ["X","Y"]. Elements that are lists are
     * merged in, and plain values are copied as they are.
     */
    private Object getProperty(Document doc, String path) {
        Object obj = getPropertyPath(doc, path + "");
        if (obj != null) {
            // The last segment is used verbatim, so an index there is part of the key.
            path = path.substring(path.lastIndexOf(".") + 1);
            if (obj instanceof Document) {
                return ((Document) obj).get(path);
            } else if (obj instanceof ArrayList) {
                ArrayList<Object> ret = new ArrayList<Object>();
                for (Object o : (ArrayList) obj) {
                    if (o instanceof Document) {
                        ret.add(((Document) o).get(path));
                    } else if (o instanceof ArrayList) {
                        ret.addAll((ArrayList) o);
                    } else {
                        ret.add(o);
                    }
                }
                return ret;
            } else {
                // A plain value reached before the last segment is returned itself, so {a:5} with
                // "a.b" gives 5.
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns the object holding the last segment, not the value; for a name without dots that is
     * doc itself. An indexed segment such as "g[1]" picks that element. A step through a list is
     * mapped over the list's Document elements, and other element types are dropped.
     */
    private Object getPropertyPath(Document doc, String path) {
        if (path == null) {
            return null;
        }
        int pos = path.indexOf(".");
        if (pos > -1) {
            Object parent = doc;
            String[] propList = path.split("\\.");
            for (int p = 0; p < propList.length - 1; p++) {
                String property = propList[p];
                int instance = 0;
                int inspos = property.indexOf("[");
                if (inspos > -1) {
                    String instanceS = property.substring(inspos).replace("[", "").replace("]", "");
                    instance = Integer.parseInt(instanceS);
                    property = property.substring(0, inspos);
                }
                if (parent instanceof Document) {
                    parent = ((Document) parent).get(property);
                    // An indexed segment picks that element of its list, or null past its end.
                    if (inspos > -1 && parent instanceof ArrayList) {
                        parent = ((ArrayList) parent).size() > instance ? ((ArrayList) parent).get(instance) : null;
                    }
                } else if (parent instanceof ArrayList) {
                    ArrayList newparent = new ArrayList<>();

                    for (Object o : (ArrayList) parent) {
                        if (o instanceof Document) {
                            Object item = ((Document) o).get(property);
                            if (inspos > -1 && item instanceof ArrayList) {
                                item = ((ArrayList) item).size() > instance ? ((ArrayList) item).get(instance) : null;
                            }
                            newparent.add(item);
                        }
                    }
                    parent = newparent;
                }
            }
            // Once a Document step misses its key, parent is null and stays null, so the result is
            // null.
            return parent;
        } else {
            return doc;
        }
    }

    /**
     * Both nodes must carry a "Table" property, whose text is passed to the container along with
     * each id. Any failure, including a missing "Table", is printed and turns into a null return
     * instead of an exception.
     */
    public IRelationship createRelationshipTo(INode toNode, String type, Date when, Map<String, Object> values) throws Exception {
        try {
            Document rel = this.db.createNodeRelationshipTo(this.id, this.getProperty("Table").toString(), toNode.getId(),toNode.getProperty("Table").toString(), type, values, when);
            return new Relationship(this.db, rel, when);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * baseDoc must not be null. Each top-level key goes through flattenDoc, so nested values come
     * back under path keys and null leaves are left out.
     */
    public Map<String, Object> getPropertyValues() throws Exception {
        Map<String, Object> ret = new HashMap<String, Object>();
        for (String k : this.baseDoc.keyString()) {
            flattenDoc(k, this.baseDoc.get(k), ret, "");
        }
        return ret;
    }

    /**
     * Rebuilds a nested Document from path keys in the form flattenDoc writes, where an index sits
     * on the segment after the list, e.g. "phones.number[1]". Each prefix, with its indices
     * removed, is looked up in the table. A Structure column gives a Document and a List column an
     * ArrayList; any other type counts as text and stores the value, and so does a missing table,
     * column or type. Null keys and null values are skipped.
     */
    public static Document expandDoc(Map<String, Object> flatdoc, ITable iTable) {
        Document expanded = new Document();

        for (String key : flatdoc.keySet()) {
            Object value = flatdoc.get(key);
            if (key != null && value != null) {
                // Empty strings are skipped like nulls, so they never create containers.
                if (value instanceof String && ((String) value).length() == 0) {
                } else {
                    String[] parts = key.split("\\.");
                    Object parent = expanded;
                    String partInc = "";
                    for (String part : parts) {
                        partInc += part;
                        ITableColumn col = null;
                        // Removes every "[n]", so "addr[0].city" is looked up as column
                        // "addr.city".
                        String colName = partInc.replaceAll("\\[[0-9]*?\\]", "");
                        if (iTable != null) {
                            col = iTable.getColumn(colName);
                        }
                        String type = null;
                        if (col != null) {
                            type = col.getDisplayType();
                        }
                        if (type == null || type.length() == 0) {
                            type = "text";
                        }
                        Object newParent;
                        int levelinstance = 0;
                        // A segment without an index uses element 0 when its parent is a list.
                        if (part.contains("[")) {
                            String[] partSplit = part.split("\\[");
                            part = partSplit[0];
                            levelinstance = Integer.parseInt(partSplit[1].replace("]", ""));
                        }
                        if (type.equalsIgnoreCase("Structure")) {
                            newParent = new Document();
                            if (parent instanceof Document) {
                                if (!((Document) parent).containsKey(part)) {
                                    ((Document) parent).append(part, newParent);
                                } else {
                                    newParent = ((Document) parent).get(part);
                                }
                            } else if (parent instanceof ArrayList) {
                                // Pads the list with Documents up to the index: from size 0 with
                                // index 2 the loop adds three, which makes index 2 valid. The
                                // elements must be Documents for the cast below.
                                if (levelinstance > ((ArrayList) parent).size() - 1) {
                                    for (int expand = ((ArrayList) parent).size() - 1; expand < levelinstance; expand++) {
                                        ((ArrayList) parent).add(new Document());
                                    }
                                }
                                Document listparent = (Document) ((ArrayList) parent).get(levelinstance);
                                Document listitem = (Document) listparent.get(part);
                                if (listitem == null) {
                                    listitem = new Document();
                                }
                                // An existing value under the key is reused; otherwise the fresh
                                // Document made above is attached.
                                if (!listparent.containsKey(part)) {
                                    listparent.append(part, newParent);
                                } else {
                                    newParent = listitem;
                                }
                            }
                            parent = newParent;
                        } else if (type.equalsIgnoreCase("List")) {
                            newParent = new ArrayList<>();
                            if (parent instanceof Document) {
                                if (!((Document) parent).containsKey(part)) {
                                    ((Document) parent).append(part, newParent);
                                } else {
                                    newParent = ((Document) parent).get(part);
                                }
                            } else if (parent instanceof ArrayList) {
                                if (levelinstance > ((ArrayList) parent).size() - 1) {
                                    for (int expand = ((ArrayList) parent).size() - 1; expand < levelinstance; expand++) {
                                        ((ArrayList) parent).add(new Document());
                                    }
                                }
                                // A List already under the same key in that element is reused.
                                Document listparent = (Document) ((ArrayList) parent).get(levelinstance);
                                if (!listparent.containsKey(part)) {
                                    listparent.append(part, newParent);
                                } else {
                                    newParent = listparent.get(part);
                                }
                            }
                            parent = newParent;
                        } else {
                            // A text value is stored on the current container; the parent does not
                            // move, since a leaf ends the path.
                            if (parent instanceof Document) {
                                ((Document) parent).append(part, value);
                            } else if (parent instanceof ArrayList) {
                                // With "phones" a List and "phones.number[1]" = "5", the list is
                                // padded to [{}, {number:"5"}], so the index picks the element
                                // that receives the value.
                                Object instancearray = null;
                                // An element already at the index is reused, so "phones.number[0]"
                                // and "phones.type[0]" land in the same Document.
                                if (((ArrayList) parent).size() > levelinstance) {
                                    instancearray = ((ArrayList) parent).get(levelinstance);
                                }
                                if (instancearray == null) {
                                    instancearray = new Document();
                                    for (int expand = ((ArrayList) parent).size(); expand <= levelinstance; expand++) {
                                        ((ArrayList) parent).add(expand < levelinstance ? new Document() : instancearray);
                                    }
                                }
                                if (instancearray instanceof Document) {
                                    ((Document) instancearray).append(part, value);
                                }
                            }
                        }
                        // partInc keeps the full prefix with its indices; they are removed only
                        // for the column lookup.
                        partInc += ".";
                    }
                }
            }
        }

        return expanded;
    }

    /**
     * Writes each non-null leaf of obj into ret under its dotted path. A list passes each
     * element's index down as instanceText, which is attached after the next key rather than after
     * the list's own key. So {addr:[{city:"X"}]} gives "addr.city[0]" = "X", and {tags:["a","b"]}
     * gives "tags[0]" and "tags[1]". This is the key form expandDoc reads back.
     */
    public static void flattenDoc(String path, Object obj, Map<String, Object> ret, String instanceText) {
        if (obj instanceof Document) {
            for (String k : ((Document) obj).keyString()) {
                // At the root the path is empty, so no leading dot is added.
                if (path.length() > 0) {
                    flattenDoc(path + "." + k + instanceText, ((Document) obj).get(k), ret, "");
                } else {
                    flattenDoc(k + instanceText, ((Document) obj).get(k), ret, "");
                }
            }
        } else if (obj instanceof ArrayList) {
            int instance = 0;
            for (Object innerobj : ((ArrayList) obj)) {
                flattenDoc(path, innerobj, ret, "[" + instance + "]");
                instance++;
            }

        } else if (obj!=null) {
            ret.put(path + instanceText, obj);
        }
    }

    /**
     * Walks obj as flattenDoc does but appends only leaf values, each followed by a space, in
     * iteration order; keys never reach the builder, and a null leaf appends "null ".
     */
    public static void flattenDocToString(String path, Object obj, StringBuilder ret, String instanceText) {
        if (obj instanceof Document) {
            for (String k : ((Document) obj).keyString()) {
                if (path.length() > 0) {
                    flattenDocToString(path + "." + k + instanceText, ((Document) obj).get(k), ret, "");
                } else {
                    flattenDocToString(k + instanceText, ((Document) obj).get(k), ret, "");
                }
            }
        } else if (obj instanceof ArrayList) {
            int instance = 0;
            for (Object innerobj : ((ArrayList) obj)) {
                flattenDocToString(path, innerobj, ret, "[" + instance + "]");
                instance++;
            }

        } else {
            ret.append(obj + " ");
        }
    }

    public void setDB(IDBContainer db) {
        this.db = db;
    }

    /**
     * Copies vals onto the top level of baseDoc with no path handling, so a key "a.b" stays
     * literal; baseDoc must not be null.
     */
    public void setProperties(Document vals) {
        this.baseDoc.putAll(vals);
    }

    /**
     * Returns the live document, so changes made through it are changes to this node.
     */
    public Document getDocument() {
        return this.baseDoc;
    }

    /**
     * Builds one string per list instance from the given columns, reading each column with
     * getProperty. A list value sends element p to builder p, creating that builder when it is
     * missing, and a single value goes to builder 0; null values add nothing. Example: "name" =
     * "A" and "addr.city" = ["X","Y"] give ["A X","Y"] after trimming.
     */
    public ArrayList<String> getProperties(List<String> cols) {

        ArrayList<StringBuilder> fullvals = new ArrayList<>();
        for (String colname : cols) {
            String lastParent = "";
            String parent = "";
            if (colname.indexOf(".") > -1) {
                parent = colname.substring(0, colname.lastIndexOf("."));
            } else {
                parent = colname;
            }
            Object value = getProperty(colname);
            if (!parent.equalsIgnoreCase(lastParent) && !lastParent.equalsIgnoreCase("")) {
                for (StringBuilder fullval : fullvals) {
                    if (value instanceof ArrayList) {
                        for (int p = 0; p < ((ArrayList) value).size(); p++) {
                            String s = Document.objectToString(((ArrayList) value).get(p)) + " ";
                            fullval.append(s);
                        }
                    } else {
                        String s = Document.objectToString(value) + " ";
                        fullval.append(s);
                    }
                }
            } else {
                if (value != null) {
                    if (value instanceof ArrayList) {
                        for (int p = 0; p < ((ArrayList) value).size(); p++) {
                            String s = Document.objectToString(((ArrayList) value).get(p)) + " ";
                            if ((fullvals.size() - 1)>=p&&fullvals.get(p)!=null) {
                                fullvals.get(p).append(s);
                            } else {
                                // Elements are visited from index 0, so by the time p is reached
                                // builders 0 to p-1 exist, and this add appends at the end.
                                fullvals.add(p, new StringBuilder(s));
                            }
                        }
                    } else {
                        String s = Document.objectToString(value) + " ";
                        if ((fullvals.size() - 1)>=0&&fullvals.get(0)!=null) {
                            fullvals.get(0).append(s);
                        } else {
                            fullvals.add(0, new StringBuilder(s));
                        }
                    }
                }
            }
            lastParent = parent;
        }

        ArrayList<String> ret = new ArrayList<>();
        for (StringBuilder fullval : fullvals) {
            ret.add(fullval.toString().trim());
        }
        return ret;
    }

    /**
     * For each purpose, each source column map is matched against the target column maps with the
     * same purpose and purpose column, and the first match that passes the purpose's rule copies
     * the source value into the target column by path. A targetAlgo of -1 skips the purpose. The
     * value is copied when either node lacks "lastUpdated", when the target was updated after the
     * source, or when targetAlgo is 1. Otherwise 0 copies, and 2 copies only longer text: with the
     * source updated later, target "Jon" becomes "Jonathan", but not the reverse. Returns whether
     * any value was written.
     */
    public static boolean applyInheritanceFrom(INode sourceNode, INode targetNode, HashSet<IPurpose> purposes, ISchemaMeta schDoc) {
        boolean hasChanged = false;
        for (IPurpose purpose : purposes) {
            int targetAlgo = purpose.getTargetAlgo();
            if (targetAlgo != -1) {
                Date targetUpdated = targetNode.getDocument().getDate("lastUpdated");
                Date sourceUpdated = sourceNode.getDocument().getDate("lastUpdated");
                //1st get purpose columns of the source table
                for (PurposeColumn pc : schDoc.getPurposeColumns(purpose.getPurposeName(), sourceNode.getTableName())) {
                    //2nd get the source table's column maps for that purpose column
                    for (PurposeColumnMap pcm : schDoc.getPurposeColumnMaps(purpose.getPurposeName(), pc.getColumn(), sourceNode.getTableName())) {
                        //3rd get the target table's column maps wrt purpose and purpose column
                        boolean done = false;
                        for (PurposeColumnMap pcmExt : schDoc.getPurposeColumnMaps(purpose.getPurposeName(), pc.getColumn(), targetNode.getTableName())) {
                            //Same purpose column and purpose, and the source map belongs to the source table
                            if (pcmExt.getPurposeColumn().equalsIgnoreCase(pcm.getPurposeColumn()) && pcmExt.getPurposeName().equalsIgnoreCase(pcm.getPurposeName()) && pcm.getTableName().equalsIgnoreCase(sourceNode.getTableName())) {
                                try {
                                    Object targetValue = targetNode.getProperty(pcmExt.getTableColumn());
                                    Object currentValue = sourceNode.getProperty(pcm.getTableColumn());
                                    // A target without "lastUpdated" takes the matched value under
                                    // any targetAlgo other than -1.
                                    if (sourceUpdated == null || targetUpdated == null || targetUpdated.after(sourceUpdated) || targetAlgo == 1) {
                                        targetNode.setProperty(pcmExt.getTableColumn(), currentValue);
                                        hasChanged = true;
                                        done = true;
                                        break;
                                    } else {
                                        if (targetAlgo == 2) {
                                            // Lengths are compared on the string forms, and a null
                                            // target value blocks the copy under this rule.
                                            if (targetValue != null && Document.objectToString(currentValue).length() > Document.objectToString(targetValue).length()) {
                                                targetNode.setProperty(pcmExt.getTableColumn(), currentValue);
                                                hasChanged = true;
                                                done = true;
                                                break;
                                            }
                                        } else if (targetAlgo == 0) {
                                            targetNode.setProperty(pcmExt.getTableColumn(), currentValue);
                                            hasChanged = true;
                                            done = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failed mapping is printed, and the scan moves on to the
                                    // next target map.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // After a copy, the remaining source maps of this purpose column are
                        // skipped too, so at most one value is written per purpose and purpose
                        // column.
                        if (done) {
                            break;
                        }
                    }
                }

            }
        }
        try {
            if (hasChanged) {
                // The new timestamp is set once, after all purposes, so the comparisons above all
                // see the target's earlier "lastUpdated".
                targetNode.setProperty("lastUpdated", new Date());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasChanged;
    }

    @Override
    public String getTableName() {
        // baseDoc must not be null. While "Table" is absent, null is returned and the lookup is
        // tried again on the next call.
        if(tableName==null&&this.baseDoc.containsKey("Table")){
            this.tableName = this.baseDoc.getString("Table");
        }
        return this.tableName;
    }

    @Override
    public void setID(String id) {
        // The id is also written into the document under "ROWID", so the document's "_id" is not
        // changed.
        this.id = id;
        if(this.baseDoc!=null){
            this.baseDoc.put("ROWID",id);
        }
    }

    @Override
    public String toJSON() throws Exception {
        return baseDoc.toJson();
    }

}
