/*
 * File helpers for external storage. Most paths are appended directly to the external storage root
 * string, so callers pass them starting with a separator. The helpers create directories and
 * files, open and read streams, and write bytes. Failures are printed, then reported as false,
 * null or an unchanged file, instead of being thrown.
 */
package app.storage;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StorageUtils {
    public static StorageUtils sInstance;

    public static StorageUtils getInstance() {
        if (sInstance == null) {
            sInstance = new StorageUtils();
        }
        return sInstance;
    }

    /**
     * dir is a file path under the root; only its parent directory is created. Returns true when
     * the parent already exists or mkdirs succeeds.
     */
    public boolean createParentDir(String dir) {
        File file = new File(getExternalRoot() + dir);
        File parent = file.getParentFile();
        // 如果父文件夹存在，不用建立文件夹
        if (parent.exists()) {
            return true;
        }
        // 建立父文件夹
        try {
            return parent.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the DCIM/Camera directory, including missing ancestors. Returns true if it already
     * exists as a directory.
     */
    public boolean createCameraDir() {
        File camera = new File(getCameraDir());
        if (camera.exists() && camera.isDirectory()) {
            return true;
        }
        return camera.mkdirs();
    }

    /**
     * Any existing file is deleted first, so the result is empty. The File is returned even if
     * creation failed.
     */
    public File createFile(String path) {
        File file = new File(getExternalRoot() + path);
        // 如果文件已存在，先删除
        if (file.exists()) {
            file.delete();
        }
        // 重新建立文件
        try {
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    public String getCameraDir() {
        // The trailing slash lets callers append a file name directly.
        return getDcimDir() + "/Camera/";
    }

    public String getDcimDir() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
    }

    public String getExternalRoot() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Returns null when the file is missing or cannot be opened. The caller closes the stream.
     */
    public InputStream openInputStream(String path) {
        File file = new File(getExternalRoot() + path);
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads one byte at a time until end of stream. Both streams are closed in every case, so the
     * caller must not reuse in. Returns null on a read error.
     */
    public byte[] readBytes(InputStream in) {
        int tmp;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            while ((tmp = in.read()) != -1) {
                out.write((byte) tmp);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                in.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * append true adds to the end of the file; false replaces its contents. Returns true only
     * after the bytes are written and flushed.
     */
    public boolean writeFile(String path, byte[] bytes, boolean append) {
        File file = new File(getExternalRoot() + path);
        try {
            // A new empty file is created only when the parent directory exists or can be made;
            // otherwise the stream constructor below opens the file itself.
            if (!file.exists() && createParentDir(path)) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file, append);
            try {
                fos.write(bytes);
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
