package com.alvevel.smith.engine.el;

import com.alvevel.smith.engine.cfutil.SmithComplexVariable;
import com.alvevel.smith.engine.cfutil.SmithDecision;
import com.alvevel.smith.engine.cfutil.SmithDynamic;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.cfutil.SmithUDF;
import com.alvevel.smith.engine.cfutil.scopes.AbstractScope;
import com.alvevel.smith.engine.cfutil.scopes.AttributesScope;
import com.alvevel.smith.engine.cfutil.scopes.ThisTagScope;
import com.alvevel.smith.engine.cfutil.scopes.UDFRuntimeScope;
import com.alvevel.smith.engine.db.LoopingQueryInfo;
import com.alvevel.smith.engine.db.SmithQuery;
import com.alvevel.smith.engine.exception.BaseException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.extension.ObjectWrapper;
import com.alvevel.smith.engine.servlets.FakeWriter;
import com.alvevel.smith.engine.servlets.SmithServlet;
import com.alvevel.smith.engine.tagimpl.ErrorTagImpl;
import com.alvevel.smith.engine.util.BaseTagStack;
import com.alvevel.smith.engine.util.SmCast;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jodd.util.collection.SimpleStack;

/**
 * Every ColdFusion page has a context that contains references to all built-in
 * CF scopes (application, caller, form, etc) and local variables scope of the
 * ColdFusion page itself.
 * 
 * <p>
 * Every ColdFusion tag has it's own context, too.
 */
public class SmithContext extends SmithStruct {

	static final long serialVersionUID = 697692568438191286L;

	protected static final String PROCEEDED_PARAMS_ATTRIBUTE_NAME = "com.alvevel.smith.engine.el.SmithContext.proceed_params";
	protected static final String PROCEEDED_THISTAGSCOPE_NAME = "com.alvevel.smith.engine.el.SmithContext.proceed_thistagscope";
	protected static final String CFOUTPUTONLY_REQUEST_PARAM_NAME = "com.alvevel.smith.engine.el.SmithContext.cfoutputonly_level";
	protected static final String ATTRIBUTES_COLLECTION = "attributescollection";

	/**
	 * Name of the HttpServletRequest attribute that holds list of all
	 * SmithContext instances created for the request.
	 */
	public static final String ALL_SMITH_CONTEXTS_REQUEST_ATTRIBUTE_NAME = "com.alvevel.smith.engine.el.SmithContext.all_contexts";

	/**
	 * HTTP servlet request associated with this context
	 */
	protected HttpServletRequest request;

	/**
	 * HTTP servlet response associated with this context
	 */
	protected HttpServletResponse response;

	/**
	 * Writer of this context. For a nested context it is the caller's writer, so output of custom
	 * tags lands in the same stream.
	 */
	protected Writer out;
	protected Writer fakeOut = new FakeWriter();

	// real writer kept while output is switched to fakeOut
	protected transient Writer _tmpOut = null;

	/**
	 * Current cfoutput context level
	 */
	protected int cfoutputContextLevel = 0;

	/**
	 * Current cfquery context level
	 */
	protected int cfqueryContextLevel = 0;

	/**
	 * Map of all UDFs defined in this page. Lowercase function name as a Map's
	 * key -> singular SmithUDF object as a Map's value
	 */
	protected Map udfs = new SmithStruct();

	/**
	 * Stack of all looping queries that are currently in use.
	 */
	protected SimpleStack loopingQueries = new SimpleStack();

	/**
	 * Stack of currently executing UDFs.
	 */
	protected SimpleStack executingUDFs = new SimpleStack();

	/**
	 * Creates new, default page context.
	 */
	public SmithContext() {
	}

	/**
	 * <p>
	 * Creates new context based on the given request and response objects.
	 * Every CF scope (url, form, attributes, session, etc.) is registered from
	 * the matching request, session or servlet context attribute.
	 */
	public SmithContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;

		// getSession() creates a session if none exists, so every context has one; the session and
		// application scopes below are read through it.
		HttpSession session = request.getSession();

		// initialize attribute scope forced
		AttributesScope.create(request);

		// register CF scopes
		registerScope(request, "attributes");
		// Captures the caller context stored by saveMeAsCallerContext before that request
		// attribute is removed further down, so the "caller" scope keeps working once the link in
		// the request is gone.
		registerScope(request, "caller");
		registerScope(request, "cgi");
		registerScope(request, "request");
		registerScope(request, "url");
		registerScope(request, "form");
		registerScope(request, "cookie");
		registerScope(session, "session");
		registerScope(request, "client");
		registerScope(session.getServletContext(), "application");
		// cfapplication leaves its named application scope in the request (ApplicationTagImpl)
		if (request.getAttribute("application") != null)
			registerScope(request, "application");
		registerScope(session.getServletContext(), "server");

		// Must run before the "caller" request attribute is cleared below. A nested context writes
		// to its caller's writer; only the outermost one asks the response.
		try {
			// get output writer according to the caller context
			SmithContext callerContext = getCallerContext();
			this.out = callerContext != null ? callerContext.getOut() : response.getWriter();
		} catch (IOException e) {
			throw new BaseException("Internal exception: cannot get writer from the HTTP response!");
		}

		// proceed [cf|smith]attribute's attribute collection -> new context
		java.util.Map proceededParams = (java.util.Map) request
				.getAttribute(PROCEEDED_PARAMS_ATTRIBUTE_NAME);
		// Parameters handed over by proceedToNextContext. Entries of attributescollection are
		// copied first and the remaining named attributes after them, so an explicit attribute
		// wins over a collection entry of the same name. The handed-over map itself loses its
		// attributescollection key.
		if (proceededParams != null) {
			// 1. copy attributescollection
			java.util.Map attributesCollection = (java.util.Map) proceededParams
					.get(ATTRIBUTES_COLLECTION);
			if (attributesCollection != null)
				getAttributesScope().putAll(attributesCollection);
			// 2. delete attributescollection from outer params passed to this
			// context
			proceededParams.remove(ATTRIBUTES_COLLECTION);
			// 3. copy all remaining custom attributes
			getAttributesScope().putAll(proceededParams);

			// Removed once consumed, so a later context created on the same request does not
			// receive the same attributes.
			this.request
					.removeAttribute(PROCEEDED_PARAMS_ATTRIBUTE_NAME);
		}

		// proceed smithattributes:thisTagScope to the new context
		ThisTagScope proceededThisTag = (ThisTagScope) request
				.getAttribute(PROCEEDED_THISTAGSCOPE_NAME);
		if (proceededThisTag != null) {
			// update "thistag" scope
			put("thistag", proceededThisTag);
			// push thistag as a base tag in page
			String proceededTagName = proceededThisTag.getTagName();
			// A thistag scope without a tag name is installed but not pushed on the base tag
			// stack.
			if (!SmithDecision.isEmpty(proceededTagName))
				getBaseTagStack().pushBaseTag(proceededTagName, this);
			this.request.removeAttribute(PROCEEDED_THISTAGSCOPE_NAME);
		}

		// forget the link to the caller's context in the request
		this.request.removeAttribute("caller");

		// set "true" and "false" boolean variables
		put("true", Boolean.TRUE);
		put("false", Boolean.FALSE);

		// default variables needed for cf.tag's expression language
		put("file", new SmithStruct());
		put("cffile", new SmithStruct());

		// add this context to the list of all available contexts
		List allContexts = (List) request
				.getAttribute(ALL_SMITH_CONTEXTS_REQUEST_ATTRIBUTE_NAME);
		// The first context of the request creates the list; later ones, nested tag contexts
		// included, append to it in creation order.
		if (allContexts == null) {
			allContexts = new ArrayList();
			request.setAttribute(ALL_SMITH_CONTEXTS_REQUEST_ATTRIBUTE_NAME, allContexts);
		}
		allContexts.add(this);
	}

	/**
	 * Register one scope into this context. This method is used for scopes that
	 * may not exist yet (at the time the context is created) so you always have
	 * to GET the variable to retrieve current value.
	 */
	protected void registerScope(ServletContext servletContext, String name) {
		// Stores whatever the attribute holds at construction, null included. If the attribute is
		// later replaced, this entry still holds the earlier object.
		this.put(name, servletContext.getAttribute(name));
	}

	/**
	 * Register one scope.
	 */
	protected void registerScope(HttpSession session, String name) {
		this.put(name, session.getAttribute(name));
	}

	/**
	 * Register one scope.
	 */
	protected void registerScope(HttpServletRequest request, String name) {
		this.put(name, request.getAttribute(name));
	}

	/**
	 * Factory method for a new creation of a context.
	 * 
	 * @param request
	 *            the Http request
	 * @param response
	 *            the Http response
	 * @return the new context.
	 */
	public static SmithContext create(HttpServletRequest request, HttpServletResponse response) {
		SmithContext context = new SmithContext(request, response);

		// if this is a custom error page, create cferror scope
		ErrorTagImpl.defineErrorStructureIfThisIsCustomErrorPage(context);

		return context;
	}

	/**
	 * Gets the element (variable) from the context.
	 * 
	 * @param key
	 *            the name of the variable
	 * @return the value of the variable or null
	 */
	public Object getElement(String key) {
		return get(key);
	}

	/**
	 * "variables.x" is the page's own x, even while a looping query column or an argument or local
	 * of the executing UDF has the same name.
	 */
	protected Object _getVar(Object[] propSequence) {
		if (propSequence.length < 2 || !(propSequence[0] instanceof String) || !"variables".equalsIgnoreCase((String) propSequence[0]))
			return super._getVar(propSequence);
		Object value = super.get(propSequence[1]);
		if (propSequence.length == 2 || !(value instanceof SmithComplexVariable))
			return (propSequence.length == 2 ? value : null);
		Object[] rest = new Object[propSequence.length - 1];
		System.arraycopy(propSequence, 1, rest, 0, rest.length);
		rest[0] = value;
		return super._getVar(rest);
	}

	/**
	 * Sets "variables.x" on the page itself (see _getVar); other names as SmithStruct does.
	 */
	public Object setVar(String[] propSequence, Object value) {
		if (propSequence.length < 2 || !"variables".equalsIgnoreCase(propSequence[0]))
			return super.setVar(propSequence, value);
		Object next = super.get(propSequence[1]);
		if (propSequence.length == 2) {
			super.put(propSequence[1], SmCast._nvl(value));
			return value;
		}
		if (!(next instanceof SmithComplexVariable)) {
			String[] rest = new String[propSequence.length - 1];
			System.arraycopy(propSequence, 1, rest, 0, rest.length);
			return super.setVar(rest, value);
		}
		return ((SmithComplexVariable) next).defineVar(java.util.Arrays.asList((Object[]) propSequence).subList(2, propSequence.length), SmCast._nvl(value));
	}

	/**
	 * Keys must be Strings; any other type fails the cast. "variables" is always reported as
	 * present because get() answers it with this context itself. The lowercased form is used only
	 * for that check; super.containsKey gets the key as passed.
	 */
	public boolean containsKey(Object key) {
		String strKey = ((String) key).toLowerCase();
		if ("variables".equals(strKey) || super.containsKey(key))
			return true;
		return false;
	}

	/**
	 * Lookup order, first non-null wins: "variables", a column of the innermost looping query, the
	 * executing UDF's runtime scope, this page, url, form, file.<name>, then a UDF of this page. A
	 * layer holding null counts as absent and the search goes on.
	 */
	public Object get(Object key) {
		Object result = null;
		String strKey = ((String) key).toLowerCase();

		// variables scope?
		if ("variables".equals(strKey))
			return this;

		// looping queries (<cfquery> tag's output and cfloop of type "query")
		if (!loopingQueries.isEmpty()) {
			// Only the top of the stack is consulted. Columns of outer looping queries are hidden
			// while an inner one runs.
			SmithQuery loopingQuery = ((LoopingQueryInfo) loopingQueries.peek()).getQuery();
			if (loopingQuery.isDefinedInQuery(strKey)) {
				result = loopingQuery.get(strKey);
			}
		}

		// parameters of the currently executing UDF?
		if (result == null && !executingUDFs.isEmpty()) {
			result = getExecutingUDF().getElement(strKey); // local scope
		}

		// local page?
		if (result == null) {
			// From here on, the url and form entries registered at construction are cast to Map
			// and dereferenced, so both must be present whenever a name is not found on the page.
			if (containsKey(strKey)) {
				result = super.get(strKey);

				// URL?
			} else if (((Map) super.get("url")).containsKey(strKey)) {
				result = ((Map) super.get("url")).get(strKey);

				// FORM?
			} else if (((Map) super.get("form")).containsKey(strKey)) {
				return ((Map) super.get("form")).get(strKey);

				// file.<var>?
			} else if (isVariableDefined(new StringBuffer("file.").append(strKey).toString())) {
				// A bare name x resolves to file.x when nothing earlier defines it.
				result = getVar(new StringBuffer("file.").append(strKey).toString());

				// UDF?
			} else if (hasUDF(strKey)) {
				result = getUdf(strKey);
			}
		}

		return result;
	}

	/**
	 * Writes go to the first layer that already owns the name: a column of the innermost looping
	 * query, then an argument, then a local variable of the executing UDF. Anything else lands in
	 * the page scope. A new name is never created as a UDF local here; setLocalVariable does that.
	 */
	public Object put(Object key, Object value) {
		String strKey = ((String) key).toLowerCase();

		// looping queries (<cfquery> tag's output and cfloop of type "query")
		if (!loopingQueries.isEmpty()) {
			SmithQuery loopingQuery = ((LoopingQueryInfo) loopingQueries.peek()).getQuery();
			if (loopingQuery.getAllColumnsList().contains(strKey)) {
				// Only the current row is changed, and the value is always stored as a string
				// whatever its type.
				loopingQuery.setCell(strKey, SmCast._stringValue(value), loopingQuery
						.getCurrentRow());
				return value;
			}
		}

		// parameter of the currently executing UDF?
		if (!executingUDFs.isEmpty()) {
			UDFRuntimeScope udfRuntimeScope = getExecutingUDF();
			if (udfRuntimeScope.containsArgument(strKey)) {
				// set arg value
				udfRuntimeScope.setArgument(strKey, value);
				return value;
			} else if (udfRuntimeScope.containsLocalVariable(strKey)) {
				// set variable value
				udfRuntimeScope.setLocalVariable(strKey, value);
				return value;
			}
		}

		// local page?
		return super.put(key, value);
	}

	/**
	 * Getter for property request.
	 * 
	 * @return Value of property request.
	 */
	public HttpServletRequest getRequest() {
		return this.request;
	}

	/**
	 * Getter for property out.
	 * 
	 * @return Value of property out.
	 */
	public Writer getOut() {
		return out;
	}

	/**
	 * Resets request, response, writer and output context levels.
	 * 
	 * @param request
	 *            New value of property request.
	 * @param response
	 *            New value of property response.
	 */
	public void setDefaults(HttpServletRequest request, HttpServletResponse response) {
		// The writer is taken from the response again, dropping any caller or fake writer set
		// before. Both nesting counters restart at zero.
		this.request = request;
		this.response = response;

		try {
			this.out = response.getWriter();
		} catch (IOException e) {
			throw new BaseException(e);
		}

		cfoutputContextLevel = 0;
		cfqueryContextLevel = 0;
	}

	/**
	 * Setter for property out.
	 * 
	 * @param out
	 *            New value of property out.
	 */
	public void setOut(Writer out) {
		this.out = out;
	}

	/**
	 * Must pair with switchToRealOut and may not nest: a second call would store the fake writer
	 * in _tmpOut.
	 */
	public void switchToFakeOut() {
		_tmpOut = this.out;
		this.out = this.fakeOut;
	}

	public void switchToRealOut() {
		this.out = this._tmpOut;
	}

	/**
	 * Getter for property response.
	 * 
	 * @return Value of property response.
	 */
	public HttpServletResponse getResponse() {
		return this.response;
	}

	/**
	 * Get property enableCfOutputOnly.
	 * 
	 * @return value of property enableCfOutputOnly.
	 */
	public boolean isEnableCfOutputOnly() {
		Integer level = (Integer) request
				.getAttribute(SmithContext.CFOUTPUTONLY_REQUEST_PARAM_NAME);
		if (level != null && level.intValue() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Set property enableCfOutputOnly. <br>
	 * <br>
	 * It's implemented as a cfoutputonly nesting level counter whose value is
	 * stored in the request attribute
	 * "com.alvevel.smith.engine.el.SmithContext.cfoutputonly_level"
	 */
	public void setEnableCfOutputOnly(boolean enableCfOutputOnly) {
		// The level lives in the request, so every context of the request shares it, unlike the
		// cfoutput and cfquery levels, which are per context. Each true needs a matching false:
		// true, true, false leaves level 1, still enabled. Extra false calls push the level below
		// zero, and later true calls must make that up before it is enabled again.
		Integer levelObj = (Integer) request
				.getAttribute(SmithContext.CFOUTPUTONLY_REQUEST_PARAM_NAME);
		int level = (levelObj == null) ? 0 : levelObj.intValue();
		levelObj = new Integer(level + (enableCfOutputOnly ? 1 : -1));
		request.setAttribute(SmithContext.CFOUTPUTONLY_REQUEST_PARAM_NAME, levelObj);
	}

	/**
	 * Get property isCfOutputContext.
	 * 
	 * @return value of property isCfOutputContext.
	 */
	public boolean isCfOutputContext() {
		if (this.cfoutputContextLevel > 0)
			return true;
		else
			return false;
	}

	/**
	 * Set property isCfOutputContext.
	 */
	public void setCfoutputContext(boolean isCfoutputContext) {
		// Nesting counter. Each true needs a matching false; output stays enabled while any level
		// is open.
		this.cfoutputContextLevel += ((isCfoutputContext) ? 1 : -1);
	}

	/**
	 * Get property isCfQueryContext.
	 * 
	 * @return value of property isCfQueryContext.
	 */
	public boolean isCfqueryContext() {
		if (this.cfqueryContextLevel > 0)
			return true;
		else
			return false;
	}

	/**
	 * Set property isCfQueryContext.
	 */
	public void setCfqueryContext(boolean isCfqueryContext) {
		// Counts like setCfoutputContext. An open cfquery level also lets writePcdata write under
		// cfoutputonly.
		this.cfqueryContextLevel += ((isCfqueryContext) ? 1 : -1);
	}

	/**
	 * Write output value to the context's writer, honouring cfoutputonly.
	 */
	public void writePcdata(String value) throws IOException {
		// handle cfoutputonly
		if (!isEnableCfOutputOnly() || isCfOutputContext() || isCfqueryContext())
			getOut().write(value);
	}

	/**
	 * Retrieves HTTP session associated with this context.
	 */
	public HttpSession getSession() {
		return request.getSession();
	}

	/**
	 * Retrieves servlet context associated with this context's session.
	 */
	public ServletContext getServletContext() {
		return getSession().getServletContext();
	}

	/**
	 * Retrieves "attributes" scope.
	 */
	public java.util.Map getAttributesScope() {
		// Read from the request on every call, so all contexts of a request share one attributes
		// scope.
		return (java.util.Map) request.getAttribute("attributes");
	}

	/**
	 * Retrieves "caller" scope.
	 * 
	 * @return instance of the current caller scope
	 */
	public SmithContext getCallerContext() {
		// Set by saveMeAsCallerContext and cleared by the next constructor. Once a context is
		// built, this returns null until another context saves itself.
		return (SmithContext) request.getAttribute("caller");
	}

	/**
	 * Returns the "thistag" scope.
	 * 
	 * @return "thistag" scope (valid only within the scope of the tag.)
	 */
	public ThisTagScope getThisTagScope() {
		return (ThisTagScope) get("thistag");
	}

	/**
	 * Returns CGI scope.
	 * 
	 * @return CGI scope
	 */
	public java.util.Map getCgiScope() {
		return (java.util.Map) request.getAttribute("cgi");
	}

	/**
	 * Returns the client scope.
	 * 
	 * @return the client scope
	 */
	public java.util.Map getClientScope() {
		return (java.util.Map) getRequest().getAttribute("client");
	}

	/**
	 * Returns the cookie scope.
	 * 
	 * @return the cookie scope
	 */
	public java.util.Map getCookieScope() {
		return (java.util.Map) getRequest().getAttribute("cookie");
	}

	/**
	 * Returns request scope.
	 * 
	 * @return request scope
	 */
	public java.util.Map getRequestScope() {
		return (java.util.Map) request.getAttribute("request");
	}

	/**
	 * Returns URL scope.
	 * 
	 * @return URL scope
	 */
	public AbstractScope getUrlScope() {
		return (AbstractScope) request.getAttribute("url");
	}

	/**
	 * Returns FORM scope.
	 * 
	 * @return FORM scope
	 */
	public AbstractScope getFormScope() {
		return (AbstractScope) request.getAttribute("form");
	}

	/**
	 * Retrieves "session" scope.
	 * 
	 * @return session scope
	 */
	public java.util.Map getSessionScope() {
		return (java.util.Map) getSession().getAttribute("session");
	}

	/**
	 * Retrieves "application" scope.
	 * 
	 * @return application scope
	 */
	public java.util.Map getApplicationScope() {
		java.util.Map named = (java.util.Map) getRequest().getAttribute("application");
		return named != null ? named : (java.util.Map) getServletContext().getAttribute("application");
	}

	/**
	 * Retrieves "server" scope.
	 * 
	 * @return server scope
	 */
	public java.util.Map getServerScope() {
		return (java.util.Map) getServletContext().getAttribute("server");
	}

	/**
	 * Proceeds an attribute collection and "thistag" scope to the next created
	 * context.
	 * 
	 * @param attributes
	 *            attributes collection for the next context
	 * @param thisTagScope
	 *            "thistag" scope for the next context
	 */
	public void proceedToNextContext(java.util.HashMap attributes, ThisTagScope thisTagScope) {
		// Consumed by the next SmithContext constructed on this request. That constructor modifies
		// the attributes map by removing its attributescollection entry.
		request.setAttribute(PROCEEDED_PARAMS_ATTRIBUTE_NAME,
				attributes);
		request.setAttribute(PROCEEDED_THISTAGSCOPE_NAME,
				thisTagScope);
	}

	/**
	 * Stores this context in the request as the caller context.
	 */
	public void saveMeAsCallerContext() {
		// The next context created on this request takes this context's writer and exposes this
		// context as its "caller" scope.
		request.setAttribute("caller", this);
	}

	/**
	 * Add UDF (custom function) to this context for future use.
	 * 
	 * @param udf
	 *            user's defined function
	 */
	public void addUDF(SmithUDF udf) {
		// Names are stored lowercase, so UDF lookup ignores case. A second UDF with the same name
		// replaces the first. A null UDF is ignored.
		if (udf != null)
			udfs.put(udf.getName().toLowerCase(), udf);
	}

	/**
	 * Retrieves UDF with specified name.
	 */
	public SmithUDF getUdf(String name) {
		return (SmithUDF) udfs.get(name.toLowerCase());
	}

	/**
	 * Returns true if this page contains a declaration of a UDF with specified
	 * name.
	 * 
	 * @return true if UDF exists
	 */
	public boolean hasUDF(String udfName) {
		return udfs.containsKey(udfName.toLowerCase());
	}

	/**
	 * Retrieves information about latest looping query that's left on the
	 * stack.
	 */
	public LoopingQueryInfo getLoopingQueryInfo() {
		if (loopingQueries.isEmpty()) {
			return null;
		} else {
			return (LoopingQueryInfo) loopingQueries.peek();
		}
	}

	/**
	 * Retrieves the latest looping query that's left on the stack.
	 * 
	 * @return the latest looping query
	 */
	public SmithQuery getLoopingQuery() {
		if (loopingQueries.isEmpty()) {
			return null;
		} else {
			return ((LoopingQueryInfo) loopingQueries.peek()).getQuery();
		}
	}

	/**
	 * Inform this context that a query is being looped.
	 * 
	 * @param loopingQuery
	 *            instance of looping query
	 * @param startRow
	 *            query's start row
	 * @param endRow
	 *            query's end row
	 */
	public void addLoopingQuery(SmithQuery loopingQuery, int startRow, int endRow) {
		// Must be matched by removeLoopingQuery. While pushed, the query's columns shadow page
		// variables in get and put.
		loopingQueries.push(new LoopingQueryInfo(loopingQuery, startRow, endRow));
	}

	/**
	 * Removes the information about latest looping query.
	 */
	public void removeLoopingQuery() {
		loopingQueries.pop();
	}

	/**
	 * Return the runtime scope of the currently executing UDF or
	 * <code>null</code> if no UDF are currently being executed.
	 * 
	 * @return the runtime scope of the currently executing UDF
	 */
	public UDFRuntimeScope getExecutingUDF() {
		if (executingUDFs.isEmpty()) {
			return null;
		} else {
			return (UDFRuntimeScope) executingUDFs.peek();
		}
	}

	/**
	 * Inform this context that a new UDF just started executing.
	 * 
	 * @param executingUDF
	 *            runtime scope of the UDF that has just started executing
	 */
	public void addExecutingUDF(UDFRuntimeScope executingUDF) {
		// Must be matched by removeExecutingUDF. Only the top entry is consulted by get and put.
		executingUDFs.push(executingUDF);
	}

	/**
	 * Returns this page's UDFs. This method constructs new <code>TreeMap</code>
	 * containing this page's UDFs.
	 * 
	 * @return this page's UDFs
	 */
	public java.util.Map getUDFs() {
		// A sorted copy; changes to it do not reach this context.
		return new TreeMap(udfs);
	}

	/**
	 * Get this page's local variables scope. This method constructs new
	 * <code>TreeMap</code> containing all local variables - that is all
	 * variables except those defined by specific scopes (url, arguments,
	 * session, etc. - see implementation for more details)
	 * 
	 * @return this page's local variables scope
	 */
	public java.util.Map getLocalVariables() {
		// Leaves out built-in names and any value that is a scope or a query.
		TreeMap localVars = new TreeMap();
		java.util.Iterator it = keySet().iterator();
		while (it.hasNext()) {
			String currentVarName = (String) it.next();

			if (!"caller".equals(currentVarName) && !"true".equals(currentVarName)
					&& !"false".equals(currentVarName) && !"file".equals(currentVarName)
					&& !"cffile".equals(currentVarName)) {
				// Values come from get(), so while a looping query or UDF defines the same name,
				// its value is returned instead of the page's.
				Object currentVarValue = get(currentVarName);
				if (!(currentVarValue instanceof AbstractScope)
						&& !(currentVarValue instanceof SmithQuery)) {
					localVars.put(currentVarName, currentVarValue);
				}
			}
		}
		return localVars;
	}

	/**
	 * Retrieves the request's base tag stack.
	 */
	public BaseTagStack getBaseTagStack() {
		return (BaseTagStack) request.getAttribute(SmithServlet.BASE_TAG_REQUEST_PARAM_NAME);
	}

	/**
	 * Removes the runtime scope of the latest executing UDF.
	 */
	public void removeExecutingUDF() {
		executingUDFs.pop();
	}

	/**
	 * Evaluate dynamic expression.
	 */
	public Object evaluate(String expression) {
		Object result = SmithDynamic.Evaluate(expression, this);

		// Numeric results are returned as their string form; for example, an Integer 3 becomes
		// "3". Other results pass through unchanged.
		if (result instanceof Number)
			return result.toString();
		else
			return result;
	}

	/**
	 * Sets local function variable. If an UDF is currently executing this
	 * method sets it's local variables scope accordingly. Otherwise it throws
	 * ExpressionException.
	 * 
	 * @param name
	 *            name of the variable
	 * @param value
	 *            value of the variable
	 * @throws ExpressionException
	 *             if no UDF is currently executing
	 */
	public Object setLocalVariable(String name, Object value) {
		if (!executingUDFs.isEmpty()) {
			UDFRuntimeScope runtimeScope = getExecutingUDF();
			runtimeScope.setLocalVariable(name, value);
			return value;
		} else {
			throw new ExpressionException(new ErrMsg(
					"error.func.local_variable_outside_function", name));
		}
	}

	/**
	 * Calls user defined function.
	 * 
	 * @param objPath
	 *            path of the function to execute. The first item in the path
	 *            can be a "this" scope or any valid variable within this page.
	 *            The last item in the path is function's name
	 * @param params
	 *            list of parameters; with type 2 it holds alternating names
	 *            and values of named arguments
	 * @param type
	 *            2 for a call with named arguments
	 * @return the result of the executed UDF
	 */
	public Object callFunction(Object[] objPath, Object[] params, int type) {
		// Named call: params alternate name and value. An odd trailing element is ignored, e.g. 5
		// elements give 2 arguments.
		if (type == 2) {
			// named arguments
			int len = params.length / 2;
			java.util.Map args = new SmithStruct();
			Object[] values = new Object[len];
			for (int i = 0; i < len; i++) {
				// Names are taken with toString(), so non-String names are accepted.
				String key = params[2 * i].toString();
				Object value = values[i] = params[2 * i + 1];
				args.put(key, value);
			}
			// the values in order too: a library function takes them by position
			return callFunction(objPath, values, args);
		} else {
			return callFunction(objPath, params, null);
		}
	}

	/**
	 * Calls user defined function.
	 * 
	 * @param objPath
	 *            path of the function to execute. The first item in the path
	 *            can be a "this" scope or any valid variable within this page.
	 *            The last item in the path is function's name
	 * @param params
	 *            list of parameters to pass to the function
	 * @param argumentMap
	 *            list of named parameters (this parameter is used only in case
	 *            of named arguments)
	 * @return the result of the executed UDF
	 */
	public Object callFunction(Object[] objPath, Object[] params, java.util.Map argumentMap) {
		// get function name
		String funcName = (String) objPath[objPath.length - 1];

		// find scope holding this method
		// - if objPath is of length 1 method is found within
		// the local function scope
		Object object = null;
		// A non-String head is the target object itself. Otherwise the target is resolved as a
		// variable from all path elements but the last.
		if (!(objPath[0] instanceof String)) {
			// a case of literal strings.replace("these","those").
			object = objPath[0];
		} else {
			String[] objectArray = new String[objPath.length - 1];

			System.arraycopy(objPath, 0, objectArray, 0, objPath.length - 1);
			object = getVar(objectArray);
		}

		// find function
		int paramCount = 0;
		// Arity used for lookup is the size of the named map or the positional count. Null params
		// count as 0.
		if (argumentMap != null) {
			paramCount = argumentMap.size();
		} else {
			paramCount = (params != null) ? params.length : 0;
		}

		// Functions found on a target context run against that context; all others run against
		// this one.
		SmithContext execContext = this;

		if ((object instanceof SmithContext)) {
			execContext = (SmithContext) object;
		}

		if (object instanceof com.alvevel.smith.engine.cfc.BaseCfc) {
			// call method on this BaseCfc or it's parents'
			return ((com.alvevel.smith.engine.cfc.BaseCfc) object).getContext()
					.callFunction(this, funcName, params, argumentMap);
		} else if (object instanceof com.alvevel.smith.engine.cfc.ThisScope) {
			// call method on this or it's parents' 'this' scope
			com.alvevel.smith.engine.cfc.ThisScope thisScope = (com.alvevel.smith.engine.cfc.ThisScope) object;
			return thisScope.getContext().callFunction(this, funcName, params, argumentMap);
		} else if ((object instanceof SmithContext)) {
			// The library key is the lowercase name plus the arity; "len" with one argument looks
			// up "len1". A library function therefore wins over a UDF with the same name and
			// arity.
			SmithFunctions.StandardLibraryFunctionSpec funcSpec = SmithFunctions.getInstance()
					.findFunction(new StringBuffer(funcName.toLowerCase()).append(paramCount)
							.toString());
			if (funcSpec != null) {
				// execute CF standard library function
				if (funcSpec.isSmithContextParameter()) {
					// The context goes after the visible arguments, as the library method's last
					// parameter.
					Object[] newParams = new Object[paramCount + 1];
					System.arraycopy(params, 0, newParams, 0, paramCount);
					newParams[paramCount] = execContext;
					params = newParams;
				}
				return SmithDynamic._callMethod(funcSpec.getMethod(), funcSpec.getMethod()
						.getDeclaringClass(), params);
			} else {
				// call user defined method
				if (execContext.hasUDF(funcName)) {
					// Falls back to a UDF stored in a page variable. Any other value under that
					// name leaves object as the context, which is then searched by reflection.
					object = execContext.getUdf(funcName);
				} else if (isVariableDefined(funcName)) {
					Object variable = getVar(funcName);
					if (variable != null && variable instanceof SmithUDF) {
						object = variable;
					}
				}
			}
		} else if (object instanceof ObjectWrapper) {
			// instantiate object if need be and call it's method
			ObjectWrapper objectWrapper = (ObjectWrapper) object;
			// init creates the instance from the call's arguments and returns the instance itself,
			// not a method result.
			if (("init").equalsIgnoreCase(funcName)) {
				objectWrapper.createInstance(params);
				return objectWrapper.getInstance();
			}

			// Instance methods need an instance; one is created with no arguments when missing
			// (and possible). Static methods are called on the class.
			if (objectWrapper.getInstance() == null) {
				objectWrapper.createInstance(null);
			}
			return objectWrapper.callMethod(funcName, params);
		}
		else if (object instanceof SmithComplexVariable) {
			// search for user defined methods in local scope (this, variable,
			// arguments)
			Object func = ((SmithComplexVariable) object).getElement(funcName);
			if (func instanceof SmithUDF) {
				object = func;
			}
		}

		if (object instanceof SmithUDF) {
			// call user defined method (UDF) within this scope or
			// local object instance
			SmithUDF udf = (SmithUDF) object;
			// The runtime scope is pushed on this context's stack while the body runs against
			// execContext, and it is popped when the body ends, also by an exception.
			UDFRuntimeScope udfRuntimeScope = new UDFRuntimeScope(udf, params, argumentMap);

			// execute current UDF
			addExecutingUDF(udfRuntimeScope);
			try {
				return udfRuntimeScope.executeFunction(execContext);
			} finally {
				removeExecutingUDF();
			}
		} else if (object != null) {
			// call method using java reflection
			Method method = ObjectWrapper.findMethod(object.getClass(), funcName, params);
			// The method is chosen by name and by how well the arguments fit its parameters.
			if (method != null) {
				return SmithDynamic._callMethod(method, object, params);
			} else {
				throw new ExpressionException(new ErrMsg("error.func.function_not_defined",
						funcName, String.valueOf(paramCount)));
			}
		} else {
			// failed to find method specified by method name and number of
			// parameters (both standard and user defined)
			throw new ExpressionException(new ErrMsg("error.func.function_not_defined", funcName,
					String.valueOf(paramCount)));
		}
	}

}
