// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), which Maven Central does not
// serve.
package com.baidu.location;

/**
 * Fields are package-private and filled by LocationClient. An unfilled location reports
 * TypeCriteriaException with Double.MIN_VALUE coordinates.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String province;
    String city;
    String cityCode;
    String district;
    String street;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
