/*
 * Parses a lesson's learning record. Every value is kept as a string except stars, which defaults
 * to 0 when absent or non-numeric.
 */
package com.norvoto.app.elements;

import org.json.JSONObject;

/**
 * 课程学习记录
 */
public class CourseLogElement extends BaseElement {
    /**
     * 课程日志id
     */
    public String mLogId;

    /**
     * 课程id
     */
    public String mLogCourseId;

    /**
     * 课程状态
     */
    public String mLogStatus;

    /**
     * 等级
     */
    public int mLogStars = 0;

    /**
     * 创建时间
     */
    public String mLogCreated;

    /**
     * 结束时间
     */
    public String mLogUpdated;


    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
//        {"logId":1,"lessonId":12,"state":"N","stars":0,"created":"2016-04-18","updated":""}
        mLogId = jsonObject.optString("logId");
        mLogCourseId = jsonObject.optString("lessonId");
        mLogStatus = jsonObject.optString("state");
        // CurrriculumElement counts a lesson with stars above 0 as passed and adds its stars to
        // totalStar.
        mLogStars = jsonObject.optInt("stars", 0);
        mLogCreated = jsonObject.optString("created");
        mLogUpdated = jsonObject.optString("updated");
    }

}
