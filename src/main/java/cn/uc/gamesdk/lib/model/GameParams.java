/*
 * Immutable holder of the game id and its feature switches, both fixed at construction.
 * FeatureSwitch is a nested, equally immutable flag set that carries only whether switching
 * accounts is allowed.
 */
package cn.uc.gamesdk.lib.model;

/**
 * 游戏初始化时传入的参数。
 */
public class GameParams {

	private final int gameId;
	private final FeatureSwitch featureSwitch;

	public GameParams(int gameId, FeatureSwitch featureSwitch) {
		this.gameId = gameId;
		// The constructor does not check featureSwitch, so a null passed in is returned as is by
		// getFeatureSwitch.
		this.featureSwitch = featureSwitch;
	}

	public int getGameId() {
		return gameId;
	}

	public FeatureSwitch getFeatureSwitch() {
		return featureSwitch;
	}

	/**
	 * 游戏打开或关闭的功能。
	 */
	public static class FeatureSwitch {

		private final boolean enableUserChange;

		public FeatureSwitch(boolean enableUserChange) {
			this.enableUserChange = enableUserChange;
		}

		/**
		 * @return 是否允许切换账号
		 */
		public boolean isEnableUserChange() {
			return enableUserChange;
		}
	}
}
