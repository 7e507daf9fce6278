/*
 * Declares a graph node with an id, a table name, a property Document and typed relationships,
 * which can be read by type, direction and last-modified Date. The static helpers turn a record's
 * mapped columns into word lists for comparison, with runs of initials merged. Further helpers
 * convert Standardized values to and from Documents.
 */
package com.galbeno.identiza.db;

import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.types.Standardized;
import com.galbeno.identiza.entity.resolve.types.StandardizedSerialized;
import com.galbeno.identiza.wordlist.WordList;
import com.galbeno.monster.db.Document;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface INode {
    public String getId();

    public Iterator<IRelationship> getRelationships(String type, Date lastmodified) throws Exception;

    public Iterator<IRelationship> getRelationships(Date lastmodified) throws Exception;

    public Iterator<IRelationship> getRelationships(String type, String dir, Date lastmodified) throws Exception;

    public Object getProperty(String key);

    public IRelationship createRelationshipTo(INode other, String key, Date date, Map<String, Object> relProperties) throws Exception;

    public Map<String, Object> getPropertyValues() throws Exception;

    public void setDB(IDBContainer db);

    public void setProperties(Document values);

    public Document getDocument();

    public ArrayList<String> getProperties(List<String> cols);

    public String getTableName();

    public void setID(String id);

    public String toJSON() throws Exception;

    public Object setProperty(String key, Object value);

    public boolean hasProperty(String name);


    /**
     * Builds the comparison words of one record and returns a two-element array. The first item is
     * a list holding one list of words. The second is every non-null mapped value joined by spaces
     * and trimmed; values enter that text before cleaning or filtering, so dropped words still
     * appear in it.
     */
    public static Object[] getWords(Document doc, List<PurposeColumnMap> map, WordList anon, Date lastUpdate) throws Exception {
        ArrayList<ArrayList<String>> resmultirecs = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<String>> resonerec = new ArrayList<ArrayList<String>>();
        StringBuilder allWords = new StringBuilder();

        int largest = 0;

            // With a null map no order lists are created, so the result is one empty word list and
            // an empty string.
            if (map != null) {
                // largest is the highest column order. One list per order up to it goes in first;
                // a list no column fills adds no words.
                for (PurposeColumnMap pcm : map) {
                    largest = Math.max(pcm.getColumnOrder(), largest);
                }
                //start a place holder ....
                for (int t = 0; t <= largest; t++) {
                    resonerec.add(new ArrayList<String>());
                }
                for (PurposeColumnMap pcm : map) {
                    // A null value adds nothing to the joined text and leaves resinner empty, but
                    // the column's order slot is still used below.
                    String val = Document.objectToString(doc.getProjection(pcm.getTableColumn()));
                    if (val != null) allWords.append(val + " ");
                    ArrayList<String> resinner = new ArrayList<String>();
                    if (val != null) {
                        String[] strs = WordList.split(val);
                        for (String str : strs) {
                            str = WordList.clean(str);
                            // Words that clean down to nothing are dropped. With no WordList every
                            // remaining word is kept; otherwise only the words
                            // isUsefulForComparison accepts with 0 as its second argument are
                            // kept.
                            if (str.length() > 0) {
                                if (anon == null) {
                                    resinner.add(str);
                                } else {
                                    if (anon.isUsefulForComparison(str, 0)) {
                                        resinner.add(str);
                                    }
                                }
                            }
                        }
                    }
                    // Orders 0 and 1 share index 0 and higher ones move down one, so order 3
                    // goes to index 2.
                    int o = pcm.getColumnOrder();
                    if (o > 0) {
                        o--;
                    }
                    // The words join the list of their order, so columns come out in order. A
                    // negative order throws IndexOutOfBoundsException.
                    resonerec.get(o).addAll(resinner);
                }
            }

        if (resmultirecs.size() > 0) {
            ArrayList<ArrayList<String>> ret = new ArrayList<ArrayList<String>>();
            for (ArrayList<String> outter : resmultirecs) {
                ret.add(compressInitials(outter));
            }
            return new Object[]{ret, allWords.toString().trim()};
        } else {
            // Each order list is compressed on its own and the results are concatenated, so
            // initials from different orders never merge. For example, order 1 giving J and R and
            // order 2 giving Smith yields lists [J, R] and [Smith], which become JR and Smith.
            // Columns that share an order share a list, so their initials can merge.
            ArrayList<String> compress = new ArrayList<String>();
            for (ArrayList<String> inner : resonerec) {
                compress.addAll(compressInitials(inner));
            }  
            ArrayList<ArrayList<String>> retval = new ArrayList<ArrayList<String>>();
            retval.add(compress);
            return new Object[]{retval, allWords.toString().trim()};
        }
    }

    /**
     * Same result for a node, computed from the Document the node returns.
     */
    public static Object[] getWords(INode node, List<PurposeColumnMap> map, WordList anon, Date lastUpdate) throws Exception {
        return getWords(node.getDocument(),map,anon,lastUpdate);
 
    } 
    
    
    
    /**
     * Joins each run of one-character words into a single trimmed token, while longer words pass
     * through unchanged: [J, R, Smith, K] becomes [JR, Smith, K]. A list of zero or one word is
     * returned as the same list object.
     */
    static ArrayList<String> compressInitials(ArrayList<String> in) {
        String accumulate = "";
        ArrayList<String> out = new ArrayList<String>();
        if (in.size() > 1) {
            for (String word : in) {
                if (word.trim().length() == 1) {
                    accumulate += word.trim();
                } else {
                    if (accumulate.length() > 0) {
                        out.add(accumulate);
                        accumulate = "";
                    }
                    out.add(word);
                }
            }
            // A run at the end of the list is flushed here, because no longer word follows it to
            // trigger the flush in the loop.
            if (accumulate.length() > 0) {
                out.add(accumulate);
            }
            return out;
        } else {
            //a single word has nothing to compress
            return in;
        }
    }

    static public List<Document> serialize(List<Standardized> standards) {
        List<Document> list = new ArrayList<Document>();
        try {
            for (Standardized std : standards) {
                list.add(std.toDocument());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rebuilds each entry through StandardizedSerialized.fromDocument. Unlike serialize, any
     * exception yields null rather than a partial list, so callers must handle null.
     */
    static public List<Standardized> deserialise(List<Document> bsonlist, Class<? extends Standardized> procClass) {
        List<Standardized> ret = new ArrayList<Standardized>();
        try {
            for (Document d : bsonlist) {
                Standardized std = StandardizedSerialized.fromDocument(d);
                ret.add(std);
            }
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

}
