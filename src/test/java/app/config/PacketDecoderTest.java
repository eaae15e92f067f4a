/*
 * Feeds JSON bodies to PacketDecoder under chosen request codes and checks the Response subclass
 * it returns, the list or quote it fills, and the code and message it keeps when the server
 * refuses. Each case builds a bare Request whose only set field is requestId, so the class chosen
 * can rest only on that code and the body.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chart.data.StockQuote;
import app.net.request.Request;
import app.net.response.Response;
import app.net.response2.QuoteResponse;
import app.net.response2.ResultResponse;
import app.net.response2.StockListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decoder picks, from the request code alone, the class that the code's consumers cast to. */
@RunWith(RobolectricTestRunner.class)
public class PacketDecoderTest {

    /**
     * Wraps the text as bytes under a fresh Request that carries nothing but the code, with a new
     * PacketDecoder for each call.
     */
    private static Response decode(int code, String json) {
        Request request = new Request();
        request.requestId = code;
        return new PacketDecoder().parse(json.getBytes(), request);
    }

    @Test
    public void eachCodeGetsTheClassItsConsumersReadAndFailuresKeepTheServersMessage() {
        // Code 5000 gives a StockListResponse with one entry per element of the data array, here
        // one.
        Response stocks = decode(5000, "{\"message\":{\"state\":\"0\"},\"data\":[{\"symbol\":\"sh600000\",\"name\":\"A\"}]}");
        assertTrue(stocks instanceof StockListResponse);
        assertEquals(1, ((StockListResponse) stocks).stocks.size());

        // codes whose callers cast to ResultResponse (once decoded as EmptyDataResponse)
        for (int code : new int[]{1040, 5001, 5002, 6002, 10000}) {
            // State "0" with an empty data object: each listed code must still give
            // ResultResponse, or its callers' casts would fail.
            assertTrue("code " + code, decode(code, "{\"message\":{\"state\":\"0\"},\"data\":{}}") instanceof ResultResponse);
        }

        // State "1" is read as code 1 and the nested message "no" as the message. With no data at
        // all the list is empty rather than null, so size() still works.
        Response refused = decode(5000, "{\"message\":{\"state\":\"1\",\"message\":\"no\"}}");
        assertEquals(1, refused.getCode());
        assertEquals("no", refused.getMessage());
        assertEquals(0, ((StockListResponse) refused).stocks.size());
    }

    @Test
    public void aQuoteWithWholeNumberDepthIsDecoded() {
        Response quote = decode(9003, "{\"message\":{\"state\":\"0\"},\"data\":{\"sh600519\":{\"itemCode\":\"sh600519\",\"nominal\":\"10\",\"buyPrice\":[10,9.99],\"buyVolume\":[12300,500]}}}");
        assertEquals(0, quote.getCode());
        StockQuote sh600519 = ((QuoteResponse) quote).symbolMap.get("sh600519");
        // A sent buyVolume of 12300 is expected back as 123, so volumes come out in units of 100
        // (12300 / 100 = 123). The price 10 stays 10.
        assertEquals(123, sh600519.buyVolumes[0], 0);
        assertEquals(10, sh600519.buyPrices[0], 0);
    }
}
