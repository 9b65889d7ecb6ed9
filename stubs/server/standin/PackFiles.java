// Server stand-in (test code): part of a small local replacement of the library's own server, which can't be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the server stand-in (see {@link StandInServer}): the resource packages and patches a test
 * gave it, the pack.url.get answer for them and their download by GET /pack/&lt;name&gt;.
 * pack.url.get gets {"type":2,"isAll":0|1,"info":{"currVer":"..","destVer":".."}} and answers the
 * patch currVer -> destVer when it has one, else (with isAll) the package destVer (default: the
 * newest), with updType 2 (patch) or 1 (package), the file's url, size, headMd5 (MD5 of its first
 * 10 KB), tailCrc (CRC32 of its last 10 KB, hex) and httpsUrl (here the same url: no TLS here).
 * currVer = destVer answers no url (nothing to download).
 */
public class PackFiles implements HttpHandler {

	/** the client asks for hashSize 10 (KB) */
	private static final int HASH_BYTES = 10 * 1024;

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int newest = -1;

	/** @return the path this server serves it under */
	public synchronized String addPackage(int version, byte[] data) {
		newest = Math.max(newest, version);
		return add("res-" + version + ".apk", data);
	}

	/** @return the path this server serves it under */
	public synchronized String addPatch(int fromVersion, int toVersion, byte[] data) {
		return add("res-" + fromVersion + "-" + toVersion + ".patch", data);
	}

	private String add(String name, byte[] data) {
		files.put(name, data);
		return "/pack/" + name;
	}

	synchronized JSONObject urlGet(JSONObject data, String serverUrl) throws JSONException {
		JSONObject info = data.getJSONObject("info");
		int current = info.optInt("currVer", -1);
		int dest = info.optInt("destVer", newest);
		JSONObject result = new JSONObject();
		if (current == dest) {
			return result;
		}
		String name = "res-" + current + "-" + dest + ".patch";
		result.put("updType", 2);
		if (!files.containsKey(name) && data.optInt("isAll") == 1) {
			name = "res-" + dest + ".apk";
			result.put("updType", 1);
		}
		byte[] file = files.get(name);
		if (file == null) {
			throw new IllegalArgumentException("no package for " + info);
		}
		int hashBytes = Math.min(HASH_BYTES, file.length);
		CRC32 crc = new CRC32();
		crc.update(file, file.length - hashBytes, hashBytes);
		result.put("url", serverUrl + "/pack/" + name);
		result.put("httpsUrl", serverUrl + "/pack/" + name);
		result.put("size", file.length);
		result.put("headMd5", md5(Arrays.copyOf(file, hashBytes)));
		result.put("tailCrc", Long.toHexString(crc.getValue()));
		return result;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] file;
		synchronized (this) {
			file = files.get(exchange.getRequestURI().getPath().substring("/pack/".length()));
		}
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length);
		OutputStream out = exchange.getResponseBody();
		out.write(file);
		out.close();
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
