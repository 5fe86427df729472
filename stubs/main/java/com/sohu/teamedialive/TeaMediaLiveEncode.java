// Stand-in for TeaMediaLiveEncode, the video encoder of the Sohu live-recording engine (native,
// can't be had here). Plain: nothing is encoded here, so a restart has nothing to do.
package com.sohu.teamedialive;

public class TeaMediaLiveEncode {

    public void restart() {
    }
}
