package com.veltanix.remotelearning.listener;

public interface ReceiveCompleteListener {
    void onCompleteListener(String extBinRules,String eduBinRules);
}
