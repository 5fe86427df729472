/*
 * Draws a camera frame held in an external OES texture as a full-screen quad. The constructor
 * fills a four-vertex position buffer and a texture-coordinate buffer, then compiles the
 * vertexTex/fragTex program whose locations draw binds later. draw loads the frame transform and
 * the MVP matrix stored by setMatrix. adjustImageRotation and setMirrorMode write rotated or
 * mirrored coordinate tables, and setPreviewSize allocates RGB or planar YUV buffers and textures
 * depending on the static isRenderYuvBuffer flag. The mirror and beauty flags are static and
 * shared by every instance.
 */
package com.sohu.teamedialive;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Queue;

public class Preview{
	private static final String TAG = "TeaMediaPreview";
	private static final boolean DEBUG = false;

	/**
	 * FLOAT_SZ is 4 bytes, so VERTEX_STRIDE of 8 bytes spans one vertex of two floats.
	 */
	private static final int FLOAT_SZ = Float.SIZE / 8;
	private static final int VERTEX_NUM = 4;
	private static final int VERTEX_SZ = VERTEX_NUM * 2;
	private static final int COORDS_PER_VERTEX = 2;
	private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;
	private Context mContext;
	private String mFragmentShader;
	protected ByteBuffer mGLRgbBuffer;
	protected Bitmap mPreviewBitmap;
	private FloatBuffer mTextureBuffer;
	private FloatBuffer mVertexBuffer;
	int maPositionHandle;
	int maTexCoorHandle;
	int muMVPMatrixLoc;
	int muTexMatrixLoc;
	private int mProgramId;
	private int mTextureHandle;
	protected ByteBuffer mGLYBuffer;
	protected ByteBuffer mGLUBuffer;
	protected ByteBuffer mGLVBuffer;
	/**
	 * -1 marks a texture not yet created; setPreviewSize passes the current id to OpenGlUtils and
	 * stores the id it returns.
	 */
	private int mTextureId = -1;  // rgb-texture
	private int mTextureYId = -1;
	private int mTextureUId = -1;
	private int mTextureVId = -1;
	private int mExternalTextureId = -1;
    private int mWidthOffsetHandle;
    private int mHeightOffsetHandle;

	private int mPreviewWidth;
	private int mPreviewHeight;
	private int mOutputWidth = 480;
	private int mOutputHeight = 640;
	private int mVertexHandle;
	private final float[] mMvpMatrix = new float[16];
	private long mStartTime;
	/**
	 * Samples the external texture at the coordinate passed on by vertexTex, which transforms each
	 * coordinate by uTexMatrix and each position by uMVPMatrix.
	 */
	private static final String fragTex = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "uniform samplerExternalOES sTexture;\n"
			+ "varying highp vec2 vTextureCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
			+ "}";
	private static final String vertexTex = "uniform mat4 uMVPMatrix;\n"
			+ "uniform mat4 uTexMatrix;\n"
			+ "attribute highp vec4 aPosition;\n"
			+ "attribute highp vec4 aTextureCoord;\n"
			+ "varying highp vec2 vTextureCoord;\n"
			+ "\n"
			+ "void main() {\n"
			+ "\tgl_Position = uMVPMatrix * aPosition;\n"
			+ "\tvTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
			+ "}\n";

	private static boolean mIsShowBeautyFace = true;
	private static boolean mIsMirrorMode = false;
	public static boolean isRenderYuvBuffer = false;
	public static boolean willDraw = false;

	private String mVertexShader = "" +
    "attribute vec4 position;\n" +
    "attribute vec2 inputTexture;\n" +
    "varying vec2 textureCoordinate;" +
    "" +
    "void main(){\n" +
    "gl_Position = position;\n" +
    "textureCoordinate = inputTexture;\n" +
    "}\n";
    
	/**
	 * Reads one channel from each plane, centres U and V by subtracting 0.5, then applies the
	 * column-major matrix: R = Y + 1.13983V, G = Y - 0.39465U - 0.58060V, B = Y + 2.03211U.
	 */
	private String yuvFragmentShader = "" +
	"uniform sampler2D SamplerY;\n" +
	"uniform sampler2D SamplerU;\n" +
	"uniform sampler2D SamplerV;\n" +
	"varying lowp vec2 textureCoordinate;\n" +
	"" +
	"void main(void) {\n" +
	   "mediump vec3 yuv;\n" +
	   "lowp vec3 rgb;\n" +
	   "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
	   "yuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
	   "yuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;\n" +
	   "rgb = mat3(1,       1,          1,\n" +
				  "0,       -0.39465,   2.03211,\n" +
				  "1.13983, -0.58060,   0) * yuv;\n" +
	  "gl_FragColor = vec4(rgb, 1);\n" +
	"}\n";
    
	/**
	 * Mixes the base and mask textures in equal halves.
	 */
	private String rgbFragmentShader = "" +
	"precision mediump float;\n" +
	"varying vec2 textureCoordinate;\n" +
	"uniform sampler2D inputTexture;\n" +
	"uniform sampler2D inputTextureMask;\n" +
	"" +
	"void main() {\n" +
	   "vec4 base = texture2D(inputTexture, textureCoordinate);\n" +
       "vec4 mask = texture2D(inputTextureMask, textureCoordinate);\n" +
	   "gl_FragColor = base*0.5 + mask*0.5;\n" +
    "}\n";

	public Preview(int width, int height){
		resetVertexData();
		resetTextureData(width, height);
		initShader();
		Matrix.setIdentityM(mMvpMatrix, 0);
	}

    /**
     * Six coordinates laid out as two triangles; the mirror table below is this table with each y
     * replaced by 1 - y.
     */
    private final float mTexturePoints270[] = { 
    		0.0f, 1.0f,
	        1.0f, 1.0f,
	    	1.0f, 0.0f,
	        0.0f, 1.0f,
	        1.0f, 0.0f,
	        0.0f, 0.0f,
    };
    
    private final float mTexturePoints270Mirror[] = { 
    		0.0f, 0.0f,
	        1.0f, 0.0f,
	    	1.0f, 1.0f,
	        0.0f, 0.0f,
	        1.0f, 1.0f,
	        0.0f, 1.0f,
    };
    
	/**
	 * This table is the 270 table with each x replaced by 1 - x.
	 */
	private final float mTexturePoints90[] = { 
	        1.0f, 1.0f,
	        0.0f, 1.0f,
	        0.0f, 0.0f,
	        1.0f, 1.0f,
	        0.0f, 0.0f,
	        1.0f, 0.0f
	};

    private final float mVertexPoints[]  = {
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f
    };
    private int currentRotation;
    private final String LOGPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/facebeauty.log";
    FileOutputStream mOutStream = null;
	/**
	 * Also overwrites mPreviewWidth and mPreviewHeight, which setPreviewSize compares against.
	 * Each call allocates a new direct buffer holding the defaults (0,1),(0,0),(1,1),(1,0).
	 */
	public void resetTextureData(int width, int height){
        mPreviewWidth = width;
        mPreviewHeight = height;
		final float vtmp[] = new float[] { 
		        0.0f, 1.0f,
		        0.0f, 0.0f,
		        1.0f, 1.0f,
		        1.0f, 0.0f
		};

		// GL reads this memory directly, so the buffer is direct and uses native byte order; 4
		// bytes per float gives 32 bytes for eight values.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vtmp.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = vbb.asFloatBuffer();
		mTextureBuffer.put(vtmp);
		mTextureBuffer.position(0);
	}

	public void initShader(){
		mProgramId = ShaderUtil.createProgram(vertexTex, fragTex);
		maPositionHandle = GLES20.glGetAttribLocation(mProgramId, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgramId, "aTextureCoord");
		muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramId, "uMVPMatrix"); 
		muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramId, "uTexMatrix"); 
	}
	
	public void resetVertexData(){
		// Read as a strip, these positions pair by index with the defaults in resetTextureData:
		// (1,1) with (0,1), (-1,1) with (0,0), (1,-1) with (1,1), (-1,-1) with (1,0).
		final float vtmp[] = { 
				1.0f, 1.0f,
				-1.0f, 1.0f,
				1.0f, -1.0f,
				-1.0f, -1.0f
		};

		ByteBuffer vbb = ByteBuffer.allocateDirect(vtmp.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vtmp);
		mVertexBuffer.position(0);
	}
	
	/**
	 * A null matrix leaves uTexMatrix at whatever the program last held. Both attributes are read
	 * from the start of their buffers with an 8-byte stride and drawn as a four-vertex triangle
	 * strip; afterwards the external texture is unbound and the program released.
	 */
	public void draw(int textureId, float[] matrix) {  
	    GLES20.glUseProgram(mProgramId);
	    if (matrix != null) {
	        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, matrix, 0);
	    }
	    GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMvpMatrix, 0);
	    GLES20.glVertexAttribPointer(maPositionHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertexBuffer);
	    GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mTextureBuffer);
	    GLES20.glEnableVertexAttribArray(maPositionHandle);
	    GLES20.glEnableVertexAttribArray(maTexCoorHandle);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
	    GLES20.glUseProgram(0);
	}

	/**
	 * Only 90 and 270 change the coordinates and currentRotation; any other degree leaves both
	 * alone and only rewinds the buffer for the next draw.
	 */
	public void adjustImageRotation(int cameraDegree) {
		switch (cameraDegree) {
			case 90:
				currentRotation = 90;
				putTexturePoints(mTexturePoints90);
				break;
			case 270:
				currentRotation = 270;
				if(mIsMirrorMode){
					putTexturePoints(mTexturePoints270Mirror);
				} else{
					putTexturePoints(mTexturePoints270);
				}
				break;
			default:
				break;
		}
		mTextureBuffer.position(0);
	}

	/**
	 * Grows the buffer when the table is longer than it: the default buffer holds 8 floats, so the
	 * first 12-float table allocates 48 bytes. put leaves the position at the end, which is why
	 * adjustImageRotation rewinds it.
	 */
	private void putTexturePoints(float[] points) {
		if (mTextureBuffer.capacity() < points.length) {
			ByteBuffer bb = ByteBuffer.allocateDirect(points.length * FLOAT_SZ);
			bb.order(ByteOrder.nativeOrder());
			mTextureBuffer = bb.asFloatBuffer();
		}
		mTextureBuffer.position(0);
		mTextureBuffer.put(points);
	}

    private void initBuffers() {
    	ByteBuffer colorBuffer = ByteBuffer.allocateDirect(mTexturePoints270.length * 4);
    	colorBuffer.order(ByteOrder.nativeOrder());
    	mTextureBuffer = colorBuffer.asFloatBuffer();

    	ByteBuffer textureVerticesBuffer = ByteBuffer.allocateDirect(mVertexPoints.length * 4);
    	textureVerticesBuffer.order(ByteOrder.nativeOrder());
    	
    	mVertexBuffer = textureVerticesBuffer.asFloatBuffer();
    	mVertexBuffer.put(mVertexPoints);
    	mVertexBuffer.position(0);

    	// The static isRenderYuvBuffer picks the blended RGB shader or the YUV conversion shader;
    	// both pair with the pass-through vertex shader.
    	if(!isRenderYuvBuffer){
    		mFragmentShader = rgbFragmentShader;
		} else {
    		mFragmentShader = yuvFragmentShader;
		}

		mProgramId = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
        mTextureHandle = GLES20.glGetAttribLocation(mProgramId, "inputTexture");
        mVertexHandle = GLES20.glGetAttribLocation(mProgramId, "position");

        initTexelOffsets();
    }
    
    protected void initTexelOffsets() {
        getHorizontalTexelOffsetRatio();
        mWidthOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureWidthOffset");
        mHeightOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureHeightOffset");
    }
    
	public float getVerticalTexelOffsetRatio() {
		return 1.0f;
	}

	public float getHorizontalTexelOffsetRatio() {
		return 1.0f;
	}

	/**
	 * Holds the queue's lock while draining it in poll order; because Java monitors are reentrant,
	 * a runnable that adds to the same queue on this thread has that addition run in the same
	 * loop.
	 */
	private void runAll(Queue<Runnable> queue) {
	    synchronized (queue) {
	      while (!queue.isEmpty()) {
	        queue.poll().run();
	      }
	    }
	}

	public void setPreviewSize(int width, int height) {
		// Reallocates when mGLRgbBuffer is null or either dimension differs from the stored size.
		if (mGLRgbBuffer == null
				|| mPreviewWidth != width || mPreviewHeight != height) {
			mPreviewWidth = width;
			mPreviewHeight = height;

			if (!isRenderYuvBuffer) {
                // RGBA takes 4 bytes per pixel, so 640x480 needs 1,228,800 bytes.
                mGLRgbBuffer = ByteBuffer.allocate(width * height * 4);
                mTextureId = OpenGlUtils.loadTexture(mGLRgbBuffer, width, height, mTextureId);
			} else {
                // The Y plane is full size and U and V are half width and half height, so 640x480
                // gives 307,200 bytes of Y and 76,800 each of U and V.
                mGLYBuffer = ByteBuffer.allocate(width * height);
                mGLUBuffer = ByteBuffer.allocate(width * height / 4);
                mGLVBuffer = ByteBuffer.allocate(width * height / 4);

                mTextureYId = OpenGlUtils.loadYUVTexture(mGLYBuffer, width, height, mTextureYId);
                mTextureUId = OpenGlUtils.loadYUVTexture(mGLUBuffer, width / 2, height / 2, mTextureUId);
                mTextureVId = OpenGlUtils.loadYUVTexture(mGLVBuffer, width / 2, height / 2, mTextureVId);
			}
		}
	}

	public int getTextureId() {
		return mTextureId;
	}
	
	public int getTextureYId() {
		return mTextureYId;
	}

	public int getTextureUId() {
		return mTextureUId;
	}
	
	public int getTextureVId() {
		return mTextureVId;
	}

	public int getExternalTextureId() {
		return mExternalTextureId;
	}

	public int getProgramId() {
		return mProgramId;
	}

	public void onDestroy() {}

	/**
	 * Recycles the old bitmap before replacing it when the size differs, and keeps it when the
	 * size matches.
	 */
	private void initPreviewBitmapIfNeed(int width, int height) {
		if (mPreviewBitmap == null
				|| mPreviewBitmap.getWidth() != width || mPreviewBitmap.getHeight() != height) {
			if (mPreviewBitmap != null) {
				mPreviewBitmap.recycle();
			}
			mPreviewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
	}

	public void changePreview(){
		mIsShowBeautyFace = !mIsShowBeautyFace;
	}
	
	public static void setIsShowBeautyFace(boolean isShowBeautyFace){
		mIsShowBeautyFace = isShowBeautyFace;
	} 
    
	/**
	 * Unlike setMirrorMode, this static setter rewrites no coordinates; the flag takes effect at
	 * the next adjustImageRotation call.
	 */
	public static void setIsMirrorMode(boolean isMirrorMode){
		mIsMirrorMode = isMirrorMode;
		
	} 

	/**
	 * Reapplies the last rotation so the change shows at once; if no 90 or 270 call has happened,
	 * currentRotation is 0 and nothing is rewritten.
	 */
	public void setMirrorMode(boolean isMirrorMode) {
		mIsMirrorMode = isMirrorMode;
		adjustImageRotation(currentRotation);
	}

	/**
	 * Copies 16 floats starting at offset; a null matrix, or one shorter than offset plus 16,
	 * resets to identity, so offset 4 needs at least 20 elements.
	 */
	public void setMatrix(float[] matrix, int offset) {
        if (matrix == null || matrix.length < 16 + offset) {
            Matrix.setIdentityM(mMvpMatrix, 0);
        } else {
            System.arraycopy(matrix, offset, mMvpMatrix, 0, 16);
        }
    }
}
