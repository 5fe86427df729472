/*
 * Copies the valid bytes of a codec output buffer (info.size bytes starting at info.offset) into a
 * new heap buffer. It also builds a matching BufferInfo whose offset is 0, because the copied
 * bytes start at index 0.
 */
package com.sohu.videoedit.data.entities;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class CodecBuffer {
    public MediaCodec.BufferInfo info;
    public ByteBuffer data;
    public CodecBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        int size = info.size;
        data = ByteBuffer.allocate(size);
        byte[] bytes = data.array();
        ((Buffer) buffer).position(info.offset);
        ((Buffer) buffer).limit(info.offset + size);
        // Leaves the source buffer's position at offset + size and its limit narrowed to that same
        // point after the call.
        buffer.get(bytes);
        this.info = new MediaCodec.BufferInfo();
        this.info.presentationTimeUs = info.presentationTimeUs;
        this.info.flags = info.flags;
        this.info.size = info.size;
        this.info.offset = 0;
    }
}
