/*
 * Sends form-encoded POST and PUT requests and query-string GET requests with Apache HttpClient,
 * and turns a 200 response body into a JSONObject; any other status or a caught failure gives
 * null. Each call builds a fresh DefaultHttpClient with 15-second connect and read timeouts and
 * basic credentials bound to one host on port 443, so calls share nothing but the constants.
 * Caller parameters first pass through SecuritySettings.setting, or MySecuritySettings for
 * uploads, and only then become form pairs or a query string. The result helpers then read the
 * "success" and "message" fields of such a JSONObject into a boolean or a map for callers.
 */
package com.android.hht.superstudent.net;

import android.net.Uri;

import com.android.hht.superstudent.utils.LogUtils;
import com.dalteria.common.permission.SecuritySettings;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient get与post请求
 * 
 */
public class HttpRequest {

	public static final String SERVER = "cn";

	// get与post请求的参数
	// 服务器地址可由系统属性 superstudent.api_url 指定
	private static final String API_URL = System.getProperty("superstudent.api_url", "https://www.cloud-api.example/");
	// 升级服务器地址可由系统属性 superstudent.update_url 指定
	private static final String UPDATE_URL = System.getProperty("superstudent.update_url", "https://ota.update-service.example");
	/**
	 * The credentials are offered only when the request goes to this host on port 443. If the
	 * system property points API_URL at a different host, the requests go out without them.
	 */
	private static final String AUTH_SCOPE = "www.cloud-api.example";
	private static final String USERNAME_CREDENTIALS = "YOUR_API_USERNAME";
	private static final String PASSWORD_CREDENTIALS = "YOUR_API_PASSWORD";
	/**
	 * 15 000 ms to open the connection; SOTIMEOUT below allows the same time to wait on the socket
	 * for response data.
	 */
	private static final int CONNECTIONTIMEOUT = 1000 * 15;
	private static final int SOTIMEOUT = 1000 * 15;
	private static final String ENCODEFORM = "UTF-8";

	/**
	 * Http Post方式 请求
	 * 
	 * @param params
	 *            请求参数
	 * @param uri
	 *            请求地址
	 * @return JSONObject
	 */
	public static JSONObject post(Map<String, String[]> params, String uri) {
		// Stays null for a non-200 status and for any exception caught below, so callers must
		// null-check the result.
		JSONObject object = null;
		// 获得post请求参数
		List<NameValuePair> pair = getPostParams(params);
		try {
			// 获得HttpClient请求对象
			DefaultHttpClient client = new DefaultHttpClient();
			// 获得请求参数
			HttpParams httpParams = client.getParams();
			// 设置请求超时和响应超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
			// 获得用户名密码
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(USERNAME_CREDENTIALS,
					PASSWORD_CREDENTIALS);
			// 凭据提供者
			BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
			// 设置验证 443端口
			basicCredentialsProvider.setCredentials(new AuthScope(AUTH_SCOPE, 443), creds);
			// 设置用户身份验证请求
			client.setCredentialsProvider(basicCredentialsProvider);
			// 获得请求对象
			HttpPost post = new HttpPost(API_URL + uri);
			// 设置UTF-8编码
			post.setEntity(new UrlEncodedFormEntity(pair, ENCODEFORM));
			// 获得响应结果
			HttpResponse response = client.execute(post);
			// 是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 将HttpResponse转换为String对象
				String result = EntityUtils.toString(response.getEntity());
				// 将String转换为JSONObject对象
				object = new JSONObject(result);
			}
		} catch (Exception e) {
			// 异常信息打印
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Http Put方式 请求
	 * 
	 * @param params
	 *            请求参数
	 * @param uri
	 *            请求地址
	 * @return JSONObject
	 */
	public static JSONObject put(Map<String, String[]> params, String uri) {
		// Same flow as post with HttpPut, and the same null rules apply.
		JSONObject object = null;
		// 获得put请求参数
		List<NameValuePair> pair = getPostParams(params);
		try {
			// 获得HttpClient请求对象
			DefaultHttpClient client = new DefaultHttpClient();
			// 获得请求参数
			HttpParams httpParams = client.getParams();
			// 设置请求超时和响应超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
			// 获得用户名密码
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(USERNAME_CREDENTIALS,
					PASSWORD_CREDENTIALS);
			// 凭据提供者
			BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
			// 设置验证 443端口
			basicCredentialsProvider.setCredentials(new AuthScope(AUTH_SCOPE, 443), creds);
			// 设置用户身份验证请求
			client.setCredentialsProvider(basicCredentialsProvider);
			// 获得请求对象
			HttpPut put = new HttpPut(API_URL + uri);
			// 设置UTF-8编码
			put.setEntity(new UrlEncodedFormEntity(pair, ENCODEFORM));
			// 获得响应结果
			HttpResponse response = client.execute(put);
			// 是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 将HttpResponse转换为String对象
				String result = EntityUtils.toString(response.getEntity());
				// 将String转换为JSONObject对象
				object = new JSONObject(result);
			}
		} catch (Exception e) {
			// 异常信息打印
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * Http Post方式 上传请求，参数由MySecuritySettings处理
	 * 
	 * @param params
	 *            请求参数
	 * @param uri
	 *            请求地址
	 * @return JSONObject
	 */
	public static JSONObject postUpload(Map<String, String[]> params, String uri) {
		JSONObject object = null;
		// 获得post请求参数
		List<NameValuePair> pair = getMyPostParams(params);
		try {
			// 获得HttpClient请求对象
			DefaultHttpClient client = new DefaultHttpClient();
			// 获得请求参数
			HttpParams httpParams = client.getParams();
			// 设置请求超时和响应超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
			// 获得用户名密码
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(USERNAME_CREDENTIALS,
					PASSWORD_CREDENTIALS);
			// 凭据提供者
			BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
			// 设置验证 443端口
			basicCredentialsProvider.setCredentials(new AuthScope(AUTH_SCOPE, 443), creds);
			// 设置用户身份验证请求
			client.setCredentialsProvider(basicCredentialsProvider);
			// 获得请求对象
			HttpPost post = new HttpPost(API_URL + uri);
			// 设置UTF-8编码
			post.setEntity(new UrlEncodedFormEntity(pair, ENCODEFORM));
			// 获得响应结果
			HttpResponse response = client.execute(post);
			// 是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 将HttpResponse转换为String对象
				String result = EntityUtils.toString(response.getEntity());
				// 将String转换为JSONObject对象
				object = new JSONObject(result);
			}
		} catch (IOException|JSONException e) {
			LogUtils.e("HTTP", "java.net.SocketTimeoutException ======== "+e);
		}
		return object;
	}

	/**
	 * Http Get方式 请求
	 * 
	 * @param params
	 *            请求参数
	 * @param uri
	 *            请求地址
	 * @return JSONObject
	 */
	public static JSONObject get(Map<String, String[]> params, String uri) {
		// 获得get请求参数
		List<SecuritySettings.Params> paramses = SecuritySettings.setting(params);
		// 初始化请求参数
		String parameter = initParamters(paramses);
		JSONObject object = null;
		try {
			// 获得用户名密码
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(USERNAME_CREDENTIALS,
					PASSWORD_CREDENTIALS);
			// 凭据提供者
			BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
			// 设置验证 443端口
			basicCredentialsProvider.setCredentials(new AuthScope(AUTH_SCOPE, 443), creds);
			// 获得请求对象
			HttpGet get = new HttpGet(API_URL + uri + parameter);
			// 获得HttpClient请求对象
			DefaultHttpClient client = new DefaultHttpClient(get.getParams());
			// 设置用户身份验证请求
			client.setCredentialsProvider(basicCredentialsProvider);
			// 获得请求参数
			HttpParams httpParams = client.getParams();
			// 设置请求超时和响应超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
			// 获得响应结果
			HttpResponse response = client.execute(get);
			// 是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应实体
				HttpEntity entity = response.getEntity();
				// 将响应实体转换为BufferedHttpEntity对象
				BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
				// String对象
				String result = null;
				// BufferedHttpEntity对象不为null，将结果转换为String对象
				if (bufferedEntity != null) {
					// getData reads the whole body into memory and returns null if the read fails,
					// which leaves object null.
					result = (getData(bufferedEntity.getContent()));
				}
				// String对象不为null，将结果转换为JSONObject
				if (result != null) {
					object = new JSONObject(result);
				}
			}
		} catch (Exception e) {

		}
		return object;
	}

	/**
	 * Http Get方式 请求OTA服务器
	 * 
	 * @param params
	 *            请求参数
	 * @param uri
	 *            请求地址
	 * @return JSONObject
	 */
	public static JSONObject doGet(Map<String, String[]> params, String uri) {
		// Unlike get, this targets UPDATE_URL with separate credentials scoped to another host on
		// port 443, and it logs the full request URI and the parsed response.
		LogUtils.d(" begin  execute get()");
		// 获得get请求参数
		List<SecuritySettings.Params> paramses = SecuritySettings.setting(params);
		// 初始化请求参数
		String parameter = initParamters(paramses);
		JSONObject object = null;
		try {

			// 获得用户名密码
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials("YOUR_OTA_USERNAME",
					"YOUR_OTA_PASSWORD");
			// 凭据提供者
			BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
			// 设置验证 443端口
			basicCredentialsProvider.setCredentials(new AuthScope("firmware-auth.example", 443), creds);

			// 获得请求对象
			HttpGet get = new HttpGet(UPDATE_URL + uri + parameter);
			LogUtils.d("Request Address   ======   " + get.getURI());

			// 获得HttpClient请求对象
			DefaultHttpClient client = new DefaultHttpClient(get.getParams());
			// 设置用户身份验证请求
			client.setCredentialsProvider(basicCredentialsProvider);
			// 获得请求参数
			HttpParams httpParams = client.getParams();
			// 设置请求超时和响应超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SOTIMEOUT);
			// 获得响应结果
			HttpResponse response = client.execute(get);
			// 是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils picks the charset from the response's Content-Type and falls back to
				// the library default when none is given.
				String result = EntityUtils.toString(response.getEntity());
				object = new JSONObject(result);
				LogUtils.d("HttpRequest get JSONObject == " + object.toString());
			}
		} catch (Exception e) {
			LogUtils.e("HttpRequest use get Exception == " + e);
		}
		return object;
	}

	/**
	 * 初始化post的请求参数
	 * 
	 * @param params
	 *            请求参数
	 * @return List<NameValuePair>
	 */
	private static final List<NameValuePair> getPostParams(Map<String, String[]> params) {
		// 获得post请求参数对象
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		// 加密请求参数
		List<SecuritySettings.Params> paramses = SecuritySettings.setting(params);
		// 将加密的请求参数放入post参数对象中
		for (SecuritySettings.Params p : paramses) {
			result.add(new BasicNameValuePair(p.getKey(), p.getValue()));
		}
		return result;
	}
	
	/**
	 * 初始化post的请求参数
	 * 
	 * @param params
	 *            请求参数
	 * @return List<NameValuePair>
	 */
	private static final List<NameValuePair> getMyPostParams(Map<String, String[]> params) {
		// 获得post请求参数对象
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		// 加密请求参数
		List<MySecuritySettings.Params> paramses = MySecuritySettings.setting(params);
		// 将加密的请求参数放入post参数对象中
		for (MySecuritySettings.Params p : paramses) {
			result.add(new BasicNameValuePair(p.getKey(), p.getValue()));
		}
		return result;
	}

	/**
	 * 将get请求参数转换为String对象
	 * 
	 * @param paramses
	 *            get请求参数
	 * @return String
	 */
	private static String initParamters(List<SecuritySettings.Params> paramses) {
		// An empty list returns "", which leaves the URL unchanged. Example: pairs (a,"1 2") and
		// (b,"x") give "?a=1%202&b=x".
		String parameter = "";
		// This is a position counter, so only the first pair is prefixed with "?" and each later
		// pair with "&".
		int temp = 1;
		for (SecuritySettings.Params p : paramses) {
			// Only the value goes through Uri.encode; the key is inserted as it is.
			String value = Uri.encode(p.getValue());
			if (temp == 1) {
				parameter += "?" + p.getKey() + "=" + value;
			} else {
				parameter += "&" + p.getKey() + "=" + value;
			}
			temp++;
		}
		return parameter;
	}

	/**
	 * 转换InputStream为String对象
	 * 
	 * @param inputStream
	 *            响应结果
	 * @return String
	 */
	private static String getData(InputStream inputStream) {
		String data = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[20 * 1024];
		int len = 0;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			byte[] bytes = outputStream.toByteArray();
			// The bytes are decoded with the platform default charset.
			data = new String(bytes);
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 返回请求是否成功
	 */
	public static boolean returnResult(JSONObject object) {
		boolean resultState = false;
		if (object != null) {
			resultState = Boolean.valueOf(object.optBoolean("success"));
		}
		return resultState;
	}

	/**
	 * Returns two string entries: "success" holding "true" or "false", and "message", which is ""
	 * when absent. A null object gives an empty map, so lookups on it return null.
	 */
	public static HashMap<String, String> returnNetResult(JSONObject object) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (object != null) {
			boolean isSuccess = Boolean.valueOf(object.optBoolean("success"));
			String message = object.optString("message");
			result.put("success", String.valueOf(isSuccess));
			result.put("message", message);
		}
		return result;
	}

	/**
	 * Holds exactly one entry keyed by the success flag. For example,
	 * {"success":true,"message":"ok"} gives {true:"ok"}, and a null object gives false mapped to a
	 * fixed message. Callers must probe both keys or iterate, because the key is not known in
	 * advance.
	 */
	public static HashMap<Boolean, String> returnResultAndMsg(JSONObject object) {
		HashMap<Boolean, String> result = new HashMap<Boolean, String>();
		if (object != null) {
			boolean isSuccess = Boolean.valueOf(object.optBoolean("success"));
			String message = object.optString("message");
			result.put(isSuccess, message);
		} else {
			result.put(false, "无法获取数据");
		}
		return result;
	}

	/**
	 * Sends an asynchronous GET through xUtils HttpUtils to url exactly as given, without API_URL
	 * in front of it.
	 */
	public static void getXutils(String url) {

		HttpUtils http = new HttpUtils();
		
		http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}
}
