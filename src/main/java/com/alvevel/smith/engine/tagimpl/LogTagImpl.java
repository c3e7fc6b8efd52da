/*
 * Resolves a log file name and maps the type to a log4j level, then writes one quoted line. The
 * line goes through a logger named after the file. getLogger attaches a file appender the first
 * time a name is used, so later calls reuse the open appender.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.util.SmOp;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * cflog (the "log" template): one line "type","thread","date","time","application","text" in
 * WEB-INF/_smithwork/_log/&lt;file&gt;.log, written through a log4j logger per file.
 */
public class LogTagImpl extends AbstractTagImpl {

    /**
     * A servlet path turned into a disk path through getRealPath when an appender is first
     * created.
     */
    private static final String LOG_FOLDER = "/WEB-INF/_smithwork/_log";

    private String text = "";
    private String file;
    private String logName = "application";
    private String type = "Information";
    /**
     * The application name is written by default; setApplication treats null as true.
     */
    private boolean application = true;

    public LogTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setText(Object text) {
        this.text = (text == null) ? "" : SmCast._stringValue(text);
    }

    /**
     * The file name without ".log"; it wins over the log attribute.
     */
    public void setFile(Object file) {
        this.file = SmOp._str(file);
    }

    /**
     * "application" or "scheduler": the file used when no file is given.
     */
    public void setLog(Object log) {
        if (log != null) {
            // Lowercased, so "Scheduler" and "scheduler" pick the same file.
            this.logName = SmCast._stringValue(log).trim().toLowerCase();
        }
    }

    /**
     * information, warning, error or fatal.
     */
    public void setType(Object type) {
        if (type != null) {
            String value = SmCast._stringValue(type).trim();
            // Normalizes the case: "WARNING" becomes "Warning", a blank type becomes
            // "Information". Any other word, such as "debug", becomes "Debug", which doTag logs at
            // INFO.
            this.type = value.length() == 0 ? "Information" : Character.toUpperCase(value.charAt(0)) + value.substring(1).toLowerCase();
        }
    }

    public void setApplication(Object application) {
        this.application = (application == null) || SmCast._booleanValue(application);
    }

    public void doTag() {
        String fileName = (file != null) ? file : logName;
        // Names that are empty, contain a slash or backslash, or contain ".." are refused, so the
        // file stays inside the log folder.
        if (fileName.length() == 0 || fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.indexOf("..") >= 0) {
            throw new ApplicationException(new ErrMsg("error.tag.log.invalid_file", fileName));
        }
        // Only "Warning", "Error" and "Fatal" get their own level; every other type logs at INFO.
        Level level = "Warning".equals(type) ? Level.WARN : "Error".equals(type) ? Level.ERROR : "Fatal".equals(type) ? Level.FATAL : Level.INFO;
        ApplicationTagImpl app = ApplicationTagImpl.getApplication(smithContext.getRequest());
        Date now = new Date();
        StringBuffer line = new StringBuffer();
        // Each field is quoted by quote, so commas inside the text cannot split a column.
        line.append(quote(type)).append(',').append(quote(Thread.currentThread().getName())).append(',')
                .append(quote(new SimpleDateFormat("MM/dd/yy").format(now))).append(',')
                .append(quote(new SimpleDateFormat("HH:mm:ss").format(now))).append(',')
                .append(quote(application && app != null ? app.getName() : "")).append(',').append(quote(text));
        getLogger(fileName).log(level, line.toString());
    }

    private Logger getLogger(String fileName) {
        // log4j returns the same Logger for the same name, so all requests logging to one file
        // share it. Names differing only in case share the logger and the first file.
        Logger logger = Logger.getLogger("cflog." + fileName.toLowerCase());
        // The lock keeps two requests from both adding an appender for the same new file.
        synchronized (LogTagImpl.class) {
            if (logger.getAppender(fileName.toLowerCase()) == null) {
                String path = new File(smithContext.getServletContext().getRealPath(LOG_FOLDER), fileName + ".log").getPath();
                try {
                    // Opens in append mode with a "%m%n" layout, so the file gets exactly the
                    // prepared line and a line break.
                    FileAppender appender = new FileAppender(new PatternLayout("%m%n"), path, true);
                    appender.setName(fileName.toLowerCase());
                    logger.addAppender(appender);
                } catch (IOException e) {
                    throw new ApplicationException(new ErrMsg("error.tag.log.cannot_write", path), e);
                }
                // Without this, each line would also go to the appenders of parent loggers.
                // Level.ALL lets every level through.
                logger.setAdditivity(false);
                logger.setLevel(Level.ALL);
            }
        }
        return logger;
    }

    private static String quote(String value) {
        // Inner quotes are doubled: a"b becomes "a""b".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
