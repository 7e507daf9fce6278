/*
 * Declares the operations a storage backend offers to the rest of the program. These cover nodes
 * and relationships addressed by String ids and table names, their properties, table counts and id
 * sequences. They also cover tasks, rules, schedules, messages, listeners, connectors and flows
 * kept in the same store. Most relationship reads and writes take a Date alongside the id. Batched
 * node writes go through the DBWorkerBatch returned by createBatchDB, whose methods hand back
 * Futures, and schema metadata is shared through the getSchDoc/setSchDoc pair.
 */
package com.galbeno.identiza.db;

import com.galbeno.identiza.entity.resolve.match.MatchIndexInterface;
import com.galbeno.identiza.entity.resolve.metadata.ISchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumn;
import com.galbeno.identiza.entity.resolve.processing.IdentizaException;
import com.galbeno.identiza.entity.resolve.storage.Result;
import com.galbeno.identiza.metadata.IUser;
import com.galbeno.monster.db.Document;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface DBWorker {

    /**
     * Paired with getCommitSize; DBWorkerBatch declares the same pair for its own commit size.
     */
    void setCommitSize(int newCommitSize);

    ExecutorService getThreadPool();

    List<Document> getTaskTypes(IUser user);

    List<Document> listCollections();

    int getCommitSize();

    ArrayList<Document> search(HashMap<String, String> criteria, String node) throws IdentizaException;

    /**
     * Overloaded with the two-argument getRelType: this form takes one String and returns a
     * RelationshipType, while the other takes a relationship id and a Date and returns a String.
     */
    RelationshipType getRelType(String type);

    String getID();

    boolean hasNodeProperty(String nodeId, String propertyKey);

    Document setNodeProperty(String nodeId, String propertyKey, Object propertyValue);

    Document deleteNode(String id, String key);

    /**
     * One of three getNodeRelationships overloads. This one takes a table name and a Date, and the
     * other two take a node id and relationship type, with or without a table name; all three
     * return a list of Strings.
     */
    ArrayList<String> getNodeRelationships(String tableName, Date date);

    String getNodeSingleRelationship(String relType, String table, String key, Date date);

    Object getNodeProperty(String nodeId, String propertyKey);

    Object getRelProperty(String relId, String propertyKey, Date dateParam);

    boolean hasRelProperty(String relId, String propertyKey, Date dateParam);

    Object removeRelProperty(String relId, String propertyKey, Date dateParam);

    Object setRelProperty(String relId, String propertyKey, Object propertyValue, Date dateParam);

    Object deleteRel(String relId, Date lastUpdate);

    String getRelEndNode(String relID, Date lastMonitor);

    String[] getRelNodes(String relID, Date lastMonitor);

    String getRelOtherNode(String relID, String node, Date lastMonitor);

    String getRelStartNode(String relID, Date lastMonitor);

    String getRelType(String relID, Date lastMonitor);

    boolean isRelType(String relID, String relType, Date lastMonitor);

    boolean isActive();

    void shutdown();

    void clear(Collection<String> whichSetIds);

    Document getRelProperties(String relID, Date lastMonitor);

    /**
     * Apart from search and connect, getNextId, getNextRelId and getNextNodeId are the only
     * members here that declare a checked exception, so callers of these sequence methods must
     * catch or rethrow it.
     */
    long getNextId(String tableName) throws Exception;

    long getTableCount(String tablename);

    Document removeNodeProperty(String nodeId, String propertyKey, Date lastUpdate);

    Iterator<Document> getLazyNodes(String table, int limit, Document considerMatch);

    void addNode(String nodeTableName, String nodeId);

    long getNextRelId() throws Exception;

    long getNextNodeId(boolean internal) throws Exception;

    Map<String, Integer> getKeyThresholds();

    void sync(HashMap<String, ArrayList<MatchIndexInterface>> hmindexes);

    Map<Object, Object> getSequenceValues();

    void writeSequence(String nodeTableName, long addRange, long setMax);

    ArrayList<String> getNodeRelationships(String nodeId, String relType, String tableName, Date date);

    ArrayList<String> getNodeRelationships(String nodeId, String relType, Date date);

    void truncate(String nodeTableName, Document hint);

    ArrayList<Document> getRelationships(int thresholdCount, int minScore, Document considerMatch);

    void putSchedule(Document schedule);

    List<Document> findRule(String rule, String type);

    String updateRule(Document ruleDoc);

    void addMessage(Document jsonMsg);

    List<Document> getMessages(Date lastCheck);

    List<JsonObject> getSuspended(int limit);

    Iterable<JsonObject> getAllSuspended(String collection);

    List<Document> getScheduledJobs();

    String getSchedule(String jobid, String key);

    Document getNode(String id);

    void checkIndexes();

    Document createOrUpdateNode(String higherId, String tableName, Document doc, String label, boolean create, boolean componentIdFormat, String candidate_key);

    Document getJob(String jobId);

    void clearTableCount();

    Map<String, Document> getMarketConnections(String type);

    ArrayList<String> getKeyList(String filterValue, String filterKey, String table, int limit);

    List<String> getRelTypes();


    Collection<Document> getFileListeners(String type, String user);

    Collection<Document> getFileListeners(String coName, String freq_type, String skip_head_last, String thresh, String hold);

    void addListener(String coName, Document analytics, String freq_type, String skip_head_last, String thresh);

    void deleteListener(Document listenerDoc, String token, String token2, String userID);

    Collection<Document> analyseBy(List<PurposeColumn> evaluate);

    void addConnector(String table, Document metadata, String type);

    Collection<Document> analyseBy(String oneKeyOnly);

    /**
     * Takes the same CommitItem type that the asynchronous DBWorkerBatch methods return inside
     * their Futures.
     */
    void releaseRecord(String homeTable, CommitItem sourceItem);

    Map<String, Integer> taskCount(String taskType);

    Document setNodeValues(String nodeId, Document values);

    void updateTask(String production, Document task);

    DBWorkerBatch createBatchDB();

    void deleteMessage(Document msg);

    Document getRelationship(Document relsearch, Date lastUpdate);

    Document getLatestForRelDoc(Document relDoc, Date lastUpdate);

    /**
     * Getter for the schema metadata, paired with setSchDoc; IDBContainer declares the same pair.
     */
    ISchemaMeta getSchDoc();

    void setSchDoc(ISchemaMeta schDoc);

    /**
     * Both findFuzzy forms and find(Document) return Collections of Result. findFuzzy takes either
     * a Document holding several parameters or a single String.
     */
    Collection<Result> findFuzzy(Document parametersMulti);

    Collection<Result> findFuzzy(String singleParam);

    ArrayList<Document> getNodes(String collectionName, String key, String pattern, int multiLimit);

    Document getNode(String collectionName, String key, String pattern);

    /**
     * This find overload differs from find(Document): it takes one table, from and to ints, and
     * filter and sort Documents, and it returns a Map keyed by String.
     */
    Map<String, Document> find(String table, int from, int to, Document filter, Document sort);

    Document createNodeRelationshipTo(String thisId, String otherId, String table, String type, String dest, Map<String, Object> properties, Date date);

    Map<String, Object> getNodeValues(String id);

    ArrayList<String> findShortestPath(ArrayList<String> edges, String root, String end, Date lastMonitor);

    void setRelProperties(String id, Document properties, Date dateParam);

    Collection<Result> find(Document criteria);

    void createStore(String destination);

    List<Document> getFlows();

    String executeFlow(String id, Document data);

    List<Document> getBooks();

    void resolveTask(int id, Document task, Document params);

    List<Document> getApplications();

    List<Document> getTasks(Document filter, int productionStart, int productionMax, IUser iuser);

    /**
     * The String form of getTasks passes its filters as one String, with a separate filterCount
     * and values array, while the other form takes a Document filter. Both take the same
     * productionStart/productionMax pair and an IUser.
     */
    List<Document> getTasks(String filters, int filterCount, int productionStart, int productionMax, String[] values, String share, String upd_user_id,
                            IUser iuser);

    Document getTask(String id, IUser iuser);

    /**
     * Declares a checked Exception and returns a String.
     */
    String connect(String existingAlias, String server, String configFilePath, IUser iuser) throws Exception;

    List<Document> getWorkFlows();

    void updateWorkFlow(Document workFlow);

    void updateFlow(Document flow);
}
