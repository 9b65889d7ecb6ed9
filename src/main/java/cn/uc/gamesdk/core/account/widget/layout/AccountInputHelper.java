/*
 * Saved-account picker for the login screen. showDropdown loads records from one of two tables,
 * chosen by screen type. It shows them in a single-choice dialog with the typed account
 * preselected. The chosen record is reported through the callback. dialogShown tracks whether the
 * dialog is up. For UC accounts, a long press deletes a record from storage and from the list
 * while the dialog stays open.
 */
package cn.uc.gamesdk.core.account.widget.layout;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import cn.uc.gamesdk.core.account.widget.phonelogin.WidgetCallback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.lib.entity.account.UcidRecord;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 登录界面账号输入行的下拉框：列出保存过的账号，选中后以事件 1 和所选记录回调。
 * 界面类型 300（渠道账号登录）列出该登录类型的 UcidRecord，其他类型列出 UC 账号的 AccountRecord，长按可删除。
 */
public class AccountInputHelper {
	private static final String TAG = "AccountInputHelper";
	private final Activity activity;
	private final int widgetType;
	private final int loginType;
	private final WidgetCallback<Integer> callback;
	/** 下拉框是否正在显示 */
	public boolean dialogShown = false;

	public AccountInputHelper(Activity activity, int widgetType, int loginType, WidgetCallback<Integer> callback) {
		this.activity = activity;
		this.widgetType = widgetType;
		this.loginType = loginType;
		this.callback = callback;
	}

	/**
	 * @param username 输入框中的账号，在列表中标为选中
	 */
	public void showDropdown(String username) {
		// records and names are filled together and stay index-aligned, so a list position maps
		// straight back to its record.
		final ArrayList<Object> records = new ArrayList<Object>();
		ArrayList<String> names = new ArrayList<String>();
		if (widgetType == 300) {
			for (UcidRecord record : ConfigManager.getUcidRecordTable().listByLoginType(loginType)) {
				records.add(record);
				names.add(record.getAccount());
			}
		} else {
			for (AccountRecord record : ConfigManager.getUcidHistoryTable().getAll()) {
				records.add(record);
				names.add(record.getAccount());
			}
		}
		// With no saved accounts nothing is shown, and dialogShown stays false.
		if (records.isEmpty()) {
			SdkLogger.debug(TAG, "showDropdown", "没有保存的账号");
			return;
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_single_choice, names);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(adapter,
				names.indexOf(username), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.onEvent(1, records.get(which));
					}
				}).create();
		// Cleared on every dismissal: a choice, the back key, or deleting the last record.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShown = false;
			}
		});
		dialogShown = true;
		dialog.show();
		// getListView is available only after show, so the long-press listener is attached here.
		if (widgetType != 300) {
			// 长按删除一条 UC 账号记录：事件 4 带删除的账号，再以事件 2 带剩余条数；
			// 删的是最近登录的账号或最后一条时为事件 3，不再载入它
			dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Removing the entry from records, the table and the adapter together keeps
					// positions aligned for the next long press.
					String account = ((AccountRecord) records.remove(position)).getAccount();
					ConfigManager.getUcidHistoryTable().delete(account);
					adapter.remove(account);
					if (records.isEmpty()) {
						dialog.dismiss();
					}
					// The match against the last logged-in account ignores case. For example,
					// deleting the only remaining record closes the dialog, fires event 3, then
					// event 2 with 0.
					callback.onEvent(records.isEmpty() || account.equalsIgnoreCase(SdkGlobals.lastAccount) ? 3 : 4, account);
					callback.onEvent(2, records.size());
					// Returning true consumes the long press, so it is not also handled as a
					// selection.
					return true;
				}
			});
		}
	}
}
