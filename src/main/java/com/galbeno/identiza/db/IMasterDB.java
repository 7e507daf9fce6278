/*
 * Declares access to a master store that holds schedules, file listeners and rules. It also offers
 * generic master calls that find, insert, replace, update and delete documents in a named table
 * using a Document filter.
 */
package com.galbeno.identiza.db;

import com.galbeno.monster.db.Document;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface IMasterDB {

    List<Document> getScheduledJobs();

    /**
     * Takes a DBWorker alongside the job id and key, unlike the two-argument getSchedule on
     * DBWorker.
     */
    String getSchedule(String jobid, String key, DBWorker worker);

    void putSchedule(Document schedule);

    Collection<Document> getFileListeners(String type, String user);

    Collection<Document> getFileListeners(String coName, String freq_type, String skip_head_last, String thresh, String hold);

    void addListener(String coName, Document analytics, String freq_type, String skip_head_last, String thresh);

    void deleteListener(Document listenerDoc, String token, String token2, String userID);

    Document masterFindOne(String table, Document doc);

    Iterator<Document> masterFind(String table, Document doc);

    /**
     * Overload that takes only the table, with no filter Document.
     */
    Iterator<Document> masterFind(String table);

    void masterFindOneAndReplace(String table, Document doc, Document set);

    void masterInsertOne(String table, Document doc);

    void masterDeleteMany(String table, Document doc);

    void masterFindAndDelete(String table, Document doc);

    void masterUpdateOne(String table, Document doc, Document update);

    String masterFindRule(String ruleType, String ruleName);

    String updateRule(Document ruleDoc);

}
