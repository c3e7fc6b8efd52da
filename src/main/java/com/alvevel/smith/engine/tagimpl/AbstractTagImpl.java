package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.el.SmithContext;

import org.apache.log4j.Logger;

/**
 * Base of the tag implementations. Generated code builds the tag with its context, calls every
 * attribute setter, then pre(), runs the body (if any) and calls doTag().
 */
public abstract class AbstractTagImpl implements ITagImpl {

    protected Logger log = Logger.getLogger(getClass());

    protected SmithContext smithContext;

    public AbstractTagImpl(SmithContext smithContext) {
        this.smithContext = smithContext;
    }

    /**
     * Runs before the body.
     */
    public void pre() {
    }

    /**
     * Runs after the body.
     */
    public void doTag() {
    }
}
