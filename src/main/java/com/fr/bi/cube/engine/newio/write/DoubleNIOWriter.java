/*
 * Stores Number values as doubles by giving AbstractNIOWriter a double view of its byte buffer,
 * the double page step and mask from NIOConstant, and the per-value store; releaseChild drops the
 * view.
 */
package com.fr.bi.cube.engine.newio.write;

import com.fr.bi.cube.engine.newio.NIOConstant;

import java.io.File;
import java.nio.DoubleBuffer;

public class DoubleNIOWriter extends AbstractNIOWriter<Number> {
    private DoubleBuffer doubleBuffer;

    public DoubleNIOWriter(File file) {
        super(file);
    }

    /**
     * Any number is stored as a double; null is stored as NaN.
     */
    @Override
    protected void addValue(int position, Number value) {
        doubleBuffer.put(position, value == null ? Double.NaN : value.doubleValue());
    }

    @Override
    protected long getPageStep() {
        return NIOConstant.DOUBLE.PAGE_STEP;
    }

    @Override
    protected void releaseChild() {
        doubleBuffer = null;
    }

    @Override
    protected void initChild() {
        // The view shares its content with buffer, so a put writes into that buffer; position
        // counts doubles in the view, not bytes.
        doubleBuffer = buffer.asDoubleBuffer();
    }

    @Override
    protected long getPageModeValue() {
        return NIOConstant.DOUBLE.PAGE_MODE_TO_AND_VALUE;
    }
}
