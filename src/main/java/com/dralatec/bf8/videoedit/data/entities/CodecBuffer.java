/*
 * Copies one MediaCodec output chunk into its own heap buffer. The bytes from info.offset up to
 * offset plus size go into a new ByteBuffer, and a new BufferInfo keeps the time, flags and size
 * with offset reset to 0.
 */
package com.dralatec.bf8.videoedit.data.entities;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class CodecBuffer {
    public ByteBuffer data;
    public MediaCodec.BufferInfo info;

    public CodecBuffer(ByteBuffer src, MediaCodec.BufferInfo src_info) {

        int size = src_info.size;
        data = ByteBuffer.allocate(size);

        byte[] array = data.array();
        ((Buffer) src).position(src_info.offset);
        ((Buffer) src).limit(src_info.offset + size);
        src.get(array);

        info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = src_info.presentationTimeUs;
        info.flags = src_info.flags;
        info.size = src_info.size;
        info.offset = 0;
    }
}
