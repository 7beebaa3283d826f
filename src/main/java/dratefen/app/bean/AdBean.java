/*
 * Parses an ad description from a JSONObject into public fields. A field whose key is missing or
 * JSON null keeps its default value.
 */
package dratefen.app.bean;

import dratefen.app.model.FunnyBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBean extends FunnyBean
{
  public String title;
  public String type;
  public String targeturl;
  public String icon;
  public String targettype;
  
  public int lineNum;
  public String buttontitle;
  public String buttontheme;
  public int width;
  public int height;
  public long timestamp;
  /**
   * The JSON constructor never sets pos, lineNum or icon. Unless the key is present, pos stays 5,
   * nativeAdPos stays -1 and rating stays "1".
   */
  public int pos = 5;
  public int nativeAdPos=-1;
  
  public String rating ="1";
    
  public AdBean() {}
  
  public AdBean(JSONObject obj)
  {
    super();
    // One try block wraps every read, so a bad value stops all later reads. For
    // {"title":"x","width":"wide","height":50}, title is set, getInt on width throws and the
    // exception is only printed, and height and every later field keep their defaults.
    try{
    	if(!obj.isNull("id")) {
    	      // id and imgurl are inherited from FunnyBean.
    	      this.id = obj.getString("id");
    	    }
    	if(!obj.isNull("title")) {
    	      this.title = obj.getString("title");
    	    }
    	if(!obj.isNull("buttontitle")) {
  	      this.buttontitle = obj.getString("buttontitle");
    	} 
    	if(!obj.isNull("type")) {
  	      this.type = obj.getString("type");
    	} 
    	if(!obj.isNull("targeturl")) {
  	      this.targeturl = obj.getString("targeturl");
    	} 
    	if(!obj.isNull("imgurl")) {
  	      this.imgurl = obj.getString("imgurl");
    	}
    	if(!obj.isNull("timestamp")) {
  	      this.timestamp = obj.getLong("timestamp");
    	}
    	if(!obj.isNull("width")) {
  	      this.width = obj.getInt("width");
    	}
    	if(!obj.isNull("height")) {
  	      this.height = obj.getInt("height");
    	}
    	if(!obj.isNull("targettype")) {
  	      this.targettype = obj.getString("targettype");
    	}
    	if(!obj.isNull("buttontheme")) {
  	      this.buttontheme = obj.getString("buttontheme");
    	}
    	if(!obj.isNull("nativeAdPos")) {
	      this.nativeAdPos = obj.getInt("nativeAdPos");
    	}
    	if(!obj.isNull("rating")) {
    	      this.rating = obj.getString("rating");
      	}	
    } catch (JSONException e) {e.printStackTrace();}
  }
}
