package com.veltanix.remotelearning.listener;

public interface ReceiveCompleteListener1 {
    void onCompleteListener(String extBinRules,String eduBinRules);
}
