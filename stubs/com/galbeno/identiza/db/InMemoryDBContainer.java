/*
 * Keeps tables, an index of nodes by _id, relationships, messages and rule documents in maps and a
 * list, with one counter per name from getNextId. addInternalNode reuses the _id of a stored
 * document with the same key value; otherwise it takes the new document's own _id or forms
 * tableName:n. Relationships and rules get rel:n and rule:n. getMessages keeps messages updated at
 * or after lastCheck, or all of them when it is null.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the server's storage, which is not part of this library: an in-memory
 * IDBContainer for the tests and the example. It keeps, for real, sequences, documents per table,
 * relationships, messages and rule documents, with the argument order in which Node, Record,
 * MatchTable and MatchSchemaSimpleImpl call it. Every other member throws
 * UnsupportedOperationException.
 */
public class InMemoryDBContainer implements IDBContainer {

	private final Map<String, AtomicLong> sequences = new ConcurrentHashMap<String, AtomicLong>();
	private final Map<String, Map<String, Document>> tables = new ConcurrentHashMap<String, Map<String, Document>>();
	private final Map<String, Document> nodes = new ConcurrentHashMap<String, Document>();
	private final Map<String, Document> relationships = new LinkedHashMap<String, Document>();
	private final Map<String, Document> messages = new LinkedHashMap<String, Document>();
	private final List<Document> rules = new ArrayList<Document>();

	@Override
	public long getNextId(String tablename) {
		return sequences.computeIfAbsent(tablename, k -> new AtomicLong()).incrementAndGet();
	}

	/** Stores a copy of the document as the one for key = keyValue in the table named tableName. */
	@Override
	public synchronized Document addInternalNode(String key, String keyValue, Document newDoc, String tableName, boolean create, boolean history, String user) throws Exception {
		Map<String, Document> table = tables.computeIfAbsent(tableName, k -> new LinkedHashMap<String, Document>());
		Document stored = new Document(newDoc);
		Document existing = getSingleNode(tableName, key, keyValue);
		stored.append("_id", existing.containsKey("_id") ? existing.getString("_id")
				: newDoc.containsKey("_id") ? newDoc.getString("_id") : tableName + ":" + getNextId("_id"));
		stored.append("Table", tableName);
		table.put(stored.getString("_id"), stored);
		nodes.put(stored.getString("_id"), stored);
		return new Document(stored);
	}

	/** The document whose key field holds the value, or an empty document. */
	@Override
	public Document getSingleNode(String collectionName, String key, String pattern) throws Exception {
		for (Document d : tables.getOrDefault(collectionName, new HashMap<String, Document>()).values()) {
			if (pattern != null && pattern.equals(Document.objectToString(d.get(key)))) {
				return new Document(d);
			}
		}
		return new Document();
	}

	@Override
	public Document getNode(String id) {
		Document d = nodes.get(id);
		return d == null ? null : new Document(d);
	}

	/** Documents of the table named tableName whose fields match; "*" means present. */
	@Override
	public ArrayList<Document> search(HashMap<String, String> criteria, String tableName) throws Exception {
		ArrayList<Document> found = new ArrayList<Document>();
		for (Document d : tables.getOrDefault(tableName, new HashMap<String, Document>()).values()) {
			boolean match = true;
			for (Map.Entry<String, String> c : criteria.entrySet()) {
				String value = Document.objectToString(d.getProjection(c.getKey()));
				match &= value != null && (c.getValue().equals("*") || c.getValue().equals(value));
			}
			if (match) {
				found.add(new Document(d));
			}
		}
		return found;
	}

	@Override
	public ArrayList<String> getNodeRelationships(String id, Date dateparam) throws Exception {
		return getNodeRelationships(id, null, "BOTH", dateparam);
	}

	@Override
	public ArrayList<String> getNodeRelationships(String id, String reltype, Date lastMonitor) throws Exception {
		return getNodeRelationships(id, reltype, "BOTH", lastMonitor);
	}

	/** Relationship ids of the node: direction OUT gives those from it, IN those to it, else both. */
	@Override
	public synchronized ArrayList<String> getNodeRelationships(String id, String reltype, String dir, Date lastMonitor) throws Exception {
		ArrayList<String> ids = new ArrayList<String>();
		for (Document rel : relationships.values()) {
			boolean out = id.equals(rel.getString("fromCol")) && !"IN".equalsIgnoreCase(dir);
			boolean in = id.equals(rel.getString("toCol")) && !"OUT".equalsIgnoreCase(dir);
			if ((out || in) && (reltype == null || reltype.equalsIgnoreCase(rel.getString("reltype")))) {
				ids.add(rel.getString("_id"));
			}
		}
		return ids;
	}

	@Override
	public synchronized Document getRelProperties(String id, Date lastMonitor) {
		Document rel = relationships.get(id);
		return rel == null ? null : new Document(rel);
	}

	@Override
	public synchronized Document createNodeRelationshipTo(String thisId, String thisTable, String toId, String toTable, String reltype, Map<String, Object> relProperties, Date date) throws Exception {
		Document rel = new Document();
		if (relProperties != null) {
			rel.putAll(relProperties);
		}
		rel.append("_id", "rel:" + getNextId("rel")).append("fromCol", thisId).append("fromTable", thisTable)
				.append("toCol", toId).append("toTable", toTable).append("reltype", reltype).append("lastUpdated", date);
		relationships.put(rel.getString("_id"), rel);
		return new Document(rel);
	}

	/** Keeps one message per ROWID, the latest. */
	@Override
	public synchronized void addMessage(Document jsonMsg) {
		messages.put(jsonMsg.getString("ROWID"), jsonMsg);
	}

	@Override
	public synchronized List<Document> getMessages(Date lastCheck) {
		List<Document> found = new ArrayList<Document>();
		for (Document m : messages.values()) {
			if (lastCheck == null || !m.getDate("lastUpdated").before(lastCheck)) {
				found.add(m);
			}
		}
		return found;
	}

	/** Adds the rule document, or replaces the one with its _id; returns the stored document's JSON. */
	@Override
	public synchronized String updateRule(Document ruleDoc) {
		if (!ruleDoc.containsKey("_id")) {
			ruleDoc.append("_id", "rule:" + getNextId("rule"));
		}
		rules.removeIf(r -> r.getString("_id").equals(ruleDoc.getString("_id")));
		rules.add(ruleDoc);
		return ruleDoc.toJson();
	}

	/** The rule documents of the purpose, of every type or of the given one. */
	@Override
	public synchronized List<Document> findRule(String rule, String type) {
		List<Document> found = new ArrayList<Document>();
		for (Document r : rules) {
			if (rule.equalsIgnoreCase(r.getString("purpose")) && (type == null || type.equalsIgnoreCase(r.getString("type")))) {
				found.add(r);
			}
		}
		return found;
	}

	// Not used by the library's jobs.
	@Override public List<Document> getTaskTypes() { throw new UnsupportedOperationException(); }
	@Override public Map<String, Document> getMarketConnections(String type) { throw new UnsupportedOperationException(); }
	@Override public boolean isValid() throws Exception { throw new UnsupportedOperationException(); }
	@Override public List<Document> getCollections() { throw new UnsupportedOperationException(); }
	@Override public void shutdown(boolean consistentQueue) throws Exception { throw new UnsupportedOperationException(); }
	@Override public boolean isActive() throws Exception { throw new UnsupportedOperationException(); }
	@Override public int getCommitSize() throws Exception { throw new UnsupportedOperationException(); }
	@Override public ArrayList<String> findShortestPath(ArrayList<String> edges, String root, String end, Date lastMonitor) throws Exception { throw new UnsupportedOperationException(); }
	@Override public Document deleteNode(String id, String key) throws Exception { throw new UnsupportedOperationException(); }
	@Override public Object deleteRel(String id, Date date) throws Exception { throw new UnsupportedOperationException(); }
	@Override public String getRelEndNode(String id, Date lastModified) throws Exception { throw new UnsupportedOperationException(); }
	@Override public String[] getRelNodes(String id, Date lastModified) throws Exception { throw new UnsupportedOperationException(); }
	@Override public String getRelOtherNode(String id, String table, Date lastModified) throws Exception { throw new UnsupportedOperationException(); }
	@Override public String getRelStartNode(String id, Date lastModified) throws Exception { throw new UnsupportedOperationException(); }
	@Override public void clear(Collection<String> productionIDs) throws Exception { throw new UnsupportedOperationException(); }
	@Override public DBWorkerBatch createBatchDB() throws Exception { throw new UnsupportedOperationException(); }
	@Override public double getTableCount(String tablename) { throw new UnsupportedOperationException(); }
	@Override public Document addTask(String id, Document task, String action, String error_message) { throw new UnsupportedOperationException(); }
	@Override public Iterator<Document> getLazyNodes(String tablename, int limit, Document considerMatch) { throw new UnsupportedOperationException(); }
	@Override public void truncate(String nodeTableName, Document hint) { throw new UnsupportedOperationException(); }
	@Override public void addConnector(String typology_id, Document node_pair, String nodeTable) { throw new UnsupportedOperationException(); }
	@Override public DBWorker getDBWorker() { throw new UnsupportedOperationException(); }
	@Override public ArrayList<Document> getRelationships(int thresholdCount, int minScore, Document considerMatch) { throw new UnsupportedOperationException(); }
	@Override public String getSchedule(String jobid, String key) { throw new UnsupportedOperationException(); }
	@Override public void putSchedule(Document schedule) { throw new UnsupportedOperationException(); }
	@Override public List<JsonObject> getSuspended(int limit) { throw new UnsupportedOperationException(); }
	@Override public List<Document> getScheduledJobs() { throw new UnsupportedOperationException(); }
	@Override public void checkIndexes() { throw new UnsupportedOperationException(); }
	@Override public void releaseRecord(CommitItem sourceItem) { throw new UnsupportedOperationException(); }
	@Override public Document getJob(String jobId) { throw new UnsupportedOperationException(); }
	@Override public void clearTableCount() { throw new UnsupportedOperationException(); }
	@Override public List<String> getKeyList(String query, String regex, String table, int limit) { throw new UnsupportedOperationException(); }
	@Override public List<String> getRelNames() { throw new UnsupportedOperationException(); }
	@Override public Collection<Document> getListeners(String type, String user) { throw new UnsupportedOperationException(); }
	@Override public Collection<Document> getListeners(String coName, String freq_type, String skip_head_last, String thresh, String hold) { throw new UnsupportedOperationException(); }
	@Override public void addListener(String coName, Document analytics, String freq_type, String skip_head_last, String thresh) { throw new UnsupportedOperationException(); }
	@Override public void deleteListener(Document listenerDoc, String token, String token2, String userID) { throw new UnsupportedOperationException(); }
	@Override public Collection<Document> analyseBy(List<PurposeColumn> purposeColumnsList) { throw new UnsupportedOperationException(); }
	@Override public Collection<Document> analyseBy(String key) { throw new UnsupportedOperationException(); }
	@Override public Map<String, Integer> taskCount(String taskType) { throw new UnsupportedOperationException(); }
	@Override public void updateTask(String finalID, Document task) { throw new UnsupportedOperationException(); }
	@Override public void deleteMessage(Document msg) { throw new UnsupportedOperationException(); }
	@Override public Document getRelationship(Document relsearch, Date lastUpdate) { throw new UnsupportedOperationException(); }
	@Override public ISchemaMeta getSchDoc() { throw new UnsupportedOperationException(); }
	@Override public void setSchDoc(ISchemaMeta schDoc) { throw new UnsupportedOperationException(); }
	@Override public Collection<Result> findFuzzy(Document multiTerms) { throw new UnsupportedOperationException(); }
	@Override public Collection<Result> findFuzzy(String hashsAndKeys) { throw new UnsupportedOperationException(); }
	@Override public ArrayList<Document> getNodes(String collectionName, String key, String pattern, int multiLimit) throws Exception { throw new UnsupportedOperationException(); }
	@Override public void resolveMerge(Document resolveTask) { throw new UnsupportedOperationException(); }
	@Override public void resolveLink(Document resolveTask) { throw new UnsupportedOperationException(); }
	@Override public void resolveEID(Document resolveTask) { throw new UnsupportedOperationException(); }
	@Override public void removeTask(Document nodetasks) { throw new UnsupportedOperationException(); }
	@Override public Map<String, Document> find(String collectionName, int from, int to, Document filter, Document sort) { throw new UnsupportedOperationException(); }
	@Override public List<Document> getTasks(String queueName, int filterCount, int productionStart, int productionMax, String[] values, String share, String upd_user_id) { throw new UnsupportedOperationException(); }
	@Override public Document getTask(String id) { throw new UnsupportedOperationException(); }
	@Override public Collection<Result> find(Document criteria) { throw new UnsupportedOperationException(); }
	@Override public void createStore(String destination) { throw new UnsupportedOperationException(); }
	@Override public List<Document> getFlows() { throw new UnsupportedOperationException(); }
	@Override public String executeFlow(String id, Document data) { throw new UnsupportedOperationException(); }
	@Override public List<Document> getBooks() { throw new UnsupportedOperationException(); }
	@Override public void resolve(String taskid, Document character, Document action, int answer) { throw new UnsupportedOperationException(); }
	@Override public List<Document> getApplications() { throw new UnsupportedOperationException(); }
	@Override public List<Document> getWorkFlows() { throw new UnsupportedOperationException(); }
	@Override public void updateWorkFlow(Document workFlow) { throw new UnsupportedOperationException(); }
	@Override public void updateFlow(Document flow) { throw new UnsupportedOperationException(); }
}
