/*
 * Creates, reads and writes files, logging I/O errors and turning them into false or null return
 * values. writeFile first calls ensureFile, so missing parent directories and the file itself
 * exist before the stream opens.
 */
package com.tencent.klevin.utils;

import com.tencent.klevin.base.log.ARMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    private static final String TAG = "KLEVINSDK_file";

    /**
     * 确保文件及其所在目录存在
     */
    public static boolean ensureFile(File file) {
        try {
            File parent = file.getParentFile();
            // Fails only when the parent is missing and mkdirs cannot create it. A null parent
            // means a bare file name, so there is nothing to create.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            ARMLog.e(TAG, "create file failed: " + file, e);
            return false;
        }
    }

    /**
     * 读取整个文件，文件不存在或读取失败时返回null
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized from file.length(), and the loop stops once it is full or the
            // stream ends. Only the bytes actually read are decoded, so a file that shrank
            // meanwhile yields a shorter string.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int length;
            while (offset < bytes.length && (length = fis.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += length;
            }
            return new String(bytes, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            ARMLog.e(TAG, "read file failed: " + file, e);
            return null;
        }
    }

    public static boolean writeFile(byte[] data, File file, boolean append) {
        if (!ensureFile(file)) {
            return false;
        }
        // With append false an existing file is truncated; with true, data is added at its end.
        try (FileOutputStream fos = new FileOutputStream(file, append)) {
            fos.write(data);
            fos.flush();
            return true;
        } catch (IOException e) {
            ARMLog.e(TAG, "write file failed: " + file, e);
            return false;
        }
    }
}
