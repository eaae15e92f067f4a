package com.seldelor.app.network;

/**
 * 通讯公用常量：请求头的令牌、设备号、下载渠道及被踢下线标记
 */
public class CommuConst {
	// 登录后的用户令牌，作为请求头 token 发送
	public static String token = "";
	// 设备号
	public static String IMIE = "";
	// 下载渠道（清单 meta-data UMENG_CHANNEL）
	public static String CHANNEL = "";
	// 账户在其他设备登录，本机被踢下线
	public static boolean Login_Out = false;
}
