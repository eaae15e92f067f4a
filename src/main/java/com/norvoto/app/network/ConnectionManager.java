/*
 * Builds the app's requests to its backend services and hands them to the RequestManager machinery
 * it extends. Each request method fills a fresh RequestTask with a URL, parameters and sometimes a
 * tag. The URL is usually a host constant plus a path, and a few methods use a full literal URL.
 * Most methods then pass the task and a numeric request code to the overriding sendRequest. That
 * method attaches the shared response parser, a cmd parameter equal to the code, and token and
 * from headers before calling the superclass. uploadImage instead calls the superclass directly
 * and sets the parser and token header itself; callers reach everything through the one instance
 * returned by getInstance and receive results on the NetworkResultListener they supply.
 */
package com.norvoto.app.network;

import com.telvavan.app.lib.assigner.network.AttachElement;
import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.parser.IResponseParser;
import com.telvavan.app.lib.assigner.request.RequestManager;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.utils.Encrypt;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.elements.FileElement;
import com.norvoto.app.elements.GameAction;
import com.norvoto.app.elements.UserElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 控制网络请求类
 */
public class ConnectionManager extends RequestManager {
    /**
     * Base URLs for the separate backend services. A request method appends an endpoint path to
     * one of these to form the task URL, so changing a constant moves every endpoint built on it.
     */
    private static final String APP_SERVER_HOST = "http://www.stockapp.example/app";
    private static final String APP_SERVER_HOST_STOCK = "http://stock.api.stockapp.example";
    /**
     * Public, unlike most of the hosts, so code outside this class can read the user-service base
     * URL.
     */
    public static final String APP_SERVER_HOST_USER = "http://portal.api.stockapp.example";
    private static final String APP_SERVER_HOST_AI_ROBOT = "http://ai.api.stockapp.example";
    private static final String APP_SERVER_HOST_K_LINE = "http://strategy.api.stockapp.example";
    /**
     * Holds the same value as APP_SERVER_HOST_STOCK, so requestStockClassify and the stock quote
     * requests reach the same host.
     */
    private static final String APP_SERVER_HOST_CLASSIFY = "http://stock.api.stockapp.example";
    private static final String APP_SERVER_HOST_NEWS = "http://news.api.stockapp.example";
    private static final String APP_SERVER_HOST_STATISTIC = "http://statistic.api.stockapp.example";
    private static final String APP_SERVER_HOST_Curriculum = "http://lesson.api.stockapp.example";
    private static final String APP_SERVER_HOST_CARD = "http://bbs.api.stockapp.example";
    private static final String APP_SERVER_HOST_GAME = "http://emulate.api.stockapp.example";
    private static final String APP_SERVER_HOST_WEB = "http://web.api.stockapp.example";
    private static final String APP_SERVER_HOST_BANNER = "http://banner.api.stockapp.example";
    private static final String APP_SERVER_HOST_COUPON = "http://coupon.api.stockapp.example";
    private static final String APP_SERVER_HOST_MEDIA = "http://media.stockapp.example";
    private static final String APP_SERVER_HOST_MATCH = "http://race.api.stockapp.example";

    /**
     * Public base for static files, readable by other classes; the request methods shown here
     * build their URLs from the other constants.
     */
    public static final String IMG_SERVER_HOST = "http://www.stockapp.example/static/";
    /**
     * Created on the first getInstance call and never replaced or cleared afterwards, so every
     * caller shares one manager and one parser.
     */
    private static ConnectionManager instance;
    /**
     * One parser object set on every task in sendRequest and uploadImage, so all responses are
     * handled by the same ResponseParserFactory instance.
     */
    private IResponseParser parse;

    /**
     * Private, so getInstance is the only way to obtain a manager; the parser is built once here
     * and reused for every request.
     */
    private ConnectionManager() {
        super();
        parse = new ResponseParserFactory();
    }

    public static ConnectionManager getInstance() {
        // The first call creates the instance and later calls return that same object.
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    // 获取短信验证码
    public void requestSmsVerify(String mobileNo, String certify, String picCode, boolean isLoading, NetworkResultListener resultListener) {
        // Sends mobileNo as target and picCode as securityCode, and always sends flag "1". certify
        // is passed through as type unchanged.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/notice/createVerify.json");
        task.addParams("target", mobileNo);
        task.addParams("flag", "1");
        task.addParams("type", certify);
        task.addParams("securityCode", picCode);
        sendRequest(task, 2000, isLoading, resultListener);
    }

    //获取签名秘钥
    public void requestSecretKey(String platform, boolean isLoading, NetworkResultListener resultListener) {
        // The caller's platform string is forwarded unchanged under request code 2001.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/access/getAccess.json");
        task.addParams("platform", platform);
        sendRequest(task, 2001, isLoading, resultListener);
    }

    // 注册
    public void requestUserRegister(String mobileNo, String pwd, String smsCode, String mobileType, String channelId, String deviceNo, boolean isLoading, NetworkResultListener resultListener) {
        // loginName is always the mobile number, and the password is passed through Encrypt.md5,
        // so only the derived value enters the params.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST + "/user/register.json");
        task.addParams("loginName", mobileNo);
        task.addParams("loginPwd", Encrypt.md5(pwd));
        // mobileNo is added only when StringTools.isMobile accepts the value; otherwise the server
        // receives the number under loginName alone.
        if (StringTools.isMobile(mobileNo)){
            task.addParams("mobileNo", mobileNo);
        }
        task.addParams("smsCode", smsCode);
        task.addParams("operateSystem", mobileType);
        task.addParams("downloadChannel", channelId);
        task.addParams("deviceNo", deviceNo);
        sendRequest(task, 2020, isLoading, resultListener);
    }

    // 登录
    public void requestUserLogin(String platform, String imie, String loginName, String source, String pass, String userFrom, String photo, String niceName, int flag, String verify, String unionId, boolean isLoading, NetworkResultListener resultListener) {
        // Sends one of three password forms, chosen by userFrom and flag. When userFrom is set,
        // the branch is third-party login. When it is empty, flag 0 means password login and any
        // other flag means code login.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/access/getToken.json");
        task.addParams("platform", platform);//平台
        task.addParams("access", imie);//设备串标号
        task.addParams("name", loginName);//用户名
        task.addParams("channel", CommuConst.CHANNEL);//渠道号
        task.addParams("inviteCode", source);//邀请码
        // Third-party branch. The password is Encrypt.md5(Encrypt.md5(loginName) + imie), built
        // from the name and device string rather than a user password, so pass, flag and verify
        // are ignored here.
        if (!StringTools.isNull(userFrom)) {
            task.addParams("password", Encrypt.md5(Encrypt.md5(loginName) + imie));
            task.addParams("userFrom", userFrom);
            task.addParams("avatar", photo);
            task.addParams("nickname", niceName);
        } else {
            // flag 0 is password login: the password is Encrypt.md5(Encrypt.md5(pass) + imie), so
            // the same password yields a different value on another device string.
            if (flag == 0) {
                task.addParams("password", Encrypt.md5(Encrypt.md5(pass) + imie));
            } else {//使用验证码登录
                // Code login sends the flag and verification code. pass goes through Encrypt.md5
                // only once, with no imie mixed in.
                task.addParams("flag", flag);
                task.addParams("verify", verify);
                // substring(7) keeps everything from the eighth character on. For an 11-character
                // name such as "12345678901" the nickname becomes "用户8901". A name shorter than 7
                // characters throws StringIndexOutOfBoundsException.
                task.addParams("nickname", "用户" + loginName.substring(7));
                task.addParams("password", Encrypt.md5(pass));
            }
        }

        // unionId is optional and is added only when StringTools.isNull reports it present, in any
        // of the three branches.
        if (!StringTools.isNull(unionId)) {
            task.addParams("unionId", unionId);
        }
        // This imie param comes from CommuConst.IMIE, separate from the imie argument that was
        // sent as access and mixed into the password.
        task.addParams("imie", CommuConst.IMIE);
        sendRequest(task, 2010, isLoading, resultListener);
    }

    //快速登录
    public void requestUserQuickLogin(String token, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // The token argument goes as the access param. sendRequest separately puts
        // CommuConst.token in the header, so the two values need not match.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/access/refreshToken.json");
        task.addParams("access", token);
        task.addParams("platform", "Android");
        task.addParams("imie", CommuConst.IMIE);
        sendRequest(task, 2015, isLoading, resultListener);
    }

    //第三方登录
    public void requestThirdPartyLogin(UserElement user, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // UserElement.parseBody writes the params onto the task itself. The loading flag is fixed
        // to true rather than taken from the caller.
        task.setUrl(APP_SERVER_HOST + "/thirdparty/thirdpartyLogin.json");
        user.parseBody(task);
        sendRequest(task, 2017, true, listener);
    }

    //WX登录  获取access token
    public void requestGetWXUserInfo(String code, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // First WeChat OAuth step: exchanges the authorization code. All values are in the query
        // of a GET URL rather than in addParams. sendRequest still adds the cmd param and the
        // token and from headers to this call.
        task.setUrl("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                + code + "&grant_type=authorization_code");
        task.setRequestMethod("GET");
        sendRequest(task, 9990, isLoading, resultListener);
    }

    //获取微信用户信息
    public void requestGetWXUserInfo(String acessToken, String openId, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Second WeChat step: fetches the profile for the access token and openId passed in. Both
        // values are concatenated straight into the query string.
        task.setUrl("https://api.weixin.qq.com/sns/userinfo?access_token=" + acessToken + "&openid=" + openId);
        task.setRequestMethod("GET");
        sendRequest(task, 9991, isLoading, resultListener);
    }

    //微信充值创建订单号
    public void requestWXPayCreateOrder(int type, String vipId, String vipDays, String userIds, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Arguments map to differently named params: type is sent as money, vipDays as targetId
        // and userIds as giftId. Callers must pass values in the form the server keys expect.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/vip/make.json");
        task.addParams("money", type);
        task.addParams("vipId", vipId);
        task.addParams("targetId", vipDays);
        task.addParams("giftId", userIds);
        sendRequest(task, 9992, isLoading, resultListener);
    }

    // 退出登陆
    public void requestLogout(boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Carries no params of its own. The server can identify the session only through the token
        // header that sendRequest adds.
        task.setUrl(APP_SERVER_HOST + "/user/logout.json");
        sendRequest(task, 2016, isLoading, resultListener);
    }

    // 获取用户信息
    public void requestUserDetail(String target, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // target is sent as userId, so the same call serves the current user and any other user
        // id.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/access/get.json");
        task.addParams("userId", target);
        sendRequest(task, 2050, isLoading, resultListener);
    }

    // 修改用户资料
    public void requestChangeUserInfo(HashMap<String, String> params, boolean isLoading, NetworkResultListener resultListener) {
        // Copies every map entry into the params. HashMap iteration order is unspecified, so param
        // order can vary between calls. A null map throws NullPointerException, and an empty map
        // sends only cmd.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/access/update.json");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            task.addParams(entry.getKey(), entry.getValue());
        }
        sendRequest(task, 2060, isLoading, resultListener);
    }

    // 忘记密码
    public void requestMissPwd(String loginName, String smsCode, String pwd, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Uses a complete https URL for the portal host instead of APP_SERVER_HOST_USER, so a
        // change to that constant does not affect this request.
        task.setUrl("https://portal.api.stockapp.example/api/portal/access/forgot.json");
        task.addParams("name", loginName);
        task.addParams("verify", smsCode);
        // pwd goes into the params exactly as passed; no Encrypt call is made in this method.
        task.addParams("password", pwd);
        sendRequest(task, 2070, isLoading, resultListener);
    }

    // 获取图片验证码
    public void requestGetVerify(String userId, int type, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // This endpoint ends in .do rather than .json. The userId argument is sent as target, and
        // the int type goes as is.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/notice/security.do");
        task.addParams("target", userId);
        task.addParams("type", type);
        sendRequest(task, 3000, isLoading, resultListener);
    }

    // 获取ai策略列表
    public void requestGetRobotList(String userId, String stockType, String holdType, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // version is fixed at "2", and holdType is sent as industryId. stockType is used twice, as
        // the marketType param and as the task tag.
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/list.json");
        task.addParams("userId", userId);
        task.addParams("marketType", stockType);
        task.addParams("industryId", holdType);
        task.addParams("version", "2");
        task.setTag(stockType);
        sendRequest(task, 9012, isLoading, resultListener);
    }

    // 获取智能操作列表
    public void requestGetRobotOperationList(String target, int type, int pageNo, int pageCount, boolean isLoading, NetworkResultListener resultListener) {
        // type is both a param and the task tag. pageNo is sent as index and pageCount as
        // pageSize, both as ints.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/history.json");
        task.addParams("robotId", target);
        task.addParams("type", type);
        task.addParams("index", pageNo);
        task.addParams("pageSize", pageCount);
        task.setTag(type);
        sendRequest(task, 9013, isLoading, resultListener);
    }

    // 获取个股金手指透析最新持仓股代码
    public void requestGetRobotHoldingStock(String target, boolean isLoading, NetworkResultListener resultListener) {
        // Only the robot id is sent; the returned holdings are identified by that id alone.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/logs.json");
        task.addParams("robotId", target);
        sendRequest(task, 9014, isLoading, resultListener);
    }

    // 获取策略信息
    public void requestGetRobotInfo(String target, boolean isLoading, NetworkResultListener resultListener) {
        // Same single robotId param as the other robot lookups; they differ only by path and
        // request code.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/get.json");
        task.addParams("robotId", target);
        sendRequest(task, 9015, isLoading, resultListener);
    }

    // 获取策略报告
    public void requestGetRobotFinance(String target, boolean isLoading, NetworkResultListener resultListener) {
        // The report request differs from requestGetRobotInfo only in path and request code 9016.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/report.json");
        task.addParams("robotId", target);
        sendRequest(task, 9016, isLoading, resultListener);
    }

    // 获取下一交易日交易点
    public void requestGetRobotNextBS(String symbol, boolean isLoading, NetworkResultListener resultListener) {
        // The argument is named symbol but is sent as robotId, so callers must pass a robot id.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/tip.json");
        task.addParams("robotId", symbol);
        sendRequest(task, 9017, isLoading, resultListener);
    }

    // 获取天天盈利信息
    public void requestGetComputationList(int pageSize, int index, boolean isLoading, NetworkResultListener resultListener) {
        // This APP_SERVER_HOST endpoint names the page param pageNo, where the AI and portal
        // endpoints use index.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST + "/stock/stockEarningsRanking.json");
        task.addParams("pageSize", pageSize);
        task.addParams("pageNo", index);
        sendRequest(task, 9020, isLoading, resultListener);
    }

    // 获取推荐列表信息
    public void requestGetRecommendListBuyRange(String stockType, int pageSize, boolean isLoading, NetworkResultListener resultListener) {
        // Five methods post to signal/rank.json and differ only in flag and request code: BuyRange
        // 1, SellRange 0, BuyNear 3, SellNear 0 and AnnualRange 2. All five fetch page "1" only,
        // passed as a string.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/signal/rank.json");
        task.addParams("flag", 1);
        task.addParams("marketType", stockType);
        task.addParams("pageSize", pageSize);
        task.addParams("index", String.valueOf(1));
        sendRequest(task, 9021, isLoading, resultListener);
    }

    // 获取推荐列表信息
    public void requestGetRecommendListSellRange(String stockType, int pageSize, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/signal/rank.json");
        // flag 0 with code 9022; requestGetRecommendListSellNear sends the same flag under code
        // 9024.
        task.addParams("flag", 0);
        task.addParams("marketType", stockType);
        task.addParams("pageSize", pageSize);
        task.addParams("index", String.valueOf(1));
        sendRequest(task, 9022, isLoading, resultListener);
    }

    // 获取推荐列表信息
    public void requestGetRecommendListBuyNear(String stockType, int pageSize, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/signal/rank.json");
        // flag 3 with code 9023; the rest of the params match the other rank requests.
        task.addParams("flag", 3);
        task.addParams("marketType", stockType);
        task.addParams("pageSize", pageSize);
        task.addParams("index", String.valueOf(1));
        sendRequest(task, 9023, isLoading, resultListener);
    }

    // 获取推荐列表信息
    public void requestGetRecommendListSellNear(String stockType, int pageSize, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/signal/rank.json");
        // Uses the same flag 0 as requestGetRecommendListSellRange, so the two requests differ
        // only in cmd, 9024 against 9022.
        task.addParams("flag", 0);
        task.addParams("marketType", stockType);
        task.addParams("pageSize", pageSize);
        task.addParams("index", String.valueOf(1));
        sendRequest(task, 9024, isLoading, resultListener);
    }

    // 获取推荐列表信息
    public void requestGetAnnualRangeList(String stockType, int pageSize, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/signal/rank.json");
        // flag 2 with code 9025; like the others, only the first page is requested.
        task.addParams("flag", 2);
        task.addParams("marketType", stockType);
        task.addParams("pageSize", pageSize);
        task.addParams("index", String.valueOf(1));
        sendRequest(task, 9025, isLoading, resultListener);
    }

    // 获取最新荐股
    public void requestGetNewestForecast(int pageNo, int pageSize, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Both paging values are converted to strings here, whereas requestGetSimulationRank sends
        // its paging values as ints.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/forecast/latest.json");
        task.addParams("pageSize", String.valueOf(pageSize));
        task.addParams("index", String.valueOf(pageNo));
        sendRequest(task, 9030, isLoading, resultListener);
    }

    // 获取模拟操作数据
    public void requestGetSimulationRank(int pageNo, int pageCount, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Paging values are sent as ints; the page number goes under index.
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/rank.json");
        task.addParams("index", pageNo);
        task.addParams("pageSize", pageCount);
        sendRequest(task, 9040, isLoading, resultListener);
    }

    // 根据收益率获取模拟操作数据
    public void requestGetSimulationRankByProfit(int pageNo, int pageCount, int flag, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Same paging as requestGetSimulationRank plus the caller's flag, under its own path
        // rankProfit.json.
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/rankProfit.json");
        task.addParams("index", pageNo);
        task.addParams("pageSize", pageCount);
        task.addParams("flag", flag);
        sendRequest(task, 9041, isLoading, resultListener);
    }

    // 获取形态结构列表
    public void requestResembleList(String stockType, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Only the market type is sent; the list is not paged in this request.
        task.setUrl(APP_SERVER_HOST_K_LINE + "/api/strategy/morphology/list.json");
        task.addParams("marketType", stockType);
        sendRequest(task, 9080, isLoading, resultListener);
    }

    // 获取形态结构对应的股票列表
    public void requestResembleStockList(String id, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // The id argument is sent as morphologyId.
        task.setUrl(APP_SERVER_HOST_K_LINE + "/api/strategy/morphology/logs/list.json");
        task.addParams("morphologyId", id);
        sendRequest(task, 9090, isLoading, resultListener);
    }

    // 获取最热荐股
    public void requestGetHottestForecast(int pageNo, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/report/forecast/symbol.json");
        // Page size is fixed at 20; only the page number comes from the caller.
        task.addParams("pageSize", String.valueOf(20));
        task.addParams("index", String.valueOf(pageNo));
        sendRequest(task, 9031, isLoading, resultListener);
    }

    // 获取牛股达人
    public void requestGetNBPerson(int pageNo, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/report/forecast/user.json");
        // Same fixed page size of 20 as requestGetHottestForecast, on the forecast/user report
        // path.
        task.addParams("pageSize", String.valueOf(20));
        task.addParams("index", String.valueOf(pageNo));
        sendRequest(task, 9032, isLoading, resultListener);
    }

    // 获取今日推荐数据
    public void requestRecommendTodayList(int index, int pageCount, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // pageCount is sent as an int, while index is converted to a string.
        task.setUrl(APP_SERVER_HOST_USER + "/api/report/forecast/earning.json");
        task.addParams("pageSize", pageCount);
        task.addParams("index", String.valueOf(index));
        sendRequest(task, 9034, isLoading, resultListener);
    }

    // 获取自选股列表
    public void requestStockList(String type, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Always requests page 1 with pageSize 100, so at most the first 100 entries come back.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/userStock/list.json");
        task.addParams("marketType", type);
        task.addParams("pageSize", 100);
        task.addParams("index", 1);
        sendRequest(task, 5000, isLoading, resultListener);
    }

    //添加自选股
    public void requestAddSelfStock(String stockCode, String market, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // market is sent as marketType alongside the code as symbol.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/userStock/post.json");
        task.addParams("symbol", stockCode);
        task.addParams("marketType", market);
        sendRequest(task, 5001, isLoading, listener);
    }

    //删除自选股
    public void requestDeleteSelfStock(String code, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The code is sent as symbol and also set as the task tag.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/userStock/remove.json");
        task.addParams("symbol", code);
        task.setTag(code);
        sendRequest(task, 5002, isLoading, listener);
    }

    //获取自选股信息
    public void requestGetSelfStockInfo(ArrayList<String> stockCodes, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Collects the codes into a JSONArray. A null list throws NullPointerException inside the
        // try, which the catch absorbs. The request is then still sent, without a symbols param.
        task.setUrl(APP_SERVER_HOST_STOCK + "/api/stock/ticket/quote.json");
        try {
            JSONArray array = new JSONArray();
            for (String s : stockCodes) {
                array.put(s);
            }
            // The JSONArray object itself is passed to addParams, unlike requestUploadGameScore,
            // which passes array.toString().
            task.addParams("symbols", array);

        } catch (Exception e) {
            e.printStackTrace();
        }
        sendRequest(task, 9003, isLoading, listener);
    }

    // 获取分时数据
    public void requestRealTimeMinute(String symbol, String time, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // time is sent as date, and the symbol is also set as the task tag.
        task.setUrl(APP_SERVER_HOST_STOCK + "/api/stock/ticket/minute.json");
        task.addParams("symbol", symbol);
        task.addParams("date", time);
        task.setTag(symbol);
        sendRequest(task, 9005, isLoading, resultListener);
    }

    // 获取实时数据
    public void requestRealtimeKline(String symbol, String time, int dayCount, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // dayCount is converted to a string and sent as offset. The symbol is also set as the task
        // tag.
        task.setUrl(APP_SERVER_HOST_STOCK + "/api/stock/ticket/day.json");
        task.addParams("symbol", symbol);
        task.addParams("date", time);
        task.addParams("offset", String.valueOf(dayCount));
        task.setTag(symbol);
        sendRequest(task, 9001, isLoading, resultListener);
    }

    // 精准匹配
    public void requestSimilarKlineList(String sysmbol, int dayCount, String time, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // The number of days goes as days and time as startDate. pageSize is fixed at 20.
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/similar/get.json");
        task.addParams("symbol", sysmbol);
        task.addParams("days", dayCount);
        task.addParams("startDate", time);
        task.addParams("pageSize", 20);
        sendRequest(task, 9002, isLoading, resultListener);
    }

    // 获取一组股票历史存留信息
    public void requestGetSignalInfo(ArrayList<String> symbols, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Same build-and-catch pattern as requestGetSelfStockInfo: a failure in the loop drops
        // symbols but still sends the request.
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/signal/symbols.json");
        try {
            JSONArray array = new JSONArray();
            for (String s : symbols) {
                array.put(s);
            }
            task.addParams("symbols", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendRequest(task, 9011, isLoading, resultListener);
    }

    // 获取一年当中涨幅的排序
    public void requestRiseRateByDay(String symbol, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // The symbol argument is sent as stockCode to this APP_SERVER_HOST endpoint.
        task.setUrl(APP_SERVER_HOST + "/stock/getRiseRateOfYearByDay.json");
        task.addParams("stockCode", symbol);
        sendRequest(task, 9006, isLoading, resultListener);
    }

    // 获取最新资讯
    public void requestRealTimeNews(String type, int page, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // The type argument is sent as stockCode. Pages are fixed at 20 items, and the page number
        // goes as a string index.
        task.setUrl(APP_SERVER_HOST_NEWS + "/api/news/list.json");
        task.addParams("stockCode", type);
        task.addParams("pageSize", String.valueOf(20));
        task.addParams("index", String.valueOf(page));
        sendRequest(task, 9007, isLoading, resultListener);
    }

    // 获取股票详情基本面
    public void requestStockFinancialInfo(String symbol, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Only the symbol is sent.
        task.setUrl(APP_SERVER_HOST_STOCK + "/api/stock/basic/finance.json");
        task.addParams("symbol", symbol);
        sendRequest(task, 9008, isLoading, resultListener);
    }

    // 获取最新股票信息
    public void requestGetStockSymbol(String time, String markType, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // type is always -1. time is sent as date and markType as marketType.
        task.setUrl(APP_SERVER_HOST_STOCK + "/api/stock/basic/list.json");
        task.addParams("marketType", markType);
        task.addParams("date", time);
        task.addParams("type", -1);
        sendRequest(task, 9010, isLoading, resultListener);
    }

    // 获取他人荐股信息
    public void requestOtherStockForecast(String id, int pageNo, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Request code 6003 is also used by requestSelectForecastRecord, so both send cmd "6003".
        task.setUrl(APP_SERVER_HOST + "/forecastRecord/selectOthersForecastRecord.json");
        task.addParams("stockCode", id);
        task.addParams("pageSize", String.valueOf(20));
        task.addParams("pageNo", String.valueOf(pageNo));
        sendRequest(task, 6003, isLoading, resultListener);
    }

    //获取股友意见
    public void requestStockReplies(String code, int index, int flag, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // flag goes as an int, while index and pageSize go as strings. Each page holds 20 items.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/comment/list.json");
        task.addParams("target", code);
        task.addParams("flag", flag);
        task.addParams("index", String.valueOf(index));
        task.addParams("pageSize", String.valueOf(20));
        sendRequest(task, 9009, isLoading, listener);
    }

    //股友意见发布
    public void requestReleaseStockReply(String suggest, String detail, int type, ArrayList<FileElement> images, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // suggest is sent as target, detail as remark and type as flag.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/comment/post.json");
        task.addParams("target", suggest);
        task.addParams("remark", detail);
        task.addParams("flag", type);
        // images must be non-null, or size() throws. An empty list sends no files param at all.
        if (images.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // Each URL is prefixed with a comma, and substring(1) drops the first one: urls a and
            // b give ",a,b", then "a,b".
            for (FileElement e : images) {
                builder.append(",").append(e.url);
            }
            task.addParams("files", builder.substring(1));
        }
        sendRequest(task, 6013, isLoading, listener);
    }

    //查看是否提交过买点数据
    public void requestCheckForecast(String stockCode, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Only stockCode is sent; it goes to the APP_SERVER_HOST forecast check path.
        task.setUrl(APP_SERVER_HOST + "/forecastRecord/check.json");
        task.addParams("stockCode", stockCode);
        sendRequest(task, 6021, isLoading, listener);
    }

    //个股金手指买点
    public void requestUserForecastStatistics(String userId, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The userId argument selects whose forecast summary is returned.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/report/forecast/summary.json");
        task.addParams("userId", userId);
        sendRequest(task, 6022, isLoading, listener);
    }

    //查询股市实时交易信息
    public void requestIsTraderTime(boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // flag is always 2; the caller supplies no parameters.
        task.setUrl(APP_SERVER_HOST_STOCK + "/api/stock/basic/isTradeTime.json");
        task.addParams("flag", 2);
        sendRequest(task, 6020, isLoading, listener);
    }

    //虚拟操作建仓
    public void requestUserSimulation(float money, int number, String symbol, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // price goes as a float and shares as an int.
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/sim/action.json");
        task.addParams("price", money);//买卖价格
        task.addParams("shares", number);//购买股数
        task.addParams("symbol", symbol);//股票代码
        // sign is Encrypt.md5(Encrypt.md5(money + "") + CommuConst.token). For money 12.5f the
        // inner string is "12.5". The token is read here, so it must be set before this call for
        // the sign to involve it.
        task.addParams("sign", Encrypt.md5(Encrypt.md5(money + "") + CommuConst.token));//秘钥
        sendRequest(task, 10000, isLoading, listener);
    }

    //虚拟操作信息
    public void requestUserSimulationInfo(String userId, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Only userId is sent, under request code 10001.
        task.setUrl(APP_SERVER_HOST_AI_ROBOT + "/api/ai/robot/sim/get.json");
        task.addParams("userId", userId);
        sendRequest(task, 10001, isLoading, listener);
    }

    //用户实时信息
    public void requestUserSimulationList(String userId, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Uses APP_SERVER_HOST rather than the AI host that requestUserSimulationInfo uses.
        task.setUrl(APP_SERVER_HOST + "/robot/user/history.json");
        task.addParams("userId", userId);
        sendRequest(task, 10002, isLoading, listener);
    }

    //用户操作信息
    public void requestUserSimulationHistory(String userId, int pageNo, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Pages of 20, with the page number sent as an int pageNo.
        task.setUrl(APP_SERVER_HOST + "/robot/user/logs.json");
        task.addParams("userId", userId);
        task.addParams("pageSize", 20);
        task.addParams("pageNo", pageNo);
        sendRequest(task, 10003, isLoading, listener);
    }

    //查询优惠卷
    public void requestUserCouponList(int type, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The type argument is sent as state.
        task.setUrl(APP_SERVER_HOST_COUPON + "/api/coupon/user/list.json");
        task.addParams("state", type);//优惠卷类型
        sendRequest(task, 10004, isLoading, listener);
    }

    //优惠卷使用了
    public void requestReductionCoupon(String id, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The coupon id is sent as giftId, the same key requestWXPayCreateOrder uses for userIds.
        task.setUrl(APP_SERVER_HOST_COUPON + "/api/coupon/user/finish.json");
        task.addParams("giftId", id);
        sendRequest(task, 10005, isLoading, listener);
    }

    //根据股票code 或者 根据用户查询荐股记录
    public void requestSelectForecastRecord(String userId, String stockCode, int pageNo, boolean isLoading, NetworkResultListener resultListener) {
        // userId and stockCode are each optional filters. If both are empty, only the paging
        // params and cmd go out. Shares request code 6003 with requestOtherStockForecast.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/forecast/list.json");
        if (!StringTools.isNull(userId)) {
            task.addParams("userId", userId);
        }
        if (!StringTools.isNull(stockCode)) {
            task.addParams("symbol", stockCode);
        }
        task.addParams("pageSize", String.valueOf(20));
        task.addParams("index", String.valueOf(pageNo));
        sendRequest(task, 6003, isLoading, resultListener);
    }

    //荐股详情 荐股ID
    public void requestForecastDetails(String forecastId, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // The forecastId is sent under its own name to the portal forecast/get path.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/forecast/get.json");
        task.addParams("forecastId", forecastId);
        sendRequest(task, 6001, isLoading, resultListener);
    }

    // 荐股数据发布
    public void requestStockForecastRelease(String code, int type, float price, int validData, boolean isLoading, NetworkResultListener resultListener) {
        // type is sent as rate and validData as days.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/forecast/post.json");
        task.addParams("symbol", code);//股票代码
        task.addParams("rate", type);//荐股等级
        task.addParams("days", validData);//有效日期
        task.addParams("price", price);//股票价格
        // Built the same way as the sign in requestUserSimulation, but over the forecast price:
        // Encrypt.md5(Encrypt.md5(price + "") + CommuConst.token).
        task.addParams("sign", Encrypt.md5(Encrypt.md5(price + "") + CommuConst.token));//秘钥
        sendRequest(task, 6002, isLoading, resultListener);
    }

    //获取用户VIP列表
    public void requestGetUserVipList(boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // No params; the list depends only on the token header.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/vip/list.json");
        sendRequest(task, 100030, isLoading, resultListener);
    }

    //获取消息列表
    public void requestGetUserMessageList(int pageNo, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Pages of 20, with the page number sent as an int index.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/notice/list.json");
        task.addParams("index", pageNo);
        task.addParams("pageSize", 20);
        sendRequest(task, 100040, isLoading, resultListener);
    }

    //发送意见接口
    public void requestPostOpinion(String content, int type, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // content is sent as info and type as type.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/feed/post.json");
        task.addParams("info", content);
        task.addParams("type", type);
        sendRequest(task, 100050, isLoading, resultListener);
    }

    //查看是否关注该投资者
    public void requestFollowCheck(int flag, String target, boolean isLoading, NetworkResultListener resultListener) {
        // Check, follow and cancel all send the same flag and target pair and differ only in path
        // and request code.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/focus/check.json");
        task.addParams("flag", flag);
        task.addParams("target", target);
        sendRequest(task, 8000, isLoading, resultListener);
    }

    //关注用户
    public void requestFollowFollow(int flag, String target, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Same params as requestFollowCheck, posted to focus/post.json under code 8010.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/focus/post.json");
        task.addParams("flag", flag);
        task.addParams("target", target);
        sendRequest(task, 8010, isLoading, resultListener);
    }

    //取消关注
    public void requestFollowCancel(int flag, String target, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Same params again, posted to focus/cancel.json under code 8020.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/focus/cancel.json");
        task.addParams("flag", flag);
        task.addParams("target", target);
        sendRequest(task, 8020, isLoading, resultListener);
    }

    //用户发卡片
    public void requestUserCardRelease(String content, String topicId, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // content is sent as info.
        task.setUrl(APP_SERVER_HOST_CARD + "/api/bbs/create.json");
        task.addParams("info", content);
        // topicId is added only when StringTools.isNull reports it present; otherwise the card is
        // created without one.
        if (!StringTools.isNull(topicId)) {
            task.addParams("topicId", topicId);
        }
        sendRequest(task, 8030, isLoading, resultListener);
    }

    //获取用户卡片
    public void requestUserCardList(int type, String userId, int flag, int pageNo, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_CARD + "/api/bbs/list.json");
        task.addParams("type", type);
        // userId is sent only when type is 1. For any other type the argument is ignored.
        if (type == 1) {
            task.addParams("userId", userId);
        }
        task.addParams("flag", flag);
        task.addParams("pageSize", String.valueOf(20));
        task.addParams("index", String.valueOf(pageNo));
        sendRequest(task, 8040, isLoading, listener);
    }

    //获取用户未读的卡片
    public void requestUserCardUnreadList(int pageNo, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Only paging is sent, with 20 items per page as strings.
        task.setUrl(APP_SERVER_HOST_CARD + "/api/bbs/posts.json");
        task.addParams("pageSize", String.valueOf(20));
        task.addParams("index", String.valueOf(pageNo));
        sendRequest(task, 8050, isLoading, resultListener);
    }

    //获取用户卡片详情
    public void requestUserCardDetails(String cardId, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // cardId is sent as topicId, the key requestUserCardRelease uses.
        task.setUrl(APP_SERVER_HOST_CARD + "/api/bbs/get.json");
        task.addParams("topicId", cardId);
        sendRequest(task, 8060, isLoading, resultListener);
    }

    //删除用户卡片
    public void requestUserCardDelete(String cardId, boolean isLoading, NetworkResultListener resultListener) {
        RequestTask task = new RequestTask();
        // Same topicId key as requestUserCardDetails, on the remove path.
        task.setUrl(APP_SERVER_HOST_CARD + "/api/bbs/remove.json");
        task.addParams("topicId", cardId);
        sendRequest(task, 8070, isLoading, resultListener);
    }

    //用户绑定关系
    public void requestUserBindRelation(String targetId, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Only the target id is sent.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/relation/create.json");
        task.addParams("targetId", targetId);
        sendRequest(task, 8080, isLoading, listener);
    }

    //获取页面分享地址
    public void requestGetShareUrl(String type, String id, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // id is sent as target, and the share type as type.
        task.setUrl(APP_SERVER_HOST_WEB + "/api/web/share/make.json");
        task.addParams("target", id);
        task.addParams("type", type);
        sendRequest(task, 9993, isLoading, listener);
    }

    //获取游戏人物信息
    public void requestGetGameInfo(String userId, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Only userId is sent.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/rank/user.json");
        task.addParams("userId", userId);
        sendRequest(task, 7000, isLoading, listener);
    }

    //获取游戏地图
    public void requestGetGameMap(boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // No params beyond cmd; the call goes to create.json.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/create.json");
        sendRequest(task, 7001, isLoading, listener);
    }

    //上传游戏得分
    public void requestUploadGameScore(String gameId, int gains, ArrayList<GameAction> items, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The caller's gameId and gains are always sent. The log param below depends on items.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/finish.json");
        task.addParams("gameId", gameId);
        task.addParams("gains", gains);
        // A null or empty items list sends log "1" instead of an array.
        if (items != null) {
            if (items.size() > 0) {
                try {
                    JSONArray array = new JSONArray();
                    // Each GameAction becomes an object with date, action and shares, taken from
                    // time, type and number. Two actions give a two-object JSON array string.
                    for (GameAction item : items) {
                        JSONObject object = new JSONObject();
                        object.put("date", item.time);
                        object.put("action", item.type);
                        object.put("shares", item.number);
                        array.put(object);
                    }
                    // Sent as a string, unlike the JSONArray objects passed in
                    // requestGetSelfStockInfo and requestGetSignalInfo.
                    task.addParams("log", array.toString());
                } catch (Exception e) {
                    // If building the array throws, log is never added and the request still goes
                    // out without it.
                    e.printStackTrace();
                }
            } else {
                task.addParams("log", "1");
            }
        } else {
            task.addParams("log", "1");
        }

        sendRequest(task, 7002, isLoading, listener);
    }

    //获取游戏排行榜
    public void requestGameRankList(int type, boolean isLoging, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Always page 1 with 50 entries; only the ranking type varies.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/rank/list.json");
        task.addParams("type", type);
        task.addParams("pageSize", 50);
        task.addParams("index", 1);
        sendRequest(task, 7003, isLoging, listener);
    }


    //刷新星星数
    public void requestGameStar(boolean isLoging, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // stars is always 0; the caller cannot pass a count.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/star/refresh.json");
        task.addParams("stars", 0);
        sendRequest(task, 7004, isLoging, listener);
    }

    //清理游戏成绩
    public void requestGameScoreReset(int state, boolean isLoging, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // state is sent as flag.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/reset.json");
        task.addParams("flag", state);
        sendRequest(task, 7005, isLoging, listener);
    }

    //游戏历史记录
    public void requestGameHistory(String userId, boolean isLoging, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Always the first page of 20 records for userId.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/logs.json");
        task.addParams("userId", userId);
        task.addParams("index", 1);
        task.addParams("pageSize", 20);
        sendRequest(task, 7006, isLoging, listener);
    }

    //历史游戏回顾
    public void requestGameReview(String gameId, boolean isLoging, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Only gameId is sent.
        task.setUrl(APP_SERVER_HOST_GAME + "/api/emulate/get.json");
        task.addParams("gameId", gameId);
        sendRequest(task, 7007, isLoging, listener);
    }

    //获取课程列表信息
    public void requestCurriculumList(boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // No params.
        task.setUrl(APP_SERVER_HOST_Curriculum + "/api/study/subject/list.json");
        sendRequest(task, 7050, isLoading, listener);
    }

    //获取课程游戏地图
    public void requestCurriculumGameMap(String lessonId, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Only lessonId is sent.
        task.setUrl(APP_SERVER_HOST_Curriculum + "/api/study/lesson/start.json");
        task.addParams("lessonId", lessonId);
        sendRequest(task, 7060, isLoading, listener);
    }

    //上传课程游戏分数
    public void requestUploadCourseScore(String lessonId, String gameId, int score, String gameTime, int flag, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // gameId is sent as symbol, score as stars, gameTime as date and flag as state.
        task.setUrl(APP_SERVER_HOST_Curriculum + "/api/study/lesson/finish.json");
        task.addParams("lessonId", lessonId);//课程ID
        task.addParams("symbol", gameId);
        task.addParams("stars", score);
        task.addParams("date", gameTime);
        task.addParams("state", flag);
        sendRequest(task, 7070, isLoading, listener);
    }

    //检测app升级
    public void requestCheckVersion(boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The channel and version code come from CommuConst at call time.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/software/get.json");
        task.addParams("platform", "Android");
        task.addParams("channel", CommuConst.CHANNEL);
        task.addParams("versionCode", CommuConst.VERSION_CODE);
        sendRequest(task, 100060, isLoading, listener);
    }

    //获取参数设置
    public void requestSettingList(NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The loading flag is hard-coded to false here, as in the banner, statistics, comment,
        // unregister and spread methods below.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/settings/list.json");
        sendRequest(task, 100070, false, listener);
    }

    //获取Banner
    public void requestBannerList(String category, String version, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // size is fixed at 3.
        task.setUrl(APP_SERVER_HOST_BANNER + "/api/banner/get.json");
        task.addParams("typeId", category);
        task.addParams("size", 3);
        task.addParams("version", version);
        task.addParams("platform", "Android");
        sendRequest(task, 100080, false, listener);
    }

    //获取微信跳转地址
    public void requestWeiXinUri(String key, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Uses a full literal URL. query and version are always sent as empty strings.
        task.setUrl("https://syn.stockapp.example/weixin/schema/create");
        task.addParams("page", key);
        task.addParams("query", "");
        task.addParams("version", "");
        sendRequest(task, 100090, false, listener);
    }

    //获取板块信息
    public void requestStockClassify(String id, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The id argument is sent as classId, on the host that equals APP_SERVER_HOST_STOCK.
        task.setUrl(APP_SERVER_HOST_CLASSIFY + "/api/stock/class/signals.json");
        task.addParams("classId", id);
        sendRequest(task, 100100, isLoading, listener);
    }

    //获取用户比赛信息
    public void requestMatchUserInfo(boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // No params.
        task.setUrl(APP_SERVER_HOST_MATCH + "/api/race/entry.json");
        sendRequest(task, 100200, isLoading, listener);
    }

    //获取投资建仓
    public void requestMatchUserInfo(String simbol, float money, int quality, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Overload of the no-argument requestMatchUserInfo, but it posts a trade. The count is
        // sent as quality.
        task.setUrl(APP_SERVER_HOST_MATCH + "/api/race/hold/action.json");
        task.addParams("symbol", simbol);
        task.addParams("price", money);
        task.addParams("quality", quality);
        sendRequest(task, 100201, isLoading, listener);
    }

    //获取持仓列表
    public void requestMatchHoldingList(String id, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // The id is sent as entryId.
        task.setUrl(APP_SERVER_HOST_MATCH + "/api/race/hold/get.json");
        task.addParams("entryId", id);
        sendRequest(task, 100202, isLoading, listener);
    }

    //获取交易列表
    public void requestMatchHistoryList(String id, boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Same entryId param as requestMatchHoldingList, on the logs path.
        task.setUrl(APP_SERVER_HOST_MATCH + "/api/race/hold/logs.json");
        task.addParams("entryId", id);
        sendRequest(task, 100203, isLoading, listener);
    }

    //获取排行榜
    public void requestMatchPrizeList(boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // No params.
        task.setUrl(APP_SERVER_HOST_MATCH + "/api/race/reward/list.json");
        sendRequest(task, 100204, isLoading, listener);
    }

    //获取最近排行榜
    public void requestMatchNearPrize(boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // No params.
        task.setUrl(APP_SERVER_HOST_MATCH + "/api/race/reward/get.json");
        sendRequest(task, 100205, isLoading, listener);
    }

    //获取问券
    public void requestRealQuestions( boolean isLoading, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // Uses a literal URL outside the host constants. It still gets the cmd param and token
        // header from sendRequest.
        task.setUrl("http://survey.example/i/Questionnaire/1");
        sendRequest(task, 100300, isLoading, listener);
    }

    /**
     * Every method that calls sendRequest goes through here. It runs after the caller has added
     * its params, so cmd is added last. CommuConst.token is read at this moment, so requests sent
     * before it is set carry whatever value it holds then.
     */
    @Override
    public void sendRequest(RequestTask task, int requestCode, boolean isLoading,
                            NetworkResultListener resultListener) {
        task.setResponseParser(parse);
        // The request code becomes the cmd param. For example, requestLogout sends cmd "2016".
        task.addParams("cmd", String.valueOf(requestCode));
        task.addHeadProperties("token", CommuConst.token);
        task.addHeadProperties("from", "Android");
        super.sendRequest(task, requestCode, isLoading, resultListener);
    }

    //上传图片文件
    public void uploadImage(File file, boolean isLoading, NetworkResultListener resultListener) {
        // Calls super.sendRequest directly, so this request gets no cmd param and no from header.
        // The parser and token header are set here instead.
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_MEDIA + "/media/upload.json");
        task.addParams("dir", "image");//文件夹
        AttachElement element = new AttachElement("file");//文件对应的key值
        element.addAttach(file);
        task.setAttach(element);
        task.setResponseParser(parse);
        // multipart 表单上传
        task.setContentType(1004);
        task.addHeadProperties("token", CommuConst.token);
        // Request code 1010 is passed to the superclass but is not added as a cmd param.
        super.sendRequest(task, 1010, isLoading, resultListener);
    }

    //上报设备信息
    public void requestUploadStatistic(NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // All device details come from CommuConst fields.
        task.setUrl(APP_SERVER_HOST_STATISTIC + "/api/statistic/device/post.json");
        task.addParams("platform", "Android");
        task.addParams("version", CommuConst.SYSTEM_VERSION);
        task.addParams("channel", CommuConst.CHANNEL);
        task.addParams("imei", CommuConst.IMIE);
        task.addParams("vendor", CommuConst.PHONE_BRAND);
        task.addParams("versionName", CommuConst.VERSION_NAME);
        sendRequest(task, 1020, false, listener);
    }

    //获取评论信息
    public void requestCommentInfo(String target, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // type is always "1".
        task.setUrl(APP_SERVER_HOST_STATISTIC + "/api/statistic/vote/get.json");
        task.addParams("targetId", target);
        task.addParams("type", "1");
        sendRequest(task, 1030, false, listener);
    }

    //新增评论
    public void requestAddCommentInfo(String target, int state, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_STATISTIC + "/api/statistic/vote/post.json");
        // state is sent as score, with the same fixed type "1" as requestCommentInfo.
        task.addParams("targetId", target);
        task.addParams("type", "1");
        task.addParams("score", state);
        sendRequest(task, 1040, false, listener);
    }

    //添加注销账户
    public void requestAddUnRegister(String phone, String remark, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/user/lock/post.json");
        // remark is sent as agreement.
        task.addParams("phone", phone);
        task.addParams("agreement", remark);
        sendRequest(task, 1050, false, listener);
    }

    //获取注销账户
    public void requestGetUnRegisterState(NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // No params.
        task.setUrl(APP_SERVER_HOST_USER + "/api/portal/user/lock/get.json");
        sendRequest(task, 1060, false, listener);
    }

    //获取用户推广码信息
    public void requestGetUserSpread(NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        // No params.
        task.setUrl(APP_SERVER_HOST_USER + "/api/spread/post/get.json");
        sendRequest(task, 1070, false, listener);
    }

    //提交推广码
    public void requestUserSpreadBind(String code, NetworkResultListener listener) {
        RequestTask task = new RequestTask();
        task.setUrl(APP_SERVER_HOST_USER + "/api/spread/post/bind.json");
        // The code is sent as inviteCode, the same key requestUserLogin uses for its source
        // argument.
        task.addParams("inviteCode", code);
        sendRequest(task, 1080, false, listener);
    }

}
