// Server stand-in (test code): part of a small local replacement of the library's own server, which can't be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small local stand-in for the library's own server, which can't be had here.
 * It is not that server: it speaks the wire format of lib.net.ApiClient on 127.0.0.1
 * (POST {"service":..,"data":{..},"ve":..} -> {"code":int,"msg":str,"data":{..}}, code 1 = success)
 * and does the plain work of the services the library calls:
 * - system.config / system.configByKey: the packaged uc_systemConfig.json, every host url set to
 *   this server's address and securityKey set to the RSA public key it made at start (it keeps the
 *   private key for decryption) and a test's {@link #clientConfig} entries over its clientConfig;
 * - ucid.game.gameData: stores what it got;
 * - pack.url.get and the package/patch files it was given: {@link PackFiles};
 * - accounts, ucid.user.register/login/refreshLogin/ucidHistory and msg.notice.list:
 *   {@link LoginServices};
 * - password change, alpha codes, game account binding: {@link OwnAccountServices};
 * - third-party and channel sign-in, channel registration, Sogou feedback: {@link ChannelServices};
 * - SMS codes, phone, up-SMS and ticket logins: {@link #phone};
 * - VIP state and friends of the logged-in account: {@link #users};
 * - any other service: code 1, empty data.
 * Every request's data is kept per service ({@link #received}); {@link #failService} makes a service
 * answer an error code.
 */
public class StandInServer {

	private static final File SYSTEM_CONFIG = new File("src/main/assets/ucgamesdk/config/uc_systemConfig.json");

	private final HttpServer server;
	private final KeyPair keyPair;
	private final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> failures = new HashMap<String, Integer>();
	/** pack.url.get and the package and patch files (GET /pack/..) */
	public final PackFiles packFiles = new PackFiles();
	/** accounts, the login services and msg.notice.list */
	public final LoginServices login;
	/** third-party and channel sign-in, channel registration, Sogou feedback */
	private final ChannelServices channels;
	/** SMS codes, phone, up-SMS and ticket logins */
	public final PhoneServices phone;
	/** password change, alpha codes, game account binding */
	public final OwnAccountServices own;
	/** VIP state and friends of the logged-in account */
	public final UserServices users;
	/** Entries a test sets over the packaged config's clientConfig, e.g. switches */
	public final JSONObject clientConfig = new JSONObject();

	/** @param port 0 = any free port */
	public StandInServer(int port) throws IOException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keyPair = generator.generateKeyPair();
			login = new LoginServices(keyPair.getPrivate());
			own = new OwnAccountServices(login);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		channels = new ChannelServices(login, getUrl());
		phone = new PhoneServices(login);
		users = new UserServices(login);
		server.createContext("/pack/", packFiles);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = answer(readAll(exchange.getRequestBody())).toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The data objects this server got for the service, oldest first. */
	public synchronized List<JSONObject> received(String service) {
		List<JSONObject> list = received.get(service);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	/** From now on the service answers this code (and no data). */
	public synchronized void failService(String service, int code) {
		failures.put(service, code);
	}

	private synchronized JSONObject answer(String body) {
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(body);
			String service = request.getString("service");
			JSONObject data = request.optJSONObject("data");
			if (!received.containsKey(service)) {
				received.put(service, new ArrayList<JSONObject>());
			}
			received.get(service).add(data == null ? new JSONObject() : data);

			if (failures.containsKey(service)) {
				reply.put("code", failures.get(service));
				reply.put("msg", "error");
				return reply;
			}
			JSONObject handled = login.answer(service, data);
			handled = handled != null ? handled : channels.answer(service, data);
			handled = handled != null ? handled : own.answer(service, data);
			handled = handled != null ? handled : phone.answer(service, data);
			handled = handled != null ? handled : users.answer(service, data);
			if (handled != null) {
				return handled;
			}
			JSONObject result = new JSONObject();
			if ("system.config".equals(service)) {
				result = systemConfig();
			} else if ("pack.url.get".equals(service)) {
				result = packFiles.urlGet(data, getUrl());
			} else if ("system.configByKey".equals(service)) {
				JSONObject config = systemConfig();
				JSONObject from = config.optJSONObject("clientConfig");
				String key = data == null ? "" : data.optString("key");
				JSONObject part = new JSONObject();
				part.putOpt(key, (from != null && from.has(key) ? from : config).opt(key));
				result.put("clientConfig", part);
			}
			reply.put("code", 1);
			reply.put("msg", "");
			reply.put("data", result);
		} catch (Exception e) {
			reply = new JSONObject();
			try {
				reply.put("code", 10);
				reply.put("msg", "bad request: " + e);
			} catch (JSONException ignored) {
				// plain keys
			}
		}
		return reply;
	}

	private JSONObject systemConfig() throws IOException, JSONException {
		JSONObject config = new JSONObject(readAll(new FileInputStream(SYSTEM_CONFIG)));
		pointHostsHere(config);
		JSONObject clientConfig = config.optJSONObject("clientConfig");
		(clientConfig != null ? clientConfig : config).put("securityKey",
				Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
		for (Iterator<String> keys = this.clientConfig.keys(); keys.hasNext();) {
			String key = keys.next();
			(clientConfig != null ? clientConfig : config).put(key, this.clientConfig.get(key));
		}
		return config;
	}

	private void pointHostsHere(JSONObject config) throws JSONException {
		for (String name : new String[] {"host", "host_debug"}) {
			JSONArray hosts = config.optJSONArray(name);
			for (int i = 0; hosts != null && i < hosts.length(); i++) {
				hosts.getJSONObject(i).put("url", getUrl());
			}
		}
		JSONObject clientConfig = config.optJSONObject("clientConfig");
		if (clientConfig != null) {
			pointHostsHere(clientConfig);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
