/*
 * Holds a logged-in user's profile and token, and converts it to and from a JSON string. toString
 * writes the same keys the string constructor reads, so the output of one can be fed back into the
 * other.
 */
package dratefen.app.model;

import com.google.android.gms.plus.model.people.Person;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
	public String userId;
	public String userName;
	public String token;
	public String userIcon;
	public Integer id;
	public String state;
	public Person.Image userImage;
	private static final long serialVersionUID = -4959719821073754824L;
	public int a = 0;
	public String email = "";
	public String qq = "";
	public int t = 0;
	public int t_all = 0;
	public String wb = "";

	public UserInfo(String userInfoString) {
		// Keys are read in a fixed order, and the first missing one throws. Later fields then keep
		// their defaults, such as email "" or a 0.
		try {
			JSONObject jsonobject = new JSONObject(userInfoString);
			userId = jsonobject.getString("userId");
			userName = jsonobject.getString("userName");
			token = jsonobject.getString("token");
			userIcon = jsonobject.getString("userIcon");
			email = jsonobject.getString("email");
			wb = jsonobject.getString("wb");
			qq = jsonobject.getString("qq");
			state = jsonobject.getString("state");
			t_all = jsonobject.getInt("t_all");
			t = jsonobject.getInt("t");
			a = jsonobject.getInt("a");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves every field at its default, for example so callers can fill it in by hand.
	 */
	public UserInfo() {
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// A null string field is written as the quoted text "null", which the constructor reads
		// back as that literal text.
		sb.append("\"userId\":\"" + userId + "\"");
		sb.append(",\"userName\":\"" + userName + "\"");
		sb.append(",\"token\":\"" + token + "\"");
		sb.append(",\"userIcon\":\"" + userIcon + "\"");
		sb.append(",\"email\":\"" + email + "\"");
		sb.append(",\"wb\":\"" + wb + "\"");
		sb.append(",\"qq\":\"" + qq + "\"");
		sb.append(",\"state\":\"" + state + "\"");
		// The numeric fields are written without quotes, so getInt can read them back directly.
		sb.append(",\"t_all\":" + t_all);
		sb.append(",\"t\":" + t);
		sb.append(",\"a\":" + a);
		sb.append("}");
		return sb.toString();
	}
}
