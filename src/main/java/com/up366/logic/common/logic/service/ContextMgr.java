package com.up366.logic.common.logic.service;

/**
 * Holds the factory of the current user; the Application installs the first one and the auth
 * manager swaps in a new one when the user changes.
 */
public class ContextMgr {

    private static volatile MgrFactory mgrFactory;

    public static void setMgrFactory(MgrFactory factory) {
        mgrFactory = factory;
    }

    public static <T> T getService(Class<T> clazz) {
        return mgrFactory.getService(clazz);
    }
}
