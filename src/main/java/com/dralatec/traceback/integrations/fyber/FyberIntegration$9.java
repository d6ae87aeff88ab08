package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class FyberIntegration$9 extends LocalEvent {

	private FyberIntegration integration = null;

	FyberIntegration$9(FyberIntegration integration) {
		this.integration = integration;
	}

    @Override
    public void onEvent(JSONObject jsonEvent, Object... eventParams) {
        integration.detachFromActivity((Activity) getParam(0, eventParams));
    }
}
