package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.core.view.ApplicationWatcher;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.net.CacheManager;
import cn.uc.gamesdk.lib.request.AliyunRequest;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The game and its loader under Robolectric: starts the server stand-in on the port the packaged
 * system config names, registers the real CoreDispatcher, starts {@link HostActivity} when the
 * library asks for an activity (callback type 0), checks the game's own accounts (callback type 1),
 * calls commands as the game does and keeps the answers of the game's listeners ("Command code
 * data", oldest first).
 */
public class GameHost {

	/** The port of uc_systemConfig.json's hosts */
	public static final int PORT = 18080;
	/**
	 * Shared by await, waitFor and the join of the sync thread, so no single wait lasts past 15
	 * seconds.
	 */
	private static final long TIMEOUT_MS = 15000;

	public final StandInServer server;
	/**
	 * HostActivity reaches the dispatcher through CoreDispatcher.getInstance(), not through this
	 * field.
	 */
	public final CoreDispatcher dispatcher = new CoreDispatcher();
	/** The game's own activity, handed to every command */
	public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Both the listener callback and await lock on this list itself.
	 */
	public final List<String> answers = new ArrayList<String>();
	/** The game's own accounts (name -> password), which it checks when the library asks (callback 1) */
	public final Map<String, String> gameAccounts = new HashMap<String, String>();
	/**
	 * Set only from a runnable posted to the main looper, so it stays null until the looper is
	 * idled after the library asks for an activity; each new request replaces it.
	 */
	private HostActivity sdkActivity;

	public GameHost() throws IOException, InterruptedException {
		// Reset before the server starts and the dispatcher registers, so no flag from an earlier
		// host is seen by this one.
		newProcess();
		server = startServer();
		// a new game process: nothing cached from an earlier one
		CacheManager.getInstance().getResponse("system.config", true);
		dispatcher.register(RuntimeEnvironment.getApplication(), "core_4.1.4", new SdkCallbackListener<Bundle, Bundle>() {
			@Override
			public Bundle callback(int type, Bundle data) {
				if (type == 1) {
					// the game checks its own account and answers with its own sid for it
					String password = gameAccounts.get(data.getString("gameAccount"));
					// An unknown account has a null password and a wrong password fails equals, so
					// both answer 102 with a null sid. A match answers 0 with a sid such as
					// game-sid-player1.
					boolean known = password != null && password.equals(data.getString("password"));
					Bundle result = new Bundle();
					result.putInt("loginResult", known ? 0 : 102);
					result.putString("sid", known ? "game-sid-" + data.getString("gameAccount") : null);
					return result;
				}
				if (type == 0) {
					// as startActivity does, the activity starts on the main thread whoever asks
					final Intent intent = data.getParcelable("intent");
					// Retargeted at HostActivity whatever class the intent named, so the library
					// always gets the loader's activity.
					intent.setClass(RuntimeEnvironment.getApplication(), HostActivity.class);
					// Posted, not run here: the activity is built only when the main looper is
					// idled, which call, await and waitFor all do.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							sdkActivity = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
						}
					});
				}
				// Every other type, and type 0 once its runnable is posted, answers null.
				return null;
			}
		}, new HashMap<Commands, IDispatcher>());
	}

	private static StandInServer startServer() throws IOException, InterruptedException {
		// another build on this machine may hold the port for a while
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				// A taken port is retried every 200 ms for up to a minute, and then the last
				// BindException is rethrown; any other IOException leaves at once.
				return new StandInServer(PORT);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Calls the command with the game's activity; the listener's answers go to {@link #answers}. */
	public Bundle call(final Commands command, Bundle bundle) {
		// The sync thread is joined first, so the command sees the synced history rows.
		awaitHistorySync();
		// A null bundle becomes an empty one. Each answer is stored as, for example, "InitSdk 0
		// data", using the command of this call, even when the listener fires later for another
		// event.
		Bundle result = dispatcher.invoke(command, bundle == null ? new Bundle() : bundle, game, new UCCallbackListener<Object>() {
			@Override
			public void callback(int code, Object data) {
				synchronized (answers) {
					answers.add(command + " " + code + " " + data);
				}
			}
		});
		// Runs what the command posted to the main looper before its immediate result is returned.
		idle();
		return result;
	}

	/** Calls the command and waits for the SDK page it opens */
	public WebView openPage(Commands command, Bundle bundle) throws Exception {
		call(command, bundle);
		return waitForPage();
	}

	/** Waits for a shown SDK page and returns it */
	public WebView waitForPage() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findShown(WebView.class) != null;
			}
		});
		// Looked up again after the wait, so this is null if the timeout passed with no page
		// shown.
		return findShown(WebView.class);
	}

	/** The page's bridge call; an asynchronous one is answered through the script the page gets back */
	public JSONObject exec(final WebView page, String service, String action, String args) throws Exception {
		WebBridge bridge = (WebBridge) shadowOf(page).getJavascriptInterface(WebBridge.JS_INTERFACE_NAME);
		// A non-empty answer is the synchronous reply. An empty one means the reply comes later as
		// script evaluated on the page.
		String answer = bridge.exec(service, action, args, "c1");
		if (!answer.isEmpty()) {
			return new JSONObject(answer);
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(page).getLastEvaluatedJavascript() != null;
			}
		});
		String script = shadowOf(page).getLastEvaluatedJavascript();
		// Takes the JSON from the first '{' up to but not including the last ')'. For a script
		// such as cb("c1",{"code":0}) this gives {"code":0}. If either character is missing,
		// substring throws.
		return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf(')')));
	}

	/** The SDK activity the library got last, or null */
	public HostActivity sdkActivity() {
		return sdkActivity;
	}

	/** The first shown view of the type in the SDK activity, or null */
	public <T extends View> T findShown(Class<T> type) {
		// Searches from the decor view, so a view anywhere in the window counts; this is null
		// before any SDK activity exists.
		return sdkActivity == null ? null : find(sdkActivity.getWindow().getDecorView(), type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, with the parent before its children. isShown needs the view and all its
		// ancestors to be visible and attached, so hidden matches are skipped.
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		// The instanceof test in the loop condition keeps leaf views from being cast to ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the own-account login window, types the account and password and presses its login button. */
	public void typeLogin(String account, String password) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findShown(LoginLayout.class) != null;
			}
		});
		LoginLayout window = findShown(LoginLayout.class);
		// waitFor returns after the timeout either way, so a missing window is reported here and
		// not as a NullPointerException on the next line.
		if (window == null) {
			throw new AssertionError("no login window");
		}
		window.getAccountInputView().getEditText().setText(account);
		window.getPasswordInputView().getEditText().setText(password);
		// Both texts are set before the click, so the submit handler reads the typed values.
		window.getSubmitButton().performClick();
	}

	/**
	 * Makes the install's database (and syncs its login history) as the game's first Login does
	 * before any login; a test that logs in directly calls this first.
	 */
	public void createDatabase() {
		// Reading the history table is what creates the database here; idle then joins the sync it
		// starts and runs the posted work.
		ConfigManager.getUcidHistoryTable().getAll();
		idle();
	}

	/** Logs in as the login window does, saving the password, the database made first */
	public void login(String account, String password) {
		createDatabase();
		AliyunRequest request = new AliyunRequest();
		request.setAccount(account);
		request.setPassword(password);
		request.setSavePassword(true);
		// Any refusal ends the test with the account's name in the message.
		if (!LoginManager.login(request).isSuccess()) {
			throw new AssertionError("login of " + account + " refused");
		}
	}

	/** Runs what is due on the main looper. */
	public void idle() {
		// Joins the sync thread first, so its rows are written before the posted work runs.
		awaitHistorySync();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the history sync a fresh install starts in its own thread when it creates its
	 * database, so that a test sees the synced rows before its next step, not at any time.
	 */
	private static void awaitHistorySync() {
		// Only threads alive at this moment with exactly this name are joined, each for at most
		// TIMEOUT_MS.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("SyncUcidHistory".equals(thread.getName())) {
				try {
					thread.join(TIMEOUT_MS);
				} catch (InterruptedException e) {
					// Interruption becomes an unchecked failure, so callers need not declare it.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Idles the main looper until the answers hold one that starts with prefix; fails after the timeout. */
	public String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			idle();
			synchronized (answers) {
				for (String answer : answers) {
					// Every stored answer is scanned oldest first and none is ever removed. A
					// prefix therefore matches an answer that arrived long before, and awaiting
					// the same prefix twice returns the same answer. For example, "InitSdk"
					// matches "InitSdk 0 ..." whatever the code.
					if (answer.startsWith(prefix)) {
						return answer;
					}
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no answer " + prefix + " in " + answers);
	}

	/** Idles the main looper until the check holds or the timeout passes; returns the last check. */
	public boolean waitFor(Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			idle();
			// After the deadline the check is still called once more and its result returned, so
			// callers must test the return value. On success the check runs twice.
			if (check.call() || System.currentTimeMillis() > end) {
				return check.call();
			}
			Thread.sleep(20);
		}
	}

	/** InitSdk as the game calls it, for game 1001 on the given channel (null: none), and its answer */
	public void init(String channel) throws InterruptedException {
		Bundle bundle = new Bundle();
		bundle.putInt("gameId", 1001);
		// Without a channel no "channel" key is sent at all, not even an empty one.
		if (channel != null) {
			bundle.putString("channel", channel);
		}
		call(Commands.InitSdk, bundle);
		await("InitSdk 0");
	}

	/** The game leaves: ExitSdk closes the SDK's views, then the stand-in stops. */
	public void stop() {
		// A null listener, so ExitSdk's own answer is not stored.
		dispatcher.invoke(Commands.ExitSdk, new Bundle(), game, null);
		LoginManager.cancelRefreshTimer();
		idle();
		server.stop();
		// Reset on the way out as well as in the constructor, so the state is clean whether or not
		// another host follows.
		newProcess();
		// the next game's application gets its own activity watcher
		if (SdkGlobals.application != null) {
			// The watcher is a singleton. It is unregistered and its private started flag cleared
			// through reflection, so that it can start again with the next application.
			SdkGlobals.application.unregisterActivityLifecycleCallbacks(ApplicationWatcher.getInstance());
			SdkGlobals.application = null;
			try {
				Field started = ApplicationWatcher.class.getDeclaredField("started");
				started.setAccessible(true);
				started.setBoolean(ApplicationWatcher.getInstance(), false);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A game process starts and ends with no login, prompt, notice or channel state, and no
	 * dispatcher listening to the library
	 */
	private static void newProcess() {
		SdkGlobals.isLoggingIn = false;
		SdkGlobals.isPrompting = false;
		SdkGlobals.lastAccount = null;
		SdkGlobals.isAlphaTest = false;
		SdkGlobals.alphaAccount = null;
		SdkGlobals.loginFinished = false;
		SdkGlobals.loginNoticeShown = false;
		// The channel becomes the empty string, not null.
		SdkGlobals.channel = "";
		SdkGlobals.libCallbackListener = null;
	}
}
