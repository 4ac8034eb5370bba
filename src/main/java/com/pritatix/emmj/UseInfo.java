package com.pritatix.emmj;

import android.util.Log;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current role's report fields as strings. SetData fills them from a JSON string and
 * GetData flattens them into a string map for reporting.
 */
public class UseInfo {
	public JSONArray balancelist = new JSONArray();
	public JSONArray friendlist = new JSONArray();
	
	public JSONObject friend1 = new JSONObject();
	public JSONObject friend2 = new JSONObject();
	
	public String zoneid = "1";		//区服ID
	public String zonename = "emmj";	//区服名字
	
	public String roleid = "0";	//角色id
	public String rolename = "";	//角色名字
	public String rolelevel = "0";	//角色等级
	public String vip = "0";		//角色VIP
	public String power = "0";		//角色战力
	
	
	public String professionid = "0";		//角色职业id
	public String profession = "无";		//角色职业名
	public String gender = "男";		//角色性别
	
	public String balanceid = "0";	//货币id
	public String balancename = "元宝";	//货币名字
	public String balancenum = "0";			//货币数量
	
	public String partyid = "0";		//公会id
	public String partyname = "无";	//公会名字
	
	public String partyroleid = "0";			//角色公会id
	public String partyrolename = "无";	//角色公会名字
	
	public String friendRoleid = "0";		//玩家好友id
	public String intimacy = "0";			//亲密度
	public String nexusid = "6";			//亲密度标识id
	public String nexusname = "朋友";			//亲密度标识名字
	
	public String createtime = "";			//创建角色时间
	public String createtimetick = "";		// 创建角色时间戳
	
	
	/**
	 * A key that is absent leaves its field unchanged, so partial updates are allowed. A JSON
	 * error stops at the failing key: fields read before it keep their new values and later ones
	 * are not touched. roleState changes only when "state" is present.
	 */
	public void SetData(String sdata)
	{
		
		try
		{
			Log.d("[UseInfo] JAVA", " Jstr:" + sdata);
			JSONObject json = new JSONObject(sdata);
			if(json.has("name"))
				rolename = json.getString("name");
			if(json.has("playerid"))
				roleid = json.getString("playerid");
			if(json.has("lv"))
				rolelevel = json.getString("lv");
			// Only "0" maps to 男; any other sex value, including an empty string, gives 女.
			if(json.has("sex"))
				gender = ("0".equals(json.getString("sex"))?"男":"女");
			if(json.has("yuanbao"))
				balancenum = json.getString("yuanbao");
			if(json.has("createtime"))
				createtime = json.getString("createtime");
			if(json.has("createtimetick"))
				createtimetick = json.getString("createtimetick");
			
			JSONObject temp = new JSONObject();
			temp.put("balanceid", balanceid);		//货币ID
			temp.put("balancename", balancename);	//货币名字
			temp.put("balancenum", balancenum);		//货币数量
			
			// The array is replaced rather than appended to, so balancelist always holds exactly
			// one entry no matter how often SetData runs.
			if(balancelist.length() > 0)
			{
				balancelist = new JSONArray();
			}

			balancelist.put(temp);
			
			if(json.has("friend_count"))
			{
				String friend_count = json.getString("friend_count");
				int frcount = 0;
				try
				{
					// A non-numeric friend_count is logged and counted as 0.
					frcount = Integer.parseInt(friend_count);
				}
				catch (NumberFormatException e)
				{
					MainActivity.logger.log(Level.WARNING, " UseData : friend_count to Int error: " + friend_count); 
					e.printStackTrace();
					frcount = 0;
				} 
				
			}
			if(json.has("state"))
			{
				String st = json.getString("state");
				MainActivity.logger.log(Level.WARNING, " 11111 SetData state=" + st);
				if(st.equals("enterServer"))
				{
					MainActivity.logger.log(Level.WARNING, "SetData state enterServer ");
					roleState = RoleState.enterServer;
				}
				else if(st.equals("levelUp"))
				{
					MainActivity.logger.log(Level.WARNING, "SetData state levelUp ");
					roleState = RoleState.levelUp;
				}
				else if(st.equals("createRole"))
				{
					MainActivity.logger.log(Level.WARNING, "SetData state createRole ");
					roleState = RoleState.createRole;
				}
				else if(st.equals("exitServer"))
				{
					MainActivity.logger.log(Level.WARNING, "SetData state exitServer ");
					roleState = RoleState.exitServer;
				}
				else
				{
					// An unrecognised state string falls back to enterServer instead of keeping
					// the previous state.
					MainActivity.logger.log(Level.WARNING, "SetData state null  enterServer ");
					roleState = RoleState.enterServer;
				}
				
			}
			else
			{
				MainActivity.logger.log(Level.WARNING, "json.has(\"state\") == false ");
			}			
		}
		catch (JSONException e)
		{
            e.printStackTrace();
            MainActivity.logger.log(Level.WARNING, "UseInfo.SetData() read json error: " + e.getMessage());
            MainActivity.logger.log(Level.WARNING, "UseInfo.SetData() read json = " + sdata);
		}
		
		MainActivity.logger.log(Level.WARNING, "SetData 3333 ");
	}
	
	public HashMap<String, String> GetData()
	{
		
		HashMap<String, String> data = new HashMap<String, String>();
		 
		// Each enum value is sent as a type string of the same name.
		if(roleState == RoleState.enterServer)
		{
			data.put("type", "enterServer");			//事件类型
		}
		else if(roleState == RoleState.levelUp)		
		{
			data.put("type", "levelUp");			//事件类型
		}
		else if(roleState == RoleState.createRole)
		{
			data.put("type", "createRole");			//事件类型
		}
		else if(roleState == RoleState.exitServer)
		{
			data.put("type", "exitServer");			//事件类型
		}

		data.put("zoneid", zoneid);								//区服ID
		data.put("zonename", zonename);							//区服名字
		data.put("roleid", roleid);								//角色id
		data.put("rolename", rolename);							//角色名字
			
		data.put("professionid", professionid);					//职业ID
		data.put("profession", profession);						//职业名字
		data.put("gender", gender);								//性别
		data.put("rolelevel", rolelevel);						//角色等级
		data.put("power", power);								//角色战力
		data.put("vip", vip);									//角色VIP
		
		// The lists travel as their JSON text inside the flat string map.
		data.put("balance", balancelist.toString());			//货币列表
		
		data.put("partyid", partyid);							//公会ID
		data.put("partyname", partyname);						//公会名字
		
		data.put("partyroleid", partyroleid);					//角色公会ID
		data.put("partyrolename", partyrolename);				//角色公会名字
		
		data.put("friendlist", friendlist.toString());			//好友列表

		return data;
	}

	public String GetJsonData()
	{
		return "{'zoneId':'" + zoneid + "','roleId':'" + escapeText(roleid) + "','roleName':'"+ escapeText(rolename) + "','roleLevel':'"+ escapeText(rolelevel) + "','zoneName':'" + zonename + "','roleCTime':'" + escapeText(createtime) + "'}";
	}

	/**
	 * Escapes text for a quoted JSON string, so that a quote of either kind or a backslash in it
	 * can't end the string.
	 */
	static String escapeText(String text)
	{
		return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\u0027");
	}
	
	enum RoleState
	{
		enterServer,
		levelUp,
		createRole,
		exitServer,
	}

	/**
	 * Starts as enterServer, so GetData reports enterServer until a state has been parsed.
	 */
	public RoleState roleState = RoleState.enterServer;
}
