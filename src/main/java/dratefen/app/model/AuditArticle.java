/*
 * Parses an article waiting for review from JSON. Only id is read unconditionally; content, tag
 * and image are read only when present and not null. Any parsing error is swallowed, leaving the
 * fields read so far.
 */
package dratefen.app.model;

import dratefen.app.exception.DratefenException;

import java.io.Serializable;

import org.json.JSONObject;

public class AuditArticle implements Serializable {

	public String id;
	public String content;
	public String image;
	public String tag;

	private static final long serialVersionUID = -2938880306228013110L;

	public AuditArticle(JSONObject rdata) throws DratefenException {
		try {
			id = rdata.getString("id");
			if(!rdata.isNull("content")) {
				content = rdata.getString("content");
			}
			if(!rdata.isNull("tag")) {
				//tag
				tag = rdata.getString("tag");
			}
			if(!rdata.isNull("image")) {
				//图片
				image = rdata.getString("image");
			}
		} catch (Exception e) {

		}

	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())

		{
			return false;
		}

		// Equality rests on id alone, matching the constant hashCode below.
		return id == null ? ((AuditArticle) o).id == null : id.equals(((AuditArticle) o).id);
	}

	@Override
	public int hashCode() {
		return 31;
	}
}
