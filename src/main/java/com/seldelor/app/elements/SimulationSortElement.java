/*
 * Holds one entry of a simulation ranking: user profile, rank, balance, average yield and like
 * data. Missing keys fall back to defaults.
 */
package com.seldelor.app.elements;

import com.telvavan.app.lib.utils.StringTools;

import org.json.JSONObject;

public class SimulationSortElement extends BaseElement {
    public String userId;
    public String nickName;
    public String remark;// 备注
    public String avatars;
    public int level;


    public String likeNumber;
    public boolean likeStatus;


    public String rank;
    public double traderBalance;
    public double avgrise;
    public SimulationSortElement() {
    }


    @Override
    public void parseJson(JSONObject jsonObj) throws Exception {
        // The defaults are userid "0", level 1, rank "0", and 0 for balance and yield.
        this.userId = jsonObj.optString("userid", "0");
        this.nickName = jsonObj.optString("nickName", "");
        this.remark = jsonObj.optString("remark", "");
        this.avatars = jsonObj.optString("avatars", "");
        this.level = jsonObj.optInt("level", 1);

        this.rank=jsonObj.optString("rank","0");
        this.traderBalance=jsonObj.optDouble("tradeBalance",0);
        this.avgrise=jsonObj.optDouble("averageYield",0);
        this.likeNumber=jsonObj.optString("likeCnt");
        // A likeCnt that StringTools.isNull rejects is shown as "0".
        if (StringTools.isNull(likeNumber)){
            this.likeNumber="0";
        }

        // A missing beLiked reads as false.
        this.likeStatus=jsonObj.optBoolean("beLiked");
    }

}
