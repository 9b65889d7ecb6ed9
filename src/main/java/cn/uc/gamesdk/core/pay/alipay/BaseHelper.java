/*
 * Parses a separated list of key=value pairs into a flat JSON object of string values.
 */
package cn.uc.gamesdk.core.pay.alipay;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝结果串的处理。
 */
public class BaseHelper {

	/**
	 * 把支付宝的结果串（如 resultStatus={9000};memo={};result={...}）转成 JSON，值外层的花括号去掉。
	 *
	 * @param src 结果串
	 * @param separator 各项之间的分隔符
	 */
	public static JSONObject string2JSON(String src, String separator) throws JSONException {
		JSONObject json = new JSONObject();
		// Pattern.quote makes the separator literal. Unquoted, "|" would be a regex alternation
		// and split between every character.
		for (String item : src.split(Pattern.quote(separator))) {
			int eq = item.indexOf('=');
			// Items with no '=' or with an empty key are skipped.
			if (eq <= 0) {
				continue;
			}
			// Splits at the first '=' only, so the value may itself contain '='. For example,
			// "resultStatus={9000}" gives key resultStatus and value "9000", still a string.
			String value = item.substring(eq + 1);
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			json.put(item.substring(0, eq).trim(), value);
		}
		return json;
	}
}
