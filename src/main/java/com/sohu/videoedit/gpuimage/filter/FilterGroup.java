package com.sohu.videoedit.gpuimage.filter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Several filters drawn one after another over the same frame textures into the same target.
 * Each filter reads the YUV frame itself, so a later, opaque filter (e.g. mosaic and overlay)
 * paints over the output of an earlier one. The group has no program of its own.
 */
public class FilterGroup extends GpuFilter {
    private final List<GpuFilter> filters;

    public FilterGroup(List<GpuFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    /** Initializes the members that are not yet initialized (one may be shared with a group). */
    @Override
    public void onInit() {
        for (GpuFilter filter : filters) {
            if (!filter.isInitialized()) {
                filter.init();
            }
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GpuFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int[] textures, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        for (GpuFilter filter : filters) {
            filter.onDraw(textures, vertexBuffer, textureBuffer);
        }
    }

    @Override
    protected void onDestroy() {
        for (GpuFilter filter : filters) {
            if (filter.isInitialized()) {
                filter.destroy();
            }
        }
    }
}
