/*
 * Generic request data. toJson first copies every key of data, then writes sid, key and debug, so
 * these three override any entries of the same name.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用请求参数：data 的各项加上 sid、key、debug(设置了的才发送)
 */
public class RequestParams extends JsonParams {

	private String sid;
	private String key;
	private Boolean debug;
	private JSONObject data;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (data != null) {
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String name = keys.next();
					json.put(name, data.get(name));
				}
			}
			// A null sid or key, or a debug that was never set, removes an entry of the same name
			// copied from data instead of keeping it. For example, data {"sid":"a"} with no setSid
			// sends no sid.
			json.put("sid", sid);
			json.put("key", key);
			json.put("debug", debug);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
