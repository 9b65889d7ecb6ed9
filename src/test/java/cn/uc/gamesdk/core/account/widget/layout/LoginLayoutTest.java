/*
 * Builds LoginLayout, AccountInputHelper and RegisterLayout directly on a Robolectric activity,
 * using a hand-made config in place of the controller's. The tests check which controls are shown
 * and which listener each click reaches. Every listener made by listener(name) appends its name to
 * the shared clicks list, so a test checks the order of clicks with one toString comparison. setUp
 * sets SdkGlobals.context to the application before the activity is built.
 */
package cn.uc.gamesdk.core.account.widget.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.core.account.widget.phonelogin.WidgetCallback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;

@RunWith(RobolectricTestRunner.class)
public class LoginLayoutTest {
	private Activity activity;
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The parts of UCLoginLayoutCtrl's default config the layout reads, already resolved. */
	private UCLoginLayoutConfig config(boolean regButtonShown, boolean isSwitch) {
		UCLoginLayoutConfig config = new UCLoginLayoutConfig(-1, -1, 460, 430, "", "bg.9.png");
		config.titleConfig.text = "<img src='logo.png'/>&nbsp UC账号登录";
		config.usernameInputWidgetConf.height = 66;
		config.usernameInputWidgetConf.rightButtonConfig.bgNormalPath = "input_icon_Arrow.9.png";
		config.passwordInputWidgetConf.inputEditTextConfig.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
		config.passwordInputWidgetConf.rightButtonConfig.text = "忘记密码";
		// regButtonShown decides whether the one-key register button is visible. isSwitch decides
		// whether the third-party icons stay hidden until setAccountPage(false) switches the row,
		// as the first test shows.
		config.regButtonConfig.visibile = regButtonShown;
		config.regButtonConfig.text = "一键注册";
		config.loginButtonConfig.text = "登录";
		config.registerConfig.text = "快速注册";
		config.thirdPartyConfig.isSwitch = isSwitch;
		// The two arrows and the single icon all get named listeners, so a click on any of them
		// lands in clicks.
		config.thirdPartyConfig.addNextArrow("triangle_right.png", "triangle_right_press.png", listener("next"));
		config.thirdPartyConfig.addPrevArrow("triangle_left.png", "triangle_left_press.png", listener("prev"));
		config.thirdPartyConfig.addIcon("phone.png", listener("phone"));
		return config;
	}

	/**
	 * Each listener records its name in clicks in click order, and tests compare the list's
	 * toString, for example "[login, register, forget]".
	 */
	private View.OnClickListener listener(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(name);
			}
		};
	}

	private static <T extends View> T find(View root, Class<T> type, String text) {
		// Unlike the other test helpers, this one matches with contains, so the title is found by
		// part of its text even though that text also holds an image tag. When text is given, a
		// match that is not a TextView is skipped rather than cast.
		if (type.isInstance(root) && (text == null || (root instanceof TextView && ((TextView) root).getText().toString().contains(text)))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The third-party row holds the previous arrow, the caption, then the icons. */
	private static View phoneIcon(LoginLayout layout) {
		// The first ImageView found is the previous arrow, and child 2 of its row is the first
		// icon. The config adds only one icon, the phone icon.
		return ((ViewGroup) find(layout, ImageView.class, null).getParent()).getChildAt(2);
	}

	@Test
	public void historyLayoutShowsTheFormAndWiresItsControls() {
		// View type 60 with config(false, true): the one-key register button is hidden and the
		// icons sit behind the switch.
		LoginLayout layout = new LoginLayout(activity, 60, config(false, true));
		layout.setLoginButtonListener(listener("login"));
		layout.setRegisterListener(listener("register"));
		layout.setForgetPasswordListener(listener("forget"));
		activity.setContentView(layout);

		assertTrue(find(layout, TextView.class, "UC账号登录").isShown());
		assertTrue(find(layout, Button.class, "登录").isShown());
		assertFalse(find(layout, Button.class, "一键注册").isShown());
		layout.getAccountInputView().getEditText().setText(" alice ");
		layout.getPasswordInputView().getEditText().setText("secret1");
		// The account text comes back untrimmed, with its spaces kept.
		assertEquals(" alice ", layout.getAccountText());
		assertEquals("secret1", layout.getPasswordText());

		layout.getSubmitButton().performClick();
		find(layout, TextView.class, "快速注册").performClick();
		find(layout, Button.class, "忘记密码").performClick();
		// The submit button, the register link and the password field's right button each reach
		// their own listener, in the order they were clicked.
		assertEquals("[login, register, forget]", clicks.toString());

		// the switch row: the phone icon shows only on the third-party page, where the register link hides
		View phone = phoneIcon(layout);
		assertFalse(phone.isShown());
		layout.setAccountPage(false);
		assertTrue(phone.isShown());
		assertFalse(find(layout, TextView.class, "快速注册").isShown());
		phone.performClick();
		// After the icon's click, refreshState brings the row back to the state where the phone
		// icon is hidden.
		layout.refreshState();
		assertFalse(phone.isShown());
		// The index is 3 because login, register and forget were recorded before phone.
		assertEquals("phone", clicks.get(3));
	}

	@Test
	public void oneKeyLayoutPutsTheLoginListenerOnTheRegisterButton() {
		LoginLayout layout = new LoginLayout(activity, 61, config(true, false));
		// On this layout the register button carries the listener given to setLoginListener, and
		// the login button carries the one given to setLoginButtonListener.
		layout.setLoginListener(listener("phone login"));
		layout.setLoginButtonListener(listener("account login"));
		activity.setContentView(layout);

		find(layout, Button.class, "一键注册").performClick();
		find(layout, Button.class, "登录").performClick();
		assertEquals("[phone login, account login]", clicks.toString());
		// without the switch the icons show at once
		assertTrue(phoneIcon(layout).isShown());
	}

	@Test
	public void dropdownListsSavedAccountsAndHandsBackThePick() {
		// alice has the later login time (2000 against 1000), so she is listed first although bob
		// is inserted first.
		for (String name : new String[] { "bob", "alice" }) {
			AccountRecord record = new AccountRecord();
			record.setAccount(name);
			record.setLoginTime("alice".equals(name) ? 2000 : 1000);
			ConfigManager.getUcidHistoryTable().insert(record);
		}
		final List<Object> picked = new ArrayList<Object>();
		// The helper reports a pick through the callback as an event number and the picked
		// AccountRecord, and the test records both.
		AccountInputHelper helper = new AccountInputHelper(activity, 60, 0, new WidgetCallback<Integer>() {
			@Override
			public void onEvent(Integer event, Object data) {
				picked.add(event);
				picked.add(((AccountRecord) data).getAccount());
			}
		});

		// Opening the dropdown with "bob" checks bob's row, which is position 1 in the time-sorted
		// list.
		helper.showDropdown("bob");
		assertTrue(helper.dialogShown);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		// Clicking row 0 picks alice. Idling the main looper lets the callback run and the dialog
		// close, after which dialogShown is false.
		dialog.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1, alice]", picked.toString());
		assertFalse(helper.dialogShown);
	}

	@Test
	public void registerLayoutFillsTheSuggestedAccountAndShowsTheOptionOnlyWithAListener() {
		// View type 4 with a default RegisterLayoutConfig.
		RegisterLayout layout = new RegisterLayout(activity, 4, new RegisterLayoutConfig());
		layout.setSubmitListener(listener("register"));
		activity.setContentView(layout);

		layout.fillAccount("guest01", "pw1234");
		assertEquals("guest01", layout.getAccountField().getEditText().getText().toString());
		assertEquals("pw1234", layout.getPasswordField().getEditText().getText().toString());
		// The agreement option stays hidden until setOptionListener gives it a listener.
		assertFalse(find(layout, TextView.class, "用户协议").isShown());
		layout.setOptionListener(listener("agreement"));
		find(layout, TextView.class, "用户协议").performClick();
		find(layout, Button.class, "注册").performClick();
		assertEquals("[agreement, register]", clicks.toString());
	}
}
