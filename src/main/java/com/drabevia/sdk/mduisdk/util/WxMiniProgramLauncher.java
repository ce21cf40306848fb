/*
 * Launches WeChat mini programs through the WeChat Open SDK. One method parses appId,
 * miniProgramId, jumpurl and jumpType out of a '&'-separated URL string; the other takes explicit
 * arguments. In the URL variant, a missing WeChat install shows a toast and returns before any
 * parsing.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

public class WxMiniProgramLauncher {

    public static void launchMiniProgram(String url, Context context) {
        boolean isWxInstall = AppUtil.isAppInstalled(context, "com.tencent.mm");
        if (!isWxInstall) {
            Toast.makeText(context,"微信未安装",Toast.LENGTH_SHORT).show();
            return;
        }
        String appId="",miniProgramId="",jumpUrl="";
        int jumpType = 0;
        String[] params = url.split("&");
        if (params != null && params.length>0){
            // Each part is matched by substring, and the key text is stripped with replace. A
            // non-numeric jumpType makes parseInt throw NumberFormatException out of this method.
            for (String param:params) {
                if (param.contains("appId=")){
                    appId = param.replace("appId=","");
                }else if (param.contains("miniProgramId=")){
                    miniProgramId = param.replace("miniProgramId=","");
                }else if (param.contains("jumpurl=")){
                    jumpUrl = param.replace("jumpurl=","");
                }else if (param.contains("jumpType=")){
                    jumpType = Integer.parseInt(param.replace("jumpType=",""));
                }
            }
        }
        // If "type=openMiniProgram" splits the URL into exactly two pieces, the text after it
        // replaces the parsed jumpurl, and the known parameters are then stripped out. Example:
        // "…type=openMiniProgram&appId=a&miniProgramId=g&jumpType=0&jumpurl=p%2Fq" leaves "p%2Fq",
        // which is decoded below to "p/q".
        String[] urls = url.split("type=openMiniProgram");
        if (urls != null && urls.length == 2){
            jumpUrl  = "" + urls[1];
        }
        jumpUrl = jumpUrl.replace("&appId="+appId,"")
                .replace("&miniProgramId="+miniProgramId,"")
                .replace("&jumpType="+jumpType,"")
                .replace("&jumpurl=","");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        WXLaunchMiniProgram.Req launchRequest = new WXLaunchMiniProgram.Req();
        launchRequest.userName = miniProgramId;
        launchRequest.path = URLDecoder.decode(jumpUrl);
        // jumpType is passed as the mini program type.
        launchRequest.miniprogramType = jumpType;
        api.sendReq(launchRequest);
    }

    /**
     * Uses the given values without parsing or an install check. It registers appId before sending
     * and always requests type 0.
     */
    public static void launchMiniProgramDirect(Context context, String appId, String originalId, String jumpUrl, String extData) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        WXLaunchMiniProgram.Req launchRequest = new WXLaunchMiniProgram.Req();
        launchRequest.userName = originalId;
        launchRequest.path = jumpUrl;
        launchRequest.miniprogramType = 0;
        launchRequest.extData = extData;
        api.sendReq(launchRequest);
    }
}
