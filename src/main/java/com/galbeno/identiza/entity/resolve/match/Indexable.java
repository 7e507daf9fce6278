/*
 * Scores pairs of records against the schema's ordered match rules, builds index keys from each
 * index's match procedures, and merges records into a survivor with cross-references, a history
 * trail and a column-by-column golden record. initialize sets the schema metadata that rules,
 * procedures and purpose lookups all share, so it must run before scoring, key building or
 * inheritance. Rules, procedure definitions, built procedures and purpose columns are cached in
 * maps filled on first use. Key building reads procedure definitions from the index catalog cache,
 * gets one token set per procedure and joins every combination into keys. MatchItem dispatches
 * work to the match, sort, task, link and eid hooks, which return false here without acting.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.db.WorkTypes;
import com.galbeno.identiza.entity.resolve.metadata.IIndex;
import com.galbeno.identiza.entity.resolve.metadata.IPurpose;
import com.galbeno.identiza.entity.resolve.metadata.IRule;
import com.galbeno.identiza.entity.resolve.metadata.ISchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.metadata.ITableColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.types.MatchProcDefinition;
import com.galbeno.identiza.entity.resolve.types.MatchProcDefinitionInterface;
import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;
import com.galbeno.monster.db.Document;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class Indexable implements Matchable  {
		
	/**
	 * Procedure definitions parsed from an index's catalog options, keyed by index name; filled by
	 * getCacheDefs and replaced by initialize.
	 */
	protected Map<String, List<MatchProcDefinition>> indexProcDefs = new HashMap<String, List<MatchProcDefinition>>();
	/**
	 * Built procedures keyed by index name, then by procedure name; getProc builds each one once.
	 */
	protected Map<String, Map<String, MatchProcInterface>> matchProcs = new HashMap<String, Map<String, MatchProcInterface>>();
	
	/**
	 * Rules in schema order; calculateScore's loop position also chooses which rule getMatchRule
	 * builds on a cache miss.
	 */
	protected List<IRule> rules;

	/**
	 * Built match rules keyed by rule hash key; initialize does not clear it, so entries outlive a
	 * schema change.
	 */
	protected ConcurrentHashMap<String, MatchRuleInterface> cacheRules= new ConcurrentHashMap<String, MatchRuleInterface>();
	/**
	 * Column lists keyed as "purpose:table".
	 */
	protected Map<String, Collection<String>> purposeTableColumns = new HashMap<String, Collection<String>>();
	protected ISchemaMeta schDoc;
	/**
	 * Catalog documents by index name; getCacheDefs reads their "Options" entry.
	 */
	protected Map<String, Document> indexCatalogCache = new ConcurrentHashMap<String, Document>();
	protected LinkedBlockingQueue<Document> publishQueue = new LinkedBlockingQueue<Document>();
	
	/**
	 * initialize fills this with at most one index, the first flagged as a match index.
	 */
	public final List<IIndex> matchIndexes= new ArrayList<IIndex> ();
	
	/**
	 * Tries the rules in order and keeps the best result. Outside search it stops at the first
	 * rule whose best-so-far reaches that rule's high score. For example, with high scores 90 and
	 * 80, if rule one scores 85 and rule two scores 70, the result stays 85, which is at least 80,
	 * so 85 is returned after rule two.
	 */
	public MatchRecordInterface calculateScore(Document base, Document comparitor, boolean forSearch) throws Exception {
		MatchRecordInterface result= null;
		for (int i= 0; i < this.rules.size(); i++) {
			IRule rule= this.rules.get(i);
			MatchRuleInterface mr= getMatchRule(rule.getHashKey(), i);


			// In search mode canRun is not consulted, so every rule scores the pair.
			if (forSearch || mr.canRun(base, comparitor)){
				MatchRecordInterface resultnew= mr.score(base, comparitor,forSearch, false, !forSearch);

				
				// A null score never replaces a kept result. The first rule's result is always
				// taken, even when it is null.
				if (result==null||(resultnew!=null&&resultnew.getScore()> result.getScore() )) result= resultnew;


				
				//return a match if this rule's score is higher than the rule's high score
				if (result!=null && result.getScore() >= rule.getHighScore() && !forSearch)	return result;
				
			}
		}
		
		// Null when no rule could run or every rule returned null.
		return result;
	}
	
	
	
	/**
	 * Nothing happens when both records carry the same non-null _id. The deleted record is
	 * appended as it stands. Each of its earlier cross-references loses its own XREF and moves
	 * onto the survivor, so inherited entries stay one level deep.
	 */
	public static Document addXRef( Document survivedRec, Document deletedRec) throws Exception {
		if (survivedRec.get("_id") == null || !survivedRec.get("_id").equals(deletedRec.get("_id"))) {
			List<Document> deletedXref = Indexable.getXref(deletedRec);
			List<Document> survivedXref = Indexable.getXref(survivedRec);
			// When the survivor already has an XREF list, that list is extended in place and then
			// stored again.
			survivedXref.add(deletedRec);
			
			for (Document xd : deletedXref) {
				xd.remove("XREF");
				survivedXref.add(xd);
			}
			survivedRec.append("XREF",survivedXref);
		}
		return survivedRec;
	}
	
	public static List<Document> getXref(Document baseNode) throws Exception {
		// The stored list itself is returned, so adding to it changes the record. A missing key
		// gives a new list that is not attached.
		List<Document> xref = (List<Document>) baseNode.get("XREF");
		
		if (xref == null) {
			xref = new ArrayList<Document>();
		}
		return xref;
	}
	
	/**
	 * With no existing record, newValues comes back unchanged and without history. Otherwise the
	 * result is a copy of newValues whose history holds a snapshot of the existing record first,
	 * then that record's older history, then any history newValues carried. For example, existing
	 * A with history [H1] and new B give B with history [A, H1], marked CURRENT.
	 */
	public static Document addHistoryRecord(Document existingDoc, Document newValues, String action, String username) throws Exception {
		if (existingDoc==null) return newValues;
		Document newDoc= new Document();
		
		newDoc.putAll(newValues);
		
		Document currentDoc = new Document();
		currentDoc.putAll(existingDoc);
		// The snapshot leaves out tokens, standardized and its own history list, so history
		// entries never nest.
		currentDoc.remove("tokens");
		currentDoc.remove("standardized");
		List<Document> histValues = (List<Document>) currentDoc.get("history");
		if (histValues == null ) {
			histValues = new ArrayList<Document>();
		} else {
			currentDoc.remove("history");
		}
		currentDoc.append("action", action);
		currentDoc.append("updatedBy", username);
		// Newest snapshot goes first.
		histValues.add(0, currentDoc);
		
		if (newDoc.containsKey("history")) {
			histValues.addAll((List<Document>) newDoc.get("history"));
			newDoc.remove("history");
		}
		newDoc.append("history", histValues);
		// Marking the result CURRENT with its updater lets the next call's snapshot keep who made
		// this version.
		newDoc.put("action", "CURRENT");
		newDoc.put("updatedBy", username);
		
		return newDoc;
	}
	
	public Document calcGoldenRec(Document original, Document mergedrec, String tableName) {
		return calcGoldenRec(original, mergedrec, tableName, schDoc);
	}
	/**
	 * The base copy is the newer record: original only when its lastUpdated is strictly later, so
	 * a tie or a missing original date picks mergedrec. Each schema column is then decided on its
	 * own. Any exception is printed and the partly built result is returned.
	 */
	public static Document calcGoldenRec(Document original, Document mergedrec, String tableName, ISchemaMeta schDoc) {
		Document res= new Document();
		
		try {
			Date recLUD = original.getDate("lastUpdated");
			if(!mergedrec.containsKey("lastUpdated")) {
				// This writes into the caller's mergedrec, using the table's own date format so
				// getDate can read it back; the time is UTC's, as getDate reads a time without zone.
				mergedrec.put("lastUpdated",  schDoc.getTable(tableName).createDateFormatter().format(LocalDateTime.now(ZoneOffset.UTC)));
			}
			Date searchLUD = mergedrec.getDate("lastUpdated");
			
			boolean hasLastUpd = recLUD != null;
			boolean recLast = false;
			if (hasLastUpd) {
				recLast= recLUD.after(searchLUD);
			}
				
			if (recLast) {
				res.putAll(original);
			} else {
				res.putAll(mergedrec);
			}
			for (ITableColumn col: schDoc.getColumns(tableName)) {
				Object exist =original.get(col.getColName());
				// A non-null original value is the default. For a primary key nothing else runs,
				// so keys never change on merge.
				if (exist!=null) {
					res.put(col.getColName(),  exist);
					if (col.isPrimaryKey())
						continue;
				}
				
				String oldValue = Document.objectToString(original.get(col.getColName()));
				String newValue = Document.objectToString(mergedrec.get(col.getColName()));
				
				// "latest" takes a non-blank new value only when mergedrec was not older.
				if (col.getAction().equals("latest") && newValue!=null && newValue.trim().length()>0){
					if (!recLast) {
						res.put(col.getColName(),  newValue);
					}
				}else if (col.getAction().equals("overrite") && newValue!=null && newValue.trim().length()>0){
					res.put(col.getColName(),  newValue);
				}else if (col.getAction().equals("longest") && newValue!=null && (oldValue==null || newValue.trim().length()>oldValue.length())){
					res.put(col.getColName(),  newValue);
				}else if (col.getAction().equals("shortest") && newValue!=null && (oldValue==null || newValue.trim().length()<oldValue.length())){
					res.put(col.getColName(),  newValue);
				}else if (col.getAction().equals("sum")){
					try {
						double d1 = Double.parseDouble(oldValue);
						double d2 = Double.parseDouble(newValue);
						res.put(col.getColName(),  "" + (d1+d2));
					} catch (Exception e) {
						if (newValue!=null) {
							if (oldValue ==null || oldValue.isEmpty()) {
								res.put(col.getColName(),  newValue);
							} else {
								res.put(col.getColName(), oldValue.trim() + " "+newValue);
							}
						}
					}
				}else if (col.getAction().equals("first") && oldValue==null && newValue!=null && newValue.trim().length()>0){
					res.put(col.getColName(),  newValue);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	
	/**
	 * Built on first request for a hash key and reused after that. index must point at the rule
	 * with that key in rules, and rules that share a key share one instance.
	 */
	protected MatchRuleInterface getMatchRule(String hashKey ,int index) {
		MatchRuleInterface rule = cacheRules.get(hashKey);
		if( rule==null ) {
			rule= new MatchRule(this.schDoc, this.rules.get(index));
			cacheRules.put(hashKey,rule);
		}
		return rule;
	}
	
	
	
	public void initialize(ISchemaMeta iSchemaMeta) {
		this.schDoc = iSchemaMeta;
		
		// Rules are reloaded and the procedure and purpose caches are dropped. cacheRules and
		// indexCatalogCache keep their entries.
		this.rules = iSchemaMeta.getRules(null);

		this.matchProcs = new HashMap<String, Map<String, MatchProcInterface>>();
		this.purposeTableColumns = new HashMap<String, Collection<String>>();
		this.indexProcDefs = new HashMap<String, List<MatchProcDefinition>>();	
		this.matchIndexes.clear();	
		// The loop stops at the first match index, so later ones are not added.
		for (IIndex ind: this.schDoc.getIndexes()) {
			if (ind.isMatch()) {
				this.matchIndexes.add(ind);
				break;
			}
		}
	}
		
	protected boolean isPrefixPattern(Object input) {
		// True for a Pattern whose text starts with ^, \A or a word character, meaning it has
		// leading literal text. Non-Pattern input is always false.
		if ((input instanceof Pattern) && (((Pattern)input).pattern().startsWith("^") || ((Pattern)input).pattern().startsWith("\\A") || ((Pattern)input).pattern().matches("^\\w.*"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Pattern objects always count. A String counts when it contains /, ^, ? or *, so "sm*th" is
	 * true and "smith" is false.
	 */
	protected boolean isPattern(Object input) {
		try {
			if (input instanceof Pattern) return true;
			if (!(input instanceof String)) return false;
			String s = (String) input;
			Matcher matcher = Pattern.compile("\\/|\\^|\\?|\\*").matcher(s);
			if (!matcher.find()) return false;
			return true;
		} catch (PatternSyntaxException ex) {
			return false;
		}
	}

	/**
	 * Builds keys by taking one value from each alternates position in turn, joined with "|". The
	 * LinkedHashSet keeps build order and drops duplicates. For example, IndexLookup over
	 * [{a,b},{x}] gives "a|x" and "b|x". keySoFar must be a String when this is first called. An
	 * unknown method leaves every key empty, so the result is empty.
	 */
	protected LinkedHashSet<Object> processKey(ArrayList<Collection> alternates, int startpos, Object keySoFar, String indexMethod) {
		LinkedHashSet<Object> allKeys = new LinkedHashSet<Object>();
		if (alternates.size()<=0) return allKeys;
		// startpos must be a valid position in alternates.
		for (Object comb1 : alternates.get(startpos)) {
			Object newKey = "";
			boolean mustStop=false;
			if (indexMethod.equalsIgnoreCase("IndexLookup")) {
				if (((String)keySoFar).length() > 0) {
					newKey = keySoFar+"|"+Document.objectToString(comb1);
				} else {
					newKey = Document.objectToString(comb1);
				}
			} else if  (indexMethod.equalsIgnoreCase("IndexRangeScan")) {
				if (isPrefixPattern(comb1)) {
					String prefix = ((Pattern)comb1).pattern();
					// The pattern is split at anchors and at /, ., ? and *. The first piece that
					// is not a bare anchor becomes the prefix.
					String[] prefixElements = prefix.split("\\A|^|\\/|\\.|\\?|\\*");
					for (String pfe: prefixElements) {
						if (!pfe.equalsIgnoreCase("\\A") && !pfe.equalsIgnoreCase("^")) {
							prefix = pfe;
							break;
						}
					}
					comb1 = prefix;
					// A pattern ends the key: later positions are not appended, and the remaining
					// values at this position are not tried.
					mustStop=true;
				}
				if (((String)keySoFar).length() > 0) {
					newKey = keySoFar+"|"+Document.objectToString(comb1);
				} else {
					newKey = Document.objectToString(comb1);
				}
				
			} else if (indexMethod.equalsIgnoreCase("IndexScan")) {
				if (isPattern(comb1)) {
					// The pattern text is joined after the key so far with the same separator and
					// compiled into one Pattern, which becomes the key.
					comb1 = Pattern.compile(keySoFar+"|"+comb1.toString());
					newKey = comb1;
					mustStop=true;
				} else {

					if (((String)keySoFar).length() > 0) {
						newKey = keySoFar+"|"+Document.objectToString(comb1);
					} else {
						newKey = Document.objectToString(comb1);
					}
				}
			}
			// Empty keys are skipped. If the empty key came from a pattern, the loop ends.
			if (newKey instanceof String && ((String)newKey).length()==0) {
				if (mustStop) break;
				continue;
			}
			if (mustStop) {
			  	allKeys.add(newKey);
			  	break;
			}
			if (startpos < (alternates.size()-1)) {
				allKeys.addAll(processKey(alternates, startpos+1, newKey, indexMethod));
			} else {
			  	allKeys.add(newKey);
			}
		}
		return allKeys;
	}
	
	/**
	 * Concatenates one token from each set with no separator, counting null tokens as empty. For
	 * example, [{SM,SMI},{J}] gives SMJ and SMIJ. An empty set gives no keys. Since deep equals
	 * startpos, a twelfth set hits the limit, so twelve or more sets give an empty result. Order
	 * is not kept.
	 */
	protected Collection<String> getMatchKeyCombinations(ArrayList<HashSet<String>> proctokens, int startpos, String keySoFar, int deep) {
		Set<String> allKeys = new HashSet<String>();
		if (deep > 10) {
			return allKeys; //handle overflow
		}
		if (proctokens.size() > 0) {
			for (String comb1 : proctokens.get(startpos)) {
				if (comb1==null) comb1="";
				String newKey = "";
				if (keySoFar.length() > 0) {
					newKey = keySoFar+comb1;
				} else {
					newKey = comb1;
				}
				if (startpos < (proctokens.size()-1)) {
					allKeys.addAll(getMatchKeyCombinations(proctokens, startpos+1, newKey, deep+1));
				} else {
				  	allKeys.add(newKey);
				}
			}
		}
		return allKeys;
	}
	
	/**
	 * Parses the "matchProcs" JSON from the catalog entry's Options with Gson and caches the
	 * result per index. When there is no catalog entry, the empty list is not cached, so a later
	 * entry is picked up.
	 */
	protected List<MatchProcDefinition> getCacheDefs(String indexName) {
		if (!this.indexProcDefs.containsKey(indexName)) {
			if (indexCatalogCache.get(indexName) == null) {
				return Collections.EMPTY_LIST;
			}
			Document options = indexCatalogCache.get(indexName).getAsDocument("Options");
			String matchProcsJson = options.getString("matchProcs");
			Type listType = new TypeToken<List<MatchProcDefinition>>() {}.getType();
			List<MatchProcDefinition> defs = new Gson().fromJson( matchProcsJson, listType);
			this.indexProcDefs.put(indexName, defs);	
		}
		return this.indexProcDefs.get(indexName);
	}

	/**
	 * An unknown purpose caches nothing and returns null, which makes callers skip that procedure.
	 */
	protected Collection<String> getCachePurposeColumns(String purposeName, String tableName) {
		String key = purposeName + ":"+tableName;
		if (!purposeTableColumns.containsKey(key)) {
			IPurpose purp = schDoc.getPurpose(purposeName);
			if (purp != null) {
				this.purposeTableColumns.put(key, purp.getTableColumns(tableName));	
			}
		}
		return this.purposeTableColumns.get(key);
	}

	
	/**
	 * Every buildable procedure of the index adds one token set from this single value. A
	 * procedure with no keys adds an empty set, which leaves no combinations. A procedure that
	 * fails to build adds no set at all.
	 */
	public Collection<String> getMatchKeys(String value, IIndex index) {		
		if (index == null) return Collections.EMPTY_LIST;

		ArrayList<HashSet<String>> proctokens = new ArrayList<HashSet<String>>();
		
		List<MatchProcDefinition> defs = getCacheDefs(index.getIndexName());
		
		for (MatchProcDefinitionInterface procDef : defs) {		

			MatchProcInterface proc = getProc(index, procDef);

			if (proc != null ) {
				HashSet<String> keys = new HashSet<String>();
				Collection<String> keySet = proc.getKeys(value, true, true);
				if (keySet != null && keySet.size() > 0)
					keys.addAll(keySet);
				proctokens.add(keys);
			}
		}
		return getMatchKeyCombinations(proctokens, 0, "", 0);
	}
	
	/**
	 * Columns come from each proc's purpose for this table; an unknown purpose is skipped. Each
	 * proc adds one set, the keys of all its values; with no values the set is empty, which leaves
	 * no combinations.
	 */
	public Collection<String> getMatchKeys(Document values, ITable table, IIndex index, boolean isSearch) {		
		if (table == null || index == null) return Collections.EMPTY_LIST;

		ArrayList<HashSet<String>> proctokens = new ArrayList<HashSet<String>>();
		
		List<MatchProcDefinition> defs = getCacheDefs(index.getIndexName());
		
		for (MatchProcDefinitionInterface procDef : defs) {		

			MatchProcInterface proc = getProc(index, procDef);

			if (proc != null ) {
				Collection<String> cols = getCachePurposeColumns(procDef.getPurposeName(), table.getTableName());
				if (cols != null) {
					// All of the record's values for the purpose's columns are tokenized together
					// into this procedure's single set.
					List<String> thisvals = values.getProperties(cols);
					HashSet<String> keys = new HashSet<String>();
					for (String fullval: thisvals) {
						Collection<String> keySet = proc.getKeys(fullval, true, isSearch);
						if (keySet != null && keySet.size() > 0)
							keys.addAll(keySet);
					}
					proctokens.add(keys);
				}
			}
		}
		return getMatchKeyCombinations(proctokens, 0, "", 0);
	}



	/**
	 * Built once per index and procedure name. A build failure prints its trace, caches nothing
	 * and returns null, so every later call tries to build it again.
	 */
	private MatchProcInterface getProc(IIndex index, MatchProcDefinitionInterface procDef) {
		if (this.matchProcs.get(index.getIndexName()) == null) {
			this.matchProcs.put(index.getIndexName(), new HashMap<String,MatchProcInterface>());
		}
		if (this.matchProcs.get(index.getIndexName()).get(procDef.getProcName()) == null) {
    		try {
				MatchProcInterface proc = procDef.build();

				this.matchProcs.get(index.getIndexName()).put(procDef.getProcName(), proc);	
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
		}
		return this.matchProcs.get(index.getIndexName()).get(procDef.getProcName());
	}
	

	/**
	 * For each purpose whose targetAlgo is not -1, pairs of source and target columns with the
	 * same column order are found. The target's value is written into the target under the
	 * source's column name. Each record's "Table" field selects its column maps. Any write stamps
	 * lastUpdated with the current time.
	 */
	protected Document applyInheritanceFrom(Document sourceRec, Document targetRec) {
		boolean hasChanged = false;
		for (IPurpose purpose: this.schDoc.getPurposes()) {
			int targetAlgo = purpose.getTargetAlgo();
			if (targetAlgo ==-1) {
				//dont do anything for this purpose
				continue;
			}
			Date tlu = targetRec.getDate("lastUpdated");
			Date lu = sourceRec.getDate("lastUpdated");
			
			for (PurposeColumn pc: purpose.getPurposeColumns()) {

				List<PurposeColumnMap> colmaps = schDoc.getPurposeColumnMaps(purpose.getPurposeName(), pc.getColumn(), sourceRec.getString("Table"));
				for (PurposeColumnMap pcm: colmaps) {
					List<PurposeColumnMap> extmaps = schDoc.getPurposeColumnMaps(purpose.getPurposeName(), pc.getColumn(), targetRec.getString("Table"));
					for (PurposeColumnMap pcmExt: extmaps) {
						if (pcmExt.getColumnOrder() == pcm.getColumnOrder()) {
							try {
								Object targetValue = targetRec.get(pcmExt.getTableColumn());
								Object currentValue = sourceRec.get(pcm.getTableColumn());
								
								// A missing date on either side, a newer target, or targetAlgo 1
								// always copies. With 2, the value is copied only when the
								// target's text is longer, so "Jon Smith" wins over "J Smith".
								// With 0, it is always copied.
								if (lu ==null || tlu == null || tlu.after(lu) || targetAlgo ==1 ) {
									targetRec.append(pcm.getTableColumn(), targetValue);
									hasChanged =true;
								} else if ((targetAlgo ==2) && targetValue !=null && Document.objectToString(targetValue).length() >Document.objectToString(currentValue).length() ) {
									targetRec.append(pcm.getTableColumn(), targetValue);
									hasChanged =true;
								} else if (targetAlgo ==0) {
									targetRec.append(pcm.getTableColumn(), targetValue);
									hasChanged =true;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		try {
			if (hasChanged) {
				targetRec.append("lastUpdated", new Date());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetRec;
	}
	
	/**
	 * Pairs a record with a work type from WorkTypes. compute calls the enclosing instance's hook
	 * for that type, and a type that matches no branch does nothing.
	 */
	public class MatchItem implements WorkTypes {
			
		private static final long serialVersionUID = 1L;
		protected Document baseNode = null;
		public int action; 
	
		
		public MatchItem(Document mr, int type) {
			this.action= type;
			this.baseNode = mr;
		}

	
		public void compute() {
			if (this.action==MATCH)
				Indexable.this.match(this.baseNode);

			else if (this.action==SORT)
			    Indexable.this.mergeSort(this.baseNode);
			
			else if (this.action==TASK) {
			  Indexable.this.addTask(this.baseNode);
			}
				
			else if (this.action==LINK)
				Indexable.this.link(this.baseNode);

			else if (this.action==EID)
				Indexable.this.eid(this.baseNode);
		}	
		
		
		public Document getMatchRecord() {
			return this.baseNode;
		}
	}




	/**
	 * Each {name} in url is replaced by a String, Long or Integer value from replacements, so
	 * ".../{id}" with id 42 becomes ".../42". Other value types leave the placeholder. A new
	 * client is made on every call. GET, POST, PUT and DELETE match in any case, and any other
	 * method returns null. Any exception is logged and null is returned.
	 */
	protected static Response doREST(String url, String method, Entity payload, Document replacements, Document headers) {
		Client client = ClientBuilder.newClient();

		Response res=null;
		try {
			if (replacements!=null) {
				for (String ID : replacements.keyString()) {
					if (replacements.get(ID) instanceof String) {
						url= url.replaceAll("\\{"+ ID + "\\}", replacements.getString(ID));
					} else if (replacements.get(ID) instanceof Long) {
						url= url.replaceAll("\\{"+ ID + "\\}", ""+replacements.getLong(ID));
					} else if (replacements.get(ID) instanceof Integer) {
						url= url.replaceAll("\\{"+ ID + "\\}", ""+ replacements.getInteger(ID));
					}
				}
			}
			Logger.getGlobal().log(Level.INFO, url);

			Invocation.Builder call  = client.target(url).request(MediaType.APPLICATION_JSON);
			if (headers != null) {
				for (String hk : headers.keySet()) {
					call.header(hk,headers.get(hk));
				}
			}
			if (method != null && (method.equalsIgnoreCase("GET"))) {
				res = call.get();
			}
			if (method != null && (method.equalsIgnoreCase("POST"))) {
				res = call.post(payload);

			}
			if (method != null && (method.equalsIgnoreCase("PUT"))) {

				res = call.put(payload);

			}
			if (method != null && (method.equalsIgnoreCase("DELETE"))) {

				res = call.delete();

			}
			if (res!=null)
				Logger.getLogger("MatchSchema").info(method+":"+url+"="+res.getStatus());
			else
				Logger.getLogger("MatchSchema").info(method+":"+url+" returned null");
			return res;
			
		}catch (Exception e) {
			Logger.getLogger("MatchSchema").info(method+":"+url+" returned error: "+e.getClass().getSimpleName());
			Logger.getLogger("MatchSchema").log(Level.SEVERE, e.toString());
		}
		return null;
	}

	protected void send(Document mr) throws Exception {
		// Only internal tables get a PUBLISH item, and it runs at once on the calling thread.
		ITable table = schDoc.getTable(mr.getString("Table"));
		if (table.isInternal()) {
		Indexable.MatchItem task = new MatchItem(mr,WorkTypes.PUBLISH);
		task.compute();
		}
	}
	
	
	/**
	 * Returns false without acting; MatchItem.compute calls this for MATCH.
	 */
	public boolean match(Document node) {
		return false;
	}

	
	/**
	 * Returns false without acting; reached for SORT.
	 */
	public boolean mergeSort(Document mr) {
		return false;
	}

	
	/**
	 * Returns false without acting; reached for EID.
	 */
	public boolean eid(Document mr) {
		return false;
	}

	
	/**
	 * Returns false without acting; reached for LINK.
	 */
	public boolean link(Document mr) {
		return false;
	}

	
	public boolean merge(Document mr) {
		return false;
	}

	
	/**
	 * Returns false without acting; reached for TASK.
	 */
	public boolean addTask(Document mr) {
		return false;
	}



	/**
	 * Does nothing.
	 */
	public void resolveTask(Document mr) {

		
	}



	/**
	 * Ignores both arguments.
	 */
	@Override
	public void invoke(String type, Document data) {
	}
}
