/*
 * Renders camera frames for a GLSurfaceView. The constructor creates an external OES texture
 * wrapped in a SurfaceTexture; onSurfaceCreated makes each new frame request a render through
 * TeaMediaCamera and builds the Preview; onDrawFrame latches the newest frame and hands the
 * texture and its transform to Preview.draw. Size and rotation calls are stored here and forwarded
 * to the Preview. The Preview exists only after onSurfaceCreated, so adjustImageRotation and
 * changePreview, which use mPreview without a null check, must come after that callback.
 */
package com.sohu.teamedialive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer{
	private static final String TAG = "TeaMediaGLRenderer";
    private static final boolean DEBUG_LOG = false;
    private Context mContext;
	protected Handler mHandler;
	private SurfaceTexture mSurfaceTexture;
	protected boolean mDebugFace = false;
	private Preview mPreview;
	protected int mScreenOrientation;
	protected boolean mIsFrontCamera = true;
	private RenderListener mListener;
	private int mPreviewWidth;
	private int mPreviewHeight;
	private final float[] mStMatrix = new float[16];
	private final float[] mMvpMatrix = new float[16];
	private int mTextureId = 100;

	public interface RenderListener{
		public void onReady(SurfaceTexture surface);
	}
	
	/**
	 * The GL calls here act on whichever EGL context is current on the calling thread; the texture
	 * clamps at its edges and uses nearest filtering.
	 */
	public GLRenderer(Context context){
		mContext = context;
        int textures[] = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    	mTextureId = textures[0];
    	mSurfaceTexture = new SurfaceTexture(mTextureId);
	}

	public SurfaceTexture getTexture(){
		return mSurfaceTexture;
	}

	@SuppressLint("WrongCall")
	@Override
	public void onDrawFrame(GL10 gl){
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// updateTexImage must run first so that getTransformMatrix returns the matrix for the
		// frame just latched into mTextureId.
		mSurfaceTexture.updateTexImage();
		mSurfaceTexture.getTransformMatrix(mStMatrix);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Resets Preview's texture coordinates to the defaults in resetTextureData before each
		// draw.
		mPreview.resetTextureData(mPreviewWidth, mPreviewHeight);
        Matrix.setIdentityM(mMvpMatrix, 0);

        // On this model, when TeaMediaCamera's camera position minus one is zero (position 1), the
        // MVP matrix is turned 180 degrees about the z axis before drawing.
        if(Build.MODEL.equals("Nexus 5X")) {
			int cameraPosition = TeaMediaCamera.getInstance().getCameraPosition() - 1;
        	if(cameraPosition == 0){
               Matrix.rotateM(mMvpMatrix, 0, -180, 0f, 0f, 1f);
			}
		}

		mPreview.setMatrix(mMvpMatrix, 0);
		mPreview.draw(mTextureId, mStMatrix);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height){
		Log.e(TAG, "onSurfaceChanged");
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		Matrix.setIdentityM(mMvpMatrix, 0);
		if(mPreview != null){
			mPreview.setMatrix(mMvpMatrix, 0);
		}
	}

	/**
	 * Fits the preview's aspect into the surface and centres it: ratioW is
	 * previewWidth/previewHeight, so a 640x480 preview (1.333) on a 1080x1920 surface takes the
	 * first branch and gets a 1080x1440 viewport at y=240.
	 */
	private void adjustViewPort(int maxWidth, int maxHeight) {
		float ratioW = (float) mPreviewWidth / mPreviewHeight;
		float outputWidth;
		float outputHeight;
		if (maxWidth < maxHeight) {
			outputWidth = maxWidth;
			outputHeight = outputWidth * ratioW;
			GLES20.glViewport(0, (int) ((maxHeight - outputHeight) / 2), (int) outputWidth, (int) outputHeight);
		} else {
			outputHeight = maxHeight;
			outputWidth = outputHeight * ratioW;
			GLES20.glViewport((int) ((maxWidth - outputWidth) / 2), 0, (int) outputWidth, (int) outputHeight);
		}
		Log.e(TAG, "setOutputSize: outputWidth:"+outputWidth+" outputHeight:"+outputHeight);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.e(TAG, "onSurfaceCreated");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Matrix.setIdentityM(mMvpMatrix, 0);
		// Rendering follows the camera: each frame that arrives asks TeaMediaCamera to request a
		// render.
		mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener(){
			public void onFrameAvailable(SurfaceTexture st){
				TeaMediaCamera.getInstance().requestRender();
			}
		});
		// Built with the size stored at this moment; later setPreviewSize calls reach the Preview
		// through its own setPreviewSize.
		mPreview = new Preview(mPreviewWidth, mPreviewHeight);
		mPreview.setMatrix(mMvpMatrix, 0);
	}

	public void initEngine(Context context) {
        mContext = context;
        // The no-argument Handler binds to the looper of the thread that calls initEngine.
        mHandler = new Handler();
    }

	public void adjustImageRotation(int cameraDegree) {
		mPreview.adjustImageRotation(cameraDegree);
	}

	public void setPreviewSize(int width, int height){
		mPreviewWidth = width;
		mPreviewHeight = height;
		if(mPreview != null){
			mPreview.setPreviewSize(mPreviewWidth, mPreviewHeight);
		}
	}

	public void setIsFront(boolean isFront) {
		mIsFrontCamera = isFront;
	}

	public void setScreenOrientation(int orientation) {
		mScreenOrientation = orientation;
	}

	public RenderListener getRenderListener(){
		return mListener;
	}

	public Preview getPreview(){
		return mPreview;
	}

	public void setRenderListener(RenderListener listener){
		mListener = listener;
	}

	public void onDestroy() {
		if (mPreview != null) {
			mPreview.onDestroy();
		}
	}

	public void changePreview(){
		mPreview.changePreview();
	}
}
