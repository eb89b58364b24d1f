/*
 * Static and instance helpers for the payment classes. They cover HTTP requests, XML parsing and
 * node text extraction, Base64 and DES string coding, permission and connectivity checks, dialogs,
 * trade-number generation and screen-size bucketing. Instance methods need the Context given to
 * the constructor. getHttpResponse picks a direct path or a carrier-proxy path, and both end in
 * getResponse. getResponse resets the redirectLocation field and returns it beside the response,
 * so one instance should not run two requests at once.
 */
package com.torsaria.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PayTools
{
	private Context context;

	public PayTools(Context cx)
	{
		this.context = cx;
	}

	/**
	 * True when the active network's extra info, which for mobile data is the APN name, contains
	 * wap in any letter case; false when there is no active network.
	 */
	protected boolean isCmwap()
	{
		boolean _b_Cmwap = false;
		ConnectivityManager _cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo _ninfo = _cmanager.getActiveNetworkInfo();
		if(_ninfo != null && _ninfo.getExtraInfo() != null && _ninfo.getExtraInfo().toLowerCase().contains("wap"))
		{
			_b_Cmwap = true;
		}
		return _b_Cmwap;
	}

	/**
	 * Returns an array of {HttpResponse, redirect location}, or null on failure; props are
	 * "name;value" header strings, and a null entity makes the request a GET.
	 */
	protected Object[] getHttpResponse(String httpUrl, List props,ByteArrayEntity borde)
	{
		Object _obj_result[] = null;

		if(!isCmwap())
		{
			_obj_result = getHttpResponseFromHttp(httpUrl,props,borde);
		}
		else
		{
			_obj_result = getHttpResponseFromWap(httpUrl,props,borde);
		}

		return _obj_result;
	}

	protected Object[] getHttpResponseFromHttp(String httpUrl, List props,ByteArrayEntity borde)
	{
		Object _obj_result[] = null;
		try
		{
			// Only spaces are escaped; other characters are passed as given.
			httpUrl = httpUrl.replaceAll(" ", "%20");

			_obj_result = getResponse(httpUrl, null, null,borde,props);
		}
		catch (Exception localException2)
		{
			localException2.printStackTrace();
		}

		return _obj_result;
	}

	protected Object[] getHttpResponseFromWap(String httpUrl, List props, ByteArrayEntity borde)
	{
		Object _obj_result[] = null;
		try
		{
			httpUrl = httpUrl.replaceAll(" ", "%20");
			HttpHost _target = null;
			HttpHost _proxy = null;
			ConnectivityManager _connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo _info = _connManager.getActiveNetworkInfo();
			// ctwap networks use a different carrier gateway than cmwap/uniwap
			if(_info != null && _info.getExtraInfo() != null && _info.getExtraInfo().toLowerCase().contains("ctwap"))
			{
				_proxy = new HttpHost("10.0.0.200", 80,"http");
			}
			else
			{
				_proxy = new HttpHost("10.0.0.172", 80,"http");
			}
			// For the known service host prefixes, the target is the HostConfig host on port 80
			// and the URL is cut down to its path, because the request goes to the proxy with the
			// target host given separately.
			if(httpUrl.startsWith("http://app"))
			{
				_target = new HttpHost(HostConfig.SERVER_APPHOST(),80,"http");

				httpUrl = httpUrl.replaceFirst("http://" + HostConfig.SERVER_APPHOST(), "");
			}
			else
			{
				if(httpUrl.startsWith("http://pay"))
				{
					_target = new HttpHost(HostConfig.SERVER_PAYHOST(),80,"http");

					httpUrl = httpUrl.replaceFirst("http://" + HostConfig.SERVER_PAYHOST(), "");
				}
				else
				{
					if(httpUrl.startsWith("http://card"))
					{
						_target = new HttpHost(HostConfig.SERVER_CARDHOST(),80,"http");

						httpUrl = httpUrl.replaceFirst("http://" + HostConfig.SERVER_CARDHOST(), "");
					}
					else
					{
						if(httpUrl.startsWith("http://bank"))
						{
							_target = new HttpHost(HostConfig.SERVER_BANKHOST(),80,"http");

							httpUrl = httpUrl.replaceFirst("http://" + HostConfig.SERVER_BANKHOST(), "");
						}
						else
						{
							if(httpUrl.startsWith("http://ten"))
							{
								_target = new HttpHost(HostConfig.SERVER_TENHOST(),80,"http");

								httpUrl = httpUrl.replaceFirst("http://" + HostConfig.SERVER_TENHOST(), "");
							}
							else
							{
								String _tmp_host = httpUrl.substring(httpUrl.indexOf("http://")+7,httpUrl.indexOf("/",httpUrl.indexOf("http://")+8));
								String _host = httpUrl.substring(0,httpUrl.indexOf("/",httpUrl.indexOf("http://")+8));
								_target = new HttpHost(_tmp_host,80,"http");
								httpUrl = httpUrl.replaceFirst(_host, "");
							}
						}
					}
				}
			}
			_obj_result = getResponse(httpUrl, _target, _proxy,borde,props);
		}
		catch (Exception localException2)
		{
		}

		return _obj_result;
	}

	String redirectLocation = "";

	private Object[] getResponse(String httpUrl, HttpHost targetHost, HttpHost proxyHost, ByteArrayEntity entity,List props)
	{
		Object _response_obj[] = null;
		// Reset on every call so a location from an earlier request is not returned.
		redirectLocation = "";
		try
		{
			DefaultHttpClient _http_client = null;
			HttpResponse _http_response = null;
			
			
			HttpRequestBase _request_obj = null;
			
			
			if(entity == null)
			{
				_request_obj = new HttpGet(httpUrl);
			}
			else
			{
				_request_obj = new HttpPost(httpUrl);
				
				
				((HttpPost)_request_obj).setEntity(entity);
			}

			
			// Each entry is split at ';' into name and value, e.g. "Content-Type;text/xml". An
			// entry without a value after ';' throws, and the whole call returns null.
			if(props != null && props.size() > 0)
			{
				for(Object prop:props)
				{
					String prop_str = (String)prop;
					
					String _prop_arr[] = prop_str.split(";");
					
					
					_request_obj.setHeader(_prop_arr[0], _prop_arr[1]);
				}
			}

			
			
			
			BasicHttpParams params = new BasicHttpParams();
			
			
			// 15 seconds to connect, 60 seconds of allowed silence between reads.
			HttpConnectionParams.setConnectionTimeout(params,15000);
			HttpConnectionParams.setSoTimeout(params,60000);
			
			
			_http_client = new DefaultHttpClient(params);
			
			
			try
			{
				_http_client.setRedirectHandler(new PayRedirectHandler(this));
			}
			catch (Exception pe)
			{
				pe.printStackTrace();
			}
			// The proxy route is used only when both hosts are given, which only the WAP path
			// does.
			if((targetHost != null) && (proxyHost != null))
			{
				_http_client.getParams().setParameter("http.route.default-proxy", proxyHost);
				_http_response = _http_client.execute(targetHost, _request_obj);
			}
			else
			{
				_http_response = _http_client.execute(_request_obj);
			}
			
			
			// The second element is whatever redirectLocation holds after execute, or the empty
			// string if nothing set it.
			_response_obj = new Object[]{_http_response, redirectLocation};
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return _response_obj;
	}

	public static String getDecodeString(String decstr)
	{
		String result = "";
		try
		{
			// Passes Base64.URL_SAFE to StringCodec and turns the bytes into text with the
			// platform default charset; any failure yields the empty string.
			result = new String(StringCodec.decodeString(decstr,Base64.URL_SAFE));
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return result;
	}

	public static String getEncodeString(String destr)
	{
		String result = "";
		try
		{
			// getBytes uses the platform default charset; a null input throws and yields the empty
			// string.
			result = StringCodec.encodeToString(destr.getBytes(),Base64.URL_SAFE);
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}

		return result;
	}
	protected String[] getAllPermissions()
	{
		String allPermissions[] = null;
		PackageManager pm = context.getPackageManager();
		try
		{
			String packageName = context.getPackageName();

			// requestedPermissions lists the manifest's uses-permission entries and is null when
			// there are none.
			PackageInfo packageInfo = pm.getPackageInfo(packageName,PackageManager.GET_PERMISSIONS);

			allPermissions = packageInfo.requestedPermissions;
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return allPermissions;
	}
	protected boolean hasThePermission(String permission)
	{
		boolean has = false;
		try
		{
			String[] allPermissions = getAllPermissions();
			if ((allPermissions == null) || (allPermissions.length <= 0))
			{
				return has;
			}
			for (String per : allPermissions)
			{
				// Substring match: INTERNET matches android.permission.INTERNET; a blank
				// permission never matches.
				if ((isNull(permission)) || (!per.contains(permission))) continue;
				has = true;
				break;
			}
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return has;
	}
	/**
	 * True for null, empty or whitespace-only text.
	 */
	protected static boolean isNull(String str)
	{
		boolean null_flag = false;
		if (str == null)
		{
			null_flag = true;
		}
		else if ("".equals(str.trim()))
		{
			null_flag = true;
		}
		return null_flag;
	}
	protected boolean isConnect()
	{
		boolean r = false;
		try
		{
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// True whenever an active network entry exists; its connected state is not checked.
			if (manager.getActiveNetworkInfo() != null)
			{
				r = true;
			}
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}

		return r;
	}

	protected static Document buildDocument(String respStr)
	{
		Document d = null;
		try
		{

			DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
			// A parser that rejects the feature is used without it.
			try
			{
				// refuse DOCTYPE declarations so external entities cannot be resolved
				dbFac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (Exception ignored)
			{
			}

			// The text is converted to UTF-8 bytes before parsing; a null or malformed input
			// yields null.
			ByteArrayInputStream bais = new ByteArrayInputStream(respStr.getBytes("UTF-8"));

			DocumentBuilder db = dbFac.newDocumentBuilder();

			d = db.parse(bais);
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return d;
	}

	/**
	 * Concatenates the values of the first matching element's child nodes and trims the result,
	 * e.g. <resultCode> 1 </resultCode> gives "1". Returns null when there is no such element or
	 * the text is blank; nodeList must not be null.
	 */
	protected static String getNodeTrimValue(NodeList nodeList)
	{
		String r = "";
		Element _n = (Element)nodeList.item(0);
		if (_n != null)
		{
			NodeList childNodes = _n.getChildNodes();

			int z = childNodes.getLength();

			for (int i = 0; i < z; i++)
			{
				org.w3c.dom.Node _childnode = childNodes.item(i);

				if (_childnode == null) continue;

				r = r + _childnode.getNodeValue();
			}

			if (!isNull(r)) return r.trim(); return null;
		}
		return null;
	}

	/**
	 * A yyyyMMddHHmmss local timestamp followed by the digits of a random int with any minus sign
	 * dropped, so the length ranges from 15 to 24. Example: o = -42 appends "42".
	 */
	public static String getOutTradeNo()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		int o = r.nextInt();

		String tradeNumber = "";
		if (o < 0)
		{
			tradeNumber = key + String.valueOf(o).substring(1);
		}
		else
		{
			tradeNumber = key + String.valueOf(o);
		}
		return tradeNumber;
	}

	protected static String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{

			// readLine strips line breaks and they are not added back, so "a\nb" becomes "ab"; the
			// reader uses the platform default charset, and the stream is closed in every case.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException localIOException2)
			{
				localIOException2.printStackTrace();
			}
		}
		return sb.toString();
	}

	protected static void showDialog(Context context, String title, String message, int icon)
	{
		showDialog(context,title,message,icon,null);
	}

	/**
	 * context must be an Activity, or the cast throws. A finishing Activity gets a Toast of the
	 * message instead, dropping the title and listener. An icon of -1 selects the platform info
	 * icon.
	 */
	protected static void showDialog(Context context, String title, String message, int icon,DialogInterface.OnClickListener listener)
	{
		if (((Activity)context).isFinishing())
		{
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		else
		{
			AlertDialog.Builder _alert_builder = new AlertDialog.Builder(context);
			if (icon == -1)
			{
				icon = android.R.drawable.ic_dialog_info;
			}
			_alert_builder.setIcon(icon);
			_alert_builder.setTitle(title);
			_alert_builder.setMessage(message);
			_alert_builder.setPositiveButton("确定",listener);
			_alert_builder.show();
		}
	}

	/**
	 * Runtime.exec splits the command on whitespace and starts chmod as a separate process; this
	 * returns without waiting for the process or checking its exit status.
	 */
	protected static void chmod(String permission, String path)
	{
		try
		{
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
	}

	/**
	 * The dialog is built but not shown, so callers must call show(); cancelling it calls
	 * ProgressCancelListener with the context.
	 */
	protected static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
	{
		ProgressDialog progressDialog = new ProgressDialog(context);

		progressDialog.setTitle(title);

		progressDialog.setMessage(message);

		progressDialog.setIndeterminate(indeterminate);

		progressDialog.setCancelable(cancelable);

		progressDialog.setOnCancelListener(new ProgressCancelListener(context));

		return progressDialog;
	}

	/**
	 * Splits src on the regex split, then keys each piece by the text before its first '=' and
	 * takes everything after that '=' as the value. Example: "a=1&b=x=y" with "&" gives {a:"1",
	 * b:"x=y"}. A piece with no '=' throws, and the pairs already added are kept.
	 */
	protected static JSONObject string2JSON(String src, String split)
	{
		JSONObject json = new JSONObject();
		try
		{
			String[] _tmps = src.split(split);

			for (int i = 0; i < _tmps.length; i++)
			{
				String[] _attr = _tmps[i].split("=");
				json.put(_attr[0], _tmps[i].substring(_attr[0].length() + 1));
			}
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return json;
	}

	/**
	 * Encrypts with a DesCipher keyed by pin, then URL-encodes the result; blank input or an
	 * encryption failure gives the empty string.
	 */
	protected static String getDesEncodeString(String src, String pin)
	{
		String des = "";
		if (isNull(src)) return des;
		DesCipher cipher = null;
		try
		{

			cipher = new DesCipher(pin);

			des = cipher.encryptString(src);

			des = URLEncoder.encode(des, "UTF-8");
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return des;
	}

	protected static String getDesDecodeString(String src, String pin)
	{
		String des = "";
		if (isNull(src)) return des;
		DesCipher cipher = null;
		try
		{
			// Reverses getDesEncodeString: URL-decode first, then decrypt.
			src = URLDecoder.decode(src, "UTF-8");
			cipher = new DesCipher(pin);

			des = cipher.decryptString(src);
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
		return des;
	}

	public void callTel(String tel)
	{
		Intent telIntent = new Intent();
		// ACTION_DIAL opens the dialer with the number filled in; the call is not placed, so no
		// CALL_PHONE permission is needed.
		telIntent.setAction(Intent.ACTION_DIAL);
		telIntent.setData(Uri.parse("tel:" + tel));
		context.startActivity(telIntent);
	}

	/**
	 * Buckets the shorter screen side: below 320 gives 240, exactly 320 gives 320, 321 to 719
	 * gives the default 480, 720 to 1079 gives 720, and 1080 or more gives 1080. Example: 540x960
	 * gives 480. context must be an Activity.
	 */
	public static int getDisplaySize(Context context) {
		int disPlaySize = 480;

		int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		int height = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		try {
			if(width < height){
				if(width == 320){
					disPlaySize = 320;
				}else if(width < 320){
					disPlaySize =240;
				}else if(width >= 720 && width < 1080){
					disPlaySize =720;
				}else if(width >= 1080){
					disPlaySize =1080;
				}
			}else{
				if(height == 320){
					disPlaySize = 320;
				}else if(height < 320){
					disPlaySize =240;
				}else if(height >= 720 && height < 1080){
					disPlaySize =720;
				}else if(height >= 1080){
					disPlaySize =1080;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return disPlaySize;
	}
}
