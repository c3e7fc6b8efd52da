package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.util.PageRuntimeInfo;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;

/**
 * The logic of the cftry and cfcatch is inside the cfcatch code.
 *
 */

public class TryCatchTagImpl {

    /**
     * Define the cfcatch structure for a caught exception.
     */
    public static void defineCatchStructure(SmithContext smithContext, Exception exception, String varName) {
        // Exceptions that are not BaseException get type "custom" and an empty error code.
        String type = "custom";
        String errorCode = "";
        if (exception instanceof BaseException) {
            BaseException bEx = (BaseException) exception;
            type = bEx.getExceptionType();
            errorCode = bEx.getErrorCode();
        }

        // Define structure in CF lingo.
        SmithStruct cfcatch = new SmithStruct();
        cfcatch.put("type", type);
        cfcatch.put("message", exception.getMessage());

        // The detail entry holds one StackTraceElement per frame, not a formatted string.
        SmithArray stackTrace = new SmithArray(1);
        for(int i = 0 ; i < exception.getStackTrace().length ; i++) {
            SmithArray.ArrayAppend(stackTrace, exception.getStackTrace()[i]);
        }
        cfcatch.put("detail", stackTrace); // Stack trace
        cfcatch.put("tagcontext", new SmithArray(1));

        // Defaults. Not relevant for smith.
        cfcatch.put("NativeErrorCode", "");
        cfcatch.put("SQLState", "");
        cfcatch.put("ErrNumber", "");
        cfcatch.put("MissingFileName", "");
        cfcatch.put("LockName", "");
        cfcatch.put("LockOperation", "");

        // Error code of the exception, if any.
        cfcatch.put("ErrorCode", errorCode);

        cfcatch.put("ExtendedInfo", "");

        // A null variable name stores the structure as "cfcatch".
        smithContext.setVar((varName == null ? "cfcatch" : varName), cfcatch);

        // Add exception to list of caught exceptions.
        PageRuntimeInfo pageInfo = RequestRuntimeInfo.getInstance(smithContext.getRequest()).getCurrentPageInfo();
        // The exception is wrapped as a BaseException before it is added to the current page's
        // caught exceptions.
        BaseException wrappedException = BaseException.getWrappedException(exception, smithContext);
        pageInfo.addCaughtException(wrappedException);
    }

}
