// Server stand-in (test code): part of a small local replacement of the library's own server, which can't be had here.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the server stand-in ({@link StandInServer}), not the real account server: phone logins.
 * A phone number is an account of {@link LoginServices} under that number; a login here opens its
 * session there and adds a ticket that the phone can log in with later.
 * - auth.captcha.sendSmsCode: "sends" a 6-digit code to the number, which a test reads with
 *   {@link #sentCode} (160 for a number that is not 11 digits starting with 1);
 * - ucid.user.smsCodeLogin: the number and the code sent to it (161 wrong code);
 * - auth.captcha.getUpSmsCode: a text for the device to send to an operator's number
 *   (targetNumber by operator id 1..3) and the key to ask about it;
 * - ucid.user.upSmsCodeLogin: logs in the number the text came from once a test has told this
 *   server it arrived ({@link #upSmsArrived}); 2 while it hasn't, 10 for an unknown key;
 * - ucid.user.ticketLogin: the number and a ticket issued to it (140 otherwise).
 */
public class PhoneServices {

	private final LoginServices login;
	private final Random random = new Random();
	/** mobile -> the code sent last */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** verifyKey -> up SMS text */
	private final Map<String, String> upSms = new HashMap<String, String>();
	/** up SMS text -> the number it came from */
	private final Map<String, String> arrived = new HashMap<String, String>();
	/** ticket -> mobile */
	private final Map<String, String> tickets = new HashMap<String, String>();

	PhoneServices(LoginServices login) {
		this.login = login;
	}

	/** The code sent last to the number, or null */
	public synchronized String sentCode(String mobile) {
		return codes.get(mobile);
	}

	/** The operator got this text from the number */
	public synchronized void upSmsArrived(String mobile, String text) {
		arrived.put(text, mobile);
	}

	/** The whole reply for the services above; null for any other service */
	synchronized JSONObject answer(String service, JSONObject data) throws JSONException {
		if (data == null) {
			data = new JSONObject();
		}
		String mobile = data.optString("mobile");
		if ("auth.captcha.sendSmsCode".equals(service)) {
			if (!mobile.matches("1\\d{10}")) {
				return LoginServices.reply(160, "手机号码格式不正确", null);
			}
			codes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
			return LoginServices.reply(1, "", new JSONObject());
		} else if ("ucid.user.smsCodeLogin".equals(service)) {
			String code = codes.get(mobile);
			if (code == null || !code.equals(data.optString("smsCode"))) {
				return LoginServices.reply(161, "验证码错误", null);
			}
			codes.remove(mobile);
			return LoginServices.reply(1, "", session(mobile));
		} else if ("auth.captcha.getUpSmsCode".equals(service)) {
			String key = UUID.randomUUID().toString();
			String text = "UC" + (100000 + random.nextInt(900000));
			upSms.put(key, text);
			JSONObject numbers = new JSONObject().put("1", "1069000001").put("2", "1069000002").put("3", "1069000003");
			return LoginServices.reply(1, "", new JSONObject().put("smsContent", text).put("verifyKey", key).put("targetNumber", numbers));
		} else if ("ucid.user.upSmsCodeLogin".equals(service)) {
			String text = upSms.get(data.optString("verifyKey"));
			if (text == null || !text.equals(data.optString("smsContent"))) {
				return LoginServices.reply(10, "校验失败", null);
			}
			if (!arrived.containsKey(text)) {
				return LoginServices.reply(2, "未收到短信", null);
			}
			upSms.remove(data.optString("verifyKey"));
			return LoginServices.reply(1, "", session(arrived.remove(text)));
		} else if ("ucid.user.ticketLogin".equals(service)) {
			String account = data.optString("account");
			if (!account.equals(tickets.get(data.optString("ticket")))) {
				return LoginServices.reply(140, "ticket失效", null);
			}
			return LoginServices.reply(1, "", session(account));
		}
		return null;
	}

	/** A session of the number's account (made at its first login) with a new ticket */
	private JSONObject session(String mobile) throws JSONException {
		LoginServices.Account account = login.find(mobile);
		if (account == null) {
			account = login.addAccount(mobile, UUID.randomUUID().toString());
			account.randomPassword = true;
		}
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, mobile);
		return login.session(account).put("ticket", ticket).put("mobile", mobile).put("nickName", mobile);
	}
}
