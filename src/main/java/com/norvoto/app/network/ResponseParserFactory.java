/*
 * Turns a raw response payload into a typed Response object, choosing the class from the request's
 * numeric command id. parseResponse reads the id from the RequestTask and builds one new response
 * object in a single switch. It then passes both the bytes and the request to that object's
 * parseBody and returns the same object. Several ids share one response class. Any id that is not
 * listed falls back to ResultStatusResponse, so every call ends with some response object. No
 * state is kept between calls.
 */
package com.norvoto.app.network;

import com.telvavan.app.lib.assigner.parser.IResponseParser;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.norvoto.app.response.BannerListResponse;
import com.norvoto.app.response.CardInfoResponse;
import com.norvoto.app.response.CardListResponse;
import com.norvoto.app.response.CardReplyListResponse;
import com.norvoto.app.response.CheckVersionResponse;
import com.norvoto.app.response.CouponListResponse;
import com.norvoto.app.response.CourseMapInfoResponse;
import com.norvoto.app.response.CurriculumListResponse;
import com.norvoto.app.response.DataIntNodeResponse;
import com.norvoto.app.response.DataNodeResponse;
import com.norvoto.app.response.FinancialInfoResponse;
import com.norvoto.app.response.ForecastUserReplyResponse;
import com.norvoto.app.response.GameLogInfoResponse;
import com.norvoto.app.response.GameLogListResponse;
import com.norvoto.app.response.GameMapInfoResponse;
import com.norvoto.app.response.GameRankListResponse;
import com.norvoto.app.response.GameStarResponse;
import com.norvoto.app.response.GameUserInfoResponse;
import com.norvoto.app.response.IndustryStockListResponse;
import com.norvoto.app.response.MatchHistoryListResponse;
import com.norvoto.app.response.MatchHoldingResponse;
import com.norvoto.app.response.MatchPrizeListResponse;
import com.norvoto.app.response.MatchRankResponse;
import com.norvoto.app.response.MatchUserInfoResponse;
import com.norvoto.app.response.MessageListResponse;
import com.norvoto.app.response.RecommendListResponse;
import com.norvoto.app.response.ResembleKLineListResponse;
import com.norvoto.app.response.ResembleStockListResponse;
import com.norvoto.app.response.ResultStatusResponse;
import com.norvoto.app.response.RiseRateListResponse;
import com.norvoto.app.response.RobotFinanceListResponse;
import com.norvoto.app.response.RobotHistoryListResponse;
import com.norvoto.app.response.RobotInfoResponse;
import com.norvoto.app.response.RobotListResponse;
import com.norvoto.app.response.RobotNextBSResponse;
import com.norvoto.app.response.RobotPositionListResponse;
import com.norvoto.app.response.ScanRelationResponse;
import com.norvoto.app.response.SettingListResponse;
import com.norvoto.app.response.ShareUrlResponse;
import com.norvoto.app.response.SignalInfoListResponse;
import com.norvoto.app.response.SimilarListResponse;
import com.norvoto.app.response.SimulationHistoryListResponse;
import com.norvoto.app.response.SimulationRankList2Response;
import com.norvoto.app.response.SimulationRankListResponse;
import com.norvoto.app.response.SimulationStockListResponse;
import com.norvoto.app.response.SmsVerifyResponse;
import com.norvoto.app.response.StatisticsInfoResponse;
import com.norvoto.app.response.StockForecastDetailsResponse;
import com.norvoto.app.response.StockForecastListResponse;
import com.norvoto.app.response.StockForecastRankResponse;
import com.norvoto.app.response.StockForecastRankUserResponse;
import com.norvoto.app.response.StockForecastResponse;
import com.norvoto.app.response.StockInfoListResponse;
import com.norvoto.app.response.StockKlineResponse;
import com.norvoto.app.response.StockListResponse;
import com.norvoto.app.response.StockMinuteResponse;
import com.norvoto.app.response.StockNewsResponse;
import com.norvoto.app.response.StockReplyResponse;
import com.norvoto.app.response.SymbolListResponse;
import com.norvoto.app.response.UnregisterInfoResponse;
import com.norvoto.app.response.UploadFileResponse;
import com.norvoto.app.response.UserInfoResponse;
import com.norvoto.app.response.UserLoginResponse;
import com.norvoto.app.response.VipServiceListResponse;
import com.norvoto.app.response.WXAccessTokenResponse;
import com.norvoto.app.response.WXPayCreateOrderResponse;
import com.norvoto.app.response.WXUserInfoResponse;

/**
 * Package-private, so it can be named and constructed only by code in com.norvoto.app.network. It
 * has no fields, so each call depends only on its arguments.
 */
class ResponseParserFactory implements IResponseParser {
    @Override
    public Response parseResponse(byte[] data, RequestTask request) {
        // Only the command id decides which class is built; the payload bytes play no part in the
        // choice. For example, a request whose getCmdId returns 5000 always gets a
        // StockListResponse, whatever the bytes contain.
        int cmdId = request.getCmdId();
        // Left without an initializer on purpose. Java's definite-assignment rule then makes every
        // case, including default, assign it before the parseBody call will compile. A new case
        // that forgets to assign it fails at compile time instead of reaching parseBody with null.
        Response response;
        // Case labels must be distinct int constants, so mapping one id to two classes is a
        // compile error. Every group ends in break, so the order of the groups does not change the
        // result. Labels stacked with no statement between them fall through to one shared
        // assignment.
        switch (cmdId) {
            // Four ids share one class. For example, cmdId 2015 matches here, falls through the
            // 2017 and 2020 labels, and builds a UserLoginResponse.
            case 2010:
            case 2015:
            case 2017:
            case 2020:
                response = new UserLoginResponse();
                break;
            case 1010:
                response = new UploadFileResponse();
                break;
            case 2000:
                response = new SmsVerifyResponse();
                break;
            // Five ids from quite different ranges, from 1070 up to 100090, all decode as
            // DataNodeResponse. Changing that class therefore affects every one of these commands
            // at once.
            case 2001:
            case 1070:
            case 6020:
            case 8000:
            case 100090:
                response = new DataNodeResponse();
                break;
            case 2050:
                response = new UserInfoResponse();
                break;
            case 5000:
                response = new StockListResponse();
                break;
            case 9001:
                response = new StockKlineResponse();
                break;
            // Seven ids map to RecommendListResponse: the run 9020 to 9025, plus 9034. So cmdId
            // 9023 and cmdId 9034 get the same type.
            case 9020:
            case 9021:
            case 9022:
            case 9023:
            case 9024:
            case 9025:
            case 9034:
                response = new RecommendListResponse();
                break;
            case 6000:
                response = new StockForecastResponse();
                break;
            // Two ids far apart share StockForecastListResponse. A request with cmdId 9030 is
            // decoded exactly like one with 6003.
            case 6003:
            case 9030:
                response = new StockForecastListResponse();
                break;
            case 6001:
                response = new StockForecastDetailsResponse();
                break;
            case 9031:
                response = new StockForecastRankResponse();
                break;
            case 9032:
                response = new StockForecastRankUserResponse();
                break;
            case 6009:
                response = new ForecastUserReplyResponse();
                break;
            case 6022:
                response = new StatisticsInfoResponse();
                break;
            case 7050:
                response = new CurriculumListResponse();
                break;
            case 7060:
                response = new CourseMapInfoResponse();
                break;
            case 7001:
                response = new GameMapInfoResponse();
                break;
            case 7000:
                response = new GameUserInfoResponse();
                break;
            case 7003:
                response = new GameRankListResponse();
                break;
            case 7004:
                response = new GameStarResponse();
                break;
            case 7006:
                response = new GameLogListResponse();
                break;
            case 7007:
                response = new GameLogInfoResponse();
                break;
            case 8040:
                response = new CardListResponse();
                break;
            case 8050:
                response = new CardReplyListResponse();
                break;
            case 8060:
                response = new CardInfoResponse();
                break;
            case 8080:
                response = new ScanRelationResponse();
                break;
            case 1030:
                response = new DataIntNodeResponse();
                break;
            case 1060:
                response = new UnregisterInfoResponse();
                break;
            case 9005:
                response = new StockMinuteResponse();
                break;
            case 9006:
                response = new RiseRateListResponse();
                break;
            case 9007:
                response = new StockNewsResponse();
                break;
            case 9008:
                response = new FinancialInfoResponse();
                break;
            case 9009:
                response = new StockReplyResponse();
                break;
            case 9010:
                response = new SymbolListResponse();
                break;
            case 9011:
                response = new SignalInfoListResponse();
                break;
            case 9012:
                response = new RobotListResponse();
                break;
            case 9013:
                response = new RobotHistoryListResponse();
                break;
            case 9014:
                response = new RobotPositionListResponse();
                break;
            // 9015 and 10001 both produce RobotInfoResponse. The numeric range of an id does not
            // tell which class it maps to, so check this switch rather than guessing from
            // neighbouring ids.
            case 9015:
            case 10001:
                response = new RobotInfoResponse();
                break;
            case 9016:
                response = new RobotFinanceListResponse();
                break;
            case 9017:
                response = new RobotNextBSResponse();
                break;
            case 9080:
                response = new ResembleKLineListResponse();
                break;
            case 9090:
                response = new ResembleStockListResponse();
                break;
            case 9002:
                response = new SimilarListResponse();
                break;
            case 9003:
                response = new StockInfoListResponse();
                break;
            case 9990:
                response = new WXAccessTokenResponse();
                break;
            case 9991:
                response = new WXUserInfoResponse();
                break;
            case 9992:
                response = new WXPayCreateOrderResponse();
                break;
            case 9993:
                response = new ShareUrlResponse();
                break;
            case 10002:
                response = new SimulationStockListResponse();
                break;
            case 10003:
                response = new SimulationHistoryListResponse();
                break;
            // Adjacent ids can still map to different classes. 9040 yields
            // SimulationRankListResponse while 9041 yields SimulationRankList2Response.
            case 9040:
                response = new SimulationRankListResponse();
                break;
            case 9041:
                response = new SimulationRankList2Response();
                break;
            case 10004:
                response = new CouponListResponse();
                break;
            case 100100:
                response = new IndustryStockListResponse();
                break;
            case 100030:
                response = new VipServiceListResponse();
                break;
            case 100040:
                response = new MessageListResponse();
                break;
            case 100060:
                response = new CheckVersionResponse();
                break;
            case 100070:
                response = new SettingListResponse();
                break;
            case 100080:
                response = new BannerListResponse();
                break;
            case 100200:
                response = new MatchUserInfoResponse();
                break;
            case 100202:
                response = new MatchHoldingResponse();
                break;
            case 100203:
                response = new MatchHistoryListResponse();
                break;
            case 100204:
                response = new MatchPrizeListResponse();
                break;
            case 100205:
                response = new MatchRankResponse();
                break;
            // Every id not listed above lands here, for example 12345, 0 or a negative value, and
            // gets a ResultStatusResponse. A new command therefore still returns a response
            // without its own case, but only as this fallback type. Add a case above to give it a
            // specific class.
            default:
                response = new ResultStatusResponse();
                break;
        }
        // The chosen object gets the raw bytes and the originating request, and nothing else here
        // inspects the data. How empty or null data is handled is left to each class's parseBody.
        // Nothing here catches exceptions, so anything thrown while parsing reaches the caller of
        // parseResponse.
        response.parseBody(data, request);
        // The static type is Response. A caller that needs fields of a specific class must cast to
        // the type this switch builds for that command id, e.g. UserLoginResponse for cmdId 2010.
        return response;
    }
}
