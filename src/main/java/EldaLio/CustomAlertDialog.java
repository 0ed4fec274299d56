/*
 * Builds an AlertDialog around a layout inflated from a resource, with a title, 85% opacity,
 * centred placement and the given window width and height, and exposes it through show().
 * Subclasses fill in the inflated view by implementing Initialize, which the constructor calls
 * last, after the window attributes are applied.
 */
package EldaLio;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.prisano.mitenia.activity.BaseActivity;

public abstract class CustomAlertDialog extends BaseActivity {
	private AlertDialog Dialog;
	private View Dialogview;
	private int Layout;
	private int width;
	private int height;
	private String title;

	/*
	 * 使用自定义布局的AlertDialog
	 */
	public CustomAlertDialog(int layout, Context context, String Title, int Width, int Height) {
		Layout = layout;
		width = Width;
		height = Height;
		title = Title;
		Dialogview = LayoutInflater.from(context).inflate(Layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(Dialogview);
		builder.setTitle(title);

		Dialog = builder.create();

		WindowManager.LayoutParams params = Dialog.getWindow().getAttributes();

		// The width and height come from the Width and Height arguments.
		params.alpha = 0.85f;
		params.gravity = Gravity.CENTER;
		params.height = height;
		params.width = width;

		Dialog.getWindow().setAttributes(params);

		// 初始化视图
		Initialize(Dialogview, Dialog);

	}

	public int getLayout() {
		return Layout;
	}

	public void show() {
		Dialog.show();
	}

	public abstract void Initialize(View Dialogview, AlertDialog Dialog);

}
