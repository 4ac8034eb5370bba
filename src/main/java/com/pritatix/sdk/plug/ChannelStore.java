/*
 * Opens the host app's page in an app store chosen by the configured channel number. init reads
 * that number and builds an ordered list of store package names: first from the built-in table,
 * then from any comma-separated extras in the plugin config. start needs a callback; channelStore
 * then picks a URI and tries each store package in list order until one launch does not throw.
 * That URI is the generic market link, a channel-specific scheme that needs an id from the params
 * JSON, or a config override. Each outcome reaches the callback as a JSON string with code and
 * msg.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK功能扩展插件
 *
 */

public class ChannelStore extends ToolPlug {
    /**
     * Read once in init and used both to pick built-in store packages and to choose the URI scheme
     * in channelStore.
     */
    private String mChannelNo;
    /**
     * Set on each start whose params are non-blank, so a key absent from those params becomes
     * null; blank params keep the previous value.
     */
    private String m4399Id;
    private String mBiliId;
    /**
     * Candidate store packages in try order, built-in entries before config entries; duplicates
     * are not removed.
     */
    private List<String> marketPackageList;
    /**
     * Plugin config; when null or empty it adds no packages and overrides no URI.
     */
    private Map<String, Object> mConfigMap;

    public ChannelStore() {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // An exception here is caught below, and marketPackageList may then stay null, which
            // channelStore reports as -3.
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            marketPackageList = new ArrayList<>();
            // Defaults are loaded before config entries so they are tried first.
            loadDefaultMarketPackage();
            loadConfigMarketPackage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDefaultMarketPackage() {
        // Comparing from the literal keeps a null channel number from throwing; an unmatched
        // channel adds nothing.
        if ("120001".equals(mChannelNo)) {
            //应用市场包名（腾讯应用宝）
            marketPackageList.add("com.tencent.android.qqdownloader");
        } else if ("130005".equals(mChannelNo)) {
            marketPackageList.add("com.huawei.appmarket");
        } else if ("110006".equals(mChannelNo)) {
            marketPackageList.add("com.xiaomi.market");
        } else if ("130011".equals(mChannelNo)) {
            marketPackageList.add("com.meizu.mstore");
        } else if ("130002".equals(mChannelNo)) {
            // This channel gets two candidates, tried in this order.
            marketPackageList.add("com.heytap.market");
            marketPackageList.add("com.oppo.market");
        } else if ("130008".equals(mChannelNo)) {
            marketPackageList.add("com.bbk.appstore");
        } else if ("130001".equals(mChannelNo)) {
            marketPackageList.add("com.lenovo.leos.appstore");
        } else if ("130007".equals(mChannelNo)) {
            marketPackageList.add("com.yulong.android.coolmart");
        } else if ("130003".equals(mChannelNo)) {
            marketPackageList.add("com.gionee.aora.market");
        } else if ("110003".equals(mChannelNo)) {
            marketPackageList.add("cn.ninegame.gamemanager");
        } else if ("130009".equals(mChannelNo)) {
            marketPackageList.add("com.m4399.gamecenter");
        } else if ("130061".equals(mChannelNo)) {
            marketPackageList.add("tv.danmaku.bili");
        }
    }

    private void loadConfigMarketPackage() {
        try {
            mConfigMap = SdkConfigManager.getInstanse().getPlugConfig("ChannelStore");
            if (mConfigMap != null && mConfigMap.size() > 0) {
                String marketPackages = String.valueOf(mConfigMap.get("marketPackages"));
                if (!PreCheck.isAnyBlankOrNull(marketPackages)) {
                    // Entries are not trimmed, so "a, b" yields "a" and " b".
                    String[] packageArray = marketPackages.split(",");
                    for (String marketPackage : packageArray) {
                        if (!PreCheck.isAnyBlankOrNull(marketPackage)) {
                            marketPackageList.add(marketPackage);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void start(Context context, Callable<Object> callable, String params) {
        super.start(context, callable, params);
        // Without a callback no result can be reported, so no store is opened.
        if (callable == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "传入的回调为空");
            return;
        }
        channelStore(context, params, callable);
    }

    private void channelStore(Context context, String params, Callable<Object> callable) {
        try {
            if (!PreCheck.isAnyBlankOrNull(params)) {
                // Params must be a JSON object; a parse or cast failure falls into the catch and
                // reports -4.
                Map jsonMap = JsonUtil.getInstance().fromJson(params, Map.class);
                m4399Id = (String) jsonMap.get("m4399Id");
                mBiliId = (String) jsonMap.get("mBiliId");
            }

            // Checked after parsing, so the ids are stored even when the channel number is
            // missing.
            if (PreCheck.isAnyBlankOrNull(mChannelNo)) {
                handCallBack("-1", "获取渠道编号失败", callable);
                return;
            }
            String packageName = context.getPackageName();
            String schemeUrl = "market://details?id=" + packageName;
            // Channels 130009 and 130061 need an id from params and report -2 without one.
            if ("130009".equals(mChannelNo)) {
                if (PreCheck.isAnyBlankOrNull(m4399Id)) {
                    handCallBack("-2", "未传入4399商店游戏id", callable);
                    return;
                } else {
                    schemeUrl = "m4399://gameDetail?gameId=" + m4399Id + "&package=" + packageName;
                }
            } else if ("130061".equals(mChannelNo)) {
                if (PreCheck.isAnyBlankOrNull(mBiliId)) {
                    handCallBack("-2", "未传入bilibili游戏id", callable);
                    return;
                } else {
                    schemeUrl = "bilibili://game_center/detail?id=" + mBiliId;
                }
            }
            // The config schemeUrl replaces any URI chosen above, but only after the id checks, so
            // a missing id still returns -2.
            if (mConfigMap != null && mConfigMap.size() > 0) {
                String configSchemeUrl = String.valueOf(mConfigMap.get("schemeUrl"));
                if (!PreCheck.isAnyBlankOrNull(configSchemeUrl)) {
                    schemeUrl = configSchemeUrl;
                }
            }
            // An empty list reports -3 without any launch attempt.
            if (marketPackageList != null && !marketPackageList.isEmpty()) {
                boolean isStartSuccess = false;
                // The first store whose launch does not throw wins, and later packages are not
                // tried.
                for (String marketPackage : marketPackageList) {
                    if (openApp(context, schemeUrl, marketPackage)) {
                        isStartSuccess = true;
                        break;
                    }
                }
                if (isStartSuccess) {
                    handCallBack("1", "跳转应用商店成功", callable);
                } else {
                    handCallBack("-4", "跳转应用商店失败，检查是否安装该应用商店", callable);
                }
            } else {
                handCallBack("-3", "该渠道暂不支持", callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handCallBack("-4", "跳转应用商店失败，检查是否安装该应用商店", callable);
        }
    }

    /**
     * 打开应用商店相关逻辑
     *
     * @param context
     */
    private boolean openApp(Context context, String schemeUrl, String marketPackageName) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "渠道跳转参数，marketPackageName：" + marketPackageName + ",schemeUrl:" + schemeUrl);
            Uri uri = Uri.parse(schemeUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricts the view intent to this store; if no matching activity exists,
            // startActivity throws, this returns false and the next store is tried.
            intent.setPackage(marketPackageName);
            // Needed because the context may not be an Activity, and Android rejects starting an
            // activity from a non-Activity context without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 回调操作
     *
     * @param code
     * @param msg
     * @param callable
     */
    private void handCallBack(String code, String msg, Callable callable) {
        if (callable == null) {
            return;
        }
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("code", code);
            paramsMap.put("msg", msg);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, msg);
            // Sends a JSON string such as {"code":"1","msg":"..."}; exceptions thrown by the
            // callback are swallowed here.
            callable.call(JsonUtil.getInstance().toJson(paramsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
