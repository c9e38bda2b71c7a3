/*
 * Runs a location request and reports the first usable answer as a String in Message.obj to the
 * caller's handler. location keeps the context and handler, builds the client and listener,
 * applies the options from InitLocation, then registers the listener and starts. With a one-second
 * scan span the client keeps reporting until stopped, so each branch that sends a message also
 * unregisters the listener and stops the client.
 */
package com.drariren.me.news.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drariren.me.news.widget.oversroll.ProgressDialog;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 地址定位服务
 */
public class LocationUitls {

    private LocationClient mLocationClient;
    private MyLocationListener myLocationListener;

    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
    private String tempcoor = "gcj02";

    Context context;
    Handler locationHandle;
    ProgressDialog locationDialog;

    public void location(Context ctx, Handler locationHand) {
        context = ctx;
        locationHandle = locationHand;

        //声明LocationClient类
        mLocationClient = new LocationClient(ctx.getApplicationContext());
        //注册监听函数
        myLocationListener = new MyLocationListener();

        // Options are set before start so the first request already uses them.
        InitLocation();
        mLocationClient.registerLocationListener(myLocationListener);
        mLocationClient.start();
    }

    public void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType(tempcoor);//可选，默认gcj02，设置返回的定位结果坐标系，
        option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Trace: a null result goes to sendBroadCast with the failure text, which only shows a
            // toast; the handler gets nothing and the client stays running, so the next report a
            // second later is handled the same way.
            if (location == null) {
                sendBroadCast("定位失败");
            } else if (location.getProvince() == null && location.getCity() == null) {
                // An error result carries no address: the client stops and the handler gets the
                // fixed failure text, which its screens show.
                mLocationClient.unRegisterLocationListener(myLocationListener);
                mLocationClient.stop();
                Message msg = locationHandle.obtainMessage();
                msg.obj = "定位失败";
                locationHandle.sendMessage(msg);
            } else {
                // The result reads "province-city". A single missing part is concatenated as
                // "null", which still counts as success below.
                sendBroadCast(location.getProvince() + "-" + location.getCity());

            }
        }
    }

    /**
     * Any text except the failure text stops the client and goes to the handler; the failure text
     * only shows a toast on the stored context.
     */
    public void sendBroadCast(String address) {
        KJLoger.debug("address:" + address);
        if (!"定位失败".equals(address)) {
            mLocationClient.unRegisterLocationListener(myLocationListener);
            mLocationClient.stop();

            Message msg = locationHandle.obtainMessage();
            msg.obj = address;
            locationHandle.sendMessage(msg);
        } else {
            Toast.makeText(context, "定位失败!", Toast.LENGTH_LONG).show();
        }
    }
}
