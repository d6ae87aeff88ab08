package com.dralatec.traceback.attribution;

import android.view.View;

final class AttachListenerAdapter implements ViewAttachObserver.ViewListener {

    private ViewLayoutListener layoutListener;

    AttachListenerAdapter(ViewLayoutListener contextListener) {
        this.layoutListener = contextListener;
    }

    @Override
    public void onViewAdded(View view) {
        view.addOnLayoutChangeListener(layoutListener);
    }

    @Override
    public void onViewRemoved(View view) {
        view.removeOnLayoutChangeListener(layoutListener);
    }
}
