/*
 * Captures microphone PCM on a background thread and hands each chunk on for encoding, optionally
 * playing it back to a wired headset. init picks the first sample rate the device accepts and
 * sizes the read buffer. start begins recording, launches the worker and registers a headset plug
 * receiver on the TeaMediaLive activity. stop undoes these steps but keeps the device, which
 * release frees. The worker reads chunks and manages the monitoring track from isHeadsetOn and
 * isRecord. It then stamps each copy with a time relative to baseTime and sends it to the callback
 * and to the media thread queue or the native sink.
 */
package com.sohu.teamedialive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.Date;

/**
 * 录音
 */
public class TeaMediaAudioRecord {
    /**
     * Monitoring playback track, created and released by the worker thread as the headset flag
     * changes.
     */
    private TeaAudioTrack audioTrack;
	// PCM callback.
	public interface PcmDataCallback {
		public int OnPcmData(byte[] buffer, long pts);
	}
    private int sampleRate = 0;
    private int channelNum = 0;
    private int bitRate = 0;
    private static TeaMediaAudioRecord instance = null;
    private AudioRecord mic = null;
    private long baseTime = 0;
	static int isOpenFile = 0;
	// Use fetch audio to queue from microphone.
    private Thread aworker;
    /**
     * Worker loop flag; set true before the thread starts and false in stop.
     */
    private boolean aloop;
    private byte[] abuffer;//PCM缓存
	// The callback
	PcmDataCallback callback = null;
	//audioTrack相关
    public boolean isInitAudioTrack;
	/**
	 * Read by the worker on every pass; set from AudioManager in start and through setHeadsetOn.
	 */
	public boolean isHeadsetOn;
	private BroadcastReceiver INSTANCE;
    private int audioFormat;
    private int times;
    private FileOutputStream fout;
	private final String TAG = "TeaMediaAudioRecord";
    private int audioSampleRate;
    private int channelConfig;
    /**
     * Gates headset monitoring: false after start, true after startRecord.
     */
    private boolean isRecord = false;

    /**
     * singleton
     * @return
     */
    public synchronized static TeaMediaAudioRecord getInstance() {
        if(instance == null)
            instance = new TeaMediaAudioRecord();
        return instance;
    }

    /**
     * 初始化
     *
     * @return
     */
    public int init() {
        // On failure the focus listener is told the audio device was denied, yet 0 is still
        // returned, so callers learn of it only through that listener or a later start returning
        // -1.
        if((mic = chooseAudioDevice()) == null) {
			Log.e(TAG, String.format("mic find device mode failed."));
			TeaMediaCamera.getInstance().mFocusListener.UseAudioDeviceDeny();
        }

        return 0;
    }

    /**
     * 释放
     *
     * @return
     */
    public int release() {
        if (mic != null) {
            mic.release();
            mic = null;
        }
        
        return 0;
    }

    /**
     * 开始工作
     *
     * @param baseTime
     * @return
     */
    public int start(long baseTime) {
        if(mic == null) {
            return -1;
        }
        // Monitoring stays off until startRecord, even if a headset is plugged in.
        isRecord = false;
        
        // For calc the pcm frame time.
        this.baseTime = baseTime;
        Log.e(TAG, String.format("start the mic in rate=%dHZ, channels=%d, format=%d", sampleRate, channelNum, bitRate));
        mic.startRecording();
        aworker = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAudioFromDevice();
            }
        });
        Log.e(TAG, "start audio worker thread.");
        // Set before the thread starts so the worker's loop condition holds on its first check.
        aloop = true;
        aworker.start();

		//初始化耳机插拔监听
		INSTANCE = new HeadSetPlugListenner();
		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Needs the activity set through TeaMediaLive.setActivity; stop unregisters this same
		// receiver.
		TeaMediaLive.getInstance().getActivity().registerReceiver(INSTANCE, bluetoothFilter);
		AudioManager audioManager = (AudioManager) TeaMediaLive.getInstance().getActivity().getSystemService(Activity.AUDIO_SERVICE);
        isHeadsetOn = audioManager.isWiredHeadsetOn();

        return 0;
    }

    /**
     * 开始录制
     */
    public void startRecord() {
        isRecord = true;
    }

    /**
     * 结束录制
     *
     * @return
     */
    public int stop(){
        if(mic == null) {
            return -1;
        }

		Log.e(TAG, "stop mic enter");
		//unregisterReceiver
		TeaMediaLive.getInstance().getActivity().unregisterReceiver(INSTANCE);

        // Clearing the flag and interrupting end the loop; join waits for the last read so
        // mic.stop does not overlap it.
        aloop = false;
        if (aworker != null) {
            aworker.interrupt();
            try {
                aworker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            aworker = null;
        }
        if (mic != null) {
            mic.setRecordPositionUpdateListener(null);
            // The device stays allocated for another start; release frees it.
            mic.stop();
        }
        
        Log.e(TAG, "stop mic exit");
        return 0;
    }
    
    /**
     * @return 获取音频数据
     */
    public AudioRecord chooseAudioDevice(){
    	// Rates are tried in this order with 16-bit stereo; the first one whose AudioRecord
    	// initialises is kept.
    	int[] sampleRates = new int[]{44100, 22050, 11025};//根据手机适配
    	for (int sampleRate : sampleRates) {
			this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			this.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		    int audioBits = (this.audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8;
		    int audioChannel = (channelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO) ? 1 : 2;
		    int audioBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

			audioBuffer *= 2;

            AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, audioBuffer);
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "initialize the mic failed.");
                continue;
            }

			this.sampleRate = sampleRate;
			// bitRate holds the AudioFormat encoding constant, not a bit rate, and getBitRate
			// returns that constant.
			this.bitRate = this.audioFormat;
			this.channelNum = audioChannel;
			this.mic = mic;
			// The device buffer is twice the minimum, but reads are capped at 4096 bytes, e.g. a
			// 7104-byte device buffer gives 4096-byte reads.
			this.abuffer = new byte[Math.min(4096, audioBuffer)];
			Log.e(TAG, String.format("mic open rate=%dHZ, channels=%d, bits=%d, buffer=%d/%d, state=%d",
					sampleRate, audioChannel, audioBits, audioBuffer, abuffer.length, mic.getState()));

            //设置采样率
            audioSampleRate = sampleRate;

			return mic;
        }
        
        // Reached only when no rate initialises; this returns the field, which is null unless a
        // previous device is still held.
        return mic;
    }

	//From device and encode
    private void fetchAudioFromDevice() {
        while (this.aloop && this.mic != null && !Thread.interrupted()) {
            int size = this.mic.read(this.abuffer, 0, this.abuffer.length);
            // A failed or empty read notifies the focus listener and ends the worker until the
            // next start.
            if (size <= 0) {
                Log.i(TAG, "audio ignore, no data to read.");
				TeaMediaCamera.getInstance().mFocusListener.UseAudioDeviceDeny();
                break;
            }

            //插入耳机
            if(isHeadsetOn && !isInitAudioTrack){
                // Created only while a headset is on and released on unplug, so at most one track
                // exists.
                audioTrack = new TeaAudioTrack(audioSampleRate,channelConfig,audioFormat);
                audioTrack.init();
                isInitAudioTrack = true;
            }

            //拔掉耳机
            if(!isHeadsetOn && isInitAudioTrack){
                isInitAudioTrack = false;
                audioTrack.release();
            }

            //播放耳返
            if(isHeadsetOn && isRecord && isInitAudioTrack){
                if(audioTrack != null)
                    audioTrack.playAudioTrack(abuffer,size);
            }

            //编码PCM
            byte[] pcm = new byte[size];
            // Copied because abuffer is overwritten by the next read while this chunk may still be
            // queued.
            System.arraycopy(this.abuffer, 0, pcm, 0, size);
            this.onGetPcmFrame(pcm);
        }
    }
    
    public int getSampleRate() {
        return this.sampleRate;
    }
    
    public int getChannelNum() {
        return this.channelNum;
    }
    
    public int getBitRate() {
    	return this.bitRate;
    }
    
	public void setCallback(PcmDataCallback callback) {
		this.callback = callback;
	}
	
	public static native void OnPcmData(byte[] buffer, int bufferSize, long pts);

    private void onGetPcmFrame(byte[] data) {
        // Calc the timestamp.
        long pts = ((new Date()).getTime()*1000 - this.baseTime);

		// pts is microseconds since baseTime, so baseTime must be in microseconds, and it is
		// divided by 1000 before delivery. For example, 40 ms after the base gives 40000, then 40.
		if (this.callback != null) {
			callback.OnPcmData(data, pts / 1000);
		}

		// Check sdk support how to send data.
		if(TeaMediaLive.getInstance().getAsyncEncode() ){
			// async ,send the msg to queue.
			TeaMediaLiveMessage msg = new TeaMediaLiveMessage();
			msg.type = 1;// PCM数据
			msg.buffer = data;
			msg.len = data.length;
			msg.pts = (pts / 1000);
			// TeaMediaLive.getAsyncEncode always returns true, so chunks go through the media
			// thread queue rather than the direct native call below.
			TeaMediaLive.getInstance().getMediaThread().sendData(msg);
		}else{
			// sync, send the msg immediatly.
			OnPcmData(data, data.length, pts / 1000);
		}

    }

	public void setHeadsetOn(boolean isHeadsetOn) {
		// The worker reads this on its next pass to create or release the monitoring track.
		this.isHeadsetOn = isHeadsetOn;
	}
}
