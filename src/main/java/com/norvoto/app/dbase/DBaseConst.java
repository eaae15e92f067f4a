/*
 * Defines string constants and nothing else: the name of the SharedPreferences file that
 * DBaseManager opens, plus key strings for entries in it. Each is a public static final field.
 */
package com.norvoto.app.dbase;

public class DBaseConst {

    /**
     * DBaseManager passes this to getSharedPreferences, so changing it points the app at a
     * different, empty preferences file.
     */
    public static final String APP_SHARE_NAME = "DB_SeldeLor";

    /**
     * 用户相关参数
     **/
    public static final String User_Id = "User_Id";
    public static final String User_Code = "User_Code";
    public static final String User_Token = "User_Token";
    public static final String User_NickName = "User_NickName";
    public static final String User_Sex = "User_Sex";
    public static final String User_Sign = "User_Sign";
    public static final String User_Icon = "User_Icon";
    public static final String User_Title = "User_Title";
    public static final String User_Level = "User_Level";
    public static final String User_Coins = "User_Coins";
    public static final String User_InvestType = "User_InvestType";
    public static final String User_Mobile = "User_Mobile";
    public static final String User_Match_Search_History = "";


    public static final String User_AutoLogin = "User_AutoLogin";

    public static final String User_Color_Show = "User_Color_Show";

    public static final String App_Have_New_Card_Message_Home = "App_Have_New_Card_Message_Home";
    //是否有新交易
    public static final String App_Have_New_Card_Message = "App_Have_New_Card_Message";
    //是否有新消息
    public static final String App_Have_New_Message = "App_Have_New_Message";
    /**
     * The stored key is "Is_Need_Update_Stock_4", not the field name, so it stays separate from
     * Is_Need_Update_Stock below. Changing the string orphans values saved under the old key.
     */
    public static final String Is_Need_Download_Stock = "Is_Need_Update_Stock_4";

    public static final String Is_Need_Update_Stock = "Is_Need_Update_Stock";


    public static final String Trade_Speed = "Trade_Speed";


    public static final String Time_Symbol_Check = "Time_Symbol_Check";
    public static final String Time_Last_Check = "Time_Last_Check";
    public static final String Time_Last_Show_Recommend = "Time_Last_Show_Recommend";
    public static final String Game_Guide = "Game_Guide";
    public static final String App_Banner_Url = "App_Banner_Url";
    public static final String Is_Need_Confirm_Privacy = "Is_Need_Confirm_Privacy";


    public static final String VerCode_Pre = "VerCode_Pre";
    /**
     * Here too the stored key differs from the field name. Renaming the field keeps saved data,
     * but editing the string does not.
     */
    public static final String Install = "Install_First";

    public static final String Up_Index = "Up_Index";
    public static final String Down_Index = "Down_Index";
    public static final String Is_Auto_Go_Simulation = "Go_Simulation";
}
