/*
 * Holds one image variant's width, height and byte size, with a value-based equals and hashCode.
 * It can also be written as a JSON array in the order width, height, size.
 */
package dratefen.app.model;

import java.io.Serializable;

import org.json.JSONArray;

public class ImageSize implements Serializable {
	private int width = 0;
	private int height = 0;
	private int size = 0;
	
	public static final JSONArray toJsonArray(ImageSize imageSize) {
		JSONArray array = new JSONArray();
		array.put(imageSize.width);
		array.put(imageSize.height);
		array.put(imageSize.size);
		return array;
		
	}

	@Override
	public String toString() {
		// For example, width 2, height 3 and size 4 print as [2,3,4].
		return String.format("[%s,%s,%s]", width, height, size);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageSize)) {
			return false;
		}
		ImageSize other = (ImageSize) o;
		return width == other.width && height == other.height && size == other.size;
	}

	@Override
	public int hashCode() {
		// For example, width 2, height 3 and size 4 give (2*31+3)*31+4 = 2019.
		return (width * 31 + height) * 31 + size;
	}

}
