/*
 * Supplies a gzip step for the codec chain as one shared instance, where encode compresses and
 * decode decompresses entirely in memory. An IOException is logged and gives a null result.
 */
package xyz.calretra.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import xyz.calretra.common.v2.encrypt.impl.IBaseEncrypt;
import xyz.calretra.common.v2.log.SDKLog;

public class GzipEncrypt implements IBaseEncrypt {
    private GzipEncrypt() {
        // The holder builds the instance while its field is still null; any later construction
        // finds it set and throws.
        if (InstanceHolder.instance != null) {
            throw new RuntimeException("Singleton ...");
        }
    }

    public static GzipEncrypt getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        private static GzipEncrypt instance = new GzipEncrypt();

        public static GzipEncrypt getInstance() {
            return instance;
        }
    }

    @Override
    public byte[] encode(byte[] content) {
        // compress() already logs its IO failures and returns null
        return compress(content);
    }


    @Override
    public byte[] decode(byte[] content) {
        // decompress() already logs its IO failures and returns null
        return decompress(content);
    }


    /**
     * Close failures are only logged, so cleanup in finally cannot replace a return value.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                SDKLog.stack(e);
            }
        }
    }

    public static byte[] compress(byte[] buffer) {
        GZIPOutputStream zos = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            zos = new GZIPOutputStream(bos);
            zos.write(buffer);
            // Closing before toByteArray writes the remaining compressed data and the gzip trailer
            // into bos; the second close in finally has no further effect.
            zos.close();
            buffer = bos.toByteArray();
            return buffer;
        } catch (IOException e) {
            SDKLog.stack(e);
        } finally {
            closeQuietly(zos);
            closeQuietly(bos);
        }

        return null;

    }


    public static byte[] decompress(byte[] compressed) {
        GZIPInputStream gzipin = null;
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();

            bis = new ByteArrayInputStream(compressed);
            gzipin = new GZIPInputStream(bis);

            int read = 0;
            byte[] buffer = new byte[2 * 1024];
            // Copies in 2 KiB chunks until read returns -1. Input without a gzip header already
            // throws an IOException in the constructor, which leads to null.
            while ((read = gzipin.read(buffer)) >= 0) {
                bos.write(buffer, 0, read);
            }

            return bos.toByteArray();
        } catch (IOException e) {
            SDKLog.stack(e);
        } finally {
            closeQuietly(gzipin);
            closeQuietly(bis);
            closeQuietly(bos);
        }
        return null;
    }

}
