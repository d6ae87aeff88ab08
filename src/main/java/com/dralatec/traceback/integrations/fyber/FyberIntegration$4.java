package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class FyberIntegration$4 extends LocalEvent {

	private FyberIntegration integration = null;

	FyberIntegration$4(FyberIntegration integration) {
		this.integration = integration;
	}

    @Override
    public void onEvent(JSONObject jsonEvent, Object... eventParams) {
        integration.postImpression(jsonEvent, (Activity) getParam(2, eventParams));
    }
}
