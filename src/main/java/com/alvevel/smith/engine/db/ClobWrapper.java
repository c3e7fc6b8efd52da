/*
 * Exposes the text of a JDBC Clob through toString. A null Clob reads as an empty string, and a
 * read failure is rethrown as a DatabaseException carrying the driver's message.
 */
package com.alvevel.smith.engine.db;

import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;

import java.sql.Clob;
import java.sql.SQLException;

public class ClobWrapper {
    private Clob clob;

    public ClobWrapper(Clob clob)
    {
        this.clob = clob;
    }

    public String toString()

    {
        if (clob==null) return "";
        String retValue = "<CLOB>";
        try{
            int len = (int) clob.length();
            // Clob positions start at 1, so this reads the whole value from its first character
            // through the reported length.
            retValue = clob.getSubString(1, len);
        }catch(SQLException sqlExc){
            throw new DatabaseException(new ErrMsg("error.db.clob_string", sqlExc.getMessage()), sqlExc );
        }
        return retValue;
    }

       public Clob getClob() {
           return clob;
       }
}
