/*
 * Holds one multipart field name and the files sent under it. The multipart sender writes each
 * file as its own part, using this key as the part name.
 */
package com.telvavan.app.lib.assigner.network;

import java.io.File;
import java.util.ArrayList;

public class AttachElement {

    private String key;
    private ArrayList<File> fileParams;

    public AttachElement(String key){
        this.fileParams = new ArrayList<>();
        this.key = key;
    }

    public void addAttach(File file){
        fileParams.add(file);
    }

    public String getKey() {
        return key;
    }

    public ArrayList<File> getAttach(){
        return this.fileParams;
    }
}
