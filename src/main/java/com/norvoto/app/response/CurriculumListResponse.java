package com.norvoto.app.response;

import com.norvoto.app.elements.CurrriculumElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程列表 (7050)
 */
public class CurriculumListResponse extends JsonResponse {

    public ArrayList<CurrriculumElement> curriculumArr = new ArrayList<CurrriculumElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // data is an array, so the whole reply arrives here. A missing array leaves curriculumArr empty.
        JSONArray jsonArr = jsonObj.optJSONArray("data");
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = (JSONObject) jsonArr.get(i);
                CurrriculumElement el = new CurrriculumElement();
                el.parseJson(obj);
                curriculumArr.add(el);
            }
        }
    }
}
