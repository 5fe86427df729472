/*
 * Hands both shader sources straight to GpuFilter; it keeps no state and overrides no drawing step
 * of its own.
 */
package com.sohu.videoedit.gpuimage.pixel;

import com.sohu.videoedit.gpuimage.filter.GpuFilter;

/**
 * A filter with its own vertex and fragment shaders, drawn from the planar Y, U and V textures.
 */
public class FragmentFilter extends GpuFilter {

    public FragmentFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
