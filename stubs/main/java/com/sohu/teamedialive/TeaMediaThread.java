// Stand-in for TeaMediaThread of the Sohu live-recording engine (which can't be had here). Plain:
// a worker that hands each queued PCM message to the engine's native entry
// TeaMediaAudioRecord.OnPcmData, as the synchronous path in TeaMediaAudioRecord does directly.
package com.sohu.teamedialive;

import java.util.concurrent.LinkedBlockingQueue;

public class TeaMediaThread {
    private final LinkedBlockingQueue<TeaMediaLiveMessage> queue = new LinkedBlockingQueue<TeaMediaLiveMessage>();
    private Thread worker = null;

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        TeaMediaLiveMessage msg = queue.take();
                        if (msg.type == 1) {
                            TeaMediaAudioRecord.OnPcmData(msg.buffer, msg.len, msg.pts);
                        }
                    }
                } catch (InterruptedException e) {
                    // stopSend
                }
            }
        }, "TeaMediaThread");
        worker.start();
    }

    public synchronized void stopSend() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        queue.clear();
    }

    public void sendData(TeaMediaLiveMessage msg) {
        queue.offer(msg);
    }
}
