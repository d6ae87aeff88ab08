/*
 * Acts as a WebView's WebChromeClient while holding another client inside it. Each overridden
 * callback goes to the wrapped client when one is set, and otherwise to WebChromeClient's own
 * default, so a null wrapped client makes it behave like a plain WebChromeClient.
 * getWrappedWebChromeClient exposes the inner client through WebChromeClientWrapper, and getTag
 * returns the label given at construction. It adds no behavior of its own; a subclass can override
 * a callback to observe it and call super to keep the forwarding.
 */
package com.dralatec.traceback.attribution;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dralatec.traceback.WebChromeClientWrapper;

class ChromeClientDelegate extends WebChromeClient implements WebChromeClientWrapper {
    /**
     * Label fixed at construction; this class only hands it back through getTag.
     */
    private String tag;
    /**
     * Receives every callback; may be null, in which case each method calls super instead. It is
     * set once and never replaced.
     */
    private WebChromeClient wrapped;

    ChromeClientDelegate(WebChromeClient wrapped, String tag) {
        this.wrapped = wrapped;
        this.tag = tag;
    }

    /**
     * Returns the inner client as given, possibly null.
     */
    @Override
    public WebChromeClient getWrappedWebChromeClient() {
        return this.wrapped;
    }

    public final String getTag() {
        return this.tag;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.wrapped != null) {
            this.wrapped.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (this.wrapped != null) {
            this.wrapped.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }

    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (this.wrapped != null) {
            this.wrapped.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }

    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (this.wrapped != null) {
            this.wrapped.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

    }

    /**
     * The two custom-view overloads forward separately, so a wrapped client that overrides only
     * one still gets the calls made to it.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (this.wrapped != null) {
            this.wrapped.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }

    }

    @Override
    @Deprecated
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (this.wrapped != null) {
            this.wrapped.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }

    }

    @Override
    public void onHideCustomView() {
        if (this.wrapped != null) {
            this.wrapped.onHideCustomView();
        } else {
            super.onHideCustomView();
        }

    }

    /**
     * True tells WebView that the handling client will supply the new window through resultMsg.
     * The wrapped client's answer passes through unchanged; with no wrapped client the default is
     * false, so no window is created.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return this.wrapped != null ? this.wrapped.onCreateWindow(view, isDialog, isUserGesture, resultMsg) : super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (this.wrapped != null) {
            this.wrapped.onRequestFocus(view);
        } else {
            super.onRequestFocus(view);
        }

    }

    @Override
    public void onCloseWindow(WebView window) {
        if (this.wrapped != null) {
            this.wrapped.onCloseWindow(window);
        } else {
            super.onCloseWindow(window);
        }

    }

    /**
     * In the JS dialog callbacks, returning true means the handling client takes over the dialog
     * and must confirm or cancel result itself.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return this.wrapped != null ? this.wrapped.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return this.wrapped != null ? this.wrapped.onJsConfirm(view, url, message, result) : super.onJsConfirm(view, url, message, result);
    }

    /**
     * The text the user enters goes back through result; defaultValue is passed along untouched.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return this.wrapped != null ? this.wrapped.onJsPrompt(view, url, message, defaultValue, result) : super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return this.wrapped != null ? this.wrapped.onJsBeforeUnload(view, url, message, result) : super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * Deprecated callbacks are still forwarded, so a wrapped client that overrides them keeps
     * receiving them on the platform versions that call them.
     */
    @Override
    @Deprecated
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        if (this.wrapped != null) {
            this.wrapped.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }

    }

    @Override
    @Deprecated
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        if (this.wrapped != null) {
            this.wrapped.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    /**
     * Whichever client handles the prompt must answer through callback for the origin.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (this.wrapped != null) {
            this.wrapped.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (this.wrapped != null) {
            this.wrapped.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }

    }

    /**
     * The wrapped client becomes responsible for granting or denying request; the WebChromeClient
     * fallback denies it.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (this.wrapped != null) {
            this.wrapped.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (this.wrapped != null) {
            this.wrapped.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }

    }

    @Override
    @Deprecated
    public boolean onJsTimeout() {
        return this.wrapped != null ? this.wrapped.onJsTimeout() : super.onJsTimeout();
    }

    /**
     * Both console overloads forward separately, so a wrapped client that overrides either one
     * still sees the message.
     */
    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        if (this.wrapped != null) {
            this.wrapped.onConsoleMessage(message, lineNumber, sourceId);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceId);
        }

    }

    /**
     * The wrapped client's return value decides whether the message counts as handled.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return this.wrapped != null ? this.wrapped.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }

    /**
     * Returns whatever the chosen client returns, which may be null.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return this.wrapped != null ? this.wrapped.getDefaultVideoPoster() : super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return this.wrapped != null ? this.wrapped.getVideoLoadingProgressView() : super.getVideoLoadingProgressView();
    }

    /**
     * callback receives the history list from whichever client answers.
     */
    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        if (this.wrapped != null) {
            this.wrapped.getVisitedHistory(callback);
        } else {
            super.getVisitedHistory(callback);
        }

    }

    /**
     * Returning true obliges the handling client to call filePathCallback later, with null to
     * cancel; the fallback returns false.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return this.wrapped != null ? this.wrapped.onShowFileChooser(webView, filePathCallback, fileChooserParams) : super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
