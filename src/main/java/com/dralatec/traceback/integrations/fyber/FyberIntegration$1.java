package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class FyberIntegration$1 extends LocalEvent {

	private FyberIntegration integration = null;

	FyberIntegration$1(FyberIntegration integration) {
		this.integration = integration;
	}

    @Override
    public void onEvent(JSONObject event, Object... eventParams) {
        integration.dispatchEvent(event, (Activity) getParam(1, eventParams));
    }
}
