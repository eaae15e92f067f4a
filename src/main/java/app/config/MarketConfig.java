/*
 * Holds process-wide settings in public static fields. Any class can read or overwrite the
 * non-final ones, and the change is seen everywhere at once. The arrays are fixed lists of index
 * names and codes.
 */
package app.config;

public class MarketConfig {

    public static String source = "system";
    public static String defaultCode = "000000";

    public static String apiVersion = "4.0";
    public static String sdkVersion = "4.0.0";

    public static int protocolVersion = 1;

    public static String channel = "Google";
    public static String sessionToken;
    public static String password;
    public static String deviceId;

    public static String token;

    public static String extra = "";
    public static String marketType = "";

    public static int upColor = -1;
    public static int downColor = -1;

    public static int upBackground = -1;
    public static int downBackground = -1;

    /**
     * Each pair of arrays matches in length and order, six entries here and three for the US.
     * Adding an index means inserting into both at the same position. Final fixes only the array
     * reference; elements can still be replaced.
     */
    public static final String[] indexNames = {"上证指数", "深证成指", "创业板指", "中小板指", "沪深300", "上证50"};
    public static final String[] indexCodes = {"sh000001", "sz399001", "sz399006", "sz399005", "sz399300", "sh000016"};

    public static final String[] usIndexNames = {"道琼斯", "纳斯达克", "标普500"};
    public static final String[] usIndexCodes = {"US.DJI", "US.IXIC", "US.INX"};
}
