/*
 * Integer codes for two purposes. The 200x values are passed to onError. The 100x values pick,
 * through a task's content type, which sender NetworkAction.handle uses.
 */
package com.telvavan.app.lib.assigner.network;

public class NetConst {

    public static final int Error_NetWork_No = 2001; // 无网络
    public static final int Error_NetWork_Exception = 2002; // 网络异常

//     HTTP消息 Content-Type(内容类型)的常用取值说明

    public static final int Content_Type_KeyValue    =    1001;           // 键值对参数
    /**
     * This value, the key-value code 1001 above and any unlisted value are all sent by the same
     * JSON path in NetworkAction.handle.
     */
    public static final int Content_Type_JsonBody    =    1002;           // application/json，JSON数据格式
    public static final int Content_Type_ByteStream  =    1003;           // 字节流数据，通过 getBodyStream 提交
    public static final int Content_Type_File        =    1004;           // multipart/form-data 文件上传
}
