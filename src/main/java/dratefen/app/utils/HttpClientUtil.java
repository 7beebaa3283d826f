/*
 * Sends HTTP requests through Apache HttpClient and returns the response bodies as strings. GETs
 * go from get through request to fetchUrl, which opens a new DefaultHttpClient for each call.
 * POSTs go from post to the static postData, which form-encodes a map as UTF-8. addTrack runs a
 * GET on its own thread and drops the result, so its callers never wait for the request.
 */
package dratefen.app.utils;


import dratefen.app.exception.DratefenException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class HttpClientUtil
{
  private int counter = 1;
  private static HttpClientUtil sInstance = null;

  /**
   * Creates the shared instance on the first call and returns that same instance afterwards.
   */
  public static HttpClientUtil getInstance()
  {
    if (sInstance == null)
      sInstance = new HttpClientUtil();
    return sInstance;
  }

  /**
   * Failures, including DratefenException, are only printed on the background thread and never
   * reach the caller.
   */
  public static void addTrack(final String url)
  {
    CommonUtil.logDebug("HttpClient", "-----------tk:" + url);
    new Thread("jokebox-addtrack") {
      @Override
      public final void run() {
        try {
          HttpClientUtil.getInstance().get(url);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    .start();
  }

  public static String postData(String host, Map<String, ?> map) throws
    DratefenException {
    CommonUtil.logDebug("HttpClient", "----------postData to:"+host);
    List<NameValuePair> nameValues = new LinkedList<NameValuePair>();
    // 添加一些参数
    Iterator iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      // Keys are cast to String, so the map is expected to have String keys.
      Map.Entry<String, Object> entry = (Map.Entry) iter.next();
      CommonUtil.logDebug("HttpClient",entry.toString());
      // A null value is sent as an empty field, e.g. {"id": null} posts "id=".
      if (entry.getValue() == null) {
        nameValues.add(new BasicNameValuePair(entry.getKey(), ""));
      } else {
        nameValues.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
      }
    }
    // 实例化HTTP方法
    try {
      HttpPost postMethod = new HttpPost(host);
      postMethod.setEntity(new UrlEncodedFormEntity(nameValues, "utf-8"));
      HttpResponse response = new DefaultHttpClient().execute(postMethod);

      // The status code is only logged; the body is returned for any status, including error
      // statuses.
      CommonUtil.logDebug("HttpClient","resCode = " + response.getStatusLine().getStatusCode()); // 获取响应码

      String result = EntityUtils.toString(response.getEntity(), "utf-8");
      CommonUtil.logDebug("HttpClient","result = " + result); // 获取服务器响应内容

      return result;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      // The DratefenException carries only the exception class name; the cause is printed here.
      throw new DratefenException("UnsupportedEncodingException");
    } catch (ClientProtocolException e) {
      e.printStackTrace();
      throw new DratefenException("ClientProtocolException");
    } catch (IOException e) {
      e.printStackTrace();
      throw new DratefenException("IOException");
    }
  }

  /**
   * Returns the body decoded with EntityUtils' default charset, or null if the request fails with
   * an IOException.
   */
  private static String fetchUrl(String url) {
    String responseEntity = null;

    try {
      HttpClient client = new DefaultHttpClient();
      HttpGet getMethod = new HttpGet(url);
      HttpResponse response = client.execute(getMethod);

      responseEntity = EntityUtils.toString(response.getEntity());
    } catch (IOException e) {
      e.printStackTrace();
    }

    return responseEntity;
  }

  // Always fetches with GET; on an unexpected exception the method name is returned.
  private String request(String url, Map<String, Object> params) throws
    DratefenException {
    String result = "GET";
    if ((params != null) && (params.size() > 0)) {
      result = "POST";
    }

    try {
      result = fetchUrl(url);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public final String post(String url, Map<String, Object> map)
    throws DratefenException
  {
    CommonUtil.logDebugCaller("------post to:" + url);
    return postData(url, map);
  }

  public final String get(String url)
    throws DratefenException
  {
    CommonUtil.logDebugCaller("----get:" + url);
    // Passing null params keeps request's default label at "GET"; the fetched body, or null,
    // replaces it.
    return request(url, null);
  }
}
