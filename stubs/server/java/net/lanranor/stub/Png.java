package net.lanranor.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Small solid-colour PNG images made in code, the placeholder for every image the stand-in
 * server is asked for. The colour comes from the image name, so different names look different.
 */
final class Png {

    private static final int SIZE = 128;

    private Png() {
    }

    static byte[] forName(String name) {
        int h = name.hashCode();
        int r = 60 + ((h >>> 16) & 0xff) * 160 / 255;
        int g = 60 + ((h >>> 8) & 0xff) * 160 / 255;
        int b = 60 + (h & 0xff) * 160 / 255;
        // a skin advertisement is a header banner: wide and low
        if (name.contains("/skin-")) {
            return solid(SIZE * 3, SIZE, r, g, b);
        }
        return solid(SIZE, SIZE, r, g, b);
    }

    static byte[] solid(int width, int height, int r, int g, int b) {
        try {
            byte[] raw = new byte[height * (1 + width * 3)];
            int p = 0;
            for (int y = 0; y < height; y++) {
                raw[p++] = 0;
                for (int x = 0; x < width; x++) {
                    raw[p++] = (byte) r;
                    raw[p++] = (byte) g;
                    raw[p++] = (byte) b;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                z.write(buf, 0, n);
            }
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.writeByte(8);   // bit depth
            d.writeByte(2);   // colour type RGB
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
