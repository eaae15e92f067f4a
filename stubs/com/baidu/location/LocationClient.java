// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), which Maven Central does
// not serve. Reports the device's most recent fix from Android's LocationManager (GPS only when
// the option opens it), with the address from Geocoder when the option asks for it, on a worker
// thread. The coordinates are the device's own (WGS84), whatever the coordinate type asked for.
// Without a fix (or without location permission) the location has type TypeCriteriaException.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private HandlerThread mThread;
    private Handler mHandler;
    private final Runnable mLocate = this::locate;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) mOption = option;
    }

    public synchronized void start() {
        if (mThread != null) return;
        mThread = new HandlerThread("BDLocationClient");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(mLocate);
    }

    public synchronized void stop() {
        if (mThread == null) return;
        mHandler.removeCallbacks(mLocate);
        mThread.quitSafely();
        mThread = null;
        mHandler = null;
    }

    public synchronized boolean isStarted() {
        return mThread != null;
    }

    /** 0 when a location is on its way, 1 when the client is not started. */
    public synchronized int requestLocation() {
        if (mHandler == null) return 1;
        mHandler.removeCallbacks(mLocate);
        mHandler.post(mLocate);
        return 0;
    }

    private void locate() {
        BDLocation result = new BDLocation();
        Location fix = lastKnownFix();
        if (fix != null) {
            result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            result.latitude = fix.getLatitude();
            result.longitude = fix.getLongitude();
            if ("all".equals(mOption.getAddrType())) fillAddress(result);
        }
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(result);
        }
        synchronized (this) {
            if (mHandler != null && mOption.getScanSpan() >= 1000) {
                mHandler.postDelayed(mLocate, mOption.getScanSpan());
            }
        }
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !mOption.isOpenGps()) continue;
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException e) {
                return null;
            }
        }
        return best;
    }

    private void fillAddress(BDLocation location) {
        if (!Geocoder.isPresent()) return;
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.latitude, location.longitude, 1);
            if (addresses == null || addresses.isEmpty()) return;
            Address address = addresses.get(0);
            location.province = address.getAdminArea();
            location.city = address.getLocality();
            location.district = address.getSubLocality();
            location.street = address.getThoroughfare();
            location.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        } catch (java.io.IOException | IllegalArgumentException e) {
            // no address for this fix
        }
    }
}
