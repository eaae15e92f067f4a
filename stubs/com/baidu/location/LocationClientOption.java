// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), which Maven
// Central does not serve.
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps;
    private String addrType = "noaddr";
    private String coorType = "gcj02";
    private int scanSpan = 0;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** "all" asks for the address with each location. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getAddrType() {
        return addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Milliseconds between locations; below 1000 the client locates once per start or request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
