/*
 * Writes long, double, int and byte columns with the page-based writers and reads them back. Rows
 * sit around the first page boundary, and one byte sits past 2^31 so that a part file is needed.
 * Writers are saved or cleared before readers open the same files. The byte reader's delete must
 * remove the base file and its part file together.
 */
package com.fr.bi.cube.engine.newio;

import com.fr.bi.cube.engine.newio.read.ByteNIOReader;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.read.IntNIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;
import com.fr.bi.cube.engine.newio.write.ByteNIOWriter;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.cube.engine.newio.write.IntNIOWriter;
import com.fr.bi.cube.engine.newio.write.LongNIOWriter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NIOPageTest {

    @TempDir
    File dir;

    @Test
    void columnsReadBackAcrossPageBoundary() {
        long lastOfPage = (1L << NIOConstant.LONG.PAGE_STEP) - 1;
        LongNIOWriter longs = new LongNIOWriter(new File(dir, "long.fcube"));
        DoubleNIOWriter doubles = new DoubleNIOWriter(new File(dir, "double.fcube"));
        IntNIOWriter ints = new IntNIOWriter(new File(dir, "int.fcube"));
        // Four rows, two on each side of the boundary: lastOfPage - 1 and lastOfPage on the first
        // page, the next two on the second.
        for (long i = lastOfPage - 1; i <= lastOfPage + 2; i++) {
            longs.add(i, i * 1000);
            // The null written at lastOfPage + 1 must read back as NaN; the other rows store their
            // own row number.
            doubles.add(i, i == lastOfPage + 1 ? null : Integer.valueOf((int) i));
            // Ints go to position 2 * i with value -i, so their positions differ from those of the
            // long and double rows.
            ints.add(2 * i, (int) -i);
        }
        longs.save();
        doubles.save();
        ints.save();
        longs.clear();
        doubles.clear();
        ints.clear();

        LongNIOReader longReader = new LongNIOReader(new File(dir, "long.fcube"));
        DoubleNIOReader doubleReader = new DoubleNIOReader(new File(dir, "double.fcube"));
        IntNIOReader intReader = new IntNIOReader(new File(dir, "int.fcube"));
        // Reading from the last row back checks each row by position rather than in write order.
        for (long i = lastOfPage + 2; i >= lastOfPage - 1; i--) {
            assertEquals(i * 1000, longReader.get(i).longValue());
            assertEquals(-i, intReader.get(2 * i).intValue());
        }
        assertEquals(lastOfPage, doubleReader.get(lastOfPage), 0);
        assertTrue(doubleReader.get(lastOfPage + 1).isNaN());
        assertEquals(lastOfPage + 2, doubleReader.get(lastOfPage + 2), 0);
        longReader.clear();
        intReader.clear();
        doubleReader.clear();
    }

    @Test
    void bytesPastTheFirstFileGoToAPartFile() {
        File base = new File(dir, "bytes.fcube");
        // 2^31 + 5 lies beyond the first file, so the writer must create the part file with the
        // suffix _1.
        long inSecondPart = (1L << 31) + 5;
        ByteNIOWriter writer = new ByteNIOWriter(base);
        writer.add(3, (byte) 7);
        writer.add(inSecondPart, (byte) -2);
        writer.clear();
        assertTrue(new File(base.getAbsolutePath() + "_1").exists());

        writer = new ByteNIOWriter(new File(dir, "ints.fcube"));
        // 258 needs more than one byte, so reading it back as an int checks that the whole value
        // was appended.
        writer.appendAnIntValue(258);
        // The byte 9 is added at the position getTotalSize reports, after the appended int.
        writer.add(writer.getTotalSize(), (byte) 9);
        assertEquals(258, writer.getAllWrittenBytesAsInts()[0]);
        writer.clear();

        ByteNIOReader reader = new ByteNIOReader(base);
        assertEquals(-2, reader.get(inSecondPart).byteValue());
        assertEquals(7, reader.get(3).byteValue());
        reader.delete();
        assertFalse(base.exists());
        assertFalse(new File(base.getAbsolutePath() + "_1").exists());
    }
}
