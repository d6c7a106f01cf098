/*
 * Lets a caller ask whether a shutdown has been triggered.
 */
package unnamed;

public interface ShutdownCheck {
	public boolean isShutdownTriggered();
}
