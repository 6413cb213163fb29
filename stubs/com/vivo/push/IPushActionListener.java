// Stand-in for the vivo push SDK's IPushActionListener: the answer to turnOnPush (0 = done).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
