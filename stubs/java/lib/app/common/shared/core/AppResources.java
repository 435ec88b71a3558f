// Stand-in for lib.app.common.shared.core.AppResources, a library no registry serves.
package lib.app.common.shared.core;

/**
 * App-wide shared resources of the UI session.
 */
public class AppResources {

	/** Frees the shared resources the library held; this stand-in holds none, so there is nothing to free. */
	public static void release() {
	}
}
