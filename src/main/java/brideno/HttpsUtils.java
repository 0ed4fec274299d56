/*
 * Performs HTTPS and HTTP requests from Android code and hands the results back. Three methods
 * check the server against one X.509 certificate read from a caller's stream and stored alone in
 * an in-memory key store, and one method posts JSON through the Apache HTTP client. The two
 * multipart uploaders share the static boundary and line-ending fields and always write the body
 * in the same order: text fields, then file parts, then the closing boundary, before reading the
 * response code. Results reach the caller as a Handler Message whose what is the caller's id and
 * whose Bundle holds the response text. getVersion supplies the version text in the uploaders'
 * User-Agent, and every request blocks the calling thread until the server answers.
 */
package brideno;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prisano.mitenia.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpsUtils {
	private static Context mycontext;

	/**
	 * @D 该方法读取CRT文件，并提交HTTPS请求，最后将返回消息写入日志
	 * @param Url_Address 提交url
	 * @param crt_in CRT安全证书输入流
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 */
	public static void initSSL(String Url_Address,InputStream crt_in)
			throws CertificateException, IOException, KeyStoreException,
			NoSuchAlgorithmException, KeyManagementException {

		// Trust comes only from the certificate in crt_in: it is stored under alias "ca" in an
		// empty key store, and a trust manager factory using the platform default algorithm is
		// initialised from that store.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		
		//注意!!!!!!同一个对象只能被消费一次，如果第二次就要再次生成
		Certificate ca; 

		// 生成一个证书对象并使用从输入流中读取的数据对它进行初始化。
		ca = cf.generateCertificate(crt_in);

		// 保存证书到KeyStore
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keystore = KeyStore.getInstance(keyStoreType);
		// load(null, null) creates an empty store; calling setCertificateEntry on a store that was
		// never loaded throws KeyStoreException.
		keystore.load(null, null);
		keystore.setCertificateEntry("ca", ca);

		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keystore);

		// Create an SSLContext that uses our TrustManager
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered, and a null SecureRandom lets
		// the provider choose its own.
		context.init(null, tmf.getTrustManagers(), null);

		URL url = new URL(Url_Address);

		// The cast needs an https URL; an http URL yields a plain HttpURLConnection, and the cast
		// then throws ClassCastException.
		HttpsURLConnection urlConnection = (HttpsURLConnection) url
				.openConnection();

		// The socket factory must be set before getInputStream connects, or the connection would
		// use the default trust store instead of the one built above.
		urlConnection.setSSLSocketFactory(context.getSocketFactory());

		InputStream input = urlConnection.getInputStream();

		BufferedReader reader = new BufferedReader(new InputStreamReader(input,
				"UTF-8"));
		StringBuffer result = new StringBuffer();
		String line;
		// readLine strips line terminators, so the lines are joined with nothing between them; for
		// example "a\nb" is logged as "ab".
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		// The response is only logged under tag "TTTT"; nothing is returned to the caller.
		Log.d("TTTT", result.toString());

	}

	/**
	 * @D 信任所有证书和主机名，以GET方式请求url，并将返回内容写入日志
	 * @param Url_Address 请求url
	 */
	public static void initSSLALL(String Url_Address)
			throws KeyManagementException, NoSuchAlgorithmException,
			IOException {
		URL url = new URL(Url_Address);

		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, new TrustManager[] { new TrustAllManager() }, null);
		conn.setSSLSocketFactory(sc.getSocketFactory());
		conn.setHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String arg0, SSLSession arg1) {
				return true;
			}
		});
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setRequestMethod("GET");
		conn.connect();
		InputStream is = conn.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer result = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}

		Log.i("TTTT", result.toString());
	}

	public static class TrustAllManager implements X509TrustManager {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {

		}

		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {

		}
	}

	/**
	 * @D 将传来的JSON对象封装到POST消息体中提交服务器
	 * @param url
	 * @param json
	 * @param handler
	 * @param requestID
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static void httpsPostMethodByJSON(String url, JSONObject json,
			final Handler handler, final int requestID)
			throws UnsupportedEncodingException, IOException,
			ClientProtocolException {

		// Only the connect timeout is set here, 50000 ms or 50 seconds, and a new client is
		// created for each call.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpRequest = new HttpPost(url);

		StringEntity se = new StringEntity(json.toString(), "UTF-8");

		se.setContentEncoding("UTF-8");

		se.setContentType("application/json");

		httpRequest.setEntity(se);

		// The same JSON text is sent twice: once as the UTF-8 body with type application/json, and
		// once in a request header named "json".
		httpRequest.setHeader("json", json.toString());

		// execute blocks until the response arrives; ClientProtocolException and IOException
		// propagate to the caller and are not reported through the handler.
		HttpResponse response = httpClient.execute(httpRequest);

		// Only status 200 produces a message, with the UTF-8 body under key "res" and what set to
		// requestID; any other status returns without notifying the handler.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			String res = EntityUtils.toString(response.getEntity(), "UTF-8");
			Log.d("httpResponse", res);

			Message msg = new Message();
			msg.what = requestID;
			Bundle bundle = new Bundle();
			bundle.putString("res", res);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns packInfo.versionName, not the numeric version code. It is returned bare when
	 * JUST_VERSION_CODE is true and prefixed with a fixed label otherwise. Any failure, including
	 * BaseActivity.maincontent being null, which raises NullPointerException inside the try, gives
	 * the empty string when the flag is true and a fixed Chinese notice when it is false.
	 */
	public static String getVersion(boolean JUST_VERSION_CODE) {
		String version;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = BaseActivity.maincontent
					.getPackageManager();
			// getPackageName()是应用的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					BaseActivity.maincontent.getPackageName(), 0);

			version = packInfo.versionName;
			if(!JUST_VERSION_CODE) { 
				version="mitenia_v-"+version;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!JUST_VERSION_CODE) {
				version="没有正确读取版本号";
			} else {
				version="";
			}
		}
		return version;
	}	
	
	
	private static String reulstCode="";
	/**
	 * Multipart framing shared by both uploaders: each part starts with "--", the boundary and
	 * CRLF. Both methods also build the Content-Type header from this boundary field, and by the
	 * multipart standard the boundary must not occur inside any value or file.
	 */
	private static String end = "\r\n";
	private static String twoHyphens = "--";
	private static String boundary = "AAAMVIIZZZ";
	
	/**
	 * @D  提交https请求并上传图片
	 *            方法，含有CRT安全证书
	 * @param serverUrl
	 *            提交url
	 * @param crt_in
	 *            CRT安全证书输入流
	 * @param handler
	 *            接收返回消息的Handler
	 * @param PostKeyValue
	 *            POST键值对，键（Key）-值（Value），形如：{"entry_id","1"}
	 * @param FileList
	 *            上传图片列表。形如：FileList={{FileName1,FilePath1},{FileName2,FilePath2}}或=null
	 * @param PostFileName
	 *            上传图片页面接收名称
	 * @param MsgWhat
	 *            自定义的Handler消息队列参数
	 * @param sessionID
	 *            会话Cookie，可为null
	 */

	public static void HttpsPost2ServerWithCrt(String serverUrl,
			InputStream crt_in, Handler handler,
			ArrayList<String[]> PostKeyValue, ArrayList<String[]> FileList,
			String PostFileName, String FileType, int MsgWhat,String sessionID) {
		// ReturnMessage stays null only when a caught exception aborts the request; it is replaced
		// by "" further down, so the handler still gets a message.
		String ReturnMessage = null;
		int responseCode = 0;
		try {
			// This sets up trust the same way as initSSL. generateCertificate reads crt_in, so the
			// same stream cannot be passed to a second call.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate crt;
			crt = cf.generateCertificate(crt_in);
			KeyStore keystore;
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(null, null);
			keystore.setCertificateEntry("ca", crt);
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keystore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);

			URL url = new URL(serverUrl);
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setSSLSocketFactory(context.getSocketFactory());

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(true);
			con.setConnectTimeout(5000);
			con.setRequestMethod("POST");

			/*
			 * 设置Cookie
			 */
			if(sessionID!=null){
		        // The session id is sent in a cookie with a fixed name; when sessionID is null, no
		        // Cookie header is sent.
		        con.setRequestProperty("Cookie", "CEMUNGSESSION="+sessionID);
			}
			/*
			 * 设置关键值
			 */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Accept-Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);
			
			// The User-Agent is a fixed browser string followed by an app tag and
			// getVersion(false), so it carries either the prefixed version name or the failure
			// notice.
			String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6"+ " "+"mitenia_android_app"+ " "+getVersion(false);
			con.setRequestProperty("User-Agent", userAgent);
			con.setInstanceFollowRedirects(false);

			// getOutputStream opens the connection, so every request property must be set before
			// this line; setting one afterwards throws IllegalStateException.
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());

			/*
			 * 发送KEY-VALUE参数
			 */
			if (PostKeyValue != null && PostKeyValue.size() > 0) {

				// Each pair becomes one text part; for example {"entry_id","1"} becomes
				// "--AAAMVIIZZZ\r\nContent-Disposition: form-data; name=entry_id\r\n\r\n1\r\n". An
				// array with fewer than two elements throws ArrayIndexOutOfBoundsException, which
				// is not caught.
				StringBuilder sb2 = new StringBuilder();
				for (int i = 0; i < PostKeyValue.size(); i++) {
					String[] valuepair = PostKeyValue.get(i);
					String key = valuepair[0];
					String value = valuepair[1];

					sb2.append(twoHyphens).append(boundary).append(end);
					sb2.append("Content-Disposition: form-data; name=").append(
							key);
					sb2.append(end).append(end);
					sb2.append(value).append(end);
				}
				dos.write(sb2.toString().getBytes("UTF-8"));
				// The caller's list is emptied after writing, so the same list has to be refilled
				// before it can be sent again.
				PostKeyValue.clear();
			} else {
				System.out
						.println("==>[HttpsPost2ServerWithCrt] Illegle parameters! <====");
			}

			/*
			 * 发送FILE参数
			 */
			String postType = "uploadedfile[]";
			// A non-null PostFileName becomes the field name of every file part; when it is null,
			// "uploadedfile[]" is used instead.
			if (PostFileName != null) {
				postType = PostFileName;
			}

			if (FileList != null && FileList.size() > 0) {
				for (int i = 0; i < FileList.size(); i++) {

					String fileName = FileList.get(i)[0];
					String filePath = FileList.get(i)[1];

					// Every file part is labelled image/jpeg, whatever the file's name or the
					// FileType argument.
					String contentType = "image/jpeg";

					StringBuilder sb = new StringBuilder();
					sb.append(twoHyphens + boundary);
					sb.append(end);
					sb.append("Content-Disposition: form-data;");
					sb.append("name=\"" + postType + "\"");
					sb.append(";filename=");
					sb.append("\"" + fileName + "\"");
					sb.append(end);
					sb.append("Content-Type: ");
					sb.append(contentType);
					sb.append(end);
					sb.append(end);

					dos.write(sb.toString().getBytes("UTF-8"));

					// A missing file throws FileNotFoundException, which is an IOException. It
					// ends the whole upload at the outer catch with ReturnMessage still null.
					FileInputStream fis = new FileInputStream(filePath);

					final int BufferSize = 8192;
					byte[] buffer = new byte[BufferSize];
					int length = -1;
					// The file is copied in 8192-byte chunks, and the CRLF written after it ends
					// the part before the next boundary.
					while ((length = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, length);
					}
					dos.writeBytes(end);
					fis.close();
				}
			}

			/*
			 * 结束边界
			 */
			String endArg = twoHyphens + boundary + twoHyphens + end + end;
			// The closing delimiter has "--" on both sides of the boundary, as in
			// "--AAAMVIIZZZ--\r\n\r\n". getResponseCode then finishes sending the body and waits
			// for the status.
			dos.write(endArg.getBytes("UTF-8"));
			dos.flush();
			responseCode = con.getResponseCode();

			// On 200, all bytes are collected before decoding as UTF-8, so a multibyte character
			// split across two reads stays intact, and the text is then trimmed. Any other status
			// instead produces a text naming MsgWhat, the URL and the code.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				InputStream is = con.getInputStream();
				int ReadBufferSize = 8192;
				byte[] tmpBuffer = new byte[ReadBufferSize];

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				StringBuffer b = new StringBuffer();
				int length = -1;
				while ((length = is.read(tmpBuffer, 0, ReadBufferSize)) != -1) {
					baos.write(tmpBuffer, 0, length);
					
				}
				b.append(new String(baos.toByteArray(), "UTF-8"));
				is.close();
				ReturnMessage = b.toString().trim();

			} else {
				ReturnMessage ="[HttpsPost2ServerWithCrt] "
							+ ",HandleWhat=[" + MsgWhat + "] " + " "
							+ serverUrl + " ,Code=(" + responseCode + ")";
			}
			dos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
		// This point is reached after success, after a non-200 status, or after a caught
		// exception; only the exception case leaves null, which becomes "".
		if (ReturnMessage != null) {
			System.out.println("[HttpsPost2ServerWithCrt]" + " "
					+ " HandleWhat=[" + MsgWhat + "] " + ",Code="+"("+responseCode+")" + "\nserverUrl"
					+ serverUrl + "\n\n" + ReturnMessage);
		} else {
			ReturnMessage = "";
		}

		// The reply is sent under key "data" with what set to MsgWhat, and handler must not be
		// null.
		Bundle b = new Bundle();
		b.putString("data", ReturnMessage);
		Message msg = Message.obtain();
		msg.what = MsgWhat;
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	
	
	public static void HttpsPost2ServerForBigdata(String serverUrl,InputStream crt_in, Handler handler,
			ArrayList<String[]> PostKeyValue, ArrayList<String[]> FileList,
			String PostFileName, String FileType, int MsgWhat,String sessionID) {
		
		// ReturnMessage starts as "", so after a caught exception the handler receives an empty
		// string under "data".
		String ReturnMessage = "";
		
		
		try {
			CertificateFactory cf=CertificateFactory.getInstance("X.509");
			Certificate crt=cf.generateCertificate(crt_in);
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(null, null);
			keystore.setCertificateEntry("ca", crt);
			String tmfAlgorithm=TrustManagerFactory.getDefaultAlgorithm();
			javax.net.ssl.TrustManagerFactory tmf=javax.net.ssl.TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keystore);
			SSLContext context=SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			
			URL url=new URL(serverUrl);
			HttpsURLConnection con=(HttpsURLConnection) url.openConnection();
			con.setSSLSocketFactory(context.getSocketFactory());
			
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			// Both the connect and read timeouts are 30*60*1000 = 1,800,000 ms, which is thirty
			// minutes.
			con.setConnectTimeout(30 * 60 * 1000);      
			con.setReadTimeout(30*60*1000);    
			// Chunked streaming with 1024*120 = 122,880-byte chunks sends the body as it is
			// written rather than buffering all of it first. It must be set before the connection
			// opens.
			con.setChunkedStreamingMode(1024*120);    
			con.setRequestMethod("POST");
			
			/*
			 * 设置Cookie
			 */
			if(sessionID!=null){
		        con.setRequestProperty("Cookie", "CEMUNGSESSION="+sessionID);
			}
			
			/*
			 * 设置关键值
			 */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset","UTF-8");
			con.setRequestProperty("Accept-Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6"+ " "+"mitenia_android_app"+ " "+getVersion(false);
			con.setRequestProperty("User-Agent", userAgent);
			con.setInstanceFollowRedirects(false);

			
			DataOutputStream dos=new DataOutputStream(con.getOutputStream());
			
			
			/*
			 * 发送KEY-VALUE参数
			 */
			if(PostKeyValue!=null && PostKeyValue.size()>0){

				StringBuilder sb2=new StringBuilder();
				for(int i=0;i<PostKeyValue.size();i++){
					String[] valuepair=PostKeyValue.get(i);
					String key=valuepair[0];
					String value=valuepair[1];
					
					sb2.append(twoHyphens).append(boundary).append(end);
					sb2.append("Content-Disposition: form-data; name=").append(key);
					sb2.append(end).append(end);
					sb2.append(value).append(end);
				}
				dos.write(sb2.toString().getBytes("UTF-8"));
				PostKeyValue.clear();
				}else{
					System.out.println("传递的参数为空");
				}

			
			
			/*
			 * 发送FILE流
			 */
			if(FileList!=null&&FileList.size()>0){
				for(int i=0;i<FileList.size();i++){
				String fileName=FileList.get(i)[0];
				String filePath=FileList.get(i)[1];
				// The extension is everything after the first dot: "clip.mp4" gives "mp4",
				// "a.b.mp4" gives "b.mp4", and a name with no dot gives the whole name, because
				// indexOf returns -1.
				String toType=fileName.substring(fileName.indexOf(".")+1);
				System.out.println(toType);
				String contentType = "image/jpeg";	
				/*
				 * 通过文件后缀指定名称和类型
				 */
				String postType = "uploadedfile[]";
				// PostFileName must not be null here; a null throws NullPointerException, which no
				// catch handles, so no message is sent. For "video", mp4 and 3gp files go in field
				// "uploadedfile" as video/mp4, and any other file goes in "cover" as image/jpeg.
				// For any other PostFileName, every file goes in "uploadedfile[]" as image/jpeg.
				if (PostFileName.equals("video")) {
					if (toType.equals("mp4")||toType.equals("3gp")) {
						postType = "uploadedfile";
						contentType = "video/mp4";
					}else {
						postType = "cover";
						contentType = "image/jpeg";
					}
				}
				
				System.out.println(contentType);
				System.out.println("-------- path="+filePath+"-----name="+fileName+"---------");
				
				StringBuilder sb = new StringBuilder();
				sb.append(twoHyphens + boundary);
		        sb.append(end);
		        sb.append("Content-Disposition: form-data;");
		        sb.append("name=\"" + postType + "\"");
		        sb.append(";filename=");
		        sb.append("\"" + fileName + "\"");
		        sb.append(end);
		        sb.append("Content-Type: ");
		        sb.append(contentType);
		        sb.append(end);
		        sb.append(end);
				
		        dos.write(sb.toString().getBytes("UTF-8"));
				
				int sendcnt = 0;
				File file = new File(filePath);
				FileInputStream fis=new FileInputStream(file);
				// The file is read in 10240-byte chunks and a running count is logged; a
				// 25000-byte file normally logs Packagecnt 1 to 3.
				final int BufferSize=1024*10;
				byte[] buffer=new byte[BufferSize];
				int length=-1;
				while((length=fis.read(buffer))!=-1){
					System.out.println("#####name="+fileName+"   "+"Packagecnt="+(++sendcnt));
					dos.write(buffer, 0, length);
				}
				dos.writeBytes(end);
				fis.close();
				}
			}
		
			String endArg=twoHyphens+boundary+twoHyphens+end+end;
			dos.write(endArg.getBytes("UTF-8"));
			dos.flush();
			int responseCode=con.getResponseCode();
			
			
			
			// The response is handled the same way as in HttpsPost2ServerWithCrt, and the error
			// text carries that method's name as well.
			if(HttpURLConnection.HTTP_OK==responseCode){
				InputStream is=con.getInputStream();			
				int ReadBufferSize = 8192;
				byte[] tmpBuffer=new byte[ReadBufferSize];
				
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				StringBuffer b=new StringBuffer();
				int length=-1;
				while((length=is.read(tmpBuffer,0,ReadBufferSize))!=-1){
					baos.write(tmpBuffer, 0, length);
				}
				b.append(new String(baos.toByteArray(),"UTF-8"));     
				is.close();
				ReturnMessage=b.toString().trim();
				
			}else{
				ReturnMessage ="[HttpsPost2ServerWithCrt] "
						+ ",HandleWhat=[" + MsgWhat + "] " + " "
						+ serverUrl + " ,Code=(" + responseCode + ")";
			}
			dos.close();
			
			
			if (ReturnMessage != null) {
				System.out.println("[HttpsPost2ServerWithCrt]" + " "
						+ " HandleWhat=["+ MsgWhat + "] " + ",Code="
						+ "("+responseCode+")" + "\nserverUrl" + serverUrl + "\n\n"
						+ ReturnMessage);
			} else {
				ReturnMessage = "";
			}
			
		} catch (IOException e1) {
			// Network failures print a notice, and execution then continues to send ReturnMessage
			// to the handler.
			e1.printStackTrace();
			System.out.println("网络异常");
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}		
		
		// The message is sent whenever no uncaught exception occurred, with key "data" and what
		// set to MsgWhat.
		Bundle b = new Bundle();
		b.putString("data", ReturnMessage);
		Message msg = Message.obtain();
		msg.what = MsgWhat;
		msg.setData(b);
		handler.sendMessage(msg);
	}

}
