// Stand-in for Huawei HMS Push's RemoteMessage: a pushed data message.
package com.huawei.hms.push;

public class RemoteMessage {
    /**
     * This stub holds only the data string and has no getData(), unlike the HMS RemoteMessage.
     */
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + "}";
    }
}
