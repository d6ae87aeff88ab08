package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class FyberIntegration$8 extends LocalEvent {

	private FyberIntegration integration = null;

	FyberIntegration$8(FyberIntegration integration) {
		this.integration = integration;
	}

    @Override
    public void onEvent(JSONObject jsonEvent, Object... eventParams) {
        integration.attachToActivity((Activity) getParam(0, eventParams));
    }
}
