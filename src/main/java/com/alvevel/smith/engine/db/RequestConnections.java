/*
 * Holds one connection per data source name for the duration of a single HTTP request. The holder
 * is stored as a request attribute and created on first use. releaseConnections closes every held
 * connection and removes the attribute, so a later call in the same request starts a new holder.
 */
package com.alvevel.smith.engine.db;

import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

public class RequestConnections
{
	private static String REQUEST_CONNECTIONS = "com.alvevel.smith.engine.db.RequestConnections.RequestConnections";

	/**
	 * Maps a data source name to the connection already opened for it in this request.
	 */
	Map connections = new SmithStruct();

	public static Connection getConnection( String dataSourceName, HttpServletRequest request )
	{
		RequestConnections reqConns = (RequestConnections) request.getAttribute(REQUEST_CONNECTIONS);
		if (reqConns == null){
			reqConns = new RequestConnections();
			request.setAttribute(REQUEST_CONNECTIONS, reqConns);
		}
		// Repeated calls with the same name in one request return the same connection.
		return reqConns.getConnection(dataSourceName);
	}

	public static void releaseConnections(HttpServletRequest request)
	{
		RequestConnections reqConns = (RequestConnections) request.getAttribute(REQUEST_CONNECTIONS);
		if (reqConns != null){
			Iterator it=reqConns.connections.values().iterator();
			while(it.hasNext()){
				Connection currConn = (Connection)it.next();
				try{
					// A failed close is printed, and the loop goes on to close the rest.
					currConn.close();
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
			request.removeAttribute(REQUEST_CONNECTIONS);
		}
	}

	/**
	 * Takes a fresh connection from the DbManager pool only when none is held for this name yet.
	 */
	private synchronized Connection getConnection(String dataSourceName){
		Connection conn = (Connection) connections.get(dataSourceName);
		if (conn != null) return conn;
		try{
			DataSource dataSource = ApplicationServices.getDbManager().getDataSource(dataSourceName);
			conn = dataSource.getConnection();
			connections.put(dataSourceName, conn);
		}catch (SQLException sqlExc){
			throw new DatabaseException(new ErrMsg("error.sql.cannot_return_connection", dataSourceName), sqlExc);
		}
		return conn;
	}
}
