package com.telvavan.app.lib.file;

import app.storage.StorageUtils;

import java.io.File;

/**
 * Files under the external storage root; paths are relative to it and start with "/", e.g.
 * RecordsPath.app_image_temp. The work is done by StorageUtils.
 */
public class FileManager {

    private static FileManager instance;

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public String getRootPath() {
        return StorageUtils.getInstance().getExternalRoot();
    }

    /**
     * Creates the parent folders of path; true when they exist afterwards.
     */
    public boolean checkParentAndCreate(String path) {
        return StorageUtils.getInstance().createParentDir(path);
    }

    /**
     * An empty file at path, replacing any existing one.
     */
    public File createNewFile(String path) {
        return StorageUtils.getInstance().createFile(path);
    }

    /**
     * The camera folder, ending with "/", so a file name can be appended.
     */
    public String getCameraPath() {
        return StorageUtils.getInstance().getCameraDir();
    }

    public boolean createCameraPath() {
        return StorageUtils.getInstance().createCameraDir();
    }
}
