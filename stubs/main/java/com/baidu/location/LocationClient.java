package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient, which can't be had here. A location is a
 * device, so this one reports the location set for the run (a place in Beijing). start() reports
 * it to every listener on the main thread, then again each scan span (when it is 1000 ms or more,
 * as in the SDK) until stop(). Without an address wanted, the address parts are left out.
 */
public class LocationClient {
    private static final BDLocation runLocation =
            new BDLocation("北京市海淀区中关村大街1号", "北京市", "北京市", 39.98, 116.31);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = option.needAddress ? runLocation
                    : new BDLocation(null, null, null, runLocation.getLatitude(), runLocation.getLongitude());
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the SDK's LocationClient, which uses it to run
     * its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
