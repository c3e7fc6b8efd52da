package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Keys must be Strings. Unless isCaseSensitive is set, containsKey, get, put and remove lower-case
 * the key first, so "Name" and "name" refer to the same entry.
 */
public class SmithStruct extends HashMap implements SmithComplexVariable {
	
	static final long serialVersionUID = 6119704028456170402L;

	protected boolean isCaseSensitive = false;
	
	public boolean isCaseSensitive() { // TODO maybe reword to getActiveCase() --> will be a lot easier
		return this.isCaseSensitive;
	}
	
	// these functions honour isCaseSensitive - before we call actual parent methods, we edit key to match
	// "active" case settings. not sure if best idea - what about performance?
	
	public boolean containsKey(Object key) {
		// A non-String key throws ClassCastException. In case-insensitive mode a null key throws
		// NullPointerException. Lower-casing uses the default locale.
		String strKey = this.isCaseSensitive ? (String)key : ((String)key).toLowerCase();
		return super.containsKey(strKey);
	}
	
	@Override
	public Object remove(Object key) {
		String strKey = this.isCaseSensitive ? (String)key : ((String)key).toLowerCase();
		return super.remove(strKey);
	}
	
	@Override
	public Object get(Object key) {
		String strKey = this.isCaseSensitive ? (String)key : ((String)key).toLowerCase();
		return super.get(strKey);
	}
	
	@Override
	public Object put(Object key, Object value) {
		String strKey = this.isCaseSensitive ? (String)key : ((String)key).toLowerCase();
		return super.put(strKey, value);
	}
	
	public Object getElement(String key) {
		return get(key);
	}
	
	public SmithStruct() {}
	
	public SmithStruct(boolean isCaseSensitive) {
		this.isCaseSensitive = isCaseSensitive;
	}
	
	public SmithStruct(int capacity) {
		super(capacity);
	}
	
	public SmithStruct(Map original) { // entries go through put; a SmithStruct's case mode is kept
		this.isCaseSensitive = original instanceof SmithStruct && ((SmithStruct) original).isCaseSensitive;
		StructAppend(this, original);
	}
	
	public static boolean IsStruct(Object variable) {

		return (variable instanceof Map);
	}
	
	@SuppressWarnings("unchecked")
	public static boolean StructAppend(Map struct1, Map struct2, boolean overwrite) { 
		
		for (Iterator iterator = struct2.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			// struct1 decides what counts as an existing key. For a case-insensitive SmithStruct,
			// "A" in struct2 collides with an existing "a".
			if (!overwrite && struct1.containsKey(key)) continue; // don't update if keys match and overwrite flag is set to false
			struct1.put(key, value);
		}
		
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public static boolean StructAppend(Map struct1, Map struct2) { 
		return SmithStruct.StructAppend(struct1, struct2, true); // by default struct2 overwrites equal keys
	}
	
	@SuppressWarnings("unchecked")
	public static boolean StructClear(Map struct) {
		struct.clear();
		return true;
	}
	
	public static SmithStruct StructCopy(SmithStruct struct) { // shallow copy of the entries
		return new SmithStruct(struct);
	}
	
	public Object clone() {
		Map copy = new SmithStruct(this.isCaseSensitive);

		for (Iterator iterator = this.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			if (SmithArray.IsArray(value)) copy.put(key, SmithArray.Copy((SmithArray)value)); // copy arrays
			else copy.put(key, value); // otherwise, just update with value
		}
		
		return copy;
	}
	
	public static int StructCount(Map struct) {
		return struct.size();
	}
	
	/**
	 * Removes the key from the struct.
	 * indicateNotExisting = false --> always returns true
	 * indicateNotExisting = true --> returns false if the key didn't exist (or was mapped to null), true otherwise
	 */
	@SuppressWarnings("unchecked")
	public static boolean StructDelete(Map struct, String key, boolean indicateNotExisting) {
		// A key mapped to null is reported the same as a missing key.
		if (struct.remove(key) == null) if (indicateNotExisting) return false; // return value indicates if it existed or not
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public static boolean StructDelete(Map struct, String key) {
		return StructDelete(struct, key, false); // default "false" for indicateNotExisting
	}
	
	public static Object StructFind(Map struct, String key) {
		Object value = struct.get(key);
		// A key mapped to null is treated as missing and also throws.
		if (value == null) throw new ExpressionException(new ErrMsg("error.struct.no_key_found", "StructFind", key));
		return value;
	}
	
	public static SmithArray StructFindKey(Map struct, String key, String scope) {
		// The scope is compared case-insensitively, and only ONE and ALL are accepted.
		if (!(scope.equalsIgnoreCase("ONE") || scope.equalsIgnoreCase("ALL"))) throw new ExpressionException(new ErrMsg("error.struct.scope_not_found", "StructFindKey", scope));
		return findKeyRecursively(struct, key, scope, "");
	}
	
	@SuppressWarnings("unchecked")
	private static SmithArray findKeyRecursively(Map struct, String key, String scope, String path) { // start with default (empty) path... or not, if used recursively :)
		
		// Paths start empty, so each one begins with a dot and array positions are 1-based. For
		// example, a match under the second element of array b inside a is ".a.b[2].key".
		SmithArray resultArray = new SmithArray(1);
		boolean stopAfterFirst = scope.equalsIgnoreCase("ONE");
		
		Object valueForKey = struct.get(key); // first check if we find key on this level
		if (valueForKey != null) {
			Map resultingStruct = StructNew(); 
			resultingStruct.put("value", valueForKey);
			resultingStruct.put("path", new StringBuffer(path).append(".").append(key).toString());
			resultingStruct.put("owner", struct);
			resultArray.add(resultingStruct);
			// With ONE, a match on this level wins over anything deeper. Sibling subtrees are
			// visited in HashMap iteration order, so which deep match is returned is not fixed.
			if (stopAfterFirst) return resultArray; // if "ONE", return result from this level and return immediately
		}
		
		Iterator iterator = struct.entrySet().iterator(); // check deeper levels
		outerloop:
	    while (iterator.hasNext()) {
	        Map.Entry entry = (Map.Entry) iterator.next();
	        String currKey = (String)entry.getKey();
	        Object currValue = entry.getValue();
	        if (SmithArray.IsArray(currValue)) { // if entry is array...
	        	List currList = (List)currValue;
	        	int currListLength = SmithArray.ArrayLen(currList);
	        	for (int i=0; i<currListLength; i++) { // iterate the list and look for structs...
	        		Object arrayCurrElement = currList.get(i);
	        		// Inside arrays, only SmithStruct elements are searched. Directly nested
	        		// values are searched if they are any Map.
	        		if (arrayCurrElement instanceof SmithStruct) { // if struct...
	        			SmithArray deepResultArray = findKeyRecursively((Map)arrayCurrElement, key, scope, new StringBuffer(path).append(".").append(currKey).append("[").append(i+1).append("]").toString());
	        			for (Iterator deepIterator = deepResultArray.iterator(); deepIterator.hasNext();) {
	        				resultArray.add(deepIterator.next());
	        				// A recursive call with ONE already stops at its first hit, so the
	        				// first element handed back is the answer.
	        				if (stopAfterFirst) return resultArray;
	        			}
	        		}
	        	}
	        	// continue outerloop --> for any other type of array
	        } else if (IsStruct(currValue)) {
	        	SmithArray deepResultArray = findKeyRecursively((Map)currValue, key, scope, new StringBuffer(path).append(".").append(currKey).toString());
	        	for (Iterator deepIterator = deepResultArray.iterator(); deepIterator.hasNext();) {
    				resultArray.add(deepIterator.next());
    				if (stopAfterFirst) return resultArray;
    			}
	        	// continue outerloop --> for any other type of struct
	        }
	    }
		return resultArray;
	}
	
	public static SmithArray StructFindValue(Map struct, String value, String scope) { // where scope: one/all - the value is matched case-insensitively
		if (!(scope.equalsIgnoreCase("ONE") || scope.equalsIgnoreCase("ALL"))) throw new ExpressionException(new ErrMsg("error.struct.scope_not_found", "StructFindValue", scope));
		return findValueRecursively(struct, value, scope, "");
	}
	
	// structfindvalue(struct, value)
	public static SmithArray StructFindValue(Map struct, String value) {
		return SmithStruct.StructFindValue(struct, value, "ONE"); // default is ONE result
	}
	
	@SuppressWarnings("unchecked")
	private static SmithArray findValueRecursively(Map struct, String val, String scope, String path) { // start with default (empty) path... or not, if used recursively :)
		
		SmithArray resultArray = new SmithArray();
		boolean stopAfterFirst = scope.equalsIgnoreCase("ONE");
		
        Iterator iterator = struct.entrySet().iterator();
        outerloop:
        while (iterator.hasNext()) {
        	Map.Entry entry = (Map.Entry) iterator.next();
        	String currKey = (String)entry.getKey();
        	Object currValue = entry.getValue();
        	// if simple value matches (according to case insensitivity), we add another struct to array - with key, path and owner:
        	if (SmithDecision.IsSimpleValue(currValue) && SmCast._stringValue(currValue).equalsIgnoreCase(val)) {
    			
        		Map resultingStruct = StructNew(); 
     			resultingStruct.put("key", currKey);
     			resultingStruct.put("path", new StringBuffer(path).append(".").append(currKey).toString());
     			resultingStruct.put("owner", struct);
     			resultArray.add(resultingStruct);
     			
     			if (stopAfterFirst) return resultArray; // if "ONE" result required, we only return one struct with key, path and owner
        	}
        	// check arrays in struct (for struct in array!)
        	if (SmithArray.IsArray(currValue)) {
        		List list = (List)currValue;
        		int i=0;
        		for (Iterator it = list.iterator(); it.hasNext();) {
        			Object currListValue = it.next();
        			if (currListValue instanceof SmithStruct) {
        				SmithArray deepArray = findValueRecursively((Map)currListValue, val, scope, new StringBuffer(path).append(".").append(currKey).append("[").append(i+1).append("]").toString());
        				for (Iterator deepIt = deepArray.iterator(); deepIt.hasNext();) {
        					resultArray.add(deepIt.next());
        					if (stopAfterFirst) return resultArray;
        				}
        			}	
        			i++;
        		}
        	}
        	// if another struct, we process it recursively:
        	if (currValue instanceof SmithStruct) {
        		SmithArray deepArray = findValueRecursively((Map)currValue, val, scope, new StringBuffer(path).append(".").append(currKey).toString());
        		for (Iterator deepIt = deepArray.iterator(); deepIt.hasNext();) {
        			resultArray.add(deepIt.next());
        			if (stopAfterFirst) return resultArray;
        		}
        	}
        }
		return resultArray;
	}
	
	@SuppressWarnings("unchecked")
	public static boolean StructInsert(Map struct, String key, Object value, boolean allowOverwrite) { 
		if (!allowOverwrite && struct.containsKey(key)) throw new ExpressionException(new ErrMsg("error.func.invalid_argument_value", "StructInsert", key));
		struct.put(key, value);
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public static boolean StructInsert(Map struct, String key, Object value) {
		return SmithStruct.StructInsert(struct, key, value, true); // default overwrite when key exists is true
	}
	
	public static boolean StructIsEmpty(Map struct) { // TODO: what about Java container with containers that have 0 elements?
		return struct.isEmpty();
	}
	
	public static SmithArray StructKeyArray(Map struct) { // return array of all keys
		SmithArray array = new SmithArray(1);
		for (Iterator iterator = struct.keySet().iterator(); iterator.hasNext();) {
			array.add(iterator.next());
		}
		return array;
	}
	
	public static final boolean StructKeyExists(Map struct, String key) {
		return struct.containsKey(key);
	}
	
	public static String StructKeyList(Map struct) { // return comma-separated list of keys
		return SmithArray.ArrayToList(StructKeyArray(struct), ",");
	}
	
	public static String StructKeyList(Map struct, String delimiter) { // return delimiter-separated list of keys
		return SmithArray.ArrayToList(StructKeyArray(struct), delimiter);
	}
	
	@SuppressWarnings("unchecked")
	public static SmithStruct StructNew() {
		return new SmithStruct();
	}
	
	@SuppressWarnings("unchecked")
	public static SmithArray StructSort(SmithStruct struct, String sortType, String sortOrder, String path) {
		ElementComparator comparator = new ElementComparator(path, sortOrder, sortType);
		ArrayList list = new ArrayList(struct.entrySet());
		// Entries are sorted but only their keys are returned, in comparator order.
		Collections.sort(list, comparator);
		SmithArray result = new SmithArray(1);
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			result.add(entry.getKey());
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static final boolean StructUpdate(Map struct, String key, Object value) {
		if (!struct.containsKey(key)) throw new ExpressionException(new ErrMsg("error.struct.no_key_found", "StructUpdate", key)); // TODO TODO refactor errMsgs...
		struct.put(key, value);
		return true;
	}
	
	public static SmithStruct StructGet(String path, SmithContext context) {
		Object existing = context.isVariableDefined(path) ? context.getVar(path) : null;
		if (existing instanceof SmithStruct) return (SmithStruct) existing; // a struct already at path is returned as it is
		SmithStruct newStruct = StructNew();
		// Otherwise a fresh empty struct is stored at path, replacing anything else there.
		context.setVar(path, newStruct);
		return newStruct;
	}
	
	// Private implementation of complex variables - use with caution!
	
	protected static String[] tokenizePropertyName(String prop) {
		// For example, "a.b[2].c" gives {"a","b","2","c"}. Empty tokens are dropped, so "a..b"
		// equals "a.b". Array indexes come out as plain strings, and "" gives an empty sequence.
		StringTokenizer strTkzr = new StringTokenizer(prop, ".[]");
		String propSequence[] = new String[strTkzr.countTokens()];
		int index = 0;
		while (strTkzr.hasMoreTokens()) {
			propSequence[index++] = strTkzr.nextToken();
		}
		return propSequence;
	}
	
	protected Object _getVar(Object[] propSequence) {
		Object result = this;
		for (int i=0; i<propSequence.length; i++) {
			// A missing path and a value stored as null both end as null, so callers cannot tell
			// them apart.
			if (result == null || !(result instanceof SmithComplexVariable)) return null;
			if (propSequence[i] instanceof String) {
				result = ((SmithComplexVariable)result).getElement((String)propSequence[i]); // just go deeper (this may mean to call recursively, if result is still complex variable...)
			} else {
				// Only the first element may be a non-String. It then becomes the root instead of
				// this struct, and the rest of the path is resolved against it.
				if (i != 0) return null; // we allow just the first element to be a non-String & capture this here...
				result = propSequence[i];
			} 
		}
		return result;
	}	
	
	public boolean isVariableDefined(String prop) {
		if (_getVar(tokenizePropertyName(prop)) != null) return true;
		return false; // variable not found --> "is not defined"
	}
	
	public Object getVar(String prop) {
		return getVar(tokenizePropertyName(prop));
	}
	
	public Object getVar(Object[] propSequence) {
		Object result = _getVar(propSequence); // will be null if variable doesn't exist...
		if (result == null) { 
			// The name is rebuilt by joining tokens with dots, so "a.b[2]" is reported as "a.b.2".
			String varName = propSequence[0] instanceof String ? (String)propSequence[0] : "[object]";
			for (int i=1; i<propSequence.length; i++) {
				varName = new StringBuffer(varName).append(".").append((String)propSequence[i]).toString();
			}
			throw new ExpressionException(new ErrMsg("error.expression.variable_not_defined", varName));
		}
		return result;
	}
	
	public Object defineVar(List propSequence, Object value) { // defines the value at the given property sequence, creating intermediate variables as needed
		int size = propSequence.size();
		// The sequence must hold at least one element. An empty one throws
		// IndexOutOfBoundsException here.
		String prop = (String)propSequence.get(0);
		if (size == 1) {
			put(prop, value);
			return value;
		} 
		if (containsKey(prop)) { // check if next level variable exists, because we have a deeper sequence!
			Object nextVar = getElement(prop); 
			// An existing scalar is never replaced by a container. Going deeper through it fails
			// instead.
			if (!(nextVar instanceof SmithComplexVariable)) throw new ExpressionException(new ErrMsg("error.expression.not_complex_variable", prop, getClass().getName())); // when next var is found, it must be a complex variable. --> exception if not!
			SmithComplexVariable complexVar = (SmithComplexVariable)nextVar; // and complex sequence means to go deeper...
			return complexVar.defineVar(propSequence.subList(1, size), value);
		} else { // next level variable doesn't exist, create new one (array if next property is numeric, struct otherwise)
			
			SmithComplexVariable complexVar = null;
			try {
				// The next token decides the container type. Anything Integer.parseInt accepts,
				// negatives included, creates an array. A non-numeric or out-of-range token
				// creates a struct. For example, setVar("a.b[1]", v) on an empty struct creates
				// struct a, then array b inside it.
				Integer.parseInt((String)propSequence.get(1));
				complexVar = SmithArray.ArrayNew(1);
			} catch (NumberFormatException nfe) {
				complexVar = StructNew();
			}
			
			// The new container is stored before the recursive call. If the deeper call throws,
			// the intermediate level stays in place.
			put(prop, complexVar); // just add new var with prop as key
			return complexVar.defineVar(propSequence.subList(1, size), value); // and we go deeper
		}
	}
	
	public Object setVar(String prop, Object value) {
		return setVar(tokenizePropertyName(prop), value); // then we can re-use this implementation for tokenized property names
	}
	
	public Object setVar(String[] propSequence, Object value) {
		// Arrays.asList gives a fixed-size view. defineVar only reads it and takes subLists, and
		// it must not add or remove elements.
		List props = Arrays.asList((Object[])propSequence); // get a List view of the array (works like a wrapper)
		return defineVar(props, SmCast._nvl(value)); 
	}

}
