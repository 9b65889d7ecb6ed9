/*
 * Acts as the activity the library asks the loader for. When created, it hands itself and its
 * intent's "data" bundle to the dispatcher with ActivityCallback, and the library then sets a
 * listener through setListener. Each lifecycle and input event first runs Activity's own handling
 * and then sends a numbered message to that listener. Events that come before a listener is set
 * are dropped.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * The loader's part: the activity the library asks for through callback type 0. It hands itself
 * back with ActivityCallback and passes its events to the listener the library sets: 7 low memory,
 * 8 stop, 9 resume, 10 pause, 11 key down, 13 activity result.
 */
public class HostActivity extends Activity implements IActivityControl {

	private SdkCallbackListener<Boolean, Bundle> listener;

	@Override
	public void setListener(SdkCallbackListener<Boolean, Bundle> listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getBundleExtra gives null when the intent has no "data" extra, and that null is passed
		// on as it is.
		CoreDispatcher.getInstance().invoke(Commands.ActivityCallback, getIntent().getBundleExtra("data"), this, null);
	}

	private Boolean send(int type, Bundle bundle) {
		// Without a listener, every event answers FALSE.
		return listener != null ? listener.callback(type, bundle) : Boolean.FALSE;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		send(7, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		send(8, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		send(9, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		send(10, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Bundle bundle = new Bundle();
		bundle.putInt("keyCode", keyCode);
		bundle.putParcelable("keyEvent", event);
		// Only an explicit TRUE from the listener consumes the key; FALSE or null falls through to
		// Activity's own onKeyDown.
		return Boolean.TRUE.equals(send(11, bundle)) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putInt("resultCode", resultCode);
		bundle.putParcelable("data", data);
		// Sent after the superclass call, like the other events, with the result intent carried as
		// a parcelable.
		send(13, bundle);
	}
}
