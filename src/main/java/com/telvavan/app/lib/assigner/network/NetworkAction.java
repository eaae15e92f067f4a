/*
 * Runs one RequestTask synchronously on the calling thread. handle checks connectivity through the
 * task's listener, wraps the work in show and close progress callbacks, and picks one of three
 * senders by content type. Each sender opens an HttpURLConnection, copies the task's headers,
 * writes its body and treats any status other than 200 as a failure. On success, process reads the
 * body with progress reports and hands the bytes to ResponseFactory. An exception from a sender
 * becomes one onError call with the network-exception code, if a listener is set.
 */
package com.telvavan.app.lib.assigner.network;

import com.telvavan.app.lib.assigner.parser.ResponseFactory;
import com.telvavan.app.lib.assigner.request.RequestTask;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class NetworkAction {

    public void handle(RequestTask task) {
        System.out.println("ThreadId=" + Thread.currentThread().getId());

        // A null task is ignored without any callback.
        if (task == null) {
            return;
        }

        NetworkResultListener listener = task.getResultListener();
        // With no connectivity it reports Error_NetWork_No and returns before onShowProgress, so
        // no close callback follows either.
        if (listener != null && !listener.checkNetworkState()) {
            // 如果，网络监听器不为空，且网络已经断开
            listener.onError(NetConst.Error_NetWork_No, task);
            return;
        }

        if (listener != null && task.isShowProgress()) {
            listener.onShowProgress(task);
        }

        try {
            // Byte-stream bodies go to upload and file bodies to the multipart sender; every other
            // content type, including the default JSON type, goes to connection.
            if (task.getContentType() == NetConst.Content_Type_ByteStream) {
                upload(task);
            } else if (task.getContentType() == NetConst.Content_Type_File) {
                uploadRequest(task);
            } else {
                connection(task);
            }
        } catch (Exception e) {
            // Covers non-200 statuses, I/O errors and the unchecked wrapper thrown by process, and
            // the listener is told once with the generic network-exception code.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(NetConst.Error_NetWork_Exception, task);
            }
        } finally {
            // The finally block runs after success or failure, so each onShowProgress is matched
            // by an onCloseProgress.
            if (listener != null && task.isShowProgress()) {
                listener.onCloseProgress(task);
            }
        }
    }

    /**
     * Sends getParamBody as a UTF-8 body labelled application/json whatever the method, and uses
     * the task's timeout for both connecting and reading.
     */
    private void connection(RequestTask task) throws Exception {
        InputStream stream = null;
        HttpURLConnection urlConnection = null;
        try {
            System.out.println("url=" + task.getUrl());
            URL url = new URL(task.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(task.getRequestMethod());
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(task.getTimeout());
            urlConnection.setReadTimeout(task.getTimeout());

            String params = task.getParamBody();
            System.out.println("send=" + params);
            byte[] bypes = params.getBytes("UTF-8");// 要提交的数据转byte字节数组

            // 提交数据
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Content-Length counts encoded bytes, not characters; for example, a body of two
            // Chinese characters is 6 bytes in UTF-8.
            urlConnection.setRequestProperty("Content-Length", bypes != null ? bypes.length + "" : "0");

            // Task headers are applied after the defaults, and setRequestProperty replaces a value
            // with the same name, so a task header called Content-Type overrides application/json.
            Iterator iterator = task.getHeadProperties().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();

                // 头部的值可能包含凭据，只输出名称
                System.out.println(key + "=***");

                urlConnection.setRequestProperty(key, value);
            }


            OutputStream out = urlConnection.getOutputStream();
            if (bypes != null) {
                out.write(bypes);
                out.flush();
                out.close();
            }

            // getResponseCode sends the request if it has not gone yet and blocks for the status
            // line. Only exactly 200 counts as success, so 201 or 204 also end in an exception.
            int statusCode = urlConnection.getResponseCode();
            System.out.println("statusCode=" + statusCode);
            if (statusCode != 200) {      //服务器返回响应码200,表示服务器返回正常，其他的都是异常
                throw new Exception();
            } else {
                stream = urlConnection.getInputStream();
                // This is -1 when the server sends no length; read() then reports no progress.
                int length = urlConnection.getContentLength();
                process(length, stream, task);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            //关闭连接
            if (stream != null) {
                stream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Follows the same flow as connection, but the body is the raw getBodyStream bytes and the
     * Content-Type is form-urlencoded. A null body sends Content-Length 0 and writes nothing.
     */
    private void upload(RequestTask task) throws Exception {
        InputStream stream = null;
        HttpURLConnection urlConnection = null;
        try {
            System.out.println("url=" + task.getUrl());
            URL url = new URL(task.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(task.getRequestMethod());
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(task.getTimeout());
            urlConnection.setReadTimeout(task.getTimeout());

            byte[] bypes = task.getBodyStream();// 要提交的数据转byte字节数组

            // 提交数据
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", bypes != null ? bypes.length + "" : "0");

            Iterator iterator = task.getHeadProperties().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                urlConnection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
            }

            OutputStream out = urlConnection.getOutputStream();
            if (bypes != null) {
                out.write(bypes);
                out.flush();
                out.close();
            }

            int statusCode = urlConnection.getResponseCode();
            System.out.println("statusCode=" + statusCode);
            if (statusCode != 200) {      //服务器返回响应码200,表示服务器返回正常，其他的都是异常
                throw new Exception();
            } else {
                stream = urlConnection.getInputStream();
                int length = urlConnection.getContentLength();
                process(length, stream, task);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            //关闭连接
            if (stream != null) {
                stream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * 上传文件
     */
    private void uploadRequest(RequestTask task) throws Exception {
        // The connect timeout is fixed at 30 s here while the read timeout still comes from the
        // task, and the method is POST whatever getRequestMethod returns.
        int timeOut = 30 * 1000;//设定连接超时时间
        final String PREFIX = "--", LINE_END = "\r\n";
        final String CONTENT_TYPE = "multipart/form-data"; //内容类型
        final String charSet = "utf-8";  //设置编码格式
        // A random UUID gives a boundary unlikely to appear inside file contents, and the same
        // value must appear in the header and in every delimiter.
        final String BOUNDARY = UUID.randomUUID().toString();  //边界标识 随机生成
        final String BOUNDARY_PREFIX = "--";  //结束边界的后缀

        InputStream stream = null;
        HttpURLConnection urlConnection = null;
        //读取文件转换成二进制流
        try {
            URL url = new URL(task.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(task.getTimeout());
            urlConnection.setConnectTimeout(timeOut);
            urlConnection.setDoInput(true);  //允许输入
            urlConnection.setDoOutput(true); //允许输出
            urlConnection.setUseCaches(false);  //不使用缓存
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Charset", charSet);  //设置编码
            urlConnection.setRequestProperty("connection", "keep-alive");
            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            // Task headers come after these defaults and can replace them, including the
            // Content-Type that carries the boundary.
            Iterator iterator = task.getHeadProperties().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry)iterator.next();
                urlConnection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
            }

            OutputStream out = urlConnection.getOutputStream();
            // Body bytes collect in this buffer and reach the connection only as it fills, or on
            // flush or close.
            BufferedOutputStream dos = new BufferedOutputStream(out);

            // With no attachment the method fails before any response is read, so the listener
            // gets an error.
            AttachElement element = task.getAttach();
            if (element == null){
                dos.close();
                throw new Exception();
            }

            // sb is the opening delimiter written before each part; with a boundary of abc it is
            // "--abc" followed by CRLF.
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);

            StringBuilder h1 = new StringBuilder();
            // Disposition, name and filename are written as one header line, then the type line
            // and a blank line before the file bytes.
            h1.append("Content-Disposition:form-data;")
                    .append("name=\"")
                    .append(element.getKey())
                    .append("\";");

            // Each file is sent as its own part under the same field name, and an empty list
            // writes only the closing delimiter.
            ArrayList<File> filesList =  element.getAttach();

            for (File file : filesList){
                dos.write(sb.toString().getBytes());

                dos.write(h1.toString().getBytes());
                // Adds the type line and ends the header with CRLF CRLF.
                String filename = "filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type:application/octet-stream" + LINE_END + LINE_END;
                dos.write(filename.getBytes());

                // Each file is copied in 2 KB chunks and closed in finally, even if writing to the
                // connection fails.
                InputStream is = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        dos.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                // One CRLF ends the file bytes; it belongs to the next boundary's delimiter.
                dos.write(LINE_END.getBytes());
            }
            // The closing delimiter adds "--" after the boundary, for example "--abc--" plus CRLF,
            // which marks the end of the multipart body.
            byte[] end_data = (PREFIX + BOUNDARY + BOUNDARY_PREFIX
                    + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();
            dos.close();
            // The buffered stream is closed before the status is requested, so all body bytes have
            // been handed to the connection first.
            int code = urlConnection.getResponseCode();
            if (code != 200) {
                throw new Exception();
            } else {
                stream = urlConnection.getInputStream();
                int length = urlConnection.getContentLength();
                process(length, stream, task);
            }
        } catch (Throwable e) {
            throw e;
        } finally {
            //关闭连接
            if (stream != null) {
                stream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Read and parse failures are printed and rethrown unchecked, so handle() calls onError for
     * them.
     */
    private void process(long totalSize, InputStream is, RequestTask task) {
        try {
            // The whole body is held in memory before ResponseFactory parses it, so memory use
            // grows with response size.
            byte[] bytesRead = read(totalSize, is, task);
            ResponseFactory.getInstance().parse(bytesRead, task);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the stream through a 1 KB buffer and, when the length is known, reports the
     * cumulative percentage after each read.
     */
    private byte[] read(long totalSize, InputStream is, RequestTask task) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        // current is a double, so current * 100 cannot overflow int and the division keeps its
        // fraction until the cast.
        double current = 0;
        int bytesToRead;
        // read may return fewer bytes than the buffer holds, so only bytesToRead bytes are copied
        // each time.
        while ((bytesToRead = is.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesToRead);
            current += bytesToRead;
            // For example, with 2500 bytes in total, the first 1024 bytes give 102400 / 2500 =
            // 40.96, cast to 40. When totalSize is 0 or -1 the result is meaningless, which is why
            // the report below also requires totalSize > 0.
            int n = (int) ((current * 100) / totalSize);

            if (task.getResultListener() != null && totalSize > 0) {
                task.getResultListener().onProgress(task, n);
            }
        }
        outputStream.close();

        buffer = outputStream.toByteArray();
        return buffer;
    }
}
