/*
 * Runs one attribution request off the main thread. When the network is down, it parks itself as a
 * listener for the network-connected local event. Otherwise it sends device info by POST, or
 * fetches the URL by GET, and hands the outcome to a JsonEventHandler. A 200 response body is
 * parsed as JSON and passed to onJsonReady, while another status, a null result or a thrown
 * exception ends in onEvent instead.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.AsyncTask;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

final class AttributionFetchTask extends AsyncTask<Object, Object, Object>
{
	/**
	 * Builds a string of the given length by XORing each table entry from offset with its index
	 * times the seed and with the key; the char cast keeps only the low 16 bits.
	 */
	private static String decodeString(int offset, int length, char key) {
		char[] out = new char[length];
		for (int i = 0; i < length; i++) {
			out[i] = (char) (decodeTable[offset + i] ^ i * decodeSeed ^ key);
		}
		return new String(out);
	}

	AttributionFetchTask(String url, JsonEventHandler handler, boolean usePost) {
		_url = url;
		_handler = handler;
		this.usePost = usePost;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The request handler is the second argument given to execute; the stored _handler is only
		// passed on to the deferred event.
		JsonEventHandler handler = (JsonEventHandler) params[1];

		if (!NetworkReceiver.isConnected()) {
			// start over once the network is connected
			Context ctx = AnalyticsHub.getInstance().getContext();
			// The event keeps this task so the restarted load reuses the same POST or GET choice.
			AttributionService.registerForEvent(ctx, LocalEventConsts.EVENT_NETWORK_CONNECTED,
					new NetworkConnectedEvent(this, _url, _handler));
		} else {
			try {
				fetchAttribution(handler);
			}
			catch (Exception ex) {
                ex.getLocalizedMessage();
                // A failed request is reported to the handler as null.
                handler.onEvent(null);
			}
		}

		return null;
	}

	// private methods
	private void fetchAttribution(JsonEventHandler handler) throws Exception {
		// build the JSON of the device info
		JSONObject deviceInfo = AttributionService.buildDeviceInfo(
				AnalyticsHub.getInstance().getDeviceJson(), true, false);

		VersionedKey vk;
		if (usePost) vk = ReportSender.postReport(deviceInfo, _url);
		else vk = ReportSender.fetchUrl(_url);
		if (vk != null)
		{
			// Only status 200 counts as a usable response.
			if (vk.getVersion().getStatusCode() == 200) {
				String response = ReportSender.getBody(vk);
				LogUtils.LogDebug(decodeString(0, 21, '\0').intern(), decodeString(21, 46, '\ucf18').intern() + response);
				JSONObject json = new JSONObject(response);
				handler.onJsonReady(json);
				return;
			}
		}

		// no usable response
		handler.onEvent(vk);
	}


	// data
	private String _url;
	private JsonEventHandler _handler;
	/**
	 * Package-visible because NetworkConnectedEvent reads it to restart the load.
	 */
	final boolean usePost;
	private static long decodeSeed = -6065129320487792014L;
	private static char[] decodeTable = {};
}
