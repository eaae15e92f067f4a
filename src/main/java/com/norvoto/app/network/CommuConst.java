package com.norvoto.app.network;

import app.config.MarketConfig;

/**
 * Values shared by the old-generation screens. The launcher fills in the device and version
 * facts and the settings of request 100070, the quick login sets the token, and LazyApplication
 * sets the up/down colours and the market type from the "User_Color_Show" pref.
 */
public class CommuConst {

    /** 设备信息 */
    public static String IMIE = "";
    public static String CHANNEL = MarketConfig.source;
    public static String PHONE_BRAND = "";
    public static String SYSTEM_VERSION = "";
    public static String VERSION_NAME = "";
    public static int VERSION_CODE = 0;

    /** 行情Token */
    public static String token = "";

    /** 服务端配置 (100070) */
    public static String payUrl = "";
    public static String ruleUrl = "";
    public static String centerUrl = "";
    public static String indexLock = "";
    public static String autoLogin = "";
    public static int recommendDays = 0;

    /** 涨跌颜色: resource ids of the up and down colours and backgrounds; "CN" or "US" */
    public static String MARKET_TYPE = "CN";
    public static int COLOR_RED;
    public static int COLOR_GREEN;
    public static int COLOR_RED_DRAWABLE;
    public static int COLOR_GREEN_DRAWABLE;

    /** 指数: codes[i] is the code of names[i] */
    public static final String[] codes = MarketConfig.indexCodes;
    public static final String[] names = MarketConfig.indexNames;
    public static final String[] codes_us = MarketConfig.usIndexCodes;
    public static final String[] names_us = MarketConfig.usIndexNames;

    /** 应用介绍 */
    public static final String App_Introduce_Url = "http://www.stockapp.example/static/introduce/introduce_01.html";
    public static final String App_Introduce_Url_02 = "http://www.stockapp.example/static/introduce/introduce_02.html";
    public static final String App_Introduce_Url_03 = "http://www.stockapp.example/static/introduce/introduce_03.html";
    public static final String App_Introduce_Url_04 = "http://www.stockapp.example/static/introduce/introduce_04.html";
    public static final String App_Introduce_Url_05 = "http://www.stockapp.example/static/introduce/introduce_05.html";
    public static final String App_Introduce_Url_06 = "http://www.stockapp.example/static/introduce/introduce_06.html";
    public static final String App_Introduce_Url_07 = "http://www.stockapp.example/static/introduce/introduce_07.html";
}
