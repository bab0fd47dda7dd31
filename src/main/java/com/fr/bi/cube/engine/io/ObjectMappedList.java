/*
 * Keeps serialized objects back to back in a file through a single read-write mapping that starts
 * at offset 0 and is enlarged in steps of pageSize. add serializes an object, records its length
 * in size_list and its start in index_list, and writes it at the buffer's position, remapping with
 * enough pages when it would cross the current page's end. get copies that byte range out of the
 * mapping and deserializes it. The two offset lists can be saved to and restored from side files
 * beside the data file, and clear and deleteFile release and remove everything.
 */
package com.fr.bi.cube.engine.io;

import com.fr.bi.cube.engine.index.IntList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.AbstractList;

/**
 * List of serialized objects stored in a memory-mapped file whose mapping
 * grows by whole pages of pageSize bytes, as many as needed, whenever an object does not fit in
 * the current page.
 */
public class ObjectMappedList extends AbstractList {

    /**
     * Suffixes added to the data file path for the side files holding index_list and size_list.
     */
    private static final String index_s = ".index.smpp";
    private static final String size_s = ".size.smpp";
    /**
     * add writes at its current position, while get reads by absolute index and leaves that
     * position alone.
     */
    protected MappedByteBuffer mapped_read_write;
    private int pageSize = 1024 * 1024;
    private FileChannel fc;
    private IntList size_list;
    private IntList index_list;
    private String filePath;
    /**
     * Number of pageSize pages the current mapping covers.
     */
    private int pageCount = 0;
    private static final int default_pageSize = 1024 * 1024;

    public ObjectMappedList(File file) {
        this(file, false);

    }

    public ObjectMappedList(File file, int size) {
        this(file, size, false);

    }

    public ObjectMappedList(File file, boolean isMappedWhole) {
        this(file, default_pageSize, isMappedWhole);

    }

    private ObjectMappedList(File file, int size, boolean isMappedWhole) {
        this.pageSize = size;
        filePath = file.getPath();
        this.size_list = new IntList();
        this.index_list = new IntList();
        // Seeds the first start offset so add can derive each next start from the last entry.
        this.index_list.add(0);
        try {
            // If the file can't be opened, the exception is only printed and fc stays null.
            fc = new RandomAccessFile(file, "rw").getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Whole-file mode maps the file's current length in one piece and leaves pageCount at 0.
        if (isMappedWhole) {
            try {
                mapped_read_write = this.fc.map(FileChannel.MapMode.READ_WRITE, 0, file.length());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            reInitMappedByteBuffer();
        }

    }

    /**
     * Unmaps the old buffer, then maps from offset 0 again with one more page than pageCount. The
     * new buffer's position is 0.
     */
    private void reInitMappedByteBuffer() {
        if (mapped_read_write != null) {
            mapped_read_write.clear();
            CubeUtils.un_map(mapped_read_write);
            mapped_read_write = null;
        }
        pageCount++;
        try {
            // Mapping past the file's end in READ_WRITE mode grows the file to pageSize *
            // pageCount bytes.
            mapped_read_write = this.fc.map(FileChannel.MapMode.READ_WRITE, 0, pageSize * pageCount);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean add(Object o) {
        ByteArrayOutputStream mem = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(mem);
            out.writeObject(o);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bytes = mem.toByteArray();
        int size = bytes.length;
        size_list.add(size);
        // last is the end of the previous data, which is where this object starts.
        int last = index_list.get(index_list.size() - 1);
        index_list.add(last + size);

        // last % pageSize is the start's offset within its page; e.g. with pageSize 256 and last
        // 200, 50 bytes fit (250) but 80 bytes (280) do not.
        if ((last % pageSize) + size < pageSize) {
            this.mapped_read_write.put(bytes);
        } else {
        	// remap to the page that holds the end of this element and continue writing at the end
        	// of the data
        	pageCount = (last + size) / pageSize;
        	// For last 200 and 80 bytes, pageCount becomes 280 / 256 = 1 and
        	// reInitMappedByteBuffer raises it to 2, mapping 512 bytes, more than the 280 needed.
        	reInitMappedByteBuffer();
        	// The fresh mapping starts at position 0, so it is moved to the object's start before
        	// writing.
        	mapped_read_write.position(last);
        	mapped_read_write.put(bytes);
        }
    	


        // The return value is false on every call, even after the object is stored.
        return false;
    }

    public Object get(int index) {
        int offset = index_list.get(index);
        int length = size_list.get(index);
        byte[] s = new byte[length];
        int i = 0;
        // Absolute get calls don't move the buffer position, so later adds still append in the
        // right place.
        for (int ci = offset, m = offset + length; ci < m; ci++) {
            s[i++] = mapped_read_write.get(ci);

        }
        // Stays an empty string if deserialization throws, since exceptions are only printed.
        Object result = "";

        ByteArrayInputStream mem = new ByteArrayInputStream(s);
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(mem);
            result = in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                mem.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes both offset lists as serialized objects to the two side files for deserializeList to
     * restore.
     */
    public void serializeList() {
        FileOutputStream fileOut;
        ObjectOutputStream out;
        try {
            fileOut = new FileOutputStream(filePath + index_s);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(this.index_list);
            out.flush();
            out.close();


            fileOut = new FileOutputStream(filePath + size_s);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(this.size_list);
            out.flush();

            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces index_list and size_list with the lists read from the side files; on failure the
     * exception is printed and any list not yet read keeps its previous value.
     */
    public void deserializeList() {
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {

            fileIn = new FileInputStream(filePath + index_s);
            in = new ObjectInputStream(fileIn);
            this.index_list = (IntList) in.readObject();
            in.close();
            fileIn.close();

            fileIn = new FileInputStream(filePath + size_s);
            in = new ObjectInputStream(fileIn);
            this.size_list = (IntList) in.readObject();


        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                fileIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    public int size() {
        // size_list holds one entry per stored object.
        return this.size_list.size();
    }

    /**
     * Unmaps the buffer, empties both lists and closes the channel, ignoring any close failure.
     */
    public void clear() {
        mapped_read_write.clear();
        CubeUtils.un_map(mapped_read_write);
        mapped_read_write = null;
        index_list.clear();
        size_list.clear();

        try {
            this.fc.close();
            this.fc = null;
        } catch (IOException e) {

        }


    }

    /**
     * Removes the data file and its two side files, skipping any that don't exist.
     */
    public void deleteFile() {
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
        f = new File(filePath + index_s);
        if (f.exists()) {
            f.delete();
        }
        f = new File(filePath + size_s);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Stores 1000 random Doubles with pageSize 256 so many adds trigger a remap, reads each back,
     * and prints true only if every one equals the value written.
     */
    public static void main(String[] args) {
        java.io.File f = new File("D:\\test.data");
        int total = 1000;
        ObjectMappedList mapped_list = new ObjectMappedList(f, 256);
        Double[] d_array = new Double[total];
        Double d = null;
        for (int i = 0; i < total; i++) {
            d = new Double(Math.random());
            d_array[i] = d;
            mapped_list.add(d);
        }
        boolean t = true;
        for (int i = 0; i < total; i++) {
            t = t && (mapped_list.get(i).equals(d_array[i]));
        }
        System.out.println(t);

    }

}
