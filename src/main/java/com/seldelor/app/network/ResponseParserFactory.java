/*
 * Turns the raw bytes of a server reply into a typed response object, choosing the class from the
 * command id carried by the request task that produced the reply. The single method switches on
 * that id, constructs a new response of the matching class, lets that object decode the bytes
 * itself through parseBody with the same task, and hands it back as the library's Response. The
 * class keeps no fields, so nothing here is shared between calls and calls may come in any order.
 * Ids that match no case are decoded as a ResultStatusResponse.
 */
package com.seldelor.app.network;

import com.telvavan.app.lib.assigner.parser.IResponseParser;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.seldelor.app.response.ActivityListResponse;
import com.seldelor.app.response.ActivityTaskListResponse;
import com.seldelor.app.response.BarnnerListResponse;
import com.seldelor.app.response.CheckVersionResponse;
import com.seldelor.app.response.ConfigListResponse;
import com.seldelor.app.response.CouponListResponse;
import com.seldelor.app.response.FinancialInfoResponse;
import com.seldelor.app.response.ForecastCreateResponse;
import com.seldelor.app.response.ForecastDropAndRiseResponse;
import com.seldelor.app.response.ForecastHasOpinionResponse;
import com.seldelor.app.response.ForecastInfoResponse;
import com.seldelor.app.response.ForecastUserLikeResponse;
import com.seldelor.app.response.ForecastUserReplyResponse;
import com.seldelor.app.response.GroupCreateResponse;
import com.seldelor.app.response.GroupListResponse;
import com.seldelor.app.response.GroupUserListResponse;
import com.seldelor.app.response.InvestNewsListResponse;
import com.seldelor.app.response.JsonResponse;
import com.seldelor.app.response.LargessStatusResponse;
import com.seldelor.app.response.PayOrderListResponse;
import com.seldelor.app.response.PkJoinRoomResponse;
import com.seldelor.app.response.PlateStockListResponse;
import com.seldelor.app.response.PowerAIStockResponse;
import com.seldelor.app.response.QuotationListResponse;
import com.seldelor.app.response.QuotationMoreListResponse;
import com.seldelor.app.response.RankTableThreeResponse;
import com.seldelor.app.response.RecommendListResponse;
import com.seldelor.app.response.RelationResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.response.RiseRateListResponse;
import com.seldelor.app.response.RewardInfoResponse;
import com.seldelor.app.response.RobotFinanceListResponse;
import com.seldelor.app.response.RobotInfoResponse;
import com.seldelor.app.response.RobotListResponse;
import com.seldelor.app.response.RobotOperationListResponse;
import com.seldelor.app.response.RobotPositionListResponse;
import com.seldelor.app.response.SimulationScoreListResponse;
import com.seldelor.app.response.SimulationSortResponse;
import com.seldelor.app.response.SimulationUserRankResponse;
import com.seldelor.app.response.SmsVerifyResponse;
import com.seldelor.app.response.StockForecastListResponse;
import com.seldelor.app.response.StockForecastRankResponse;
import com.seldelor.app.response.StockForecastResponse;
import com.seldelor.app.response.StockHisDataResponse;
import com.seldelor.app.response.StockInfoListResponse;
import com.seldelor.app.response.StockKlineResponse;
import com.seldelor.app.response.StockListResponse;
import com.seldelor.app.response.StockMinuteResponse;
import com.seldelor.app.response.StockNewsResponse;
import com.seldelor.app.response.StockRecommendResponse;
import com.seldelor.app.response.StockReplyResponse;
import com.seldelor.app.response.SuggestListResponse;
import com.seldelor.app.response.SymbolListResponse;
import com.seldelor.app.response.UploadFileImgResponse;
import com.seldelor.app.response.UploadFileResponse;
import com.seldelor.app.response.UserInfoResponse;
import com.seldelor.app.response.UserListResponse;
import com.seldelor.app.response.UserLoginResponse;
import com.seldelor.app.response.UserProfitRateResponse;
import com.seldelor.app.response.UserRecordResponse;
import com.seldelor.app.response.UserRequestResponse;
import com.seldelor.app.response.WXPayCreateOrderResponse;

/**
 * Package-private, so only code in this package can name it directly; with no state of its own,
 * one instance can serve any number of replies, because each call builds its own response object.
 */
class ResponseParserFactory implements IResponseParser {
    // Picks the response type for the task's command id; unknown ids fall back to ResultStatusResponse.
    @Override
    public Response parseResponse(byte[] bytes, RequestTask requestTask) {
        // Declared as the common JsonResponse base so every branch can store its own concrete
        // class here; the final return compiles only because each case, the default included,
        // assigns this variable before breaking, which satisfies Java's definite-assignment rule.
        JsonResponse result;
        // Case labels are matched by exact value and need not be in numeric order, and Java
        // rejects a duplicate label at compile time, so each id can be bound to one class only;
        // for example 6003 lands in the forecast-list group below, while 1234 matches nothing and
        // takes the default branch.
        switch (requestTask.getCmdId()) {
            // Each branch follows the same three steps: construct, store in result, then call
            // parseBody on the concrete reference with the unchanged bytes and task, so the object
            // returned is exactly the one that parseBody filled in.
            case 1000: {
                CheckVersionResponse response = new CheckVersionResponse();
                result = response;
                // The task is passed along with the bytes, so each class's decoder has the
                // original request available; this method itself reads nothing from the task but
                // its command id.
                response.parseBody(bytes, requestTask);
                // Without the break, control would fall into the next case, overwrite result with
                // a second object of another class and run a second parse over the same bytes.
                break;
            }
            case 1001: {
                UploadFileResponse response = new UploadFileResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 1002: {
                BarnnerListResponse response = new BarnnerListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Three consecutive ids share UploadFileImgResponse, so a reply to 1003, 1004 or 1005
            // comes back as the same class, and the type alone does not say which of them was
            // sent; only the task does.
            case 1003:
            case 1004:
            case 1005: {
                UploadFileImgResponse response = new UploadFileImgResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Ids from different ranges can share one class: 7005 sits here with 2000 and 2001
            // rather than near the other 7000-range ids, so grouping by thousands is not a rule
            // this switch keeps.
            case 2000:
            case 2001:
            case 7005: {
                SmsVerifyResponse response = new SmsVerifyResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 2010, 2017 and 2020 all produce a UserLoginResponse; another id that must decode the
            // same way needs only one more label in this group.
            case 2010:
            case 2017:
            case 2020: {
                UserLoginResponse response = new UserLoginResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Thirteen ids spread over several ranges map to ResultStatusResponse, the same class
            // the default branch builds, so for these ids the outcome matches what an unlisted id
            // would get; moving one of them to another branch changes only that id.
            case 2015:
            case 2016:
            case 2030:
            case 2035:
            case 2041:
            case 2045:
            case 3060:
            case 5001:
            case 5002:
            case 6008:
            case 6010:
            case 6013:
            case 6014: {
                ResultStatusResponse response = new ResultStatusResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // UserInfoResponse is reached from four ids in two places, 2040 and 2050 here and 7006
            // and 7007 further down, so a change to that class affects all four replies.
            case 2040:
            case 2050: {
                UserInfoResponse response = new UserInfoResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 2042: {
                ConfigListResponse response = new ConfigListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // UserListResponse is shared as well, with 2060 and 2070 here and 3010 in its own
            // branch below; that branch builds the same class and decodes it the same way.
            case 2060:
            case 2070: {
                UserListResponse response = new UserListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 2080: {
                SuggestListResponse response = new SuggestListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 2085 has a branch of its own but builds ResultStatusResponse exactly as the large
            // group above does, so it behaves as if it were one more label there.
            case 2085: {
                ResultStatusResponse response = new ResultStatusResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Same class and same steps as the 2060 and 2070 branch; the switch gives no meaning
            // to which branch an id sits in, only to the class that branch builds.
            case 3010: {
                UserListResponse response = new UserListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 3015: {
                UserRequestResponse response = new UserRequestResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 3018: {
                GroupListResponse response = new GroupListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 3019: {
                GroupUserListResponse response = new GroupUserListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Another ResultStatusResponse group, for 3020, 3030 and 3040; counting all such
            // groups and the default, this class covers more ids than any other class in the
            // switch.
            case 3020:
            case 3030:
            case 3040: {
                ResultStatusResponse response = new ResultStatusResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 3050: {
                RelationResponse response = new RelationResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 3070: {
                InvestNewsListResponse response = new InvestNewsListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 4000: {
                GroupCreateResponse response = new GroupCreateResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Five consecutive ids, 4001 through 4005, again decode as ResultStatusResponse.
            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005: {
                ResultStatusResponse response = new ResultStatusResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 4006 and 4007 share LargessStatusResponse, while the neighbouring 4008 and 4009 go
            // to a different class, so consecutive ids are no guide to the response type.
            case 4006:
            case 4007: {
                LargessStatusResponse response = new LargessStatusResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // PkJoinRoomResponse serves five ids from two ranges, 4008 and 4009 plus 8001, 8004
            // and 8007; 8008, just after them, takes UserRecordResponse instead.
            case 4008:
            case 4009:
            case 8001:
            case 8004:
            case 8007: {
                PkJoinRoomResponse response = new PkJoinRoomResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // StockListResponse is built both for 5000 and for 9011, which sits among the
            // 9000-range ids yet shares this branch.
            case 5000:
            case 9011: {
                StockListResponse response = new StockListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 5005: {
                QuotationListResponse response = new QuotationListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 5006:
            case 5007: {
                QuotationMoreListResponse response = new QuotationMoreListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Six consecutive ids, 5010 through 5015, all decode as RecommendListResponse; 5016
            // would match no label and would fall to the default.
            case 5010:
            case 5011:
            case 5012:
            case 5013:
            case 5014:
            case 5015: {
                RecommendListResponse response = new RecommendListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6000: {
                StockForecastResponse response = new StockForecastResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 6001, 6003, 6004 and 6016 share StockForecastListResponse, while 6002, lying between
            // them, builds ForecastCreateResponse; tracing 6003 leads here and 6002 leads to the
            // next branch.
            case 6001:
            case 6003:
            case 6004:
            case 6016: {
                StockForecastListResponse response = new StockForecastListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 6002 is the only id that builds ForecastCreateResponse.
            case 6002: {
                ForecastCreateResponse response = new ForecastCreateResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6005: {
                StockForecastRankResponse response = new StockForecastRankResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6006: {
                RankTableThreeResponse response = new RankTableThreeResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6007: {
                ForecastUserLikeResponse response = new ForecastUserLikeResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6009: {
                ForecastUserReplyResponse response = new ForecastUserReplyResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6011: {
                ForecastInfoResponse response = new ForecastInfoResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6012: {
                StockReplyResponse response = new StockReplyResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6015: {
                RewardInfoResponse response = new RewardInfoResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6017: {
                ForecastDropAndRiseResponse response = new ForecastDropAndRiseResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6018: {
                ForecastHasOpinionResponse response = new ForecastHasOpinionResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 6020: {
                UserProfitRateResponse response = new UserProfitRateResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 7001, 7002 and 7011 decode as SimulationSortResponse, whereas 7003 and 7004 take
            // SimulationUserRankResponse in the next branch.
            case 7001:
            case 7002:
            case 7011: {
                SimulationSortResponse response = new SimulationSortResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 7003:
            case 7004: {
                SimulationUserRankResponse response = new SimulationUserRankResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Second entry point to UserInfoResponse, giving 7006 and 7007 the same class that
            // 2040 and 2050 get above.
            case 7006:
            case 7007: {
                UserInfoResponse response = new UserInfoResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 7009: {
                SimulationScoreListResponse response = new SimulationScoreListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 8008: {
                UserRecordResponse response = new UserRecordResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 9000 and 9004 share StockHisDataResponse, while 9001 to 9003 between them each get a
            // class of their own.
            case 9000:
            case 9004: {
                StockHisDataResponse response = new StockHisDataResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9001: {
                StockKlineResponse response = new StockKlineResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // StockRecommendResponse is also built for 9021 further down, so both ids yield the
            // same type.
            case 9002: {
                StockRecommendResponse response = new StockRecommendResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9003: {
                StockInfoListResponse response = new StockInfoListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9005: {
                StockMinuteResponse response = new StockMinuteResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9006: {
                StockNewsResponse response = new StockNewsResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9007: {
                FinancialInfoResponse response = new FinancialInfoResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9008: {
                SymbolListResponse response = new SymbolListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // 9009 and 9010 share PowerAIStockResponse.
            case 9009:
            case 9010: {
                PowerAIStockResponse response = new PowerAIStockResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Each id from 9012 to 9017 has a branch and a class of its own, and none of those
            // classes is reached from any other id.
            case 9012: {
                RobotListResponse response = new RobotListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9013: {
                RobotOperationListResponse response = new RobotOperationListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9014: {
                RobotPositionListResponse response = new RobotPositionListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9015: {
                RobotInfoResponse response = new RobotInfoResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9016: {
                PlateStockListResponse response = new PlateStockListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9017: {
                RobotFinanceListResponse response = new RobotFinanceListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9020: {
                RiseRateListResponse response = new RiseRateListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Same class as the 9002 branch, so a caller cannot tell these two ids apart by the
            // type returned.
            case 9021: {
                StockRecommendResponse response = new StockRecommendResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9800: {
                PayOrderListResponse response = new PayOrderListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 9900: {
                ActivityTaskListResponse response = new ActivityTaskListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Ids of 10000 and above are matched the same way as the smaller ones; an id such as
            // 10005, between the listed 10000 and 10010, matches no label and falls to the
            // default.
            case 10000: {
                WXPayCreateOrderResponse response = new WXPayCreateOrderResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 10010: {
                ActivityListResponse response = new ActivityListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            case 10020: {
                CouponListResponse response = new CouponListResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
            // Any id not listed, zero and negative values included, is decoded as
            // ResultStatusResponse, so no id is rejected here; an unknown one reaches the caller
            // as a status response built by the same three steps.
            default: {
                ResultStatusResponse response = new ResultStatusResponse();
                result = response;
                response.parseBody(bytes, requestTask);
                break;
            }
        }
        // Compiles only because JsonResponse is a Response, so each concrete class reaches the
        // caller under the library's interface type, and the caller sees no more than that type
        // unless it casts.
        return result;
    }
}
