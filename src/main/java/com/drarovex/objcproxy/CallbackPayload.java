/*
 * Serializes the constructor's items into one JSON array string, skipping null items, so a
 * callback receives all values as a single string.
 */
package com.drarovex.objcproxy;

import org.json.JSONArray;

public class CallbackPayload {
    private Object[] mItems;

    public CallbackPayload(Object ... items) {
        mItems = items;
    }

    public String toString() {
        JSONArray array = new JSONArray();
        for (Object item: mItems) {
            if (item != null) {
                array.put(item);
            }
        }
        return array.toString();
    }
}
