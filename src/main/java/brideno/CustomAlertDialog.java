/*
 * Abstract base that wraps an inflated layout in an AlertDialog with a centered, 85% opaque window
 * of the given pixel size. The constructor builds the dialog and calls Initialize straight away,
 * so subclasses get the content view before their own constructor body runs. show then displays
 * the dialog.
 */
package brideno;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.prisano.mitenia.activity.BaseActivity;

@SuppressWarnings("unused")
public abstract class  CustomAlertDialog  extends BaseActivity
{

	
	private int Layout = 0;  // 布局
	private int width = 300;
	private int height = 400;
	private String title ;
	private AlertDialog Dialog  ;
	private View Dialogview = null ;
	
	 public CustomAlertDialog(int Layout, Context context, String Title,int Width, int Height)
	{
		this.Layout=Layout;
		this.width=Width;
		this.height=Height;
	    this.title=Title;
	    Dialogview=LayoutInflater.from(context).inflate(this.Layout , null);
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(Dialogview);
	    Dialog =builder.create();
	    
	    // The window attributes are read, changed and written back as a whole; the changes to
	    // params take effect only when setAttributes is called.
	    WindowManager.LayoutParams params = Dialog.getWindow().getAttributes();  
	    params.alpha=0.85f;
	    params.gravity=Gravity.CENTER;
	    // The height and width arguments are both applied.
	    params.height=height;  
	    params.width=width; // set dailog size
	    Dialog.getWindow().setAttributes(params);  
	    Initialize(Dialogview,Dialog);
	}
	 
	 public int getLayout() {
			return Layout;
		}
		
	 public void show(){
		 Dialog.show();
	 }

    	public  abstract void Initialize(View contentView,AlertDialog Dialog);
	
	    
		
}
