/*
 * Holds an app's name, package name, version, icon and label. toString renders only the name,
 * package name and version, as JSON under the short keys n, p and vn.
 */
package dratefen.app.model;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo {
	public String name = "";
	public String packageName = "";
	private String versionName = "";
	  
	@Override
	public final String toString(){
		// If building the JSON throws, the plain name is returned instead.
		String result = name;
		JSONObject json = new JSONObject();
		try {			
			json.put("n", name);
			json.put("p", packageName);
			json.put("vn", versionName);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public Drawable icon;
	public String label = "";
}
