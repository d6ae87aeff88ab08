package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.dralatec.traceback.LocalEventConsts;

import org.json.JSONException;
import org.json.JSONObject;

final class FyberIntegration$6$1 implements View.OnTouchListener {
    private FyberIntegration$6 parent;
    private String clickUrl;

    FyberIntegration$6$1(FyberIntegration$6 parent, String clickUrl) {
        this.parent = parent;
        this.clickUrl = clickUrl;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            Activity activity = (Activity) parent.activityRef.get();
            if (activity != null) {
                JSONObject jsonEvent = parent.integration.buildEventObject();
                try {
                    jsonEvent.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrl);
                } catch (JSONException e) {
                }
                parent.integration.postImpression(jsonEvent, activity);
            }

            // We don't consume the touch event. We only listen to it.
        }

        return false;
    }
}
