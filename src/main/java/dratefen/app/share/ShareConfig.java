/*
 * Mutable holder for the authorization URL that DialogAuthorizeActivity loads; it starts empty.
 */
package dratefen.app.share;

public final class ShareConfig {

	public static String authorizeUrl = "";
}
