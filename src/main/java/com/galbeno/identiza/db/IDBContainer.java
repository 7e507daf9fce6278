/*
 * Declares a container over the storage layer that repeats many DBWorker operations. It adds task
 * creation and removal, task resolution by merge, link, EID or a numeric answer, and a synchronous
 * addInternalNode. getDBWorker exposes the underlying worker, and createBatchDB returns the same
 * DBWorkerBatch type. Unlike in DBWorker, the core node and relationship methods here declare
 * throws Exception, so callers must handle checked failures on those paths.
 */
package com.galbeno.identiza.db;

import com.galbeno.identiza.entity.resolve.metadata.ISchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumn;
import com.galbeno.identiza.entity.resolve.storage.Result;
import com.galbeno.monster.db.Document;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface IDBContainer {

    /**
     * getTaskTypes takes no IUser here, while the DBWorker version does; getTasks and getTask
     * differ in the same way.
     */
    List<Document> getTaskTypes();

    Map<String, Document> getMarketConnections(String type);

    boolean isValid() throws Exception;

    List<Document> getCollections();

    void shutdown(boolean consistentQueue) throws Exception;

    boolean isActive() throws Exception;

    int getCommitSize() throws Exception;

    /**
     * Returns the Document directly, while DBWorkerBatch.addInternalNode returns a Future. The
     * create and history flags and a user String are passed along with the document.
     */
    Document addInternalNode(String key, String keyValue, Document newDoc, String tableName, boolean create, boolean history, String user) throws Exception;

    ArrayList<Document> search(HashMap<String, String> criteria, String tableName) throws Exception;

    ArrayList<String> findShortestPath(ArrayList<String> edges, String root, String end, Date lastMonitor) throws Exception;

    Document deleteNode(String id, String key) throws Exception;

    ArrayList<String> getNodeRelationships(String id, String reltype, Date lastMonitor) throws Exception;

    ArrayList<String> getNodeRelationships(String id, Date dateparam) throws Exception;

    ArrayList<String> getNodeRelationships(String id, String reltype, String dir, Date lastMonitor) throws Exception;

    /**
     * Arguments run thisId, thisTable, toId, toTable, reltype, while
     * DBWorker.createNodeRelationshipTo takes thisId, otherId, table, type, dest, so the positions
     * do not line up one to one.
     */
    Document createNodeRelationshipTo(String thisId, String thisTable, String toId, String toTable, String reltype, Map<String, Object> relProperties, Date date) throws Exception;

    Object deleteRel(String id, Date date) throws Exception;

    String getRelEndNode(String id, Date lastModified) throws Exception;

    String[] getRelNodes(String id, Date lastModified) throws Exception;

    String getRelOtherNode(String id, String table, Date lastModified) throws Exception;

    String getRelStartNode(String id, Date lastModified) throws Exception;

    void clear(Collection<String> productionIDs) throws Exception;

    DBWorkerBatch createBatchDB() throws Exception;

    /**
     * Declares no checked exception here, although the DBWorker version does.
     */
    long getNextId(String tablename);

    /**
     * Returns double, while the DBWorker version returns long.
     */
    double getTableCount(String tablename);

    Document getRelProperties(String id, Date lastMonitor);

    Document addTask(String id, Document task, String action, String error_message);

    Iterator<Document> getLazyNodes(String tablename, int limit, Document considerMatch);

    void truncate(String nodeTableName, Document hint);

    void addConnector(String typology_id, Document node_pair, String nodeTable);

    DBWorker getDBWorker();

    ArrayList<Document> getRelationships(int thresholdCount, int minScore, Document considerMatch);

    String getSchedule(String jobid, String key);

    void putSchedule(Document schedule);

    List<Document> findRule(String rule, String type);

    String updateRule(Document ruleDoc);

    void addMessage(Document jsonMsg);

    List<Document> getMessages(Date lastCheck);

    List<JsonObject> getSuspended(int limit);

    List<Document> getScheduledJobs();

    Document getNode(String id);

    void checkIndexes();

    void releaseRecord(CommitItem sourceItem);

    Document getJob(String jobId);

    void clearTableCount();

    List<String> getKeyList(String query, String regex, String table, int limit);

    List<String> getRelNames();

    /**
     * Named getListeners here but getFileListeners in DBWorker and IMasterDB, with the same two
     * parameter lists.
     */
    Collection<Document> getListeners(String type, String user);

    Collection<Document> getListeners(String coName, String freq_type, String skip_head_last, String thresh, String hold);

    void addListener(String coName, Document analytics, String freq_type, String skip_head_last, String thresh);

    void deleteListener(Document listenerDoc, String token, String token2, String userID);

    Collection<Document> analyseBy(List<PurposeColumn> purposeColumnsList);

    Collection<Document> analyseBy(String key);

    Map<String, Integer> taskCount(String taskType);

    void updateTask(String finalID, Document task);

    void deleteMessage(Document msg);

    Document getRelationship(Document relsearch, Date lastUpdate);

    ISchemaMeta getSchDoc();

    void setSchDoc(ISchemaMeta schDoc);

    Collection<Result> findFuzzy(Document multiTerms);

    Collection<Result> findFuzzy(String hashsAndKeys);

    ArrayList<Document> getNodes(String collectionName, String key, String pattern, int multiLimit) throws Exception;

    Document getSingleNode(String collectionName, String key, String pattern) throws Exception;

    /**
     * resolveMerge, resolveLink and resolveEID each take one resolve task Document. resolve
     * instead takes a task id, character and action Documents, and an int answer.
     */
    void resolveMerge(Document resolveTask);

    void resolveLink(Document resolveTask);

    void resolveEID(Document resolveTask);

    void removeTask(Document nodetasks);

    Map<String, Document> find(String collectionName, int from, int to, Document filter, Document sort);

    List<Document> getTasks(String queueName, int filterCount, int productionStart, int productionMax, String[] values, String share, String upd_user_id);

    Document getTask(String id);

    Collection<Result> find(Document criteria);

    void createStore(String destination);

    List<Document> getFlows();

    String executeFlow(String id, Document data);

    List<Document> getBooks();

    void resolve(String taskid, Document character, Document action, int answer);

    List<Document> getApplications();

    List<Document> getWorkFlows();

    void updateWorkFlow(Document workFlow);

    void updateFlow(Document flow);
}
