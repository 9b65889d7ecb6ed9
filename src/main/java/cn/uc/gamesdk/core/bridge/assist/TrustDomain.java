/*
 * Checks whether a URL's host belongs to one of two domain lists, for pages or downloads, that
 * system config fills in. Matching ignores case and accepts the listed domain itself or any of its
 * subdomains.
 */
package cn.uc.gamesdk.core.bridge.assist;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 受信域名：页面域名与下载域名两张表，由系统配置填充。
 */
public class TrustDomain {

	/** 可打开页面的受信域名 */
	public static List<String> trustDomainList = new ArrayList<String>();
	/** 可下载资源的受信域名 */
	public static List<String> trustDownloadDomainList = new ArrayList<String>();

	/**
	 * url 的主机名等于表中某个域名，或是它的子域名时受信。
	 * 
	 * @param url
	 *            要检查的地址
	 * @param isDownload
	 *            true 查下载域名表，false 查页面域名表
	 */
	public static boolean isUrlFromTrustDomain(String url, boolean isDownload) {
		if (url == null) {
			return false;
		}
		// Input without a host, such as about:blank or a bare path, yields null and is rejected.
		String host = Uri.parse(url.trim()).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase();
		List<String> domains = isDownload ? trustDownloadDomainList : trustDomainList;
		for (String domain : domains) {
			String d = domain.toLowerCase();
			// The leading dot prevents partial matches: for listed example.com, pay.example.com
			// passes but badexample.com fails. An empty list rejects everything.
			if (host.equals(d) || host.endsWith("." + d)) {
				return true;
			}
		}
		return false;
	}
}
