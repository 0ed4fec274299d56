/*
 * Shows a group's members, passed as a JSON array string in the "members" intent extra, and
 * returns the one the user taps. Each array element needs a "potrait" image and a "name". onCreate
 * lists them all, and the search button re-parses the same string, keeping only names that contain
 * the typed text. Tapping a row sets result code 150 with the member's name in the "name" extra
 * and finishes; the back image finishes without setting a result.
 */
package com.mitenia.quateRia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.mitenia.R;

import java.util.ArrayList;

import brideno.AdapterGroupMembers;
import brideno.ChatGroupMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuateRiaEdittextMemberslist extends Activity{
	private ListView memberslist;
	private ImageView black;
	private EditText searchText;
	private ImageButton SearhDataForBlur;
	private ArrayList<ChatGroupMember> dataList;
	private AdapterGroupMembers adapter;
	private String members;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mengqedittextmemberslist);
		// initfind must run before initlisten, which attaches listeners to the found views;
		// initnew must run before dataList.clear() below.
		initfind();
		initnew();
		initlisten();
		members = getIntent().getStringExtra("members");
		dataList.clear();
		try {
			JSONArray ja = new JSONArray(members);
			for(int i =0 ;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				String image = jo.getString("potrait");
				String Uname = jo.getString("name");
				ChatGroupMember member = new ChatGroupMember(Uname, image);
				dataList.add(member);
			}
			// The adapter is attached only after the whole array parses; a missing key throws
			// JSONException, which leaves the list with no adapter.
			memberslist.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initnew(){
		dataList = new ArrayList<ChatGroupMember>();
		adapter = new AdapterGroupMembers(this,dataList) {
			@Override
			protected void initial(View view, final int position) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent();
						intent.putExtra("name", QuateRiaEdittextMemberslist.this.dataList.get(position).getUname());
						// 150 is the result code the caller receives along with the chosen name.
						QuateRiaEdittextMemberslist.this.setResult(150,intent);
						System.out.println(QuateRiaEdittextMemberslist.this.dataList.get(position).getUname());
						QuateRiaEdittextMemberslist.this.finish();
					}
				});
			}
		};
	}
	private void initlisten(){
		black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SearhDataForBlur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = searchText.getText().toString();
				dataList.clear();
				try {
					// The original extra is parsed again each time, so a new search filters the
					// full member list, not the previous result.
					JSONArray ja = new JSONArray(members);
					for(int i =0 ;i<ja.length();i++){
						JSONObject jo = ja.getJSONObject(i);
						String image = jo.getString("potrait");
						String Uname = jo.getString("name");
						// String.contains is case-sensitive, and empty search text matches every
						// member.
						if(Uname.contains(str)){
						ChatGroupMember member = new ChatGroupMember(Uname, image);
						dataList.add(member);}
					}
					memberslist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void initfind(){
		black = (ImageView) findViewById(R.id.black);
		searchText = (EditText) findViewById(R.id.searchText);
		SearhDataForBlur = (ImageButton) findViewById(R.id.SearhDataForBlur);
		memberslist = (ListView) findViewById(R.id.memberslist);
	}
}
