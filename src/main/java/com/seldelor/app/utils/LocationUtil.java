/*
 * Keeps one shared holder of the device's last known position and address, filled in by Baidu's
 * LocationClient. goToMyLocation or startLocation builds a client, registers the inner listener
 * and starts it. The listener's onReceiveLocation writes the public fields on the shared instance
 * and then stops the client, so each start produces one result. Callers read latitude, longitude,
 * province, cityName and the address fields directly once a callback has run.
 */
package com.seldelor.app.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telvavan.app.lib.utils.StringTools;

/**
 * 获取位置信息
 */
public class LocationUtil {
	// 定位SDK的核心类
	private LocationClient mLocClient;
	
	private static LocationUtil instance;
	
	private static Context context;
	/**
	 * 详细位置信息
	 */
	public String address = "";
	public String street = "";
	public String district = "";
	/**
	 * 省，城市，行政编码
	 */
	public String province = "";
	public String cityName = "";
	public String cityCode;
	
	public double latitude;
	public double longitude;
	
	private LocationUtil(Context c){
		context=c;
	}
	
	/**
	 * Creates the instance lazily. The context passed on later calls is ignored, so every client
	 * is built with the first caller's context.
	 */
	public static LocationUtil getInstance(Context c){
		if(instance==null){
			instance = new LocationUtil(c);
		}
		return instance;
	}
	
	
	
	
	/**
	 * A running client is asked for a new fix. Otherwise a fresh client is built and started,
	 * which is the usual case because the listener stops the client after each result.
	 */
	public void goToMyLocation() {
		if(mLocClient!=null&&mLocClient.isStarted()){
			mLocClient.requestLocation();
		}else{
			startLocation();
		}
	}
	
	
	public void startLocation(){
		    // 定位初始化
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new MyLocationListener());
        setLocationOption(mLocClient); 
        mLocClient.start();
	}
	
	public void stopLocation(){
		if(mLocClient !=null&&mLocClient.isStarted( ) ){
			mLocClient.stop();
		}
		System.out.println("  gps close");
	}

	

	
	/**
	 * 百度自带 定位接口
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			province = location.getProvince();
			cityName = location.getCity();
			cityCode = location.getCityCode();
			
			// Any latitude or longitude below 0.1 replaces province, city and both coordinates
			// with the fixed default. That covers the 0.0 pair of a failed fix and any negative
			// coordinate. cityCode keeps whatever the fix returned.
			if(latitude < 0.1 || longitude < 0.1) {// 定位不成功
				// 使用默认位置
				province="湖南省";
				cityName="长沙市";
				latitude=28.248638;
				longitude=112.993370;
			}
			String str=location.getStreet();
			String addr=location.getAddrStr();
			String dict=location.getDistrict();
			// Street, address and district are overwritten only when StringTools.isNull returns
			// false for the new value, so an empty result keeps the previous value.
			if(!StringTools.isNull(str)) {
				street=str;
			}
			if(!StringTools.isNull(addr)){
				address =addr ;
			}
			if(!StringTools.isNull(dict)) {
				district = dict;
			}
			System.out.println("Baidu Location province:"+ province+"\n"+"cityName:"+cityName+"\n" +
					 "district:"+district+"\n"+
					"street:"+street+"\n"+
					"address:"+address);
			stopLocation();
		}

	}
	
	
	
	/**设置定位参数
	 * @param locationClient 定位客户端
	 */
	private void setLocationOption(LocationClient locationClient){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置返回的位置坐标系类型
		// 900*1000 ms is a 15-minute interval, but the listener stops the client after its first
		// result.
		option.setScanSpan(900*1000); // 设置发起定位请求的间隔时间为900000ms
		locationClient.setLocOption(option);
	}
	
	
}
