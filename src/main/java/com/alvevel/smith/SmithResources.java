package com.alvevel.smith;

import com.alvevel.smith.engine.cfutil.SmithSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

import jodd.io.FileUtil;
import jodd.util.PropertiesUtil;
import jodd.io.StreamUtil;
import jodd.util.StringUtil;

/**
 * The class that provides all access to resources Smith needs. Smith uses
 * resources for
 * <ul>
 * <li> its working files (*.config, *.properties etc..)
 * <li> its own components and templates
 * <li> the logging utility
 * <li> the admin console
 * </ul>
 */

public class SmithResources {

    /**
     * The base for every path built by getFullPath. It is stored without a trailing slash.
     */
    private String webinfPath;

    public SmithResources(String webinfPath) {
        this.webinfPath = webinfPath;
    }
    
    // the shared instance, set by setupInternalResources
    private static SmithResources instance;


    /**
     * Joins the shared instance's WEB-INF path and relPath with "/". For example, with WEB-INF at
     * /app/WEB-INF, "_smithwork/_out/" gives "/app/WEB-INF/_smithwork/_out/". It only works after
     * setupInternalResources has set that instance, and every static getter here depends on it.
     */
    private static String getFullPath(String relPath) {
        StringBuffer sb = new StringBuffer();
        sb.append(instance.webinfPath).append("/").append(relPath);
        return sb.toString();
    }

    /**************************************************************************/
    /*************************** Getters Section ******************************/
    /**************************************************************************/

       /**
     * Returns the contents of the translation templates file.
     * @throws IOException
     */
    public static String getTranslationTemplatesContent() throws IOException {
        // Reads the templates.cfg that setupInternalResources copies afresh on every startup.
        return FileUtil.readString(getFullPath("_smithwork/_config_files/templates.cfg"));
    }

    /**
     * Loads translated error messages.
     * @throws IOException
     */
    public static void loadErrorMessages(Properties errMessages) throws IOException {
          // A null argument is ignored. Otherwise the old entries are cleared first, so keys
          // removed from the file do not linger.
          if(errMessages != null) {
              errMessages.clear();
              PropertiesUtil.loadFromFile(errMessages, getFullPath("_smithwork/_config_files/error.messages"));
          }
    }

    /**
     * Returns the properties file used to configure log4j.
     * @return the Properties object for log4j configuration
     * @throws IOException
     */
    public static Properties getLog4jProperties() throws IOException {
          // This rewrites log.properties on disk before loading it, so the file must be writable.
          String propFileName = getFullPath("_smithwork/_config_files/log.properties");
          String content = FileUtil.readString(propFileName);
          // Backslashes are doubled because Properties treats a backslash as an escape. For
          // example, C:\app\WEB-INF becomes C:\\app\\WEB-INF and loads back as C:\app\WEB-INF.
          String logRoot = StringUtil.replace(getFullPath("_smithwork/_log"), "\\", "\\\\");
          content = StringUtil.replace(content, "@LOG_ROOT@", logRoot);
          // The substituted text replaces the file. Later calls find no placeholder and change
          // nothing, and since setupInternalResources keeps an existing log.properties, the log
          // path stays fixed across restarts.
          FileUtil.writeString(propFileName, content);
          return PropertiesUtil.createFromFile(propFileName);
    }

    /**
     * Caches a resource in the workfiles directory or subdirectory, rebuilding
     * the path under the installation dir.
     *
     * @param sourceFile the file to be cached
     * @param baseCachePath where to put the cached file
     * @param buildTree build the tree of a file replicating path structure in the target dir
     * @throws IOException something went wrong
     */
    private static void cacheSingleResource(String sourceFile, String baseCachePath, boolean buildTree)
            throws IOException {
        // A relative sourceFile is resolved against this class's package on the classpath.
        InputStream is = instance.getClass().getResourceAsStream(sourceFile);
        // With buildTree, the classpath path is kept under baseCachePath; for example,
        // "_resources/_admin/admin.jsp" lands at baseDir + "_resources/_admin/admin.jsp". Without
        // it, only the file name is kept. The target folder must already exist.
        String targetFile = (buildTree)? (baseCachePath + sourceFile) : (baseCachePath + SmithSystem.GetFileFromPath(sourceFile));
        // FileOutputStream replaces an existing file, so each call refreshes the cached copy from
        // the classpath.
        FileOutputStream fo = new FileOutputStream(targetFile);
        StreamUtil.copy(is, fo);
         is.close();
        fo.close();
    }

    /**
     * Same as <code>cacheSingleResource(source, basePath, true)</code>
     * @throws java.io.IOException
     */
    private static void cacheSingleResource(String sourceFile, String baseCachePath)  throws IOException {
        cacheSingleResource(sourceFile, baseCachePath, true);
    }

    /**
     * Gets the path to the Smith admin console config file.
     * @return the path where the config file should be found
     */
    public static String getSmithAdminConfigFilePath() {
        return getFullPath("_smithwork/_config_files/admin.config");
    }

    /**
     * Gets the default configuration file location
     * @return the path where to find the default smith.config file
     */
    public static String getDefaultConfigFilePath() {
        return getFullPath("_smithwork/_config_files/smith.config");
    }

    /**
     * Gets the default location of the files output directory.
     * @return where the processed files are stored.
     */
    public static String getDefaultOutputFolder() {
        // The trailing slash lets callers append a file name directly.
        return getFullPath("_smithwork/_out/");
    }
    
    /**
     * Creates the necessary working directories structure offering
     * some example files.
     *
     * @throws IOException
     */
    public static void setupInternalResources(ServletContext sc) throws IOException {
        // This must run before any other static method, because it sets the shared instance whose
        // WEB-INF path getFullPath uses.
        instance = new SmithResources(sc.getRealPath("WEB-INF"));
        String baseDir = getFullPath("_smithwork") + "/";

        // build folders
        File f;
        // The folders are created before copying because cacheSingleResource does not create
        // parent directories. mkdirs leaves existing folders untouched.
        f = new File( baseDir + "_config_files" );
        f.mkdirs();

        f = new File(baseDir + "_log");
        f.mkdirs();

        f = new File(baseDir + "_resources/_admin");
        f.mkdirs();

        f = new File(baseDir + "_resources/_admin/Images");
        f.mkdirs();

        f = new File(baseDir + "_resources/_debug");
        f.mkdirs();
        
        f = new File(baseDir + "_resources/_error");
        f.mkdirs();
        
        f = new File(baseDir + "_resources/_javascript");
        f.mkdirs();

        //caches all necessary files
        if(!(new File(getFullPath("_smithwork/_config_files/component.cfc"))).exists()) {
            cacheSingleResource("_config_files/component.cfc", baseDir);
        }
        if(!(new File(getFullPath("_smithwork/_config_files/log.properties"))).exists()) {
            cacheSingleResource("_config_files/log.properties", baseDir);
        }
        // Every file from here on is overwritten on each startup by the classpath copy.
        cacheSingleResource("_config_files/templates.cfg", baseDir);
        cacheSingleResource("_config_files/error.messages", baseDir);
        cacheSingleResource("_resources/_admin/admin.jsp", baseDir);
        cacheSingleResource("_resources/_admin/server.jsp", baseDir);
        cacheSingleResource("_resources/_admin/data.jsp", baseDir);
        cacheSingleResource("_resources/_admin/mail.jsp", baseDir);
        cacheSingleResource("_resources/_admin/debugging.jsp", baseDir);
        cacheSingleResource("_resources/_admin/home.jsp", baseDir);
        cacheSingleResource("_resources/_admin/mapping.jsp", baseDir);
        cacheSingleResource("_resources/_admin/customtags.jsp", baseDir);
        cacheSingleResource("_resources/_admin/compilation.jsp", baseDir);
        cacheSingleResource("_resources/_admin/compile_progress.jsp", baseDir);
        cacheSingleResource("_resources/_admin/adminpassword.jsp", baseDir);
        cacheSingleResource("_resources/_admin/configedit.jsp", baseDir);
        cacheSingleResource("_resources/_admin/changes.jsp", baseDir);
        cacheSingleResource("_resources/_admin/changestext.jsp", baseDir);
        cacheSingleResource("_resources/_admin/styles.css", baseDir);
        cacheSingleResource("_resources/_admin/login.jsp", baseDir);
        cacheSingleResource("_resources/_admin/login.css", baseDir);
        cacheSingleResource("_resources/_admin/Images/ButtonSmallL.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/ButtonSmallR.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/ContentBL.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/ContentBR.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/ContentTL.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/ContentTR.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/Header.jpg", baseDir);
        cacheSingleResource("_resources/_admin/Images/HeaderBg.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/HeaderDeco.jpg", baseDir);
        cacheSingleResource("_resources/_admin/Images/HeaderLogo.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/LoginHeader.jpg", baseDir);
        cacheSingleResource("_resources/_admin/Images/MenuItem.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/MenuItemActive.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/MenuItemHover.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/ValidationOk.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/ValidationFailed.gif", baseDir);
        cacheSingleResource("_resources/_admin/Images/progress.jpg", baseDir);
        cacheSingleResource("_resources/_debug/debug.jsp", baseDir);
        cacheSingleResource("_resources/_debug/debug.js", baseDir);
        cacheSingleResource("_resources/_debug/debug.css", baseDir);
        cacheSingleResource("_resources/_error/error.jsp", baseDir);
        cacheSingleResource("_resources/_error/outofmemory.jsp", baseDir);
        cacheSingleResource("_resources/_javascript/form.js", baseDir);
    }

    /**
     * Gets a resource path relative to the _smithwork resources directory
     * @param resourceName the resource
     * @return the path of the resource
     */
    public static String getInternalResourcePath(String resourceName) {
         // This returns a context-relative path, not a file-system path. For example,
         // "_debug/debug.jsp" gives "/WEB-INF/_smithwork/_resources/_debug/debug.jsp".
         StringBuffer buffer = new StringBuffer("/WEB-INF/_smithwork/_resources/");
         buffer.append(resourceName.startsWith("/") ? resourceName.substring(1) : resourceName);
         return buffer.toString();
    }

}
