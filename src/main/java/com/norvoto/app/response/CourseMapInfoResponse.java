package com.norvoto.app.response;

import com.norvoto.app.elements.CourseMapElement;

import org.json.JSONObject;

public class CourseMapInfoResponse  extends JsonResponse
{
	public CourseMapElement mapInfo;

	public CourseMapInfoResponse()
	{
		mapInfo = new CourseMapElement();
	}

	@Override
	public void parserJson(JSONObject json) throws Exception
	{
		// Without a "log" object, mapInfo keeps its freshly constructed values.
		JSONObject mapJson = json.optJSONObject("log");

		if(mapJson!=null)
		{
			this.mapInfo.parseJson(mapJson);
		}
	}

}
