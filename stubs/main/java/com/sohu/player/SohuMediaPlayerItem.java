// Stand-in for the Sohu player SDK's SohuMediaPlayerItem (native player SDK, which can't be had here).
package com.sohu.player;

/** What to play: the URL or path, the decoder type, and whether it is a 360-degree video. */
public class SohuMediaPlayerItem {
    public String path;
    public int decodeType;
    public boolean is360Vr;
}
