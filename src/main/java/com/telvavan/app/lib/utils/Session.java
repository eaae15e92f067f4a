package com.telvavan.app.lib.utils;

import java.util.HashMap;

/**
 * Process-wide key/value store for handing objects between screens; values stay until replaced.
 */
public class Session extends HashMap<String, Object> {

    private static Session session;

    public static synchronized Session getSession() {
        if (session == null) {
            session = new Session();
        }
        return session;
    }
}
