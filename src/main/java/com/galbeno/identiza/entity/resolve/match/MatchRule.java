/*
 * Scores a pair of stored documents against one match rule. The constructor records, per schema
 * table, whether the table is internal (not a target) and its key field, then loads each purpose
 * named by the rule. canRun decides from the two table names whether the rule may compare them.
 * score walks the rule's purposes, asks calculateScore for a 0 to 100 purpose score built from the
 * documents' standardized values, and combines these into a weighted average. The result becomes a
 * MatchRecord.
 */
package com.galbeno.identiza.entity.resolve.match;

import com.galbeno.identiza.entity.resolve.metadata.IPurpose;
import com.galbeno.identiza.entity.resolve.metadata.IRule;
import com.galbeno.identiza.entity.resolve.metadata.ISchemaMeta;
import com.galbeno.identiza.entity.resolve.metadata.ITable;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumn;
import com.galbeno.identiza.entity.resolve.metadata.PurposeColumnMap;
import com.galbeno.identiza.entity.resolve.metadata.RulePurpose;
import com.galbeno.identiza.entity.resolve.storage.RecordInterface;
import com.galbeno.identiza.entity.resolve.types.MatchProcInterface;
import com.galbeno.identiza.entity.resolve.types.Standardized;
import com.galbeno.identiza.entity.resolve.types.StandardizedSerialized;
import com.galbeno.monster.db.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MatchRule implements Serializable, MatchRuleInterface {

    private Logger logger = Logger.getLogger("com.identiza");
    private IRule rule;
    private Map<String, IPurpose> ps;
    private ArrayList<RulePurpose> rulePurposes;
    /**
     * Per table name: true for tables not flagged as target, filled for every schema table before
     * the rule is checked.
     */
    private Map<String, Boolean> isTableInternal;
    private Map<String, String> tablekeys;
    /**
     * Column maps keyed as purpose, column and table joined by colons, e.g. Name:First:person.
     */
    private Map<String, List<PurposeColumnMap>> purposeColumnMaps;
    private String schemaName;


    public MatchRule(ISchemaMeta sch, IRule rule) {
        this.rule = rule;
        this.purposeColumnMaps = new HashMap<String, List<PurposeColumnMap>>();
        this.ps = new HashMap<String, IPurpose>();
        this.schemaName = sch.getName();
        this.isTableInternal = new HashMap<String, Boolean>();
        this.tablekeys = new HashMap<String, String>();
        for (ITable table : sch.getTables()) {
            isTableInternal.put(table.getTableName(), !table.isTarget());
            tablekeys.put(table.getTableName(), table.getKeyField());
        }


        // Without a rule the constructor stops after the table maps, leaving the rule purpose list
        // unset and the purpose map empty.
        if (rule == null) {
            logger.severe("Rule is not valid, I cant create the match service for it");
            return;
        }
        rulePurposes = rule.getRulePurpose();
        for (RulePurpose rp : rulePurposes) {
            logger.fine("Running " + rp.getPurposeName());
            String basePurpose = rp.getPurposeName();
            IPurpose purpose = sch.getPurpose(basePurpose);
            ps.put(basePurpose, purpose);

            for (PurposeColumn pc : purpose.getPurposeColumns()) {

                for (ITable t : sch.getTables()) {
                    List<PurposeColumnMap> maps = sch.getPurposeColumnMaps(pc.getPurposeName(), pc.getColumn(), t.getTableName());

                    purposeColumnMaps.put(basePurpose + ":" + pc.getColumn() + ":" + t.getTableName(), maps);
                }
            }


        }

    }

    /**
     * Two target tables may only be compared with themselves, and a target table never pairs with
     * an internal one; then, if the rule disallows same-system matching, equal names ignoring case
     * are refused. E.g. internal A with internal B runs, A with A runs only when same-system
     * matching is allowed, and A with target T never runs. A name missing from the schema yields a
     * null Boolean, whose unboxing throws NullPointerException.
     */
    private boolean canRun(String base, String comparitor) {
        Boolean ruleCanRun = false;
        //If No internal change match to internal

        //If No external change match to external
        if (!isTableInternal.get(base) || !isTableInternal.get(comparitor)) {
            if (!isTableInternal.get(base) && !isTableInternal.get(comparitor)) {
                if (!base.equals(comparitor)) {
                    return false;

                }
            } else {
                return false;
            }
        }

        //If No same system change to system
        if (!rule.isMatchSameSystem()) {
            if (base.equalsIgnoreCase(comparitor)) {
                ruleCanRun = false;
            } else {
                ruleCanRun = true;
            }
        } else {
            ruleCanRun = true;
        }
        return ruleCanRun;
    }

    public boolean canRun(RecordInterface base, RecordInterface comparitor) {
        return canRun(base.getTableName(), comparitor.getTableName());
    }

    /**
     * Document inputs carry their table name in the Table field.
     */
    public boolean canRun(Document base, Document comparitor) {
        return canRun(base.getString("Table"), comparitor.getString("Table"));
    }


    /**
     * Returns null for an inactive rule; otherwise hiScore starts at -1, so any average above -1
     * yields a record.
     */
    public MatchRecord score(Document base, Document comparitor, boolean forSearch, boolean asContent, boolean matchScoring) {

        long starttime = System.currentTimeMillis();

        double hiScore = -1;
        MatchRecord hiScoreMr = null;

        if (rule.isActive()) {
            double score = 0;
            double weightsum = 0;
            double _weight;
            boolean match = true;

            //Iterate the purposes
            for (RulePurpose rp : rulePurposes) {
                IPurpose p = this.ps.get(rp.getPurposeName());
                if (p != null) {
                    double nextscore = 0;
                    //We may be running the rule in just match / search mode
                    try {
                        nextscore = calculateScore(p, base, comparitor, forSearch, asContent, matchScoring);
                        // In search mode a purpose scoring zero is treated like one with no data.
                        if (forSearch && nextscore == 0)
                            nextscore = -1;
                        //Search mode not available and mandatory returns a -1 result, if it is not mandatory we will continue
                        if (nextscore == -1 && (!rp.isMandatory() || forSearch) &&
                                //If it is mandatory and match mode is turned on, skip in this record has not already had a valid match
                                !(rp.isMandatory() && forSearch && matchScoring)) {
                            // A -1 purpose is dropped when it is optional, or mandatory in search
                            // mode without match scoring; a mandatory -1 in match mode, or in
                            // search with match scoring, stays and adds its reject weight.
                            continue;
                        }

                        double _acceptweight = 1;
                        double _rejectweight = 1;

                        // Negation flips the purpose score on the 0 to 100 scale, e.g. 30 becomes
                        // 70.
                        if (rp.isNegate()) {
                            nextscore = 100 - nextscore;
                        }

                        // Plain search mode weighs every purpose at 1; match mode and search with
                        // match scoring use the purpose's own accept and reject weights.
                        if (!forSearch || forSearch && matchScoring) {
                            _acceptweight = rp.getAcceptWeight();
                            _rejectweight = rp.getRejectWeight();
                        }

                        _weight = 1;
                        // Only positive scores add to the total, but every kept purpose adds a
                        // weight, e.g. 80 with accept weight 2 plus a mandatory -1 with reject
                        // weight 3 gives 160 over 5.
                        score = score + (Math.max(nextscore, 0) * _acceptweight);

                        if (nextscore > 0)
                            _weight = _acceptweight;
                        else
                            _weight = _rejectweight;

                        weightsum = weightsum + _weight;


                    } catch (Exception e) {
                        // A failing purpose is printed and contributes neither score nor weight.
                        e.printStackTrace();
                    }

                }


            }

            logger.fine(weightsum + " match " + match + " score " + score);
            //Average the score by the weights of the purposes calculated in the match
            if (weightsum != 0) {
                // Weighted average, continuing the example 160 / 5 = 32; with no kept purposes the
                // score is 0.
                score = score / weightsum;
            } else {
                score = 0;
            }

            if (score > hiScore) {
                logger.fine(score + "% Rule #" + rule.getHashKey() + " score between " + base.getString("_id") + " and " + comparitor.getString("_id") + " = " + score + " timed: " + (System.currentTimeMillis() - starttime));
                hiScore = score;
                String action = rule.getAction();
                String actionText = rule.getActionText();
                String table1 = base.getString("Table");
                String table2 = comparitor.getString("Table");
                // Pairs from different tables take the action EID unless the rule's action is
                // LINK.
                if (!table1.equalsIgnoreCase(table2) && !action.equalsIgnoreCase("LINK"))
                    action = "EID";
                // The comparator is passed first and the base second, each with its key value read
                // through its table's key field.
                hiScoreMr = new MatchRecord(comparitor, base, score, rule, action, actionText, comparitor.getString(tablekeys.get(table2)), base.getString(tablekeys.get(table1)));

            }

        }


        return hiScoreMr;

    }


    /**
     * Any conversion failure discards the whole list and returns null rather than a partial
     * result.
     */
    public static List<Standardized> deserialise(List<Document> bsonlist) {
        List<Standardized> ret = new ArrayList<Standardized>();
        try {
            for (Document d : bsonlist) {
                Standardized std = StandardizedSerialized.fromDocument(d);
                ret.add(std);
            }
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the list stored under the purpose column inside the standardized sub-document; a
     * missing node, sub-document or list, or a failed conversion, gives null.
     */
    private List<Standardized> getStandardised(Document baseNode, String purposeColumnName) throws Exception {
        List<Standardized> standardsarray = null;
        try {
            //Check No Data
            if (baseNode != null) {
                //Get Standardized List
                Document stds = baseNode.getAsDocument("standardized");
                if (stds != null) {
                    //Get Columns Standardized Values
                    List<Document> stdvals = (List<Document>) stds.get(purposeColumnName);
                    //Check No Standardized for this purpose
                    if (stdvals != null) {
                        standardsarray = deserialise(stdvals);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return standardsarray;
    }

    /**
     * Each purpose column contributes its best pairwise procedure score, or -1 when either side
     * lacks values or no pair has comparator words; the column results are averaged. A purpose
     * with no columns returns -1.
     */
    private double calculateScore(IPurpose p, Document basein, Document comparitorin, boolean forSearch, boolean asContent, boolean matchScoring) throws Exception {

        double bestscore = -1, weightsum = 0;
        //for each column in the purpose
        List<PurposeColumn> pcs = p.getPurposeColumns();
        if (pcs.size() > 0) {

            double totalscore = 0;

            int numcols = 0;
            for (PurposeColumn pc : pcs) {
                // Reset per column so a column without comparable data contributes -1.
                bestscore = -1;

                //Create the correct match procedure
                MatchProcInterface proc = pc.createMatchProc();

                //For Each based, and compared baseNode in the record, get the matching array of standardised values and compare


                //Get Columns Standardized Values for base Table
                List<Standardized> baseStdList = getStandardised(basein, pc.getColumn());
                List<Standardized> compStdList = getStandardised(comparitorin, pc.getColumn());
                //If Both Tables have standardized data for this purpose
                //TODO: Change to maintain keys of both arrays rather than loop L*L
                if (baseStdList != null && compStdList != null) {
                    for (Standardized baseStd : baseStdList) {
                        for (Standardized compStd : compStdList) {
                            // Only pairs where both values have comparator words are compared; the
                            // best score across all pairs is kept.
                            if (baseStd.getComparitorWords().length > 0 && compStd.getComparitorWords().length > 0) {
                                double score = proc.calculateComparisonScore(baseStd, compStd, forSearch, asContent);
                                if (score > bestscore) {
                                    bestscore = score;
                                }
                            }
                        }

                    }//next standardized values

                }//end if both tables have standardized data for this purpose


                totalscore = totalscore + bestscore;
                numcols++;

            } //next purpose column

            if (numcols > 0) {
                // E.g. column bests of 90 and -1 average to (90 - 1) / 2 = 44.5.
                bestscore = (totalscore / numcols);
            } else {

                bestscore = 0;
            }

            Logger.getLogger("com.identiza").fine(p.getPurposeName() + " score: " + bestscore);
        } else {
            Logger.getLogger("com.identiza").fine(p.getPurposeName() + " was ignored");

        }
        return bestscore;
    }


}
