/*
 * Sends a Request over HttpURLConnection and passes a 200 response body to ResponseDispatcher.
 * execute picks the body encoding from the action code: form-urlencoded for 1003, multipart upload
 * for 1004, and JSON for anything else. When the request is retryable, execute also brackets the
 * call with the listener's onStart and onComplete. Each send method opens a connection, sets
 * headers, writes the body, and on status 200 reads the stream through readResponse, which reports
 * progress. Any other status or failure surfaces as an exception that execute turns into
 * onError(2002). A listener that reports itself unavailable gets onError(2001), and nothing is
 * sent.
 */
package app.http;

import app.net.request.Request;
import app.net.response.ResponseDispatcher;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class HttpExecutor{

    /**
     * Builds the body with buildBody and sends it as UTF-8 JSON. Request headers are applied after
     * Content-Type and Content-Length, so a request header with the same name replaces either one.
     */
    public final void sendJson(Request request) throws Exception{

        System.out.println("url=" + request.getUrl());

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;

        try{
            URL url = new URL(request.getUrl());

            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod(request.getMethod());
            conn.setDoOutput(true);
            conn.setConnectTimeout(request.getTimeout());
            conn.setReadTimeout(request.getTimeout());

            String postString = request.buildBody();
            System.out.println("send=" + postString);
            byte[] data = postString.getBytes("UTF-8");

            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", "" + (data != null ? data.length : 0));

            for (Map.Entry<String, String>pair : request.getHeaders().entrySet()){
                String key = pair.getKey();
                String value = pair.getValue();
                System.out.println(key + "=" + value);
                conn.setRequestProperty(key, value);
            }

            os = conn.getOutputStream();
            if (data != null){
                os.write(data);
                os.flush();
                os.close();
            }

            // Only 200 counts as success. Any other status, including 201 or 204, throws a bare
            // Exception that execute reports as error 2002.
            int statusCode = conn.getResponseCode();
            System.out.println("statusCode=" + statusCode);

            if (statusCode == 200){
                is = conn.getInputStream();
                deliverResponse(conn.getContentLength(), is, request);
            }
            else
                throw new Exception();
        }
        catch(Exception e){
            throw e;
        }
        finally{
            // Runs on every exit path, so the response stream is closed and the connection
            // released even when delivery throws.
            if (is != null){
                is.close();
            }
            if (conn != null){
                conn.disconnect();
            }
        }
    }

    /**
     * Runs the whole exchange on the calling thread. A null request returns with no callbacks.
     * Exceptions from the send methods are printed and reported as onError(2002) instead of
     * propagating.
     */
    public void execute(Request request){

        System.out.println("ThreadId=" + Thread.currentThread().getId());

        if (request == null)
            return;

        RequestListener listener = request.getListener();

        // An unavailable listener gets onError(2001) and neither onStart nor onComplete.
        if (listener != null && !listener.isAvailable()) {
            listener.onError(2001, request);
            return;
        }

        // onStart here and onComplete in the finally block share the isRetryable check, so they
        // come as a pair. onComplete follows either success or onError(2002).
        if (listener != null && request.isRetryable())
            listener.onStart(request);

        try {
            // 1003: form-urlencoded body, 1004: multipart file upload, otherwise JSON
            if (request.getAction() == 1003) {
                sendForm(request);
            } else if (request.getAction() == 1004) {
                sendMultipart(request);
            } else {
                sendJson(request);
            }
        }
        catch (Exception e){
            e.printStackTrace();

            if (listener != null){
                listener.onError(2002, request);
            }
        }
        finally{
            if (listener != null && request.isRetryable()){
                listener.onComplete(request);
            }
        }
    }

    /**
     * Read and dispatch errors are printed and rethrown unchecked, so they reach the 2002 path in
     * execute.
     */
    public final void deliverResponse(long length, InputStream is, Request request){

        try {
            byte[] data = readResponse(length, is, request);
            ResponseDispatcher.getInstance().dispatch(data, request);
        }
        catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Buffers the whole body in memory, reading 1024 bytes at a time, and reports a cumulative
     * percentage after each read. For example, with length 2048 and two full reads, progress goes
     * 50 then 100.
     */
    public final byte[] readResponse(long length, InputStream is, Request request) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = -1;
        // A double, so the division below stays floating-point even when length is 0 or -1
        // (unknown length from getContentLength). Those values are never reported because of the
        // length > 0 check.
        double total = 0;

        while ((len = is.read(data)) != -1) {
            bos.write(data, 0, len);
            total += len;
            int progress = (int) (100.0 * total / length);

            if (request.getListener() != null && length > 0){
                request.getListener().onProgress(request, progress);
            }
        }

        bos.close();

        return bos.toByteArray();
    }

    /**
     * Same flow as sendJson, except the body is the raw bytes from getBody, sent as
     * form-urlencoded, and headers are not logged. A null body goes out as Content-Length 0 with
     * nothing written.
     */
    public final void sendForm(Request request) throws Exception{

        System.out.println("url=" + request.getUrl());

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;

        try {

            URL url = new URL(request.getUrl());
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod(request.getMethod());
            conn.setDoOutput(true);
            conn.setConnectTimeout(request.getTimeout());
            conn.setReadTimeout(request.getTimeout());

            byte[] data = request.getBody();

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", "" + (data != null ? data.length : 0));

            for (Map.Entry<String, String>pair : request.getHeaders().entrySet()){
                String key = pair.getKey();
                String value = pair.getValue();
                conn.setRequestProperty(key, value);
            }

            os = conn.getOutputStream();
            if (data != null){
                os.write(data);
                os.flush();
                os.close();
            }

            int statusCode = conn.getResponseCode();
            System.out.println("statusCode=" + statusCode);

            if (statusCode == HttpURLConnection.HTTP_OK){
                is = conn.getInputStream();
                deliverResponse(conn.getContentLength(), is, request);
            }
            else
                throw new Exception();
        }
        catch(Exception e){
            throw e;
        }
        finally{
            if (is != null){
                is.close();
            }
            if (conn != null){
                conn.disconnect();
            }
        }
    }

    /**
     * Always POSTs a multipart body and ignores the request's method. The request timeout applies
     * only to reads, while connecting is fixed at 30 seconds. There is no catch block, so failures
     * propagate straight to execute.
     */
    public final void sendMultipart(Request request) throws Exception{

        HttpURLConnection conn = null;
        InputStream is = null;
        // A fresh random UUID per call keeps the boundary unlikely to appear inside the uploaded
        // bytes.
        String            BOUNDARY = UUID.randomUUID().toString();
        String            PREFIX = "--", LINE_END = "\r\n";

        try{
            URL url = new URL(request.getUrl());
            conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(request.getTimeout());
            conn.setConnectTimeout(30 * 1000);
            conn.setDoInput(true);  //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("Charset", "utf-8");  //设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

            // Applied after Content-Type, so a request header named Content-Type would replace the
            // one carrying the boundary.
            for (Map.Entry<String, String>pair : request.getHeaders().entrySet()){
                String key = pair.getKey();
                String value = pair.getValue();
                conn.setRequestProperty(key, value);
            }

            OutputStream os = conn.getOutputStream();
            BufferedOutputStream dos = new BufferedOutputStream(os);

            UploadFile uploadFile = request.getUploadFile();
            // Without an upload file, the method fails before writing any part or reading a
            // response.
            if (uploadFile == null) {
                dos.close();
                throw new Exception();
            }

            /*
             * 每个form data字段前面，都需要有一个分界符，用于标识各字段的界限
             */
            StringBuilder sb0 = new StringBuilder();
            sb0.append(PREFIX);
            sb0.append(BOUNDARY);
            sb0.append(LINE_END);

            // Built once and reused for every file, so all parts carry the same field name. Its
            // trailing semicolon joins the filename, giving for example
            // Content-Disposition:form-data;name="doc";filename="a.txt".
            StringBuilder sb1 = new StringBuilder();
            sb1.append("Content-Disposition:form-data");
            sb1.append(";");
            sb1.append("name=\"" + uploadFile.getName() + "\";");

            // Each part is a boundary line, the header text, the filename line, the type line, a
            // blank line, the file bytes, then a CRLF. Files are streamed in 2048-byte chunks
            // rather than loaded whole.
            for(File file : uploadFile.getFiles()){

                StringBuilder sb2 = new StringBuilder();
                sb2.append("filename=\"" + file.getName() + "\"" + LINE_END);
                sb2.append("Content-Type:application/octet-stream" + LINE_END);
                sb2.append(LINE_END);

                // getBytes() without a charset uses the platform default, so non-ASCII names
                // depend on it.
                dos.write(sb0.toString().getBytes());
                dos.write(sb1.toString().getBytes());
                dos.write(sb2.toString().getBytes());

                FileInputStream fis = new FileInputStream(file);
                try {
                    byte[] data2 = new byte[2048];
                    int rsLen;
                    while((rsLen = fis.read(data2)) != -1) {
                        dos.write(data2, 0, rsLen);
                    }
                }
                finally {
                    fis.close();
                }
                dos.write(LINE_END.getBytes());
            }

            // The closing delimiter is the boundary wrapped in "--" on both sides. With an empty
            // file list, it is the only thing written.
            dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());

            dos.flush();
            // Closing the buffered stream also closes the connection's output stream before the
            // response is read.
            dos.close();

            int statusCode = conn.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK){
                is = conn.getInputStream();
                deliverResponse(conn.getContentLength(), is, request);
            }
            else
                throw new Exception();
        }
        finally{
            if (is != null){
                is.close();
            }
            if (conn != null){
                conn.disconnect();
            }
        }
    }
}
