package cn.uc.gamesdk.core.container;

/**
 * 窗口容器的控制约定。
 */
public class ContainerController {

	/**
	 * 由窗口容器实现；目前没有需要容器回应的事件。
	 */
	public interface Listener {
	}
}
