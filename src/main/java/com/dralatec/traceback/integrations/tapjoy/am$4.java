/*
 * Forwards each event's JSON to am.access$7000 on the am given at construction; extra parameters
 * are ignored.
 */
package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class am$4 extends LocalEvent {
  private am bridge;

  am$4(am bridge) {
    this.bridge = bridge;
  }

  @Override
  public final void onEvent(JSONObject eventJson, Object... parameters) {
    am.access$7000(this.bridge, eventJson);
  }
}
