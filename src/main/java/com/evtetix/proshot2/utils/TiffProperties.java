/*
 * Reads a TIFF header and its first image file directory to find the image's width and height.
 * getTiffDimensions checks the byte-order mark and the value 42, jumps to the first directory and
 * walks its 12-byte entries. It decodes tags 256 and 257 through readField and returns them
 * together with the offset just past the entries. forceRead refills the one shared 12-byte buffer
 * each time, and the file channel is rewound to 0 before returning.
 */
package com.evtetix.proshot2.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public final class TiffProperties {
    /**
     * -1 means not found, e.g. the width stays -1 when the directory has no tag 256.
     */
    private int width = -1;
    private int height = -1;
    private int position = -1;

    public TiffProperties(final int width, final int height, final int position) {
        this.width = width;
        this.height = height;
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public final static TiffProperties getTiffDimensions(FileInputStream inputStream) throws Exception {
        ReadableByteChannel channel = Channels.newChannel(inputStream);
        ByteBuffer buffer = ByteBuffer.allocate(12);
        TiffProperties.forceRead(channel, buffer, 8);
        byte byteOrderMark = buffer.get();
        // Both header bytes must match and be either "II" or "MM"
        if (byteOrderMark != buffer.get() || byteOrderMark != 'I' && byteOrderMark != 'M') {
            throw new IOException("Not a tiff file.");
        }
        // Set the endianness based on our value
        ByteOrder endian = ByteOrder.BIG_ENDIAN;
        if (byteOrderMark == 'I') {
            endian = ByteOrder.LITTLE_ENDIAN;
        }
        buffer.order(endian);
        // Read in the chosen byte order, right after the two mark bytes.
        if (buffer.getShort() != 42) {
            throw new IOException("Not a tiff file.");
        }
        int ifdOffset = buffer.getInt();
        // The 8 header bytes are already consumed, so an offset of 8 skips nothing.
        inputStream.skip(ifdOffset-8);
        TiffProperties.forceRead(channel, buffer, 2);
        int width = -1;
        int height = -1;
        int field;
        // Each entry is a tag (2 bytes), a type (2), a count (4) and a value slot (4).
        short count = buffer.getShort();
        int remaining = count;
        while (remaining > 0) {
            TiffProperties.forceRead(channel, buffer, 12);
            // The mask yields 0 to 65535, so tags above 32767 stay positive.
            field = (int)(buffer.getShort() & 0xFFFF);
            if (field < 0)
            {
                field += 32768;
            }
            switch (field) {
                case 256: {
                    width = TiffProperties.readField(buffer);
                    break;
                }
                case 257: {
                    height = TiffProperties.readField(buffer);
                    break;
                }
                case 166:
                {
                    // The value is discarded, but readField still throws if its count is not 1.
                    TiffProperties.readField(buffer);
                }
            }
            remaining--;
        }
        // Rewinds the underlying file so callers can read it again from the start.
        inputStream.getChannel().position(0);
        // An offset of 8 with 10 entries gives 128; the 2-byte entry count is not included.
        return new TiffProperties(width, height, ifdOffset + (count * 12));
    }

    private final static void forceRead(ReadableByteChannel in, ByteBuffer out,
                                        int quant) throws Exception {
        // Every call overwrites the buffer from index 0 and reads exactly quant bytes, which must
        // not exceed its capacity of 12.
        out.position(0);
        out.limit(quant);
        try {
            int i = 0;
            while (out.hasRemaining()) {
                in.read(out);
                // Throws when the position equals the number of earlier reads, e.g. when the first
                // read returns no bytes at end of file.
                if (out.position() == i)
                {
                    throw new Exception("something bad happened when trying to read the dng");
                }
                i += 1;
            }
            // Flips the buffer so the following get calls start at byte 0.
            out.flip();
        } catch(Exception e) {
            // Every failure, including the check above, becomes this same generic Exception, and
            // the original cause is dropped.
            throw new Exception("something bad happened when trying to read the dng");
        }
    }

    private final static int readField(ByteBuffer in) {
        // Follows the tag already read: the type, then a 4-byte count, with the value left in the
        // final slot.
        short format = in.getShort();
        if (in.getInt() != 1) {
            throw new RuntimeException("Expected a count of 1 for the given field.");
        }
        // Type 3 reads 2 bytes and type 4 reads 4; any other type returns the first value byte as
        // 0 to 255.
        switch(format) {
            case 3: return in.getShort();
            case 4: return in.getInt();
            default: return (((int)in.get())& 0xFF);
        }
    }
}
