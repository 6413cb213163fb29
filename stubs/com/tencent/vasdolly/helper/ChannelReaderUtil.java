// Stand-in for VasDolly's ChannelReaderUtil (com.tencent.vasdolly.helper), which no registry serves: reads the packager's channel from the APK.
package com.tencent.vasdolly.helper;

import android.content.Context;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ChannelReaderUtil {
    private static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] V1_MAGIC = "ltlovezh".getBytes(StandardCharsets.US_ASCII);

    private ChannelReaderUtil() {
    }

    /** The channel in the APK Signing Block (v2 packaging) or at the end of the zip comment (v1); null if none or unreadable. */
    public static String getChannel(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (path == null) return null;
        try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
            String channel = fromSigningBlock(apk);
            if (channel == null) channel = fromComment(apk);
            return channel == null || channel.trim().isEmpty() ? null : channel.trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static String fromSigningBlock(RandomAccessFile apk) throws IOException {
        long eocd = findEocd(apk);
        if (eocd < 0) return null;
        apk.seek(eocd + 16);
        long cd = Integer.reverseBytes(apk.readInt()) & 0xffffffffL;
        if (cd < 32 || cd > eocd) return null;
        apk.seek(cd - 24);
        long size = Long.reverseBytes(apk.readLong());
        byte[] magic = new byte[16];
        apk.readFully(magic);
        if (!Arrays.equals(magic, SIG_BLOCK_MAGIC) || size < 24 || size > cd - 8) return null;
        long end = cd - 24;
        for (long pos = cd - size; pos + 12 <= end; ) {
            apk.seek(pos);
            long len = Long.reverseBytes(apk.readLong());
            if (len < 4 || len > end - pos - 8) return null;
            if (Integer.reverseBytes(apk.readInt()) == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[(int) (len - 4)];
                apk.readFully(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            pos += 8 + len;
        }
        return null;
    }

    private static long findEocd(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < 22) return -1;
        int tail = (int) Math.min(length, 22 + 0xffff);
        byte[] buf = new byte[tail];
        apk.seek(length - tail);
        apk.readFully(buf);
        for (int i = tail - 22; i >= 0; i--) {
            if (buf[i] == 0x50 && buf[i + 1] == 0x4b && buf[i + 2] == 0x05 && buf[i + 3] == 0x06
                    && ((buf[i + 20] & 0xff) | (buf[i + 21] & 0xff) << 8) == tail - i - 22) {
                return length - tail + i;
            }
        }
        return -1;
    }

    private static String fromComment(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < V1_MAGIC.length + 2) return null;
        byte[] magic = new byte[V1_MAGIC.length];
        apk.seek(length - V1_MAGIC.length);
        apk.readFully(magic);
        if (!Arrays.equals(magic, V1_MAGIC)) return null;
        apk.seek(length - V1_MAGIC.length - 2);
        int size = Short.reverseBytes(apk.readShort()) & 0xffff;
        if (size == 0 || size > length - V1_MAGIC.length - 2) return null;
        byte[] value = new byte[size];
        apk.seek(length - V1_MAGIC.length - 2 - size);
        apk.readFully(value);
        return new String(value, StandardCharsets.UTF_8);
    }
}
