package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.util.SmOp;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * cflock (the "lock" template): a read/write lock per name, or per scope object when no name is
 * given; readonly locks share, exclusive ones do not. pre() waits for it, the body runs only when
 * isLocked(), doTag() (in a finally) releases it.
 */
public class LockTagImpl extends AbstractTagImpl {

    /** Lock key to {ReentrantReadWriteLock, int[] users}; an entry goes when its last user leaves. */
    private static final Map LOCKS = new HashMap();

    private Object scope;
    private String name;
    private boolean readonly;
    private long timeout = -1;
    private boolean throwontimeout = true;
    private transient String key;
    private transient Lock lock;

    public LockTagImpl(SmithContext smithContext) {
        super(smithContext);
    }

    public void setScope(Object scope) {
        this.scope = scope;
    }

    public void setName(Object name) {
        this.name = SmOp._str(name);
    }

    public void setType(Object type) {
        this.readonly = type != null && "readonly".equalsIgnoreCase(SmCast._stringValue(type).trim());
    }

    /**
     * Seconds to wait; absent waits without limit.
     */
    public void setTimeout(Object timeout) {
        this.timeout = (timeout == null) ? -1 : (long) (SmCast._doubleValue(timeout) * 1000);
    }

    public void setThrowontimeout(Object throwontimeout) {
        this.throwontimeout = (throwontimeout == null) || SmCast._booleanValue(throwontimeout);
    }

    /**
     * Waits for the lock; on timeout throws, or (throwontimeout="no") leaves isLocked() false.
     */
    public void pre() {
        key = (name != null) ? "name:" + name.toLowerCase() : "scope:" + System.identityHashCode(scope);
        ReentrantReadWriteLock rwLock;
        synchronized (LOCKS) {
            Object[] entry = (Object[]) LOCKS.get(key);
            if (entry == null) {
                entry = new Object[] { new ReentrantReadWriteLock(), new int[1] };
                LOCKS.put(key, entry);
            }
            ((int[]) entry[1])[0]++;
            rwLock = (ReentrantReadWriteLock) entry[0];
        }
        Lock wanted = readonly ? rwLock.readLock() : rwLock.writeLock();
        boolean acquired = false;
        try {
            if (timeout < 0) {
                wanted.lockInterruptibly();
                acquired = true;
            } else {
                acquired = wanted.tryLock(timeout, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (acquired) {
            lock = wanted;
            return;
        }
        leave();
        if (throwontimeout) {
            throw new ApplicationException(new ErrMsg("error.tag.lock.timeout", (name != null) ? name : "scope", String.valueOf(timeout / 1000.0)));
        }
    }

    public boolean isLocked() {
        return lock != null;
    }

    public void doTag() {
        if (lock != null) {
            lock.unlock();
            lock = null;
            leave();
        }
    }

    private void leave() {
        synchronized (LOCKS) {
            Object[] entry = (Object[]) LOCKS.get(key);
            if (--((int[]) entry[1])[0] == 0) {
                LOCKS.remove(key);
            }
        }
    }
}
