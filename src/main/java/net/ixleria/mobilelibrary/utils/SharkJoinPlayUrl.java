/*
 * Builds a signed playback request URL for video files. getParams fills a map with the video url,
 * app id, timestamp, session or trial flag, player options and client version, then signs it
 * through ZxNetworkManager over the key-sorted map. makeUrl then joins every pair as key=value,
 * with the value URL-encoded, behind the APIProtocol endpoint.
 */
package net.ixleria.mobilelibrary.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.ixleria.lib.net.Utils.CommonUtil;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.net.ZxNetworkManager;
import net.ixleria.mobilelibrary.player.StringUtils;
import net.ixleria.mobilelibrary.protocol.APIProtocol;

public class SharkJoinPlayUrl {
    public static String makeUrl(String sid, String url, String timeStamp, String unitId, Context mContext) {
        HashMap<String, String> requestParams = getParams(sid,url,timeStamp,unitId,mContext);

        Iterator<Map.Entry<String, String>> it = requestParams.entrySet().iterator();
        StringBuilder builder = new StringBuilder();

        // Each pair is written as &key=value and only the value is encoded; parameter order
        // follows HashMap iteration and is not fixed.
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            builder.append("&");
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(ZxNetworkManager.encodeValue(entry.getValue()));
        }

        // 将第一个“&”换成“？”
        builder.replace(0,1, APIProtocol.GET_M3U8_VIDEO_FILES+"?");
        LogUtil.d("SharkJoinPlayUrl","path : "+builder.toString());
        return builder.toString();
    }

    private static HashMap<String,String> getParams(String sid,String url, String timeStamp, String unitId, Context mContext) {
        // A missing timestamp becomes the current epoch time in milliseconds, written as a decimal
        // string.
        if (StringUtils.isEmpty(timeStamp)) {
            timeStamp = System.currentTimeMillis() + "";
        }

        HashMap<String, String> requestParams = new HashMap<String,String>();
        String consumeType = "1003003";

        requestParams.put("url", url);

        requestParams.put("app_id", UrlHelper.getInstance().getAppId());
        requestParams.put("consumerType", consumeType);
        requestParams.put("time", timeStamp);
        requestParams.put("online","true");
        // Without a sid, the request is marked as a trial with isTry=true instead.
        if(!StringUtils.isEmpty(sid)) {
            requestParams.put("sid", sid);
        }else {
            requestParams.put("isTry", "true");
        }
        requestParams.put("unitId", unitId);
        requestParams.put("videoType", "3");
        requestParams.put("playerVersion", "2.3");
        requestParams.put("hlsOptionsKey", "playerVersion,videoType");
        requestParams.put("version", CommonUtil.getCurVersion(mContext));
        requestParams.put("platform", "android");
        requestParams.put("bizKeys", "unitId,app_id,sign");

        // The sign is computed from every other parameter in key order and added afterwards, so it
        // never signs itself; any parameter put after this point would be left out of the
        // signature.
        Map<String, String> sort = ZxNetworkManager.getInstance(mContext).sortKeyMap(requestParams);
        String signKey = ZxNetworkManager.getInstance(mContext).generateSignKey(sort);
        requestParams.put("sign", signKey);

        return requestParams;
    }
}
