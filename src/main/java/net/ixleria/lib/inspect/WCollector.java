/*
 * Wi-Fi version of the collector. It reads the DHCP info once in the constructor, so the local IP
 * and DNS come from that snapshot. Each domain's address is resolved by name at collection time.
 * myRun brackets comPostContent with onCollect and collectEnd on the presenter.
 */
package net.ixleria.lib.inspect;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 无线网络数据收集
 */
public class WCollector extends AbsCollector {
    private WifiManager mWifiManager;
    private DhcpInfo mDhcpInfo;

    WCollector(Context context) {
        super(context);
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Snapshot taken once; this instance does not see later network changes.
        mDhcpInfo = mWifiManager.getDhcpInfo();
    }

    @Override
    protected String getLocalIp() {
        return intToIp(mDhcpInfo.ipAddress);
    }

    @Override
    protected String getIp(DOMAIN domain) {
        // The domain's own address, looked up by its name; a name that can't be resolved reports
        // an empty address.
        try {
            return InetAddress.getByName(domain.getDomainValue(domain)).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected String getDns() {
        // dns1 then dns2, joined by a comma; a zero value reads 0.0.0.0.
        return intToIp(mDhcpInfo.dns1)+","+intToIp(mDhcpInfo.dns2);
    }

    @Override
    protected String myRun() {
        mViewer.onCollect();
        String result = comPostContent();
        mViewer.collectEnd();
        return result;
    }
}
