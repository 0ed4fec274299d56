// Stand-in for the support library's LruCache (not on Maven Central): the framework's
// android.util.LruCache has the same API.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
