/*
 * Sends HTTP POST requests and hands back the server reply, either to an Android Handler as a
 * Message whose Bundle carries the body or as a return value. Two methods post with Apache
 * HttpClient, one with a JSON body and one empty, and deliver the reply only on status 200. The
 * other two build multipart/form-data bodies by hand over HttpURLConnection from the shared static
 * boundary and line-ending strings: text fields, then each file's bytes, then a closing delimiter.
 * Every method blocks on the network.
 */
package brideno;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils_OLD {

    private static Context mycontext;

    /**
     * Static and shared by every call; uploadFileOriginal clears it when a call fails.
     */
    private static String reulstCode = "";
    /**
     * Together these form every multipart delimiter: each part opens with --AAAMVIIZZZ plus CRLF,
     * and the body ends with --AAAMVIIZZZ--. The boundary text must not occur inside any field or
     * file, since the server splits the body on it.
     */
    private static String end = "\r\n";
    private static String twoHyphens = "--";
    private static String boundary = "AAAMVIIZZZ";

    /**
     * 使用http post 到服务器获取值
     *
     * @param url
     * @param json
     * @param handler
     * @param requestID
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws ClientProtocolException
     */
    public static void httpPostMethod(String url, JSONObject json,
                                      Handler handler, int requestID) throws UnsupportedEncodingException,
            IOException, ClientProtocolException {

        // Only the connect timeout is set, to 50000 ms; the read timeout keeps the params default.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 50000);

        HttpClient client = new DefaultHttpClient(params);

        HttpPost request = new HttpPost(url);
        StringEntity se;
        se = new StringEntity(json.toString(), HTTP.UTF_8);
        se.setContentEncoding(HTTP.UTF_8);
        se.setContentType("application/json");
        request.setEntity(se);
        // The same JSON text is also sent as a request header named json, in addition to the body.
        request.setHeader("json", json.toString());

        HttpResponse response;
        // execute blocks the calling thread until the response arrives. IOException or
        // ClientProtocolException propagates to the caller, and then no Message is sent.
        response = client.execute(request);
        // For any status other than 200 the handler receives nothing. On 200 the body is decoded
        // as UTF-8 and sent in a new Message whose what is requestID, with the text under key res.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            android.util.Log.d("httpResponse", res);
            Message msg = new Message();
            msg.what = requestID;
            Bundle bundle = new Bundle();
            bundle.putString("res", res);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 使用http post 到服务器获取值
     *
     * @param url
     * @param handler
     * @param requestID
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws ClientProtocolException
     */
    public static void httpPostMethod(String url, Handler handler,
                                      int requestID) throws UnsupportedEncodingException,
            IOException, ClientProtocolException {

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 50000);

        HttpClient client = new DefaultHttpClient(params);

        // The POST carries no body, so everything sent to the server is in url itself.
        HttpPost request = new HttpPost(url);

        HttpResponse response;
        response = client.execute(request);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            android.util.Log.d("httpResponse", res);
            Message msg = new Message();
            msg.what = requestID;
            Bundle bundle = new Bundle();
            bundle.putString("res", res);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 上传文件和参数值
     *
     * @param serverUrl
     * @param PostKeyValue
     */
    public static void HttpPost2Server(String serverUrl, Handler handler,
                                       ArrayList<String[]> PostKeyValue, ArrayList<String[]> FileList,
                                       String PostFileName, String FileType) {
        // Whatever happens inside the try, it ends by sending the handler exactly one Message. Its
        // Bundle holds the reply under key data, and its what stays 0.
        System.out.println("===========> "+serverUrl+" <===========");

        String ReturnMessage = null;
        try {
            URL url = new URL(serverUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            // 允许HttpURLConnection输入、输出
            con.setDoInput(true);
            con.setDoOutput(true);
            // 不使用缓存
            con.setUseCaches(false);
            // 设置连接超时
            con.setConnectTimeout(5 * 1000);
            // 设置请求方式（get、post）
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Accept-Charset", "UTF-8");

            // 设置表单头
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;" + "boundary=" + boundary);
            // 获取上传参数流
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            if (null != PostKeyValue && PostKeyValue.size() > 0) {

                StringBuilder sb = new StringBuilder();
                System.out.println("PostKeyValue.size=["+PostKeyValue.size()+"] <==========");
                for (int i = 0; i < PostKeyValue.size(); i++) {
                    // Element 0 of each array is the field name and element 1 its value, so every
                    // array needs at least two entries.
                    String[] valuepair = PostKeyValue.get(i);
                    String key = valuepair[0];
                    String value = valuepair[1];
                    System.out.println("=====>" + key + "=[" + value + "] <======");

                    // Example: key uid with value 7 appends --AAAMVIIZZZ, CRLF,
                    // Content-Disposition: form-data; name=uid, CRLF, CRLF, 7, CRLF. All pairs are
                    // then encoded as UTF-8 in a single write.
                    sb.append(twoHyphens).append(boundary).append(end)
                            .append("Content-Disposition: form-data; name=")
                            .append(key).append(end).append(end) // key
                            // 被上传值的属性名称
                            .append(value).append(end); // 被上传的值
                }
                dos.write(sb.toString().getBytes("UTF-8"));
                // Empties the caller's list once its pairs are written, so the same list has to be
                // refilled before it is sent again.
                PostKeyValue.clear();
            } else {
                // With no pairs the body starts directly with the file parts, or with only the
                // closing delimiter if there are no files either.
                System.out.println("========== Illegle parameters! ============");
            }

            // Every file part uses the same field name, uploadedfile[] unless PostFileName is
            // given, so the server sees the files as one repeated field.
            String FilePostName = "uploadedfile[]";
            if (PostFileName != null) {
                FilePostName = PostFileName;
            }
            if (null != FileList && FileList.size() > 0) {

                // 上传单个图片
                for (int i = 0; i < FileList.size(); i++) {
                    // Element 0 is sent as the filename and element 1 is the local path read from
                    // disk. Each part is labelled image/jpeg whatever the file holds.
                    String fileName = FileList.get(i)[0];
                    String filePath = FileList.get(i)[1];
                    System.out.println("-------- path=" + filePath + "-----name="
                            + fileName + "---------");
                    StringBuilder sb = new StringBuilder();
                    sb.append(twoHyphens+boundary);
                    sb.append(end);
                    sb.append("Content-Disposition: form-data;");
                    sb.append("name=\""+FilePostName+"\"");
                    sb.append(";filename=");
                    sb.append("\"" + fileName + "\"");
                    sb.append(end);
                    sb.append("Content-Type: ");
                    sb.append("image/jpeg");
                    sb.append(end);
                    sb.append(end);
                    dos.write(sb.toString().getBytes("UTF-8"));
                    // A missing file throws FileNotFoundException, an IOException. That abandons
                    // the whole request, and the handler then receives an empty data string.
                    FileInputStream fis = new FileInputStream(filePath);
                    int fileBufferSize = 8192;
                    byte[] buffer = new byte[fileBufferSize];
                    int length;
                    while ((length = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    // The CRLF after the file bytes ends the part, so the next delimiter starts on
                    // its own line.
                    dos.writeBytes(end);
                    fis.close();
                }
            }

            // The trailing two dashes after the boundary mark the end of the multipart body.
            String endBoundary = twoHyphens + boundary + twoHyphens + end + end;
            dos.write(endBoundary.getBytes("UTF-8"));
            dos.flush();

            // getResponseCode completes sending the request and reads the status line. Only status
            // 200 reads the body; any other status yields the fixed connection message instead.
            int responseCode = con.getResponseCode();
            // 读服务端返回数据
            if (HttpURLConnection.HTTP_OK == responseCode) {
                int ReadBufferSize = 8192;
                InputStream is = con.getInputStream();
                byte[] tmpBuffer = new byte[ReadBufferSize];
                int length;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                StringBuffer b = new StringBuffer();
                // Collects raw bytes 8192 at a time and decodes once at the end, so a multi-byte
                // UTF-8 character split across two reads still decodes whole.
                while ((length = is.read(tmpBuffer, 0, ReadBufferSize)) != -1) {
                    baos.write(tmpBuffer, 0, length);
                }
                b.append(new String(baos.toByteArray(), "UTF-8"));
                is.close();
                ReturnMessage = b.toString().trim();
            } else {
                ReturnMessage = "Can not connect to server,Please check...";
            }
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();

        }

        // After an IOException ReturnMessage is still null and becomes empty. The handler thus
        // gets an empty string on failure, the fixed text on a non-200 status, and the trimmed
        // body on success.
        if (ReturnMessage != null) {
            System.out.println(ReturnMessage);
        }else{
            ReturnMessage="";
        }
        Bundle b = new Bundle();
        b.putString("data",ReturnMessage );
        Message msg = new Message();
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Synchronous form of the multipart upload: a fixed testValue field, every file as
     * uploadedfile[], then the trimmed server reply returned, or empty after an IOException. list
     * must be non-null, because the NullPointerException that a null list throws is not caught
     * here.
     */
    public static String uploadFileOriginal(Context context, String actionUrl,
                                            ArrayList<String[]> list, Map<String, String> params) {

        try {
            URL url = new URL(actionUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // 允许HttpURLConnection输入、输出
            con.setDoInput(true);
            con.setDoOutput(true);
            // 不使用缓存
            con.setUseCaches(false);
            // 设置请求方式（get、post）
            con.setRequestMethod("POST");
            // 不使用缓存
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(con.getOutputStream());

            // 上传参数
            StringBuilder sb2 = new StringBuilder();
            // This field is sent on every call, regardless of the arguments.
            String value = "Program tseting by " + "犯我中华 虽远必诛 jane doe";

            sb2.append(twoHyphens);
            sb2.append(boundary);
            sb2.append(end);
            sb2.append("Content-Disposition: form-data; ");
            sb2.append("name=" + "\"");
            sb2.append("testValue" + "\"");
            sb2.append(end);
            sb2.append(end);
            sb2.append(value);
            sb2.append(end);
            // writeBytes writes only the low eight bits of each char, whereas HttpPost2Server
            // encodes its headers as UTF-8.
            dos.writeBytes(sb2.toString());

            // 上传单个图片
            for (int i = 0; i < list.size(); i++) {
                String fileName = list.get(i)[0];
                String filePath = list.get(i)[1];
                System.out.println("-------- path=" + filePath + "-----name="
                        + fileName + "---------");
                StringBuilder sb = new StringBuilder();

                sb.append(twoHyphens+boundary);
                sb.append(end);
                sb.append("Content-Disposition: form-data;");
                sb.append("name=\"uploadedfile[]\"");
                sb.append(";filename=");
                sb.append("\"" + fileName + "\"");
                sb.append(end);
                sb.append("Content-Type: ");
                sb.append("image/jpeg");
                sb.append(end);
                sb.append(end);

                dos.writeBytes(sb.toString());

				/* 数据部分 */
                FileInputStream fis = new FileInputStream(filePath);
                int fileBufferSize = 8192;
                byte[] buffer = new byte[fileBufferSize];
                int length = 0;
                while ((length = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, length);
                }
                dos.writeBytes(end);
                fis.close();
            }

            String endBoundary = twoHyphens + boundary + twoHyphens + end + end;
            dos.writeBytes(endBoundary);
            dos.flush();

            // 读服务端返回数据
            InputStream is = con.getInputStream();
            StringBuffer b = new StringBuffer();
            // Reads one byte at a time and decodes the collected bytes as UTF-8.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (;;) {
                // Reads one byte per call until -1 signals the end of the stream.
                int ch = is.read();
                if (ch == -1)
                    break;
                baos.write(ch);
            }
            b.append(new String(baos.toByteArray(), "UTF-8"));
            dos.close();
            is.close();

            reulstCode = b.toString().trim();

            dos.close();

        } catch (IOException e) {
            e.printStackTrace();
            reulstCode = "";
        }
        System.out.println(reulstCode);
        return reulstCode;
    }

}
