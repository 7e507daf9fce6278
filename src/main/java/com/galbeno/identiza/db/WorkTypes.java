/*
 * Defines integer codes for work actions and converts between codes and names; parse also accepts
 * further action names that map to numbers with no constant here.
 */
package com.galbeno.identiza.db;

public interface WorkTypes {
    int DELETE = -1;
    int ADD = 1;
    int MATCH = 2;
    int MERGE = 3;
    int SORT = 4;
    int LINK = 5;
    int TASK = 6;
    int EID = 7;
    /**
     * The fallback for unknown names in parse and for unknown codes in toString.
     */
    int IGNORE = 0;
    int PUBLISH = 8;
    int ACCEPT = 9;

    /**
     * Returns "Delete" for DELETE and upper-case names for the other constants; any other code,
     * IGNORE included, gives "IGNORE".
     */
    static String toString(int action){
        if(action==WorkTypes.DELETE){
            return "Delete";
        }
        else if(action==WorkTypes.ADD){
            return "ADD";
        }
        else if(action==WorkTypes.MATCH){
            return "MATCH";
        }
        else if(action==WorkTypes.MERGE){
            return "MERGE";
        }
        else if(action==WorkTypes.SORT){
            return "SORT";
        }
        else if(action==WorkTypes.LINK){
            return "LINK";
        }
        else if(action==WorkTypes.TASK){
            return "TASK";
        }
        else if(action==WorkTypes.EID){
            return "EID";
        }
        else if(action==WorkTypes.PUBLISH){
            return "PUBLISH";
        }
        else if(action==WorkTypes.ACCEPT){
            return "ACCEPT";
        }
        return "IGNORE";
    }

    /**
     * Matching ignores case, and action must not be null; an unlisted name gives IGNORE. Names
     * from "Approve" onward return numbers that toString maps to "IGNORE", so only the constants'
     * names survive a round trip: parse("approve") followed by toString gives "IGNORE", while
     * parse("delete") gives back "Delete".
     */
    static int parse(String action){
        if(action.equalsIgnoreCase("Delete")){
            return WorkTypes.DELETE;
        }
        else if(action.equalsIgnoreCase("Add")){
            return WorkTypes.ADD;
        }
        else if(action.equalsIgnoreCase("Match")){
            return WorkTypes.MATCH;
        }
        else if(action.equalsIgnoreCase("Merge")){
            return WorkTypes.MERGE;
        }
        else if(action.equalsIgnoreCase("Sort")){
            return WorkTypes.SORT;
        }
        else if(action.equalsIgnoreCase("Link")){
            return WorkTypes.LINK;
        }
        else if(action.equalsIgnoreCase("Task")){
            return WorkTypes.TASK;
        }
        else if(action.equalsIgnoreCase("EID")){
            return WorkTypes.EID;
        }
        else if(action.equalsIgnoreCase("Publish")){
            return WorkTypes.PUBLISH;
        }
        else if(action.equalsIgnoreCase("Accept")){
            return WorkTypes.ACCEPT;
        }
        else if(action.equalsIgnoreCase("Approve")){
            return 10;
        }
        else if(action.equalsIgnoreCase("Reject")){
            return 12;
        }
        else if(action.equalsIgnoreCase("Return")){
            return 14;
        }
        else if(action.equalsIgnoreCase("Escalate")){
            return 18;
        }
        else if(action.equalsIgnoreCase("Restart")){
            return 26;
        }
        else if(action.equalsIgnoreCase("Amendment")){
            return 27;
        }
        else if(action.equalsIgnoreCase("Review")){
            return 28;
        }
        return WorkTypes.IGNORE;
    }

}
