/*
 * Sends form-encoded HTTP requests to a base URL plus an interface path and returns the response
 * body, either synchronously or through a RequestCallBack on a shared cached thread pool. Every
 * request overload goes through sendRequest. sendRequest checks connectivity, then calls getJson
 * in a retry loop. getJson builds a POST, or a GET when the request type is REQUEST_GET, and runs
 * it on one lazily created pooled HttpClient. Three of the four request overloads pass the body
 * through DesEnc.decode, and the GsonObj overloads then parse it with Gson into the object's type
 * token. The base URL is static and shared by every instance, and getJsonReqUtil2 hands out one
 * shared instance.
 */
package com.ray.antush.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ray.antush.utils.DesEnc;
import com.ray.antush.bean.GsonObj;
import com.ray.antush.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class RequestUtil
{
	/**
	 * Named charsets for setCharset; each instance starts with UTF-8.
	 */
	public static final String     charset_gbk               = "GBK";

	public static final String     charset_utf_8             = "UTF-8";

	/**
	 * Request type codes compared with requstType in getJson; only REQUEST_GET changes behaviour,
	 * and any other value sends a POST.
	 */
	public static int              REQUEST_POST              = 1;                                                                         // POST请求
	public static int              REQUEST_GET               = 2;                                                                         // get请求

	// HttPClient参数
	private static int             TIMEOUT_CONNECTION        = 10000;                                                                     // 连接超时
	/**
	 * These values are read only once, when getHttpClient first builds the client; changing them
	 * later does not affect it.
	 */
	private static int             TIMEOUT_SOCKET            = 10000;                                                                     // Socket超时
	/**
	 * Both limits are 10, so a single host can use the whole pool.
	 */
	private static int             CONNECTIONS_HOST          = 10;                                                                        // 每个主机的最大并行连接数
	private static int             CONNECTIONS_MAX           = 10;                                                                        // 客户端总并行连接最大数
	private static int             SOCKET_BUFFER_SIZE        = 20480;                                                                     // 缓存的最大字节摔
	/**
	 * Shared by all instances; a cached pool starts a new thread whenever none is idle, so every
	 * asynchronous request and its callback run off the caller's thread.
	 */
	private static ExecutorService executors                 = Executors.newCachedThreadPool();

	/**
	 * Encodes both the POST form body and the GET query values.
	 */
	private String                 charset                   = charset_utf_8;                                                             // 字符集
	private HttpClient             httpClient;
	/**
	 * port, params and netstate record the latest sendRequest call; getJson gets its values as
	 * arguments instead.
	 */
	private Map<String, Object>    params;
	private String                 port;
	/**
	 * Static base URL shared by all instances; getJson appends the port to it and also takes the
	 * Host header from it.
	 */
	private static String          URL;

	private boolean                netstate                  = false;                                                                     // 网络状态
	private int                    reQuestiontime            = 3000;                                                                     // 重试间隔
	private int                    retryCount                = 0;                                                                         // 重试次数
	/**
	 * Because the check retryCount > maxtry runs after each failure, 3 allows up to four attempts
	 * in total.
	 */
	private int                    maxtry                    = 3;                                                                         // 最大重次数

	private int                    requstType                = REQUEST_POST;                                                              // 默认请求类型
	/**
	 * Single shared instance from getJsonReqUtil2; it keeps the Context of its first caller.
	 */
	private static RequestUtil     requestUtil;
	private Context                cxt;

	/**
	 * Keeps the Context for network checks and fills the static base URL from Utils.getUrl only if
	 * none is set, so a URL already given through setURL is kept.
	 */
	public RequestUtil(Context ct)
	{
		this.cxt = ct;
		if (URL == null)
		{
			URL = Utils.getUrl(ct, null);
		}
	}

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls create only one.
	 * Later calls ignore their Context argument.
	 */
	public static synchronized RequestUtil getJsonReqUtil2(Context ct)
	{
		if (requestUtil == null)
		{
			requestUtil = new RequestUtil(ct);
		}
		return requestUtil;
	}

	/**
	 * 异步发起http请求
	 * 
	 * @param port
	 * @param params
	 * @param callback
	 */
	public void request(final String port, final Map<String, Object> params, final RequestCallBack callback)
	{
		// Passes the raw body to the callback without DesEnc.decode. The callback gets (null,
		// exception) on a network failure, and (null, null) when sendRequest gives up or the body
		// is empty.
		executors.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Exception ex = null;
				String obj = null;
				try
				{
					obj = sendRequest(port, params);
				}
				catch (NetworkErrorException e)
				{
					e.printStackTrace();
					ex = e;
					callback.handler(obj, ex);
					return;
				}
				callback.handler(obj, ex);
			}
		});
	}

	/**
	 * 异步发起http请求
	 * 
	 * @param gsonObj
	 * @param params
	 * @param callback
	 */
	public void request(final GsonObj gsonObj, final Map<String, Object> params, final RequestCallBack callback)
	{
		// A failure at either stage, request or Gson parsing, reaches the callback as (null,
		// exception); each stage returns right after calling back, so the callback fires once.
		executors.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Object result = null;
				Exception ex = null;
				String obj;
				try
				{
					obj = sendRequest(gsonObj.getInterface(), params);
				}
				catch (NetworkErrorException e)
				{
					ex = e;
					e.printStackTrace();
					callback.handler(result, ex);
					return;
				}

				GsonBuilder builder = new GsonBuilder();
				// Only fields annotated with @Expose are filled, so unannotated fields of the
				// target type keep their defaults.
				builder.excludeFieldsWithoutExposeAnnotation();

				Type type = gsonObj.getTypeToken();

				// Gson parses the DesEnc.decode output, not the raw response text.
				String jsonObj = DesEnc.decode(obj);

				try
				{
					result = builder.create().fromJson(jsonObj, type);

				}
				catch (Exception e)
				{
					ex = e;
					Log.e("JsonReqUtil", "得到数据异常");
					callback.handler(result, ex);
					return;
				}

				callback.handler(result, ex);
			}
		});
	}

	/**
	 * 异步发起http请求
	 * 
	 * @param params
	 * @param callback
	 */
	public void request(final Map<String, Object> params, final RequestCallBack callback)
	{
		// Sends to the fixed interface path "api" and gives the callback the decoded body as a
		// String, without Gson parsing.
		executors.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String result = null;
				Exception exception = null;
				try
				{
					result = sendRequest("api", params);
				}
				catch (NetworkErrorException e)
				{
					e.printStackTrace();
					exception = e;
					callback.handler(result, exception);
					return;
				}
				String jsonObj = DesEnc.decode(result);
				callback.handler(jsonObj, exception);
			}
		});
	}

	/**
	 * 直接发送http请求
	 * 
	 * @param gsonObj
	 * @param params
	 * @return
	 */
	public Object request(GsonObj gsonObj, Map<String, Object> params)
	{
		// Blocking form of the GsonObj request, run on the caller's thread; it returns null both
		// on a network failure and on a parse error, so the two cases look the same.
		String obj;
		try
		{
			obj = sendRequest(gsonObj.getInterface(), params);
		}
		catch (NetworkErrorException e)
		{
			e.printStackTrace();
			return null;
		}
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();

		Type type = gsonObj.getTypeToken();
		Object result;
		try
		{
			result = builder.create().fromJson(DesEnc.decode(obj), type);
		}
		catch (Exception e)
		{
			Log.e("JsonReqUtil", "得到数据异常");
			result = null;
		}
		return result;
	}

	/**
	 * http请求接口，最大重试次数为3
	 * 
	 * @param port 接口
	 * @param params 参数
	 * @return 返回json格式的字符串
	 */
	public String sendRequest(String port, Map<String, Object> params) throws NetworkErrorException
	{
		String json = null;
		// A null port is logged and yields null without touching the network.
		if (port != null)
		{
			this.port = port;
			this.params = params;
			// Connectivity is checked once, before the loop; with no network the caller gets
			// NetworkErrorException, the only checked exception thrown here.
			netstate = Utils.getNetwork(cxt);
			if (!netstate)
			{
				throw new NetworkErrorException();
			}

			// Worked case: each failed attempt sleeps reQuestiontime (3000 ms) and then checks the
			// count, so attempts 1 to 3 are retried and a fourth failure returns null after about
			// 12 s of sleeping.
			int retryCount = 0;
			boolean ck = true;
			while (ck)
			{
				ck = false;
				try
				{
					retryCount += 1;
					json = getJson(port, params);
				}
				catch (UnsupportedEncodingException e)
				{
					// UnsupportedEncodingException and ClientProtocolException extend IOException,
					// so they must be caught before the IOException clause or the code will not
					// compile; every clause does the same sleep, count check and retry.
					e.printStackTrace();
					Log.e("JsonReqUtil", "UnsupportedEncodingException:" + e.getMessage());
					try
					{
						Thread.sleep(reQuestiontime);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}

					if (retryCount > maxtry)
					{
						Log.e("JsonReqUtil", "gt maxReTry count!!");
						return null;
					}
					ck = true;
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					Log.e("JsonReqUtil", "ClientProtocolException:" + e.getMessage());
					try
					{
						Thread.sleep(reQuestiontime);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					if (retryCount > maxtry)
					{
						Log.e("JsonReqUtil", "gt maxReTry count!!");
						return null;
					}
					ck = true;
				}
				catch (ParseException e)
				{
					// This is the HttpClient runtime ParseException that EntityUtils.toString may
					// throw; it is not an IOException, hence its own clause.
					e.printStackTrace();
					Log.e("JsonReqUtil", "ParseException:" + e.getMessage());
					try
					{
						Thread.sleep(reQuestiontime);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					if (retryCount > maxtry)
					{
						Log.e("JsonReqUtil", "gt maxReTry count!!");
						return null;
					}
					ck = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Log.e("JsonReqUtil", "IOException:" + e.getMessage());
					try
					{
						Thread.sleep(reQuestiontime);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					if (retryCount > maxtry)
					{
						Log.e("JsonReqUtil", "gt maxReTry count!!");
						return null;
					}
					ck = true;
				}

			}

		}
		else
		{
			Log.e("JsonReqUtil", "rul is null");
			return null;
		}

		// getJson returns "" for any non-200 status; that is not an exception, so it is not
		// retried and the caller gets null.
		if (json == null || json.equals(""))
		{
			return null;
		}
		Log.d("JsonReqUtil", json);
		return json;

	}

	/**
	 * 初始化httpclinet
	 * 
	 * @return
	 */
	private synchronized HttpClient getHttpClient()
	{
		// Built once on first use; synchronized so pool threads share a single client and its
		// connection manager.
		if (httpClient == null)
		{
			HttpParams params = new BasicHttpParams();

			ConnManagerParams.setTimeout(params, 1000); // 从连接池取连接的等待时间

			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(CONNECTIONS_HOST);
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute); // 每个主机的最大并行连接数

			ConnManagerParams.setMaxTotalConnections(params, CONNECTIONS_MAX); // 客户端总并行连接最大数

			// Requests with a body send Expect: 100-continue and wait for the server's go-ahead
			// before sending the form.
			HttpProtocolParams.setUseExpectContinue(params, true);

			// With stale checks off, a pooled connection the server has closed shows up as an
			// IOException, which sendRequest's loop retries.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Redirects are not followed, so a 3xx reply counts as a non-200 status and ends as a
			// null result.
			HttpClientParams.setRedirecting(params, false);
			String s = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

			HttpProtocolParams.setUserAgent(params, s);

			HttpConnectionParams.setTcpNoDelay(params, true); // 禁用Nagle算法，小数据包立即发送

			HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

			SchemeRegistry schemeRegistry = new SchemeRegistry();

			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// The thread-safe manager lets concurrent pool threads run requests on the same
			// client, within the 10-connection limits.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

			httpClient = new DefaultHttpClient(conMgr, params);

		}
		return httpClient;
	}

	/**
	 * 发起http请求
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws ParseException
	 * @throws IOException
	 */
	private String getJson(String port, Map<String, Object> params) throws UnsupportedEncodingException, ClientProtocolException, ParseException, IOException
	{
		String json = "";
		StringBuffer buffer = new StringBuffer();
		// The port is appended with no separator, e.g. a base URL ending in "/" plus "login" gives
		// that URL followed by login.
		String url = URL + port;
		// buffer mirrors the form fields as a query string, used only in GET mode; with params
		// {a=1} it becomes url?a=1&.
		buffer.append(url).append("?");

		httpClient = getHttpClient();

		HttpPost post = new HttpPost(url);
		// Every request carries a token header whose value is DesEnc.encode of a fixed string.
		post.addHeader("token", DesEnc.encode("ats"));
		List<NameValuePair> arrLst = new ArrayList<NameValuePair>();
		if (params != null)
		{
			Set<String> set = params.keySet();
			Iterator<?> iterator = set.iterator();
			while (iterator.hasNext())
			{
				String key = (String) iterator.next();
				// A null map value is sent as an empty string rather than skipped, in both the
				// form body and the query string.
				String s = "";
				Object obj = params.get(key);
				if (obj != null)
				{
					s = obj.toString();
				}
				arrLst.add(new BasicNameValuePair(key, s));
				buffer.append(key).append("=").append(URLEncoder.encode(s, charset))
						.append("&");
			}
			// When params is null, the POST has no body and the GET URL ends in "?".
			HttpEntity entity = new UrlEncodedFormEntity(arrLst, charset);
			post.setEntity(entity);
		}
		HttpUriRequest httpUriRequest = null;
		long startime = System.currentTimeMillis();
		if (requstType == REQUEST_GET)
		{
			HttpGet get = new HttpGet(URI.create(buffer.toString()));
			httpUriRequest = get;
		}
		else
		{
			httpUriRequest = post;
		}
		URL aURL = new URL(URL);
		// Host comes from the base URL, which has the same host as the full request URL.
		httpUriRequest.addHeader("Host", aURL.getHost());
		httpUriRequest.addHeader("Connection", "Keep-Alive");
		HttpResponse response = httpClient.execute(httpUriRequest);

		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200)
		{
			json = EntityUtils.toString(response.getEntity());
			// Elapsed time is logged in seconds, e.g. 1530 ms shows as 1.53.
			long endtime = System.currentTimeMillis();
			Log.d("JsonReqUtil", "[" + port + "] result return OK!!! consume time:" + (endtime - startime) / 1000.0);
		}
		else
		{
			Log.d("JsonReqUtil", "http getStatusCode error: " + statusCode);
			if (response.getEntity() != null)
			{
				// The unread body of an error response is consumed so its connection can return to
				// the pool.
				response.getEntity().consumeContent();
			}
			json = "";
		}
		return json;
	}

	/**
	 * Static accessors for the shared base URL; setURL affects every instance and every later
	 * request.
	 */
	public static String getURL()
	{
		return URL;
	}

	public static void setURL(String uRL)
	{
		URL = uRL;
	}

	public int getRequstType()
	{
		return requstType;
	}

	/**
	 * Applies to later requests from this instance, including the shared one, because getJson
	 * reads it on each call.
	 */
	public void setRequstType(int requstType)
	{
		this.requstType = requstType;
	}

	public String getCharset()
	{
		return charset;
	}

	/**
	 * Used for the form entity and the GET query encoding; the client's default content charset
	 * stays UTF-8.
	 */
	public void setCharset(String charset)
	{
		this.charset = charset;
	}

}
