/*
 * Reads doubles from a file through the reader base class, using a double view of its byte buffer
 * that initChild builds and releaseChild drops.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.bi.cube.engine.newio.NIOConstant;

import java.io.File;
import java.nio.DoubleBuffer;

public class DoubleNIOReader extends AbstractNIOReader<Double> {
    private DoubleBuffer doubleBuffer;

    public DoubleNIOReader(File file) {
        super(file);
    }

    @Override
    protected Double getValue(int position) {
        // The index counts doubles, not bytes: position 3 reads bytes 24 to 31 counted from the
        // view's start.
        return doubleBuffer.get(position);
    }

    @Override
    protected long getPageStep() {
        return NIOConstant.DOUBLE.PAGE_STEP;
    }

    @Override
    protected void releaseChild() {
        if (doubleBuffer != null) {
            doubleBuffer.clear();
            doubleBuffer = null;
        }
    }

    @Override
    protected void initChild() {
        // Dereferences buffer, so it needs the base buffer already set; the view shares its bytes
        // and takes its byte order at this moment.
        doubleBuffer = buffer.asDoubleBuffer();
    }

    @Override
    protected long getPageModeValue() {
        return NIOConstant.DOUBLE.PAGE_MODE_TO_AND_VALUE;
    }
}
