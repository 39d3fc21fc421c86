/*
 * Performs blocking network calls and turns the replies into status codes, JSON, images or a
 * tagged SOAP result. Each method builds and releases its own connection or client, so nothing is
 * shared between calls. The two form-style senders join names and values with & and =, one into a
 * request body and one into the URL query, and the second cuts its reply by a fixed prefix and
 * suffix before JSON parsing.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil {
	/**
	 * Returns the HTTP status code without reading the reply body. values must be at least as long
	 * as params, or indexing throws ArrayIndexOutOfBoundsException; params {"a","b"} with values
	 * {"1","2"} give the body a=1&b=2.
	 */
	public static int post(String addre,String[] params,String[] values) throws Exception{
		StringBuffer param=new StringBuffer();
		int num=params.length;
		for(int i=0;i<num;i++){
			if(i!=0){
				param.append("&");
			}
			param.append(params[i]);
			param.append("=");
			param.append(values[i]);
		}
		// getBytes uses the platform default charset, and Content-Length is this byte count rather
		// than the character count.
		byte[] data=param.toString().getBytes();
		URL url=new URL(addre);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		// Only connecting is limited to 3000 ms; no read timeout is set.
		conn.setConnectTimeout(3000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", new Integer(data.length).toString());
		conn.setDoOutput(true);
		try {
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data);
			}
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}
	
	/**
	 * Sent as POST, but the fields go in the URL query and the request has no body. Values are
	 * URL-encoded as UTF-8 while names are not: params {"a","b"} with values {"1","x y"} yield
	 * ?a=1&b=x+y.
	 */
	public static JSONObject doPostData(String addre,String[] params,String[] values) throws Exception{
		StringBuffer param=new StringBuffer();
		int num=params.length;
		for(int i=0;i<num;i++){
			if(i!=0){
				param.append("&");
			}
			param.append(params[i]);
			param.append("=");
			param.append(URLEncoder.encode(values[i], "UTF-8"));
		}
		HttpClient client=new DefaultHttpClient();
		HttpPost request = new HttpPost(new URI(addre+"?"+param.toString()));
		try {
			HttpResponse response=client.execute(request);
			// Only status 200 is parsed; any other status throws, and a 200 without an entity
			// yields an empty JSONObject.
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				HttpEntity entity=response.getEntity();
				if(entity!=null){
					String out=EntityUtils.toString(entity);
					return getJSONObject(out);
					
				}else{
					return new JSONObject();
				}
			}else{
				throw new Exception("服务器错误");
			}
		} finally {
			// Runs on every path, since each call builds its own client.
			client.getConnectionManager().shutdown();
		}
		
	}
	
	/**
	 * Drops the first five characters and the last one before parsing: a 12-character reply keeps
	 * 7 after substring(5) and 6 after the second cut. Replies of five characters or fewer throw
	 * StringIndexOutOfBoundsException.
	 */
	private static JSONObject getJSONObject(String out) throws JSONException{
		String s=out.substring(5);
		return new JSONObject(s.substring(0, s.length()-1));
	}
	
	
	
	 /**
	  * Returns null when the URL is malformed, the request fails with an IOException, or
	  * BitmapFactory cannot decode the data; errors are only printed.
	  */
	 public static Bitmap getBitmap(String imageUrl){ 
         Bitmap mBitmap = null; 
         try {
         // 构造URL 
         URL url = new URL(imageUrl); 
         HttpURLConnection conn = (HttpURLConnection)url.openConnection(); 
          
         try (InputStream is = conn.getInputStream()) {
         mBitmap = BitmapFactory.decodeStream(is); 
         } finally {
         conn.disconnect();
         }
         } catch (MalformedURLException e) { 
                 e.printStackTrace(); 
            }catch (IOException e) { 
                 e.printStackTrace(); 
            }
             
         return mBitmap; 
      } 
	 /**
	  * Reads through URL.openStream, so no timeouts are set; "test.jpg" is only the source name
	  * given to createFromStream.
	  */
	 public static Drawable loadImageFromNetwork(String imageUrl) 
	 { 
	 Drawable drawable = null; 
	 try { 
	 try (InputStream is = new URL(imageUrl).openStream()) {
	 drawable = Drawable.createFromStream(is, "test.jpg"); 
	 }
	 } catch (IOException e) { 
	 // Returns null on failure. getMessage may be null, which would make Log.d throw.
	 Log.d("test", String.valueOf(e.getMessage())); 
	 } 
	
	 return drawable; 

	 } 
	 
	 
	/**
	 * 调用webservice接口【目前并不适合于所有的接口，只是针对返回的结果是自定义的json类型--即返回的字符串是json类型时调用】
	 * <strong>目前由于webservice双方的约定并未具体制定，回复结果统一是json字符串</strong>
	 * <strong>并在结果里加一个描述，表明此属性的具体值</strong>
	 * 
	 * @param nameSpace
	 *            命名空间
	 * @param methodName
	 *            调用的方法名称
	 * @param endPoint
	 *            ws地址
	 * @param soapAction
	 *            方法指定命名空间+/+方法，说明：如果提供了命名空间就必须设置此参数
	 *            <strong>.net的ws编写需要设置此参数</strong>
	 * @param paramMap
	 *            参数名与参数值
	 * @return
	 * @throws Exception
	 */
	public static JSONObject soapToWS(String nameSpace, String methodName,
			String endPoint, String soapAction, Map<String,String> paramMap)
			throws Exception {

		// Each map entry becomes one request property, in the map's iteration order.
		SoapObject request = new SoapObject(nameSpace, methodName);
		// 设置参数

		Iterator<Entry<String,String>> itr = paramMap.entrySet().iterator();
		
	    Entry<String,String> entry; 
	    
	    
		while (itr.hasNext()) {
			entry=itr.next();
			request.addProperty(entry.getKey(), entry.getValue());
		}

		// 创建SoapSerializationEnvelope 对象，同时指定soap版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		// 设置envelope的属性值
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(endPoint);

		// 调用webservice
		transport.call(soapAction, envelope);

		SoapObject result = (SoapObject) envelope.bodyIn;

		// 解析结果
		String ret = result.getProperty(0).toString();
		// The reply is wrapped as result plus type: json for an object, jsons for an array, string
		// otherwise. For "[1,2]" the object parse fails and the array parse succeeds, so type is
		// jsons; "ok" fails both and is stored as text.
		JSONObject retVal = new JSONObject();
		try {
			JSONObject json = new JSONObject(ret);
			retVal.put("result", json);
			retVal.put("type", "json");
		} catch (JSONException e) {
			try {
				JSONArray jsonArray = new JSONArray(ret);
				retVal.put("result", jsonArray);
				retVal.put("type", "jsons");
			} catch (JSONException e2) {
				try {
					retVal.put("result", ret);
					retVal.put("type", "string");
				} catch (JSONException e3) {
					throw e3;
				}
			}

		}

		return retVal;

	}

}
