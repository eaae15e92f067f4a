package com.norvoto.app.response;

import android.util.Log;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * json格式解析基类
 */
public abstract class JsonResponse extends Response
{
    public int pageSize;       // 每页多少条数据
    public int curPage =1;         // 当前请求页码
    public int totalRecords;      // 总条数
    public int totalPage;         // 总页数
    protected RequestTask task;

    public JsonResponse()
    {

    }

	@Override
	public void parseBody(byte[] data,RequestTask task)
	{

		this.task=task;
        try
        {
        	// Decoded with the platform default charset, which is UTF-8 on Android.
        	content = new String(data);
			// 一条json的数据
			JSONObject json = new JSONObject(content);
			parseJsonHead(json);
			// The body is parsed only when state is 0, and any exception is printed and swallowed.
			// In both cases fields keep their constructor values.
			if (getStatusCode() == 0)
			{
				JSONObject dataJson = json.optJSONObject("data");
				// When data is an array, number, string or absent, the subclass receives the whole
				// reply and reads "data" itself.
				if (dataJson == null)
				{
					System.out.println("服务端返回data数据为非JsonObject对象------");
					parserJson(json);
				} else
				{
					System.out.println("服务端返回data数据为JsonObject对象！！！！！");
					parserJson(dataJson);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
    }

    protected void parseJsonHead(JSONObject json)
    {
        if (json == null)
        {
            return ;
        }
		JSONObject messageJson = json.optJSONObject("message");
        // state arrives as a string, and a missing state defaults to "0", which counts as success.
        setStatusCode(Integer.parseInt(messageJson.optString("state", "0")));
        setMsg(messageJson.optString("message", ""));
		System.out.println("msg=" + getMsg() + "  " + "state=" + getStatusCode());
    }
    protected void parseJsonPage(JSONObject json)
    {
    	if (json == null)
        {
            return ;
        }
    	// Without the keys this gives page 1 and 0 for size, records and pages.
    	this.curPage = json.optInt("pageNo", 1);
    	this.pageSize=json.optInt("pageSize", 0);
    	this.totalRecords = json.optInt("volume", 0);
    	this.totalPage = json.optInt("tpage", 0);
    }
    /**
     * 读取输入流为字符串
     */
    private String read(InputStream is) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int len = -1;
        while ((len = is.read(temp)) != -1)
        {
            out.write(temp, 0, len);
        }
        out.close();

        return new String(out.toByteArray());
    }
    /**
    *测试用打印
    * @param tag
    * @param msg
    */
   private static void logE(String tag, String msg)
   {									// 输出长度 > 2*1024的文本
       // The test reduces to length > 2048. A 5000-character message logs 2048, then 2048, then
       // the last 904.
       if (msg.length() >= 2 * 1024&&msg.length()!=2 * 1024)
       {
           while (msg.length() > 2 * 1024)
           {								// 往前截取最多2*1024长度字符
               String logContent = msg.substring(0, 2 * 1024);
               msg = msg.replace(logContent, "");	// 去掉已截取的字符串
               Log.i(tag, logContent);			// 输出截取的字符串
           }
           Log.i(tag, msg);						// 打印剩余的字符串
       } else
       {
           Log.i(tag, msg);
       }
   }
    /**
     * 解析json结果
     *
     * @param json
     */
    public abstract void parserJson(JSONObject json) throws Exception;

}
