package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class FyberIntegration$3 extends LocalEvent {

	private FyberIntegration integration = null;

	FyberIntegration$3(FyberIntegration integration) {
		this.integration = integration;
	}

    @Override
    public void onEvent(JSONObject jsonEvent, Object... eventParams) {
        integration.notifyEvent(jsonEvent, (Activity) getParam(1, eventParams));
    }
}
