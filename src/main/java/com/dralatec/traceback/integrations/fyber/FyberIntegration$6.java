package com.dralatec.traceback.integrations.fyber;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.fyber.mediation.MediationUserActivityListener;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.IntegrationUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;

final class FyberIntegration$6 implements View.OnLayoutChangeListener {

	final FyberIntegration integration;
	final WeakReference activityRef;
    private boolean videoFound;
    private boolean clickTrackingActive;

    FyberIntegration$6(FyberIntegration integration, WeakReference activityRef) {
		this.integration = integration;
		this.activityRef = activityRef;
		videoFound = false;
		clickTrackingActive = false;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
							   int oldLeft, int oldTop, int oldRight, int oldBottom) {

        try {
            if (!(v instanceof ViewGroup)) {
                return;
            }
            boolean loadingFound = false;
            ViewGroup container = (ViewGroup) v;

            int maxChildren = 1;

            if (container.getChildCount() > maxChildren) {
                for (int j = 0; j < container.getChildCount(); j++) {
                    View child = container.getChildAt(j);

                    // For the first VideoView inside a MediationUserActivityListener we are going to find and url and
                    // replace the OnTouchListener with our own.
                    if (!videoFound && !(child instanceof WebView) && child instanceof MediationUserActivityListener) {
                        FieldDefinition definition = IntegrationUtils.createFieldDefBuilder().setTypeToFind(VideoView.class).build();
                        Field field = IntegrationUtils.getField(child.getClass(), definition);
                        VideoView videoView = field != null ? (VideoView) field.get(child) : null;
                        videoFound = videoView != null; //At this point videoFound is set to true even if the clickUrl is empty.
                        String clickUrl = videoFound ? findTextField(child) : "";

                        if (!TextUtils.isEmpty(clickUrl)) {
                            IntegrationUtils.replaceOnTouchListener(videoView, new FyberIntegration$6$1(this, clickUrl));
                        }
                    } else if (decodeString("").intern().equals(child.getContentDescription()) && child.getVisibility() == View.VISIBLE) {
                        loadingFound = true;

                        if (!clickTrackingActive) {
                            integration.startClickTracking(integration.buildEventObject());
                            clickTrackingActive = true;
                        }
                    }
                }
            }

            if (clickTrackingActive && !loadingFound) {
                integration.stopClickTracking(integration.buildEventObject());
                clickTrackingActive = false;
            }

        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString("").intern(),
                    decodeString("").intern(), decodeString("").intern(), e);
        }
	}

	private static String findTextField(View view) {
        try {

            String text = null;
            FieldDefinition definition = IntegrationUtils.createFieldDefBuilder().setTypeToFind(String.class).build();
            Iterator iterator = IntegrationUtils.getFields(view.getClass(), definition).iterator();

            while (iterator.hasNext()) {
                String temp = (String) ((Field) iterator.next()).get(view);

                if (temp != null && temp.startsWith(decodeString("").intern())
                        && !temp.endsWith(decodeString("").intern())) {
                    text = temp;
                    return text;
                }
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString("").intern(),
                    decodeString("").intern(), decodeString("").intern(), e);
        }

        return null;
    }

	private static final char ke = '\u0446';
	private static final char kb = '\u13bf';
	private static final char ka = '\uefb7';
	private static final char ki = '\uab1b';

	private static String decodeString(String str) {
		char[] arrayOfCh = str != null ? str.toCharArray() : null;

		char[] res = new char[arrayOfCh.length];
        char[] key = new char[2];

		for (int i = 0; i < arrayOfCh.length; i += 2)
        {
            key[0] = arrayOfCh[i];
            key[1] = arrayOfCh[i + 1];
			StringCipher.decrypt(key, ke, kb, ka, ki); /* attempt to decrypt */
			res[i] = key[0];
			res[i + 1] = key[1];
		}

		// The first decoded char holds the length of the string.
		int len = res[0];

		return new String(res, 1, len); /* convert output to a string */
	}

}
