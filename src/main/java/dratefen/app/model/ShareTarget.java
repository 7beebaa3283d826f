/*
 * Holds a share type and target and prints them, together with a uid that starts empty, as a
 * JSON-style object string.
 */
package dratefen.app.model;

public final class ShareTarget {
	private String uid = "";
	private String type;
	private String target;
	
	public ShareTarget(String type, String target) {
		this.type = type;
		this.target = target;
	}
	
	@Override
	public final String toString(){
		// Values are concatenated directly into quotes, so a null type prints as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"uid\":\""+uid+"\"");
		sb.append(",\"type\":\""+type+"\"");
		sb.append(",\"target\":\""+target+"\"");		
		sb.append("}");
		return sb.toString();
	}
}
