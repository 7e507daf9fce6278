/*
 * Declares an EJB remote interface (javax.ejb @Remote) for node writes and reads done in batches.
 * Methods marked @Asynchronous return at once and run on the container's threads, so the caller
 * gets a Future and must call get on it to see the CommitItem or any exception.
 */
package com.galbeno.identiza.db;

import com.galbeno.monster.db.Document;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.Asynchronous;
import javax.ejb.Remote;

@Remote
public interface DBWorkerBatch {

    public void setCommitSize(int newCommitSize);

    public int getCommitSize();

    public void shutdown(boolean consistentLatch) throws Exception;

    @Asynchronous
    public Future<CommitItem> updateInternalNode(String nodekey, Document metaexistingbson, boolean createIfMissing);

    @Asynchronous
    public Future<CommitItem> deleteInternalNode(String filter, String tablename, String id);

    @Asynchronous
    public Future<CommitItem> addInternalNode(String updatekey, String matchingField, Document tobase, String candidateType) throws Exception;

    @Asynchronous
    public Future<CommitItem> getInternalNode(String filter, String table);

	@Asynchronous
	public Future releaseRecord(CommitItem sourceItem) throws InterruptedException;

    /**
     * Takes an ICommitBlock, which carries a LinkedBlockingQueue of CommitItems together with a
     * compute step.
     */
    @Asynchronous
    public Future commitQueue(ICommitBlock icb);

    public void createConnection(DBWorker mdbc, String node, String key, int counter);

    public void setJobID(String productionID);

    Future<Relationship> addInternalRelationship(String tablename, String id, String from, String to, String extension, String reltype, Map<String, Object> relProperties, Date lastUpdated);

}
