package com.alibaba.idst.nui;

/** Stand-in for the Alibaba NUI SDK's recognition result (the SDK can't be had): the service's JSON response. */
public class AsrResult {
    public String allResponse;

    public AsrResult(String allResponse) {
        this.allResponse = allResponse;
    }
}
