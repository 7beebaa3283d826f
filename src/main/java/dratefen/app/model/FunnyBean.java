/*
 * Serializable base for feed items, holding the id and image address.
 */
package dratefen.app.model;

import java.io.Serializable;

public class FunnyBean implements Serializable {
	private static final long serialVersionUID = -2938880306228013119L;
	public String id;
	public String imgurl;
}
