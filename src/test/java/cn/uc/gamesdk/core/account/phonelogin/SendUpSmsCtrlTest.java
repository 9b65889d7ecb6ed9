/*
 * Tests SendUpSmsCtrl's operator config and its choice of up-SMS target. readLocalOperatorConfig
 * returns the packaged three-entry list until writeOperatorConfig saves a file; after that the
 * saved list is read, and each write replaces the last. sendUpSms sends to the targetNumber entry
 * whose key matches the SIM operator's configured operator. setUp points SdkGlobals.context at the
 * application, and tearDown deletes the saved file so no test sees another's write.
 */
package cn.uc.gamesdk.core.account.phonelogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.uc.gamesdk.lib.common.SdkGlobals;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendUpSmsCtrlTest {

	@Before
	public void setUp() {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// the saved file's path is fixed when the class loads; remove it so the packaged config is read again
		Field f = SendUpSmsCtrl.class.getDeclaredField("configFilePath");
		f.setAccessible(true);
		// configFilePath is static, hence get(null).
		new File((String) f.get(null)).delete();
	}

	@Test
	public void readsPackagedOperatorConfig() throws Exception {
		JSONArray configs = SendUpSmsCtrl.readLocalOperatorConfig();
		assertEquals(3, configs.length());
		// The first packaged entry is operator 1 with code 46000 first in its list.
		assertEquals(1, configs.getJSONObject(0).getInt("operator"));
		assertEquals("46000", configs.getJSONObject(0).getJSONArray("code").getString(0));
	}

	@Test
	public void writtenConfigIsReadBackInsteadOfPackagedOne() throws Exception {
		SendUpSmsCtrl.writeOperatorConfig(new JSONArray("[{\"operator\":9,\"code\":[\"99901\"]}]"));
		// The second write replaces the first, so only the entry with operator 4 is read back.
		SendUpSmsCtrl.writeOperatorConfig(new JSONArray("[{\"operator\":4,\"code\":[\"46020\"]}]"));
		JSONArray configs = SendUpSmsCtrl.readLocalOperatorConfig();
		assertEquals(1, configs.length());
		assertEquals(4, configs.getJSONObject(0).getInt("operator"));
	}

	@Test
	public void upSmsGoesToTheNumberOfTheSimOperator() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator("46006");
		// operatorConfigs is filled by hand from the packaged list, since nothing else loads it
		// here.
		SendUpSmsCtrl.operatorConfigs = SendUpSmsCtrl.readLocalOperatorConfig();

		SendUpSmsCtrl.sendUpSms(new UpSmsCode(new JSONObject(
				"{\"smsContent\":\"code123\",\"targetNumber\":{\"1\":\"1065001\",\"2\":\"1065002\"}}")));
		// SIM operator 46006 falls under operator 2 in the packaged list, so the number under key
		// "2" is the destination.
		assertEquals("1065002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}
}
