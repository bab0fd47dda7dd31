/*
 * Reads ints from a file through the reader base class, using an int view of its byte buffer that
 * initChild creates and releaseChild discards.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.bi.cube.engine.newio.NIOConstant;

import java.io.File;
import java.nio.IntBuffer;

public class IntNIOReader extends AbstractNIOReader <Integer>{
    private IntBuffer intBuffer;

    public IntNIOReader(File file) {
        super(file);
    }

    @Override
    protected Integer getValue(int position) {
        // The index counts ints: position 3 reads bytes 12 to 15 counted from the view's start.
        return intBuffer.get(position);
    }

    @Override
    protected long getPageStep() {
        return NIOConstant.INTEGER.PAGE_STEP;
    }

    @Override
    protected void releaseChild() {
        if (intBuffer != null) {
            // clear only resets position and limit without erasing data; nulling the field lets
            // the view be collected.
            intBuffer.clear();
            intBuffer = null;
        }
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
