/*
 * Pins the JSON shapes ServiceResultConverter produces. toWrapSuccessResult puts data under
 * success, data and msg, and a null argument instead gives success with code 1. toSuccessResult
 * uses a JSON object as the message text unchanged. The error helpers build success false with a
 * Method=…,Error=… or Service=…,Action=… not found message. Every result has status OK, errors
 * included, so a page tells failure only from the success field.
 */
package cn.uc.gamesdk.core.bridge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.core.bridge.api.ServiceResult;

/**
 * 桥接服务结果的成功与失败格式。
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceResultConverterTest {

	@Test
	public void successWrapsDataForThePageAndRawJsonPassesUnchanged() throws Exception {
		JSONObject data = new JSONObject().put("orderId", "o1");

		ServiceResult wrapped = ServiceResultConverter.toWrapSuccessResult(data);

		assertEquals(ServiceResult.Status.OK.ordinal(), wrapped.getStatus());
		JSONObject msg = new JSONObject(wrapped.getMessage());
		assertTrue(msg.getBoolean("success"));
		assertEquals("o1", msg.getJSONObject("data").getString("orderId"));
		assertEquals("", msg.getString("msg"));
		// A wrapped success carries an empty msg and no code.
		assertFalse(msg.has("code"));

		JSONObject raw = new JSONObject().put("code", 5).put("msg", "m");
		// toSuccessResult adds nothing: its message equals the object's toString.
		assertEquals(raw.toString(), ServiceResultConverter.toSuccessResult(raw).getMessage());
	}

	@Test
	public void successWithoutDataIsTheDefaultJsonWithCodeOne() throws Exception {
		JSONObject msg = new JSONObject(ServiceResultConverter.toWrapSuccessResult(null).getMessage());

		assertTrue(msg.getBoolean("success"));
		assertEquals(1, msg.getInt("code"));
		assertFalse(msg.has("data"));
		assertFalse(msg.has("msg"));
	}

	@Test
	public void errorsAreOkResultsWithSuccessFalseAndTheirMessageText() throws Exception {
		ServiceResult error = ServiceResultConverter.toErrorResult("pay", new Exception("boom"));
		assertEquals(ServiceResult.Status.OK.ordinal(), error.getStatus());
		JSONObject msg = new JSONObject(error.getMessage());
		assertFalse(msg.getBoolean("success"));
		assertEquals("Method=pay,Error=boom", msg.getString("msg"));
		assertFalse(msg.has("code"));

		// toErrorResultStr returns the same JSON as a plain string, with no ServiceResult around
		// it.
		JSONObject str = new JSONObject(ServiceResultConverter.toErrorResultStr("pay", new Exception("boom")));
		assertEquals("Method=pay,Error=boom", str.getString("msg"));

		JSONObject notFound = new JSONObject(ServiceResultConverter.toActionNotFoundResult("pay", "x").getMessage());
		// The not-found message names the service first, then the action.
		assertEquals("Service=pay,Action=x not found", notFound.getString("msg"));
	}
}
