/*
 * One notice sent by the server. Its identity, content and placement are fixed by the constructor.
 * The display scene, read state and show state are set afterwards and have no getters in this
 * class.
 */
package cn.uc.gamesdk.lib.model.notice;

/**
 * 服务端下发的一条公告。
 */
public class Notice {

	private String id;
	private int version;
	private int scene;
	private int displayScene;
	private int displayMode;
	private int readState;
	private int showState;
	private String title;
	private String content;

	/**
	 * displayScene, readState and showState start at 0 until their setters run.
	 */
	public Notice(String id, int version, int scene, int displayMode, String title, String content) {
		this.id = id;
		this.version = version;
		this.scene = scene;
		this.displayMode = displayMode;
		this.title = title;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * @return 公告的展示场景，如 501 登录前、502 登录后
	 */
	public int getScene() {
		return scene;
	}

	public void setDisplayScene(int displayScene) {
		this.displayScene = displayScene;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public void setShowState(int showState) {
		this.showState = showState;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
