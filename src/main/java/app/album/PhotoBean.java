/*
 * Serializable record of one image from the media store: its parent folder name, byte size,
 * display name, file path and a checked flag.
 */
package app.album;

import java.io.Serializable;

public class PhotoBean implements Serializable {

    public String parentName;
    public long size;
    public String displayName;
    public String path;
    /**
     * groupByFolder always creates beans with this flag set to false.
     */
    public boolean checked;

    public PhotoBean() {
    }

    public PhotoBean(String name, long size, String displayName, String path, boolean isChecked) {
        this.parentName = name;
        this.size = size;
        this.displayName = displayName;
        this.path = path;
        this.checked = isChecked;
    }

    @Override
    public String toString() {
        return "PhotoBean [parentName=" + parentName + ", size=" + size + ", displayName=" + displayName
                + ", path=" + path + ", isChecked=" + checked + "]";
    }

}
