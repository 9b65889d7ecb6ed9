package cn.uc.gamesdk.lib.protocol.params;

import org.json.JSONObject;

/**
 * 请求参数基类：每个请求参数对象把自己写成 JSON，作为请求体的 data 部分发送
 */
public abstract class JsonParams {

	public abstract JSONObject toJson();
}
