/*
 * Collects image files and writes them into one binary request body: a file count, then for each
 * file a length field, an extension field of width 16 and the raw bytes. getParamBody gives no
 * text body, so the bytes from getBodyStream are the whole payload. A failure while reading or
 * writing any file makes getBodyStream return null.
 */
package com.telvavan.app.lib.assigner.request;

import com.telvavan.app.lib.utils.WREncden;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <br> ClassName:   ImageUploadTask
 * <br> Description: 上传文件任务
 */
public class ImageUploadTask extends RequestTask {

    /**
     * Files keep the order they were added in, and that is their order in the body; a file added
     * twice is written twice.
     */
    private ArrayList<File> fileArr = new ArrayList<>();

    public void addImage(File file){
        fileArr.add(file);
    }

    public ImageUploadTask(){
    }

    @Override
    public String getParamBody() {

        return null;
    }

    @Override
    public byte[] getBodyStream() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        try {
            // The count is written before any file data, so an upload with no files produces a
            // body holding only this count.
            body.write(WREncden.writeInt(fileArr.size()));
            for (File file : fileArr) {
                // read returns null for a file it cannot read; data.length then throws, and the
                // catch below returns null for the whole body.
                byte []data = read(file);
                String path = file.getAbsolutePath();

                // The length field is the file size plus 20; for example, a 1000-byte file gives
                // 1020.
                body.write(WREncden.writeInt(data.length+20));
                // Takes the extension from the last dot onward, dot included; for example ".jpg".
                // A path without a dot gets an empty extension.
                int dot = path.lastIndexOf(".");
                body.write(WREncden.writeString(dot >= 0 ? path.substring(dot) : "", 16));
                body.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return body.toByteArray();
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, and returns null after printing the
     * stack trace if opening or reading fails.
     */
    public byte[] read(File file) {
        ByteArrayOutputStream baos;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            baos = new ByteArrayOutputStream();

            int len = 0;
            byte []buffer = new byte[1024];
            while ((len=is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            return baos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            // Closing in finally releases the file handle on both the success and the failure
            // path; an error while closing is ignored.
            if(is != null){
                try {
                    is.close();
                } catch (Exception ex2) {
                }
            }
        }
        return null;
    }

}
