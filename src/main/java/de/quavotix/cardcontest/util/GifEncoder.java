/*
 * Encodes a sequence of Android bitmaps as a GIF stream: start writes the header, each addFrame
 * reads the pixels, and writeFrame builds a colour table, maps pixels to indices and writes the
 * descriptors. writeLzw then compresses the indices with variable-width LZW codes that writeCode
 * packs into bytes, and finish writes the trailer. The first frame's size and table become the
 * logical screen and the global table; later frames carry local tables. Calls go start, addFrame
 * repeatedly, finish, with setTransparent applying to frames added after it; I/O failures come
 * back as false.
 */
package de.quavotix.cardcontest.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes bitmaps as a GIF89a. Each frame gets a colour table of its distinct colours; when more
 * than 256 would be needed, low bits of each channel are dropped until they fit.
 */
public class GifEncoder {

    /**
     * Null before start and after finish; addFrame and finish refuse to write then.
     */
    private OutputStream out;
    private boolean firstFrame;
    private boolean hasTransparent;
    private int transparent;
    /**
     * Per-frame scratch shared by writeLzw and writeCode; writeLzw resets all three for each
     * frame.
     */
    private ByteArrayOutputStream data;
    private int bitBuffer;
    private int bitCount;

    /**
     * Pixels of this colour (alpha ignored) and fully transparent pixels become transparent.
     */
    public void setTransparent(int color) {
        // Alpha is masked off, so only RGB is compared later.
        transparent = color & 0xFFFFFF;
        hasTransparent = true;
    }

    public boolean start(OutputStream out) {
        this.out = out;
        firstFrame = true;
        try {
            // Nothing more is written until the first frame, whose size becomes the screen size.
            out.write("GIF89a".getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies packed ARGB ints row by row, with a stride of one row's width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            writeFrame(pixels, width, height);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            // 0x3B is the GIF trailer byte.
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Cleared even when writing fails, so later frames are refused; the stream itself is
            // not closed.
            out = null;
        }
    }

    private boolean isTransparent(int pixel) {
        // Either test alone is enough: alpha 0 with any RGB, or the chosen RGB with any alpha.
        return hasTransparent && ((pixel >>> 24) == 0 || (pixel & 0xFFFFFF) == transparent);
    }

    private void writeFrame(int[] pixels, int width, int height) throws IOException {
        // Index 0 is kept for the transparent colour.
        int first = hasTransparent ? 1 : 0;
        // Maps each masked colour to its table index, handed out in order of first appearance.
        Map<Integer, Integer> indexOf = new HashMap<>();
        int mask = 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            // Grows the map with each new colour; once the entries plus the reserved slot exceed
            // 256, one low bit per channel is dropped, the map is cleared and the scan restarts at
            // pixel 0 (i = -1, then i++). With transparency this leaves at most 255 colours.
            if (!isTransparent(pixels[i]) && indexOf.putIfAbsent(pixels[i] & mask, first + indexOf.size()) == null
                    && first + indexOf.size() > 256) {
                // The mask goes 0xFFFFFF, 0xFEFEFE, 0xFCFCFC, and so on, each step halving every
                // channel's distinct values.
                mask = (mask << 1) & 0xFEFEFE;
                indexOf.clear();
                i = -1;
            }
        }
        int bits = 1;
        // Smallest power of two that holds all entries, at least 2: six entries give bits 3 and
        // eight slots, and unused slots stay black.
        while (1 << bits < first + indexOf.size()) {
            bits++;
        }
        byte[] table = new byte[3 << bits];
        if (hasTransparent) {
            putColor(table, 0, transparent);
        }
        // With mask 0xFCFCFC the added offset is 0x010101, so a channel value of 0x40 is written
        // as 0x41.
        for (Map.Entry<Integer, Integer> entry : indexOf.entrySet()) {
            // A reduced colour is written as the middle of the colours it stands for.
            putColor(table, entry.getValue(), entry.getKey() | ((~mask & 0xFEFEFE) >> 1));
        }
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Indices stay below 256, so the byte cast keeps them; writeLzw reads them back with &
            // 0xFF.
            indices[i] = isTransparent(pixels[i]) ? 0 : (byte) (int) indexOf.get(pixels[i] & mask);
        }

        if (firstFrame) {
            writeShort(width);
            writeShort(height);
            // Global-table flag, then colour resolution and table size both as bits - 1: for bits
            // 3 this is 0x80 | 0x20 | 0x02 = 0xA2.
            out.write(0x80 | (bits - 1) << 4 | (bits - 1));
            // Background colour index 0 and no pixel aspect ratio.
            out.write(0);
            out.write(0);
            out.write(table);
        }
        if (hasTransparent) {
            // Graphic control extension: block size 4, flags 1 marking a transparent index, delay
            // 0, transparent index 0, then the block terminator.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 1, 0, 0, 0, 0});
        }
        // Image separator; the frame sits at position 0, 0.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        if (firstFrame) {
            // No local table, so the first frame uses the global table written above.
            out.write(0);
        } else {
            // Local-table flag plus size, followed by the frame's own table.
            out.write(0x80 | (bits - 1));
            out.write(table);
        }
        firstFrame = false;
        // GIF requires an LZW minimum code size of at least 2, so two-colour tables still use 2.
        writeLzw(indices, Math.max(2, bits));
    }

    private void writeLzw(byte[] indices, int minCodeSize) throws IOException {
        // For min 3, clear is 8, end of information is 9 and the first free code is 10.
        int clear = 1 << minCodeSize;
        int width = minCodeSize + 1;
        int next = clear + 2;
        Map<Integer, Integer> codes = new HashMap<>();
        data = new ByteArrayOutputStream();
        bitBuffer = 0;
        bitCount = 0;
        writeCode(clear, width);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            // prefix is below 4096 and k below 256, so prefix << 8 | k is a unique key for each
            // pair.
            Integer code = codes.get(prefix << 8 | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, width);
            // Codes stop at 4095, the 12-bit limit; at that point a clear is emitted and the
            // dictionary starts over instead of adding.
            if (next < 4096) {
                // The reader adds its entry one code later, so the width grows once the code
                // about to be added no longer fits.
                if (next >= 1 << width) {
                    width++;
                }
                codes.put(prefix << 8 | k, next++);
            } else {
                writeCode(clear, width);
                codes.clear();
                width = minCodeSize + 1;
                next = clear + 2;
            }
            prefix = k;
        }
        writeCode(prefix, width);
        // Same width rule as in the loop, capped at 12, applied before the end-of-information
        // code.
        if (next >= 1 << width && width < 12) {
            width++;
        }
        writeCode(clear + 1, width);
        if (bitCount > 0) {
            // Flushes the last partial byte, whose unused high bits are zero.
            data.write(bitBuffer);
        }

        out.write(minCodeSize);
        byte[] bytes = data.toByteArray();
        // Data goes out in sub-blocks of at most 255 bytes, each preceded by its length: 600 bytes
        // become 255, 255 and 90, then the terminating 0.
        for (int at = 0; at < bytes.length; at += 255) {
            int length = Math.min(255, bytes.length - at);
            out.write(length);
            out.write(bytes, at, length);
        }
        out.write(0);
    }

    private void writeCode(int code, int width) {
        // Codes are packed least significant bit first; at most 7 bits remain after each call, so
        // adding up to 12 more always fits in the int.
        bitBuffer |= code << bitCount;
        bitCount += width;
        while (bitCount >= 8) {
            data.write(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private static void putColor(byte[] table, int index, int rgb) {
        // Stores red, green and blue at index * 3; each byte cast keeps only the low 8 bits.
        table[index * 3] = (byte) (rgb >> 16);
        table[index * 3 + 1] = (byte) (rgb >> 8);
        table[index * 3 + 2] = (byte) rgb;
    }

    private void writeShort(int value) throws IOException {
        // GIF stores 16-bit values low byte first.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
