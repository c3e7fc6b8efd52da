/*
 * Carries out one file operation per call to doTag, chosen by the action string: move, rename,
 * copy, delete, read, binary read, write, append or upload. The setters fill per-tag fields first;
 * doTag then calls a single private action method, which reads those fields and shares the stream,
 * path and permission helpers further down. Write, append, copy, rename, move and upload apply an
 * attribute string through setFileAttributes and a mode through setUnixModes, both of which may
 * run an external command. Read results go into the context variable named by variable, and upload
 * publishes a struct of outcome fields under the name held in result.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.cfutil.SmithList;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.cfutil.SmithSystem;
import com.alvevel.smith.engine.cfutil.scopes.FormScope;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;

import jodd.io.FileNameUtil;
import jodd.io.FileUtil;
import jodd.servlet.upload.FileUpload;
import jodd.servlet.upload.MultipartRequest;
import jodd.util.StringUtil;

/**
 * Holds one tag's attributes in fields; source, destination, file and action stay null until their
 * setters run, so each action needs the setters for the fields it reads called before doTag.
 */
public class FileTagImpl extends AbstractTagImpl {

  private String action;
  private String accept;
  private String destination;
  private String filefield;
  /**
   * Upload reads skip, overwrite and makeunique (case-insensitive) when the target exists; any
   * other value, including the "error" default from the setter, makes a conflict fail.
   */
  private String nameconflict;
  private String attributes;
  private String source;
  private String file;
  private String variable;
  private String output;
  /**
   * The decimal digits are handed to chmod as text, so setMode("644") runs chmod 644 path; -1
   * makes setUnixModes do nothing, and setMode(null) stores 777.
   */
  private int mode;
  private boolean addnewline;
  private boolean fixnewline;
  /**
   * Starts as the JVM's default encoding and is used for text read, write and append.
   */
  protected String charset = System.getProperty("file.encoding");

  /**
   * Name of the context variable that receives the upload struct; setResult maps an empty value to
   * "cffile".
   */
  protected String result;

  protected ArrayList partsArrayList;
  protected Iterator partsIterator;

  /**
   * Allocated on first use by readFile and reused by later calls on the same instance, so it is
   * not shared safely between threads.
   */
  private char[] buf;

  public FileTagImpl(SmithContext smithContext) {
    super(smithContext);
  }

  /**
   * Matching ignores case; a null or unrecognised action falls through every branch and does
   * nothing, with no error.
   */
  public void doTag() {
    if("move".equalsIgnoreCase(action))
      move();
    else if ("rename".equalsIgnoreCase(action))
      rename();
    else if ("copy".equalsIgnoreCase(action))
      copy();
    else if ("delete".equalsIgnoreCase(action))
      delete();
    else if ("read".equalsIgnoreCase(action))
      read();
    else if ("readBinary".equalsIgnoreCase(action))
      readBinary();
    else if ("write".equalsIgnoreCase(action))
      write();
    else if ("append".equalsIgnoreCase(action))
      append();
    else if ("upload".equalsIgnoreCase(action))
      upload();
  }

  public void setAction(String value) {
    action = value;
  }

  public void setCharset(String charset) {
    // An empty value falls back to the default encoding, so the field is only null if that system
    // property is missing.
    this.charset = SmithDecision.isEmpty(charset)? System.getProperty("file.encoding"): charset;
  }

  public void setAccept(String value) {
    accept = value;
  }

  public void setDestination(String destination) {
    this.destination = (destination != null) ? StringUtil.replace(destination, "\\", "/") : null;
  }

  public void setFilefield(String filefield) {
    if (filefield != null) {
      // Drops a case-insensitive "form." prefix so the name matches the multipart field, e.g.
      // "Form.photo" becomes "photo"; null leaves the field unchanged.
      if (filefield.toLowerCase().startsWith("form".toLowerCase() + ".")) {
        this.filefield = filefield.substring("form".length() + 1);
      } else {
        this.filefield = filefield;
      }
    }
  }

  public void setNameconflict(String nameConflict) {
    this.nameconflict = (nameConflict == null) ? "error" : nameConflict;
  } 

  public void setMode(String mode){
    if (mode == null){
      this.mode = 777;
      return;
    }
    // Parsed as a decimal integer, so "0644" becomes 644 and non-numeric text throws
    // NumberFormatException.
    this.mode = new Integer(mode).intValue();
  }

  public void setAttributes(String value) {
    attributes = value;
  }

  public void setSource(String value) {
    source = value;
  }

  public void setFile(String value) {
    file = value;
  }

  public void setVariable(String value) {
    variable = value;
  }

  public void setOutput(String value) {
    output = value;
  }

  public void setAddnewline(String value) {
    // absent means yes: write and append end the text with a newline unless addnewline="no"
    addnewline = (value == null) || SmCast._booleanValue(value);
  }

  public void setResult(String result) {
    // The default "cffile" also makes upload copy its struct into the variable "file".
    if (SmithDecision.isEmpty(result)) {
      this.result = "cffile";
    } else {
      this.result = result;
    }
  }
  
  public void setFixnewline(String fixnewline) {
    this.fixnewline = SmCast._booleanValue(fixnewline);
  }

  /**
   * Checks that the file exists first, so a missing file gives the not-found message instead of a
   * read error; contents are decoded with charset and stored under variable.
   */
  private void read() {
    File f = new File(file);

    if (!f.exists()) {
      throw new ApplicationException(new ErrMsg("error.misc.file_not_found", file));
    }

    try {
      String contents = FileUtil.readString(file, charset);
      smithContext.setVar(variable, contents);
    } catch (IOException ex) {
      throw new ApplicationException(new ErrMsg("error.misc.error_read", file), ex);
    }
  }

  /**
   * Creates or truncates the file before applying attributes and mode, so the file exists for
   * attrib or chmod, and a read-only attribute cannot block the write itself.
   */
  private void write() {
    try {
      File tmp = new File(file);
      
      createNewFile(file, output, addnewline, fixnewline, charset);

      setFileAttributes(tmp, attributes);

      setUnixModes(file, mode);
    } catch (IOException ex) {
      throw new ApplicationException(new ErrMsg("error.misc.error_writing", file), ex);
    }
  }

  /**
   * A missing file is created the same way as write, with fixnewline honoured and failures
   * reported as a creation error; an existing file must be writable and is appended to without
   * fixnewline.
   */
  private void append() {
    File f = new File(file);
    
    if(!f.exists()) {
      try {
        createNewFile(file, output, addnewline, fixnewline, charset);
        
        File tmp = new File(file);
        setFileAttributes(tmp, attributes);
        
        setUnixModes(file, mode);
      } catch (IOException ex) {
        throw new ApplicationException(new ErrMsg("error.misc.error_creating", file), ex);
      }
    } else {
      if(isReadOnly(f)) {
        throw new ApplicationException(new ErrMsg("error.misc.read_only_file", file));
      }  
      try {
        appendToFile(file, output, addnewline, charset);
        setFileAttributes(new File(file), attributes);
        
        setUnixModes(file, mode);
      } catch(IOException ex) {
        throw new ApplicationException(new ErrMsg("error.misc.error_appending", file), ex);
      }    
    }    
  }
  
  /**
   * Fetches the uploaded part from the form scope's multipart request, checks its MIME type
   * against accept, resolves folder, name and extension from destination, handles a name clash
   * according to nameconflict, writes the bytes, and publishes the outcome struct.
   */
  private void upload() {
    MultipartRequest mreq = ((FormScope)smithContext.getFormScope()).getMultipartRequest();
    
    if(mreq == null) {
      throw new ApplicationException(new ErrMsg("error.tag.file.upload.cannot_obtain_multipart"));
    }
    
    FileUpload ufile = mreq.getFile(filefield);
    
    // A missing field and a field sent with no file are both rejected with the same
    // invalid-multipart error.
    if(ufile == null || !ufile.isUploaded()) {
      throw new ApplicationException(new ErrMsg("error.tag.file.upload.invalid_multipart", filefield));
    }
    
    String mimetype = ufile.getHeader().getMimeType();
    String mimesubtype = ufile.getHeader().getMimeSubtype();
    
    if (! SmithDecision.isEmpty(accept)) {
      String mime = mimetype + "/" + mimesubtype;
      // A zero index means the "type/subtype" string is not in the list, e.g. accept
      // "image/jpeg,image/png" lets image/png through and rejects text/plain.
      int found = SmithList.ListFindNoCase(accept, mime);
      if(found == 0)
        throw new ApplicationException(new ErrMsg("error.tag.file.upload.invalid_mime", mime, filefield));
    }
    
    boolean overwrite = false;
    boolean renamed = false;
    String uploadedFileName = ufile.getHeader().getFileName();
    // Only the last dot is cut, so a client name "photo.tar.gz" leaves uploadedFileName as
    // "photo.tar".
    String uploadedFileExtension = FileNameUtil.getExtension(uploadedFileName);
    // remove the extension from the file name
    int lastDotIndex = uploadedFileName.lastIndexOf('.');
    if(lastDotIndex >= 0) {
      // if last dot index exists - subtract the extension /!\ REMOVE THE DOT SYMBOL TOO
      uploadedFileName = uploadedFileName.substring(0, lastDotIndex);
    }
    
    String outFolder = destination;
    String outFile = uploadedFileName;
    String outExtension = uploadedFileExtension;
    // A destination ending in "/" is a folder that keeps the client's name. Otherwise, if the last
    // segment has a dot, it becomes the server name, split at its first dot: "/up/pic.v2.jpg"
    // gives file "pic" and extension "v2.jpg". A last segment without a dot is taken as a folder
    // and gets a "/" appended.
    if(!destination.endsWith("/")) {
      // destination is ended by an file name - extract it
      String tmp = SmithSystem.GetFileFromPath(destination);
      int dotIndex = tmp.indexOf('.');
      if(dotIndex >=0) {
        // extension exist = extract it
        outFolder = SmithSystem.GetDirectoryFromPath(destination);
        outFile = tmp.substring(0, dotIndex);
        outExtension = tmp.substring(dotIndex + 1);
      } else {
        outFolder = outFolder + '/';
      }
    }
    // A folder counts as absolute when it starts with a drive letter and colon or with "/";
    // anything else is placed under the temp directory, e.g. "uploads/" becomes the temp path plus
    // "uploads/".
    if(!(Character.isLetter(outFolder.charAt(0)) && outFolder.charAt(1) == ':') && !(outFolder.charAt(0) == '/')) {
      outFolder = SmithSystem.GetTempDirectory() + outFolder;
    }
    // The destination folder is never created here; it must already exist.
    if(!new File(outFolder).exists()) {
      throw new ApplicationException(new ErrMsg("error.tag.file.upload.dest_dit_not_exists", outFolder));
    }
    
    // Keeps the name tried first, so attemptedServerFile still shows it after makeunique picks
    // another.
    String targetFileName = outFile;
    String dotExtension = (outExtension.length() == 0) ? "" : "." + outExtension;
    String serverFileName = outFile;
    File target = new File(outFolder + outFile + dotExtension);
    
    boolean saved = true;
    // Both values are read before any write; length() gives 0 for a missing file, so oldFileSize
    // is "0" when nothing existed.
    boolean exist = target.exists();
    long oldFileSize = target.length();
    if(exist) {
      if("skip".equalsIgnoreCase(nameconflict)) {
        // Skip writes nothing, but the struct is still published with fileWasSaved false.
        saved = false;
      } else if("overwrite".equalsIgnoreCase(nameconflict)) {
        overwrite = true;
      } else if("makeunique".equalsIgnoreCase(nameconflict)) {
        // Appends a counter until a free name is found, e.g. when pic.jpg exists it tries
        // pic1.jpg, then pic2.jpg, and serverFileName becomes "pic1" or "pic2".
        int index = 0;
        do {
          index++;
          target = new File(outFolder + outFile + index + dotExtension);
        } while(target.exists());
        serverFileName = outFile + index;
        renamed = true;
      } else {
        // any other nameconflict value is an error
        throw new ApplicationException(new ErrMsg("error.tag.file.upload.file_already_exists", target));
      }
    } /* if(exist) */
    
    if(saved) {
      try {
        // The target's canonical parent must equal the canonical folder, so a client name holding
        // ".." or separators that would land elsewhere is refused as a save failure.
        File folder = new File(outFolder).getCanonicalFile();
        if(!folder.equals(target.getCanonicalFile().getParentFile())) {
          throw new IOException(target.getPath());
        }
        // Writes the whole upload in one call and replaces any existing file, which is what
        // overwrite relies on.
        FileUtil.writeBytes(target, ufile.getFileContent());
        setFileAttributes(target, attributes);
        setUnixModes(target.getAbsolutePath(), mode);
      } catch(IOException e) {
        throw new ApplicationException(new ErrMsg("error.tag.file.upload.cannot_save_file", target.getAbsolutePath()), e);
      }
    }

    SmithStruct result = new SmithStruct();
    result.put("attemptedServerFile", targetFileName + dotExtension);
    // clientDirectory holds the full name sent by the form, and clientFile holds only its last
    // path segment.
    result.put("clientDirectory", ufile.getHeader().getFormFilename());
    result.put("clientFile", SmithSystem.GetFileFromPath(ufile.getHeader().getFormFilename()));
    result.put("clientFileExt", uploadedFileExtension);
    result.put("clientFileName", uploadedFileName);
    result.put("contentType", mimetype);
    result.put("contentSubType", mimesubtype);
    result.put("fileExisted", new Boolean(exist));
    result.put("fileSize", String.valueOf(ufile.getSize()));
    result.put("fileWasAppended", new Boolean(false));
    result.put("fileWasOverwritten", new Boolean(overwrite));
    result.put("fileWasRenamed", new Boolean(renamed));
    result.put("fileWasSaved", new Boolean(saved));
    result.put("oldFileSize", String.valueOf(oldFileSize));
    result.put("serverDirectory", outFolder);
    result.put("serverFile", serverFileName + dotExtension);
    result.put("serverFileExt", outExtension);
    result.put("serverFileName", serverFileName);

    // All three times come from the target's last-modified stamp; after a skip that is the
    // existing file's stamp.
    SmithDateTime lastModified = new SmithDateTime(target.lastModified());
    // dateLastAccessed   
    result.put("dateLastAccessed", lastModified);
    // timeCreated
    result.put("timeCreated", lastModified);
    // timeLastModified
    result.put("timeLastModified", lastModified);

    // Under the default name the struct is stored twice, as "cffile" and as "file".
    smithContext.setVar(this.result, result);
    if("cffile".equalsIgnoreCase(this.result)) {
      smithContext.setVar("file", result);
    }
  }

  /**
   * No existence check here; a missing file surfaces as FileNotFoundException, which is an
   * IOException and becomes the binary-read error.
   */
  private void readBinary() {
    try {
      byte[] contents = readBinaryFile(file);
      smithContext.setVar(variable, contents);
    } catch (IOException ex) {
      throw new ApplicationException(new ErrMsg("error.misc.error_read_binary", file), ex);
    }
  }

  /**
   * A missing file, a read-only file and a failed delete each give their own error.
   */
  private void delete() {
    File f = new File(file);
    if (!f.exists()) {
      throw new ApplicationException(new ErrMsg("error.misc.invalid_destination", file));
    }

    if (isReadOnly(f))
      throw new ApplicationException(new ErrMsg("error.misc.read_only_file", file));

    if (f.exists()) {
      if (!f.delete()) {
        throw new ApplicationException(new ErrMsg("error.misc.delete_error", file));
      }
    }
  }

  /**
   * The case-insensitive string check only catches identical spellings; copyFile also compares
   * canonical paths to catch other spellings of the same file.
   */
  private void copy() {
    if (source.equalsIgnoreCase(destination))
      throw new ApplicationException(new ErrMsg("error.misc.source_equal_dest", source, destination));

    try {
      copyFile(source, destination);
      // Attributes and mode are applied only when a non-blank attribute string is given, so a mode
      // alone has no effect on copy.
      if (attributes != null && attributes.trim().length() != 0) {
        File s = new File(source);
        File d = new File(destination);
        File new_file;

        // Resolves the copied file the same way as determineDest, so the attributes reach the file
        // copyFile just wrote.
        if (d.isDirectory()) {
          new_file = new File(destination, s.getName());
        }
        else if (d.getParent() == null) {
          new_file = new File(s.getParent(), destination);
        }
        else {
          new_file = new File(destination);
        }

        setFileAttributes(new_file, attributes);
        setUnixModes(new_file.getAbsolutePath(), mode);
      }
    } catch (IOException ex) {
      throw new ApplicationException(new ErrMsg("error.misc.copy_error", source, destination), ex);
    }
  }

  /**
   * Attributes and mode are set on the source before renaming so they stay with the file; a chmod
   * IOException becomes a permission error, while attribute errors pass through unchanged.
   */
  private void rename() {
    // get file source
    File s = new File(source);
    
    try {
      setFileAttributes(s, attributes); 
      setUnixModes(source, mode);
    } catch(IOException e) {
      throw new ApplicationException(new ErrMsg("error.misc.permission_error", source));
    }
    
    if (!s.exists())
      throw new ApplicationException(new ErrMsg("error.file.filetag_invalid_attribute", source));

    File new_file = determineDest(destination,s.getParent(),s.getName());

    // File.renameTo can fail when the target already exists, so the target is deleted and the
    // rename is tried once more before giving up.
    if(!s.renameTo(new_file)) {
      new_file.delete();

      if(!s.renameTo(new_file))
        throw new ApplicationException(new ErrMsg("error.file.filetag_invalid_attribute", source));
    }
  }

  /**
   * Works like rename but first rejects a read-only destination; when source and destination are
   * the same text apart from case, no rename is attempted and the call succeeds.
   */
  private void move() {
    File s = new File(source);
    try {
      setFileAttributes(s, attributes); 
      setUnixModes(source, mode);
    } catch(IOException E) {
      throw new ApplicationException(new ErrMsg("error.misc.permission_error", source));
    }

    File d = new File(destination);
    if(isReadOnly(d)) {
      throw new ApplicationException(new ErrMsg("error.misc.read_only_file", d.getAbsolutePath()));
    }

    // Resolved before the existence checks, so a destination ending in a slash that is not a
    // directory fails here even when the source is missing.
    File new_file = determineDest(destination, s.getParent(), s.getName());

    if(!s.exists())
      throw new ApplicationException(new ErrMsg("error.misc.invalid_variable", source, "FILE"));
    else if (d.exists() && !d.canWrite())
      throw new ApplicationException(new ErrMsg("error.misc.invalid_destination", destination));
    else if(!source.equalsIgnoreCase(destination) && !s.renameTo(new_file)) {
      new_file.delete();

      if (!s.renameTo(new_file))
        throw new ApplicationException(new ErrMsg("error.misc.invalid_variable", source, "FILE"));
    }
  }

  /**
   * A file that does not exist is never treated as read-only.
   */
  private boolean isReadOnly(File f) {
    if(f.exists() && !f.canWrite())
      return true;

    return false;
  }

  /**
   * An existing directory receives the source's name, e.g. "/out" gives "/out/x.txt". A bare name
   * with no parent becomes a sibling of the source: source "/a/x.txt" and dest "y.txt" give
   * "/a/y.txt". Any other path is used as given, but a trailing slash or backslash there is an
   * error.
   */
  private File determineDest(String destStr,String sourceDir,String sourceName) {
    File dest = new File(destStr);
    File new_file ;
    if (dest.isDirectory()) {
      new_file = new File(dest, sourceName);
    }
    else if (dest.getParent() == null) {
      new_file = new File(sourceDir, destStr);
    }
    else {
      if (destStr.endsWith("/") || destStr.endsWith("\\"))
        throw new ApplicationException(new ErrMsg("error.misc.invalid_variable", destStr, "FILE"));
      new_file = new File(destStr);
    }
    return new_file;
  }

  /**
   * A byte[] is appended raw; any other object is appended as its toString text in charset, or in
   * the platform default when charset is null.
   */
  private static void appendToFile(String file, Object obj, boolean addnewline, String charset) throws IOException {
    PrintWriter out = null;    
    FileOutputStream fOut = null;
    
    byte[] byteArray = null;
    if(obj instanceof byte[]) {
      byteArray = (byte[]) obj;
    }    
    
    try {
      if(byteArray == null) {
      
        if (charset != null)
          out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), charset)));
        else
          out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true))));

        // println ends the text with the platform line separator, not a fixed "\n".
        if(addnewline)
          out.println(obj.toString());
        else 
          out.print(obj.toString());
        // PrintWriter hides write errors, so checkError (which also flushes) is the only way a
        // failed write turns into an IOException.
        if(out.checkError())
          throw new IOException(file);
      } else {
        fOut = new FileOutputStream(file, true);
        fOut.write(byteArray);
      }
    } finally {
      // Close failures are ignored so they cannot replace an exception already thrown from the try
      // block.
      try {
        if(out != null)
          out.close(); 
        if(fOut != null) {
          fOut.close();
        }
      }
      catch (IOException ex) {}
    }
  }

  /**
   * Decodes with charset, or UTF-8 when it is null, reading 1024 chars at a time into the shared
   * buf; a CharConversionException is reported as a file conversion error.
   */
  private String readFile(String file, String charset) throws IOException, FileNotFoundException {
    if (buf == null) {
      buf = new char[1024];
    }
    StringBuffer buffer = new StringBuffer();

    Reader in = null;
    try {
      if (charset == null)
        in = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8");
      else
        in = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), charset);
      
      int count;
      while ((count = in.read(buf)) > 0) {
        buffer.append(buf, 0, count);
      }
    } catch (CharConversionException cce) {
      throw new ApplicationException(new ErrMsg("error.file.error_converting_file", file));
    } finally {
      try {
        if (in != null)
          in.close();
      }
      catch (IOException ex) {}

    }

    return buffer.toString();
  }


  /**
   * Reads in 8 KB chunks until read returns -1; toByteArray still works after close because
   * closing a ByteArrayOutputStream has no effect.
   */
  private byte[] readBinaryFile(String source) throws IOException, FileNotFoundException {
    byte[] buffer = new byte[8 * 1024];
    InputStream in = new FileInputStream(source);
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try {
      int bufferLength = in.read(buffer);

      while(bufferLength > 0) {
        out.write(buffer, 0, bufferLength);
        bufferLength = in.read(buffer);
      }
    } finally {
      try {
        in.close();
      } catch (IOException e) {}
      try {
        out.close();
      } catch (IOException e) {}
    }

    return out.toByteArray();
  }

  /**
   * Only the exact word READONLY (trimmed, any case) uses setReadOnly, which works on any OS;
   * every other value goes to the Windows attrib path, which returns early on other systems. A
   * null attribute string changes nothing.
   */
  private void setFileAttributes(File file, String attributes)
  {
    if (attributes != null) {
      if (attributes.trim().toUpperCase().equals("READONLY")) {
        file.setReadOnly();
      }
      else {
        try {
          setWindowsFileAttribs(file.getAbsolutePath(), attributes);
        }
        catch (IOException ex) {
          throw new ApplicationException(new ErrMsg("error.file.invalid_file_attributes", attributes));
        }
      }
    }
  }

  /**
   * Copies in 8 KB chunks and then copies the source's last-modified time onto the copy.
   */
  private void copyFile(String source, String dest) throws IOException, FileNotFoundException {
    File s = new File(source);
    File new_file = determineDest(dest, s.getParent(), s.getName());
    // a destination that resolves to the source itself would be emptied before it is read
    if (new_file.getCanonicalFile().equals(s.getCanonicalFile()))
      throw new ApplicationException(new ErrMsg("error.misc.source_equal_dest", source, dest));

    int bufferLength = 8 * 1024;
    byte[] buffer = new byte[bufferLength];

    BufferedInputStream in = new BufferedInputStream(new FileInputStream(source));
    BufferedOutputStream out = null;

    try {
      out = new BufferedOutputStream(new FileOutputStream(new_file));
      while( (bufferLength = in.read(buffer, 0, 8 * 1024)) != -1)
        out.write(buffer, 0, bufferLength);
      out.flush();
    } finally {
      try {
        in.close();
      } catch (IOException e) {}
      try {
        if (out != null)
          out.close();
      } catch (IOException e) {}
    }

    // Set after the streams are closed, so the closing write does not reset the stamp.
    new_file.setLastModified(s.lastModified());
  }

  /**
   * Always truncates or creates the file. A byte[] is written raw through a plain stream; anything
   * else is written as text in charset, and null content leaves an empty file.
   */
  private void createNewFile(String file, Object content, boolean addNewLine, boolean fixnewline, String charset) throws IOException {
    BufferedWriter out = null;
    FileOutputStream fOut = null;
    try {
      if(content != null && content instanceof byte[]) {
        fOut = new FileOutputStream(file);
      } else {
        if(charset != null)
          out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset));
        else
          out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
      }
      
      if (content != null) {
        
        if(content instanceof byte[]) {
          byte[] bytes = (byte[])content;
          fOut.write(bytes);
        } else {
        
          // fixnewline rewrites line endings: readLine accepts "\n", "\r" and "\r\n", and newLine
          // writes the platform separator, so "a\r\nb\n" becomes "a", separator, "b", with the
          // trailing break dropped unless addNewLine is set.
          if(content instanceof String && fixnewline) {
            // Becomes true after the first line, so a separator goes before every line except the
            // first.
            boolean mlines = false;
            BufferedReader in = null;
            try {
              in = new BufferedReader(new StringReader((String) content));
              String line;
              while ((line = in.readLine()) != null) {
                if (mlines)
                  out.newLine();
                mlines = true;
                out.write(line);
                out.flush();
              }
              if(addNewLine)
                out.newLine();
            } finally {
              in.close();
            }
          } else {
            out.write(content.toString());
            if(addNewLine)
              out.newLine();
          }
        }
      }
      // flushed here, where a write error reaches the caller, not in the quiet close below
      if(out != null)
        out.flush();
    } finally {
      try {
        if(out != null)
          out.close();
        if(fOut != null)
          fOut.close();
      } catch (IOException e) {}
    }
  }

  /**
   * Runs chmod with the mode digits, except when the mode is -1, the OS is Windows, or the path is
   * blank. exec returns null when chmod cannot be started and does not check the exit code, so a
   * failed chmod is silent.
   */
  private static void setUnixModes(String path, int mode) throws IOException{
    if (mode == -1) return;

    if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) 
      return;

    if (String.valueOf(mode).trim().length() == 0) {
      return;
    }
    if (path == null || path.trim().length() == 0)
      return;

    // the path is passed as a single argument so spaces in it are not split
    final String[] execArgs = {"chmod", String.valueOf(mode), path};

    try
    {
      // doPrivileged runs the command with this code's own permissions when a security manager is
      // active.
      AccessController.doPrivileged(new PrivilegedExceptionAction() {
        public Object run() throws IOException{
          // on AIX chmod is run directly with an empty environment
          if (System.getProperty("os.name").toUpperCase().startsWith("AIX"))
            return Runtime.getRuntime().exec(execArgs, new String[0]);
          else
            return exec(execArgs, true);
        }
      });
    }
    catch (PrivilegedActionException ex)
    {
      // run throws only IOException or unchecked exceptions, so unwrapping to one of those two
      // types always succeeds.
      Exception e = ex.getException();
      if(e instanceof RuntimeException)
        throw (RuntimeException)e;
      else
        throw (IOException)e;
    }
  }

  /**
   * Maps attribute words to attrib switches, matching them anywhere in the string regardless of
   * case or separator. "hidden" gives "+H " and then gets "-A -R -S" added, so attrib runs with +H
   * -A -R -S path. "normal" clears all four flags. Text with none of the words, such as "foo",
   * raises an invalid-attributes error. On systems other than Windows the method returns before
   * any of this.
   */
  private static void setWindowsFileAttribs(String path, String attribString) throws IOException{
    String os = System.getProperty("os.name");
    if (! os.trim().toUpperCase().startsWith("WINDOWS")) return;

    if (attribString == null || attribString.trim().length() == 0) return;
    if (path == null || path.trim().length() == 0) return;

    String newAttribString = "";
    if (attribString.toUpperCase().indexOf("READONLY") > -1)
      newAttribString = newAttribString.concat("+R ");
    else if (attribString.toUpperCase().indexOf("NORMAL") > -1 || attribString.toUpperCase().indexOf("TEMPORARY") > -1)
      newAttribString = newAttribString.concat("-R ");

    if (attribString.toUpperCase().indexOf("HIDDEN") > -1)
      newAttribString = newAttribString.concat("+H ");
    else if (attribString.toUpperCase().indexOf("NORMAL") > -1 || attribString.toUpperCase().indexOf("TEMPORARY") > -1)
      newAttribString = newAttribString.concat("-H ");

    if (attribString.toUpperCase().indexOf("SYSTEM") > -1)
      newAttribString = newAttribString.concat("+S ");
    else if (attribString.toUpperCase().indexOf("NORMAL") > -1 || attribString.toUpperCase().indexOf("TEMPORARY") > -1)
      newAttribString = newAttribString.concat("-S ");

    if (attribString.toUpperCase().indexOf("ARCHIVE") > -1)
      newAttribString = newAttribString.concat("+A ");
    else if (attribString.toUpperCase().indexOf("NORMAL") > -1 || attribString.toUpperCase().indexOf("TEMPORARY") > -1)
      newAttribString = newAttribString.concat("-A ");

    // Based on attrib command's syntax, "invalid" attributes only matter if
    // no valid attributes are found. Otherwise tack on
    // -H -S -A -R if they weren't already specified...
    // syntax of 'attribs' command:
    // +R = read-only file attribute.
    // -R = read/write file attribute.
    // +A = set archive file attribute.
    // -A = clear archive file attribute.
    // +S = set system file attribute.
    // -S = clear system file attribute.
    // +H = set hidden file attribute
    // -H = clear hidden file attribute

    if (newAttribString.length() > 1)
    {
      if (newAttribString.lastIndexOf("+A") < 0 && newAttribString.lastIndexOf("-A") < 0)
        newAttribString = newAttribString.concat("-A ");

      if (newAttribString.lastIndexOf("+R") < 0 && newAttribString.lastIndexOf("-R") < 0)
        newAttribString = newAttribString.concat("-R ");

      if (newAttribString.lastIndexOf("+H") < 0 && newAttribString.lastIndexOf("-H") < 0)
        newAttribString = newAttribString.concat("-H ");

      if (newAttribString.lastIndexOf("+S") < 0 && newAttribString.lastIndexOf("-S") < 0)
        newAttribString = newAttribString.concat("-S ");

    }

    // Reached only when no known word matched, since every match adds at least one switch.
    if (newAttribString.length() < 1 && attribString.length() >= 1)
      throw new ApplicationException(new ErrMsg("error.file.invalid_file_attributes", attribString));

    // the path is passed as a single argument so spaces in it are not split
    String[] attribArgs = newAttribString.trim().split(" ");
    final String[] execArgs = new String[attribArgs.length + 2];
    execArgs[0] = "attrib";
    System.arraycopy(attribArgs, 0, execArgs, 1, attribArgs.length);
    execArgs[execArgs.length - 1] = path;

    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction() {
        public Object run() throws Exception {
          // Waits for attrib to exit, so the attributes are set before the caller goes on.
          return exec(execArgs, true);
        }
      });
    }
    catch (PrivilegedActionException ex)
    {
      Exception e = ex.getException();
      if(e instanceof RuntimeException)
        throw (RuntimeException)e;
      else
        throw (IOException)e;
    }
  }

  /**
   * Returns null if the process cannot be started. With wait set, it blocks until exit and closes
   * the process's pipes, and the exit code is not checked.
   */
  private static Process exec(String[] command, boolean wait) {
    // Passing an argument array keeps each element whole; an interrupted wait puts the thread's
    // interrupt flag back before the pipes are closed.
    Process p;
    try {
      p = Runtime.getRuntime().exec(command);
    }
    catch (IOException e) {
      return null;
    }

    if (!wait)return p;

    try {
      p.waitFor();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      //wait interrupted
    }
    try {
      p.getOutputStream().close();
      p.getInputStream().close();
      p.getErrorStream().close();
    } catch (IOException e) {}

    return p;
  }


}
