/*
 * Stores Long values by giving AbstractNIOWriter a long view of its byte buffer, the long page
 * step and mask from NIOConstant, and the per-value store; releaseChild drops the view.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.bi.cube.engine.newio.NIOConstant;

import java.io.File;
import java.nio.LongBuffer;

public class LongNIOWriter extends AbstractNIOWriter<Long> {
    private LongBuffer longBuffer;

    public LongNIOWriter(File file) {
        super(file);
    }

    @Override
    protected void addValue(int position, Long value) {
        // The value is unboxed, so it must not be null; position counts longs in the view, not
        // bytes.
        longBuffer.put(position, value);
    }

    @Override
    protected long getPageStep() {
        return NIOConstant.LONG.PAGE_STEP;
    }

    @Override
    protected void releaseChild() {
        longBuffer = null;
    }

    @Override
    protected void initChild() {
        longBuffer = buffer.asLongBuffer();
    }

    @Override
    protected long getPageModeValue() {
        return NIOConstant.LONG.PAGE_MODE_TO_AND_VALUE;
    }
}
