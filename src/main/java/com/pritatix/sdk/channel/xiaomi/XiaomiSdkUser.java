/*
 * Adapts the ChannelSdkBase flow to the MiCommplatform SDK. init resolves the channel app id and
 * the verify path. Login and pay pass SDK results on to the base class's loginVerify and
 * generateOrder. Outcomes reach the game as message codes posted to the shared mHandler. Each
 * entry point overwrites mIPritaTixCallback with its own callback before it starts. mMiAppId is
 * only filled in by init, so login verify params carry it only after init has run.
 */
package com.pritatix.sdk.channel.xiaomi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;

public class XiaomiSdkUser extends ChannelSdkBase {
	
	private static final String TAG = "XiaomiSdkUser";
	
	/**
	 * Suffixes added to the pay failure message: -2001 when getPayParams gives null, -2002 when
	 * reading fields or starting the order throws.
	 */
	private final String PAY_FAIL_CODE_2001 = "(-2001)";
	private final String PAY_FAIL_CODE_2002 = "(-2002)";
	
	/**
	 * App id sent with each login verify; it stays null until init runs.
	 */
	private String mMiAppId;

	public XiaomiSdkUser(Activity activity, String debugMode) {
		super(activity, debugMode);
	}
	
	@Override
	public void init(Callable<Boolean> callback) {
		
		// isJysChannel picks which server path login verification uses.
		if(isJysChannel){
			mLoginVerifyUrl = "/sdk/channelSafe/xiaomi";
		}else{
			mLoginVerifyUrl = "/channel/xiaomi.do";
		}
		
		MiCommplatform.getInstance().onUserAgreed(mActivity);
		
		// The app id comes first from the channel config. If that is blank, it falls back to the
		// lt_xiaomi_app_id manifest metadata with its lt= prefix removed.
		Map<String, Object> channelMap = SdkConfigManager.getInstanse().getChannelConfig("xiaomi");
		if(channelMap != null && !channelMap.isEmpty()){
			mMiAppId = String.valueOf(channelMap.get("appId"));
		}
		if(PreCheck.isAnyBlankOrNull(mMiAppId)){
			mMiAppId = ApkUtil.getMetaDataString(mActivity, "lt_xiaomi_app_id").replace("lt=", "");
		}
		// A still-blank id only shows a toast; init goes on and reports true to the callback.
		if(PreCheck.isAnyBlankOrNull(mMiAppId)){
			Toast.makeText(mActivity, "初始化参数出错(为空)", Toast.LENGTH_SHORT).show();
		}
		
		//回调
		if (null != callback) {
			callback.call(true);
		}
	}

	@Override
	public void doSdkLogin(IPritaTixCallback callback) {
		
		mIPritaTixCallback = callback;
		
		MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				
				// Only code 0 goes on to server verification, with uid, session and appId as
				// params; the returned bundle passes userId to the base class. Any other code
				// reports failure -1, with the SDK code in the message.
				switch (code) {
					case 0 :
						final String userId = String.valueOf(accountInfo.getUid());
						final Map<String, Object> params = getVerifyParams();
						params.put("uid", userId);
						params.put("session", accountInfo.getSessionId());
						params.put("appId", mMiAppId);
						loginVerify(params, new IChannelLoginData(){
							@Override
							public Bundle onLoginVerify(Map<String, String> data) {
								Bundle bundle = new Bundle();
								bundle.putString("userId", userId);
								return bundle;
							}});
						break;
					default : 
						loginFailNotify(-1, "登录授权失败，请重试(" + code + ")");
				}
			}
		});
	}

	@Override
	public void doSdkPay(String paramsBean, IPritaTixCallback callback) {

		mIPritaTixCallback = callback;
		
		Map<String, Object> params = getPayParams(paramsBean);
		if(params == null){
			payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg") + PAY_FAIL_CODE_2001);
			return;
		}
		
		// Any exception here ends in the -2002 failure notice, for example parseInt failing on a
		// missing or non-numeric amount.
		try{
			
			//从请求的payParams中取出所需的字段
			final int amount = Integer.parseInt(String.valueOf(params.get("amount")));
			final String productId = String.valueOf(params.get("productId"));
			final String roleId = String.valueOf(params.get("roleId"));
			final String roleName = String.valueOf(params.get("roleName"));
			final String gameArea = String.valueOf(params.get("gameArea")); 
			
			//组装订单参数，调用统一下单接口
			generateOrder(payFormat(params), new IChannelPayData(){
				@Override
				public Bundle onGenerateOrder(Map<String, String> data) {
					
					// Bundle handed back to generateOrder, carrying the values captured from the
					// pay params, with amount as an int.
					Bundle bundle = new Bundle();
					bundle.putInt("amount", amount);
					bundle.putString("productId", productId);
					bundle.putString("roleId", roleId);
					bundle.putString("roleName", roleName);
					bundle.putString("gameArea", gameArea);
					return bundle;
				}});
		}catch (Exception e) {
			e.printStackTrace();
			payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg") + PAY_FAIL_CODE_2002);
		}
	}

	@Override
	public void doChannelPay(Bundle orderData) {
		
		// The bundle's amount is divided by 100 with integer division, so 1999 becomes 19 and the
		// remainder is dropped. Any exception posts what 6 with no message data.
		try{
			//小米支付所需参数为元
			int amount = orderData.getInt("amount") / 100;
			MiBuyInfo miBuyInfo = new MiBuyInfo();
			miBuyInfo.setCpOrderId(orderData.getString("pritatixNo"));  //订单号唯一
			miBuyInfo.setCpUserInfo("xxxx"); //CP用户信息
			miBuyInfo.setAmount(amount);
			MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, new OnPayProcessListener(){
				
				/*
				 * 小米SDK支付结果处理：
				 * 0：支付成功
				 * -18006：支付进行中，请不要重复操作
				 * -18004、-12：支付取消
				 * -102：未登录，请先登录
				 * 其他：支付失败
				 */
				@Override
				public void finishPayProcess(int code) {
					BaseUtil.logDebugMsg(TAG, "小米支付返回："+code);
					Message msg = null;
					// Success posts what 5 and returns at once. Every other code posts what 6,
					// with a resultMsg for in-progress, cancel (-18004 or -12) and not logged in,
					// and no data in the default case.
					switch (code) {
						case 0 :
							mHandler.sendEmptyMessage(5);
							return;
						case -18006 :
							msg = new Message();
							msg.what = 6;
							Bundle b1 = new Bundle();
							b1.putString("resultMsg", "支付进行中，请不要重复操作");
							msg.setData(b1);
							break;
						case -18004 :
						case -12 :
							msg = new Message();
							msg.what = 6;
							Bundle b2 = new Bundle();
							b2.putString("resultMsg", "支付取消");
							msg.setData(b2);
							break;
						case -102 :
							msg = new Message();
							msg.what = 6;
							Bundle b3 = new Bundle();
							b3.putString("resultMsg", "充值失败，请先登录");
							msg.setData(b3);
							break;
						default : 
							msg = new Message();
							msg.what = 6;
							break;
					}
					mHandler.sendMessage(msg);
				}
			});
		}catch (Exception e) {
			BaseUtil.logDebugMsg(TAG, "充值异常："+e.getMessage());
			mHandler.sendEmptyMessage(6);
		}
	}

	@Override
	public void doSdkLogout(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		// Logout makes no SDK call; it only posts what 7 to mHandler.
		mHandler.sendEmptyMessage(7);
	}
	
	@Override
	public void doSdkQuit(IPritaTixCallback callback) {
		
		mIPritaTixCallback = callback;
		
		MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner(){

			@Override
			public void onExit(int code) {
				// Only exit code 10001 posts what 8; any other code posts nothing.
				switch (code) {
					case 10001 :
						mHandler.sendEmptyMessage(8);
						break;
					default : 
				}
				
			}
		});
	}

	@Override
	public void loginReport(String data) {
		// Role reports are only logged for this channel; nothing is sent to the SDK.
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "doSdkLoginReport:" + data);
	}

	@Override
	public void createRoleReport(String data) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "doSdkCreateRoleReport:" + data);
	}

	@Override
	public void levelUpReport(String data) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "doSdkLevelUpReport:" + data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
