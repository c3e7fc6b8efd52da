/*
 * Records, at run time, which numbered result set of the nearest enclosing cfstoredproc is stored
 * under which variable name; StoredprocTagImpl does the storing after it executes.
 */
package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.DatabaseException;
import com.alvevel.smith.engine.exception.ErrMsg;

/**
 * cfprocresult: names the query that result set number resultset (default 1) of the enclosing
 * cfstoredproc becomes.
 */
public class ProcresultTagImpl extends AbstractTagImpl {

    private String name;
    /**
     * A 1-based result number, counted in the order the statement returns its results.
     */
    private int resultset = 1;

    public ProcresultTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResultset(int resultset) {
        this.resultset = resultset;
    }

    public void doTag() {
        StoredprocTagImpl tag = (StoredprocTagImpl) smithContext.getBaseTagStack().findBaseTagImpl("cfstoredproc");
        // Outside a cfstoredproc there is no tag to attach the pair to, so this fails at once.
        if (tag == null)
            throw new DatabaseException(new ErrMsg("error.db.param_outside", "cfprocresult", "cfstoredproc"));
        tag.addResult(name, resultset);
    }
}
