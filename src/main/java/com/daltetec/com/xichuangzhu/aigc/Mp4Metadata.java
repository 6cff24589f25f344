/*
 * Appends an AIGC description to an MP4 as a trailing top-level udta box, and detects it by
 * scanning the file's last 64 KiB. embedDescription first copies source to output when output is
 * missing, then appends the box. hasMarker looks for the ©des box type followed directly by the
 * {"AIGC": prefix. It therefore finds only descriptions that start with that prefix and lie near
 * the end of the file.
 */
package com.daltetec.com.xichuangzhu.aigc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * AIGC 隐式标识写入 MP4：在文件末尾追加一个顶层 udta 盒子，其中的 ©des 盒子存放描述 JSON
 * （AigcMetadata.buildDescriptionJson）。追加在末尾不移动已有数据，播放不受影响。
 */
final class Mp4Metadata {

    private static final byte[] DES = {(byte) 0xA9, 'd', 'e', 's'};
    private static final byte[] MARKER = "{\"AIGC\":".getBytes(StandardCharsets.UTF_8);
    /**
     * Only this many trailing bytes are searched, so a description box further from the end is not
     * found.
     */
    private static final int TAIL = 64 * 1024;

    private Mp4Metadata() {}

    /** 把描述写进 output；output 不存在时先从 source 复制。成功时返回 true。 */
    static boolean embedDescription(File source, File output, String descriptionJson) {
        if (output == null || descriptionJson == null) {
            return false;
        }
        try {
            // An existing output is appended to as it is, so a second call adds a second udta box.
            if (!output.exists()) {
                if (source == null || !source.exists()) {
                    return false;
                }
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            byte[] json = descriptionJson.getBytes(StandardCharsets.UTF_8);
            // Each box size counts its own 8-byte header (4-byte size plus 4-byte type). For
            // example, a 100-byte JSON gives desSize 108 and udtaSize 116.
            int desSize = 8 + json.length;
            int udtaSize = 8 + desSize;
            // Append mode leaves all existing bytes at their offsets.
            try (OutputStream out = new FileOutputStream(output, true)) {
                writeInt(out, udtaSize);
                out.write(new byte[]{'u', 'd', 't', 'a'});
                writeInt(out, desSize);
                out.write(DES);
                out.write(json);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 文件末尾是否带有 AIGC 描述。 */
    static boolean hasMarker(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long len = raf.length();
            int n = (int) Math.min(TAIL, len);
            byte[] tail = new byte[n];
            // For a file shorter than TAIL, n is the whole length and the seek goes to 0.
            raf.seek(len - n);
            raf.readFully(tail);
            // The loop stops where the four type bytes plus the whole marker would run past the
            // buffer, so startsWith never reads out of range.
            for (int i = 0; i + 4 + MARKER.length <= n; i++) {
                if (tail[i] == DES[0] && tail[i + 1] == DES[1] && tail[i + 2] == DES[2] && tail[i + 3] == DES[3]
                        && startsWith(tail, i + 4, MARKER)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean startsWith(byte[] data, int offset, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[offset + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes v as a big-endian 32-bit value, as MP4 box sizes require, e.g. 116 becomes 00 00 00
     * 74.
     */
    private static void writeInt(OutputStream out, int v) throws java.io.IOException {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
