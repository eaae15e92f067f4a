/*
 * Groups files under one form field name. sendMultipart writes one part per file in list order,
 * and every part carries this name.
 */
package app.http;

import java.io.File;
import java.util.ArrayList;

public class UploadFile {

    public String name;
    public ArrayList<File> files = new ArrayList<>();

    public UploadFile(String fileKey){
        this.name = fileKey;
    }

    public void addFile(File file){
        this.files.add(file);
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public String getName() {
        return name;
    }
}
