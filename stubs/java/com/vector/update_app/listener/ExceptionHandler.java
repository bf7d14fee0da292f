// Stand-in for update-app's ExceptionHandler (not served): told of what goes wrong in a check.
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
