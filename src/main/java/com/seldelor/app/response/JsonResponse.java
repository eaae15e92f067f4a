/*
 * Base for JSON responses: parseBody decodes the bytes, sets status and message from code and
 * message, and only for code 0 hands parserJson the data object, or the root when data is absent
 * or not an object. Exceptions are printed and swallowed.
 */
package com.seldelor.app.response;

import android.util.Log;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/*****************************************************************************
 * 基于JSON解析的响应消息
 */
public abstract class JsonResponse extends Response
{
	/**
	 * Paging fields keep these defaults unless a subclass calls parseJsonPage with a pageInfo
	 * object.
	 */
	public int curPage = 1;
	public int pageSize;
	public int totalRecords;
	public int totalPage;
	
	@Override
	public void parseBody(byte[] buffer, RequestTask task)
	{
		try
		{
			// 获得输入流信息
			this.content = new String(buffer);
			// json解析
			JSONObject jsonObj = new JSONObject(content);
			// 包头信息
			parseJsonHead(jsonObj);
			if (this.getStatusCode() == 0)
			{
				// 包体信息
				JSONObject jsonBody = jsonObj.optJSONObject("data");
				if(null == jsonBody){
					System.out.println("服务端返回data数据为非JsonObject对象------");
					parserJson(jsonObj);
				}else{
					System.out.println("服务端返回data数据为JsonObject对象！！！！！");
					parserJson(jsonBody);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public abstract void parserJson(JSONObject jsonObj) throws Exception;

	protected void parseJsonHead(JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			String status = jsonObj.optString("code", "0");
			// A missing code counts as success; a non-numeric code throws here and is caught in
			// parseBody, which skips the body.
			setStatusCode(Integer.parseInt(status));
			setMsg(jsonObj.optString("message", ""));
			System.out.println("msg="+getMsg()+"  state="+getStatusCode());
		}
	}

	protected void parseJsonPage(JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			curPage = jsonObj.optInt("pageNo", 1);
			pageSize = jsonObj.optInt("pageSize", 0);
			totalRecords = jsonObj.optInt("total", 0);
			totalPage = jsonObj.optInt("tpage", 0);
		}
	}
	private String read(InputStream input) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];

		int len = 0;
		// Reads in 1024-byte chunks until end of stream, then decodes all the bytes at once with
		// the platform charset.
		while ((len = input.read(data)) != -1)
		{
			baos.write(data, 0, len);
		}
		baos.close();

		byte[] result = baos.toByteArray();
		return new String(result);
	}

	// 分段输出长日志，每段最多2048个字符
	private static void logE(String tag, String content)
	{
		int maxLength = 2048;
		long len = content.length();
		// Same as len > 2048; for example, 5000 characters with no repeated chunk are logged as
		// 2048, 2048 and 904.
		if(len >= maxLength && len != maxLength)
		{
			String sub = null;
			while(content.length() > maxLength)
			{
				sub = content.substring(0, maxLength);
				content = content.replace(sub, "");
				Log.i(tag, sub);
			}
			Log.i(tag, content);
		}
		else
		{
			Log.i(tag, content);
		}
	}
}
