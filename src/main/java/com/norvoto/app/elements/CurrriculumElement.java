/*
 * Parses a curriculum topic with its lessons and derives progress totals from them. Each lessons
 * entry is parsed into a CourseElement and appended to mCurriculumCourseArr. A lesson whose log
 * has stars above 0 is counted in passNumber, and its stars are added to totalStar.
 */
package com.norvoto.app.elements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程主题
 */
public class CurrriculumElement extends BaseElement {
    /**
     * 课程id
     */
    public String mCurriculumId;

    /**
     * 课程名称
     */
    public String mCurriculumName;

    /**
     * 课程副名称
     */
    public String mCurriculumSubName;

    /**
     * 课程url
     */
    public String mCurriculumIntroduceUrl;

    /**
     * 课程列表
     */
    public ArrayList<CourseElement> mCurriculumCourseArr;
    /**
     * Both totals start at 0 and only grow, so parsing the same instance twice counts every lesson
     * again.
     */
    public int passNumber = 0;
    public int totalStar = 0;

    public CurrriculumElement() {
        mCurriculumCourseArr = new ArrayList<>();
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        {"subjectId":1,"name":"课程主题名称","subName":"副名称","descriptionUrl":"课程介绍url",
//                "lessons":[{"lessonId":12,"name":"第一课","stageId":1,"remark":"课程说明"}]}

        mCurriculumId = jsonObject.optString("subjectId");
        mCurriculumName = jsonObject.optString("name");
        mCurriculumSubName = jsonObject.optString("subName");
        mCurriculumIntroduceUrl = jsonObject.optString("descriptionUrl");

        if (jsonObject.has("lessons")) {
            JSONArray lessonsArray = jsonObject.optJSONArray("lessons");
            if (lessonsArray != null) {

                for (int i = 0; i < lessonsArray.length(); i++) {
                    // The cast throws ClassCastException if a lessons entry is not a JSON object.
                    JSONObject lessonJson = (JSONObject) lessonsArray.get(i);
                    CourseElement courseElement = new CourseElement();
                    courseElement.parseJson(lessonJson);


                    // For example, lessons with 3, 0 and 2 stars give passNumber 2 and totalStar
                    // 5; a lesson without a log counts as 0 stars.
                    if (courseElement.mCourseLog.mLogStars > 0) {
                        passNumber++;
                        totalStar += courseElement.mCourseLog.mLogStars;
                    }

                    mCurriculumCourseArr.add(courseElement);
                }

            }
        }

    }

}
