/*
 * Resolves image and GIF URLs to views through a chain of lookups: the in-memory caches, the url
 * as a local file, an app asset (for GIFs only), a file in the cache directory named after the
 * url's last segment, and finally a network download. A missing image becomes an ImageObject
 * record. addAllQueue lists it in allQueue and pushes it onto firstStack or secondStack by grade.
 * The static timer's callback calls loading(), which hands one record at a time to downloading()
 * on a single-thread executor. downloading() reports through setnetimagehandler or
 * setnoimagehandler, which decode, scale and cache the result before setting it on the view, while
 * setimagehandler only sets a bitmap that was already decoded. preloadingImage fills MCache in the
 * background so later ishaveimage calls find the bitmap without decoding.
 */
package brideno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.brideno.CustomTimer;
import com.message.theme.GIFView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queues, caches, executors and timer are static and shared by every instance, while the
 * handlers, window size and mybitmap belong to each instance. The handlers are built with no
 * Looper argument when the instance is created, so they deliver on the looper of the thread that
 * constructs it.
 */
@SuppressLint("HandlerLeak")
public class ImageLoading {

	/**
	 * Used for resources, for opening assets and for building the timer; it is held for the
	 * lifetime of the instance.
	 */
	public Context context;
	/**
	 * Screen size in pixels, read once in the constructor. Every sampling threshold and thumbnail
	 * bound below is derived from it, and windowwidth / 4 is the usual target edge.
	 */
	private int windowwidth, windowheight;
	/**
	 * Created by the first instance whose constructor finds it null, so its callback runs
	 * loading() on that instance. Downloads queued from later instances are therefore reported
	 * through the handlers of the instance that created the timer.
	 */
	public static CustomTimer timer;
	// 内存缓存
	public static LruCache<String, SoftReference<Bitmap>> mMemoryCache = new LruCache<String, SoftReference<Bitmap>>(
			(int) (Runtime.getRuntime().maxMemory() / 16));
	/**
	 * mMemoryCache above keeps LruCache's default size of one per entry, so its bound of maxMemory
	 * / 16 counts entries. MCache overrides sizeOf with row bytes times height, so the same number
	 * is a byte budget: a 512 MB heap gives 33,554,432 bytes, about four 1080 x 1920 ARGB_8888
	 * bitmaps of 8,294,400 bytes each. MCache holds strong references and is filled only by
	 * preloadingImage.
	 */
	public static LruCache<String, Bitmap> MCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * GIF movies keyed by the raw url. The bound of maxMemory / 8 counts entries because sizeOf is
	 * not overridden. The soft references can be cleared, and a lookup then falls through to
	 * decoding again.
	 */
	public static LruCache<String, SoftReference<Movie>> mGifCache = new LruCache<String, SoftReference<Movie>>(
			(int) (Runtime.getRuntime().maxMemory() / 8));
	/**
	 * Used only to drop older records with the same url in addAllQueue; loading() never reads it
	 * and clears it when both stacks are empty.
	 */
	public static Queue<ImageObject> allQueue = new LinkedList<ImageObject>();// 全部队列
	/**
	 * Holds records with grade 1 or lower; loading() pops from here first, taking the newest
	 * request first.
	 */
	public static Stack<ImageObject> firstStack = new Stack<ImageObject>();// 一级栈
	/**
	 * Holds records with grade above 1, including every GIF record (grade 2); it is served only
	 * when firstStack is empty.
	 */
	public static Stack<ImageObject> secondStack = new Stack<ImageObject>();// 二级栈
	/**
	 * isloading is true from the moment loading() submits a download until downloading() finishes,
	 * which holds back the next pop. istimerstart keeps addAllQueue from starting the timer twice.
	 */
	public static boolean isloading = false, istimerstart = false;
	/**
	 * Runs downloads one after another.
	 */
	public static ExecutorService singleThreadExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * Runs the preloadingImage decodes, several at once.
	 */
	public static ExecutorService cachedThreadPool = Executors
			.newCachedThreadPool();
	/**
	 * Full-size bitmaps decoded for picType 3, kept so that gcbitmap can recycle them together.
	 */
	public ArrayList<Bitmap> mybitmap = new ArrayList<Bitmap>();

	/**
	 * Captures the screen size and builds the shared timer if none exists; the timer is started
	 * only later, by addAllQueue.
	 */
	public ImageLoading(Context context) {
		this.context = context;
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		windowwidth = dm.widthPixels;
		windowheight = dm.heightPixels;
		if (timer == null) {

			timer = new CustomTimer(context) {

				@Override
				protected void MyUITask(Context context) {
					// 定时器执行的方法
					loading();
				}

			};
		}
	}

	/**
	 * Shows a GIF for url on gifView. It tries, in order, the cache, the url as a file path, an
	 * asset of that name, and a file under getCacheDir() + "ImageCache/" named after the url's
	 * last segment, and lastly queues a download. The tag is set to url early so that a download
	 * finishing later can tell whether the view still wants this url. A null, empty or literal
	 * "null" url shows icon_error.
	 */
	public void ishavegif(GIFView gifView, String url) {
		System.out.println("我我"+url);
		if (gifView != null) {
			if (url != null && !url.equals("null") && !url.equals("")) {
				// A cleared soft reference leaves the entry present but empty. The code then drops
				// through, decodes again and overwrites the entry.
				if (mGifCache.get(url) != null) {
					gifView.setTag(url);
					Movie movie = mGifCache.get(url).get();
					if (movie != null) {
						gifView.setGifMovie(movie);
						return;
					}
				}
				gifView.setTag(url);
				File urlfile = new File(url);
				// A url that names an existing file is decoded directly; if Movie cannot decode
				// that file, the view shows icon_error.
				if (urlfile.exists()) {
					Movie movie = Movie.decodeFile(url);
					if (movie != null) {
						gifView.setTag(url);
						SoftReference<Movie> sm = new SoftReference<Movie>(
								movie);
						mGifCache.put(url, sm);
						gifView.setGifMovie(movie);
					}else{
						gifView.setImageResource(R.drawable.icon_error);
						gifView.setTag(url);
					}
				} else {
					// AssetManager.open throws IOException when no asset has that name, and that
					// is how control reaches the cache-directory check. If the asset opens but
					// decodes to null, the view is left unchanged.
					try {
						InputStream is = context.getResources().getAssets()
								.open(url);
						Movie movie = Movie.decodeStream(is);
						if (movie != null) {
							gifView.setTag(url);
							SoftReference<Movie> sm = new SoftReference<Movie>(
									movie);
							mGifCache.put(url, sm);
							gifView.setGifMovie(movie);
						}
					} catch (IOException e) {
						// The cache file name is everything after the last slash, so a url ending
						// in /a/b.gif maps to ImageCache/b.gif under the cache dir.
						String path = CacheUtilsQuateRia.getCacheDir()
								+ "ImageCache/"
								+ url.substring(url.lastIndexOf("/") + 1,
										url.length());
						File file = new File(path);
						if (file.exists()) {
							Movie movie = Movie.decodeFile(path);
							if (movie != null) {
								gifView.setTag(url);
								SoftReference<Movie> sm = new SoftReference<Movie>(
										movie);
								mGifCache.put(url, sm);
								gifView.setGifMovie(movie);
							}
						} else {
							// Grade 2 puts the GIF on secondStack, behind every grade 0 or grade 1
							// image request.
							ImageObject io = new ImageObject(gifView, url, 2);
							addAllQueue(io);
						}
					}

				}
			} else {
				gifView.setTag(url);
				gifView.setImageResource(R.drawable.icon_error);
				gifView.setTag(url);
			}
		}
	}

	/**
	 * Shows the image for url on imageView at the requested size: from a cached bitmap when
	 * possible, else by decoding the url as a file or the cache-directory copy, else by queueing a
	 * download. width and height choose both the cache key and the scaling rule. Both zero keeps
	 * the decoded bitmap as it is, both nonzero caps the width at a quarter of the screen, and
	 * exactly one nonzero uses a screen-based aspect. Decoding runs on the calling thread, and a
	 * fresh result reaches the view through setimagehandler.
	 */
	public void ishaveimage(ImageView imageView, String url, int width,
			int height, int grade, int picType) {

		if (imageView != null) {
			if (url != null && !url.equals("null") && !url.equals("")) {
				imageView.setTag(url);
				Bitmap bitmap = null;
				// The key is the url alone when no size is given and url;width;height otherwise,
				// so one url can hold several sized copies such as a.jpg;540;300. MCache, filled
				// by preloadingImage, is checked before mMemoryCache.
				if (width == 0 && height == 0) {
					if (MCache.get(url) == null) {
						if (mMemoryCache.get(url) != null) {
							bitmap = mMemoryCache.get(url).get();
						}
					} else {
						bitmap = MCache.get(url);
					}

				} else {
					if (MCache.get(url + ";" + width + ";" + height) == null) {
						if (mMemoryCache.get(url + ";" + width + ";" + height) != null) {
							bitmap = mMemoryCache
									.get(url + ";" + width + ";" + height).get();
						}

					} else {
						bitmap = MCache.get(url + ";" + width + ";" + height);
					}
				}
				// 类型3不使用缓存，总是重新解码
				if (picType == 3) {
					bitmap = null;
				}
				// A cache hit is set right away; only fresh decodes go through the handler.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setTag(url);
				} else {
					File urlfile = new File(url);
					// When no file exists at the url taken as a path, the cache directory is tried
					// next.
					if (urlfile.exists()) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inPreferredConfig = Bitmap.Config.ARGB_8888;
						option.inSampleSize = 1;
						// 先只读取内存不真实加载内存，用来判断图片的大小
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(url, option);

						// The size estimate assumes 4 bytes per pixel. On a 1080 x 1920 screen the
						// threshold is 1,036,800. A 4000 x 3000 image gives 48,000,000, and the
						// integer division 48,000,000 / 2,073,600 = 23, halved and truncated, sets
						// inSampleSize to 11. Images at or under the threshold keep inSampleSize
						// 1.
						int mBitmapSize = option.outHeight * option.outWidth
								* 4;
						if (mBitmapSize > windowwidth * windowheight * 0.5) {
							option.inSampleSize = (int) ((mBitmapSize / (windowwidth * windowheight)) * 0.5);
						}
						// 真实加载内存
						option.inJustDecodeBounds = false;
						Bitmap tBitmap;
						// picType 3 ignores the sampled options and decodes at full size; the
						// result is tracked in mybitmap for gcbitmap.
						if (picType == 3) {
							tBitmap = BitmapFactory.decodeFile(url);
							mybitmap.add(tBitmap);
						} else {
							tBitmap = BitmapFactory.decodeFile(url, option);
						}

						// Scaling rules shared by every decode path in this class;
						// ThumbnailUtils.extractThumbnail scales and center-crops to exactly the
						// given size. When both sizes are given, the width is capped at a quarter
						// of the screen and the height is scaled by the same ratio. On a 1080-wide
						// screen, 540 x 300 gives a = 270 / 540 * 10 = 5.0 and a result of 270 x
						// 150, while 200 x 100 stays 200 x 100.
						double a;
						if (width != 0 && height != 0) {
							a = (double) (windowwidth / 4) / width * 10;
							if (width > windowwidth / 4) {
								bitmap = ThumbnailUtils
										.extractThumbnail(tBitmap,
												windowwidth / 4,
												((int) (height * a)) / 10,
												ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							} else {
								bitmap = ThumbnailUtils.extractThumbnail(
										tBitmap, width, height,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							}
						} else if (width == 0 && height == 0) {
							bitmap = tBitmap;
						} else {
							// When exactly one size is given, hica is ten times the screen's
							// height-to-width ratio, truncated, minus 3; a 1080 x 1920 screen
							// gives 17 - 3 = 14. The larger size, capped at windowwidth / 4,
							// becomes the short edge, and the other edge is hica / 10 times it,
							// oriented like the source. A portrait source with size 400 becomes
							// 270 x 378 and a landscape one 378 x 270; size 200 gives 200 x 280 or
							// 280 x 200.
							a = (double) windowheight / windowwidth * 10;
							int hica = ((int) a) - 3;
							int imagewidth = (width > height) ? width : height;
							if (imagewidth > windowwidth / 4) {
								if (option.outHeight > option.outWidth) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													windowwidth / 4,
													(windowwidth / 4) * hica
															/ 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													((windowwidth / 4) * hica)
															/ 10,
													windowwidth / 4,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}

							} else {
								if (option.outHeight > option.outWidth) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													imagewidth,
													(imagewidth * hica) / 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													(imagewidth * hica) / 10,
													imagewidth,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
							}
						}
						// Only the first bitmap stored under a key is kept; a later decode for the
						// same key is shown but not cached.
						if (bitmap != null) {
							SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
									bitmap);
							if (width == 0 && height == 0) {
								if (mMemoryCache.get(url) == null) {
									mMemoryCache.put(url, softBitmap);
								}
							} else {
								if (mMemoryCache.get(url + ";" + width + ";"
										+ height) == null) {
									mMemoryCache.put(url + ";" + width + ";"
											+ height, softBitmap);
								}
							}
						}
						// The record carries the decoded bitmap to setimagehandler, which sets it
						// on the view in a later pass of the handler's looper.
						ImageObject imageobject = new ImageObject(imageView,
								url, width, height, grade, picType);
						imageobject.setBitmap(bitmap);
						if (setimagehandler != null) {
							Message message = setimagehandler.obtainMessage(1, imageobject);
							setimagehandler.sendMessage(message);
						}
					} else {
						// Falls back to the downloaded copy named after the url's last path
						// segment.
						String path = CacheUtilsQuateRia.getCacheDir()
								+ "ImageCache/"
								+ url.substring(url.lastIndexOf("/") + 1,
										url.length());
						File file = new File(path);
						if (file.exists()) {
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inPreferredConfig = Bitmap.Config.ARGB_8888;
							option.inSampleSize = 1;
							// 先只读取内存不真实加载内存，用来判断图片的大小
							option.inJustDecodeBounds = true;

							BitmapFactory.decodeFile(path, option);
							int mBitmapSize = option.outHeight * option.outWidth
									* 4;

							// Here the divisor is the halved screen area in floating point. The
							// 4000 x 3000 image on a 1080 x 1920 screen gives 48,000,000 /
							// 1,036,800 = 46.3, which truncates to an inSampleSize of 46.
							if (mBitmapSize > windowwidth * windowheight * 0.5) {
								option.inSampleSize = (int) ((mBitmapSize / (windowwidth
										* windowheight * 0.5)));
							}
							// 真实加载内存
							option.inJustDecodeBounds = false;
							Bitmap tBitmap = null;
							// If decoding throws, the cached file is deleted and downloaded again
							// straight on the single-thread executor, outside the stacks, and the
							// method returns without touching the view. isloading is not set for
							// this run, but downloading still clears it when it ends.
							try {
								if (picType == 3) {
									tBitmap = BitmapFactory.decodeFile(path);
									mybitmap.add(tBitmap);
								} else {
									tBitmap = BitmapFactory.decodeFile(path,
											option);
								}
							} catch (Exception e) {
								file.delete();
								ImageObject imageobject = new ImageObject(
										imageView, url, width, height, grade,
										picType);
								final ImageObject imageobject1 = imageobject;
								singleThreadExecutor.submit(new Runnable() {
									@Override
									public void run() {
										downloading(imageobject1);
									}
								});
								return;
							}

							double a;
							if (width != 0 && height != 0) {
								a = (double) (windowwidth / 4) / width * 10;

								if (width > windowwidth / 4) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													windowwidth / 4,
													((int) (height * a)) / 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													width,
													height,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
							} else if (width == 0 && height == 0) {
								bitmap = tBitmap;
							} else {
								a = (double) windowheight / windowwidth * 10;
								int hica = ((int) a) - 3;
								int imagewidth = (width > height) ? width
										: height;
								if (imagewidth > windowwidth / 4) {
									if (option.outHeight > option.outWidth) {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														windowwidth / 4,
														(windowwidth / 4) * hica
																/ 10,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									} else {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														((windowwidth / 4) * hica)
																/ 10,
														windowwidth / 4,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									}

								} else {
									if (option.outHeight > option.outWidth) {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														imagewidth,
														(imagewidth * hica) / 10,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									} else {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														(imagewidth * hica) / 10,
														imagewidth,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									}
								}
							}
							if (bitmap != null) {
								SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
										bitmap);
								if (width == 0 && height == 0) {
									if (mMemoryCache.get(url) == null) {
										mMemoryCache.put(url, softBitmap);
									}
								} else {
									if (mMemoryCache.get(url + ";" + width
											+ ";" + height) == null) {
										mMemoryCache.put(url + ";" + width
												+ ";" + height, softBitmap);
									}
								}
							}
							ImageObject imageobject = new ImageObject(
									imageView, url, width, height, grade,
									picType);
							imageobject.setBitmap(bitmap);
							if (setimagehandler != null) {
								Message message = setimagehandler
										.obtainMessage(1, imageobject);
								setimagehandler.sendMessage(message);
							}
						} else {
							// No copy exists anywhere, so a download is queued at the given grade.
							ImageObject imageobject = new ImageObject(
									imageView, url, width, height, grade,
									picType);
							addAllQueue(imageobject);
						}
					}

				}
			} else {
				// For a missing url the placeholder is user_potrait when picType is 1 and
				// icon_error otherwise.
				imageView.setTag(url);
				if (picType == 1) {
					imageView
							.setImageResource(R.drawable.user_potrait);
					imageView.setTag(url);
				} else {
					imageView.setImageResource(R.drawable.icon_error);
					imageView.setTag(url);
				}
			}
		}
		

	}

	/**
	 * Carries one request from ishaveimage or ishavegif through the stacks to downloading and a
	 * handler. Each constructor sets only one of imageView and gifView, and downloading picks its
	 * branch by checking gifView. path holds the saved file once a download succeeds; bitmap holds
	 * an already decoded result for setimagehandler.
	 */
	class ImageObject {
		private ImageView imageView;
		private String url;
		/**
		 * grade picks firstStack (1 or lower) or secondStack. picType picks the placeholder and,
		 * when it is 3, full-size decoding. width and height are the requested size used for
		 * scaling and for the cache key.
		 */
		private int width, height, grade, picType;
		private Bitmap bitmap;
		private String path;
		private GIFView gifView;

		ImageObject(ImageView imageView, String url, int width, int height,
				int grade, int picType) {
			this.imageView = imageView;
			this.url = url;
			this.width = width;
			this.height = height;
			this.grade = grade;
			this.picType = picType;
		}

		/**
		 * GIF records leave imageView null and both sizes at zero.
		 */
		ImageObject(GIFView gifView, String url, int grade) {
			this.grade = grade;
			this.gifView = gifView;
			this.url = url;
		}

		public GIFView getGifView() {
			return gifView;
		}

		public void setGifView(GIFView gifView) {
			this.gifView = gifView;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

	}

	/**
	 * Decodes url in the background and stores the scaled bitmap in MCache under the same key
	 * ishaveimage looks up, so a later call with the same width and height needs no decode. Files
	 * whose last dot-separated part is gif or GIF are skipped, and so is a url found neither as a
	 * file nor in the cache directory. Nothing is downloaded and no view is touched.
	 */
	public static void preloadingImage(Context context, final String url,
			final int width, final int height) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		final int windowwidth = dm.widthPixels;
		final int windowheight = dm.heightPixels;
		// A url with no dot yields the whole url as its extension and so takes the bitmap path.
		String aftername = url.split("\\.")[url.split("\\.").length - 1];
		if (aftername.equals("gif") || aftername.equals("GIF")) {

		} else {
			File urlfile = new File(url);
			if (urlfile.exists()) {
				// Each call submits its own task to the cached pool, so several preloads can
				// decode at the same time.
				cachedThreadPool.submit(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = null, tBitmap = null;
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inPreferredConfig = Bitmap.Config.ARGB_8888;
						option.inSampleSize = 1;
						// 先只读取内存不真实加载内存，用来判断图片的大小
						option.inJustDecodeBounds = true;

						BitmapFactory.decodeFile(url, option);
						int mBitmapSize = option.outHeight * option.outWidth * 4;

						if (mBitmapSize > windowwidth * windowheight * 0.5) {
							option.inSampleSize = (int) ((mBitmapSize / (windowwidth * windowheight)) * 0.5);
						}
						// 真实加载内存
						option.inJustDecodeBounds = false;
						// A decode exception is printed and tBitmap stays null.
						try {
							tBitmap = BitmapFactory.decodeFile(url, option);
						} catch (Exception e) {
							e.printStackTrace();
						}

						double a;
						if (width != 0 && height != 0) {
							a = (double) (windowwidth / 4) / width * 10;
							if (width > windowwidth / 4) {
								bitmap = ThumbnailUtils.extractThumbnail(
										tBitmap, windowwidth / 4,
										((int) (height * a)) / 10,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							} else {
								bitmap = ThumbnailUtils.extractThumbnail(
										tBitmap, width, height,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							}
						} else if (width == 0 && height == 0) {
							bitmap = tBitmap;
						} else {
							a = (double) windowheight / windowwidth * 10;
							int hica = ((int) a) - 3;
							int imagewidth = (width > height) ? width : height;
							if (imagewidth > windowwidth / 4) {
								if (option.outHeight > option.outWidth) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													windowwidth / 4,
													(windowwidth / 4) * hica
															/ 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													((windowwidth / 4) * hica)
															/ 10,
													windowwidth / 4,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}

							} else {
								if (option.outHeight > option.outWidth) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													imagewidth,
													(imagewidth * hica) / 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													(imagewidth * hica) / 10,
													imagewidth,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
							}
						}
						// Only the first bitmap for a key is kept; MCache evicts the least
						// recently used entries once their byte total passes its budget.
						if (bitmap != null) {
							if (width == 0 && height == 0) {
								if (MCache.get(url) == null) {
									MCache.put(url, bitmap);
								}
							} else {
								if (MCache.get(url + ";" + width + ";" + height) == null) {
									MCache.put(url + ";" + width + ";" + height,
											bitmap);
								}
							}
						}
					}
				});
			} else {
				// The cache-directory copy is decoded the same way, but with the floating-point
				// sample-size formula.
				final String path = CacheUtilsQuateRia.getCacheDir()
						+ "ImageCache/"
						+ url.substring(url.lastIndexOf("/") + 1, url.length());
				File file = new File(path);
				if (file.exists()) {
					cachedThreadPool.submit(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = null;
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inPreferredConfig = Bitmap.Config.ARGB_8888;
							option.inSampleSize = 1;
							// 先只读取内存不真实加载内存，用来判断图片的大小
							option.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, option);
							int mBitmapSize = option.outHeight * option.outWidth
									* 4;
							if (mBitmapSize > windowwidth * windowheight * 0.5) {
								option.inSampleSize = (int) ((mBitmapSize / (windowwidth
										* windowheight * 0.5)));
							}
							// 真实加载内存
							option.inJustDecodeBounds = false;
							Bitmap tBitmap = BitmapFactory.decodeFile(path,
									option);

							double a;
							if (width != 0 && height != 0) {
								a = (double) (windowwidth / 4) / width * 10;

								if (width > windowwidth / 4) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													windowwidth / 4,
													((int) (height * a)) / 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													width,
													height,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
							} else if (width == 0 && height == 0) {
								bitmap = tBitmap;
							} else {
								a = (double) windowheight / windowwidth * 10;
								int hica = ((int) a) - 3;
								int imagewidth = (width > height) ? width
										: height;
								if (imagewidth > windowwidth / 4) {
									if (option.outHeight > option.outWidth) {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														windowwidth / 4,
														(windowwidth / 4) * hica
																/ 10,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									} else {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														((windowwidth / 4) * hica)
																/ 10,
														windowwidth / 4,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									}

								} else {
									if (option.outHeight > option.outWidth) {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														imagewidth,
														(imagewidth * hica) / 10,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									} else {
										bitmap = ThumbnailUtils
												.extractThumbnail(
														tBitmap,
														(imagewidth * hica) / 10,
														imagewidth,
														ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									}
								}
							}
							if (bitmap != null) {
								if (width == 0 && height == 0) {
									if (MCache.get(url) == null) {
										MCache.put(url, bitmap);
									}
								} else {
									if (MCache.get(url + ";" + width + ";"
											+ height) == null) {
										MCache.put(url + ";" + width + ";"
												+ height, bitmap);
									}
								}
							}
						}
					});
				}
			}
		}

	}

	/**
	 * Drops any record with the same url from allQueue, pushes the new record onto the stack for
	 * its grade and starts the timer if it is not running. The removal touches only allQueue, so
	 * earlier records for the url stay on the stacks and are popped in turn.
	 */
	private void addAllQueue(ImageObject imageobject) {
		// 查找是否存在之前的任务去掉之前的任务
		for (Iterator<ImageObject> iterator = allQueue.iterator(); iterator
				.hasNext();) {
			ImageObject object = iterator.next();
			if (object.url.equals(imageobject.url)) {
				iterator.remove();
			}
		}
		allQueue.add(imageobject);
		if (imageobject.grade <= 1) {
			firstStack.push(imageobject);
		} else {
			secondStack.push(imageobject);
		}
		// If starting the existing timer throws, a new timer is built and started; every branch
		// calls startTask(500, 500).
		if (!istimerstart) {
			istimerstart = true;
			try {
				if (timer != null) {
					timer.startTask(500, 500);
				} else {

					timer = new CustomTimer(context) {

						@Override
						protected void MyUITask(Context context) {
							// 定时器执行的方法
							loading();
						}

					};
					timer.startTask(500, 500);
				}
			} catch (Exception e) {
				timer = new CustomTimer(context) {

					@Override
					protected void MyUITask(Context context) {
						// 定时器执行的方法
						loading();
					}

				};
				timer.startTask(500, 500);
			}
		}
	}

	/**
	 * Called from the timer callback. When no download is in flight it submits one, taking from
	 * firstStack before secondStack. When both stacks are empty it clears all three containers,
	 * stops the timer and resets istimerstart so that the next addAllQueue restarts it.
	 */
	private void loading() {
		if (!isloading) {
			if (firstStack.size() > 0) {
				// Set before submitting, so the next timer callback does not submit a second
				// download while this one still waits on the executor.
				isloading = true;
				singleThreadExecutor.submit(new Runnable() {
					@Override
					public void run() {
						downloading(firstStack.pop());
					}
				});
			} else {
				if (secondStack.size() > 0) {
					isloading = true;
					singleThreadExecutor.submit(new Runnable() {
						@Override
						public void run() {
							downloading(secondStack.pop());
						}
					});
				} else {
					allQueue.clear();
					firstStack.clear();
					secondStack.clear();
					timer.stopTask();
					istimerstart = false;
				}
			}
		}
	}

	/**
	 * Runs on the single-thread executor. The file is saved under QuateRiaConfig.CacheImageDir using
	 * the url's last path segment. Results go to setnetimagehandler on success and to
	 * setnoimagehandler on a 404, with what=2 for GIFs and what=1 otherwise.
	 */
	private void downloading(final ImageObject imageobject) {
		try {
			// Any failure from here on, such as a malformed url or a timeout, lands in the outer
			// catch. That catch only prints the error and clears isloading, so the view keeps
			// whatever it shows.
			URL url = new URL(imageobject.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setUseCaches(true);
			// Only status 404 counts as a missing image. For other error statuses
			// HttpURLConnection.getInputStream throws, which ends in the outer catch.
			if (conn.getResponseCode() != 404) {
				String saveName = QuateRiaConfig.CacheImageDir
						+ imageobject.url.substring(imageobject.url
								.lastIndexOf("/") + 1, imageobject.url.length());

				// The temporary name is everything before the first dot of the full save path plus
				// .tmp: /cache/img/b.jpg is written as /cache/img/b.tmp. The final name appears
				// only when renameTo runs after the copy.
				String reName = saveName.split("\\.")[0] + ".tmp";

				InputStream is = conn.getInputStream();
				// Mode rwd writes file content synchronously to the device on each write.
				RandomAccessFile raf = new RandomAccessFile(reName, "rwd");
				raf.seek(0);
				byte[] buffer = new byte[10240];
				// Copies until the file on disk reaches the reported content length or the stream
				// ends. When the server reports no length (-1), copying runs until the stream
				// ends.
				while (conn.getContentLength() < 0 || raf.length() < conn.getContentLength()) {
					int len = is.read(buffer);
					if (len == -1)
						break;
					raf.write(buffer, 0, len);
				}

				File filerename = new File(reName);
				File file = new File(saveName);
				filerename.renameTo(file);

				is.close();
				raf.close();
				conn.disconnect();
				// Cleared as soon as the file is written and before results are posted, so the
				// next timer callback may start the following download.
				isloading = false;
				if (file.exists()) {
					if (imageobject.gifView != null) {

						// Both results follow the same delivery rule. A null tag, or a tag that
						// parses as an integer, gets the result; any other tag must equal the url,
						// so a view since reused for another url is skipped.
						if (imageobject.gifView.getTag() != null) {
							try {
								Integer.parseInt(imageobject.gifView.getTag()
										.toString());
								if (setnetimagehandler != null) {
									imageobject.setPath(saveName);
									Message message = setnetimagehandler
											.obtainMessage(2, imageobject);
									setnetimagehandler.sendMessage(message);
								}
							} catch (Exception e) {
								if (imageobject.gifView.getTag().equals(
										imageobject.url)) {
									if (setnetimagehandler != null) {
										imageobject.setPath(saveName);
										Message message = setnetimagehandler
												.obtainMessage(2, imageobject);
										setnetimagehandler.sendMessage(message);
									}
								}
							}
						} else {
							if (setnetimagehandler != null) {
								imageobject.setPath(saveName);
								Message message = setnetimagehandler
										.obtainMessage(2, imageobject);
								setnetimagehandler.sendMessage(message);
							}
						}
					} else {
						if (imageobject.imageView.getTag() != null) {
							try {
								Integer.parseInt(imageobject.imageView
										.getTag().toString());
								if (setnetimagehandler != null) {
									imageobject.setPath(saveName);
									Message message = setnetimagehandler
											.obtainMessage(1, imageobject);
									setnetimagehandler.sendMessage(message);
								}
							} catch (Exception e) {
								if (imageobject.imageView.getTag().equals(
										imageobject.url)) {
									if (setnetimagehandler != null) {
										imageobject.setPath(saveName);
										Message message = setnetimagehandler
												.obtainMessage(1, imageobject);
										setnetimagehandler.sendMessage(message);
									}
								}
							}
						} else {
							if (setnetimagehandler != null) {
								imageobject.setPath(saveName);
								Message message = setnetimagehandler
										.obtainMessage(1, imageobject);
								setnetimagehandler.sendMessage(message);
							}
						}
					}

				}
				System.gc();
			} else {
				// On a 404 the record goes to setnoimagehandler under the same tag rule, and that
				// handler shows and caches a placeholder.
				isloading = false;

				if (imageobject.gifView != null) {
					if (imageobject.gifView.getTag() != null) {
						try {
							Integer.parseInt(imageobject.gifView.getTag()
									.toString());
							if (setnoimagehandler != null) {
								Message message = setnoimagehandler
										.obtainMessage(2, imageobject);
								setnoimagehandler.sendMessage(message);
							}
						} catch (Exception e) {
							if (imageobject.gifView.getTag().equals(
									imageobject.url)) {
								if (setnoimagehandler != null) {
									Message message = setnoimagehandler
											.obtainMessage(2, imageobject);
									setnoimagehandler.sendMessage(message);
								}
							}
						}
					} else {
						if (setnoimagehandler != null) {
							Message message = setnoimagehandler.obtainMessage(2, imageobject);
							setnoimagehandler.sendMessage(message);
						}
					}
				} else {
					if (imageobject.imageView.getTag() != null) {
						try {
							Integer.parseInt(imageobject.imageView.getTag()
									.toString());
							if (setnoimagehandler != null) {
								Message message = setnoimagehandler
										.obtainMessage(1, imageobject);
								setnoimagehandler.sendMessage(message);
							}
						} catch (Exception e) {
							if (imageobject.imageView.getTag().equals(
									imageobject.url)) {
								if (setnoimagehandler != null) {
									Message message = setnoimagehandler
											.obtainMessage(1, imageobject);
									setnoimagehandler.sendMessage(message);
								}
							}
						}
					} else {
						if (setnoimagehandler != null) {
							Message message = setnoimagehandler
									.obtainMessage(1, imageobject);
							setnoimagehandler.sendMessage(message);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isloading = false;
		}
	}

	/**
	 * Makes the view visible; setVisibilityDisShow below uses GONE, which also removes the view
	 * from layout.
	 */
	public void setVisibilityShow(ImageView muvImage) {
		muvImage.setVisibility(View.VISIBLE);
	}

	public void setVisibilityDisShow(ImageView muvImage) {
		muvImage.setVisibility(View.GONE);
	}

	public void setcanseeimage(String postion) {
	}

	/**
	 * Sets a bitmap already decoded by ishaveimage. It makes no tag check, so the result is
	 * applied even if the view has since been given another url.
	 */
	private Handler setimagehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ImageObject messageobject = (ImageObject) msg.obj;
				ImageView imageview = messageobject.imageView;
				Bitmap bitmap = messageobject.bitmap;
				imageview.setImageBitmap(bitmap);
				break;
			}

		}

	};
	/**
	 * Handles 404 results. For an image it decodes the placeholder resource and scales it with the
	 * rules used for real images, taking the orientation from the placeholder itself. It then
	 * caches the placeholder under the request key and sets it, so while that entry survives,
	 * ishaveimage returns the placeholder for the url without queueing another download. For a GIF
	 * record it just shows icon_error.
	 */
	private Handler setnoimagehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ImageObject messageobject = (ImageObject) msg.obj;
				Bitmap bitmap;
				ImageView imageview = messageobject.imageView;
				Bitmap tBitmap = null;
				if (messageobject.picType == 1) {
					tBitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.user_potrait);
				} else {
					tBitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.icon_error);
				}
				if (messageobject.width != 0 && messageobject.height != 0) {
					double a = (double) (windowwidth / 4) / messageobject.width
							* 10;
					if (messageobject.width > windowwidth / 4) {
						bitmap = ThumbnailUtils
								.extractThumbnail(
										tBitmap,
										windowwidth / 4,
										((int) (messageobject.height * a)) / 10,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} else {
						bitmap = ThumbnailUtils
								.extractThumbnail(
										tBitmap,
										messageobject.width,
										messageobject.height,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}
				} else if (messageobject.width == 0
						&& messageobject.height == 0) {
					bitmap = tBitmap;
				} else {
					double a = (double) windowheight / windowwidth * 10;
					int hica = ((int) a) - 3;
					int imagewidth = (messageobject.width > messageobject.height) ? messageobject.width
							: messageobject.height;
					if (imagewidth > windowwidth / 4) {
						if (tBitmap.getHeight() > tBitmap.getWidth()) {
							bitmap = ThumbnailUtils
									.extractThumbnail(
											tBitmap,
											windowwidth / 4,
											(windowwidth / 4) * hica / 10,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						} else {
							bitmap = ThumbnailUtils
									.extractThumbnail(
											tBitmap,
											((windowwidth / 4) * hica) / 10,
											windowwidth / 4,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						}

					} else {
						if (tBitmap.getHeight() > tBitmap.getWidth()) {
							bitmap = ThumbnailUtils
									.extractThumbnail(
											tBitmap,
											imagewidth,
											(imagewidth * hica) / 10,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						} else {
							bitmap = ThumbnailUtils
									.extractThumbnail(
											tBitmap,
											(imagewidth * hica) / 10,
											imagewidth,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						}
					}
				}
				// The tag is set back to the url so that a later download for this view still
				// matches it.
				if (bitmap != null) {
					SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
							bitmap);
					if (messageobject.width == 0 && messageobject.height == 0) {
						if (mMemoryCache.get(messageobject.url) == null) {
							mMemoryCache.put(messageobject.url, softBitmap);
						}
					} else {
						if (mMemoryCache.get(messageobject.url + ";"
								+ messageobject.width + ";"
								+ messageobject.height) == null) {
							mMemoryCache.put(messageobject.url + ";"
									+ messageobject.width + ";"
									+ messageobject.height, softBitmap);
						}
					}
					imageview.setImageBitmap(bitmap);
					imageview.setTag(messageobject.url);
				}
				break;
			case 2:
				ImageObject obj = (ImageObject) msg.obj;
				GIFView gifView = obj.gifView;
				gifView.setImageResource(R.drawable.icon_error);
				gifView.setTag(obj.url);
				break;
			}

		}

	};
	/**
	 * Handles successful downloads on the handler's looper. Case 1 decodes the saved file at path
	 * with the same sampling and scaling as ishaveimage, caches it in mMemoryCache and sets it on
	 * the view. Case 2 decodes a Movie from the file and caches it in mGifCache. Both decodes run
	 * on this handler's thread.
	 */
	private Handler setnetimagehandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ImageObject messageobject = (ImageObject) msg.obj;
				ImageView imageview = messageobject.imageView;
				if (imageview != null) {
					if (imageview.getTag() != null) {
						String url = messageobject.url;
						String path = messageobject.path;
						Bitmap bitmap = null;
						int width = messageobject.width;
						int height = messageobject.height;
						int picType = messageobject.picType;
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inPreferredConfig = Bitmap.Config.ARGB_8888;
						option.inSampleSize = 1;
						// 先只读取内存不真实加载内存，用来判断图片的大小
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, option);
						int mBitmapSize = option.outHeight * option.outWidth * 4;

						// Uses the same integer-division formula as the file path in ishaveimage,
						// so 4000 x 3000 on a 1080 x 1920 screen gives an inSampleSize of 11.
						if (mBitmapSize > windowwidth * windowheight * 0.5) {
							option.inSampleSize = (int) (mBitmapSize
									/ (windowwidth * windowheight) * 0.5);
						}
						// 真实加载内存
						option.inJustDecodeBounds = false;
						Bitmap tBitmap ;
						if(picType==3){
							tBitmap = BitmapFactory.decodeFile(path);
							mybitmap.add(tBitmap);
						}else{
							tBitmap = BitmapFactory.decodeFile(path, option);
						}
						
						double a;
						if (width != 0 && height != 0) {
							a = (double) (windowwidth / 4) / width * 10;
							if (width > windowwidth / 4) {
								bitmap = ThumbnailUtils
										.extractThumbnail(
												tBitmap,
												windowwidth / 4,
												((int) (height * a)) / 10,
												ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							} else {
								bitmap = ThumbnailUtils
										.extractThumbnail(
												tBitmap,
												width,
												height,
												ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							}
						} else if (width == 0 && height == 0) {
							bitmap = tBitmap;
						} else {
							a = (double) windowheight / windowwidth * 10;
							int hica = ((int) a) - 3;
							int imagewidth = (width > height) ? width : height;
							if (imagewidth > windowwidth / 4) {
								if (option.outHeight > option.outWidth) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													windowwidth / 4,
													(windowwidth / 4) * hica
															/ 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													((windowwidth / 4) * hica)
															/ 10,
													windowwidth / 4,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}

							} else {
								if (option.outHeight > option.outWidth) {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													imagewidth,
													(imagewidth * hica) / 10,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								} else {
									bitmap = ThumbnailUtils
											.extractThumbnail(
													tBitmap,
													(imagewidth * hica) / 10,
													imagewidth,
													ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
							}
						}
						if (bitmap != null) {
							SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
									bitmap);
							if (width == 0 && height == 0) {
								if (mMemoryCache.get(url) == null) {
									mMemoryCache.put(url, softBitmap);
								}
							} else {
								if (mMemoryCache.get(url + ";" + width + ";"
										+ height) == null) {
									mMemoryCache.put(url + ";" + width + ";"
											+ height, softBitmap);
								}
							}
							imageview.setImageBitmap(bitmap);
							imageview.setTag(url);
						}
					}
				}
				break;
			case 2:
				ImageObject obj = (ImageObject) msg.obj;
				GIFView gifView = obj.gifView;
				// obj.path is the file saved by downloading; a file that Movie cannot read shows
				// icon_error.
				Movie movie = Movie.decodeFile(obj.path);
				if (movie != null) {
					SoftReference<Movie> sm = new SoftReference<Movie>(movie);
					mGifCache.put(obj.url, sm);
					gifView.setGifMovie(movie);
					gifView.setTag(obj.url);
				} else {
					gifView.setImageResource(R.drawable.icon_error);
					gifView.setTag(obj.url);
				}
				break;
			}
		}
	};

	/**
	 * Recycles every picType 3 bitmap tracked so far and empties the list; bitmaps of other
	 * picTypes are not touched. Call it only once no view still draws these bitmaps, because a
	 * recycled bitmap cannot be drawn.
	 */
	public void gcbitmap() {
		for (int i = 0; i < mybitmap.size(); i++) {
			if (mybitmap.get(i) != null) {
				mybitmap.get(i).recycle();
			}
		}
		mybitmap.clear();
		System.gc();
	}

}
