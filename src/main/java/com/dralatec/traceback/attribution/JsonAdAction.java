/*
 * Holds a JSONObject and hands back that same reference from getAction, exposing it as an
 * AdAction.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.AdAction;

import org.json.JSONObject;

public final class JsonAdAction implements AdAction {
    private JSONObject action;

    public JsonAdAction(JSONObject action) {
        this.action = action;
    }

    @Override
    public final JSONObject getAction() {
        return this.action;
    }
}
