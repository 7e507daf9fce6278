package com.galbeno.identiza.wordlist;

import com.galbeno.identiza.entity.resolve.processing.IdentizaException;

/**
 * Key generation and loading operations of a word list.
 */
public interface WordListInterface {

    /**
     * Equal words must yield equal keys; list lookups rely on this.
     */
    public String generateKey(String word);

    public boolean load(boolean childisparent) throws IdentizaException;

    public void setChildisParent(boolean childisparent) throws IdentizaException;
}
