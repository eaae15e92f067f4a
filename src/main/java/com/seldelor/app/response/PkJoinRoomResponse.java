/*
 * Response to joining a PK room: the body object passed in by JsonResponse is parsed wholly by the
 * RoomElement held in roomEl.
 */
package com.seldelor.app.response;

import com.seldelor.app.elements.RoomElement;

import org.json.JSONObject;

/**************************************************************
 * PK加入房间响应
 */
public class PkJoinRoomResponse extends JsonResponse
{
    public RoomElement roomEl = new RoomElement();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        roomEl.parseJson(jsonObj);
    }
}
