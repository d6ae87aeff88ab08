/*
 * Receives Singular's attribution callback, forwards the data as a string map in a tracked event,
 * then sets attributionSent so SingularAttribution stops retrying.
 */
package com.dralatec.traceback.attribution;

import java.util.HashMap;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class SingularHandler implements AttributionDataHandler {
    @Override
    public void handle(JSONObject jsonObject) {
        HashMap<String, String> map = SingularAttribution.jsonToMap(jsonObject);
        AnalyticsHub.getInstance().trackEvent(SingularAttribution.decodeString("").intern(), map, null);

        SingularAttribution.attributionSent = true;
    }
}
