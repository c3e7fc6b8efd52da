package com.alvevel.smith.engine.db;

import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.util.SmCast;

import java.util.List;

public class QueryColumn extends SmithArray implements Comparable
{
    static final long serialVersionUID = 1598738354684543541L;

	private SmithQuery smithQuery = null;
    private String columnName;

    /**
     *
     * Constructs empty but expandable column
     */

    public QueryColumn(SmithQuery smithQuery, String columnName){
		this.smithQuery = smithQuery;
        // Names are stored lower-cased, with null stored as an empty string.
        this.columnName = (columnName == null)?"":columnName.toLowerCase();
    }

    public QueryColumn(SmithQuery smithQuery, List column, String columnName){
		this.smithQuery = smithQuery;
		this.columnName = (columnName == null)?"":columnName.toLowerCase();
		// all values in list order; a QueryColumn's own get(int) takes row numbers
		super.addAll(column);
    }

	public String getName(){
		return this.columnName;
	}


    public Object get(int index)
    {
        // Reading beyond the rows cached so far pulls more records from the database first.
        if (index > super.size()){
            smithQuery.getSmithStorage().cacheDbRecords(index);
        }
        // Index 0 or below, or a row still missing after caching, reads as an empty string. Row n
        // is at list index n-1 (SmithArray is 0-based).
        return (index <= super.size() && index > 0)?super.get(index - 1):"";
    }

    /**
     * we need to cache everything so we can return the size
     */
    public int size(){
        // Forces every remaining record to be fetched, so this can be costly on large results.
        smithQuery.getSmithStorage().cacheAll();
        return super.size();
    }

    public String toString()
    {
    	if (smithQuery!=null){
    		return SmCast._stringValue(get(smithQuery.getCurrentRow()));
    	}
    	return super.toString();
    }

    public SmithQuery getSmithQuery() {
        return smithQuery;
    }


    public int compareTo(Object o) {
		// Both sides are read at this query's current row, even when the other column belongs to a
		// different query.
		Comparable first = (Comparable) this.get(smithQuery.getCurrentRow());
		Comparable second = null;
		if (o instanceof QueryColumn){
			second = (Comparable) ((QueryColumn) o).get(smithQuery.getCurrentRow());
		}else{
			second = (Comparable) o;
		}
		return first.compareTo(second);
    }

	public Object getCurrentValue()
	{
		return get(smithQuery.getCurrentRow());
	}

}
