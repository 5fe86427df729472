/*
 * Shows a wave view and a button that toggles a live audio loop: a worker thread reads 16-bit mono
 * samples from the microphone at 48 kHz, passes each block through a SoundTouch instance, and
 * writes every chunk it returns to a streaming AudioTrack. The volatile stop flag is the only link
 * between the UI thread and the worker. A click while stopped starts a thread, and a click while
 * running sets stop. The worker then leaves its loop, releases the recorder, stops the track and
 * restores the button label on the UI thread.
 */
package com.dralatec.bf8.videoedit.fragments;

import android.app.Fragment;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chalilayang.voicechanger.SoundTouch;
import com.dralatec.bf8.R;
import com.dralatec.bf8.videoedit.customview.WaveView;

public class WaveViewFragment extends Fragment {

    private static final String TAG = WaveViewFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final int mSampleRateInHz = 48000;
    private static final int mChannelOutputConfiguration = AudioFormat.CHANNEL_OUT_MONO;
    private static final int mChannelInputConfiguration = AudioFormat.CHANNEL_IN_MONO;
    /**
     * Passed where the AudioRecord and AudioTrack constructors expect an encoding; the sample
     * buffers are short arrays, one 16-bit value per mono sample.
     */
    private static int BIT_WIDTH = 2;

    private WaveView waveView;
    private View content;
    private Button btn;
    private AudioTrack audioTrack;
    private AudioRecord audioRecord;
    /**
     * Starts true so the first click launches the worker. The worker sets it false only after
     * recording has started, and a UI-thread write of true ends its loop; volatile makes that
     * write visible to the worker thread.
     */
    private volatile boolean stop = true;

    public static WaveViewFragment newInstance(String param1) {
        WaveViewFragment fragment = new WaveViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public WaveViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.fragment_wave_view, container, false);
        waveView = (WaveView) content.findViewById(R.id.wave_view);
        btn = (Button) content.findViewById(R.id.btn1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the shared flag: while stopped, start a new worker and show a busy
                // label; while running, only raise the flag and let the worker clean up.
                if (stop){
                    new Thread(recordRunnable).start();
                    btn.setText("...");
                } else {
                    stop = true;
                }
            }
        });
        return content;
    }


    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // The recorder's minimum buffer size is reused for the track, so both sides are sized
            // for the same rate, channel count and sample width.
            int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz,
                    mChannelInputConfiguration, BIT_WIDTH);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz,
                    mChannelOutputConfiguration, BIT_WIDTH, minBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz,
                    mChannelInputConfiguration, BIT_WIDTH, minBufferSize);
            short[] bufferedStreamAudio = new short[1024];
            audioRecord.startRecording();
            stop = false;
            SoundTouch soundTouch = getSoundTouch();
            // Each pass blocks in read for up to 1024 samples; a non-positive count is skipped and
            // the loop checks stop again.
            while (!stop) {
                int readLen = audioRecord.read(bufferedStreamAudio, 0,
                        1024);
                /* Write data into SoundTouch for processing. */
                if (readLen > 0) {
                    soundTouch.a(bufferedStreamAudio, readLen);
                    short[] temp = soundTouch.b();
                    // Calls b() repeatedly and writes every non-empty array to the track until it
                    // returns null or an empty array, so one input block may yield zero, one or
                    // several output chunks.
                    while (temp != null && temp.length > 0) {
                        Log.i(TAG, "run: temp " + temp.length);
                        audioTrack.write(temp, 0, temp.length);
                        temp = soundTouch.b();
                    }
                }
            }
            // Reached only after stop becomes true; the recorder is stopped and released, while
            // the track is stopped and its field cleared.
            soundTouch.c();
            audioRecord.stop();
            audioRecord.release();
            audioTrack.stop();
            audioTrack = null;
            // View changes must run on the UI thread, so the label reset is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn.setText(getString(R.string.sound));
                }
            });
        }
    };

    /**
     * Builds a fresh instance for each run, passing the 48 kHz sample rate and fixed values
     * through its one-letter setters; none of these values can be changed at runtime.
     */
    private SoundTouch getSoundTouch() {
        SoundTouch st = new SoundTouch();
        st.a(mSampleRateInHz);
        st.b(1);
        st.b(-6.0F);
        st.c(1.0F);
        st.a(1.0F);
        return st;
    }
}
