/*
 * Parses one lesson and, when the JSON carries a log object, fills the preallocated mCourseLog
 * with its learning record.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 课程
 */
public class CourseElement extends BaseElement {
    /**
     * 课程id
     */
    public String mCourseId;

    /**
     * 课程名称
     */
    public String mCourseName;

    /**
     * 课程进度
     */
    public int mCourseIndex;

    /**
     * 课程备注
     */
    public String mCourseRemark;

    /**
     * 课程日志
     */
    public CourseLogElement mCourseLog = new CourseLogElement();

    public CourseElement() {
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        {"lessonId":12,"name":"第一课","stageId":1,"remark":"课程说明"}
        mCourseId = jsonObject.optString("lessonId");
        mCourseName = jsonObject.optString("name");
        // stageId becomes the progress index; optInt gives 0 when the key is missing.
        mCourseIndex = jsonObject.optInt("stageId");
        mCourseRemark = jsonObject.optString("remark");

        // Without a log key, mCourseLog keeps its defaults and mLogStars stays 0, so
        // CurrriculumElement does not count the lesson as passed.
        if (jsonObject.has("log")) {
            JSONObject logJson = jsonObject.optJSONObject("log");
            if (logJson != null) {
                mCourseLog.parseJson(logJson);
            }
        }

    }

}
