/*
 * Forwards each event's JSON and the Activity in parameter slot 1 to am.access$7500; a
 * non-Activity there throws ClassCastException.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class am$9 extends LocalEvent {
  private am bridge;

  am$9(am bridge) {
    this.bridge = bridge;
  }

  @Override
  public final void onEvent(JSONObject eventJson, Object... parameters) {
    am.access$7500(this.bridge, eventJson, (Activity)getParam(1, parameters));
  }
}
