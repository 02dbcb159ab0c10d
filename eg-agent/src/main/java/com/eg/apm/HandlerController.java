/*
 * Stores objects under Long keys in a HashMap with initial capacity five. setObject replaces any
 * earlier object for the same key, getObject returns null for an unknown key, and toString appends
 * the map for logging.
 */
package com.eg.apm;

import java.util.HashMap;

/**
 * Holds objects keyed by id.
 */
class HandlerController {

    private volatile HashMap handlerMap;

    HandlerController() {
        handlerMap = new HashMap(5);
    }

    void setObject(Long key, Object object) {
        handlerMap.put(key, object);
    }

    Object getObject(Long key) {
        return handlerMap.get(key);
    }

    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(super.toString());
        stringBuilder.append("HandlerController - [handlerMap=").append(handlerMap).append("]");

        return stringBuilder.toString();
    }

}
