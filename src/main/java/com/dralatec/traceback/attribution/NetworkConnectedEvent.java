/*
 * Restarts a fetch that began while offline. It unregisters its own receiver first so it reacts to
 * one connect event only, then starts a new load with the same URL, handler and POST flag.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class NetworkConnectedEvent extends LocalEvent {
	NetworkConnectedEvent(AttributionFetchTask task, String url, JsonEventHandler handler) {
		_owner = task;
		_url = url;
		_handler = handler;
	}

	@Override
	public void onEvent(JSONObject event, Object... args) {
		BroadcastReceiver br = getBroadcastReceiver();
		LocalBroadcastManager.getInstance(AnalyticsHub.getInstance().getContext())
				.unregisterReceiver(br);

		AttributionService.startLoadTask(_url, _handler, _owner.usePost);
	}

	// data
	private AttributionFetchTask _owner;
	private String _url;
	private JsonEventHandler _handler;
}
