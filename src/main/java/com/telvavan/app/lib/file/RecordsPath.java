/*
 * Defines fixed relative paths under one root folder for the app's temp cache, image cache, video,
 * download and log folders, plus fixed file names for temporary and shared images, each built by
 * appending a name to one of those folders.
 */
package com.telvavan.app.lib.file;

/**
 * Description : 存放一些文件名称
 *
 */
public class RecordsPath {

    public static final String Cache_Name = "/telvavan";
    public static final String app_cache_temp = Cache_Name+"/cache/temp/";
    public static final String app_cache_image = Cache_Name+"/cache/images/";
    public static final String app_video_dir = Cache_Name+"/video/";
    public static final String app_download = Cache_Name+"/download/";
    public static final String app_log = Cache_Name+"/log/";

    /**
     * Both share images use the name shareImage.jpg, but one lives in the temp folder and the
     * other in the images folder, so they are separate files.
     */
    public static final String app_share_image = app_cache_temp+"shareImage.jpg";
    public static final String app_share_score_image = app_cache_image+"shareImage.jpg";
    public static final String app_QRCode_temp = app_cache_temp+"QRCode.jpg";
    public static final String app_image_temp = app_cache_temp+"temp.jpg";
    public static final String app_banner_image = app_cache_temp+"bannerImage.jpg";

}
