/*
 * Builds the two MD5 signatures used for WeChat payment requests, a random digit string, and the
 * device's Wi-Fi IPv4 address. Both signature methods collect key=value strings, sort them, join
 * them with "&", append "&" plus the merchant key, and return the uppercase MD5 of the result.
 */
package com.seldelor.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telvavan.app.lib.utils.Encrypt;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class PayUtils {
	
	/**
	 * 微信签名
	 * *区分大小写
	 * */
	public static String getWXSignOrder(String appId,String mch_id,String nonce_str,
			String body,String out_trade_no,String totalfee,String ip,
			String notify_url,String trade_type,String key){
		List<String> params=new Vector<String>();
		params.add("appid="+appId);
		params.add("mch_id="+mch_id);
		params.add("nonce_str="+nonce_str);
		params.add("body="+body);	//商品描述
		params.add("out_trade_no="+out_trade_no);//商户订单号
		
		params.add("total_fee="+totalfee);
		params.add("spbill_create_ip="+ip);
		params.add("notify_url="+notify_url);
		params.add("trade_type="+trade_type);
		
		// Whole "key=value" strings are sorted, which orders them by key because no key here is a
		// prefix of another. The result runs appid, body, mch_id, nonce_str, notify_url,
		// out_trade_no, spbill_create_ip, total_fee, trade_type. Values are neither encoded nor
		// skipped when empty.
		Collections.sort(params, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		StringBuilder sb1=new StringBuilder();
		for(String ss :params){
			if(sb1.length() == 0){
				sb1.append(ss);
			}else{
				sb1.append("&").append(ss);
			}
		}
		
		// The key argument is appended verbatim after "&", with no name added here.
		sb1.append("&").append(key);//连接商户key
		String strs=sb1.toString();
		strs= Encrypt.md5(strs).toUpperCase();
		return strs;
	}
	
	/**
	 * 创建支付 里面的签名
	 * */
	public static String getWXSignPay(String appId,String partnerid,String prepayid,
			String nonce_str,String time ,String key){
		List<String> params=new Vector<String>();
		params.add("appid="+appId);
		params.add("partnerid="+partnerid);
		params.add("prepayid="+prepayid);
		// The package entry is a fixed value. Once sorted, the fields run appid, noncestr,
		// package, partnerid, prepayid, timestamp.
		params.add("package=Sign=WXPay");
		params.add("noncestr="+nonce_str);
		params.add("timestamp="+time);
		
		Collections.sort(params, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		StringBuilder sb1=new StringBuilder();
		for(String ss :params){
			if(sb1.length() == 0){
				sb1.append(ss);
			}else{
				sb1.append("&").append(ss);
			}
		}
		
		sb1.append("&").append(key);//连接商户key
		String strs=sb1.toString();
		strs= Encrypt.md5(strs).toUpperCase();
		return strs;
	}
	
	/**
	 * 随机生成指定位数字符串
	 * length 需要随机的位数
	 * */
	public static String randomNumString(int length){
		if(length<=0){
			return "";
		}
		// Each digit comes from nextInt(10), so leading zeros occur; length 3 might give "047".
		Random pmd=new Random();
		StringBuffer cc=new StringBuffer();
        for(int i=0;i<length;i++){
            cc=cc.append(pmd.nextInt(10));
        }
        return cc.toString();
	}
	
	
	/**
	 * 获取本机ip
	 * */
	@SuppressLint("WifiManagerPotentialLeak")
	public static String getPhoneIp(Context mContext) {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// If Wi-Fi is off, it is switched on and the connection info is read straight away.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		return ip;
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	
	
}
