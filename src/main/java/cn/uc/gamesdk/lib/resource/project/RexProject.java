package cn.uc.gamesdk.lib.resource.project;

/**
 * 界面资源工程（皮肤包），按分辨率分目录存放
 */
public class RexProject {
	private final String resolution;

	/**
	 * @param resolution 该工程所用的分辨率目录名
	 */
	public RexProject(String resolution) {
		this.resolution = resolution;
	}

	public String getResolution() {
		return resolution;
	}
}
