/*
 * Checks TrustDomain.isUrlFromTrustDomain against the two static lists it reads: trustDomainList
 * for ordinary URLs, and trustDownloadDomainList when the second argument is true. Both lists are
 * cleared and refilled first because they are shared static state.
 */
package cn.uc.gamesdk.core.bridge.assist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrustDomainTest {

	@Test
	public void hostOrSubdomainOfTheChosenListIsTrusted() {
		TrustDomain.trustDomainList.clear();
		TrustDomain.trustDomainList.add("Pay.Example");
		TrustDomain.trustDownloadDomainList.clear();
		TrustDomain.trustDownloadDomainList.add("cdn.example");

		// The stored entry is mixed case, yet lower- and upper-case hosts both match, and a
		// subdomain, port or path does not prevent the match.
		assertTrue(TrustDomain.isUrlFromTrustDomain("https://pay.example/order?id=1", false));
		assertTrue(TrustDomain.isUrlFromTrustDomain("http://m.PAY.example:8080/", false));
		// a name that only ends with the domain's text is another host
		assertFalse(TrustDomain.isUrlFromTrustDomain("http://evilpay.example/", false));
		assertFalse(TrustDomain.isUrlFromTrustDomain("http://pay.example.evil.test/", false));
		// each list answers only for its own kind
		assertFalse(TrustDomain.isUrlFromTrustDomain("http://cdn.example/a.zip", false));
		assertTrue(TrustDomain.isUrlFromTrustDomain("http://cdn.example/a.zip", true));
		// A bare host with no scheme and a null URL both answer false.
		assertFalse(TrustDomain.isUrlFromTrustDomain("pay.example", false));
		assertFalse(TrustDomain.isUrlFromTrustDomain(null, false));
	}
}
