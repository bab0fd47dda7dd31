/*
 * Reads single bytes from a file through the reader base class, taking each value straight from
 * its byte buffer and supplying the byte paging constants.
 */
package com.fr.bi.cube.engine.newio.read;

import com.fr.bi.cube.engine.newio.NIOConstant;

import java.io.File;

public class ByteNIOReader extends AbstractNIOReader <Byte>{

    public ByteNIOReader(File file) {
        super(file);
    }

    @Override
    protected Byte getValue(int position) {
        // Absolute get: position is a byte index, and the buffer's own position is left unmoved.
        return buffer.get(position);
    }

    @Override
    protected long getPageStep() {
        return NIOConstant.BYTE.PAGE_STEP;
    }

    @Override
    protected void releaseChild() {

    }

    @Override
    protected void initChild() {

    }

    @Override
    protected long getPageModeValue() {
        return NIOConstant.BYTE.PAGE_MODE_TO_AND_VALUE;
    }
}
