/*
 * Stores serialized objects as one logical byte stream, keeping the tail in an in-memory page and
 * appending each filled page to a cache file through a fresh memory mapping. add serializes an
 * object, copies its bytes into the page, flushes whenever the page fills, and records the
 * object's length and start offset. get uses those offsets to gather bytes from the mapped file,
 * the page, or both, then deserializes them. The page, the offset lists, total_size and the two
 * mappings are state that add and get share, and the file channel opens lazily on the first flush
 * or cached read.
 */
package com.fr.bi.cube.engine.io;

import com.fr.bi.cube.engine.index.IntList;
import com.fr.general.FRLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.AbstractList;

/**
 * List of serialized objects, buffered in an in-memory page that is flushed
 * to a memory-mapped cache file whenever it fills up.
 */
public class MappedByteBufferList extends AbstractList {
    private FileChannel fc;
    private File cacheFile = null;

    private MappedByteBuffer mapped_write;
    private MappedByteBuffer mapped_read;
    private int pageSize = 3 * 1024 * 1024 - 1;
    /**
     * Byte length of each serialized object, indexed by its position in the list.
     */
    private IntList size_array;
    /**
     * Start offset of each object in the logical stream, plus one trailing entry for the end of
     * the last one; e.g. sizes 5 and 8 give 0, 5, 13.
     */
    private IntList index_array;
    private byte[] page;
    /**
     * Next free slot in page, equal to the logical end offset minus total_size.
     */
    private int pageoffset = 0;
    /**
     * Bytes flushed to the cache file so far, always a whole number of pages; zero means every
     * object still lives in page.
     */
    private int total_size;
    private int count = 0;


    public MappedByteBufferList(File file, int pageSize) {
        this.pageSize = pageSize;
        this.page = new byte[pageSize];
        this.size_array = new IntList(2000);
        this.index_array = new IntList(2001);
        // Seeds the first start offset so add can derive each next start from the previous entry.
        this.index_array.add(0);
        cacheFile = file;
    }

    /**
     * Forces pending writes of the mapping to the file, then reaches the buffer's internal cleaner
     * by reflection and runs it so the mapping is released at once instead of at garbage
     * collection; reflection failures are logged, not thrown.
     */
    public static void un_map(final MappedByteBuffer mbb) {
        if (mbb == null) {
            return;
        }
        mbb.force();
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                try {
                    Method getCleanerMethod = mbb.getClass().getMethod("cleaner", new Class[0]);
                    getCleanerMethod.setAccessible(true);
                    Object cleaner = getCleanerMethod.invoke(mbb, new Object[0]);
                    if (cleaner != null) {
                        Method cleanMethod = cleaner.getClass().getMethod("clean", new Class[0]);
                        cleanMethod.setAccessible(true);
                        cleanMethod.invoke(cleaner, new Object[0]);
                        ((java.lang.ref.Reference) cleaner).clear();
                    }
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
                return null;
            }
        });
    }

    public boolean add(Object o) {
        try {
            // Each object gets its own ObjectOutputStream, so its bytes carry their own stream
            // header and get can deserialize them alone.
            ByteArrayOutputStream mem = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(mem);
            out.writeObject(o);
            byte[] bytes = mem.toByteArray();
            // Strict less-than sends an object that would exactly fill the page to the
            // byte-by-byte branch, so the full page is flushed at once.
            if (pageoffset + bytes.length < pageSize) {
                for (int i = 0; i < bytes.length; i++) {
                    page[pageoffset++] = bytes[i];
                }
            } else {
                // Copies byte by byte so a flush can happen mid-object; e.g. pageSize 10,
                // pageoffset 7, 5 bytes: three bytes fill slots 7 to 9, the page goes to the file,
                // and the last two land in slots 0 and 1, leaving pageoffset 2 and total_size 10.
                for (int i = 0; i < bytes.length; i++) {
                    page[pageoffset++] = bytes[i];
                    if (pageoffset >= pageSize) {
                        if (mapped_write != null) {
                            mapped_write.clear();
                            un_map(mapped_write);
                            mapped_write = null;
                        }
                        getFileChannel();
                        // Maps a pageSize region at the current end of the file, which grows it by
                        // one page, and copies the whole page into it.
                        this.mapped_write = fc.map(FileChannel.MapMode.READ_WRITE, fc.size(), pageSize);
                        this.mapped_write.put(page);
                        pageoffset = 0;
                        total_size += pageSize;
                        // The read mapping covers only the old total_size, so it is dropped and
                        // readWhenHasCache maps the larger file on the next get.
                        if (mapped_read != null) {
                            mapped_read.clear();
                            un_map(mapped_read);
                            mapped_read = null;
                        }

                    }
                }


            }
            size_array.add(count, bytes.length);
            // Next start is this start plus the length, counted in the logical stream regardless
            // of page boundaries.
            index_array.add(count + 1, index_array.get(count) + bytes.length);
            count++;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public Object get(int index) {
        try {
            byte s[] = new byte[size_array.get(index)];
            // maxIndex is one past the object's last logical byte.
            int maxIndex = index_array.get(index) + size_array.get(index);
            Object result;
            // With nothing flushed yet, logical offsets are the same as page indices.
            if (total_size == 0) {
                result = readWhenNoCache(index, maxIndex, s);
            } else {
                result = readWhenHasCache(index, maxIndex, s);
            }
            return result;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Object readWhenNoCache(int index, int maxIndex, byte[] s) throws IOException, ClassNotFoundException {
        Object result;
        int i = 0;
        for (int ci = index_array.get(index); ci < maxIndex; ci++) {
            s[i++] = page[ci];
        }

        ByteArrayInputStream mem = new ByteArrayInputStream(s);
        ObjectInputStream in = new ObjectInputStream(mem);

        result = in.readObject();
        return result;
    }

    /**
     * Gathers the bytes from the read-only mapping of flushed pages, from page, or from both,
     * depending on where the object's range falls relative to the file's end.
     */
    private Object readWhenHasCache(int index, int maxIndex, byte[] s) throws IOException, ClassNotFoundException {
        Object result;
        int i = 0;
        getFileChannel();
        // Mapped lazily over exactly the flushed bytes; add drops it after each flush.
        if (mapped_read == null) {
            mapped_read = fc.map(FileChannel.MapMode.READ_ONLY, 0, total_size);
        }
        if (maxIndex <= fc.size()) {
            for (int ci = index_array.get(index); ci < maxIndex; ci++) {
                s[i++] = mapped_read.get(ci);
            }
        } else if (maxIndex > total_size && index_array.get(index) < total_size) {
            // object spans the end of the mapped file and the start of the current page
            for (int ci = index_array.get(index); ci < fc.size(); ci++) {
                s[i++] = mapped_read.get(ci);
            }
            // The rest comes from page, shifted by total_size; e.g. pageSize 10 and an object
            // spanning 7 to 12 reads offsets 7 to 9 from the file, then page slots 0 and 1.
            for (int ci = total_size; ci < maxIndex; ci++) {
                s[i++] = page[ci - total_size];
            }
        } else {
            // The object lies wholly in the unflushed page.
            for (int ci = index_array.get(index); ci < maxIndex; ci++) {
                s[i++] = page[ci - total_size];
            }
        }


        ByteArrayInputStream mem = new ByteArrayInputStream(s);
        ObjectInputStream in = new ObjectInputStream(mem);

        result = in.readObject();
        return result;
    }

    /**
     * Opens the cache file read-write on first use, creating it if absent; an IOException becomes
     * a RuntimeException.
     */
    private FileChannel getFileChannel() {
        if (this.fc == null) {
            try {
                this.fc = new RandomAccessFile(this.cacheFile, "rw").getChannel();
            } catch (IOException e1) {
                throw new RuntimeException(e1);
            }
        }
        return fc;
    }

    public int size() {
        return count;
    }


    /**
     * Releases both mappings, closes the channel and drops page and size_array; count and
     * index_array are left as they are.
     */
    public void clear() {
        size_array = null;
        if (mapped_read != null) {
            mapped_read.clear();
            un_map(mapped_read);
            mapped_read = null;
        }
        if (mapped_write != null) {
            mapped_write.clear();
            un_map(mapped_write);
            mapped_write = null;
        }
        pageoffset = 0;

        if (fc != null) {
            try {
                fc.close();
                fc = null;

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        page = null;
    }

    /**
     * Runs clear when the garbage collector finalizes the list, so mappings and the channel get
     * released.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        clear();
    }
}
