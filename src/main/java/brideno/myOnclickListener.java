/*
 * Captures a row's view, the message list and that row's position when constructed, so Onclick can
 * reach them later.
 */
package brideno;

import android.view.View;

import com.mitenia.quateRia.QuateRiaMessages;

import java.util.List;

public class myOnclickListener
{

	/**
	 * Index into lists of the row this listener was made for.
	 */
	private int position = 0;
	private List<QuateRiaMessages> lists = null; 
	private View convertview = null;
	
	public myOnclickListener(View convertView, List<QuateRiaMessages> lists,int position) 
	{
		this.position = position;
		this.lists = lists;
		this.convertview = convertView;
	}
	
	public void Onclick()
	{
		
	}

}
