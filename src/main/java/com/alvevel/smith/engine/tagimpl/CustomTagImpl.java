package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.admin.CustomTagSettings;
import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.cfutil.SmithSystem;
import com.alvevel.smith.engine.cfutil.scopes.ThisTagScope;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.exception.MissingIncludeException;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.util.PageBreakHandler;
import com.alvevel.smith.engine.util.PageDispatcher;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;
import com.alvevel.smith.engine.util.SmCast;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jodd.io.filter.WildcardFileFilter;
import jodd.io.findfile.FilterFindFile;
import jodd.util.StringUtil;

/**
 * Runs a custom tag in two ways. It runs as a cf_ call when tagname is set, and as a cfmodule
 * call, resolved from template or name, when tagname is empty.
 */
public class CustomTagImpl extends AbstractTagImpl {
	private String template;
	private String name;
	private String tagname;
	private Map attributecollection;
	private SmithStruct attributes = new SmithStruct();
	private transient String tagFilePath = null;
	private transient boolean hasEndTag = false;
	private transient boolean isFullPagePath = false;
	private transient SmithContext tagContext = null;
	// cfexit method of the last pass (null: none), and whether the end pass ran
	private transient String exitMethod = null;
	private transient boolean isEndPassed = false;
	
	public CustomTagImpl(SmithContext smithContext) {
		super(smithContext);
	}
	
	public void setAttributecollection(Object attributecollection) {
		if (attributecollection instanceof Map) {
			this.attributecollection = (Map) attributecollection;
			// Only a Map is accepted; any other value is silently ignored. Its entries go into
			// attributes, and a later addAttribute with the same key overwrites them.
			attributes.putAll(this.attributecollection);
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public void setHasEndTag(boolean hasEndTag) {
		this.hasEndTag = hasEndTag;
	}
	
	public boolean isCfModule() {
		return SmithDecision.isEmpty(this.tagname);
	}
	
	public void validate() {
		//must be set either name or template when tagname doesn't exists
		if (isCfModule() && (name == null) == (template == null)) {
			// Both set is rejected as well as neither set. Comparing the two null tests means
			// exactly one of name and template must be given.
			throw new ExpressionException(new ErrMsg("error.tag.module.validation"));
		}
	}
	
	/*
	 * cf_* : includes <tagname>.cfm from the current page dir or a custom tag folder
	 * cfmodule nonempty template : includes <template>
	 * cfmodule empty template : includes <customTagFolder>/<folder>/<folder>/<page>.cfm where name attribute format is: "<folder>.<folder>.<page_without_extension>"
	 */
	public void doTag() {
		// This sets tagFilePath and isFullPagePath as side effects, so it must run before either
		// is read below.
		findCustomTagPath(template, name, tagname);
		
		String fileName = SmithSystem.GetFileFromPath(tagFilePath);
		// Cuts at the first dot, so "my.tag.cfm" gives "my". The dotIndex > 0 test keeps a name
		// that starts with a dot whole.
		int dotIndex = fileName.indexOf('.');
		if (dotIndex > 0) {
			fileName = fileName.substring(0, dotIndex);
		}
		
		ThisTagScope thisTagScope = new ThisTagScope("start", hasEndTag);
		thisTagScope.setTagName(new StringBuffer("cf_").append(fileName.toLowerCase()).toString());
		
		smithContext.proceedToNextContext(attributes, thisTagScope);
		smithContext.saveMeAsCallerContext();
		
		// Start pass. The returned context is kept so doEndTag can include the same file again in
		// that context.
		tagContext = PageDispatcher.includePageFromContext(tagFilePath, smithContext, false, isFullPagePath);
		takeExitMethod();
		
		thisTagScope.deactivate();
	}
	
	/*
	 * at the start of this method thisTag in pageContext holds state of tag by states: begin, end.
	 * and body of tag is retreived
	 */
	public void doEndTag(String generatedContent) {
		
		// Precondition: doTag must have run first, otherwise tagContext is still null.
		ThisTagScope tagScope = tagContext.getThisTagScope();
		tagScope.setGeneratedContent(generatedContent);
		// Body content and the end state are set before the second include, so the tag page sees
		// them on its end pass.
		tagScope.end();
		
		PageDispatcher.includePageFromContext(tagFilePath, tagContext, true, isFullPagePath);
		takeExitMethod();
		isEndPassed = true;
		
		tagScope.deactivate();
		// The (maybe rewritten) generated content is the tag's output in the caller.
		try {
			smithContext.getOut().write(SmCast._stringValue(tagScope.get("generatedcontent")));
		} catch (IOException e) {
			throw new ApplicationException(e);
		}
	}
	
	/**
	 * Whether the body runs (again): after the start pass unless cfexit "exittag" left the tag, after
	 * an end pass only on cfexit "loop"; never after cfabort or cflocation.
	 */
	public boolean hasBody() {
		if (!hasEndTag || PageBreakHandler.isPageBreak(smithContext))
			return false;
		return isEndPassed ? "loop".equalsIgnoreCase(exitMethod) : !"exittag".equalsIgnoreCase(exitMethod);
	}
	
	/**
	 * Ends the tag: takes it off the base tag stack, where its context put it once the page was found.
	 */
	public void release() {
		if (tagFilePath != null)
			smithContext.getBaseTagStack().popBaseTag();
	}
	
	private void takeExitMethod() {
		exitMethod = PageBreakHandler.getPageExit(smithContext);
		PageBreakHandler.clearPageExitIndicator(smithContext);
	}
	
	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}
	
	/**
	 *  Locate the .cfm template we need to eval
	 */
	public void findCustomTagPath(String template, String name, String tagName) {
		
		if (!isCfModule()) { //Must be a "cf_" type call
			// general rule:
			// Check 1: Template in the same dir as the current page
			// Check 2: In the default custom tag folder, recursively
			// Check 3: In customTagRoots, in order specified
			String scriptName = new StringBuffer(tagName.substring(1)).append(".cfm").toString();
			
			// Every cf_ lookup result is a full file path, including a hit in the current page's
			// directory.
			isFullPagePath = true;			
			
			RequestRuntimeInfo runtimeInfo = RequestRuntimeInfo.getInstance(smithContext.getRequest());
			File currentPageFile = runtimeInfo.getCurrentPageInfo().getPageFile();
			
			String dir = SmithSystem.GetDirectoryFromPath(currentPageFile.getAbsolutePath());
			
			// Check 1st location (current dir)
			if (new File(new StringBuffer(dir).append(scriptName).toString()).exists()) {
				tagFilePath = new StringBuffer(dir).append(scriptName).toString();
				return;
			}
			
			// The default custom tag folder is searched recursively, and the first match found is
			// used.
			File defaultDirFile = findFileOnPath(ApplicationServices.getDefaultCustomTagFolder(), scriptName, true);
			
			if (defaultDirFile != null) {
				tagFilePath = defaultDirFile.getAbsolutePath();
				return;
			}
			
			//Custom tag root is the tag root directory
			List customDirs = ApplicationServices.getInstanceConfig().getCustomTags();
			
			File custFile;
			// Configured roots are searched without recursion, in list order, and the first hit
			// wins.
			for (Iterator it = customDirs.iterator(); it.hasNext();) {
				CustomTagSettings currentSettings = (CustomTagSettings) it.next();
				
				custFile = findFileOnPath(currentSettings.getDirectory(), scriptName, false);
				if (custFile != null) {
					tagFilePath = custFile.getAbsolutePath();
					return;
				}
			}
			
			// The lookup drops the first character of tagName, and the message shows the rest
			// upper-cased after "CF_".
			throw new MissingIncludeException(new ErrMsg("error.misc.no_customtag_page", new StringBuffer("CF_")
					.append(tagName.substring(1).toUpperCase()).toString()));
		}
		// At this point we have a cfmodule type encounter
		// Check if template is supplied
		if (!SmithDecision.isEmpty(template)) {
			// A template is used exactly as given. isFullPagePath is not set here, so it stays
			// false on a fresh instance.
			tagFilePath = template;
		} else
			// If template is -not- supplied, then look in the defaultCustomTagFolder
			// based on the dot-separated path provided in the name attribute
			if (!SmithDecision.isEmpty(name)) {
				String tagsRoot = ApplicationServices.getDefaultCustomTagFolder();
				// Dots become folders under the default tag root, e.g. name "a.b.page" gives
				// "<root>a/b/page.cfm".
				tagFilePath = new StringBuffer(tagsRoot).append(StringUtil.replace(name, ".", "/")).append(".cfm")
						.toString();
				isFullPagePath = true;
			}
	}
	
	private File findFileOnPath(String path, String fileName, boolean isRecursive) {
		// The search is recursive when asked. The call returns the first matching file or null.
		return new FilterFindFile().addFilter(new WildcardFileFilter(fileName)).setRecursive(isRecursive).setIncludeDirs(false).searchPath(path).nextFile();
	}
	
}
