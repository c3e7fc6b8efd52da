/*
 * Describes the rows a looping query tag walks over: a start row, an end row, and an optional
 * stack of grouping levels. The constructor caches records from storage up to the end row, or all
 * of them, and clamps the end row to the row count once that count is known. Each grouping level
 * splits a row range into runs of equal values in one column. A nested level is built only inside
 * the current group of the level above it, so callers must set the current group index before
 * adding a deeper level. Without levels, the loop runs over row numbers; with levels, it runs over
 * group indexes of the innermost level.
 */
package com.alvevel.smith.engine.db;

import com.alvevel.smith.engine.util.SmCast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoopingQueryInfo {

    /**
     * Holds the [first, last] row pairs of consecutive runs. For example, column values
     * A,A,B,B,B,C in rows 1..6 give [1,2], [3,5] and [6,6].
     */
    private class GroupingLevel{
        //an array of group bounds
        private int[][] groupBounds ;
        /**
         * Index of the group being iterated; addGroupingLevel reads it to bound the next nested
         * level.
         */
        private transient int currentGroup = 0;

        private GroupingLevel(String columnName, boolean caseSensitive, int recordFrom, int recordTo ){
            List groupBoundsList = new ArrayList();

            int indexFrom = recordFrom; //index for the group
            String currValue = "";
            for (int i = recordFrom; i <= recordTo ; i++) {
                //looping through the query to define group boundaries
                String newValue = SmCast._stringValue(query.getCellValue(columnName, i));
                // The first row only seeds currValue, so the initial "" is never compared.
                if (i != recordFrom){
                    // A change of value closes the run that ended on the previous row and starts a
                    // new one at row i.
                    if ( areDifferent(currValue, newValue, caseSensitive) ) {
                        //record value is different from the current group so create a group boundaries
                        groupBoundsList.add(new int[]{indexFrom, i-1});
                        indexFrom = i;
                    }
                }
                currValue = newValue;
            }

            // The last run is closed after the loop; an empty range has no group.
            if (recordFrom <= recordTo) groupBoundsList.add(new int[]{indexFrom, recordTo});

            //creating an array of group bounds
            groupBounds = new int[groupBoundsList.size()][2];
            Iterator it = groupBoundsList.iterator();
            int index = 0;
            while(it.hasNext()){
                int[] bounds = (int[]) it.next();
                groupBounds[index][0] = bounds[0];
                groupBounds[index][1] = bounds[1];
                index++;
            }
        }

        /**
         * A null old value counts as different only if the new value is non-null. Otherwise the
         * comparison uses equals or equalsIgnoreCase, so with case-insensitivity "abc" and "ABC"
         * stay in one group.
         */
        private boolean areDifferent(Object oldValue, Object newValue, boolean caseSensitive)
        {
            String sNewValue = (String) newValue;
            String sOldValue = (String) oldValue;
            if (sOldValue == null){
                return sNewValue != null;
            }else{
                return caseSensitive?
                        !sOldValue.equals(sNewValue):
                        !sOldValue.equalsIgnoreCase(sNewValue);
            }

        }

        private int getGroupCount(){
            return groupBounds.length;
        }

        /**
         * Returns -1 for an index past the last group, as getRecordTo does.
         */
        private int getRecordFrom(int groupIndex){
            if (groupIndex < groupBounds.length){
                return groupBounds[groupIndex][0];
            }
            return -1;
        }

        private int getRecordTo(int groupIndex){
            if (groupIndex < groupBounds.length){
                return groupBounds[groupIndex][1];
            }
            return -1;
        }
    }

    private SmithQuery query;
    private List groupingLevels;
    private int startRow;
    private int endRow;

    public LoopingQueryInfo(SmithQuery query, int startRow, int endRow)
    {
        // An endRow of 0 or less means there is no upper bound, so every record is cached.
        if (endRow<1){
        //The endRow is not defined, so all records are cached
            query.getSmithStorage().cacheAll();
        }else{
            query.getSmithStorage().cacheDbRecords(endRow);
        }
        this.query = query;
        this.startRow = startRow;
        // an endRow past the last row (the rows ran out while caching) ends at the last row
        this.endRow = (endRow<1 || (query.getSmithStorage().isTotalRowNumberKnown() && endRow > query.getRecordCount()))?query.getRecordCount():endRow;
    }

    public SmithQuery getQuery() {
        return query;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getGroupingLevelCount()
    {
        return groupingLevels==null?0:groupingLevels.size();
    }

    /**
     * With a known total, the loop ends past endRow or past the last record. With an unknown
     * total, only endRow can end it here.
     */
    public boolean isPassedEndRow(){
        int currRow = query.getCurrentRow();
        if (query.getSmithStorage().isTotalRowNumberKnown()){
            if (currRow <= endRow && currRow <= query.getRecordCount()) {
                return false;
            }else{
                return true;
            }
        }else{
            if (currRow > endRow){
                return true;
            }
        }
        return false;
    }

    /**
     * The first level covers startRow..endRow. Each later level covers only the current group of
     * the innermost existing level.
     */
    public void addGroupingLevel(String columnName, boolean caseSensitive){
        if (groupingLevels == null){
            groupingLevels = new ArrayList();
        }

        int indexFrom=startRow;
        int indexTo=endRow;
        if (groupingLevels.size() > 0){
            GroupingLevel prevLevel = (GroupingLevel)groupingLevels.get(groupingLevels.size()-1);
            indexFrom = prevLevel.getRecordFrom(prevLevel.currentGroup);
            indexTo = prevLevel.getRecordTo(prevLevel.currentGroup);
        }
        GroupingLevel groupingLevel = new GroupingLevel(columnName, caseSensitive, indexFrom, indexTo);
        groupingLevels.add(groupingLevel);
    }

    /**
     * Pops the innermost level; does nothing when no level exists.
     */
    public void removeGroupingLevel(){
           if (groupingLevels != null && groupingLevels.size() > 0){
               groupingLevels.remove(groupingLevels.size() -1);
           }
    }

    /**
     * Each of these current-level getters returns -1 when no level has been added.
     */
    public int getCurrentLevelGroupCount(){
        if (groupingLevels != null && groupingLevels.size() > 0){
            GroupingLevel lastLevel = (GroupingLevel) groupingLevels.get(groupingLevels.size() -1);
            return lastLevel.getGroupCount();
        }
        return -1;
    }

    public int getCurrentGroupFromIndex(){
        if (groupingLevels != null && groupingLevels.size() > 0){
            GroupingLevel lastLevel = (GroupingLevel) groupingLevels.get(groupingLevels.size() -1);
            return lastLevel.getRecordFrom(lastLevel.currentGroup);
        }
        return -1;
    }

    public int getCurrentGroupToIndex(){
        if (groupingLevels != null && groupingLevels.size() > 0){
            GroupingLevel lastLevel = (GroupingLevel) groupingLevels.get(groupingLevels.size() -1);
            return lastLevel.getRecordTo(lastLevel.currentGroup);
        }
        return -1;
    }

    /**
     * With levels, the loop runs over group indexes starting at 0; without levels, it runs over
     * rows starting at startRow.
     */
    public int getCurrentFromIndex(){
        return (groupingLevels != null && groupingLevels.size() > 0)?0:startRow;
    }

    /**
     * With levels, the last index is the group count minus 1. For example, three groups give 2.
     */
    public int getCurrentToIndex(){
        if (groupingLevels != null && groupingLevels.size() > 0){
            GroupingLevel lastLevel = (GroupingLevel) groupingLevels.get(groupingLevels.size() -1);
            return lastLevel.getGroupCount()-1;
        }
        return endRow;
    }


    /**
     * Selects the group of the innermost level that its getters and the next addGroupingLevel will
     * use; ignored without levels.
     */
    public void setCurrentLevelGroupIndex(int index){
        if (groupingLevels != null && groupingLevels.size() > 0){
            GroupingLevel lastLevel = (GroupingLevel) groupingLevels.get(groupingLevels.size() -1);
            lastLevel.currentGroup = index;
        }
    }
}
