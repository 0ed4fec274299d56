// Stand-in for the device's service manager: Robolectric only records startService/bindService, while a device
// creates the service on its first start or bind (one instance per class), delivers onStartCommand and
// onBind + onServiceConnected on the main looper, and runs onUnbind/onDestroy when nothing keeps it alive.
// Installed through robolectric.properties (shadows=com.mitenia.standin.ShadowDeviceServices) or @Config(shadows=...).
package com.mitenia.standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDeviceServices extends ShadowContextImpl {
	private static Application app;                                          // state is per test (per Application)
	private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
	private static final Map<ComponentName, IBinder> binders = new HashMap<>();
	private static final Map<ServiceConnection, ComponentName> connections = new HashMap<>();
	private static final Set<ComponentName> started = new HashSet<>();
	/**
	 * A single counter is shared by all services and reset only when the Application changes;
	 * Android numbers start ids for each service separately.
	 */
	private static int startId;

	@Implementation @Override protected ComponentName startService(Intent intent) {
		super.startService(intent);                                          // still recorded: getNextStartedService()
		ComponentName cn = resolve(intent);
		Intent copy = new Intent(intent);
		if (cn != null) post(() -> { started.add(cn); controller(cn).withIntent(copy).startCommand(0, ++startId); });
		return cn;
	}
	@Implementation @Override protected boolean stopService(Intent intent) {
		super.stopService(intent);
		ComponentName cn = resolve(intent);
		boolean was = cn != null && started.remove(cn);
		if (cn != null && !connections.containsValue(cn)) destroy(cn);
		return was;
	}
	/**
	 * The flags are ignored, so every bind creates the service if needed; Android creates it on
	 * bind only when BIND_AUTO_CREATE is set, and otherwise leaves the connection waiting until
	 * the service is started.
	 */
	@Implementation @Override protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		validateServiceIntent(intent);
		ComponentName cn = resolve(intent);
		if (cn == null) return false;
		Intent copy = new Intent(intent);
		connections.put(conn, cn);
		post(() -> {
			if (connections.get(conn) == null) return;                       // unbound before delivery
			IBinder b = binders.get(cn);
			if (b == null) binders.put(cn, b = controller(cn).get().onBind(copy));
			if (b != null) conn.onServiceConnected(cn, b);
		});
		return true;
	}
	@Implementation @Override protected void unbindService(ServiceConnection conn) {
		ComponentName cn = connections.remove(conn);
		if (cn == null) throw new IllegalArgumentException("Service not registered: " + conn);
		if (connections.containsValue(cn) || !running.containsKey(cn)) return;
		// The value onUnbind returns is ignored and the cached binder is dropped, so a later bind
		// runs onBind again; Android would call onRebind instead when onUnbind returned true.
		running.get(cn).get().onUnbind(new Intent().setComponent(cn));
		binders.remove(cn);
		if (!started.contains(cn)) destroy(cn);
	}
	public static <S extends Service> S running(Class<S> cls) {              // for assertions
		sync();
		ServiceController<? extends Service> c = running.get(new ComponentName(app, cls));
		return c == null ? null : cls.cast(c.get());
	}
	private static ServiceController<? extends Service> controller(ComponentName cn) {
		ServiceController<? extends Service> c = running.get(cn);
		if (c != null) return c;
		try {
			c = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), new Intent().setComponent(cn));
		} catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
		running.put(cn, c);                // before create(): create() idles the looper, which may run a queued bind
		return c.create();
	}
	private static void destroy(ComponentName cn) {
		ServiceController<? extends Service> c = running.remove(cn);
		binders.remove(cn);
		if (c != null) c.destroy();
	}
	private static ComponentName resolve(Intent intent) {
		sync();
		if (intent.getComponent() != null) return intent.getComponent();
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		return ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
	}
	private static void sync() {
		if (app == RuntimeEnvironment.getApplication()) return;
		app = RuntimeEnvironment.getApplication();
		running.clear(); binders.clear(); connections.clear(); started.clear(); startId = 0;
	}
	private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
