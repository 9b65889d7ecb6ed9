/*
 * Turns a path under ucgamesdk/ui/ into a Drawable. An empty path gives null, and the name
 * roundShape gives a rounded rectangle drawn in code. Any other path is decoded from assets as a
 * plain bitmap, giving null when the asset is missing or cannot be decoded.
 */
package cn.uc.gamesdk.core.widget.res;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;

/**
 * 读取 SDK 自带的界面图片（assets 下 ucgamesdk/ui/ 目录）。.9.png 按普通图片读取，整张拉伸。
 */
public class DrawableLoader {
	private static final String TAG = "DrawableLoader";
	private static final String ASSET_DIR = "ucgamesdk/ui/";
	/** 不是图片，而是代码画的圆角底 */
	private static final String ROUND_SHAPE = "roundShape";

	/**
	 * @param assetPath 相对 ucgamesdk/ui/ 的路径，如 conf/tipsBackground.9.png；或 roundShape
	 * @return 图片，路径为空或读不到时为 null
	 */
	public static Drawable load(String assetPath) {
		if (assetPath == null || assetPath.length() == 0) {
			return null;
		}
		// A new GradientDrawable is built on each call, so one caller's changes never affect
		// another's.
		if (ROUND_SHAPE.equals(assetPath)) {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(0x33ffffff);
			shape.setCornerRadius(20);
			return shape;
		}
		InputStream in = null;
		try {
			in = ToastUtil.openAsset(ASSET_DIR + assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode. That null is passed on rather
			// than raised as an exception.
			return bitmap == null ? null : new BitmapDrawable(SdkGlobals.context.getResources(), bitmap);
		} catch (IOException e) {
			SdkLogger.warn(TAG, "load", "读取图片失败: " + assetPath);
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}
}
