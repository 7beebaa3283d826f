/*
 * Groups a small and a medium ImageSize, and serializes them as a JSON object whose keys s and m
 * map to [width,height,size] arrays.
 */
package dratefen.app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSizes implements Serializable {

	private ImageSize medium;
	private ImageSize small;

	@Override
	public String toString() {
		return String.format("s:%s, m:%s", small, medium);
	}

	public static JSONObject toJson(ImageSizes imageSizes) {
		// A null argument returns null, which Article.toJson then leaves out of its output.
		JSONObject jsonObject = null;
		if (imageSizes == null) {
			return jsonObject;
		} else {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("s", ImageSize.toJsonArray(imageSizes.small));
				jsonObject.put("m", ImageSize.toJsonArray(imageSizes.medium));
			} catch (JSONException e) {
			}
		}
		return jsonObject;
	}
}
