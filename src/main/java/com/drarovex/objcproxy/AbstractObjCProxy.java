package com.drarovex.objcproxy;

public abstract class AbstractObjCProxy {

    protected final long mDelegate;

    public AbstractObjCProxy(long delegate) {
        mDelegate = delegate;
    }

    public abstract String performSelector(long invocation, String selectorName, String argumentType, boolean argument);

    /** Hands the payload's JSON text to the native delegate with the named selector. */
    public String performSelector(String selectorName, CallbackPayload payload) {
        return performSelector(mDelegate, selectorName, payload.toString(), true);
    }
}
