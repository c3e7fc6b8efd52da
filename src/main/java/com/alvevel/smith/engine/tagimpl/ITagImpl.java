package com.alvevel.smith.engine.tagimpl;

/**
 * A tag implementation; BaseTagStack keeps them so child tags find their parent tag.
 */
public interface ITagImpl {
}
