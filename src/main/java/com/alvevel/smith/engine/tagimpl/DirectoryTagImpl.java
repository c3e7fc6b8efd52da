/*
 * Runs one directory action chosen by the action attribute: list (also used when action is null),
 * create, delete or rename. A list reads the entries, keeps those an ExtensionFilter accepts,
 * orders them with a MultiColumnSorter and stores them as a query under the name variable. Create
 * makes the directory and any missing parents, then tries to apply a mode by running chmod inside
 * a privileged action. Delete removes only an empty directory. Rename moves it to a new path, or
 * to a sibling when the new name holds no separator. Every other action value raises an error.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithDateTime;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class DirectoryTagImpl extends AbstractTagImpl {
	private String directory;
	private String action;
	private String name;
	private ExtensionFilter filter;
	/**
	 * Defaults to 777; the int is passed to chmod as its decimal text, so 777 becomes the argument
	 * "777".
	 */
	private int mode = 777;
	private String sort;
	private String newdirectory;
	
	public DirectoryTagImpl(SmithContext smithContext) {
		super(smithContext);
	}
	
	public void doTag() {
		final File dir = new File(directory);
		
		// A missing directory is not an error here: files stays null and the query comes back with
		// no rows. A directory that exists but can't be read raises an error.
		if ("list".equalsIgnoreCase(action) || action == null) {
			boolean isValidDir = false;
			if (dir.exists() && dir.isDirectory()) {
				isValidDir = true;
			}
			
			if (dir.exists() && !dir.canRead()) {
	           throw new ApplicationException(new ErrMsg("error.file.cannot_read_dir", directory, action));
	        }
			
			File[] files = null;
			if (isValidDir) {
				// filter is null only when setFilter was never called; an empty filter string
				// still builds an ExtensionFilter, and that one accepts every file.
				files = (filter != null) ? dir.listFiles(filter) : dir.listFiles();
			}
			
			if (sort != null && files != null && files.length > 1) {
	         MultiColumnSorter sorter = new MultiColumnSorter();
	         // The sort text is upper-cased and split at commas. For example "name desc, size"
	         // becomes the columns NAME (descending) and SIZE (ascending).
	         StringTokenizer tokens = new StringTokenizer(sort.toUpperCase(), ",");
	         while (tokens.hasMoreTokens())
	            sorter.add(tokens.nextToken().trim());

	         Arrays.sort(files, sorter);
	      }

	      // Each row sets size as the text of the file length and type as "Dir" or "File". The
	      // mode cell is always left empty.
	      SmithQuery query = SmithQuery.QueryNew("name, size, type, datelastmodified, attributes, mode");
	      if(files != null){
		      for (int i = 0; i < files.length; i++) {
		         SmithQuery.QueryAddRow(query);
		         SmithQuery.QuerySetCell(query, "name", files[i].getName());
		         SmithQuery.QuerySetCell(query, "size", String.valueOf(files[i].length()));
		         SmithQuery.QuerySetCell(query, "type", files[i].isDirectory()?"Dir":"File");
		         SmithQuery.QuerySetCell(query, "datelastmodified", new SmithDateTime(files[i].lastModified()));
		         SmithQuery.QuerySetCell(query, "attributes", getFileAttribString(files[i]));
		         SmithQuery.QuerySetCell(query, "mode", "");
		      }
	      }

	      smithContext.setVar(name, query);
		} else if ("create".equalsIgnoreCase(action)) {
			if (dir.exists() && dir.isDirectory()) {
	         throw new ApplicationException(new ErrMsg("error.file.cannot_create_dir", directory, action));
	      } else if (dir.exists() && dir.isFile()) {
	         throw new ApplicationException(new ErrMsg("error.file.dir_is_file", directory, action));
	      } else if (!dir.mkdirs()) {
	         throw new ApplicationException(new ErrMsg("error.file.cannot_create_dir", directory, action));
	      }
			
			// If setUnixModes throws an IOException it is ignored here, and the new directory
			// stays in place.
			try {
				setUnixModes(directory, this.mode);
			} catch (IOException ex){}
		} else if ("delete".equalsIgnoreCase(action)) {
			// Only an existing directory with no entries can be deleted; a non-empty one raises
			// its own error before delete is tried.
			if (!dir.isDirectory() || !dir.exists() ) {
	         throw new ApplicationException(new ErrMsg("error.file.invalid_dir", directory, action));
	      }

	      File[] files = dir.listFiles();
	      if (files != null && files.length > 0) {
	         throw new ApplicationException(new ErrMsg("error.file.nonempty_dir_cant_del", directory, action));
	      }

	      boolean ok = dir.delete();
	      if (!ok) {
	         throw new ApplicationException(new ErrMsg("error.file.dir_cant_del", directory, action));
	      }
		} else if ("rename".equalsIgnoreCase(action)){
			File new_dir;
			// A new name without the platform separator is taken relative to the old directory's
			// parent. For example, directory "/a/b" with newdirectory "c" gives "/a/c".
			if (newdirectory.indexOf(File.separatorChar) <= -1) {
				String parentPath = dir.getParent();
				
				new_dir = new File(parentPath, newdirectory);
			}else{
				new_dir = new File(newdirectory);
			}

			if (!dir.exists()) {
				throw new ApplicationException(new ErrMsg("error.file.invalid_dir", directory, action));
			} else if (new_dir.isDirectory()) {
				throw new ApplicationException(new ErrMsg("error.file.new_dir_exists",newdirectory,action));
			} else if (!dir.renameTo(new_dir)) {
				throw new ApplicationException(new ErrMsg("error.file.cant_rename_dir",  directory, new_dir.getPath(), action    ));
			}
		} else {
			throw new ApplicationException(new ErrMsg("error.file.invalid_action", action));
		}
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setFilter(String filter) {
		this.filter = new ExtensionFilter(filter);
	}

	public void setMode(String mode) {
		if (mode == null) {
			this.mode = 777;
		} else {
			// A non-numeric string throws NumberFormatException here.
			this.mode = new Integer(mode);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewdirectory(String newdirectory) {
		this.newdirectory = newdirectory;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
	
	
	private void setUnixModes(String path, final int mode) throws IOException{
		// if not set simply return
		if (mode  == -1)
			return;

		String osName = System.getProperty("os.name");

		// On windows simply return
		if(osName.toUpperCase().startsWith("WINDOWS"))
			return;
		
		if(String.valueOf(mode).trim().length() == 0)
			return;

		if(path == null || path.trim().length() == 0)
			return;

		// passed as separate arguments so the path is never split or parsed as options
		final String[] execArgs = { "chmod", String.valueOf(mode), path };

		try
		{
			// Do the privileged action.
			AccessController.doPrivileged(new PrivilegedChmodAction(execArgs));
		}
		catch(PrivilegedActionException ex)
		{
			// Unwraps the exception thrown inside the privileged action. A runtime exception is
			// thrown as it is; anything else is treated as the IOException that run declares.
			Exception ee = ex.getException();
			// re-throw the underlying exception
			if(ee instanceof RuntimeException)
				throw (RuntimeException) ee;
			else
				throw (IOException) ee;
		}
		
		
	}
	
	class PrivilegedChmodAction implements PrivilegedExceptionAction {
		private String[] execArgs = null;
		public PrivilegedChmodAction(String[] execArgs){
			this.execArgs = execArgs;
		}
		
		public Object run() throws IOException {
			// Checks the os.name property: on AIX, chmod gets an explicit empty environment, and
			// elsewhere it inherits this process's environment.
			if(System.getProperty("os.name").toUpperCase().startsWith("AIX")) {
				// On AIX chmod runs with an empty environment.
				return exec(execArgs, new String[] {}, true);
			} else {
				return exec(execArgs, null, true);
			}
		}
	}
	
	/**
	 * Returns null when the command can't be started. With wait set, it blocks until the process
	 * ends, then closes all three process streams to release their pipes.
	 */
	private Process exec(String[] command, String[] env, boolean wait){
		Process p = null;
		try{
			// a null env inherits this process's environment
			p = Runtime.getRuntime().exec(command, env);
    	}
    	catch(IOException e){
			return null;
		}

		if(wait == true){
			try{
				p.waitFor();
			}catch(InterruptedException e){
				// Restores the interrupt flag so callers can still see the interrupt after waitFor
				// is cut short.
				Thread.currentThread().interrupt();
			}
			try{
				p.getOutputStream().close();
				p.getInputStream().close();
				p.getErrorStream().close();
			}catch(IOException e){}
		}
		
		return p;
	}
	
	class ExtensionFilter implements FileFilter {
		private String ext = "";
		private org.apache.oro.text.regex.Pattern filterPattern = null;
		
		private org.apache.oro.text.regex.PatternMatcher matcher = new Perl5Matcher();
		private org.apache.oro.text.regex.PatternCompiler regExpCompiler = new Perl5Compiler();
		
		private org.apache.oro.text.regex.Pattern compilePattern(PatternCompiler compiler, String regexpr){
			org.apache.oro.text.regex.Pattern pattern = null;
			
			try{
				pattern = compiler.compile(regexpr);
			}catch (MalformedPatternException e){
				throw new ApplicationException(new ErrMsg("error.file.malformed_pattern"), e);
			}
			return pattern;
		}
		
		/**
		 * Turns a wildcard filter into a Perl5 regex: '*' becomes ".*", and a run of asterisks
		 * gives only one. '?' becomes '.', and regex metacharacters are escaped. For example
		 * "*.txt" gives ".*\.txt" and "a**b?" gives "a.*b.". An empty or null filter leaves
		 * filterPattern null.
		 */
		public ExtensionFilter(String cfFilter) {
			if(cfFilter == null || cfFilter.length() == 0)
				return;
			
			StringBuffer regexpr = new StringBuffer();
			
			int index = cfFilter.lastIndexOf(".");
			// ext keeps the filter text from its last dot on, for example ".txt" for "*.txt", and
			// toString returns it.
			ext = (index != -1) ? cfFilter.substring(index) : "";
			
			int prevAsteriks = -2;
			for(int i=0; i < cfFilter.length(); i++){
				char c = cfFilter.charAt(i);
				
				if(c == '*') { 
					if(prevAsteriks != i-1)
						regexpr.append(".*");
					prevAsteriks = i;
					continue;
				} else if(c == '?'){
					regexpr.append(".");
					continue;
				} else if(c == '.' ||  // Any chars prefaceable by \.
						  c == '+' ||
						  c == '{' ||
						  c == '}' ||
						  c == '(' ||
						  c == ')' ||
						  c == '[' ||
						  c == ']' ||
						  c == '\\' || 
						  c == '^' || c == '$'
				){
					regexpr.append("\\").append(c);
				}else{
					regexpr.append(c);
				}
			}
			
			// Convert to lowercase if on windows -- filenames and patterns are case-sensitive
			// otherwise.
			if (File.separatorChar == '\\'){
				regexpr = new StringBuffer(regexpr.toString().toLowerCase());
			}
			
			filterPattern = compilePattern(regExpCompiler, regexpr.toString());
		}
	
		public boolean accept(File file) {
			if (filterPattern == null)
				return true;
			
			String fileName = file.getName();
			
			if (File.separatorChar == '\\'){
				fileName = fileName.toLowerCase();
			}
			
			// matches() needs the whole name to fit the pattern, so "*.txt" rejects "a.txt.bak".
			return matcher.matches(fileName, filterPattern);
		}
		
		public String toString(){
			return ext;
		}
	}
	
	/**
	 * A file that does not exist is never read-only.
	 */
	public boolean isReadOnly(File f){
		if( f.exists() && !f.canWrite())
			return true;
		return false;
	}
	
	/**
	 * Builds "R" for read-only and "H" for hidden, in that order; a read-only hidden file gives
	 * "RH". On any host that is not Windows the result is always empty.
	 */
	public String getFileAttribString( File f ){
		//print for Windows only: H - Hidden, R - Read-Only.
		String attribString = "";
	    	if (isReadOnly(f))
	    	{
	    		attribString+="R";
	    		if (f.isHidden())
	    		{
	    			attribString+="H";
	    		}
	    	}
	    	else
	    		if (f.isHidden())
	    			attribString+="H";

		
         String os = System.getProperty("os.name");
         if(!os.trim().toUpperCase().startsWith("WINDOWS"))
	    		attribString = "";

		return attribString;
	} 
	
	class MultiColumnSorter implements Comparator {
		// Key: column name  Value: boolean (true=asc false=desc)
		HashMap sortDirections = new HashMap();

		// Key: column name sequencially
		ArrayList sortColumns = new ArrayList();

		/**
		 * A token with a space is split there: the column is the text before the first space, and
		 * it sorts descending only when the token ends in "DESC". A token without a space sorts
		 * ascending.
		 */
		public void add(String token) {
			int index;

			String name;
			if ((index = token.indexOf(" ")) != -1) {
				name = token.substring(0, index);
				if (token.endsWith("DESC")) {
					sortDirections.put(name, Boolean.FALSE);
				} else {
					sortDirections.put(name, Boolean.TRUE);
				}
			} else {
				name = token;
				sortDirections.put(token, Boolean.TRUE);
			}
			sortColumns.add(name);
		}

		public int compare(Object left, Object right) {
			File file1 = (File) left;
			File file2 = (File) right;
			int overall = 0;
			int result = 0;

			for(int i=0; i < sortColumns.size(); i++){
				String name = (String) sortColumns.get(i);

				if (sortDirections.containsKey(name)) {

					// Both this column name and NAME compare file names without regard to case.
					if (name.equals("PAGE_CONTEXT_ATTNAME")) {
						result = file1.getName().compareToIgnoreCase(
								file2.getName());
					
					} else if (name.equals("SIZE")) {
						if (file1.length() == file2.length()) {
							result = 0;
						} else if (file1.length() < file2.length()) {
							result = -1;
						} else {
							result = 1;
						}
					
					} else if (name.equals("TYPE")) {
						if (file1.isDirectory() == file2.isDirectory()) {
							result = 0;
						} else if (file1.isDirectory()) {
							result = -1;
						} else {
							result = 1;
						}
					
					} else if (name.equals("DATELASTMODIFIED")) {
						// Uses the sign of the long difference rather than casting it to int, so
						// large timestamp gaps can't overflow into the wrong sign.
						long diff = file1.lastModified() - file2.lastModified();
						if (diff > 0)
							result = 1;
						else if (diff < 0)
							result = -1;
						else
							result = 0;
					
					} else if (name.equals("ATTRIBUTES")) {
						result = getFileAttribString(file1).compareTo(getFileAttribString(file2));
					
					} else if (name.equals("DIRECTORY")) {
						result = file1.getParent().compareToIgnoreCase(
								file2.getParent());
					
					} else if (name.equals("NAME")) {
						result = file1.getName().compareToIgnoreCase(
								file2.getName());
					}

					// Descending columns flip the sign. The reference check works because add
					// stores only Boolean.TRUE or Boolean.FALSE.
					result = (sortDirections.get(name) != Boolean.FALSE) ? result: (result*-1);

					
					// the first column that differs decides the order
					if(overall != 0) return overall;
					overall = result;		
				}
			}
			return overall;
		}
	}
	
	
}
