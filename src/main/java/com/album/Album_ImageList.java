package com.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.photo.util.FileUtils3;
import com.mitenia.photo.util.ImageBucket;
import com.mitenia.photo.util.ImageItem;
import com.mitenia.photo.util.PublicWay;
import com.prisano.mitenia.adapter.myAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First screen of the picture picker: the folders of the device's pictures (MediaStore), each shown
 * with its newest picture and its number of pictures. Tapping a folder opens Album_image_selector on
 * that folder, handing on the caller's current selection ("dataList") and the caller's name
 * ("wherePut"). The selector sends the new selection to the caller's handler itself; when it closes
 * with RESULT_OK this screen closes too, without a result of its own, so the caller gets the
 * selection once.
 */
public class Album_ImageList extends Activity {

	private ArrayList<String> dataList;
	private String wherePut;
	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_list_layout);
		// 上传界面退出时会关闭 PublicWay 中登记的相册界面
		PublicWay.activityList.add(this);
		dataList = getIntent().getStringArrayListExtra("dataList");
		wherePut = getIntent().getStringExtra("wherePut");
		// Loaded before the adapter is built, so the list is complete when first shown.
		loadBuckets();

		ListView imageListView = (ListView) findViewById(R.id.imageListView);
		imageListView.setAdapter(new myAdapter<ImageBucket>(this, bucketList,
				R.layout.album_imagelist_item) {
			@Override
			protected void initial(int position, View layout, ViewGroup parent) {
				ImageBucket bucket = bucketList.get(position);
				ImageView iamge_icon = (ImageView) layout.findViewById(R.id.iamge_icon);
				// Entry 0 is the folder's newest picture, given the DATE_MODIFIED DESC sort; every
				// bucket has one, as a bucket is created with its first picture.
				iamge_icon.setImageBitmap(FileUtils3.getImageThumbnail(bucket.imageList
						.get(0).getImagePath()));
				TextView iamge_name = (TextView) layout.findViewById(R.id.iamge_name);
				iamge_name.setText(bucket.bucketName + "(" + bucket.count + ")");
			}
		});
		imageListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> imageList = new ArrayList<String>();
				for (ImageItem item : bucketList.get(position).imageList) {
					imageList.add(item.getImagePath());
				}
				Intent intent = new Intent(Album_ImageList.this, Album_image_selector.class);
				intent.putStringArrayListExtra("imageList", imageList);
				// dataList goes on untouched; this screen never reads or changes it.
				intent.putStringArrayListExtra("dataList", dataList);
				intent.putExtra("wherePut", wherePut);
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Groups the device's pictures by folder, newest first. Without a picture provider the query
	 * gives no cursor and the list stays empty.
	 */
	private void loadBuckets() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		Map<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			// Column indexes follow the projection: 0 is the file path, 1 the folder name.
			String path = cursor.getString(0);
			String name = cursor.getString(1);
			// Keyed by display name: folders that share a name are merged into one bucket.
			ImageBucket bucket = buckets.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(name, bucket);
				// bucketList keeps first-seen order, so folders are listed by their newest
				// picture, newest first.
				bucketList.add(bucket);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			bucket.imageList.add(item);
			bucket.count++;
		}
		cursor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择完成：选中的图片已由 Album_image_selector 发给上传界面
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
