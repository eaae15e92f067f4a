/*
 * Holds the fields of a notification: type, two parameters, title, content and an icon resource
 * id; parseJson reads nothing, so the fields keep whatever callers assign.
 */
package com.seldelor.app.elements;

import org.json.JSONObject;

public class NotifyMessageElement extends BaseElement {

   public String mNotifyType;

   public String mNotifyParameterOne;

   public String mNotifyParameterTwo;

   public String mNotifyTitle;

   public String mNotifyContent;

   public int mNotifyIconResource;

   @Override
   public void parseJson(JSONObject jsonObj) throws Exception {

   }
}
