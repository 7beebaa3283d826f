/*
 * Replaces the four entities one after another, with &amp; last, so exactly one level is decoded:
 * "&amp;lt;" ends as "&lt;", not "<"; a null text throws NullPointerException.
 */
package dratefen.app.utils;

/**
 * Turns the HTML entities of server text (&lt; &gt; &quot; &amp;) back into plain characters.
 */
public final class HtmlUtil {
	public static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
