/*
 * Creates c3p0 pooled data sources on first use, keeps one per lower-cased name, and hands out
 * connections for the engine. For each source, its settings decide whether connections are pooled
 * per call or shared for the whole request. getConnection and releaseConnection apply the same
 * setting, so a connection kept for the request is closed only by closeAllDBConnections at the end
 * of the request, through RequestConnections. Per-request lists of query tags and procedures live
 * in request attributes and must be created by initDbLists before they are read.
 * shutdownDataSources closes every pool and empties the map, so the next request rebuilds pools
 * from the current configuration.
 */
package com.alvevel.smith.engine.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.PooledDataSource;
import com.alvevel.smith.engine.admin.DBSourceSettings;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.tagimpl.QueryTagImpl;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DbManager{

    private static final String REQUEST_PARAM_QUERIES = "com.alvevel.smith.engine.util.DbManager#request_queries";
    private static final String REQUEST_PARAM_PROCEDURES = "com.alvevel.smith.engine.util.DbManager#request_procedures";
    //----------------------- initial declarations -----------------------//
    private static Logger log =  Logger.getLogger(DbManager.class);
    /**
     * Maps a lower-cased data source name to its ComboPooledDataSource; filled lazily by
     * getDataSource.
     */
    private Hashtable dataSourcesMap = new Hashtable();

    /**
     * Builds a pool from the configured settings for the name. setDriverClass is the call that can
     * throw PropertyVetoException, which is reported as a missing class.
     */
    private DataSource setupDataSource(String sourceName)
    {
        ComboPooledDataSource cpds = new ComboPooledDataSource();
        try {

            DBSourceSettings dbSource = ApplicationServices.getInstanceConfig().getDBSource(sourceName);
            cpds.setDriverClass(dbSource.getDriverClass()); //loads the jdbc driver
            cpds.setJdbcUrl(dbSource.getUrl());
            cpds.setUser(dbSource.getUsername());
            cpds.setPassword(dbSource.getPassword());
            cpds.setMaxPoolSize(dbSource.getMaxPoolSize());
            cpds.setCheckoutTimeout(dbSource.getCheckoutTimeout());
            // Idle expiry and idle testing are set only for a positive timeout; otherwise the pool
            // keeps its own defaults.
            if (dbSource.getIdleTimeout() > 0){
                cpds.setMaxIdleTime(dbSource.getIdleTimeout());
                cpds.setIdleConnectionTestPeriod(dbSource.getIdleCheckInterval());
            }

            cpds.setDataSourceName(sourceName.toLowerCase());

            if ( log.isDebugEnabled() ) log.debug( new StringBuffer("Defining data source: ")
            .append( sourceName ).toString());

        }catch (PropertyVetoException cnfe){
            throw new DatabaseException(new ErrMsg("error.misc.classnotfound"), cnfe);
        }
        return cpds;
    }

    /**
     * Synchronized so that two threads asking for a new name at once build only one pool. The name
     * is lower-cased first, so "Main" and "main" share a pool.
     */
    synchronized DataSource getDataSource(String dataSrcName)
    {
        dataSrcName = dataSrcName.toLowerCase();
        DataSource dataSource = (DataSource)dataSourcesMap.get(dataSrcName);
        if (dataSource == null){
            dataSource = setupDataSource(dataSrcName);
            dataSourcesMap.put(dataSrcName, dataSource);
        }
        return dataSource;
    }

    /**
     * When the source keeps connections for the request, every call in the request returns the
     * same connection from RequestConnections. Otherwise each call checks out a separate pooled
     * connection.
     */
    public Connection getConnection(String dataSrc, HttpServletRequest request)
    {
        DBSourceSettings dbSettings = ApplicationServices.getInstanceConfig().getDBSource(dataSrc);
        if (dbSettings.keepConnectionDuringRequest()){
            return RequestConnections.getConnection(dataSrc, request);
        }else{
            try{
                DataSource ds = getDataSource(dataSrc);
                return ds.getConnection();
            }catch(java.sql.SQLException sqlExc){
                throw new DatabaseException(new ErrMsg("error.sql.cannot_return_connection", dataSrc), sqlExc);
            }
        }
    }


    /**
     * Closing a pooled connection hands it back to the pool. Request-held connections are skipped
     * here and left open for closeAllDBConnections.
     */
    public void releaseConnection(String dataSrc, Connection conn)
    {
		DBSourceSettings dbSettings = ApplicationServices.getInstanceConfig().getDBSource(dataSrc);
        if ((conn != null)&&(!dbSettings.keepConnectionDuringRequest())){
            try {
                conn.close();
            }
            catch(SQLException sqlExc){
                log.error(new StringBuffer( "*** Error closing DB connection: ").append(sqlExc.toString()).toString());
            }
        }
    }

    /**
     * An exception on one pool ends the loop early, but the map is still cleared afterwards.
     */
    public void shutdownDataSources()
    {
        try{
            Iterator it=dataSourcesMap.keySet().iterator();
            while (it.hasNext()){
                String name = (String)it.next();
                PooledDataSource dataSource = (PooledDataSource)dataSourcesMap.get(name);
                dataSource.hardReset();
                dataSource.close();
            }
        }catch (Exception e) {
            log.error(new StringBuffer("*** Error destroying data sources: ")
                .append(e.toString()).toString());
        }
        dataSourcesMap.clear();
    }

    /**
     * Closes every query registered by query tags in this request before releasing the
     * request-held connections. Nothing happens for queries if initDbLists was never called for
     * the request.
     */
    public void closeAllDBConnections(HttpServletRequest request)
    {
        ArrayList queryTagList = (ArrayList) request.getAttribute(REQUEST_PARAM_QUERIES);
        if (queryTagList!=null){
            Iterator it = queryTagList.iterator();
            while (it.hasNext()){
                QueryTagImpl tag = (QueryTagImpl) it.next();
                SmithQuery query = tag.getQuery();
                query.closeAll();
            }
        }
		RequestConnections.releaseConnections(request);
    }



    /**
     * Returns null unless initDbLists has run for this request.
     */
    public static ArrayList getQueryList(HttpServletRequest request){
        return (ArrayList) request.getAttribute(REQUEST_PARAM_QUERIES);
    }

    public static ArrayList getStoredProcedureList(HttpServletRequest request){
        return (ArrayList) request.getAttribute(REQUEST_PARAM_PROCEDURES);
    }

    public static void initDbLists(HttpServletRequest request){
        request.setAttribute(REQUEST_PARAM_QUERIES, new ArrayList());
        request.setAttribute(REQUEST_PARAM_PROCEDURES, new ArrayList());
    }

    /**
     * Synchronized on this manager, so the shutdown cannot interleave with getDataSource creating
     * a pool.
     */
    public synchronized void invalidateAllDataSources(){
        shutdownDataSources();
    }

    public int getDatasourcesCount()
    {
        return dataSourcesMap.size();
    }

    /**
     * Returns a snapshot array sized from the map at the time of the call; the order follows
     * Hashtable iteration.
     */
    public ComboPooledDataSource[] getDataSources()
    {
        ComboPooledDataSource[] result = new ComboPooledDataSource[dataSourcesMap.size()];
        Iterator it=dataSourcesMap.keySet().iterator();
        int index = 0;
        while (it.hasNext()){
            String name = (String)it.next();
            ComboPooledDataSource dataSource = (ComboPooledDataSource)dataSourcesMap.get(name);
            result[index++] = dataSource;
        }
        return result;
    }





}
