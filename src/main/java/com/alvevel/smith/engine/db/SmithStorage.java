/*
 * Keeps a query's rows in memory column by column, filling them lazily from a JDBC ResultSet.
 * setResultSet records each result column's lowercased label and SQL type in a ColumnDescriber and
 * pairs it with an empty QueryColumn. cacheDbRecords then appends rows to every column until a
 * requested row count, plus a few in advance, is held or the set ends. Row reads and writes first
 * pull enough rows, while adding rows or columns first loads the whole set so that appended data
 * follows the database rows. The total row count is learned either when the set runs out or by
 * scrolling to its last row.
 */
package com.alvevel.smith.engine.db;

import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.util.SmCast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jodd.io.StreamUtil;

import org.apache.log4j.Logger;

public class SmithStorage {

   /**
    * Row target that cacheAll hands to cacheDbRecords, so a full load stops once this many rows
    * plus the advance margin are loaded, even if the set holds more.
    */
   public static final int NUMBER_OF_RECORDS_SYSTEM_LIMIT = 10000000;

   /**
    * Extra rows read beyond the requested count each time caching runs, so nearby reads do not
    * each trigger a fetch: asking for row 12 with 10 rows loaded reads up to row 17.
    */
   private static final int CACHE_IN_ADVANCE = 5;

   /**
    * totalRowNumber is -1 while the row count is unknown; loadedRecordCount counts rows already
    * copied into the columns, including blank rows appended by addRows.
    */
   private int totalRowNumber = -1, loadedRecordCount = 0;

   private ResultSet resultSet = null;

   private SmithQuery smithQuery;
   /**
    * queryData holds the QueryColumn value lists and columns holds the matching ColumnDescriber
    * entries; both are appended in the same order and looked up by name, ignoring case.
    */
   private List queryData;
   private List columns;

   // Logger
   static Logger log = Logger.getLogger(SmithStorage.class);

   // helper class
   private class ColumnDescriber {
      /**
       * Stored lowercased by the constructor, so getAllColumnNames and getColumns report lowercase
       * names.
       */
      private String name;
      /**
       * java.sql.Types code that decides how cacheDbRecords reads the cell and how getCellValue
       * returns it; added columns get VARCHAR.
       */
      private int type;
      /**
       * True for result set columns; false for columns added by addColumn, which cacheDbRecords
       * fills with an empty string for each database row.
       */
      private boolean isDbColumn = true;
      ColumnDescriber(String columnName, int columnType, boolean isDbColumn) {
         this.name = columnName.toLowerCase();
         this.type = columnType;
         this.isDbColumn = isDbColumn;
      }

   }

   /**
    * Starts with no columns and no result set; setResultSet supplies the database columns.
    */
   public SmithStorage(SmithQuery smithQuery) {
      this.smithQuery = smithQuery;
      queryData = new ArrayList();
      columns = new ArrayList();
   }

   /**
    * Measures the row count by scrolling to the last row and reading its number, then moves the
    * cursor back, so later cacheDbRecords calls continue from the same place. This needs a
    * scrollable result set: JDBC rejects last and absolute on a forward-only one with an
    * SQLException, which is wrapped here. An empty set or no result set gives 0.
    */
   public void calculateDbRowSize() {
      int rowCount = 0;
      long startTime = System.currentTimeMillis();
      try {
         if (resultSet != null) {
            int currentPos;
            // Before the first row there is no row number to return to, so that position is marked
            // -1 and restored with beforeFirst.
            if (resultSet.isBeforeFirst())
               currentPos = -1;
            else
               currentPos = resultSet.getRow();
            // last returns false when the set has no rows; rowCount then stays 0 and no
            // repositioning is needed.
            if (resultSet.last()) {
               rowCount = resultSet.getRow();
               if (currentPos == -1)
                  resultSet.beforeFirst();
               else
                  resultSet.absolute(currentPos);
            }
         }
      } catch (SQLException sqlExc) {
         throw new DatabaseException(new ErrMsg("error.db.getdbrowsize"), sqlExc);
      }
      totalRowNumber = rowCount;
      if (log.isDebugEnabled()) {
         log.debug(new StringBuffer("Counted number or rows in query: ").append(rowCount).append(", ").
               append(System.currentTimeMillis() - startTime).append(" milliseconds needed!").toString());
      }
   }

   /**
    * Linear, case-insensitive search over the descriptors that returns null when nothing matches;
    * with duplicate names only the first is ever found.
    */
   private ColumnDescriber getColumnDescriber(String columnName) {
      Iterator it = columns.iterator();
      ColumnDescriber columnDescriber;
      while (it.hasNext()) {
         columnDescriber = (ColumnDescriber) it.next();
         if (columnName.equalsIgnoreCase(columnDescriber.name))
            return columnDescriber;
      }
      return null;
   }

   private boolean isColumnDefined(String columnName) {
      if (getColumnDescriber(columnName) == null)
         return false;
      else
         return true;
   }

   /**
    * Joins the lowercased names with SmithList.ListAppend, in the order the columns were defined.
    */
   public String getAllColumnNames() {
      String columnList = "";
      Iterator it = columns.iterator();
      ColumnDescriber columnDescriber;
      while (it.hasNext()) {
         columnDescriber = (ColumnDescriber) it.next();
         columnList = SmithList.ListAppend(columnList, columnDescriber.name);
      }
      return columnList;
   }

   /**
    * Finds the value list by QueryColumn.getName, ignoring case; returns null if absent, which
    * callers turn into an invalidcolumn error.
    */
   public SmithArray getColumn(String columnName) {
      Iterator it = queryData.iterator();
      QueryColumn column;
      while (it.hasNext()) {
         column = (QueryColumn) it.next();
         if (columnName.equalsIgnoreCase(column.getName()))
            return column;
      }
      return null;
   }

   /**
    * Loads rows up to rowNumber, plus the advance, before reading, and uses rowNumber unchanged as
    * the index into the column. Unknown names throw DatabaseException.
    */
   public Object getCellValue(String columnName, int rowNumber) {
      if (resultSet != null)
         cacheDbRecords(rowNumber);
      ColumnDescriber columnDescriber = getColumnDescriber(columnName);
      if (columnDescriber != null) { // column OK
         int columnType = columnDescriber.type;
         SmithArray column = getColumn(columnName);
         if (column == null)
            throw new DatabaseException(new ErrMsg("error.db.invalidcolumn", columnName));
         else {
            // CLOB cells read from the database are held as ClobWrapper and returned as strings;
            // cells of added rows or set by the page hold their value as it is.
            if (columnType == Types.CLOB && column.get(rowNumber) instanceof ClobWrapper) {
               // Reads the whole CLOB as one string. Clob positions start at 1 and getSubString
               // takes an int length, hence the check against Integer.MAX_VALUE. A null CLOB gives
               // an empty string.
               try {
                  Clob clobValue  = ((ClobWrapper) column.get(rowNumber)).getClob();
                  if ((clobValue != null) && (clobValue.length() > Integer.MAX_VALUE))
                     throw new DatabaseException(new ErrMsg("error.db.clob_too_big", columnName));
                  return clobValue == null ? "" : clobValue.getSubString(1, (int) clobValue.length());
               } catch (SQLException sqlExc) {
                  throw new DatabaseException(
                     new ErrMsg("error.db.clob_reading", columnName, sqlExc.getMessage()), sqlExc);
               }
            } else if (columnType == Types.BLOB) {
               // BLOB cells are never returned as data, only as this placeholder text.
               return "<BLOB>";
            } else {
               return column.get(rowNumber);
            }
         }
      } else
         throw new DatabaseException(new ErrMsg("error.db.invalidcolumn", columnName));
   }

   /**
    * Loads the entire result set first so the blank rows land after all database rows; each new
    * row holds "" in every column, and both counters grow by rowNum.
    */
   public void addRows(int rowNum) {
      cacheAll();
      Iterator it;
      ColumnDescriber columnDescriber;
      for (int i=0; i<rowNum; i++) {
         it = columns.iterator();
         while (it.hasNext()) {
            columnDescriber = (ColumnDescriber) it.next();
            SmithArray column = getColumn(columnDescriber.name);
            if (column == null)
               throw new DatabaseException(new ErrMsg("error.db.invalidcolumn", columnDescriber.name));
            else
               column.add("");
         }
      }
      totalRowNumber += rowNum;
      loadedRecordCount += rowNum;
   }

   /**
    * Pulls rows up to rowNumber first so the target cell exists, then writes at index rowNumber -
    * 1 of the column.
    */
   public void setCell(String columnName, Object value, int rowNumber) {
      cacheDbRecords(rowNumber);
      if (isColumnDefined(columnName)) {
         SmithArray column = getColumn(columnName);
         if (column == null)
            throw new DatabaseException(new ErrMsg("error.db.invalidcolumn", columnName));
         else
            column.set(rowNumber - 1, value);
      } else
         throw new DatabaseException(new ErrMsg("error.db.invalidcolumn", columnName));
   }

   /**
    * Joins each cached value of the column, converted by SmCast._stringValue, with the given
    * delimiter; with quoted set, values a and b become 'a' and 'b' before joining. It fetches no
    * further rows, so only rows already cached appear.
    */
   public String makeValueList(String columnName, String delimiter, boolean quoted) {
      String result = "";
      int i;
      String value;
      SmithArray column = getColumn(columnName.toLowerCase());
      if (column == null)
         throw new DatabaseException(new ErrMsg("error.db.invalidcolumn", columnName));
      else {
         // Column values are read by position, 1 through ArrayLen.
         int colSize = SmithArray.ArrayLen(column);
         for (i=1; i<=colSize; i++) {
            value = SmCast._stringValue(column.get(i));
            result = SmithList.ListAppend(result, quoted ?
            new StringBuffer("'").append(value).append("'").toString() : value, delimiter);
         }
      }
      return result;
   }

   /**
    * Loads the whole result set, then evens out the lengths. With 3 rows, a 5-value column first
    * adds two blank rows to every existing column via addRows, while a 1-value column is padded
    * with "" at positions 2 and 3. The column is registered as VARCHAR and not from the database;
    * a name already in use throws. Returns the new column count.
    */
   public int addColumn(String columnName, SmithArray column) {
      if (isColumnDefined(columnName))
         throw new DatabaseException(new ErrMsg("error.db.columnexists", columnName));
      else {
         this.cacheAll(); // todo: ez lehet, hogy nem jó ötlet, mert az adatbázisból jövő adatok mellé nem tudjuk eltenni a hozzáadottakat
         int colSize = SmithArray.ArrayLen(column);
         if (colSize > totalRowNumber)
            addRows(colSize - totalRowNumber);
         else if (colSize < totalRowNumber) {
            for (int i = colSize + 1; i <= totalRowNumber; i++)
               column.add(""); // üres értékkel kitöltés
         }
         // Registers the value list and the descriptor together so that both getColumn and
         // getColumnDescriber find the name.
         queryData.add(new QueryColumn(smithQuery, column, columnName));
         columns.add(new ColumnDescriber(columnName, Types.VARCHAR, false));
      }
      return columns.size();
   }

   /**
    * Splits the list with SmithList, trims each name and adds it as a QueryColumn built from the
    * name alone; a name already defined throws and stops the remaining names.
    */
   public void addColumnList(String columnList) {
      int listSize = SmithList.ListLen(columnList);
      String columnName;
      for (int i=1; i <= listSize; i++) {
         columnName = SmithList.ListGetAt(columnList, i).trim();
         addColumn(columnName, new QueryColumn(smithQuery, columnName));
      }
   }

   /**
    * Must run before addColumn: cacheDbRecords reads the descriptor at list index i from result
    * set position i+1, so database columns must occupy the first positions. Each result column
    * uses its label and SQL type and gets an empty QueryColumn. Passing null stores null and adds
    * no columns.
    */
   public void setResultSet(ResultSet resultSet) {
      this.resultSet = resultSet;
      if (resultSet != null) {
         try {
            ResultSetMetaData rsetMeta = resultSet.getMetaData();
            String colName;
            for (int i = 1; i <= rsetMeta.getColumnCount(); i++) {
               colName = rsetMeta.getColumnLabel(i);
               columns.add(new ColumnDescriber(colName, rsetMeta.getColumnType(i), true));
               queryData.add(new QueryColumn(smithQuery, colName));
            }
         } catch (SQLException sqlExc) {
            throw new DatabaseException(
               new ErrMsg("error.db.getallcolumnnames", sqlExc.getMessage()), sqlExc);
         }
      }
   }

   /**
    * Reads records from the result set into the column caches until at least
    * minimumRecords (plus a few in advance) are loaded or the result set ends.
    * @param minimumRecords int
    */
   public void cacheDbRecords(int minimumRecords) {
      SmithArray currColumn;
      Object colValue;
      if (resultSet != null) { // skip if no resultSet
         // Nothing is read when enough rows are already loaded; otherwise the target grows by
         // CACHE_IN_ADVANCE.
         if (minimumRecords > loadedRecordCount) {
            minimumRecords += CACHE_IN_ADVANCE;
            int columnCount = columns.size();
            ColumnDescriber columnDescriber;
            boolean valid = true;
            try {
               while (minimumRecords > loadedRecordCount) {
                  // The end of the set is detected here; leaving the loop this way sets
                  // totalRowNumber to the loaded count below.
                  valid = resultSet.next();
                  if (!valid || resultSet.isAfterLast())
                     break;
                  for(int i=0; i<columnCount; i++) {
                     columnDescriber = (ColumnDescriber) columns.get(i);
                     colValue = null;
                     int colIndex = i+1;
                     if (columnDescriber.isDbColumn) {
                        // CLOBs are wrapped in ClobWrapper and turned into text only in
                        // getCellValue, BLOBs are kept as read, dates and times become
                        // SmithDateTime, and other types are read as strings.
                        if (columnDescriber.type == Types.CLOB)
                           colValue = new ClobWrapper(resultSet.getClob(colIndex));
                        else if (columnDescriber.type == Types.BLOB)
                           colValue = resultSet.getBlob(colIndex);
                        else if (columnDescriber.type == Types.DATE) {
                           Object v = resultSet.getDate(colIndex);
                           colValue = (v == null) ? null : new SmithDateTime(v);
                        } else if (columnDescriber.type == Types.TIME) {
                           Object v = resultSet.getTime(colIndex);
                           colValue = (v == null) ? null : new SmithDateTime(v);
                        } else if (columnDescriber.type == Types.TIMESTAMP) {
                           Object v = resultSet.getTimestamp(colIndex);
                           colValue = (v == null) ? null : new SmithDateTime(v);
                        } else if ((columnDescriber.type == Types.CHAR) ||
                           (columnDescriber.type == Types.LONGVARCHAR) ||
                           (columnDescriber.type == Types.VARCHAR)) {
                           // read character data as bytes and decode it with the preferred encoding,
                           // falling back to getString on failure
                              InputStream is = null;
                              // Any Throwable from the byte read, including the DatabaseException
                              // raised for an IOException, is caught below, and the cell is read
                              // with getString instead.
                              try {
                                 is = resultSet.getBinaryStream(colIndex);
                                 if (is != null)
                                    try {
                                       byte[] charByteArray = StreamUtil.readBytes(is);
                                       try {
                                          // Bytes are decoded with the application's preferred
                                          // encoding; if the JVM does not support it, windows-1252
                                          // is used.
                                          colValue = new String(charByteArray, ApplicationServices.getPreferedEncoding());
                                       } catch (UnsupportedEncodingException e1) {
                                          colValue = new String(charByteArray, "windows-1252");
                                       }
                                    } catch (IOException e1) {
                                       throw new DatabaseException(new ErrMsg("error.db.caching", e1.getMessage()), e1);
                                    }
                              } catch (Throwable t) {
                                 colValue = resultSet.getString(colIndex);
                              } finally {
                                 // The stream is closed whether decoding succeeded or not; a close
                                 // failure is only printed.
                                 if (is != null)
                                    try {
                                       is.close();
                                    } catch (IOException e) { e.printStackTrace(); }
                              }
                        } else
                           colValue = resultSet.getString(colIndex);
                     }
                     currColumn = getColumn(columnDescriber.name);
                     if (currColumn == null)
                        throw new DatabaseException(new ErrMsg("error.db.invalidcolumn", columnDescriber.name));
                     else
                        currColumn.add(colValue != null ? colValue : "");

                  }
                  loadedRecordCount++;
               }
               // A loop that stopped because the target was reached leaves totalRowNumber as it
               // was.
               if ((!valid) || resultSet.isAfterLast())
                  totalRowNumber = loadedRecordCount;
            } catch (SQLException e) {
               throw new DatabaseException(new ErrMsg("error.db.caching", e.getMessage()), e);
            }
         }
      }
   }

   /**
    * Loads every remaining row, up to the system limit plus the advance.
    */
   public void cacheAll() {
      cacheDbRecords(NUMBER_OF_RECORDS_SYSTEM_LIMIT);
   }

   /**
    * True without a result set or once the known total equals the loaded count; while the total is
    * still -1 it is false.
    */
   public boolean isAllCached() {
      if ((resultSet != null) && (totalRowNumber != loadedRecordCount))
         return false;
      else
         return true;
   }

   /**
    * Scrolls to count the rows only while the count is unknown; afterwards the stored value is
    * returned.
    */
   public int getTotalRowNumber() {
      if (totalRowNumber < 0)
         calculateDbRowSize();
      return totalRowNumber;
   }

   public boolean isTotalRowNumberKnown() {
      if (totalRowNumber >= 0)
         return true;
      else
         return false;
   }

   public ResultSet getResultSet() {
      return resultSet;
   }

   /**
    * Returns a new list of the lowercased names, so changes to it do not affect the stored
    * columns.
    */
   public List getColumns() {
      List result = new ArrayList();
      Iterator it = columns.iterator();
      while (it.hasNext())
         result.add(((ColumnDescriber) it.next()).name);
      return result;
   }

}
