/*
 * Builds a matching schema from schema metadata: on construction it loads the rule list, a
 * name-to-purpose map and the match indexes, unless the project is named INTERNAL. calculateScore
 * walks the rules in list order and fetches each one's MatchRule from a cache keyed by rule hash.
 * It keeps the best score and, outside search mode, stops early once a rule's high score is
 * reached. standardise passes a record through the purposes of each active rule in turn. The rule
 * and message helpers delegate to the container given to setDb; when a call throws, they print the
 * error and return "[]" or an empty list instead.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.db.IDBContainer;
import com.galbeno.identiza.entity.resolve.metadata.IIndex;
import com.galbeno.identiza.entity.resolve.metadata.IPurpose;
import com.galbeno.identiza.entity.resolve.metadata.IRule;
import com.galbeno.identiza.entity.resolve.metadata.ISchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.metadata.RulePurpose;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.identiza.wordlist.RuleFactory;
import com.galbeno.monster.db.Document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.ejb.Lock;
import javax.ejb.LockType;

public class MatchSchemaSimpleImpl implements MatchSchemaInterface
{
	private String nodeName = null;
	private ArrayList<MatchIndexInterface> matchIndexes;
	private String projectName;
	private Logger logger = Logger.getLogger("com.galbeno.identiza");
	/**
	 * Schema-wide rules in the order returned by getRules(null); calculateScore and standardise
	 * walk them by position, and getMatchRule builds from the same position.
	 */
	List<IRule> rules = new ArrayList<IRule>();
	/**
	 * Purposes keyed by purpose name, filled once in create().
	 */
	HashMap<String, IPurpose> ps = new HashMap<String, IPurpose>();
	private ISchemaMeta sch;
	private IDBContainer db;
	
	/**
	 * MatchRule objects keyed by rule hash key, built on demand by getMatchRule and emptied by
	 * clearRules.
	 */
	private ConcurrentHashMap<String, MatchRule> cacheRules = new ConcurrentHashMap<String,MatchRule>();
	private String groupName;
	private int threads;
	private int commitSize;

	/**
	 * The private constructor runs create() at once, so rules and indexes are loaded when this
	 * returns.
	 */
	public static MatchSchemaInterface build(ISchemaMeta sch) throws Exception
	{
		return new MatchSchemaSimpleImpl(sch);
	}
	
	private MatchSchemaSimpleImpl(ISchemaMeta sch) throws Exception
	{
		String schemaName = sch.getName();
		this.sch = sch; // cached for quick access
		this.projectName = schemaName;
		
		logger.fine("Starting " + schemaName);

		create();
	}
	
	/**
	 * Takes names only and never assigns sch, so create() works from whatever getSchDoc returns
	 * and loads nothing while it is null.
	 */
	public MatchSchemaSimpleImpl(String schemaName, String projectName, String groupName) throws Exception
	{
		this.projectName = projectName;
		this.groupName = groupName;
		
		logger.fine("Starting " + schemaName + ":" + projectName);

		create();
	}

	private void create()
	{
		
		ISchemaMeta schDoc = getSchDoc();
		
		// A project named INTERNAL (any case) loads no rules, purposes or indexes, and
		// matchIndexes stays null.
		if(!this.projectName.equalsIgnoreCase("INTERNAL"))
		{
			if(schDoc!=null)
			{
				logger.fine("Started Project : " + this.projectName);
			}
			else
			{
				logger.severe("Not Started " + this.projectName);
			}
			if(schDoc!=null)
			{
				// This stores all rules for matching and scoring
				rules = getSchDoc().getRules(null);

				// This stores all Purposes which cover a canonical model for all attributes in the source system(s)
				Collection<IPurpose> purposes = getSchDoc().getPurposes();
				
				for(IPurpose purpose : purposes)
				{
					ps.put(purpose.getPurposeName(), purpose);
				}

				//get all indexes for this partition
				matchIndexes = new ArrayList<MatchIndexInterface>();
				Collection<IIndex> indexes = getSchDoc().getIndexes();

				if(indexes.size()>0)
				{
					for(Iterator<IIndex> i = indexes.iterator();i.hasNext();)
					{
						IIndex index = i.next();

						MatchIndex matchIndex = new MatchIndex(index, this);
						// An index whose MatchIndex has no domain name is dropped, so
						// getMatchIndexes holds only named indexes.
						if(matchIndex.getDomainName()!=null)
						{
							matchIndexes.add(matchIndex);
							logger.fine("Recalled index " + matchIndex.getDomainName() + "/" + matchIndex.getInstance() + " with " + matchIndex.getMatchProcs().size() + " procs : " + matchIndex.getMatchProcs().toString());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Scores base against comparitor with every rule in turn and returns the best result, or null
	 * when no rule produced one.
	 */
	public MatchRecordInterface calculateScore(RecordInterface base, RecordInterface comparitor, boolean forSearch, boolean googleSearch, boolean asContent, boolean matchScoring) throws Exception
	{
		MatchRecordInterface result = null;
	
		// loop through rules and find match
		IRule rule;
		MatchRuleInterface mr;
		
		for(int i = 0; i < rules.size(); i++)
		{
			rule = rules.get(i);
				
			mr = getMatchRule(rule.getHashKey(), i);

			if(forSearch || mr.canRun(base, comparitor))// ignore relationships for searches
			{
				MatchRecordInterface resultnew = mr.score(base.getBaseNode().getDocument(), comparitor.getBaseNode().getDocument(), forSearch, asContent, matchScoring);

				// A later rule replaces the current result only with a strictly higher score, so
				// scores of 0.7 then 0.7 keep the first.
				if((result==null || resultnew!=null && resultnew.getScore()>result.getScore()))// Max score taken
					result = resultnew;
					
				// Outside search, a best score of 0.95 against this rule's high score of 0.9
				// returns at once and skips the remaining rules.
				if(result!=null && result.getScore()>=rule.getHighScore() && !forSearch)// exit if really high score
					return result;
			}
		}
		
		return result;
		
	}
	
    public ITable getTable(String tableName)
    {
        return sch.getTable(tableName);
    }
    
	/**
	 * Trims the name and builds a fresh MatchTable from the metadata on each call; returns null
	 * when the schema has no table of that name.
	 */
	public MatchTableInterface getMatchTable(String name) throws Exception 
	{
		if(name!=null)
			name = name.trim();
		
		MatchTableInterface tab = new MatchTable();
		ITable mtable = getSchDoc().getTable(name);
		if(mtable!=null)
		{
			tab.initialise(mtable, this);
			return tab;
		}
		else
			return null;
	}

	public Collection<IPurpose> getPurposes()
	{
		return getSchDoc().getPurposes();
	}
	
	public IPurpose getPurpose(String purposeName, String groupName)
	{
		return getSchDoc().getPurpose(purposeName);
	}

	public ISchemaMeta getSchDoc()
	{
		return sch;
	}
	
	public List<String> getTableNames(String prefix)
	{
		List<String> list = new ArrayList<String>();
		for(ITable t : getSchDoc().getTables())
			list.add(t.getTableName());
				
		return list;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public int getThreads()
	{
		return 0;
	}

	public int getCommitSize() {
		return 0;
	}

	public void setThreads(int th)
	{
		this.threads = th;
	}

	public void setCommitSize(int cs)
	{
		this.commitSize = cs;
	}

	public boolean equals(String projectName, String groupName)
	{
		return this.projectName.equalsIgnoreCase(projectName) && this.groupName.equalsIgnoreCase(groupName);
	}



	public ArrayList<MatchIndexInterface> getMatchIndexes()
	{
		return matchIndexes;
	}

	@Override
	public void setSchDoc(ISchemaMeta schDoc) {
		this.sch = schDoc;
	}
	
	/**
	 * Returns the container's reply, or "[]" if invalidating or updating throws.
	 */
	public String updateRule(Document doc)
	{
		try
		{
			//This forces the factory to reload on the next call!
			RuleFactory.invalidate();
			return getDb().updateRule(doc);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "[]";
		}
	}
	
	/**
	 * Serialises the container's matches with Document.stringify; any exception yields "[]".
	 */
	public String findRule(String rulePurpose, String query)
	{
		try
		{
			return Document.stringify(getDb().findRule(rulePurpose, query));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "[]";
		}
	}
	
	// get messages back for UI from the db 
	public List<Document> getMessages(Date since)
	{
		try
		{
			return getDb().getMessages(since);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new ArrayList<Document>();
		}
	}
	
	/**
	 * On a cache miss the rule is built from rules.get(index), so index must be the list position
	 * of the rule that owns hashKey.
	 */
	@Lock(value = LockType.READ)
	public MatchRuleInterface getMatchRule(String hashKey, int index)
	{
		MatchRule rule = cacheRules.get(hashKey);
		if(rule==null) {
			rule = new MatchRule(getSchDoc(), rules.get(index));
			cacheRules.put(hashKey, rule);
		}
		return rule;
	}
	
	/**
	 * The next getMatchRule call rebuilds each rule from the current rule list.
	 */
	@Lock(value = LockType.READ)
	public void clearRules()
	{
		logger.info("Match Rules are cleared");
		cacheRules.clear();
	}
	
	/**
	 * Writes a task message to the db; an action given as JSON is used as the message document.
	 */
	 public void addMessages(String jobID, String action, String taskTitle, String messageText, boolean status)
	 {
		 try
		 {
			 Document d;
			 // Any '{' in action makes it parse as JSON to form the message document; otherwise
			 // the text is stored under "action".
			 if(action.indexOf("{")>-1)
				d = Document.parse(action);
			 else
				d = new Document("action", action);
		
			d.append("ROWID", jobID)
			 	.append("status", status)
			 	.append("lastUpdated", new Date())
			 	.append("title", taskTitle)
			 	.append("content", messageText);
		
			getDb().addMessage(d);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Also hands the container to RuleFactory, so the rule factory and this schema use the same
	  * database.
	  */
	 public void setDb(IDBContainer db) {
		this.db = db;
		RuleFactory.setContainer(db);
	}
	
	public IDBContainer getDb() throws Exception
	{
		 return db;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	@Override
	public RecordInterface standardise(RecordInterface record)
	{
		IRule rule;

		// The output of each purpose feeds the next, in rule order, so a purpose listed under two
		// active rules is applied twice.
		for(int i = 0; i < rules.size(); i++)
		{
			rule = rules.get(i);
			// A null slot is only logged; later rules are still applied.
			if(rule==null)
				this.logger.severe("Rule " + i + " is not valid or the rules are not contiguous for this table and starting at 1");
			else if(rule.isActive())
			{
				ArrayList<RulePurpose> rulePurposes = rule.getRulePurpose();
	
				for(RulePurpose rp : rulePurposes)
				{
					String purposeName = rp.getPurposeName();
					// If a purpose throws, the error is printed and the record keeps its value
					// from before that step.
					try
					{
						record = getSchDoc().getPurpose(purposeName).standardize(record);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return record;
	}


	
}
