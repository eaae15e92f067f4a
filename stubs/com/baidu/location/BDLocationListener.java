// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener), which Maven Central
// does not serve.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
