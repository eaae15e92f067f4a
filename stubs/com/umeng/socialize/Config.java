// Stand-in for the Umeng social SDK (com.umeng.socialize.Config), which Maven Central does not
// serve.
package com.umeng.socialize;

public class Config {

    /** The Sina Weibo OAuth redirect URL. */
    public static String REDIRECT_URL = "http://sns.whalecloud.com";
}
