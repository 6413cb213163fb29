// Stand-in for the Honor push SDK's HonorPushDataMsg: a pushed data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    /**
     * This stub holds only the data string and has no getData(), unlike the Honor SDK's message.
     */
    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HonorPushDataMsg{data=" + data + "}";
    }
}
