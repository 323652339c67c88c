/*
 * Static helpers that move whole files, assets and hashes between disk and strings. Every read
 * ends in readAll, which buffers the stream fully and always closes it. Writes close their stream
 * through close. No method throws; each prints the stack trace and returns null or nothing.
 */
package it.norrelin.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's one file helper: reads and writes whole text files (UTF-8), reads assets, gives the md5
 * of a stored file and makes a temporary image file for sharing. Failures are logged and reported as
 * null, so callers test the result instead of catching.
 */
public class IO
{
    /**
     * Used for every write and read, so text round-trips the same whatever the platform default
     * charset is.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Replaces the file's content with text. */
    public static void writeToFile(String text, File file)
    {
        OutputStream out = null;
        try {
            // Opening a FileOutputStream empties an existing file, so a write that fails later can
            // leave the file empty or partly written, with no signal to the caller.
            out = new FileOutputStream(file);
            out.write(text.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static void writeToFile(String text, String path)
    {
        writeToFile(text, new File(path));
    }

    /** The whole file as text, or null when it is missing or unreadable. */
    public static String readFromFile(File file)
    {
        // A directory or a missing file returns null before any stream is opened.
        if (file == null || !file.isFile()) return null;
        try {
            return new String(readAll(new FileInputStream(file)), UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readFromFile(String path)
    {
        return path == null ? null : readFromFile(new File(path));
    }

    /** The whole asset as text, or null when it can't be read. */
    public static String readFromAsset(Context context, String path)
    {
        try {
            // The asset stream is closed by readAll, also when reading fails.
            return new String(readAll(context.getAssets().open(path)), UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The md5 of the file's bytes as lower-case hex (as the server gives it), or null when there is no file. */
    public static String fileToMD5(String path)
    {
        if (path == null || !new File(path).isFile()) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The whole file is read into memory before hashing.
            byte[] digest = md.digest(readAll(new FileInputStream(path)));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff" and
                // never as a longer negative hex string; 16 bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A new empty file with this extension in the temporary folder (the app's cache), or null. */
    public static File createTempImageFile(String extension)
    {
        try {
            // createTempFile puts random characters between the "image" prefix and the extension,
            // and it uses ".tmp" when the extension is null.
            return File.createTempFile("image", extension);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Chunks of 8 KiB are read until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c)
    {
        // Null is accepted because writeToFile still passes out when the FileOutputStream could
        // not be opened.
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
