/*
 * Callback contract that delivers a completion result as a code and a message string.
 */
package com.veltanix.remotelearning.listener;

public interface ReceiveCompleteListener {
    void onCompleteListener(String code,String msg);
}
