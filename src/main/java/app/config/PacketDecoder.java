package app.config;

import app.net.request.Request;
import app.net.response.ResponseParser;
import app.net.response.Response;
import app.net.response2.AccountResponse;
import app.net.response2.BaseResponse;
import app.net.response2.DetailResponse;
import app.net.response2.EmptyDataResponse;
import app.net.response2.ProtoMessage10002;
import app.net.response2.ProtoMessage10003;
import app.net.response2.ProtoMessage10004;
import app.net.response2.ProtoMessage100040;
import app.net.response2.ProtoMessage100100;
import app.net.response2.ProtoMessage100203;
import app.net.response2.ProtoMessage100204;
import app.net.response2.ProtoMessage7000;
import app.net.response2.ProtoMessage7003;
import app.net.response2.ProtoMessage8050;
import app.net.response2.ProtoMessage8080;
import app.net.response2.ProtoMessage9002;
import app.net.response2.ProtoMessage9007;
import app.net.response2.ProtoMessage9009;
import app.net.response2.ProtoMessage9010;
import app.net.response2.ProtoMessage9013;
import app.net.response2.ProtoMessage9014;
import app.net.response2.ProtoMessage9020;
import app.net.response2.ProtoMessage9031;
import app.net.response2.ProtoMessage9032;
import app.net.response2.ProtoMessage9080;
import app.net.response2.StatisticsResponse;
import app.net.response2.TrendListResponse;
import app.net.response2.UnreadListResponse;
import app.net.response2.ProtoMessage9001;
import app.net.response2.ProtoMessage9003;
import app.net.response2.ProtoMessage9012;
import app.net.response2.ProtoMessage9015;
import app.net.response2.ProtoMessage9016;
import app.net.response2.ProtoMessage9017;
import app.net.response2.ProtoMessage9030;
import app.net.response2.ProtoMessage9041;
import app.net.response2.ProtoMessage9040;
import app.net.response2.ProtoMessage9090;
import app.net.response2.ProtoMessage9991;
import app.net.response2.ProtoMessage9990;
import app.net.response2.ProtoMessage9992;
import app.net.response2.ProtoMessage9993;
import app.net.response2.ProtoMessage100060;
import app.net.response2.ProtoMessage100070;
import app.net.response2.ProtoMessage100080;
import app.net.response2.ProtoMessage100200;
import app.net.response2.ProtoMessage100202;
import app.net.response2.ProtoMessage100205;
import app.net.response2.ProtoMessage100030;
import app.net.response2.ProtoMessage7001;
import app.net.response2.ProtoMessage7004;
import app.net.response2.ProtoMessage7006;
import app.net.response2.ProtoMessage7007;
import app.net.response2.ProtoMessage6009;
import app.net.response2.ProtoMessage6022;
import app.net.response2.ProtoMessage7050;
import app.net.response2.ProtoMessage7060;
import app.net.response2.ProtoMessage1010;
import app.net.response2.ProtoMessage1030;
import app.net.response2.ProtoMessage2010;
import app.net.response2.ProtoMessage2050;
import app.net.response2.ProtoMessage5000;
import app.net.response2.ProtoMessage6001;
import app.net.response2.ProtoMessage6000;
import app.net.response2.ProtoMessage2001;
import app.net.response2.ProtoMessage2000;

/**
 * Maps each request code to the response class that knows its payload layout. The type is chosen
 * from the request id alone and never from the payload, so a reply matched to the wrong request is
 * parsed by the wrong class.
 */
public class PacketDecoder implements ResponseParser {

    // Picks the response type for the request code, then lets it parse the payload.
    @Override
    public Response parse(byte[] data, Request request) {
        // With no initializer, the compiler checks that every branch, default included, assigns
        // this before it is used.
        BaseResponse rsp;
        // request must be non-null, since its id is read before anything else. Case order has no
        // effect, and Java rejects a repeated label, so each code maps to exactly one class. A new
        // request code needs its own case here, or its reply drops to the default branch.
        switch (request.getRequestId()) {
            case 2000:
                rsp = new ProtoMessage2000();
                break;
            // These three codes share one decoder, so changing ProtoMessage2001 affects all of
            // them.
            case 2001:
            case 6020:
            case 8000:
                rsp = new ProtoMessage2001();
                break;
            case 6000:
                rsp = new ProtoMessage6000();
                break;
            case 6001:
                rsp = new ProtoMessage6001();
                break;
            case 7000:
                rsp = new ProtoMessage7000();
                break;
            case 7001:
                rsp = new ProtoMessage7001();
                break;
            case 7003:
                rsp = new ProtoMessage7003();
                break;
            case 7004:
                rsp = new ProtoMessage7004();
                break;
            case 7006:
                rsp = new ProtoMessage7006();
                break;
            case 7007:
                rsp = new ProtoMessage7007();
                break;
            case 1010:
                rsp = new ProtoMessage1010();
                break;
            case 1030:
                rsp = new ProtoMessage1030();
                break;
            // Four codes are decoded by ProtoMessage2010, and their payloads must stay compatible
            // with it.
            case 2010:
            case 2015:
            case 2017:
            case 2020:
                rsp = new ProtoMessage2010();
                break;
            case 2050:
                rsp = new ProtoMessage2050();
                break;
            case 5000:
                rsp = new ProtoMessage5000();
                break;
            // 6003 uses the 9030 decoder, so both replies must carry the same layout.
            case 6003:
            case 9030:
                rsp = new ProtoMessage9030();
                break;
            case 6009:
                rsp = new ProtoMessage6009();
                break;
            case 6022:
                rsp = new ProtoMessage6022();
                break;
            case 7050:
                rsp = new ProtoMessage7050();
                break;
            case 7060:
                rsp = new ProtoMessage7060();
                break;
            case 8040:
                rsp = new UnreadListResponse();
                break;
            case 8050:
                rsp = new ProtoMessage8050();
                break;
            case 8060:
                rsp = new DetailResponse();
                break;
            case 8080:
                rsp = new ProtoMessage8080();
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
                rsp = new ProtoMessage9009();
                break;
            case 9010:
                rsp = new ProtoMessage9010();
                break;
            case 9040:
                rsp = new ProtoMessage9040();
                break;
            case 9041:
                rsp = new ProtoMessage9041();
                break;
            case 9080:
                rsp = new ProtoMessage9080();
                break;
            case 9090:
                rsp = new ProtoMessage9090();
                break;
            case 9990:
                rsp = new ProtoMessage9990();
                break;
            case 9991:
                rsp = new ProtoMessage9991();
                break;
            case 9992:
                rsp = new ProtoMessage9992();
                break;
            case 9993:
                rsp = new ProtoMessage9993();
                break;
            // 10001 uses the 9015 decoder, so a change to either reply's layout affects the other.
            case 9015:
            case 10001:
                rsp = new ProtoMessage9015();
                break;
            case 10002:
                rsp = new ProtoMessage10002();
                break;
            case 10003:
                rsp = new ProtoMessage10003();
                break;
            case 10004:
                rsp = new ProtoMessage10004();
                break;
            case 100030:
                rsp = new ProtoMessage100030();
                break;
            case 100040:
                rsp = new ProtoMessage100040();
                break;
            case 100060:
                rsp = new ProtoMessage100060();
                break;
            case 100070:
                rsp = new ProtoMessage100070();
                break;
            case 100080:
                rsp = new ProtoMessage100080();
                break;
            case 100100:
                rsp = new ProtoMessage100100();
                break;
            case 100200:
                rsp = new ProtoMessage100200();
                break;
            case 100202:
                rsp = new ProtoMessage100202();
                break;
            case 100203:
                rsp = new ProtoMessage100203();
                break;
            case 100204:
                rsp = new ProtoMessage100204();
                break;
            case 100205:
                rsp = new ProtoMessage100205();
                break;
            case 9001:
                rsp = new ProtoMessage9001();
                break;
            case 9002:
                rsp = new ProtoMessage9002();
                break;
            case 9003:
                rsp = new ProtoMessage9003();
                break;
            case 9012:
                rsp = new ProtoMessage9012();
                break;
            case 9013:
                rsp = new ProtoMessage9013();
                break;
            case 9014:
                rsp = new ProtoMessage9014();
                break;
            case 9016:
                rsp = new ProtoMessage9016();
                break;
            case 9017:
                rsp = new ProtoMessage9017();
                break;
            // Codes 9020 through 9025 all go to one decoder. If one of them needs a different
            // layout, it must be split into its own case.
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
            // Unknown codes fall back to EmptyDataResponse instead of throwing, so an unmapped
            // request still gets a response object back.
            default:
                rsp = new EmptyDataResponse();
                break;
        }
        // Every branch assigns rsp, so this call never runs on null. A new instance is built per
        // call, so no parse state carries over between replies.
        rsp.handleResponse(data, request);
        return rsp;
    }
}
