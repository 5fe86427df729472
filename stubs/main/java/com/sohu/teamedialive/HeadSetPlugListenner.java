// Stand-in for HeadSetPlugListenner of the Sohu live-recording engine (which can't be had here):
// tells TeaMediaAudioRecord whether a wired headset is plugged in.
package com.sohu.teamedialive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadSetPlugListenner extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            TeaMediaAudioRecord.getInstance().setHeadsetOn(intent.getIntExtra("state", 0) == 1);
        }
    }
}
