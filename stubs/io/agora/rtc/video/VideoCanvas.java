// Stand-in for Agora's video canvas: the uid a view is bound to, which the RtcEngine stand-in logs.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.uid = uid;
    }
}
