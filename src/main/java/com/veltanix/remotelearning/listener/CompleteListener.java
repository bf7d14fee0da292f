/*
 * Callback contract that reports whether an operation succeeded as a single boolean.
 */
package com.veltanix.remotelearning.listener;

public interface CompleteListener {
    void onCompleteListener(boolean isSuccess);
}
