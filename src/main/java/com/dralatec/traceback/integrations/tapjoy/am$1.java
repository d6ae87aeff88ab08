/*
 * Passes each event's JSON plus the Activity cast from parameter slot 1 to am.access$7200 on the
 * am stored at construction.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class am$1 extends LocalEvent {
  private am bridge;

  am$1(am bridge) {
    this.bridge = bridge;
  }

  @Override
  public final void onEvent(JSONObject eventJson, Object... parameters) {
    am.access$7200(this.bridge, eventJson, (Activity)getParam(1, parameters));
  }
}
