/*
 * Couples a blocking queue of CommitItems with a compute step.
 */
package com.galbeno.identiza.db;

import java.util.concurrent.LinkedBlockingQueue;

public interface ICommitBlock {
    LinkedBlockingQueue<CommitItem> getNodes();

    void compute();
}
