// Device stand-in (a Robolectric shadow) for the platform's Apache HttpClient, which backs
// brideno.HttpsUtils.httpsPostMethodByJSON (News_AnnounceActivity). On the device the platform's DefaultHttpClient
// routes through the system proxy (its route planner reads the proxy settings) and layers TLS over the platform's
// trust store, where the stand-in's certificate is installed. The httpclient jar on the JVM does neither: its
// DefaultHttpRoutePlanner ignores http(s).proxyHost/Port and resolves the fake host itself (UnknownHostException).
// This shadow gives every AbstractHttpClient the device's parts: a ProxySelectorRoutePlanner over the JVM's
// ProxySelector (so CONNECT goes through TunnelProxy) and an https scheme whose TLS trusts the stand-in's
// certificate (the one in /standin.p12, or -Dstandin.keystore) and checks the host name against it.
package com.mitenia.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class ShadowApacheHttpClient {

	@RealObject
	private AbstractHttpClient real;

	@Implementation
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new DeviceTls()));
		return new BasicClientConnectionManager(registry);
	}

	@Implementation
	protected HttpRoutePlanner createHttpRoutePlanner() {
		return new ProxySelectorRoutePlanner(real.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
	}

	/** TLS as the device does it: trust in the installed stand-in certificate, the host name checked. */
	static final class DeviceTls implements SchemeLayeredSocketFactory {
		private static SSLContext context;

		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
				throws IOException {
			Socket s = sock != null ? sock : new Socket();
			if (local != null) {
				s.bind(local);
			}
			// The library's SSLSocketFactory also applies the read timeout (SO_TIMEOUT) from
			// params. This stub sets only the connect timeout, so reads on these sockets have no
			// time limit.
			s.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			return s instanceof SSLSocket ? s : createLayeredSocket(s, remote.getHostName(), remote.getPort(), params);
		}

		public boolean isSecure(Socket sock) {
			// A null or plain socket gives false in this stub. The library's SSLSocketFactory
			// throws for either one instead.
			return sock instanceof SSLSocket;
		}

		public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
			SSLSocket ssl = (SSLSocket) context().getSocketFactory().createSocket(socket, host, port, true);
			ssl.startHandshake();
			if (!new DefaultHostnameVerifier().verify(host, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("certificate does not match " + host);
			}
			return ssl;
		}

		private static synchronized SSLContext context() throws IOException {
			if (context == null) {
				String file = System.getProperty("standin.keystore");
				InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file)
						: DeviceTls.class.getResourceAsStream("/standin.p12");
				if (in == null) {
					throw new IOException("stand-in keystore /standin.p12 is not on the classpath");
				}
				try {
					KeyStore p12 = KeyStore.getInstance("PKCS12");
					p12.load(in, "changeit".toCharArray());
					KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
					trusted.load(null, null);
					for (String alias : Collections.list(p12.aliases())) {
						trusted.setCertificateEntry(alias, p12.getCertificate(alias));   // the certificate alone
					}
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init(trusted);
					SSLContext ctx = SSLContext.getInstance("TLS");
					ctx.init(null, tmf.getTrustManagers(), null);
					context = ctx;
				} catch (GeneralSecurityException e) {
					throw new IOException("stand-in certificate: " + e, e);
				} finally {
					in.close();
				}
			}
			return context;
		}
	}
}
