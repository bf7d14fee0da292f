// Stand-in for update-app's UpdateCallback (not served): the app's hooks around an update check.
package com.vector.update_app;

public abstract class UpdateCallback {
    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp(String error) {
    }
}
