/*
 * Public fields describe a widget's size, margins, padding and background. parseJson fills them by
 * reflection from JSON and recurses into fields that are themselves configs. resolutionAdapt then
 * scales the size-like ints from the 480 px design to the screen. Subclasses only add public
 * fields, and both passes pick them up automatically.
 */
package cn.uc.gamesdk.core.widget.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

import android.util.DisplayMetrics;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 控件配置的基类：大小、边距、背景。尺寸为像素，按短边 480 像素的屏幕设计，由 resolutionAdapt 换算到当前屏幕。
 * 宽高为 -1 时占满父控件，为 0 时随内容。
 */
public class BaseConfig {
	private static final String TAG = "BaseConfig";
	/** 设计稿屏幕的短边 */
	private static final float DESIGN_SHORT_SIDE = 480f;

	public int width;
	public int height;
	public int leftMargin;
	public int topMargin;
	public int rightMargin;
	public int bottomMargin;
	public int leftPadding;
	public int rightPadding;
	public String bgColor;
	public String bgNormalPath;
	public String bgFocusPath;

	/**
	 * 用 json 中同名的值覆盖 target 的字段，json 没有的字段保持原值；子配置按同样的方式逐层覆盖。
	 * 
	 * @return target，值的类型不对时为 null（此时 target 可能已被部分覆盖）
	 */
	public BaseConfig parseJson(JSONObject json, BaseConfig target) {
		try {
			// getFields returns public fields only, inherited ones included. Subclass fields are
			// therefore read without extra code, while non-public fields are never touched.
			for (Field field : target.getClass().getFields()) {
				String name = field.getName();
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || !json.has(name)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(target, json.getInt(name));
				} else if (type == boolean.class) {
					field.setBoolean(target, json.getBoolean(name));
				} else if (type == String.class) {
					field.set(target, json.getString(name));
				} else if (BaseConfig.class.isAssignableFrom(type)) {
					// An existing child config is updated in place. A missing one is created
					// through its no-arg constructor, which must be accessible.
					BaseConfig child = (BaseConfig) field.get(target);
					if (child == null) {
						child = (BaseConfig) type.newInstance();
						field.set(target, child);
					}
					if (parseJson(json.getJSONObject(name), child) == null) {
						return null;
					}
				}
			}
			return target;
		} catch (Exception e) {
			SdkLogger.error(TAG, "parseJson", "配置解析失败: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 把大小、边距、内边距和字号（包括各子配置的）按当前屏幕短边与设计稿的比例换算，正值才换算。
	 */
	public void resolutionAdapt() {
		DisplayMetrics dm = SdkGlobals.context.getResources().getDisplayMetrics();
		// Example: a 720x1280 screen gives a scale of 720 / 480 = 1.5, so a width of 100 becomes
		// 150.
		adapt(this, Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SHORT_SIDE);
	}

	private static void adapt(BaseConfig config, float scale) {
		try {
			for (Field field : config.getClass().getFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				// The name match is a case-insensitive suffix test. textSize, leftMargin and
				// iconPadding are scaled, while iconDirection and inputType are not.
				if (field.getType() == int.class && field.getName().matches("(?i).*(width|height|margin|padding|size)")) {
					int value = field.getInt(config);
					if (value > 0) {
						// Values of 0 or less, such as -1 for fill and 0 for wrap, are left alone.
						// A positive value never drops to 0: with scale 0.4, a value of 1 gives
						// max(1, 0) = 1.
						field.setInt(config, Math.max(1, Math.round(value * scale)));
					}
				} else if (BaseConfig.class.isAssignableFrom(field.getType()) && field.get(config) != null) {
					adapt((BaseConfig) field.get(config), scale);
				}
			}
		} catch (IllegalAccessException e) {
			SdkLogger.error(TAG, "resolutionAdapt", e.getMessage());
		}
	}
}
