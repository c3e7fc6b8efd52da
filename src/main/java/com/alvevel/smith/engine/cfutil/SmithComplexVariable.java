package com.alvevel.smith.engine.cfutil;

import java.util.List;

/**
 * A CF value holding named or indexed elements (struct, array, query), walked by variable paths
 * such as "a.b[2].c".
 */
public interface SmithComplexVariable {

	/**
	 * The element under one path token, or null when there is none.
	 */
	Object getElement(String key);

	/**
	 * Stores value at the path tokens, creating the missing levels below this one; returns value.
	 */
	Object defineVar(List propSequence, Object value);
}
