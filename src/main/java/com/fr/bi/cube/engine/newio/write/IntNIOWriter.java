/*
 * Stores Integer values by giving AbstractNIOWriter an int view of its byte buffer, the int page
 * step and mask from NIOConstant, and the per-value store; releaseChild drops the view.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.bi.cube.engine.newio.NIOConstant;

import java.io.File;
import java.nio.IntBuffer;

public class IntNIOWriter extends AbstractNIOWriter<Integer> {
    private IntBuffer intBuffer;

    public IntNIOWriter(File file) {
        super(file);
    }

    @Override
    protected void addValue(int position, Integer value) {
        // The value is unboxed, so it must not be null; position counts ints in the view, not
        // bytes.
        intBuffer.put(position, value);
    }

    @Override
    protected long getPageStep() {
        return NIOConstant.INTEGER.PAGE_STEP;
    }

    @Override
    protected void releaseChild() {
        intBuffer = null;
    }

    @Override
    protected void initChild() {
        intBuffer = buffer.asIntBuffer();
    }

    @Override
    protected long getPageModeValue() {
        return NIOConstant.INTEGER.PAGE_MODE_TO_AND_VALUE;
    }
}
