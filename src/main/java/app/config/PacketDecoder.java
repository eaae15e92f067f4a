/*
 * Maps a numeric request code to a response object and has that object decode the raw reply bytes.
 * parse reads the id from the request and creates a fresh BaseResponse subclass in a switch. It
 * then calls handleResponse with the same bytes and request and returns that object. Every call
 * builds a new instance, so no decoded state carries over between calls. Codes 9990 and 9991 take
 * a separate path that decodes and returns inside the switch itself.
 */
package app.config;

import app.net.request.Request;
import app.net.response.ResponseParser;
import app.net.response.Response;
import app.net.response2.AccountResponse;
import app.net.response2.BaseResponse;
import app.net.response2.DetailResponse;
import app.net.response2.EmptyDataResponse;
import app.net.response2.ResultResponse;
import app.net.response2.ProtoMessage10004;
import app.net.response2.ProtoMessage100100;
import app.net.response2.ProtoMessage100203;
import app.net.response2.ProtoMessage100204;
import app.net.response2.ScoreResponse;
import app.net.response2.ProtoMessage7003;
import app.net.response2.TargetResponse;
import app.net.response2.ProtoMessage9002;
import app.net.response2.ProtoMessage9007;
import app.net.response2.PagedListResponse;
import app.net.response2.ProtoMessage9013;
import app.net.response2.ProtoMessage9020;
import app.net.response2.ProtoMessage9031;
import app.net.response2.ProtoMessage9032;
import app.net.response2.ProtoMessage9080;
import app.net.response2.StatisticsResponse;
import app.net.response2.TrendListResponse;
import app.net.response2.UnreadListResponse;
import app.net.response2.IndexBoardResponse;
import app.net.response2.QuoteResponse;
import app.net.response2.NoticeResponse;
import app.net.response2.NoticeListResponse;
import app.net.response2.ItemDetailResponse;
import app.net.response2.FinanceResponse;
import app.net.response2.OrderListResponse;
import app.net.response2.ForecastResponse2;
import app.net.response2.HoldingResponse;
import app.net.response2.ProtoMessage9040;
import app.net.response2.QuoteListResponse;
import app.net.response2.WeChatUserResponse;
import app.net.response2.WeChatTokenResponse;
import app.net.response2.PayParamsResponse;
import app.net.response2.IconUrlResponse;
import app.net.response2.ObjectResponse;
import app.net.response2.ConfigUrlResponse;
import app.net.response2.BannerResponse;
import app.net.response2.EntryResponse;
import app.net.response2.ModelResponse;
import app.net.response2.SelectionResponse;
import app.net.response2.VipStatusResponse;
import app.net.response2.RecordResponse;
import app.net.response2.StarsResponse;
import app.net.response2.RankResponse;
import app.net.response2.ProfileDetailResponse;
import app.net.response2.SummaryResponse;
import app.net.response2.TotalListResponse;
import app.net.response2.LogResponse;
import app.net.response2.InfoResponse;
import app.net.response2.CountResponse;
import app.net.response2.LoginResponse;
import app.net.response2.ForecastResponse;
import app.net.response2.StockListResponse;
import app.net.response2.ForecastDetailResponse;
import app.net.response2.StringResponse;

/**
 * It has no fields, so parse keeps nothing between calls and depends only on its two arguments.
 */
public class PacketDecoder implements ResponseParser {

    // Picks the response type for the request code, then lets it parse the payload.
    @Override
    public Response parse(byte[] data, Request request) {
        // Left unassigned here. Every case that breaks to the shared handleResponse call assigns
        // it first. The compiler rejects a new case that breaks without doing so.
        BaseResponse rsp;
        // The switch compares exact int values, and the order of the cases does not matter. A code
        // may appear only once, since Java refuses duplicate case labels. For example, a request
        // with id 9022 lands in the 9020 to 9025 group and gets a ProtoMessage9020.
        switch (request.getRequestId()) {
            // The empty-data type still receives the bytes through the shared call after the
            // switch.
            case 2000:
                rsp = new EmptyDataResponse();
                break;
            // These three codes share one decoder, so changing StringResponse affects all of
            // them.
            case 2001:
            case 6020:
            case 8000:
                rsp = new StringResponse();
                break;
            // ResultResponse is chosen for 6000 and for several other codes below, as well as the
            // default. A change to it reaches all of them.
            case 6000:
                rsp = new ResultResponse();
                break;
            case 6001:
                rsp = new ForecastDetailResponse();
                break;
            case 7000:
                rsp = new ScoreResponse();
                break;
            case 7001:
                rsp = new RecordResponse();
                break;
            case 7003:
                rsp = new ProtoMessage7003();
                break;
            case 7004:
                rsp = new StarsResponse();
                break;
            case 7006:
                rsp = new RankResponse();
                break;
            case 7007:
                rsp = new ProfileDetailResponse();
                break;
            // Cases are not in numeric order. Search for a code before adding it, because a second
            // label with the same value will not compile.
            case 1010:
                rsp = new InfoResponse();
                break;
            case 1030:
                rsp = new CountResponse();
                break;
            // Four codes are decoded by LoginResponse, and their payloads must stay compatible
            // with it.
            case 2010:
            case 2015:
            case 2017:
            case 2020:
                rsp = new LoginResponse();
                break;
            case 2050:
                rsp = new ForecastResponse();
                break;
            case 5000:
                rsp = new StockListResponse();
                break;
            // 6003 and 9030 share ForecastResponse2, which is a separate class from the
            // ForecastResponse used for 2050.
            case 6003:
            case 9030:
                rsp = new ForecastResponse2();
                break;
            case 6009:
                rsp = new ResultResponse();
                break;
            case 6022:
                rsp = new SummaryResponse();
                break;
            case 7050:
                rsp = new TotalListResponse();
                break;
            case 7060:
                rsp = new LogResponse();
                break;
            case 8040:
                rsp = new UnreadListResponse();
                break;
            case 8050:
                rsp = new ResultResponse();
                break;
            case 8060:
                rsp = new DetailResponse();
                break;
            case 8080:
                rsp = new TargetResponse();
                break;
            case 9005:
                rsp = new TrendListResponse();
                break;
            case 9006:
                rsp = new StatisticsResponse();
                break;
            case 9007:
                rsp = new ProtoMessage9007();
                break;
            case 9008:
                rsp = new AccountResponse();
                break;
            case 9009:
                rsp = new PagedListResponse();
                break;
            case 9010:
                rsp = new ResultResponse();
                break;
            case 9040:
                rsp = new ProtoMessage9040();
                break;
            case 9041:
                rsp = new HoldingResponse();
                break;
            case 9080:
                rsp = new ProtoMessage9080();
                break;
            case 9090:
                rsp = new QuoteListResponse();
                break;
            // WeChat replies carry no message envelope, so they parse the raw body themselves.
            case 9990:
                // These two branches return from inside the case. On this path rsp is never
                // assigned and the call after the switch is not reached. The object still gets the
                // same data and request.
                WeChatTokenResponse token = new WeChatTokenResponse();
                token.handleResponse(data, request);
                return token;
            case 9991:
                WeChatUserResponse user = new WeChatUserResponse();
                user.handleResponse(data, request);
                return user;
            // 9992 and 9993 sit beside the WeChat codes but take the normal path through the
            // shared call below.
            case 9992:
                rsp = new PayParamsResponse();
                break;
            case 9993:
                rsp = new IconUrlResponse();
                break;
            // 9015 is grouped here with 10001 rather than with the other 90xx codes; both build
            // ItemDetailResponse.
            case 9015:
            case 10001:
                rsp = new ItemDetailResponse();
                break;
            // 10002 and 10003 are separate labels with identical bodies, each creating its own
            // ResultResponse.
            case 10002:
                rsp = new ResultResponse();
                break;
            case 10003:
                rsp = new ResultResponse();
                break;
            case 10004:
                rsp = new ProtoMessage10004();
                break;
            // Six-digit codes fit easily in an int. Because matching is exact, 100030 and 10003
            // are unrelated cases and pick different types.
            case 100030:
                rsp = new VipStatusResponse();
                break;
            case 100040:
                rsp = new NoticeListResponse();
                break;
            case 100060:
                rsp = new ObjectResponse();
                break;
            case 100070:
                rsp = new ConfigUrlResponse();
                break;
            case 100080:
                rsp = new BannerResponse();
                break;
            case 100100:
                rsp = new ProtoMessage100100();
                break;
            case 100200:
                rsp = new EntryResponse();
                break;
            case 100202:
                rsp = new ModelResponse();
                break;
            case 100203:
                rsp = new ProtoMessage100203();
                break;
            case 100204:
                rsp = new ProtoMessage100204();
                break;
            case 100205:
                rsp = new SelectionResponse();
                break;
            case 9001:
                rsp = new IndexBoardResponse();
                break;
            case 9002:
                rsp = new ProtoMessage9002();
                break;
            case 9003:
                rsp = new QuoteResponse();
                break;
            case 9012:
                rsp = new NoticeResponse();
                break;
            case 9013:
                rsp = new ProtoMessage9013();
                break;
            case 9014:
                rsp = new ResultResponse();
                break;
            case 9016:
                rsp = new FinanceResponse();
                break;
            case 9017:
                rsp = new OrderListResponse();
                break;
            // Six consecutive codes, 9020 through 9025, all decode with ProtoMessage9020. A
            // request for 9026 matches none of them and falls to the default.
            case 9020:
            case 9021:
            case 9022:
            case 9023:
            case 9024:
            case 9025:
                rsp = new ProtoMessage9020();
                break;
            case 9031:
                rsp = new ProtoMessage9031();
                break;
            case 9032:
                rsp = new ProtoMessage9032();
                break;
            // Unknown codes fall back to ResultResponse instead of throwing, so an unmapped
            // request still gets a response object back.
            default:
                // For example, id 1234 matches no label, so its bytes go to ResultResponse's
                // handleResponse just as those of 6000 do.
                rsp = new ResultResponse();
                break;
        }
        // Runs for every case except 9990 and 9991. The chosen object is filled from data and
        // request, and that same instance is returned.
        rsp.handleResponse(data, request);
        // The declared return type is Response, so callers can reach the concrete class chosen
        // above only through a cast or an instanceof check.
        return rsp;
    }
}
