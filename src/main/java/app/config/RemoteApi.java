/*
 * Builds the app's HTTP calls to its backend services and to the Weixin sns endpoints, all through
 * one shared RemoteApi object. Each call method creates a fresh Request, sets its URL and
 * parameters, and hands it to the overriding send with a numeric action code and a retry flag.
 * send then attaches the shared sessionProvider parser, a cmd parameter holding the action code,
 * and the token and from headers, and only then passes the request to RequestSender.send.
 * uploadImage is the one call that goes to super.send directly and sets the parser and token
 * header itself. Login, forecast and simulated-trade calls derive password or sign values with
 * HashUtils.md5, and several calls read MarketConfig fields such as sessionToken and defaultCode
 * when they run, so those fields must be set before the calls that depend on them.
 */
package app.config;

import app.http.RequestListener;
import app.http.UploadFile;
import app.model.rank.Media;
import app.model.rank.TradeRecord2;
import app.net.request.Request;
import app.net.request.RequestSender;
import app.net.response.ResponseParser;
import app.toolkit.HashUtils;
import app.toolkit.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装所有远程接口
 */
public class RemoteApi extends RequestSender {

    /**
     * Holds the shared object that getInstance creates on first use. It is public and non-final,
     * so any code that assigns it changes what every later getInstance call returns.
     */
    public static RemoteApi instance;

    /**
     * One PacketDecoder instance is attached as the parser to every request built here, by send
     * and by uploadImage, so all responses from this class pass through the same parser object.
     */
    public ResponseParser sessionProvider = new PacketDecoder();

    /**
     * Returns the single shared RemoteApi. The first call finds instance null, creates the object
     * and stores it; every later call skips the creation and returns the stored object.
     */
    public static RemoteApi getInstance() {
        if (instance == null) {
            instance = new RemoteApi();
        }
        return instance;
    }

    /**
     * Asks the signal rank endpoint for its first page only, since index is fixed to 1.
     * getSignalRankFlag0A, getSignalRankFlag0B, getSignalRankFlag1, getSignalRankFlag2 and this
     * method share the URL and differ only in flag and action code; here flag is 3 and the code is
     * 9023.
     */
    public void getSignalRankFlag3(String marketType, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/signal/rank.json");
        request.putParam("flag", 3);
        request.putParam("marketType", marketType);
        request.putParam("pageSize", pageSize);
        // index goes out as the string 1 while flag and pageSize go out as the ints given;
        // putParam stores each value with the type it receives.
        request.putParam("index", String.valueOf(1));

        send(request, 9023, retry, listener);
    }

    /**
     * Fetches one page of forum posts. The page size is fixed at 20, and both it and the caller's
     * index are converted to strings before being stored.
     */
    public void getBbsPosts(int index, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://bbs.api.stockapp.example/api/bbs/posts.json");
        request.putParam("pageSize", String.valueOf(20));
        request.putParam("index", String.valueOf(index));
        send(request, 8050, retry, listener);
    }

    /**
     * Same request as getSignalRankFlag3 except flag 1 and action code 9021.
     */
    public void getSignalRankFlag1(String marketType, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/signal/rank.json");
        request.putParam("flag", 1);
        request.putParam("marketType", marketType);
        request.putParam("pageSize", pageSize);
        request.putParam("index", String.valueOf(1));

        send(request, 9021, retry, listener);
    }

    /**
     * The type argument is sent under the parameter name state, not type.
     */
    public void getUserCoupons(int type, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://coupon.api.stockapp.example/api/coupon/user/list.json");
        request.putParam("state", type);
        send(request, 10004, retry, listener);
    }

    /**
     * getSignalRankFlag0A and getSignalRankFlag0B build identical requests with flag 0; the only
     * difference is the action code, 9024 here and 9022 there, and send also copies that code into
     * the cmd parameter.
     */
    public void getSignalRankFlag0A(String marketType, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/signal/rank.json");
        request.putParam("flag", 0);
        request.putParam("marketType", marketType);
        request.putParam("pageSize", pageSize);
        request.putParam("index", String.valueOf(1));

        send(request, 9024, retry, listener);
    }

    /** 获取用户信息 */
    public void getPortalAccess(String portalType, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/access/get.json");
        request.putParam("userId", portalType);

        send(request, 2050, retry, listener);
    }

    /**
     * Flag 0 as in getSignalRankFlag0A; action code 9022 is the only difference between the two
     * requests.
     */
    public void getSignalRankFlag0B(String marketType, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/signal/rank.json");
        request.putParam("flag", 0);
        request.putParam("marketType", marketType);
        request.putParam("pageSize", pageSize);
        request.putParam("index", String.valueOf(1));

        send(request, 9022, retry, listener);
    }

    /** 获取个人预测回报率 */
    public void getForecastSummary(String userId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/report/forecast/summary.json");
        request.putParam("userId", userId);
        send(request, 6022, retry, listener);
    }

    /**
     * getRobotReport, getRobot and getRobotTip each send the same single robotId parameter to a
     * different robot endpoint, with action codes 9016, 9015 and 9017.
     */
    public void getRobotReport(String robotId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/report.json");
        request.putParam("robotId", robotId);
        send(request, 9016, retry, listener);
    }

    public void signInOrRegister(String platform, String token, String username, String password,
                                 String userFrom, String headImg, String nickname,
                                 int registered, String verifyCode, boolean retry, RequestListener listener) {
        // Chooses one of three parameter sets. A userFrom that StringUtils.isEmpty reports as
        // non-empty marks a sign-in through another platform and sends the avatar, nickname and
        // userFrom. Otherwise registered equal to 0 is a password login, and any other value
        // registers a new account with flag, verify code, a generated nickname and a password
        // hash. platform, access, name and imie are sent in every case.
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/access/getToken.json");
        request.putParam("platform", platform);
        request.putParam("access", token);
        request.putParam("name", username);
        // In this branch the password parameter is derived from username and token, as md5 of (md5
        // of username followed by token), so the password argument is ignored.
        if (!StringUtils.isEmpty(userFrom)) {
            request.putParam("password", HashUtils.md5(HashUtils.md5(username) + token));
            request.putParam("userFrom", userFrom);
            request.putParam("avatar", headImg);
            request.putParam("nickname", nickname);
        } else {
            if (registered == 0) {
                // The token is appended to the inner hash before hashing again, so the same
                // password yields a different password value for each token passed in.
                request.putParam("password", HashUtils.md5(HashUtils.md5(password) + token));
            } else {
                // The registered value itself is sent as flag, so whatever non-zero value the
                // caller passes reaches the request unchanged.
                request.putParam("flag", registered);
                request.putParam("verify", verifyCode);
                // The nickname is 用户 followed by username from its eighth character on: username
                // 12345678901 gives 用户8901, and a seven-character username gives just 用户. username
                // needs at least seven characters, otherwise substring throws
                // StringIndexOutOfBoundsException before anything is sent.
                request.putParam("nickname", "用户" + username.substring(7));
                // Registration sends a single md5 of the raw password, with no token mixed in,
                // unlike the login branch above.
                request.putParam("password", HashUtils.md5(password));
            }
        }

        // Every branch ends by adding the device code from MarketConfig.defaultCode under the
        // parameter name imie.
        request.putParam("imie", MarketConfig.defaultCode); // 绑定设备

        send(request, 2010, retry, listener);
    }

    public void getRobot(String robotId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/get.json");
        request.putParam("robotId", robotId);
        send(request, 9015, retry, listener);
    }

    /**
     * 更新用户凭证
     */
    public void refreshToken(String token, boolean retry, RequestListener listener) {
        // Sends the token argument as access, with the platform fixed to Android and the device
        // code as imie. send separately puts MarketConfig.sessionToken into the token header, and
        // that value need not equal the token argument.
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/access/refreshToken.json");
        request.putParam("access", token);
        request.putParam("platform", "Android");
        request.putParam("imie", MarketConfig.defaultCode); // 绑定设备
        send(request, 2015, retry, listener);
    }

    /**
     * 获取交易机器人列表
     *
     * @param industryId 行业ID
     */
    public void getRobotList(String userId, String marketType, String industryId, boolean retry, RequestListener listener) {
        // All three filters are stored as given; unlike getForecastList, no parameter is skipped
        // when its value is empty.
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/list.json");

        request.putParam("userId", userId);
        request.putParam("marketType", marketType);
        request.putParam("industryId", industryId); // 行业ID

        send(request, 9012, retry, listener);
    }

    /**
     * 提交机器人模拟交易
     *
     * @param price   买入价
     * @param symbol  股票代码
     * @param shares  股票数量
     * @param retry   重试
     * @param listener 监听器
     */
    public void submitSimulatedAction(float price, int shares, String symbol, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/sim/action.json");

        // price, shares and symbol are stored as separate parameters, but only price is covered by
        // the sign below.
        request.putParam("price", price);
        request.putParam("shares", shares);
        request.putParam("symbol", symbol);
        // The sign is md5 of (md5 of the price text followed by MarketConfig.sessionToken). The
        // price text comes from float-to-string conversion, so 10f becomes 10.0 and 12.5f becomes
        // 12.5, and any change to that formatting changes the sign. If sessionToken is null,
        // string concatenation inserts the four letters null.
        request.putParam("sign", HashUtils.md5(HashUtils.md5(price + "") + MarketConfig.sessionToken));
        send(request, 10000, retry, listener);
    }

    public void getRobotTip(String robotId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/tip.json");
        request.putParam("robotId", robotId);
        send(request, 9017, retry, listener);
    }

    /**
     * 获取模拟交易机器人
     *
     * @param userId   用户ID
     * @param retry    重试
     * @param listener 监听器
     */
    public void getSimulatedRobot(String userId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/sim/get.json");
        // Only userId is sent, and the action code is 10001, one above the 10000 used by
        // submitSimulatedAction.
        request.putParam("userId", userId);
        send(request, 10001, retry, listener);
    }

    /**
     * 查看机器人操作历史
     *
     * @param robotId  机器人ID
     * @param type     查看模式
     * @param index    页码
     * @param pageSize 每页长度
     * @param retry    重试
     * @param listener 监听器
     */
    public void getRobotHistory(String robotId, int type, int index, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/history.json");
        request.putParam("robotId", robotId); // 机器人ID
        request.putParam("type", type); // 查看模式
        request.putParam("index", index); // 页码
        request.putParam("pageSize", pageSize); // 页长度
        // type is stored as the request's tag as well as sent as a parameter, while index and
        // pageSize go out as ints.
        request.setTag(type);
        send(request, 9013, retry, listener);
    }

    /**
     * 办理vip
     * @param money    支付金额
     * @param vipId    会员ID
     * @param targetId 目标ID
     * @param giftId   优惠券ID
     * @param retry    重试
     * @param listener 监听器
     */
    public void makeVip(int money, String vipId, String targetId, String giftId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/vip/make.json");
        // money goes out as an int; vipId, targetId and giftId are stored exactly as passed,
        // whatever their values.
        request.putParam("money", money);
        request.putParam("vipId", vipId);
        request.putParam("targetId", targetId);
        request.putParam("giftId", giftId);
        send(request, 9992, retry, listener);
    }

    public void getQuotes(ArrayList<String> symbols, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://stock.api.stockapp.example/api/stock/ticket/quote.json");
        // The symbols are copied in order into one JSONArray that is sent as a single parameter.
        // If anything in this block throws, including the NullPointerException from a null list,
        // the stack trace is printed and the request is still sent, without a symbols parameter.
        try {
            JSONArray symbolArr = new JSONArray();
            for (String symbol : symbols) {
                symbolArr.put(symbol);
            }
            request.putParam("symbols", symbolArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(request, 9003, retry, listener);
    }


    /**
     * 上传图片
     *
     * @param image    图片文件
     * @param retry    重试
     * @param listener 监听器
     */
    public void uploadImage(File image, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://media.stockapp.example/media/upload.json");
        request.putParam("dir", "image");

        // The image is attached to an UploadFile whose field name is file, and dir=image is the
        // only ordinary parameter.
        UploadFile uploadFile = new UploadFile("file");
        uploadFile.addFile(image);
        request.setUploadFile(uploadFile);
        // This method calls super.send directly, so the send override below does not run for it.
        // That is why the parser and token header are set here by hand, and why this request gets
        // neither the cmd parameter nor the from header.
        request.setParser(sessionProvider);
        request.setAction(1004);
        request.addHeader("token", MarketConfig.sessionToken);
        super.send(request, 1010, retry, listener);
    }

    public void makeShare(String type, String target, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://web.api.stockapp.example/api/web/share/make.json");
        // target and type are both stored as strings, exactly as passed.
        request.putParam("target", target);
        request.putParam("type", type);
        send(request, 9993, retry, listener);
    }

    /**
     * Both index and pageSize are caller-chosen and sent as ints; no flag is sent, unlike
     * getRobotProfitRank.
     */
    public void getRobotRank(int index, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/rank.json");
        request.putParam("index", index);
        request.putParam("pageSize", pageSize);
        send(request, 9040, retry, listener);
    }

    public void getRobotProfitRank(int index, int pageSize, int type, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/robot/rankProfit.json");
        request.putParam("index", index);
        request.putParam("pageSize", pageSize);
        // The type argument is sent under the name flag.
        request.putParam("flag", type);
        send(request, 9041, retry, listener);
    }

    /**
     * 股票基础信息获取
     *
     * @param date 日期
     * @param marketType  市场类型
     * @param listener 监听器
     */
    public void getBasicList(String date, String marketType, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://stock.api.stockapp.example/api/stock/basic/list.json");
        // marketType and date are stored as strings exactly as passed.
        request.putParam("marketType", marketType);
        request.putParam("date", date);
        send(request, 9010, retry, listener);
    }

    /**
     * The page size is fixed at 20 and sent as an int, while getBbsPosts and getNews send their
     * page values as strings.
     */
    public void getNotices(int index, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/notice/list.json");
        request.putParam("index", index);
        request.putParam("pageSize", 20);
        send(request, 100040, retry, listener);
    }

    /**
     * No parameters of its own: the request carries only what send adds, namely cmd and the two
     * headers.
     */
    public void getVipList(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/vip/list.json");

        send(request, 100030, retry, listener);
    }

    public void getWeixinUserInfo(String token, String openId, boolean retry, RequestListener listener) {
        Request request = new Request();
        // token and openId are appended to the query string as given, and the method is switched
        // to GET. send still adds the cmd parameter and the token and from headers to this outside
        // request.
        request.setUrl("https://api.weixin.qq.com/sns/userinfo?access_token="
                + token + "&openid=" + openId);
        request.setMethod("GET");
        send(request, 9991, retry, listener);
    }

    public void getWeixinAccessToken(String code, boolean retry, RequestListener listener) {
        Request request = new Request();
        // Exchanges the code for an access token with grant_type authorization_code; the code is
        // appended to the URL as given, and the method is GET.
        request.setUrl("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + "YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code
                + "&grant_type=authorization_code");
        request.setMethod("GET");
        send(request, 9990, retry, listener);
    }

    /** 查看当前是否可交易 */
    public void checkTradeTime(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://stock.api.stockapp.example/api/stock/basic/isTradeTime.json");
        // flag is fixed at 2; the caller chooses nothing but retry.
        request.putParam("flag", 2);
        send(request, 6020, retry, listener);
    }

    /** 获取仓位变化 */
    public void getHoldLogs(String entryId, boolean retry, RequestListener listener) {
        // getHoldLogs and getHold both send only entryId and differ in endpoint and action code,
        // 100203 here and 100202 there.
        Request request = new Request();
        request.setUrl("http://race.api.stockapp.example/api/race/hold/logs.json");
        request.putParam("entryId", entryId);
        send(request, 100203, retry, listener);
    }

    /** 获取仓位 */
    public void getHold(String entryId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://race.api.stockapp.example/api/race/hold/get.json");
        request.putParam("entryId", entryId);
        send(request, 100202, retry, listener);
    }

    /** 获取奖励信息 */
    public void getRewards(boolean retry, RequestListener listener) {
        // getRewards and getRewardList add no parameters of their own.
        Request request = new Request();
        request.setUrl("http://race.api.stockapp.example/api/race/reward/get.json");
        send(request, 100205, retry, listener);
    }

    /** 获取奖励列表 */
    public void getRewardList(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://race.api.stockapp.example/api/race/reward/list.json");
        send(request, 100204, retry, listener);
    }

    /** 提交交易持仓操作 */
    public void submitHoldAction(String symbol, float price, int shares, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://race.api.stockapp.example/api/race/hold/action.json");
        request.putParam("symbol", symbol);
        request.putParam("price", price);
        // shares is sent under the name quality, and price goes out as a float with no sign
        // parameter.
        request.putParam("quality", shares);
        send(request, 100201, retry, listener);
    }

    /** 获取参赛信息 */
    public void getRaceEntry(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://race.api.stockapp.example/api/race/entry.json");
        // Sends no parameters; the caller is identified only by the token header that send adds.
        send(request, 100200, retry, listener);
    }

    /** 找回密码 */
    public void forgotPassword(String passport, String code, String password, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("https://portal.api.stockapp.example/api/portal/access/forgot.json");
        // passport is sent as name and code as verify; all three values are stored as given.
        request.putParam("name", passport);
        request.putParam("verify", code); // 验证码
        request.putParam("password", password);
        send(request, 2070, retry, listener);
    }

    @Override
    public void send(Request request, int action, boolean retry, RequestListener listener) {
        // Runs for every call in this class except uploadImage. It replaces any parser already
        // set, adds cmd as the action code in text form (9023 becomes 9023 as a string), and reads
        // MarketConfig.sessionToken at this moment, so the token in force when send runs is the
        // one used, not the one present when the request was built.
        request.setParser(sessionProvider);
        request.putParam("cmd", String.valueOf(action));
        request.addHeader("token", MarketConfig.sessionToken);
        request.addHeader("from", "Android");

        // super.send comes last so that the request already carries the parser, cmd and headers
        // when RequestSender handles it; moving it earlier would dispatch a request without them.
        super.send(request, action, retry, listener);
    }

    /**
     * 发表feed
     *
     * @param info     feed摘要描述
     * @param type     类型
     * @param retry    重试
     * @param listener 监听器
     */
    public void postFeed(String info, int type, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/feed/post.json");
        request.putParam("info", info);
        // type goes out as an int beside the info text.
        request.putParam("type", type);
        send(request, 100050, retry, listener);
    }

    /**
     * 股票成交统计
     *
     * @param symbol   股票代码
     * @param date     股票日期
     * @param retry    重试
     * @param listener 监听器
     */
    public void getMinuteTicks(String symbol, String date, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://stock.api.stockapp.example/api/stock/ticket/minute.json");
        request.putParam("symbol", symbol);
        request.putParam("date", date);
        // symbol is stored as the request tag as well as sent, as in getDayTicks and
        // removeUserStock.
        request.setTag(symbol);
        send(request, 9005, retry, listener);
    }

    /**
     * 点赞
     *
     * @param targetId 目标对象ID
     * @param score    分数
     * @param listener 监听器
     */
    public void postVote(String targetId, int score, RequestListener listener) {
        // Sent without retry whatever happens, since the method has no retry parameter; type is
        // fixed to the string 1, the same value getVoteState uses.
        Request request = new Request();
        request.setUrl("http://statistic.api.stockapp.example/api/statistic/vote/post.json");
        request.putParam("targetId", targetId);
        request.putParam("type", "1");
        request.putParam("score", score);
        send(request, 1040, false, listener);  // 点赞不重发
    }

    /**
     * 获取股票新闻
     *
     * @param symbol   股票代码
     * @param index    页码
     * @param listener 监听器
     */
    public void getNews(String symbol, int index, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://news.api.stockapp.example/api/news/list.json");
        // The symbol is sent under the name stockCode, and the page size is fixed at 20 as a
        // string.
        request.putParam("stockCode", symbol);
        request.putParam("pageSize", String.valueOf(20));
        request.putParam("index", String.valueOf(index));
        send(request, 9007, retry, listener);
    }

    /**
     * 添加用户自选股
     *
     * @param symbol     股票代码
     * @param marketType 市场类型
     * @param listener 监听器
     */
    public void addUserStock(String symbol, String marketType, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/userStock/post.json");
        // symbol and marketType are stored as given, and no tag is set, unlike removeUserStock.
        request.putParam("symbol", symbol);
        request.putParam("marketType", marketType);
        send(request, 5001, retry, listener);
    }

    /**
     * 日成交统计
     *
     * @param symbol 股票代码
     * @param date   日期
     * @param offset 偏移量
     * @param listener 监听器
     */
    public void getDayTicks(String symbol, String date, int offset, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://stock.api.stockapp.example/api/stock/ticket/day.json");

        request.putParam("symbol", symbol);
        request.putParam("date", date);
        // offset is converted to a string before being stored, and symbol also becomes the request
        // tag.
        request.putParam("offset", String.valueOf(offset));
        request.setTag(symbol);

        send(request, 9001, retry, listener);
    }

    /**
     * 获取横幅广告
     *
     * @param type   类型ID
     * @param version 客户端版本号
     * @param listener 监听器
     */
    public void getBanners(String type, String version, RequestListener listener) {
        // The request is always sent with retry false; size is fixed at 3 and platform at Android,
        // and only typeId and version come from the caller.
        Request request = new Request();
        request.setUrl("http://banner.api.stockapp.example/api/banner/get.json");
        request.putParam("typeId", type);
        request.putParam("size", 3);
        request.putParam("version", version);
        request.putParam("platform", "Android");
        send(request, 100080, false, listener);
    }

    /** 消费优惠券 */
    public void getCouponFinish(String giftId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://coupon.api.stockapp.example/api/coupon/user/finish.json");
        // Only giftId is sent; the action code is 10005, next to the 10004 used by getUserCoupons.
        request.putParam("giftId", giftId);
        send(request, 10005, retry, listener);
    }

    /**
     * 更新用户设置
     *
     * @param params       参数
     * @param retry    重发
     * @param listener 监听器
     */
    public void updateAccess(HashMap<String, String> params, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/access/update.json");
        // Each entry of params becomes a request parameter with the same name and value, in
        // HashMap iteration order. An empty map sends only what send adds, and params must not be
        // null because entrySet is called on it.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.putParam(entry.getKey(), entry.getValue());
        }

        send(request, 2060, retry, listener);
    }

    /**
     * 添加评论
     *
     * @param target 目标对象ID
     * @param info   评价
     * @param type   类型
     * @param files  文件列表
     * @param retry  重试
     * @param listener 监听器
     */
    public void postComment(String target, String info, int type, ArrayList<Media> files, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/comment/post.json");
        request.putParam("target", target);
        request.putParam("remark", info);
        request.putParam("flag", type);
        // files must not be null, since size() is called on it; an empty list leaves the files
        // parameter out entirely.
        if (files.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Media file : files) {
                // A comma is put before every url and the first one is cut by substring(1): urls a
                // and b build ,a,b, which is sent as a,b.
                builder.append(",").append(file.url);
            }
            request.putParam("files", builder.substring(1));
        }
        send(request, 6013, retry, listener);
    }

    /**
     * 获取版本升级信息
     *
     * @param retry 重试
     * @param listener 监听器
     */
    public void getSoftwareUpdate(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/software/get.json");
        // channel comes from MarketConfig.source and versionCode from
        // MarketConfig.protocolVersion, both read when the call is made.
        request.putParam("platform", "Android");
        request.putParam("channel", MarketConfig.source);
        request.putParam("versionCode", MarketConfig.protocolVersion);
        send(request, 100060, retry, listener);
    }

    /** 获取形态列表 */
    public void getMorphologyList(String marketType, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://strategy.api.stockapp.example/api/strategy/morphology/list.json");
        // getMorphologyList and getMorphologyLogs each send a single value, marketType here and
        // morphologyId there, with action codes 9080 and 9090.
        request.putParam("marketType", marketType);
        send(request, 9080, retry, listener);
    }

    /**
     * 获取点赞状态
     *
     * @param targetId   目标对象ID
     * @param listener 监听器
     */
    public void getVoteState(String targetId, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://statistic.api.stockapp.example/api/statistic/vote/get.json");
        // Always sent with retry false; type is fixed to the string 1, matching postVote.
        request.putParam("targetId", targetId);
        request.putParam("type", "1");
        send(request, 1030, false, listener); // 获取不重发
    }

    /** 获取形态相关的信号列表 */
    public void getMorphologyLogs(String morphologyId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://strategy.api.stockapp.example/api/strategy/morphology/logs/list.json");
        request.putParam("morphologyId", morphologyId);
        send(request, 9090, retry, listener);
    }

    /** 开始学习 */
    public void startLesson(String lessonId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://lesson.api.stockapp.example/api/study/lesson/start.json");
        // startLesson and finishLesson both send lessonId, with action codes 7060 and 7070.
        request.putParam("lessonId", lessonId);
        send(request, 7060, retry, listener);
    }

    public void getAccess(String platform, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/access/getAccess.json");
        // Only the platform argument is sent, stored as given.
        request.putParam("platform", platform);
        send(request, 2001, retry, listener);
    }

    /** 获取课程列表 */
    public void getSubjectList(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://lesson.api.stockapp.example/api/study/subject/list.json");
        send(request, 7050, retry, listener);
    }

    /**
     * 获取预测列表
     *
     * @param userId 用户ID, 可空
     * @param symbol 股票代码, 可空
     * @param index  页码
     * @param retry  重试
     * @param listener 监听器
     */
    public void getForecastList(String userId, String symbol, int index, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/forecast/list.json");
        // userId and symbol are optional: each is added only when StringUtils.isEmpty returns
        // false for it. The page size is fixed at 20, and it and index are sent as strings.
        if (!StringUtils.isEmpty(userId))
            request.putParam("userId", userId);
        if (!StringUtils.isEmpty(symbol))
            request.putParam("symbol", symbol);
        request.putParam("pageSize", String.valueOf(20));
        request.putParam("index", String.valueOf(index));
        send(request, 6003, retry, listener);
    }

    /**
     * 删除用户自选股
     *
     * @param symbol 股票代码
     * @param listener 监听器
     */
    public void removeUserStock(String symbol, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/userStock/remove.json");
        request.putParam("symbol", symbol);
        // symbol is stored as the request tag as well as sent.
        request.setTag(symbol);
        send(request, 5002, retry, listener);
    }

    /**
     * 获取系统设置参数
     * @param listener 监听器
     */
    public void getSettings(RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/settings/list.json");
        // No parameters of its own and always sent with retry false.
        send(request, 100070, false, listener);
    }

    /**
     * cancelFocus, checkFocus and postFocus all send type as flag and targetId as target; only the
     * endpoint and action code differ, 8020, 8000 and 8010.
     */
    public void cancelFocus(int type, String targetId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/focus/cancel.json");
        request.putParam("flag", type);
        request.putParam("target", targetId);
        send(request, 8020, retry, listener);
    }


    /**
     * 相似信号
     *
     * @param symbol 股票代码
     * @param days   时效
     * @param date   查询时间
     * @param retry  重试是否
     * @param listener 监听器
     */
    public void getSimilarSignals(String symbol, int days, String date, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/similar/get.json");
        request.putParam("symbol", symbol);
        request.putParam("days", days);
        // date is sent under the name startDate, the page size is fixed at 20 as an int, and no
        // index parameter is sent.
        request.putParam("startDate", date);
        request.putParam("pageSize", 20);
        send(request, 9002, retry, listener);
    }

    /**
     * 检查关注状态
     *
     * @param type     类型
     * @param targetId 目标对象ID
     * @param retry    重试是否
     * @param listener 监听器
     */
    public void checkFocus(int type, String targetId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/focus/check.json");
        request.putParam("flag", type);
        request.putParam("target", targetId);
        send(request, 8000, retry, listener);
    }

    /**
     * 获取验证码
     *
     * @param targetId     目标
     * @param type         类型
     * @param securityCode 安全码
     * @param retry        重试是否
     * @param listener     监听器
     */
    public void createNoticeVerify(String targetId, String type, String securityCode, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/notice/createVerify.json");
        request.putParam("target", targetId);
        // flag is fixed to the string 1 whatever type is passed; type, target and securityCode
        // come from the caller as given.
        request.putParam("flag", "1");
        request.putParam("type", type);
        request.putParam("securityCode", securityCode);
        send(request, 2000, retry, listener);
    }

    /**
     * 提交关注状态
     *
     * @param type     类型
     * @param targetId 目标对象ID
     * @param retry    重试是否
     * @param listener 监听器
     */
    public void postFocus(int type, String targetId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/focus/post.json");
        request.putParam("flag", type);
        request.putParam("target", targetId);
        send(request, 8010, retry, listener);
    }

    /**
     * 获取分类信号
     *
     * @param type 分类ID
     * @param retry 重试是否
     * @param listener 监听器
     */
    public void getClassSignals(String type, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://stock.api.stockapp.example/api/stock/class/signals.json");
        // The type argument is sent under the name classId.
        request.putParam("classId", type);
        send(request, 100100, retry, listener);
    }

    /**
     * 股票基本面
     * @param symbol   股票代码
     * @param retry 重试是否
     * @param listener 监听器
     */
    public void getFinance(String symbol, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://stock.api.stockapp.example/api/stock/basic/finance.json");
        // getFinance sends symbol and getForecast sends forecastId, each as its only parameter.
        request.putParam("symbol", symbol);
        send(request, 9008, retry, listener);
    }

    /**
     * 获取某个预测信息
     *
     * @param forecastId 预测ID
     * @param retry      重试是否
     * @param listener   监听器
     */
    public void getForecast(String forecastId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/forecast/get.json");
        request.putParam("forecastId", forecastId);
        send(request, 6001, retry, listener);
    }

    /**
     * 查看用户模拟操作历史
     *
     * @param retry 重试是否
     */
    public void getEmulateLogs(String userId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/logs.json");
        request.putParam("userId", userId);
        // index 1 and page size 20 are fixed, so the caller cannot request later pages.
        request.putParam("index", 1);
        request.putParam("pageSize", 20);
        send(request, 7006, retry, listener);
    }

    /**
     * 保存预测信息
     *
     * @param symbol     股票代码
     * @param returnRate 预期回报率
     * @param days       预测时间
     * @param buyingPrice   预测价格
     */
    public void postForecast(String symbol, int returnRate, float buyingPrice, int days, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/forecast/post.json");
        request.putParam("symbol", symbol);
        // The argument order is symbol, returnRate, buyingPrice, days; returnRate is sent as rate
        // and buyingPrice as price.
        request.putParam("rate", returnRate);
        request.putParam("days", days);
        request.putParam("price", buyingPrice);
        // Same sign scheme as submitSimulatedAction, computed over buyingPrice: 8.5f gives the
        // text 8.5 before hashing, and it reads MarketConfig.sessionToken at call time.
        request.putParam("sign", HashUtils.md5(HashUtils.md5(buyingPrice + "") + MarketConfig.sessionToken));
        send(request, 6002, retry, listener);
    }

    /** 排名列表 */
    public void getEmulateRank(int type, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/rank/list.json");
        request.putParam("type", type);
        // The page size is fixed at 50 and index at 1, so one call covers at most the first page.
        request.putParam("pageSize", 50);
        request.putParam("index", 1);
        send(request, 7003, retry, listener);
    }

    /** 获取用户自选股 */
    public void getUserStockList(String type, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/userStock/list.json");
        // type is sent as marketType, with page size 100 and index 1 fixed.
        request.putParam("marketType", type);
        request.putParam("pageSize", 100);
        request.putParam("index", 1);
        send(request, 5000, retry, listener);
    }

    public void getEmulateGame(String gameId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/get.json");
        // Only gameId is sent, under action code 7007.
        request.putParam("gameId", gameId);
        send(request, 7007, retry, listener);
    }

    /**
     * 获取评论列表
     *
     * @param target 目标对象ID
     * @param index  页码
     * @param flag   评论类型
     * @param listener 监听器
     */
    public void getComments(String target, int index, int flag, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/comment/list.json");
        request.putParam("target", target);
        // flag goes out as an int, while index and the fixed page size of 20 are converted to
        // strings.
        request.putParam("flag", flag);
        request.putParam("index", String.valueOf(index));
        request.putParam("pageSize", String.valueOf(20));
        send(request, 9009, retry, listener);
    }

    /**
     * 模拟交易重置 谨慎使用!
     *
     * @param type     重置目标
     * @param listener 监听器
     */
    public void resetEmulate(int type, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/reset.json");
        // type is sent as flag; the method adds no other parameter.
        request.putParam("flag", type);
        send(request, 7005, retry, listener);
    }

    /**
     * 课程完成
     *
     * @param lessonId   课程ID
     * @param symbol     股票
     * @param star       星数
     * @param date       结束日期
     * @param state      完成状态
     * @param listener   监听器
     */
    public void finishLesson(String lessonId, String symbol, int star, String date, int state, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://lesson.api.stockapp.example/api/study/lesson/finish.json");
        request.putParam("lessonId", lessonId);
        request.putParam("symbol", symbol);
        // star is sent under the plural name stars, and state goes out as an int.
        request.putParam("stars", star);
        request.putParam("date", date);
        request.putParam("state", state);
        send(request, 7070, retry, listener);
    }

    /**
     * 重置Stars
     *
     * @param retry    重试是否
     * @param listener 监听器
     */
    public void refreshStars(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/star/refresh.json");
        // stars is always sent as 0; the method takes no count from the caller.
        request.putParam("stars", 0);
        send(request, 7004, retry, listener);
    }

    /**
     * 完成模拟
     *
     * @param gameId      活动ID
     * @param gains       最后总收益
     * @param recordList  交易列表
     * @param retry       重试是否
     * @param listener    监听器
     */
    public void finishEmulate(String gameId, int gains, ArrayList<TradeRecord2> recordList, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/finish.json");
        request.putParam("gameId", gameId);
        request.putParam("gains", gains);
        // The log parameter depends on recordList: a null or empty list sends the string 1,
        // otherwise the records are sent as JSON text.
        if (recordList != null && recordList.size() > 0) {
            try {
                JSONArray result = new JSONArray();
                for (TradeRecord2 record2 : recordList) {
                    JSONObject object = new JSONObject();
                    // Each TradeRecord2 becomes an object with only its date, action and shares
                    // fields, kept in list order; two records produce an array of two such
                    // objects.
                    object.put("date", record2.date);
                    object.put("action", record2.action);
                    object.put("shares", record2.shares);
                    result.put(object);
                }

                // The array is sent as its text form, not as a JSONArray object, unlike getQuotes.
                request.putParam("log", result.toString());
            } catch (Exception e) {
                // If building the array throws, the stack trace is printed, log is left out, and
                // the request is still sent.
                e.printStackTrace();
            }
        } else {
            // With no records, log is the string 1 rather than an empty array.
            request.putParam("log", "1");
        }

        send(request, 7002, retry, listener);
    }

    /**
     * 获取信号排名
     *
     * @param marketType   市场类型
     * @param pageSize   页面大小
     * @param retry    重试
     * @param listener 监听器
     */
    public void getSignalRankFlag2(String marketType, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://ai.api.stockapp.example/api/ai/signal/rank.json");
        // flag 2 with action code 9025; the rest matches the other getSignalRankFlag methods.
        request.putParam("flag", 2);
        request.putParam("marketType", marketType);
        request.putParam("pageSize", pageSize);
        request.putParam("index", String.valueOf(1));

        send(request, 9025, retry, listener);
    }

    /**
     * 提交设备信息
     *
     * @param listener 监听器
     */
    public void postDevice(RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://statistic.api.stockapp.example/api/statistic/device/post.json");
        // Reports device fields read from MarketConfig at call time: apiVersion as version, source
        // as channel, defaultCode as imei, channel as vendor and sdkVersion as versionName. The
        // request is always sent with retry false.
        request.putParam("platform", "Android");
        request.putParam("version", MarketConfig.apiVersion);
        request.putParam("channel", MarketConfig.source);
        request.putParam("imei", MarketConfig.defaultCode);
        request.putParam("vendor", MarketConfig.channel); // 发行商
        request.putParam("versionName", MarketConfig.sdkVersion);
        send(request, 1020, false, listener); // 激活上传不重新发送
    }

    public void getEmulateUserRank(String userId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/rank/user.json");
        // Only userId is sent, under action code 7000.
        request.putParam("userId", userId);
        send(request, 7000, retry, listener);
    }

    /** 添加用户关注 */
    public void createRelation(String userId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/relation/create.json");
        // The userId argument is sent under the name targetId.
        request.putParam("targetId", userId);
        send(request, 8080, retry, listener);
    }

    /** 创建模拟炒股 */
    public void createEmulate(boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://emulate.api.stockapp.example/api/emulate/create.json");
        // No parameters of its own; only cmd and the headers from send.
        send(request, 7001, retry, listener);
    }

    /** 删除主题帖子 */
    public void removeTopic(String topicId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://bbs.api.stockapp.example/api/bbs/remove.json");
        // removeTopic and getTopic both send only topicId, with action codes 8070 and 8060.
        request.putParam("topicId", topicId);
        send(request, 8070, retry, listener);
    }

    /**
     * 获取预测回报统计, 按品种汇总
     *
     * @param index      页码
     * @param retry      重试
     * @param listener   监听器
     */
    public void getSymbolReport(int index, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/report/forecast/symbol.json");
        // getSymbolReport and getUserReport both fix the page size at 20 and send it and the page
        // number as strings; getUserReport's page argument becomes index.
        request.putParam("pageSize", String.valueOf(20));
        request.putParam("index", String.valueOf(index));
        send(request, 9031, retry, listener);
    }

    /** 获取主题帖子信息 */
    public void getTopic(String topicId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://bbs.api.stockapp.example/api/bbs/get.json");
        request.putParam("topicId", topicId);
        send(request, 8060, retry, listener);
    }

    /**
     * 获取预测回报统计, 按用户汇总
     *
     * @param page       页码
     * @param retry      重试
     * @param listener   监听器
     */
    public void getUserReport(int page, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/report/forecast/user.json");
        request.putParam("pageSize", String.valueOf(20));
        request.putParam("index", String.valueOf(page));
        send(request, 9032, retry, listener);
    }

    /**
     * 获取论坛帖子列表
     *
     * @param type     类型, 1 时按用户查询
     * @param target   用户ID
     * @param sortType 排序类型
     * @param index    页码
     * @param listener 监听器
     */
    public void getTopicList(int type, String target, int sortType, int index, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://bbs.api.stockapp.example/api/bbs/list.json");
        request.putParam("type", type);
        // userId is added only when type is 1; for any other type the target argument is ignored.
        // flag carries sortType, and paging values go out as strings.
        if (type == 1) {
            request.putParam("userId", target);
        }
        request.putParam("flag", sortType);
        request.putParam("pageSize", String.valueOf(20));
        request.putParam("index", String.valueOf(index));

        send(request, 8040, retry, listener);
    }

    /**
     * 获取最新预测汇总信息
     *
     * @param index      页码
     * @param pageSize   页面大小
     * @param retry      重试
     * @param listener   监听器
     */
    public void getLatestForecasts(int index, int pageSize, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://portal.api.stockapp.example/api/portal/forecast/latest.json");
        // Unlike the fixed-size lists, pageSize comes from the caller, and both values are
        // converted to strings.
        request.putParam("pageSize", String.valueOf(pageSize));
        request.putParam("index", String.valueOf(index));
        send(request, 9030, retry, listener);
    }

    /**
     * 创建或更新论坛帖子
     *
     * @param info      摘要
     * @param topicId   主题ID, 可空
     * @param retry     重试是否
     * @param listener  监听器
     */
    public void createTopic(String info, String topicId, boolean retry, RequestListener listener) {
        Request request = new Request();
        request.setUrl("http://bbs.api.stockapp.example/api/bbs/create.json");
        request.putParam("info", info);
        // topicId is added only when StringUtils.isEmpty returns false, so an empty value sends
        // info alone, while a given id is sent along with the new info.
        if (!StringUtils.isEmpty(topicId))
            request.putParam("topicId", topicId);
        send(request, 8030, retry, listener);
    }
}
