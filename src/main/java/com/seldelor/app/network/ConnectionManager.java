/*
 * Wraps each client-server call as a RequestTask aimed at APP_SERVER_HOST and hands it to the
 * inherited RequestManager dispatcher, with listener callbacks delivering the result. Nearly all
 * request methods build a fresh task, set its endpoint path and parameters, and pass it with an
 * integer protocol code to the overridden sendRequest. That override attaches the shared response
 * parser, the code as a cmd parameter, and the token and from headers. The codes are grouped
 * roughly by thousands per feature area, though some repeat. The upload methods call the base
 * dispatcher directly and add the parser and token header themselves.
 */
package com.seldelor.app.network;

import com.telvavan.app.lib.assigner.network.AttachElement;
import com.telvavan.app.lib.assigner.network.NetConst;
import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.parser.IResponseParser;
import com.telvavan.app.lib.assigner.request.ImageUploadTask;
import com.telvavan.app.lib.assigner.request.RequestManager;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.utils.Encrypt;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.elements.UserElement;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ConnectionManager extends RequestManager {
	/**
	 * Created lazily by getInstance and shared by every caller of it. The constructor is public,
	 * so other instances can still be made, each with its own parser object.
	 */
	private static ConnectionManager instance;

	/**
	 * One parser object serves every task this manager dispatches. The sendRequest override sets
	 * it on each task, and so does each upload method.
	 */
	private IResponseParser parse = null;
	
	public final static String softUrl = "http://mobile.stockapp.example";
	
	/**
	 * Not final, but APP_SERVER_HOST and IMG_SERVER_HOST below are computed from it once, when the
	 * class initialises. Assigning a new Host later leaves those two unchanged.
	 */
	public static String Host="https://www.stockapp.example";

	public static String PKSocketHost = "http://game.stockapp.example";
	
	/**
	 * Prefix for every endpoint built in this class; each method appends its own path, such as
	 * /user/login.json, to it.
	 */
	public final static String APP_SERVER_HOST = Host+"/seldelor";

	
	public static String payHost="https://www.stockapp.example/seldelor";
	
	/**
	 * Host followed by /static/, fixed at class initialisation in the same way as APP_SERVER_HOST.
	 */
	public final static String IMG_SERVER_HOST = Host + "/static/";
	
	public final static String PKShareURL = "https://stockapp.example/mobile/share/pk/index.html";

	
	
	
	/**
	 * Installs the ResponseParserFactory as the parser that every task dispatched by this instance
	 * receives.
	 */
	public ConnectionManager () {
		parse = new ResponseParserFactory();
	}
	
	/**
	 * Creates the shared manager on the first call and returns that same object on every later
	 * call.
	 */
	public static ConnectionManager getInstance(){
		if(instance ==null){
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	/**
	 * Sends the client OS under the key clientOs with protocol code 1000.
	 */
	public void requestCheckVersion(String operateSystem,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/version/getLatestVersionInfo.json");
		rt.addParams("clientOs", operateSystem);
		  
		sendRequest(rt, 1000, bProgress, l);
	}
	
	/**
	 * Asks only for page 1 with a page size of 20, both hard-coded, so this method cannot page
	 * further through the ad list.
	 */
	public void requestHomeBarnner(NetworkResultListener l) {
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/adindex/getAdsList.json");
		rt.addParams("pageSize", "20");
		rt.addParams("pageNo",String.valueOf(1));
		sendRequest(rt, 1002, false,l);
	}
	
	/**
	 * Requests a new SMS code for the number and operation type, with an extra id parameter fixed
	 * at "1". Code 2000 is also used by requestResetPwdSmsVerify and requestBindMobileSmsVerify,
	 * so the code alone does not tell these three requests apart.
	 */
	public void requestSmsVerify(String mobileNo,
			String operateType,boolean bProgress,NetworkResultListener l) {
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/sms/generateSmsCode.json");
		
		rt.addParams("mobileNo", mobileNo);
		rt.addParams("operateType", operateType);
		rt.addParams("id", "1");
		
		sendRequest(rt, 2000,bProgress,l);
		
	}

	/**
	 * Validation counterpart of requestSmsVerify. It sends the same mobileNo and operateType keys
	 * plus the received smsCode, under code 2001.
	 */
	public void requestCheckVerify(String mobileNo,String operateType,String smsCode,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/sms/validateSmsCode.json");
		
		rt.addParams("mobileNo", mobileNo);
		rt.addParams("operateType", operateType);
		rt.addParams("smsCode", smsCode);
		
		sendRequest(rt, 2001,bProgress,l);
		
	}

	/**
	 * Builds the registration request. The password is replaced by its Encrypt.md5 digest before
	 * being added, so the plain password is never a parameter of this task.
	 */
	public void requestUserRegister(String loginName,String loginPwd,
							String smsCode, String operateSystem,String downloadChannel,
							String longitude,String latitude,String deviceNo,String city,
							String pushId, String avatars, String nickName, boolean bProgress,
							NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/register.json");
		
		rt.addParams("loginName", loginName);
		rt.addParams("loginPwd", Encrypt.md5(loginPwd));
		// mobileNo is added only when StringTools.isMobile accepts loginName. A login name that
		// fails the check registers without any mobileNo parameter.
		if(StringTools.isMobile(loginName))
			rt.addParams("mobileNo", loginName);
		rt.addParams("smsCode", smsCode);
		rt.addParams("avatars", avatars);
		rt.addParams("nickName", nickName);
		rt.addParams("operateSystem", operateSystem);
		rt.addParams("downloadChannel", downloadChannel);
		
		rt.addParams("longitude", longitude);
		rt.addParams("latitude", latitude);
		rt.addParams("deviceNo", deviceNo);
		rt.addParams("city", city);
		
		rt.addParams("pushId", pushId);
		
		
		sendRequest(rt, 2020, bProgress, l);
		
	}
	
	/**
	 * Uses the same Encrypt.md5 transformation of the password as registration. The same password
	 * therefore yields the same value at registration and at login.
	 */
	public void requestUserLogin(String loginName,String loginPwd,String deviceNo,
					String pushId,String operateSystem, boolean bProgress, NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/login.json");
		
		rt.addParams("loginName", loginName);
		rt.addParams("loginPwd", Encrypt.md5(loginPwd));
		rt.addParams("deviceNo", deviceNo);
		
		rt.addParams("pushId", pushId);
		rt.addParams("operateSystem", operateSystem);
		
		sendRequest(rt, 2010, bProgress, l);		
	}
		
		/**
		 * Carries no parameters of its own. Apart from cmd 2015, the only data it sends is the
		 * token and from headers added in sendRequest.
		 */
		public void requestUserQuickLogin(boolean bProgress, NetworkResultListener l){
			
			RequestTask rt = new RequestTask();
			
			rt.setUrl(APP_SERVER_HOST+"/user/loginStatusCheck.json");	
			
			sendRequest(rt, 2015, bProgress, l);
		}
	
	/**
	 * The UserElement writes its own fields into the task through parseBody, so the parameter set
	 * is decided by that class. A null element throws NullPointerException. The progress flag is
	 * fixed at true whatever the caller wants.
	 */
	public void requestThirdPartyLogin(UserElement thirdElement,NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/thirdparty/thirdpartyLogin.json");
		
		thirdElement.parseBody(rt);
		
		sendRequest(rt, 2017, true, l);
	}
	
	/**
	 * Like the quick-login check, this sends nothing but cmd 2016 and the headers added by
	 * sendRequest.
	 */
	public void requestLogout(boolean bProgress, NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/user/logout.json");	
		
		sendRequest(rt, 2016, bProgress, l);
		
	}
	
	/**
	 * The new password and its confirmation are digested separately with Encrypt.md5. Two equal
	 * passwords therefore still arrive as two equal values.
	 */
	public void requestResetPwd(String phoneNo,String newLoginPwd, 
			String cfmLoginPwd,String smsCode, boolean bProgress, NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/forgetPassword.json");
		
		rt.addParams("mobileNo", phoneNo);
		rt.addParams("newLoginPwd", Encrypt.md5(newLoginPwd));
		rt.addParams("cfmLoginPwd",Encrypt.md5(cfmLoginPwd));
		rt.addParams("smsCode", smsCode);
		
		sendRequest(rt, 2035, bProgress, l);
		
	}
	
	/**
	 * Sends only mobileNo, to a forget-password endpoint, yet shares code 2000 with the other
	 * SMS-code requests.
	 */
	public void requestResetPwdSmsVerify(String mobileNo,boolean bProgress, NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/generateForgetPwdSmsCode.json");
		
		rt.addParams("mobileNo", mobileNo);
		
		sendRequest(rt, 2000,bProgress,l);
		
	}
	
	/**
	 * All three passwords, the current one included, are sent only as Encrypt.md5 digests.
	 */
	public void requestChangePwd(String loginPwd , String newLoginPwd,
			String cfmLoginPwd, boolean bProgress, NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/modifyPassword.json");
		
		rt.addParams("loginPwd", Encrypt.md5(loginPwd));
		rt.addParams("newLoginPwd", Encrypt.md5(newLoginPwd));
		rt.addParams("cfmLoginPwd",Encrypt.md5(cfmLoginPwd));
		
		sendRequest(rt, 2030, bProgress, l);
		
	}
	
	/**
	 * Copies each map entry as one parameter, with key and value unchanged. HashMap iteration
	 * order is unspecified, so parameter order can vary between calls. An empty map sends only cmd
	 * 2040, and a null map throws NullPointerException at the loop.
	 */
	public void requestChangeInfo(HashMap<String, String> map, boolean bProgress,
			NetworkResultListener l) {
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST + "/user/modifyUserInfo.json");
		
		for(Map.Entry<String, String> entry : map.entrySet()){
			String key = entry.getKey();
			String value = entry.getValue();
			
			rt.addParams(key, value);
		}
		
		sendRequest(rt, 2040, bProgress, l);
		
	}
	
	/**
	 * Saves one name and value pair per call under configName and configValue.
	 * requestGetUserConfig queries the matching list endpoint under code 2042.
	 */
	public void requestSaveUserConfig(String cfgName, String cfgValue, boolean bProgress, 
			NetworkResultListener nrl){
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST + "/userConfig/saveConfig.json");
		
		rt.addParams("configName", cfgName);
		rt.addParams("configValue", cfgValue);
		
		sendRequest(rt, 2041, bProgress, nrl);		
		
	}
	
	public void requestGetUserConfig(boolean bProgress, NetworkResultListener nrl){
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST + "/userConfig/queryUserConfigList.json");
		
		sendRequest(rt, 2042, bProgress, nrl);
		
	}
	
	/**
	 * Third method sending code 2000; this one targets the bind-phone SMS endpoint with just
	 * mobileNo.
	 */
	public void requestBindMobileSmsVerify(String mobileNo, boolean bProgress,
			NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST + "/user/generateBindSmsCode.json");
		
		rt.addParams("mobileNo", mobileNo);
		
		sendRequest(rt, 2000,bProgress,l);
	}
	
	/**
	 * Pairs with requestBindMobileSmsVerify. It sends the number, the SMS code and the device
	 * number under code 2045.
	 */
	public void requestBindMobile(String mobileNo,String smsCode,
			String deviceNo, boolean bProgress, NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/user/bindMobileNo.json");
		
		 rt.addParams("mobileNo", mobileNo);
		 rt.addParams("smsCode", smsCode);
		 rt.addParams("deviceNo", deviceNo);
		 
		 sendRequest(rt, 2045, bProgress, l);
		 
	}
	
	/**
	 * The nickname argument is sent under the key nickName.
	 */
	public void requestSearch(String nickname, boolean bProgress,
			NetworkResultListener l) {
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/searchUser.json");
		
		rt.addParams("nickName", nickname);
		
		sendRequest(rt, 2060, bProgress, l);
	}
	
	/**
	 * investorId is sent under the plain key id.
	 */
	public void requestUserDetail(String investorId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/user/loadUserInfo.json");
		rt.addParams("id", investorId);
		sendRequest(rt, 2050, bProgress, l);
	}
	
	/**
	 * No parameters; the endpoint alone defines the list, with code 2070.
	 */
	public void requestGetInvestList(boolean bProgress,NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/user/searchConsultUser.json");
		
		sendRequest(rt, 2070, bProgress, l);
	}
	
	/**
	 * deviceVersion goes out as operSysVersion; the other three arguments keep their own names as
	 * keys.
	 */
	public void requestSuggestSubmit(String content,String appVersion,
			String deviceVersion,String deviceType, boolean bProgress, NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/userFeedback/saveFeedback.json");
		
		rt.addParams("content", content);
		rt.addParams("appVersion", appVersion);
		rt.addParams("operSysVersion", deviceVersion);
		rt.addParams("deviceType", deviceType);
		
		sendRequest(rt, 2085, bProgress, l);
		
	}
	
	public void requestSubmitReport(String reportType, String userReportType,
			String reportGroupId, String reportGroupName , String reportedUserId, 
			boolean bProgress, NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/userReport/insertReport.json");
		
		rt.addParams("reportType", reportType);
		rt.addParams("userReportType", userReportType);
		// A null userReportType throws NullPointerException here. For "000000", the reportGroupId
		// argument is sent as reportUserId and reportGroupName is dropped. Any other type, such as
		// "000001", sends both reportGroupId and reportGroupName.
		if(userReportType.equals("000000")){
			rt.addParams("reportUserId", reportGroupId);
		}else{
			rt.addParams("reportGroupId", reportGroupId);
			rt.addParams("reportGroupName", reportGroupName);
		}
		// In both branches, reportedUserId goes out under the key userReportId.
		rt.addParams("userReportId", reportedUserId);
		
		sendRequest(rt, 2090, bProgress, l);		
	}
	
	/**
	 * Both arguments are passed through as strings under their own names, with code 3010.
	 */
	public void requestFriendsList(String userType,String pkRecord,boolean bProgress,
			NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/userFriend/getFriendListOfUser.json");
		
		rt.addParams("userType", userType);
		rt.addParams("pkRecord", pkRecord);
		
		sendRequest(rt,3010, bProgress, l);
	}
	
	/**
	 * No parameters beyond cmd 3015 and the headers.
	 */
	public void requestApplyList(boolean bProgress , NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userFriend/getFriendRequestList.json");
		
		sendRequest(rt, 3015, bProgress, l);
		
	}
	
	/**
	 * The argument names map to different keys: requId becomes requestUserId, reqtoId becomes
	 * userId, and reqDesc becomes requestNote.
	 */
	public void requestApplyRelation(String requId, String reqtoId, String reqDesc,
			boolean bProgress , NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userFriend/createFriendRequest.json");
		
		rt.addParams("requestUserId", requId);
		rt.addParams("userId", reqtoId);
		rt.addParams("requestNote", reqDesc);
		
		sendRequest(rt, 3020, bProgress, l);
	}
	
	/**
	 * Sends only the requestId, under code 3030.
	 */
	public void requestAgreeRelation(String requestId,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userFriend/agreeFriendRequest.json");
		
		rt.addParams("requestId", requestId);
		
		sendRequest(rt, 3030, bProgress, l);
		
	}
	
	/**
	 * Both the user id and the friend id are sent explicitly, under code 3040.
	 */
	public void requestDeleteRelation(String userId,String friendId,boolean bProgress,
			NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userFriend/deleteFriend.json");
		
		rt.addParams("userId", userId);
		rt.addParams("friendId", friendId);
		
		sendRequest(rt, 3040, bProgress, l);
	}
	
	/**
	 * Sends only friendId; the requesting side is known only from the token header.
	 */
	public void requestCheckRelation(String friendId,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userFriend/isFriend.json");
		
		rt.addParams("friendId", friendId);
		
		sendRequest(rt, 3050, bProgress, l);
	}
	
	/**
	 * Sends friendNote together with both user ids under code 3060.
	 */
	public void requestModifyFriendNote(String userId,String friendId,
			String noteName,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt =  new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userFriend/isFriend.json");
		
		rt.addParams("userId", userId);
		
		rt.addParams("friendId", friendId);
		
		rt.addParams("friendNote", noteName);
		
		sendRequest(rt, 3060, bProgress, l);
	}
	
	/**
	 * newsNo is the page number and the page size is fixed at 20, so newsNo 3 asks for the third
	 * page of 20. investorId goes out as appUserId.
	 */
	public void requestGetNewsList(String investorId, int newsNo,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/pageQueryStockInfo.json");
		rt.addParams("appUserId", investorId);
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(newsNo));
		sendRequest(rt, 3070, bProgress, l);
	}
	
	/**
	 * The playerId argument is sent under the key roomId.
	 */
	public void requestGetGameRoomInfo(String playerId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/getGameRoomInfo.json");
		rt.addParams("roomId", playerId);
		sendRequest(rt, 3080, bProgress, l);
	}
	
	/**
	 * No parameters; group list under code 3018.
	 */
	public void requestGroupList(boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/getChatGroupListOfUser.json");
		sendRequest(rt, 3018, bProgress, l);
	}
	
	/**
	 * memIds is passed through unchanged as userIdStr, so its format is whatever the caller
	 * builds.
	 */
	public void requestGroupCreate(String groupName, String groupUrl,
			String memIds, boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/createChatGroup.json");
		rt.addParams("chatGroupName", groupName);
		rt.addParams("chatImageUrl", groupUrl);
		rt.addParams("userIdStr", memIds);
		sendRequest(rt, 4000, bProgress, l);
	}
	
	/**
	 * Reads members of one group, keyed by chatGroupId, under code 3019.
	 */
	public void requestGroupMemberList(String groupId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/getChatGroupInfoOfUser.json");
		rt.addParams("chatGroupId", groupId);
		sendRequest(rt, 3019, bProgress, l);
	}
	
	/**
	 * userIds is sent unchanged as userIdStr, the same key that group creation uses.
	 */
	public void requestGroupJoin(String groupId, String groupName, String userIds,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/joinChatGroup.json");
		rt.addParams("chatGroupId", groupId);
		rt.addParams("chatGroupName", groupName);
		rt.addParams("userIdStr", userIds);
		sendRequest(rt, 4002, bProgress, l);
	}
	
	/**
	 * delUserEl must be non-null: its userId field fills the userId parameter, and the whole
	 * element is set as the task's tag.
	 */
	public void requestGroupDelete(String groupId, UserElement delUserEl,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/kickOutFromChatGroup.json");
		rt.addParams("chatGroupId", groupId);
		rt.addParams("userId", delUserEl.userId);
		rt.setTag(delUserEl);
		sendRequest(rt, 4003, bProgress, l);
	}
	
	/**
	 * Sends only chatGroupId, under code 4001.
	 */
	public void requestGroupDismiss(String groupId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/dismissChatGroup.json");
		rt.addParams("chatGroupId", groupId);
		sendRequest(rt, 4001, bProgress, l);
	}
	
	/**
	 * Sends only chatGroupId, under code 4004. Unlike the kick request, no user id is sent.
	 */
	public void requestGroupExit(String groupId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/exitChatGroup.json");
		rt.addParams("chatGroupId", groupId);
		sendRequest(rt, 4004, bProgress, l);
	}
	
	/**
	 * The new name reuses the chatGroupName key that creation and join also send.
	 */
	public void requestGroupModifyName(String groupId, String newGroupName,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/chat/modifyChatGroupName.json");
		rt.addParams("chatGroupId", groupId);
		rt.addParams("chatGroupName", newGroupName);
		sendRequest(rt, 4005, bProgress, l);
	}
	
	/**
	 * The sign is Encrypt.md5 applied twice to sendUserId, receiveId and moneyCount joined with no
	 * separator. For example, "12", "34" and "5" are hashed as "12345". Changing the order or
	 * content of these values changes the sign.
	 */
	public void requestSendLargess(String sendUserId,String receiveId,
			String moneyCount,boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/redPacket/createRedPacket.json");
		rt.addParams("sendUserId", sendUserId);
		rt.addParams("receiveUserId", receiveId);
		rt.addParams("totalMoney", moneyCount);
		rt.addParams("sign", Encrypt.md5(Encrypt.md5(sendUserId + receiveId + moneyCount)));
		sendRequest(rt, 4006, bProgress, l);
	}
	
	/**
	 * Signed the same way as requestSendLargess, but over sendId, receiveId and largessId.
	 * largessId itself is sent as packetId.
	 */
	public void requestReceiveLargess(String sendId, String receiveId,
			String largessId,boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/redPacket/receiveRedPacket.json");
		rt.addParams("sendUserId", sendId);
		rt.addParams("receiveUserId", receiveId);
		rt.addParams("packetId", largessId);
		rt.addParams("sign", Encrypt.md5(Encrypt.md5(sendId + receiveId + largessId)));
		sendRequest(rt, 4007, bProgress, l);
	}
	
	/**
	 * No parameters; code 4008.
	 */
	public void requestPkCreatePrivateRoom(boolean bProgress,NetworkResultListener l){
		
		RequestTask rt=new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/createPrivateGameRoom.json");
		sendRequest(rt, 4008, bProgress, l);
		
	}
	
	/**获取股票列表，根据用户配置
	 * */
	public void requestStockList(boolean bProgress,NetworkResultListener l){
		
		// Takes no parameters. The only per-user data it sends is the token header and cmd 5000
		// added in sendRequest.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userStock/getUserSelfSelectStockList.json");
		
		sendRequest(rt, 5000, bProgress, l);
		
	}
	
	/**
	 * Both code and name are sent, under code 5001.
	 */
	public void requestAddSelfStock(String stockCode,String stockName,boolean bProgress,
			NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userStock/addSelfStock.json");
		
		rt.addParams("stockCode",stockCode);
		rt.addParams("stockName", stockName);
		
		sendRequest(rt, 5001, bProgress, l);
		
	}
	
	/**
	 * stockCode is sent as a parameter and is also set as the task's tag.
	 */
	public void requestDeleteSelfStock(String stockCode,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/userStock/removeSelfStock.json");
		
		rt.addParams("stockCode", stockCode);
		rt.setTag(stockCode);
		sendRequest(rt, 5002, bProgress, l);
		
	}
	
	/**获取涨幅与跌幅靠前的股票
	 * */
	public void requestGetUpAndDownList(boolean bProgress, NetworkResultListener l){
		
		// No parameters; code 5005.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/getMaxDropAndMaxIncreStockList.json");
		
		sendRequest(rt, 5005, bProgress, l);
		
	}
	
	/**获取涨幅排名列表
	 * */
	public void requestGetUpQuotationList(int pageSize,boolean bProgress, NetworkResultListener l){
		
		// pageSize is passed as an int to addParams, while pageNo is fixed at 1. A longer list
		// therefore comes only from a larger pageSize, for example 50 rather than two pages of 25.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/getMaxIncreaseStockList.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5006, bProgress, l);
		
	}
	
	/**获取跌幅排名列表
	 * */
	public void requestGetDownQuotationList(int pageSize,boolean bProgress,NetworkResultListener l){
		
		// Same paging pattern as the rise list, with page 1 and the given size, under code 5007.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/getMaxDropStockList.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5007, bProgress, l);
		
	}
	
	/**获取收益排名
	 * */
	public void requestGetComputationList(int pageSize,boolean bProgress, NetworkResultListener l){
		// Page 1 with the given size, code 5010.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/stockEarningsRanking.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5010, bProgress, l);
	}
	
	/**获取买点推荐列表
	 * */
	public void requestGetRecommendListBuyRange(int pageSize,boolean bProgress, NetworkResultListener l){
		
		// Differs from requestGetRecommendListSellRange only in the trailing path segment (1 here,
		// 0 there) and in the code (5011 against 5012). Paging is page 1 with the given size.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/stockRecommend/1.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5011, bProgress, l);
		
	}
	
	/**获取卖点推荐列表
	 * */
	public void requestGetRecommendListSellRange(int pageSize,boolean bProgress, NetworkResultListener l){
		
		// Path segment 0 and code 5012; otherwise identical to the buy-range request.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/stockRecommend/0.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5012, bProgress, l);
		
	}
	
	/**获取买点推荐列表
	 * */
	public void requestGetRecommendListBuyNear(int pageSize,boolean bProgress, NetworkResultListener l){
		
		// Same pairing as the range requests, on the stockRecommendTimeDot path: segment 1 with
		// code 5013.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/stockRecommendTimeDot/1.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5013, bProgress, l);
		
	}
	
	/**获取卖点推荐列表
	 * */
	public void requestGetRecommendListSellNear(int pageSize,boolean bProgress, NetworkResultListener l){
		
		// Segment 0 on the TimeDot path, code 5014.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/stockRecommendTimeDot/0.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5014, bProgress, l);
		
	}
	
	/**获取12月排行
	 * */
	public void requestGetAnnualRangeList(int pageSize,boolean bProgress, NetworkResultListener l){
		
		// Page 1 with the given size, code 5015.
		RequestTask rt = new RequestTask();
		
		rt.setUrl(APP_SERVER_HOST+"/stock/stockAnnualEarnings.json");
		
		rt.addParams("pageSize",pageSize);
		rt.addParams("pageNo", String.valueOf(1));
		
		sendRequest(rt, 5015, bProgress, l);
		
	}
	
	/**
	 * userId is not sent as a parameter; it appears only inside the sign, which is Encrypt.md5
	 * applied twice to userId + tradersimScore + shareIncome + averageYield. That order differs
	 * from the parameter order, and the int shareIncome is appended as decimal text. For example,
	 * userId "7", score "100", shareIncome 5 and yield "0.1" are hashed as "710050.1".
	 */
	public void requestSimuSubmitScore(String userId,String tradersimScore,
			String averageYield,int shareIncome,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/saveSimTradeBalanceUserInfo.json");
		// tradersimScore goes out as tradeBalance.
		rt.addParams("tradeBalance", tradersimScore);
		rt.addParams("averageYield", averageYield);
		rt.addParams("shareIncome", shareIncome);
		rt.addParams("sign", Encrypt.md5(Encrypt.md5(userId+tradersimScore+shareIncome+averageYield)));
		sendRequest(rt, 7000, bProgress, l);
	}
	
	/**
	 * Pages normally: the given pageNo with a fixed size of 20, under code 7001.
	 */
	public void requestSimuFriendSort(int pageNo, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/rankSimTradeBalanceFriend.json");
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 7001, bProgress, l);
	}
	
	public void requestSimuWeekSort(int pageNo, boolean bProgress,
			NetworkResultListener l) {
		//周榜
		RequestTask rt = new RequestTask();
		// Pages normally like the friends ranking, with pageNo and a fixed size of 20, under code
		// 7011.
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/rankWeekSimTradeBalanceAll.json");
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 7011, bProgress, l);
	}
	
	public void requestSimuAllSort(int pageNo, boolean bProgress,
			NetworkResultListener l) {
		//总榜
		RequestTask rt = new RequestTask();
		// Instead of fetching one page, this method always asks for page 1 with pageSize
		// pageNo*20. So pageNo 3 requests 60 entries at once, covering the first three pages, and
		// pageNo 0 gives pageSize 0.
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/rankSimTradeBalanceAll.json");
		rt.addParams("pageSize", String.valueOf(pageNo*20));
		rt.addParams("pageNo", String.valueOf(1));
		sendRequest(rt, 7002, bProgress, l);
	}
	
	/**
	 * No parameters; code 7003.
	 */
	public void requestSimuUserRankInAll(boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/myRankingSimTradeBalanceAll.json");
		sendRequest(rt, 7003, bProgress, l);
			
	}
	
	/**
	 * No parameters; code 7004.
	 */
	public void requestSimuUserRankInFriends(boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/myRankingSimTradeBalanceFrends.json");
		sendRequest(rt, 7004, bProgress, l);
			
	}
	
	/**
	 * count is sent as changeCoins. userId appears only inside the sign, Encrypt.md5 applied twice
	 * to userId + count; for example, "7" and "50" are hashed as "750".
	 */
	public void requestExchangeGameMoney(String userId,String count,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/coinsChangeTradeBalance.json");
		rt.addParams("changeCoins", count);
		rt.addParams("sign", Encrypt.md5(Encrypt.md5(userId+count)));
		sendRequest(rt, 7005, bProgress, l);
	}
	
	/**
	 * Sends the userId explicitly, so any user's info can be requested, under code 7006.
	 */
	public void requestSimuUserInfo(String userId,boolean bProgress, NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/loadUserSimTradeInfo.json");
		rt.addParams("userId", userId);
		
		sendRequest(rt, 7006, bProgress, l);
		
	}
	
	/**
	 * No parameters; code 7007.
	 */
	public void requestSimuWinUserInfo(boolean bProgress, NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/loadSimTradeTopUserInfo.json");
		
		sendRequest(rt, 7007, bProgress, l);
		
	}
	
	/**
	 * Sends the target userId, under code 7008.
	 */
	public void requestSimuLikeUser(String userId,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/likeSimTrade.json");
		rt.addParams("userId", userId);
		
		sendRequest(rt, 7008, bProgress, l);
		
	}
	
	/**
	 * Sends the target userId, under code 7009.
	 */
	public void requestSimuUserWeekScore(String userId,boolean bProgress,NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/getSimTradeBalanceHis.json");
		rt.addParams("userId", userId);
		
		sendRequest(rt, 7009, bProgress, l);
		
	}

	/**
	 * Sends an image URL string as bgImg. The file upload is done separately by uploadUserBgImage.
	 */
	public void requestSimuUpdateUserBgImage(String url,boolean bProgress,
			NetworkResultListener l) {
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/modifyBgImg.json");
		rt.addParams("bgImg", url);
		
		sendRequest(rt, 7010, bProgress, l);
		
	}
	
	/**
	 * No parameters; code 8001.
	 */
	public void requestPkJoinRoom(boolean bProgress, NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/joinGameRoom.json");
		sendRequest(rt, 8001, bProgress, l);
	}
	
	/**
	 * Sends the userId, under code 8008.
	 */
	public void requestPKRecordInfo(String userId, boolean bProgress, NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/getTotalGameResultOfUser.json");
		rt.addParams("userId", userId);
		sendRequest(rt, 8008, bProgress, l);
	}
	
	/**
	 * Sends only roomId, under code 8002.
	 */
	public void requestPkReady(String roomId, boolean bProgress, NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/modifyPlayerStatusReady.json");
		rt.addParams("roomId", roomId);
		sendRequest(rt, 8002, bProgress, l);
	}
	
	/**
	 * Sends no room id, only cmd 8003 and the headers.
	 */
	public void requestPkUnReady(boolean bProgress, NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/joinGameRoom.json");
		sendRequest(rt, 8003, bProgress, l);
	}

	/**
	 * Sends the roomId, under code 8004.
	 */
	public void requestPkPingStatus(String roomId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/pingGameRoomInfo.json");
		rt.addParams("roomId", roomId);
		sendRequest(rt, 8004, bProgress, l);
	}

	/**
	 * userId is sent under the key gameId, as in requestPkUpload and requestPkScore.
	 */
	public void requestPkExitRoom(String roomId, String userId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/exitGameRoom.json");
		rt.addParams("roomId", roomId);
		rt.addParams("gameId", userId);
		sendRequest(rt, 8005, bProgress, l);
	}

	/**
	 * gain is added as a float score. gameHis becomes text through Arrays.toString, so {1, 2, 3}
	 * is sent as "[1, 2, 3]" and a null array as "null".
	 */
	public void requestPkUpload(String roomId, String userId, float gain,
			int[] gameHis, boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/saveGameScore.json");
		rt.addParams("roomId", roomId);
		rt.addParams("gameId", userId);
		rt.addParams("score", gain);
		rt.addParams("gameHis", Arrays.toString(gameHis));
		sendRequest(rt, 8006, bProgress, l);
	}

	/**
	 * Same roomId and gameId pair as the upload, under code 8007.
	 */
	public void requestPkScore(String roomId, String userId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/game/pingGameScoreInfo.json");
		rt.addParams("roomId", roomId);
		rt.addParams("gameId", userId);
		sendRequest(rt, 8007, bProgress, l);
	}

	/**
	 * stockId is sent as stockCode and also set as the task's tag.
	 */
	public void requestGetSelfStockInfo(String stockId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/userStock/getUserSeltSelectTicketElement.json");
		rt.addParams("stockCode", stockId);
		rt.setTag(stockId);
		sendRequest(rt, 9003, bProgress, l);
	}
	
	/**
	 * Tags the task with stockId, as requestGetSelfStockInfo does, under code 9005.
	 */
	public void requestRealTimeMinute(String stockId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getStockTimeSharingDiagram.json");
		rt.addParams("stockCode", stockId);
		rt.setTag(stockId);
		sendRequest(rt, 9005, bProgress, l);
	}

	/**
	 * Unlike the two requests above, this one sets no tag.
	 */
	public void requestRealtimeKline(String stockId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getStockDayHisDiagram.json");
		rt.addParams("stockCode", stockId);
		sendRequest(rt, 9001, bProgress, l);
	}
	
	public void requestRealtimeWeekKline(String stockId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		// stockId becomes part of the path, not a parameter, and is inserted as is. For example,
		// "600000" gives a path ending in getKlineOfStockWeekFromCsv/600000.json.
		rt.setUrl(APP_SERVER_HOST+"/stock/getKlineOfStockWeekFromCsv/"+stockId+".json");
		sendRequest(rt, 9021, bProgress, l);
	}
	
	/**个股推荐数据
	 * */
	public void requestRealTicketRecommend(String stockId,int pageSize,boolean bProgress,
			NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		
		// Both stockId and pageSize are path segments, and no paging parameters are added. stockId
		// "600000" with pageSize 30 gives a path ending in getCSVStockData/600000/30.json.
		rt.setUrl(APP_SERVER_HOST+"/stock/getCSVStockData/"+stockId + "/" + pageSize + ".json");
		
		sendRequest(rt, 9002, bProgress, l);
		
	}
	
	/**
	 * The int argument named pageSize is sent as pageNo, and the page size is fixed at 20. Passing
	 * 2 therefore requests the second page of 20.
	 */
	public void requestRealtimeNews(String stockId, int pageSize,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/news/selectNewsByStockCode.json");
		rt.addParams("stockCode", stockId);
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageSize));
		sendRequest(rt, 9006, bProgress, l);
	}
	
	//个股详情接口
	public void requestStockFinancialInfo(String stockCode, boolean bProgress,
			NetworkResultListener l) {
		// Sends only stockCode, under code 9007.
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getStockDetail.json");
		rt.addParams("stockCode", stockCode);
		sendRequest(rt, 9007, bProgress, l);
	}

	/**
	 * strTime goes out as lastUpdateTime, and b is the progress flag under another name.
	 */
	public void requestGetStockSymbol(String strTime, boolean b,
			NetworkResultListener nrlBgthread) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getStockSymbol.json");
		rt.addParams("lastUpdateTime", strTime);
		sendRequest(rt, 9008, b, nrlBgthread);
	}
	
	/**
	 * Sends only stockCode, under code 9009.
	 */
	public void requestHasAIStockPower(String stockCode, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/hasAiStockPerms.json");
		rt.addParams("stockCode", stockCode);
		sendRequest(rt, 9009, bProgress, l);
	}

	/**
	 * couponCode is sent as couponNo alongside the stock code and name.
	 */
	public void requestBuyAIStockPower(String stockCode, String stockName, String couponCode,
			boolean bProgress,NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/buyAiStockPerms.json");
		rt.addParams("stockCode", stockCode);
		rt.addParams("stockName", stockName);
		rt.addParams("couponNo", couponCode);
		sendRequest(rt, 9010, bProgress, l);
	}
	
	/**
	 * No parameters; code 9011.
	 */
	public void requestGetUserAIStockList(boolean bProgress,NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/getAiStockPermsOfUser.json");
		sendRequest(rt, 9011, bProgress, l);
	}
	
	/**
	 * No parameters; code 9012.
	 */
	public void requestGetRobotList(boolean bProgress,NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/ai/getRobotList.json");
		sendRequest(rt, 9012, bProgress, l);
	}
	
	/**
	 * showPage is sent as pageNo; both page values are ints passed straight to addParams.
	 */
	public void requestGetRobotOperationList(String robotId,int showPage,int pageSize,
			boolean bProgress,NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/ai/getPagedTradeLogsOfRobot.json");
		rt.addParams("robotId", robotId);
		rt.addParams("pageNo", showPage);
		rt.addParams("pageSize", pageSize);
		sendRequest(rt, 9013, bProgress, l);
	}
	
	/**
	 * Sends robotId, under code 9014.
	 */
	public void requestGetRobotHoldingStock(String robotId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/ai/getHoldingStockOfRobot.json");
		rt.addParams("robotId", robotId);
		sendRequest(rt, 9014, bProgress, l);
	}
	
	/**
	 * Sends robotId, under code 9015.
	 */
	public void requestGetRobotInfo(String robotId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/ai/loadRobotInfo.json");
		rt.addParams("robotId", robotId);
		sendRequest(rt, 9015, bProgress, l);
	}

	/**
	 * Sends robotId, under code 9017.
	 */
	public void requestGetRobotFinance(String robotId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/ai/getFinanceOfRobot.json");
		rt.addParams("robotId", robotId);
		sendRequest(rt, 9017, bProgress, l);
	}
	
	/**
	 * Sends stockCode, under code 9016.
	 */
	public void requestListOfPlateStock(String stockCode, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getListOfPlateStock.json");
		rt.addParams("stockCode", stockCode);
		sendRequest(rt, 9016, bProgress, l);
	}
	
	/**
	 * Sends stockCode, under code 9020.
	 */
	public void requestRiseRateByDay(String stockCode, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getRiseRateOfYearByDay.json");
		rt.addParams("stockCode", stockCode);
		sendRequest(rt, 9020, bProgress, l);
	}
	
	
	/**
	 * Sends stockCode, under code 6001.
	 */
	public void requestGetStockForecast(String stockCode,boolean bProgress,NetworkResultListener l){
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/selectForecastRecord.json");
		rt.addParams("stockCode", stockCode);
		sendRequest(rt, 6001, bProgress, l);
	}
	
	/**
	 * The argument names and keys cross: forecastTime is sent as createTime and expireTime as
	 * forecastTime. percent goes out as forecastPercent, forecastReson as forecastReason, and
	 * rewardValue as forecastCoins.
	 */
	public void requestStockForecastRelease(String stockCode, String stockName,
			String percent, String forecastTime, String expireTime,
			String forecastReson, String rewardValue,boolean bProgress,NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/addForecastRecord2.json");
		rt.addParams("stockCode", stockCode);
		rt.addParams("stockName", stockName);
		rt.addParams("forecastPercent", percent);
		rt.addParams("createTime", forecastTime);
		rt.addParams("forecastTime", expireTime);
		rt.addParams("forecastReason", forecastReson);
		rt.addParams("forecastCoins", rewardValue);
		sendRequest(rt, 6002, bProgress, l);
	}

	/**
	 * Sends forecastId, under code 6011.
	 */
	public void requestGetForecastInfo(String forecastId, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/loadForecastRecord.json");
		rt.addParams("forecastId", forecastId);
		sendRequest(rt, 6011, bProgress, l);
	}
	
	/**
	 * Pages with the given pageNo and a fixed size of 20, under code 6003.
	 */
	public void requestOtherStockForecast(String stockCode,int pageNo,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/selectOthersForecastRecord.json");
		rt.addParams("stockCode", stockCode);
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6003, bProgress, l);
	}

	/**
	 * Same fixed page size of 20, under code 6012.
	 */
	public void requestStockReplies(String stockCode, int pageNo,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/pagedQueryStockCmt.json");
		rt.addParams("stockCode", stockCode);
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6012, bProgress, l);
	}

	/**
	 * content is sent as cmtContent.
	 */
	public void requestReleaseStockReply(String stockCode, String content,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/addStockCmt.json");
		rt.addParams("stockCode", stockCode);
		rt.addParams("cmtContent", content);
		sendRequest(rt, 6013, bProgress, l);
	}

	/**
	 * Here sign is not a signature; the string is sent as forecastResult. Pages are fixed at 20
	 * entries.
	 */
	public void requestSelectForecastRecord(String userId, int pageNo,
			String sign, boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/getForecastListOfUser.json");
		rt.addParams("userId", userId);
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		rt.addParams("forecastResult", sign);
		sendRequest(rt, 6000, bProgress, l);
	}

	/**
	 * Sends forecastId, under code 6007.
	 */
	public void requestGetUserLikeForecast(String forecastId,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/getLikesOfForecast.json");
		rt.addParams("forecastId", forecastId);
		sendRequest(rt, 6007, bProgress, l);
	}
	
	/**
	 * uerId is sent as replyUserId, and id as forecastId.
	 */
	public void requestAddLikeForecast(String id, String uerId,
			String stockCode, String stockName, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/likeForecast2_0_7.json");
		rt.addParams("forecastId", id);
		rt.addParams("replyUserId", uerId);
		rt.addParams("stockCode", stockCode);
		rt.addParams("stockName", stockName);
		sendRequest(rt, 6008, bProgress, l);
	}

	/**
	 * Pages of 20 for one forecast, under code 6009.
	 */
	public void requestGetForecastReplyList(String id, int pageNo,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/getForecastCmtList.json");
		rt.addParams("forecastId", id);
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6009, bProgress, l);
	}

	/**
	 * userId is sent as replyUserId, and cmtContent keeps its name.
	 */
	public void requestAddReplyForecast(String forecastId, String userId,
			String cmtContent, String stockCode, String stockName,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/addForecastCmt2_0_7.json");
		rt.addParams("forecastId", forecastId);
		rt.addParams("cmtContent", cmtContent);
		rt.addParams("replyUserId", userId);
		rt.addParams("stockCode", stockCode);
		rt.addParams("stockName", stockName);
		sendRequest(rt, 6010, bProgress, l);
	}
	
	/**
	 * userId appears only inside the sign: Encrypt.md5 applied twice to forecastId + rewardValue +
	 * userId + toUserId, with rewardValue as decimal text. For example, "9", 10, "7" and "8" are
	 * hashed as "91078". rewardValue itself is sent as rewardCoins.
	 */
	public void requestAddRewardForecast(int rewardValue, String userId,
			String toUserId, String forecastId, String stockCode,
			String stockName,boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/addForecastReward.json");
		rt.addParams("rewardCoins", rewardValue);
		rt.addParams("toUserId", toUserId);
		rt.addParams("forecastId", forecastId);
		rt.addParams("stockCode", stockCode);
		rt.addParams("stockName", stockName);
		rt.addParams("sign", Encrypt.md5(Encrypt.md5(forecastId+rewardValue+userId+toUserId)));
		sendRequest(rt, 6014, bProgress, l);
	}
	
	/**
	 * Sends forecastId, under code 6015.
	 */
	public void requestGetRewardCoinsOfForecast(String forecastId,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/getRewardsCoinsOfForecast.json");
		rt.addParams("forecastId", forecastId);
		sendRequest(rt, 6015, bProgress, l);
	}

	/**
	 * Uses the lowercase key forecastid, unlike forecastId elsewhere; the key is sent exactly as
	 * written.
	 */
	public void requestGetForecastDropAndRise(String forecastId,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/countUserForecastSeeRf.json");
		rt.addParams("forecastid", forecastId);
		sendRequest(rt, 6017, bProgress, l);
	}

	/**
	 * Same lowercase forecastid key as the count request, under code 6018.
	 */
	public void requestGetHasForecastDropAndRise(String forecastId,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/ifUserForecastSeeRf.json");
		rt.addParams("forecastid", forecastId);
		sendRequest(rt, 6018, bProgress, l);
	}

	/**
	 * The int sign is sent as seerf, next to the lowercase forecastid key.
	 */
	public void requestSaveForecastOpinion(String forecastId, int sign,
			boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/saveForecastSeeRf.json");
		rt.addParams("forecastid", forecastId);
		rt.addParams("seerf", sign);
		sendRequest(rt, 6019, bProgress, l);
	}

	/**
	 * Hits the same endpoint with the same code 6004 as the overload below, but with pageSize
	 * fixed at 20. It matches calling that overload with a pageSize of 20.
	 */
	public void requestGetNewestForecast(int pageNo, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/newestForecastRecordRanking.json");
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6004, bProgress, l);
	}
	
	/**
	 * Takes the page size from the caller; the endpoint and code 6004 are shared with the
	 * one-argument overload.
	 */
	public void requestGetNewestForecast(int pageNo,int pageSize, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/newestForecastRecordRanking.json");
		rt.addParams("pageSize", String.valueOf(pageSize));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6004, bProgress, l);
	}
	
	/**
	 * Caller-chosen page and size, under code 6016.
	 */
	public void requestGetNewestDynamic(int pageNo,int pageSize, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/selectRecordFriends.json");
		rt.addParams("pageSize", String.valueOf(pageSize));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6016, bProgress, l);
	}

	/**
	 * Fixed page size of 20, under code 6005.
	 */
	public void requestGetHottestForecast(int pageNo, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/stockForecastHeatRanking.json");
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6005, bProgress, l);
	}
	
	/**
	 * Fixed page size of 20, under code 6006.
	 */
	public void requestGetRateForecast(int pageNo, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/forecastRecord/forecastSuccessRateRanking.json");
		rt.addParams("pageSize", String.valueOf(20));
		rt.addParams("pageNo", String.valueOf(pageNo));
		sendRequest(rt, 6006, bProgress, l);
	}

	/**
	 * No parameters; code 9000.
	 */
	public void requestStockHisData(boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getSimTraderGameMap.json");
		sendRequest(rt, 9000, bProgress, l);
	}
	
	/**
	 * A separate endpoint under code 9004, also without parameters.
	 */
	public void requestStockHisData2(boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/stock/getSimTraderGameMap_7_18.json");
		sendRequest(rt, 9004, bProgress, l);
	}

	/**
	 * Unlike the other signed calls, this sign is supplied by the caller and sent unchanged. coins
	 * goes out as orderMoney and title as orderDesc.
	 */
	public void requestWXPayCreateOrder(int coins,String title,
			String sign,String ipAddr, boolean bProgress, NetworkResultListener l){
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/payment/wx/createOrder.json");
		
		rt.addParams("orderMoney", coins);
		rt.addParams("orderDesc", title);
		rt.addParams("sign", sign);
		rt.addParams("ipAddr", ipAddr);
		
		sendRequest(rt, 10000, bProgress, l);

	}
	
	/**
	 * Caller-chosen page and size, under code 9800.
	 */
	public void requestGetUserOrderList(int pageNo, int pageSize, boolean bProgress,
			NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/queryCoinsTransInfo.json");
		rt.addParams("pageNo", String.valueOf(pageNo));
		rt.addParams("pageSize", String.valueOf(pageSize));
		sendRequest(rt, 9800, bProgress, l);
	}
	
	/**
	 * No parameters; code 9900.
	 */
	public void requestActivityTaskList(boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/task/getTaskListOfUser.json");
		sendRequest(rt, 9900, bProgress, l);
	}
	
	/**
	 * id is sent as taskId, under code 9901.
	 */
	public void requestSaveActivityTaskStatus(String id, boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/task/saveTaskAccomplished.json");
		rt.addParams("taskId", id);
		sendRequest(rt, 9901, bProgress, l);
	}
	
	/**
	 * No parameters; code 10010.
	 */
	public void requestGetActivityList(boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/activity/getActivityList.json");
		sendRequest(rt, 10010, bProgress, l);
	}
	
	/**
	 * id is sent as activityId, under code 10011.
	 */
	public void requestPartakeActivity(String id, boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/activity/takePartInActivity.json");
		rt.addParams("activityId", id);
		sendRequest(rt, 10011, bProgress, l);
	}
	
	/**
	 * Sends the status filter string unchanged, under code 10020.
	 */
	public void requestGetCouponList(String status, boolean bProgress, NetworkResultListener l) {
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/coupon/getCouponListOfUser.json");
		rt.addParams("status", status);
		sendRequest(rt, 10020, bProgress, l);
	}
	
	

	
	/**上传用户头像
	 * */
	public void uploadImage(ImageUploadTask ut,boolean bProgress,NetworkResultListener l){
		
		// Works on the caller's task and calls super.sendRequest directly, bypassing the override
		// below. It therefore sets the parser and token header itself, and the task gets no cmd
		// parameter and no from header. The content type is the byte-stream constant, and code
		// 1001 still reaches the base class.
		ut.setUrl(APP_SERVER_HOST+"/user/uploadHeadImg.json");
		ut.setResponseParser(parse);
		ut.setContentType(NetConst.Content_Type_ByteStream);
		ut.addHeadProperties("token", CommuConst.token);
		
		super.sendRequest(ut, 1001, bProgress, l);
		
	}

	public void uploadImage(File f,boolean bProgress, NetworkResultListener l) {
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/user/uploadHeadImg.json");
		
		// The file is attached under the field name headImgfile and sent with the file content
		// type.
		AttachElement imgAtt = new AttachElement("headImgfile");
		imgAtt.addAttach(f);
		rt.setAttach(imgAtt);
		
		rt.setResponseParser(parse);
		rt.setContentType(NetConst.Content_Type_File);
		rt.addHeadProperties("token", CommuConst.token);
		
		// Calling the base class directly skips the cmd parameter and from header that the
		// override would add; the code passed here is 1003.
		super.sendRequest(rt, 1003, bProgress, l);
		
	}
	public void uploadUserBgImage(File f,boolean bProgress, NetworkResultListener l) {
		
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/simTradeBalance/uploadBgImg.json");
		
		// The background image goes under the field name uploadImage, to a different endpoint,
		// with code 1005.
		AttachElement imgAtt = new AttachElement("uploadImage");
		imgAtt.addAttach(f);
		rt.setAttach(imgAtt);
		
		rt.setResponseParser(parse);
		rt.setContentType(NetConst.Content_Type_File);
		rt.addHeadProperties("token", CommuConst.token);
		
		super.sendRequest(rt, 1005, bProgress, l);
		
	}
	

	/**上传分享图片
	 * */
	public void uploadShareImage(File f,boolean bProgress,NetworkResultListener l){
		
		// Same direct-to-base pattern as the other file uploads, with the field name imageFile and
		// code 1004.
		RequestTask rt = new RequestTask();
		rt.setUrl(APP_SERVER_HOST+"/share/uploadImg.json");
		
		AttachElement imgAtt = new AttachElement("imageFile");
		imgAtt.addAttach(f);
		rt.setAttach(imgAtt);
		
		rt.setResponseParser(parse);
		rt.setContentType(NetConst.Content_Type_File);
		rt.addHeadProperties("token", CommuConst.token);
		
		super.sendRequest(rt, 1004, bProgress, l);
		
	}
	
	
	/**
	 * Every request method above except the upload methods reaches the base class through here. It
	 * sets the shared parser, adds the protocol code as cmd, adds the current CommuConst.token and
	 * a fixed from header, then delegates. The token is read on each call, so each request carries
	 * whatever token is current when it is sent.
	 */
	@Override
	public void sendRequest(RequestTask task, int protocolCode,
			boolean bProgress, NetworkResultListener l) {

		task.setResponseParser(parse);

		// The same code travels twice: as this cmd parameter and as the protocolCode argument to
		// the base class. For example, requestUserLogin sends cmd=2010.
		task.addParams("cmd", String.valueOf(protocolCode));
		task.addHeadProperties("token", CommuConst.token);
		task.addHeadProperties("from", "Android");

		super.sendRequest(task, protocolCode, bProgress, l);

	}

	
}
