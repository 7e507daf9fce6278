/*
 * Contract for a match index: flags for match, search, text and exact use, key thresholds, purpose
 * name, and access to the named match procedures and the table columns that feed them.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;

import java.util.ArrayList;
import java.util.List;

public interface MatchIndexInterface
    {

	public boolean isTextIndex();
    public void setDomainName(String columnName);
    public String getDomainName();
    public void setIsMatch(boolean ismatch);
    public void setIsSearch(boolean issearch);
    public boolean isSearch();
    public boolean isMatch();
    public int getKeyThresholdDep();
    public MatchProcInterface getMatchProc(String name);
    public ArrayList<String> getMatchProcs();
    public List<String> getMappedColumnNames(String table);
    /**
     * Narrows the column lookup to the single procedure whose name equals a purpose name and
     * purpose column joined by an underscore.
     */
    public List<String> getMappedColumnNames(String table, String procName);
    public void setIsText(boolean isContent);
    public void setKeyThreshold(int thresh);
    public boolean isExactIndex();
    public void setExactIndex(boolean isExactIndex);
    public Object getInstance();
	public void setInstance(String instance);
	public int getKeyThreshold();
	public void setPurposeName(String purposeName);
	public String getPurposeName();


}
