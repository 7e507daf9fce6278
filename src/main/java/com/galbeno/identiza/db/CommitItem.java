package com.galbeno.identiza.db;

/**
 * One unit of work queued for a batch commit (ICommitBlock.getNodes).
 */
public class CommitItem {
}
