/*
 * Holds the preferences file name and the key strings under which user profile data, trading
 * settings, notification switches and a guide flag are stored. DBaseManager writes every value
 * with putString, so each key holds text even when it stands for a number or a flag. Renaming a
 * key's text leaves data already saved under the old text unreachable.
 */
package com.seldelor.app.dbase;

public class DBaseConst {

    /**
     * Passed to getSharedPreferences by DBaseManager as the name of its private file.
     */
    public static final String APP_SHARE_NAME = "SHOWME_USER";
    public static final String Install = "Install";
    public static final String User_Id = "User_Id";
    public static final String User_Stock_Age = "User_Stock_Age";
    public static final String User_City = "User_City";
    public static final String User_Code = "User_Code";
    public static final String User_Coins = "User_Coins";
    public static final String User_Icon = "User_Icon";
    public static final String User_Level = "User_Level";
    public static final String User_Pwd = "User_Pwd";
    public static final String User_Mobile = "User_Mobile";
    public static final String User_NickName = "User_NickName";
    public static final String User_Sex = "User_Sex";
    public static final String User_Type = "User_Type";
    public static final String User_Title = "User_Title";
    public static final String User_InvestType = "User_InvestType";
    public static final String User_Token = "User_Token";
    public static final String User_AutoLogin = "User_AutoLogin";
    public static final String User_XinGeToken = "User_XinGeToken";
    public static final String User_RongToken = "User_RongToken";
    public static final String User_Sign = "User_Sign";

    public static final String VerCode_Pre = "VerCode_Pre";

    //交易相关
    public static final String Time_Last_Check = "Time_Last_Check";
    public static final String Time_Symbol_Check = "Time_Symbol_Check";
    public static final String Up_Index = "Up_Index";
    public static final String Down_Index = "Down_Index";
    /**
     * The constant name and the stored key differ: Trade_Cash saves under "Trade_Simulation_Cash",
     * so search stored data by the string, not the field name.
     */
    public static final String Trade_Cash = "Trade_Simulation_Cash";
    /**
     * Same mismatch here: Trade_Times is stored as "Trade_Simulation_Times".
     */
    public static final String Trade_Times = "Trade_Simulation_Times";
    public static final String Trade_Voice = "Trade_Voice";
    public static final String Trade_Vibrate = "Trade_Vibrate";
    public static final String Trade_Speed = "Trade_Speed";

    //通知设置
    public static final String Notify_Switch = "RECEIVE_NEW_MSG";
    /**
     * As with Notify_Switch, the key text is unrelated to the constant name, for example
     * Notify_Voice maps to "NOTIFY_SOUND".
     */
    public static final String Notify_Voice = "NOTIFY_SOUND";
    public static final String Notify_Vibrate = "NOTIFY_VIBRATES";

    //用户推荐引导
    public static final String User_Recommend_Guide = "User_Recommend_Guide";

    /**
     * Sits outside the trade group above but is stored in the same preferences file.
     */
    public static final String Trade_Music = "Trade_Music";

}
