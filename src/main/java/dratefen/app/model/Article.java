/*
 * Builds an article from a server JSON object, keeps its counters and vote state, and writes it
 * back to JSON for storage or sharing. The constructor fills the fields of the FunnyBean base
 * class (id, imgurl) as well as its own. The required keys are read first; the optional ones are
 * guarded by isNull. Two articles are equal when their ids match.
 */
package dratefen.app.model;

import dratefen.app.exception.DratefenException;
import dratefen.app.utils.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Article extends FunnyBean {

	public String user_id;
	public String content;
	public String image;
	public String sampleImage;
	public Integer random;
	public String tag;
	public int width;
	public int height;
	public int shares;
	public long published_at;
	public String state;
	public int isUp = 0;
	public int isDown = 0;
	public int lineNumber = 0;
	public int comment_count;
	public boolean allow_comment;
	public int vote_up;
	public int vote_down;
	public long created_at;
	public ImageSizes image_size;
	private static final long serialVersionUID = 4404089767624402954L;
	public String login;
	public boolean anonymous;
	public String user_icon;

	public final String getContent() {
		return content;
	}

	/**
	 * A missing required key (id, title, imgurl, width, height, timestamp) throws a JSONException
	 * that is caught and printed. Fields read before it keep their values, and every later field
	 * keeps its default, such as isUp 0 or tag null. The DratefenException in the signature is
	 * never thrown here.
	 */
	public Article(JSONObject rdata) throws DratefenException {
		try {
			id = rdata.getString("id");
			content = rdata.getString("title");
			image = rdata.getString("imgurl");
			// imgurl on the base class mirrors image, so code that sees only a FunnyBean still
			// gets the image address.
			imgurl = image;
			if (!rdata.isNull("imgsample")) {
				sampleImage = rdata.getString("imgsample");
			}
			width = rdata.getInt("width");
			height = rdata.getInt("height");
			// getInt limits the timestamp to the int range even though the field is a long.
			published_at = rdata.getInt("timestamp");

			// isNull is true both for an absent key and for a JSON null, so either case keeps the
			// default of 0.
			if (!rdata.isNull("isup")) {
				isUp = rdata.getInt("isup");
			}
			if (!rdata.isNull("isdown")) {
				isDown = rdata.getInt("isdown");
			}
			if (!rdata.isNull("shares")) {
				shares = rdata.getInt("shares");
			}
			if (!rdata.isNull("comments")) {
				comment_count = rdata.getInt("comments");
			}
			if (!rdata.isNull("up")) {
				vote_up = rdata.getInt("up");
			}
			if (!rdata.isNull("down")) {
				vote_down = rdata.getInt("down");
			}
			if (!rdata.isNull("tag")) {
				tag = rdata.getString("tag");
			}
			if (!rdata.isNull("state")) {
				state = rdata.getString("state");
			}
			if (!rdata.isNull("allow_comment")) {
				allow_comment = rdata.getBoolean("allow_comment");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs outside the try block, so random is set even when parsing stopped early.
		random = ShareUtil.randomNumber();
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject mJsonObject = new JSONObject();
		mJsonObject.put("id", this.id);
		mJsonObject.put("title", this.content);
		mJsonObject.put("comments", this.comment_count);
		mJsonObject.put("shares", this.shares);
		mJsonObject.put("timestamp", this.published_at);
		mJsonObject.put("up", this.vote_up);
		mJsonObject.put("down", this.vote_down);
		mJsonObject.put("isup", this.isUp);
		mJsonObject.put("isdown", this.isDown);
		mJsonObject.put("width", this.width);
		mJsonObject.put("height", this.height);
		mJsonObject.put("imgurl", this.image);
		mJsonObject.put("imgsample", this.sampleImage);
		// With a null image_size, ImageSizes.toJson returns null, and the Android JSONObject drops
		// the image_size key rather than storing a null. A null sampleImage is dropped the same
		// way.
		mJsonObject.put("image_size", ImageSizes.toJson(image_size));
		return mJsonObject;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Article article = (Article) o;

		// Only the id decides equality; a null id matches only another null id.
		if (id != null ? !id.equals(article.id) : article.id != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// The constant agrees with equals, because articles with equal ids always get the same
		// hash.
		return 31;
	}
}
