/*
 * Bridges a Unity game and the Pritatix SDK. The game calls the static OnCmd methods with strings;
 * each logs, may parse JSON or build an order, and queues the SDK call on the UI thread with the
 * shared mSDKCallback. That callback parses the SDK's JSON replies and sends results back through
 * UnitySendMessage to the "Main Camera" object. onCreate sets the static s_Instance, s_Activity
 * and logger that every entry point uses, so it must run first. The login callback fills
 * m_SdkUserId for pay orders, and lifecycle and result events are passed on to the SDK as
 * received.
 */
package com.pritatix.emmj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Set in onCreate; every static entry point reads it to reach the activity and its callback,
	 * so none of them may run before onCreate.
	 */
	public static MainActivity s_Instance;
	public static Activity s_Activity;
	public static Logger logger;
	/**
	 * Empty until a login callback with status "1", cleared again by a successful logout; OnCmdPay
	 * copies it into each order.
	 */
	public String m_SdkUserId = "";
	/**
	 * Counts enter-server reports so that only the first one per activity instance reaches the
	 * SDK.
	 */
	int m_ReportLoginCount = 0;
	/**
	 * Static, so the role data set by the game is shared across activity instances and read by pay
	 * orders, the helper and the role reports.
	 */
	private static UseInfo useInfo = new UseInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_Activity = this;
		s_Instance = this;
		// Set before initSDK, because the init callback logs through it.
		logger = Logger.getLogger("emmj");

		//在UI线程初始化SDK
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// onCreate is on the UI thread, so runOnUiThread runs this at once.
				PritatixSDK.initSDK(MainActivity.s_Instance, MainActivity.this.mSDKCallback, new Callable<Boolean>() {
					@Override
					public void call(Boolean aBoolean) {
						//初始化回调,不用关心返回值
						OnTpSDKInit();
					}
				});
			}
		});

		logger.log(Level.WARNING,"onCreate ");
	}

	@Override
	protected void onDestroy() {
		// Only exitGame "1" triggers the quit call; any other value skips it. Since onDestroy runs
		// on the UI thread, the queued quit runs at once, before destroy.
		boolean isNeedShowExitSelf = PritatixSDK.getInstance().getPropertiesValue("exitGame").equals("1");
		if (isNeedShowExitSelf) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PritatixSDK.getInstance().quit(MainActivity.this.mSDKCallback);
				}
			});
		}
		PritatixSDK.getInstance().destroy();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle hook calls the parent first, then hands the same event and arguments to
		// the SDK.
		PritatixSDK.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PritatixSDK.getInstance().onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PritatixSDK.getInstance().onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PritatixSDK.getInstance().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PritatixSDK.getInstance().onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PritatixSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//sdk初始化完成时回调
	public static void OnTpSDKInit() {
		logger.log(Level.WARNING,"OnTpSDKInit");
		// Sends three SDK properties to Unity; the exit flag is inverted into text, so exitGame
		// "0" gives "true" and any other value gives "false".
		UnityPlayer.UnitySendMessage("Main Camera", "OnPritatixChannelNo", PritatixSDK.getInstance().getPropertiesValue("channelType"));
		UnityPlayer.UnitySendMessage("Main Camera", "OnPritatixMedia", PritatixSDK.getInstance().getPropertiesValue("media"));
		UnityPlayer.UnitySendMessage("Main Camera", "OnPritatixSdkExit", PritatixSDK.getInstance().getPropertiesValue("exitGame").equals("0")? "true":"false");
	}

	public static void OnCmdLogin(String channelName) {
		logger.log(Level.WARNING,"OnCmdLogin: " + "channelName=" + channelName);
		// channelName is only logged; the login itself takes no arguments and its outcome arrives
		// later in loginCallBack.
		s_Instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().login(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnLoginResult(String outStr) {
		// Called from loginCallBack with the single-quoted JSON text built there.
		UnityPlayer.UnitySendMessage("Main Camera", "OnLoginResult", outStr);
		Log.d("[JAVA]OnLoginResult ", "sent");
	}

	/**
	 * 游戏支付逻辑
	 * */
	public static void OnCmdPay(String data) {

		logger.log(Level.WARNING,"OnCmdPay: " + data);

		int price = 0;
		String productName = "";
		String productId = "";
		String requestId = "";
		String extInfo = "";
		String notifyUri = "";

		try {
			// If parsing fails, fields not yet read keep their defaults, so invalid JSON still
			// sends an order with money 0 and empty texts.
			JSONObject jsonObject = new JSONObject(data);
			// Yuan to fen, rounded: 6.5 becomes 650 and 19.99 becomes 1999. A missing price gives
			// NaN, which rounds to 0.
			price = (int) Math.round(jsonObject.optDouble("price") * 100);//元转分
			productName = jsonObject.optString("productName");
			// optInt gives 0 when payId is missing or not a number, so productId then becomes "0".
			productId = "" + jsonObject.optInt("payId");
			jsonObject.optString("productDesc");
			requestId = jsonObject.optString("requestId");
			extInfo = jsonObject.optString("extReserved");
			if (jsonObject.has("notifyUrl")) {
				notifyUri = jsonObject.optString("notifyUrl"); //仅在提供了 "notifyUrl" 字段时读取
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logger.log(Level.WARNING, "OnCmdPay json error: " + e.getMessage());
		}

		// The game's texts are escaped. extInfo "abc" is sent as {\"zdinfo\":\"abc\"} inside the
		// string, escaped once for the inner JSON and once for the outer. userId is "" until a
		// successful login.
		final String outStr = "{"
				+ "'userId':'" + s_Instance.m_SdkUserId + "',"
				+ "'zoneId':'0',"
				+ "'money':'" + price + "',"
				+ "'notifyUri':'" + UseInfo.escapeText(notifyUri) + "',"
				+ "'orderId':'" + UseInfo.escapeText(requestId) + "',"
				+ "'roleId':'" + UseInfo.escapeText(useInfo.roleid) + "',"
				+ "'roleName':'" + UseInfo.escapeText(useInfo.rolename) + "',"
				+ "'extInfo':'{\\\"zdinfo\\\":\\\"" + UseInfo.escapeText(UseInfo.escapeText(extInfo)) + "\\\"}',"
				+ "'productName':'" + UseInfo.escapeText(productName) + "',"
				+ "'productId':'" + productId + "',"
				+ "'showGameArea':'0'"
				+ "}";

		// The order text is final so the runnable can capture it; the SDK reports the outcome
		// through payCallBack.
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().pay(outStr,MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnPayResult(String outStr) {

		logger.log(Level.WARNING,"OnPayResult: " + outStr);
		UnityPlayer.UnitySendMessage("Main Camera", "OnPayResult", outStr);
		Log.d("[JAVA]OnPayResult ", outStr);
	}

	public static void OnCmdQuit(String data) {
		logger.log(Level.WARNING,"OnCmdQuit: " + data);
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().quit(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	/**
	 * 游戏传递参数
	 * */
	public static void OnCmdSetPlayerData(String data){
		logger.log(Level.WARNING,"OnCmdSetPlayerData: " + data);
		// The game's data goes into the shared UseInfo first; its JSON form and role state then
		// choose which report, if any, is sent.
		useInfo.SetData(data);
		final String outStr = useInfo.GetJsonData();
		// Enter-server is reported once per activity instance: the counter rises right after
		// queueing, so later enter-server calls fail this check, match neither branch below and
		// send nothing.
		if (useInfo.roleState == UseInfo.RoleState.enterServer && s_Instance.m_ReportLoginCount == 0) { //进入服务器
			logger.log(Level.WARNING,"Report RoleState.enterServer " + outStr);
			s_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PritatixSDK.getInstance().loginReport(outStr, MainActivity.s_Instance.mSDKCallback);
				}
			});
			s_Instance.m_ReportLoginCount += 1;
		} else if (useInfo.roleState == UseInfo.RoleState.levelUp) { //角色升级
			logger.log(Level.WARNING,"Report RoleState.levelUp " + outStr);
			s_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PritatixSDK.getInstance().levelUpReport(outStr, MainActivity.s_Instance.mSDKCallback);
				}
			});
		} else  if (useInfo.roleState == UseInfo.RoleState.createRole) { //创建角色
			logger.log(Level.WARNING,"Report RoleState.createRole " + outStr);
			s_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PritatixSDK.getInstance().createRoleReport(outStr, MainActivity.s_Instance.mSDKCallback);
				}
			});
		}

	}

	public static void OnCmdSdkAccountCenter() {
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().accountCenter(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnCmdSdkHelper() {
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The role values are read when the runnable runs, so they reflect the last
				// OnCmdSetPlayerData call.
				PritatixSDK.getInstance().helper(useInfo.rolelevel, useInfo.rolename, useInfo.zonename, MainActivity.s_Instance.mSDKCallback);
			}
		});
	}


	public static void OnCmdQqLogin(String data) {
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().qqLogin(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnCmdWxLogin(String data) {
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().wxLogin(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnCmdSwitchAccount() {
		logger.log(Level.WARNING,"OnCmdSwitchAccount");
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().switchAccount(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnCmdSdkShowHelpPage() {

		logger.log(Level.WARNING,"OnCmdSdkShowHelpPage");
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().showHelpPage();
			}
		});
	}

	public static void OnCmdLogout() {
		logger.log(Level.WARNING,"OnCmdLogout");
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().logout(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnCmdSdkHelperUnLogin() {
		logger.log(Level.WARNING,"OnCmdSdkHelperUnLogin");
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().helperUnLogin(MainActivity.s_Instance.mSDKCallback);
			}
		});
	}

	public static void OnCmdSdkPrivacyPolicy() {
		logger.log(Level.WARNING,"OnCmdSdkPrivacyPolicy");
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The privacy, license and account-deletion pages ignore their result, so Unity
				// gets no reply from them.
				PritatixSDK.getInstance().start("Privacy",new Callable<Object>() {
					@Override
					public void call(Object o) {
						//不用关心 return;
					}
				});
			}
		});
	}

	public static void OnCmdSdkLicense() {
		logger.log(Level.WARNING,"OnCmdSdkLicense");
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().start("License", new Callable<Object>() {
					@Override
					public void call(Object o) {
						//不用关心 return;
					}
				});
			}
		});
	}

	public static void OnCmdSdkDeleteAccount() {
		logger.log(Level.WARNING,"OnCmdSdkDeleteAccount");
		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().start("CancelAccount", new Callable<Object>() {
					@Override
					public void call(Object o) {
						//不用关心 return;
					}
				});
			}
		});
	}

	public static void OnCmdShowSdkWebview(String url) {
		logger.log(Level.WARNING,"OnCmdShowSdkWebview: " + url);

		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().showWebView(url);
			}
		});
	}

	public static void OnCmdOpenMicroCommunity(final String info) {
		logger.log(Level.WARNING,"OnCmdOpenMicroCommunity: " + info);

		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK's result object goes back to Unity as its toString text, while info is
				// passed to the SDK as received.
				PritatixSDK.getInstance().start("MicroCommunity",new Callable<Object>() {
					@Override
					public void call(Object o) {
						UnityPlayer.UnitySendMessage("Main Camera", "OnPritatixMicroCommunityResult", o.toString());
					}
				}, info);
			}
		});
	}

	public static void OnCmdOpenTaptapCommunity(final String info) {
		logger.log(Level.WARNING,"OnCmdOpenTaptapCommunity: " + info);

		s_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PritatixSDK.getInstance().start("TapMt",new Callable<Object>() {
					@Override
					public void call(Object o) {
						UnityPlayer.UnitySendMessage("Main Camera", "OnPritatixTaptapCommunityResult", o.toString());
					}
				}, info);
			}
		});
	}

	public static void OnCmdSdkStartFunc(final String info) {
		logger.log(Level.WARNING,"OnCmdSdkStartFunc: " + info);

		try {
			// A missing funcName or funcArg becomes an empty string; JSON that fails to parse is
			// caught and no SDK call is queued.
			JSONObject jsonObject = new JSONObject(info);
			final String funcName = jsonObject.optString("funcName", "");
			final String funcArg = jsonObject.optString("funcArg", "");
			s_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PritatixSDK.getInstance().start(funcName,new Callable<Object>() {
						@Override
						public void call(Object o) {
							// The reply is prefixed with the function name, so funcName "Share"
							// with result "ok" reaches Unity as "Share#ok".
							UnityPlayer.UnitySendMessage("Main Camera", "OnPritatixSdkStartFuncResult", funcName + "#" + o.toString());
						}
					}, funcArg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//pritatixSDK==>接口回调处理
	protected IPritaTixCallback mSDKCallback = new IPritaTixCallback() {

		@Override
		public void loginCallBack(String result){
			logger.log(Level.WARNING,"登陆回调");
			// Status starts at "0", so a result that fails to parse lands in the failure branch
			// and nothing reaches Unity.
			String status = "0";
			String userId ="";
			String token = "";
			String channelNo ="";
			String osVer = "";
			String imei = "";
			String mac = "";
			String terminInfo = "";
			String oaid = "";
			String ip = "";
			String useSdkExit = "";
			String androidid = "";
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				status = jsonObject.optString("status");
				token = jsonObject.optString("token");
				userId = jsonObject.optString("userId");
				channelNo = jsonObject.optString("channelNo");
				jsonObject.optString("memo");
				// Same inversion as OnTpSDKInit: exitGame "0" means "true". It stays "" only when
				// parsing failed, and then status is "0" and nothing is sent.
				useSdkExit = PritatixSDK.getInstance().getPropertiesValue("exitGame").equals("0")? "true":"false";

			} catch (Exception e) {
				e.printStackTrace();
				logger.log(Level.WARNING,"SDK登陆失败,解析json参数出错! e: statusStr=" + e.getMessage());
			}
			//获取设备信息
			try
			{
				// Device info "1" is parsed as JSON for the OS and network fields, while "5" is
				// taken as the oaid text as it is.
				String deviceId = PritatixSDK.getInstance().getDeviceInfo("1");
				oaid = PritatixSDK.getInstance().getDeviceInfo("5");
				logger.log(Level.WARNING,"getDeviceInfo=" + deviceId);
				JSONObject jsonObject = new JSONObject(deviceId);
				osVer = jsonObject.optString("osVer");
				imei = jsonObject.optString("imei");
				mac =  jsonObject.optString("mac");
				terminInfo =  jsonObject.optString("terminInfo");
				ip =  jsonObject.optString("ip");
				// androidid becomes "1" only when the whole device block succeeds; on failure it
				// stays "" and oaid is cleared, while fields parsed before the error keep their
				// values.
				androidid = "1";
			} catch ( Exception e) {
				oaid = "";
				e.printStackTrace();
				logger.log(Level.WARNING,"解析getDeviceInfo() json参数出错! e: statusStr=" + e.getMessage());
			}

			//传输参数:“uid,sid,sign,infor”
			if (status.equals("1")) {
				logger.log(Level.WARNING,"SDK登陆成功 : statusStr=" + status);
				// Stored even when the token is empty, so pay orders carry this userId although
				// Unity was not told of the login.
				m_SdkUserId = userId;
				if (!TextUtils.isEmpty(token)) {
					// Sent only with a non-empty token; sign is always empty and infor always "X",
					// followed by the device fields gathered above.
					OnLoginResult("{'uid':'" + userId
							+ "','sid':'" + token
							+ "','sign':'" + ""
							+ "','infor':'" + "X"
							+ "','useSdkExit':'" + useSdkExit
							+ "','channelNo':'" + channelNo
							+ "','osVer':'" + osVer
							+ "','imei':'" + imei
							+ "','mac':'" + mac
							+ "','terminInfo':'" + terminInfo
							+ "','oaid':'" + oaid
							+ "','ip':'" + ip
							+ "','androidid':'" + androidid + "'}");
				}
			}  else if(status.equals("9")){ //9: 账号未激活
				// Status "9" only logs; Unity receives nothing for it.
				logger.log(Level.WARNING,"SDK登陆成功,账号未激活: " + "statusStr=" + status);

			} else {
				logger.log(Level.WARNING,"SDK登陆失败 : statusStr=" + status);
			}

		};

		@Override
		public void loginOutCallBack(String result){
			logger.log(Level.WARNING,"注销账号参数打印 :"+ result);
			String status = "0";

			try {
				JSONObject jsonObject = new JSONObject(result);
				status = jsonObject.optString("status");
				jsonObject.optString("resultMsg");
			} catch (Exception e) {
				e.printStackTrace();

			}

			if (status.equals("1")) {
				// A successful logout clears the user id, so later orders send an empty userId,
				// and Unity gets OnLoginOutResult with an empty message.
				m_SdkUserId = "";
				logger.log(Level.WARNING,"注销账号成功 : statusStr=" + status);
				UnityPlayer.UnitySendMessage("Main Camera", "OnLoginOutResult", "");
			} else {
				logger.log(Level.WARNING,"注销账号失败 : statusStr=" + status);
			}

		};

		@Override
		public void payCallBack(String result) {
			logger.log(Level.WARNING,"支付参数打印 :"+ result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultMsg = jsonObject.optString("resultMsg");
				// Only status "1" counts as success here, and it only changes which line is
				// logged.
				boolean status = jsonObject.optString("status").equals("1");
				if(status) {
					logger.log(Level.WARNING, "SDK支付成功");
				} else {
					logger.log(Level.WARNING, "SDK支付失败");
				}

				String channelType = PritatixSDK.getInstance().getPropertiesValue("channelType");
				// The SDK's message is shown as a toast when present, except when channelType is
				// "110003".
				if (!resultMsg.isEmpty() && !channelType.equals("110003")) {
					Toast.makeText(s_Instance, resultMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				logger.log(Level.WARNING, "SDK支付出错 e:" + e.getMessage() );
			}

			// Outside the try, so Unity always gets the raw result, even when it fails to parse.
			OnPayResult(result);
		}

		@Override
		public void quitCallBack(String result) {
			logger.log(Level.WARNING,"退出参数打印 :"+ result);
			try {
				JSONObject object = new JSONObject(result);
				String status = object.optString("status");
				// Only status "1" closes the activity; any other status or unparsable JSON leaves
				// it open.
				if (status.equals("1")) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
}
