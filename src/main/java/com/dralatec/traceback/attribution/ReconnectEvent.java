package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * One-shot listener for the network-connected event, registered by ConfigLoadListener after a
 * failed load. When it fires, it unregisters its own receiver first, so later reconnects do not
 * trigger it again, and then asks the RemoteConfig to fetch again.
 */
final class ReconnectEvent extends LocalEvent {
    private ConfigLoadListener parent;

    ReconnectEvent(ConfigLoadListener listener) {
        super();
        this.parent = listener;
    }

    @Override
    public final void onEvent(JSONObject data, Object... args) {
        BroadcastHelper helper = BroadcastHelper.forContext(
                AnalyticsHub.getInstance().getContext());
        helper.unregister(this.getBroadcastReceiver());
        this.parent.outer.fetchConfig();
    }
}
