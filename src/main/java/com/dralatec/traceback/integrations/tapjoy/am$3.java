/*
 * Forwards each event's JSON to am.access$7100 on the am given at construction; extra parameters
 * are ignored.
 */
package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class am$3 extends LocalEvent {
  private am bridge;

  am$3(am bridge) {
    this.bridge = bridge;
  }

  @Override
  public final void onEvent(JSONObject eventJson, Object... parameters) {
    am.access$7100(this.bridge, eventJson);
  }
}
