/*
 * Reads longs from a file through the reader base class, using a long view of its byte buffer that
 * initChild creates and releaseChild discards.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.bi.cube.engine.newio.NIOConstant;

import java.io.File;
import java.nio.LongBuffer;

public class LongNIOReader extends AbstractNIOReader <Long>{
    private LongBuffer longBuffer;

    public LongNIOReader(File file) {
        super(file);
    }

    @Override
    protected Long getValue(int position) {
        // The index counts longs: position 3 reads bytes 24 to 31 counted from the view's start.
        return longBuffer.get(position);
    }

    @Override
    protected long getPageStep() {
        return NIOConstant.LONG.PAGE_STEP;
    }

    @Override
    protected void releaseChild() {
        if (longBuffer != null) {
            longBuffer.clear();
            longBuffer = null;
        }
    }

    @Override
    protected void initChild() {
        // Needs the base buffer set first; the view shares its content and keeps the byte order
        // that buffer has now.
        longBuffer = buffer.asLongBuffer();
    }

    @Override
    protected long getPageModeValue() {
        return NIOConstant.LONG.PAGE_MODE_TO_AND_VALUE;
    }
}
