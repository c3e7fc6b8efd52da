/*
 * Translates between the CF_SQL_* type names used by tag attributes and java.sql.Types codes, and
 * holds the query property names. A static map built once at class load backs both directions of
 * the lookup. Name lookups upper-case their input, so any letter case is accepted. Several names
 * map to the same NUMERIC code, so the reverse lookup picks CF_SQL_NUMBER for NUMERIC explicitly
 * and otherwise takes the first matching map entry.
 */
package com.alvevel.smith.engine.db;

import com.alvevel.smith.engine.cfutil.SmithList;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QueryUtil {

     public static final String CF_SQL_BIGINT = "CF_SQL_BIGINT";
     public static final String CF_SQL_BIT = "CF_SQL_BIT";
     public static final String CF_SQL_BLOB = "CF_SQL_BLOB";
     public static final String CF_SQL_CHAR = "CF_SQL_CHAR";
     public static final String CF_SQL_CLOB = "CF_SQL_CLOB";
     public static final String CF_SQL_DATE = "CF_SQL_DATE";
     public static final String CF_SQL_DECIMAL = "CF_SQL_DECIMAL";
     public static final String CF_SQL_DOUBLE = "CF_SQL_DOUBLE";
     public static final String CF_SQL_FLOAT = "CF_SQL_FLOAT";
     public static final String CF_SQL_IDSTAMP = "CF_SQL_IDSTAMP";
     public static final String CF_SQL_INTEGER = "CF_SQL_INTEGER";
     public static final String CF_SQL_LONGVARCHAR = "CF_SQL_LONGVARCHAR";
     public static final String CF_SQL_MONEY = "CF_SQL_MONEY";
     public static final String CF_SQL_MONEY4 = "CF_SQL_MONEY4";
     public static final String CF_SQL_NUMERIC = "CF_SQL_NUMERIC";
     public static final String CF_SQL_NUMBER = "CF_SQL_NUMBER";
     public static final String CF_SQL_REAL = "CF_SQL_REAL";
     public static final String CF_SQL_REFCURSOR = "CF_SQL_REFCURSOR";
     public static final String CF_SQL_SMALLINT = "CF_SQL_SMALLINT";
     public static final String CF_SQL_TIME = "CF_SQL_TIME";
     public static final String CF_SQL_TIMESTAMP = "CF_SQL_TIMESTAMP";
     public static final String CF_SQL_TINYINT = "CF_SQL_TINYINT";
     public static final String CF_SQL_VARCHAR = "CF_SQL_VARCHAR";


	 /**
	  * Keyed by upper-case CF_SQL_* name, with the JDBC type code as an Integer value. Filled only
	  * by the static block below.
	  */
	 private static Map sqlTypeMappings = new HashMap();
//-----------Initalize data type mappings  ------------
	 static{
		sqlTypeMappings.put(CF_SQL_BIGINT, new Integer(Types.BIGINT));
		sqlTypeMappings.put(CF_SQL_BIT, new Integer(Types.BIT));

		sqlTypeMappings.put(CF_SQL_BLOB, new Integer(Types.BLOB));
		sqlTypeMappings.put(CF_SQL_CHAR, new Integer(Types.CHAR));
		sqlTypeMappings.put(CF_SQL_CLOB, new Integer(Types.CLOB));
		sqlTypeMappings.put(CF_SQL_DATE, new Integer(Types.DATE));
		sqlTypeMappings.put(CF_SQL_DECIMAL, new Integer(Types.DECIMAL));
		sqlTypeMappings.put(CF_SQL_DOUBLE, new Integer(Types.DOUBLE));
		sqlTypeMappings.put(CF_SQL_FLOAT, new Integer(Types.FLOAT));
		// CF_SQL_IDSTAMP is the only name mapped to Types.OTHER, and getCfSqlType also falls back
		// to it.
		sqlTypeMappings.put(CF_SQL_IDSTAMP, new Integer(Types.OTHER));
		sqlTypeMappings.put(CF_SQL_INTEGER, new Integer(Types.INTEGER));
		sqlTypeMappings.put(CF_SQL_LONGVARCHAR, new Integer(Types.LONGVARCHAR));
		// MONEY, MONEY4, NUMERIC and NUMBER all share this code, which is why getCfSqlType cannot
		// choose among them by iteration alone.
		sqlTypeMappings.put(CF_SQL_MONEY, new Integer(java.sql.Types.NUMERIC));
		sqlTypeMappings.put(CF_SQL_MONEY4, new Integer(java.sql.Types.NUMERIC));
		sqlTypeMappings.put(CF_SQL_NUMERIC, new Integer(Types.NUMERIC));
		sqlTypeMappings.put(CF_SQL_NUMBER, new Integer(java.sql.Types.NUMERIC));
		sqlTypeMappings.put(CF_SQL_REAL, new Integer(Types.REAL));
		sqlTypeMappings.put(CF_SQL_REFCURSOR, new Integer(2006));
		sqlTypeMappings.put(CF_SQL_SMALLINT, new Integer(Types.SMALLINT));
		sqlTypeMappings.put(CF_SQL_TIME, new Integer(Types.TIME));
		sqlTypeMappings.put(CF_SQL_TIMESTAMP, new Integer(Types.TIMESTAMP));
		sqlTypeMappings.put(CF_SQL_TINYINT, new Integer(Types.TINYINT));
		sqlTypeMappings.put(CF_SQL_VARCHAR, new Integer(Types.VARCHAR));

 	 }
//-----------Initalize data type mappings End ------------

     /**
	 * Method for deriving an integer value of a SQL column type from the cf coldfusion type.
	 */
	public static int getSqlType(String cfSqlType){
		// A null or unknown name gives Types.OTHER rather than an error. For example,
		// "cf_sql_integer" gives Types.INTEGER.
		if (cfSqlType != null){
			Integer mapping = (Integer) sqlTypeMappings.get(cfSqlType.toUpperCase());
			if (mapping != null){
				return mapping.intValue();
			}
		}
		return Types.OTHER;
	}

	/**
	 * Any code not in the map returns CF_SQL_IDSTAMP.
	 */
	public static String getCfSqlType(int javaSqlType)
	{
		String cfSqlType = CF_SQL_IDSTAMP;
		// HashMap iteration order is unspecified, so without this branch NUMERIC could come back
		// as any of its four names from run to run.
		if (java.sql.Types.NUMERIC == javaSqlType){
			cfSqlType = CF_SQL_NUMBER;
		}else{
			Iterator it = sqlTypeMappings.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry = (Map.Entry) it.next();
				int value = ((Integer) entry.getValue()).intValue();
				// Codes mapped from a single name give a stable answer. For example, Types.VARCHAR
				// gives CF_SQL_VARCHAR.
				if (javaSqlType == value){
					cfSqlType = (String) entry.getKey();
					break;
				}
			}

		}
		return cfSqlType;

	}

	/**
	 * Case-insensitive check against the same 23 names the map holds; null is invalid.
	 */
	public static boolean isValidCfSqlType(String type)
	{
		if (type != null){
			type = type.toUpperCase();
			return (
				CF_SQL_BIGINT.equals(type) ||
				CF_SQL_BIT.equals(type) ||
				CF_SQL_BLOB.equals(type) ||
				CF_SQL_CHAR.equals(type) ||
				CF_SQL_CLOB.equals(type) ||
				CF_SQL_DATE.equals(type) ||
				CF_SQL_DECIMAL.equals(type) ||
				CF_SQL_DOUBLE.equals(type) ||
				CF_SQL_FLOAT.equals(type) ||
				CF_SQL_IDSTAMP.equals(type) ||
				CF_SQL_INTEGER.equals(type) ||
				CF_SQL_LONGVARCHAR.equals(type) ||
				CF_SQL_MONEY.equals(type) ||
				CF_SQL_MONEY4.equals(type) ||
				CF_SQL_NUMERIC.equals(type) ||
				CF_SQL_NUMBER.equals(type) ||
				CF_SQL_REAL.equals(type) ||
				CF_SQL_REFCURSOR.equals(type) ||
				CF_SQL_SMALLINT.equals(type) ||
				CF_SQL_TIME.equals(type) ||
				CF_SQL_TIMESTAMP.equals(type) ||
				CF_SQL_TINYINT.equals(type) ||
				CF_SQL_VARCHAR.equals(type)
			);
		}else{
			return false;
		}

	}

	/**
	 * Appends each map key in HashMap iteration order, so the order of the list is not fixed.
	 */
	public static String getListOfValidCfSqlTypes()
	{
		String list = "";
		Iterator it = sqlTypeMappings.keySet().iterator();
		while(it.hasNext()){
			list = SmithList.ListAppend(list, (String)it.next());
		}
		return list;
	}

//-----------------------------------------------PARAM NAMES--------------------------------
	public static final String QUERY_PARAM_RECORDCOUNT = "recordcount";
	/**
	 * Names of the properties a query exposes, next to the type values for virtual and real
	 * queries.
	 */
	public static final String QUERY_PARAM_CURRENTROW = "currentrow";
	public static final String QUERY_PARAM_COLUMNLIST = "columnlist";
	public static final String QUERY_PARAM_VIRT_TYPE = "virtual";
	public static final String QUERY_PARAM_REAL_TYPE = "real";

}
