/*
 * Looks up a UI resource project by id and returns it only when its unpacked directory exists
 * under the app's private files directory.
 */
package cn.uc.gamesdk.core.resource;

import java.io.File;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.resource.project.RexProject;

/**
 * 界面资源工程：每个工程解压在 files/ucgamesdk/ui/ 下以其 id（分辨率）命名的目录中。
 */
public class ResourceManager {

	private static final String PROJECT_DIR = "ucgamesdk" + File.separator + "ui";

	/**
	 * @param projectId 工程 id
	 * @return 工程目录存在时返回该工程，否则为 null
	 */
	public static RexProject getProject(String projectId) {
		// A null or empty id returns null instead of resolving to the ui root directory itself.
		if (projectId == null || projectId.length() == 0) {
			return null;
		}
		File dir = new File(new File(SdkGlobals.context.getFilesDir(), PROJECT_DIR), projectId);
		// Only the directory's presence is checked, not its contents. An id of "480x800" maps to
		// files/ucgamesdk/ui/480x800.
		return dir.isDirectory() ? new RexProject(projectId) : null;
	}
}
