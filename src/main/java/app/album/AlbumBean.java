/*
 * Serializable value for one image folder: its name, photo count, full photo list and cover image
 * path.
 */
package app.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumBean implements Serializable {

    /**
     * 文件夹名称
     */
    public String folderName;
    /**
     * 图片的数量
     */
    public int count;
    /**
     * 文件夹下的全部图片
     */
    public List<PhotoBean> sets = new ArrayList<PhotoBean>();
    /**
     * 封面图片
     */
    public String thumbnail;

    public AlbumBean() {
    }

    public AlbumBean(String folderName, int count, List<PhotoBean> sets, String thumbnail) {
        super();
        // A null folder name becomes "Photo". count is stored as given and is not derived from
        // sets, so the caller keeps the two consistent.
        this.folderName = folderName == null ? "Photo" : folderName;
        this.count = count;
        // Replaces the default empty list with the caller's list, which may be null.
        this.sets = sets;
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        return "AlbumBean [folderName=" + folderName + ", count=" + count + ", sets=" + sets + ", thumbnail=" + thumbnail
                + "]";
    }
}
