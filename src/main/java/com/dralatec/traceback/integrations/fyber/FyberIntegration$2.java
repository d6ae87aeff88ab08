package com.dralatec.traceback.integrations.fyber;

import com.dralatec.traceback.OnValueReceivedListener;

final class FyberIntegration$2 implements OnValueReceivedListener {

	private FyberIntegration integration = null;

	FyberIntegration$2(FyberIntegration integration) {
		this.integration = integration;
	}

	@Override
	public void onValueReceived(String integrationKey, String jsCodeScript) {
		integration.setJsScript(jsCodeScript);
		integration.registerActivityListeners();
	}
}
