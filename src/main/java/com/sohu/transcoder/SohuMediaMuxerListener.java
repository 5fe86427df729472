/*
 * Receives the muxing result with file size, the cut result and mux error codes from
 * SohuMediaMuxer.
 */
package com.sohu.transcoder;

public interface SohuMediaMuxerListener {
	public void onMuxCallback(boolean succ, int fileSize);

	public void onCutVideoCallback(boolean succ);
	
	public void onMuxError(int error);
}
