/*
 * Downloads one HTTPS file in parallel. A HEAD request gives the file's length, the file is
 * pre-sized, and the byte range is split into threadCount contiguous parts; each part is fetched
 * by its own thread with a Range request and written at its own offset. Every connection trusts
 * only the certificate read from assets, through one shared SSLContext. downLoadHttps blocks until
 * all parts have joined, then calls downCompleteCallBack once, with 200 only if every part
 * succeeded.
 */
package brideno;

import android.util.Log;

import com.mitenia.quateRia.QuateRiaConfig;
import com.prisano.mitenia.activity.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * @D 多线程HTTPS下载：文件按线程数分段，每个线程用Range请求下载自己的一段，
 *    写入缓存目录(QuateRiaConfig.CacheDir)下的fileName。证书同HttpsUtils，只信任assets/mitenia.crt。
 *    下载结束后调用downCompleteCallBack(文件完整路径, 200)，失败时retCode为500。
 */
public abstract class MultiThreadDownLoad {

	private String urlStr;
	private String fileName;
	private int threadCount;

	public MultiThreadDownLoad(String url, String fileName, int threadCount) {
		this.urlStr = url;
		this.fileName = fileName;
		// At least one thread, so the part-size division below never divides by zero.
		this.threadCount = threadCount < 1 ? 1 : threadCount;
	}

	protected abstract void downCompleteCallBack(String fileName, int retCode);

	private SSLContext sslContext() throws Exception {
		InputStream crt_in = BaseActivity.maincontent.getAssets().open("mitenia.crt");
		Certificate crt = CertificateFactory.getInstance("X.509").generateCertificate(crt_in);
		crt_in.close();
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty keystore; entries can only be set after load.
		keystore.load(null, null);
		keystore.setCertificateEntry("ca", crt);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keystore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	private HttpsURLConnection open(SSLContext context) throws Exception {
		HttpsURLConnection con = (HttpsURLConnection) new URL(urlStr).openConnection();
		con.setSSLSocketFactory(context.getSocketFactory());
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		return con;
	}

	/**
	 * Blocks until every part has finished, then reports through downCompleteCallBack.
	 */
	public void downLoadHttps() {
		String path = QuateRiaConfig.CacheDir + fileName;
		int retCode = 500;
		try {
			final SSLContext context = sslContext();
			HttpsURLConnection con = open(context);
			con.setRequestMethod("HEAD");
			// Any response but 200, or an unknown length (-1), leaves length non-positive, so no
			// file is written and retCode stays 500.
			long length = con.getResponseCode() == 200 ? con.getContentLengthLong() : -1;
			con.disconnect();
			if (length > 0) {
				File file = new File(path);
				file.getParentFile().mkdirs();
				// Pre-sizing the file lets each thread seek to its offset and write on its own.
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.setLength(length);
				raf.close();
				// Ceiling division: length 10 with 3 threads gives parts 0-3, 4-7 and 8-9. With
				// length 2 and 4 threads, parts 2 and 3 get start > end and count as done without
				// a request.
				long part = (length + threadCount - 1) / threadCount;
				final boolean[] ok = new boolean[threadCount];
				Thread[] threads = new Thread[threadCount];
				for (int i = 0; i < threadCount; i++) {
					final int index = i;
					final long start = i * part;
					final long end = Math.min(length, start + part) - 1;
					final File target = file;
					threads[i] = new Thread(new Runnable() {
						public void run() {
							ok[index] = start > end || downLoadPart(context, target, start, end);
						}
					});
					threads[i].start();
				}
				// Starts at 200 and drops to 500 if any part failed; join makes each thread's ok
				// entry visible here.
				retCode = 200;
				for (int i = 0; i < threadCount; i++) {
					threads[i].join();
					if (!ok[i]) {
						retCode = 500;
					}
				}
			}
		} catch (Exception e) {
			Log.e("MultiThreadDownLoad", "download failed: " + urlStr, e);
			retCode = 500;
		}
		downCompleteCallBack(path, retCode);
	}

	private boolean downLoadPart(SSLContext context, File file, long start, long end) {
		try {
			HttpsURLConnection con = open(context);
			con.setRequestProperty("Range", "bytes=" + start + "-" + end);
			// A server that ignores Range answers 200 with the whole file, and that is treated as
			// a failure.
			if (con.getResponseCode() != 206) {
				return false;
			}
			InputStream in = con.getInputStream();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(start);
			byte[] buf = new byte[8192];
			long left = end - start + 1;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				raf.write(buf, 0, n);
				left -= n;
			}
			raf.close();
			in.close();
			// Succeeds only if the whole range arrived; an early end of stream leaves left above
			// zero.
			return left == 0;
		} catch (Exception e) {
			Log.e("MultiThreadDownLoad", "part " + start + "-" + end + " failed", e);
			return false;
		}
	}
}
