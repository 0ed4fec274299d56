/*
 * Settings screen that starts and binds a service, waits for its binder, copies the vibrate and
 * tone flags of the first system-message entry into two toggles, and only then wires every click
 * and toggle listener. Toggle changes write back to that shared entry and flush it to the XML data
 * file. The version check posts form data over HTTPS on a worker thread. Its reply and any later
 * APK download result both arrive at DownLoadHandler, which keys on msg.what: 1 for the version
 * reply, 200 or 500 for download completion. The is_update flag keeps a second download from
 * starting while one is running.
 */
package com.prisano.mitenia.jishi.activity;

import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.QuateRiaSysMsgObj;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.activity.LoginActivity;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import brideno.HttpsUtils;
import brideno.MultiThreadDownLoad;
import com.prisano.mitenia.util.ToastUtil;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class JishiCentre_SetActivtiy extends BaseActivity {

	private Button btn_jishi_exit;
	private ToggleButton toggleBtn_zhengdong;
	private ToggleButton toggleBtn_volin;
	private CustomTimer timer;
	// Set only by the timer task. Every listener attached in initListener dereferences it, which
	// is why those listeners are attached only after it is non-null.
	private QuateRiaService.binder binder;
	private BindServiceUserInfos bindservice;
	private ImageView jishi_set_center_black;
	private LoadingDialog progresDialog;
	private LinearLayout layout_updatepw;
	private UserSharePerference userInfo;
	private String phoneNumber;
	private LinearLayout layout_phoneNumber;
	private TextView tv_center_set_myphone;
	private TextView CheckAppVersion;
	private TextView AppVersion;
	private TextView cleantalkmess;
	// Receives both the version-check reply and the download completion messages. It is assigned
	// at the end of initView, before any click can read it.
	private Handler DownLoadHandler;
	public static final int SELECT_OK = 0;
	public static final int INSTALL_APK = 1;
	// True from the moment a download starts until its completion callback runs, or until a
	// matching cached APK is installed. While it is true, a new version reply only shows the wait
	// toast.
	public  boolean is_update=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishi_set);
		bindservice=new BindServiceUserInfos(this);
		bindservice.startService();//启动服务
		bindservice.bind();
		initView();
		toggleBtn_zhengdong = (ToggleButton) findViewById(R.id.toggleBtn_zhengdong);
		toggleBtn_volin = (ToggleButton) findViewById(R.id.toggleBtn_volin);
		// Polls for the service binder; getBinder may return null on early ticks, so the work
		// waits until it is non-null.
		timer = new CustomTimer(this) {
			@Override
			protected void MyUITask(Context context) {
				binder=bindservice.getBinder();
				if(binder != null){
					System.out.println("jishicentre_setting 绑定配置服务成功。。。。。。");
					// The toggles are set here before initListener runs, so these programmatic
					// changes do not fire the listeners and write the same values back. Only 0 and
					// 1 are handled; any other value leaves the toggle in its layout default.
					if(((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).getEnableVibrate() == 0){
						System.out.println("设置关闭震动");
						toggleBtn_zhengdong.setChecked(false);
					}else if(((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).getEnableVibrate() == 1){
						System.out.println("设置打开震动");
						toggleBtn_zhengdong.setChecked(true);
					}
					if(((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).getEnableTone() == 0){
						System.out.println("设置关闭震动");
						toggleBtn_volin.setChecked(false);
					}else if(((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).getEnableTone() == 1){
						System.out.println("设置打开震动");
						toggleBtn_volin.setChecked(true);
					}
					// Listeners are attached once the binder exists, then the timer is stopped so
					// this setup is not repeated.
					initListener();
					timer.stopTask();
				}
			}
		};
		timer.startTask(50);
		
	}
	private void initView() {
		userInfo = new UserSharePerference(this);
		phoneNumber = userInfo.getStringInfo("PhoneNo");
		btn_jishi_exit = (Button) findViewById(R.id.btn_jishi_exit);
		jishi_set_center_black = (ImageView) findViewById(R.id.jishi_set_center_black);
		layout_updatepw = (LinearLayout) findViewById(R.id.layout_updatepw);
		layout_phoneNumber = (LinearLayout) findViewById(R.id.layout_myphoneNumber);
		tv_center_set_myphone = (TextView) findViewById(R.id.tv_center_set_myphone);
		tv_center_set_myphone.setText(CheckUtil.getPhone(phoneNumber));
		CheckAppVersion = (TextView) findViewById(R.id.CheckAppVersion);
		AppVersion=(TextView) findViewById(R.id.AppVersion);
		cleantalkmess=(TextView) findViewById(R.id.cleantalkmess);
		AppVersion.setText(getVersion(false));
		CheckAppVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each String[] is a key/value pair posted as form data. Here it is
				// ACTION=CHECK_MITENIA_VERSION.
				ArrayList<String[]> PostKeyValue = new ArrayList<>();
				String[] CheckAppVersioninfo = new String[] {
						"ACTION",
						"CHECK_MITENIA_VERSION" };
				PostKeyValue.add(CheckAppVersioninfo);
				// DownLoadHandler is handed to the HTTPS helper, and handleMessage treats what ==
				// 1 as this reply.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The certificate is opened from assets on each click. If opening it
							// throws IOException, the request is never sent and the error is only
							// printed.
							InputStream crt_in = getAssets().open(
									"mitenia.crt");
							HttpsUtils.HttpsPost2ServerWithCrt(
									"https://www.appserver.example/userchat/search_friends.php",
									crt_in, DownLoadHandler, PostKeyValue,
									null, null, null, 1, null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});	
		
		DownLoadHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {

				try {
					// what == 1 carries the JSON version reply under "data"; 200 and 500 are the
					// retCode values forwarded by the download callback. Any exception, including
					// malformed JSON or a missing key, is caught at the end and only printed.
					switch (msg.what) {
					case 1:{
						Bundle b = msg.getData();
						String data = b.getString("data");
						if (data != null && !data.equals("")) {
							JSONObject Jver = new JSONObject(data);
							// Only state 200 is handled; any other state shows nothing.
							int state = Jver.getInt("state");
							switch (state) {
							case 200: {
								JSONObject jenviron;
								String Version="";
								jenviron = new JSONObject(Jver.getString("enironment"));
								Version = jenviron.getString("Mitenia_APKVersion");
								
								System.out.println("输出版本号为："+Version+"    "+getVersion(true));					
								// Compares the server's raw version name with the installed one.
								// For example, server "1.3.0" against installed "1.2.0" takes the
								// update path, while equal strings show the up-to-date toast.
								if(!Version.equals(getVersion(true))){
									String FileName1 = QuateRiaConfig.CacheDir+"mitenia.apk";
									File apkfile1 = new File(FileName1);
									if(!is_update){
										is_update=true;
										if(apkfile1.exists()){
											String pkgvercode=getVersionNameFromApk(JishiCentre_SetActivtiy.this,FileName1);
											// A cached mitenia.apk is downloaded again if its
											// version name reads as empty, differs from the server
											// version, or fails the signature check. For example,
											// a cached "1.2.5" against server "1.3.0" is replaced.
											if(pkgvercode.equals("") || !pkgvercode.equals(Version) || !hasSameSignatureAsApp(FileName1)){

												ToastUtil.show(JishiCentre_SetActivtiy.this,"正在下载车囧更新包"+Version+"，请耐心等待...");
												new Thread(new Runnable() {
													
													@Override
													public void run() {
														// Downloads into "mitenia.apk" with a count argument
														// of 3. The callback posts retCode as msg.what
														// together with the file name, then clears
														// is_update.
														MultiThreadDownLoad m=new MultiThreadDownLoad("https://www.appserver.example/apk/client.apk","mitenia.apk",3){
															
															@Override
															protected void downCompleteCallBack(String fileName,
																	int retCode) {
																Message msg=Message.obtain();
																msg.what=retCode;
																Bundle data = new Bundle();
																data.putString("fileName", fileName);
																msg.setData(data);
																DownLoadHandler.sendMessage(msg);
																is_update=false;
															}
														};
														m.downLoadHttps();	
													}
												}).start();
												// Returns so the cached-file install branch below is
												// skipped while the download runs.
												return;
											}
											// Reached only when the cached APK reports the server
											// version and passes the signature check, so it is
											// installed without downloading.
											if(pkgvercode!=null&&pkgvercode.equals(Version)){
												is_update=false;
												Intent intent = new Intent(Intent.ACTION_VIEW);    
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
												intent.setDataAndType(Uri.parse("file://"+FileName1), "application/vnd.android.package-archive");  
												startActivity(intent);  
											}else{
												is_update=false;
												ToastUtil.show(JishiCentre_SetActivtiy.this, "已经是最新版本"+getVersion(true)+",无需更新");
											}
										}else{
											ToastUtil.show(JishiCentre_SetActivtiy.this, "正在下载车囧更新包"+Version+"，请耐心等待...");
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													MultiThreadDownLoad m=new MultiThreadDownLoad("https://www.appserver.example/apk/client.apk","mitenia.apk",3){
														
														@Override
														protected void downCompleteCallBack(String fileName,
																int retCode) {
															Message msg=Message.obtain();
															msg.what=retCode;
															Bundle data = new Bundle();
															data.putString("fileName", fileName);
															msg.setData(data);
															DownLoadHandler.sendMessage(msg);
															is_update=false;
														}
													};
													m.downLoadHttps();	
												}
											}).start();
										}
									}else{
										// A download is still running, so only a wait message is
										// shown.
										ToastUtil.show(JishiCentre_SetActivtiy.this, "正在下载车囧更新包，请耐心等待...");
									}									
								}else{
									ToastUtil.show(JishiCentre_SetActivtiy.this, "已经是最新版本"+getVersion(true)+",无需更新");
									// When already up to date, any leftover mitenia.apk in the
									// cache is removed.
									String _DFileName = QuateRiaConfig.CacheDir+"mitenia.apk";
									File _Dapkfile = new File(_DFileName);
									if(_Dapkfile.exists()){
										_Dapkfile.delete();
									}
								}					
								break;
							}
							}
						}
						break;
					}
					// Download failure: the partial file is deleted and a network error toast is
					// shown.
					case 500: {
						String _FileName = msg.getData().getString("fileName");
						File _apkfile = new File(_FileName);
						_apkfile.delete();
						ToastUtil.show(JishiCentre_SetActivtiy.this, "下载出错,请检查网络");
						break;
					}
					case 200: {
						String FileName = msg.getData().getString("fileName");
						File apkfile = new File(FileName);
						ToastUtil.show(JishiCentre_SetActivtiy.this, "下载完成");
						// The file may have been removed between completion and this message;
						// nothing is installed in that case.
						if (!apkfile.exists()) {
							ToastUtil.show(JishiCentre_SetActivtiy.this, "文件不存在，可能已经被删除，请重新下载！");
							return;
						}
						// The downloaded APK must carry this app's package name and the same
						// signatures. Otherwise it is deleted and not installed.
						if (!hasSameSignatureAsApp(FileName)) {
							apkfile.delete();
							ToastUtil.show(JishiCentre_SetActivtiy.this, "更新包校验失败，请重新下载");
							return;
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setDataAndType(Uri.parse("file://" + FileName), "application/vnd.android.package-archive");
						startActivity(i);
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			
			}
			
		};	
	}	
		// Reads versionName from an APK file without installing it. If parsing fails, whether
		// through a null PackageInfo or any other exception, it returns "".
		public String getVersionNameFromApk(Context context, String archiveFilePath) {
		    String s = "";
		    try {
		    	
		    	android.content.pm.PackageManager pm = context.getPackageManager();
		        PackageInfo packInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		        s = packInfo.versionName;
		    } catch (Exception e) {}
		    return s;
		}

	// Returns true only when the archive parses, declares this app's package name, and has a
	// non-empty signature array equal element by element to the installed app's. Any exception
	// yields false.
	private boolean hasSameSignatureAsApp(String archiveFilePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	// With true it returns the bare versionName, e.g. "1.2.0"; with false it returns "V1.2.0" for
	// display. On failure the true form returns "" and the false form a fixed error text.
	public String getVersion(boolean JUST_VERSION_CODE) {
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
			if(!JUST_VERSION_CODE){
				versionName = "V"+versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!JUST_VERSION_CODE){
				versionName = "没有正确读取版本号";
			}
		}
		return versionName;
	}

	/** 给所有的按钮和开关设置监听事件 */
	private void initListener() {
		// Each toggle change updates the first system-message entry in the service, then builds a
		// QuateRiaSysMsgObj for the current uid to flush the entries to the XML data file. Vibrate
		// also stores its state under the preference "tlBtn_zhengdong"; tone has no preference
		// key.
		toggleBtn_zhengdong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					if(isChecked){
						userInfo.setUserInfo("tlBtn_zhengdong", true);
						((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).setEnableVibrate(1);
					}else{
						((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).setEnableVibrate(0);
						userInfo.setUserInfo("tlBtn_zhengdong", false);
					}
					QuateRiaSysMsgObj quateRiaSysMsgObj=new QuateRiaSysMsgObj(binder.getQuateRiaSysMessages(), binder.getUserInfo().getUid(), null);
					quateRiaSysMsgObj.getXmlfetch().domSaveFlushToXmlDataFile(true);
			}
		});
		
		
		toggleBtn_volin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).setEnableTone(1);
				}else{
					((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).setEnableTone(0);
				}
				QuateRiaSysMsgObj quateRiaSysMsgObj=new QuateRiaSysMsgObj(binder.getQuateRiaSysMessages(), binder.getUserInfo().getUid(), null);
				quateRiaSysMsgObj.getXmlfetch().domSaveFlushToXmlDataFile(true);
				
			}
		});
		
		// Opens the phone number screen. onRestart re-reads PhoneNo on return so the label shows
		// the stored value.
		layout_phoneNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JishiCentre_SetActivtiy.this,PhoneNumber_Bind_Show.class);
				startActivity(intent);
			}
		});
		
		
		// Logout clears all stored user preferences and unbinds and stops the two services held
		// statically by JishiIndextActivity and this activity's own. It then closes every activity
		// in the task and opens LoginActivity with no history. An unbind failure is only printed,
		// and the stop calls after the try still run.
		btn_jishi_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userInfo = new UserSharePerference(JishiCentre_SetActivtiy.this);
				userInfo.clear();
				try{
				JishiIndextActivity.bindservice.unbind();
				JishiIndextActivity.bindservice2.unbind();
				bindservice.unbind();
				}catch(Exception e){
					e.printStackTrace();
				}
				JishiIndextActivity.bindservice.stopService();
				JishiIndextActivity.bindservice2.stopService();
				bindservice.stopService();
				JishiCentre_SetActivtiy.this.finishAffinity();
				Intent intent = new Intent(JishiCentre_SetActivtiy.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				JishiCentre_SetActivtiy.this.finish();
			}
		});
		
		// The back arrow only unbinds this activity's connection and leaves the service running,
		// unlike logout.
		jishi_set_center_black.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				if(bindservice != null)
				{	
					bindservice.unbind();
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				finish();
				
			}
		});
		
		layout_updatepw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(JishiCentre_SetActivtiy.this,Jishi_Update_Pw.class);
				startActivity(intent);
			}
		});
		
		// Deletes the contents of the user's data directory and of the icon, video and image cache
		// directories. It then clears the in-memory chat lists and resets the total notice count
		// in the service. The directories themselves remain, because deleteAllFiles removes only
		// what they contain.
		cleantalkmess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progresDialog = new LoadingDialog(JishiCentre_SetActivtiy.this,JishiCentre_SetActivtiy.this);
				
				String messpath=QuateRiaConfig.QuateRiaDataDir+"/"+binder.getUserInfo().getUid();
				File messfile=new File(messpath);
				deleteAllFiles(messfile);		
				
				String iconcache=QuateRiaConfig.CacheDir+"IconCache";
				File iconcachefile=new File(iconcache);
				deleteAllFiles(iconcachefile);
				
				String videocache=QuateRiaConfig.CacheDir+"ViedeoCache";
				File videocachefile=new File(videocache);
				deleteAllFiles(videocachefile);
				
				String imagecache=QuateRiaConfig.CacheDir+"ImageCache";
				File imagecachefile=new File(imagecache);
				deleteAllFiles(imagecachefile);
				
				progresDialog.hide();
        		progresDialog.dismiss();
        		
        		binder.getUsersChatList().clear();
        		binder.getMapUsersChatList().clear();
        		((QuateRiaSysMsg) binder.getQuateRiaSysMessages().get(0)).set_CNT_TOTAL_NOTICE(0);
				ToastUtil.show(JishiCentre_SetActivtiy.this, "清除完成");
			}
		});
	}

	// Recursively deletes everything under root, depth first, so each directory is emptied before
	// its own delete; root itself is not removed. If root is not a directory or cannot be listed,
	// listFiles gives null and nothing happens.
	void deleteAllFiles(File root) {
	    File files[] = root.listFiles();
	    if (files != null)
	        for (File f : files) {
	            if (f.isDirectory()) { // 判断是否为文件夹
	            	deleteAllFiles(f);
	                try {
	                    f.delete();
	                } catch (Exception e) {
	                }
	            } else {
	                if (f.exists()) { // 判断是否存在
	                	// For a plain file this recursive call lists nothing and returns, so only
	                	// the delete below has an effect.
	                	deleteAllFiles(f);
	                    try {
	                        f.delete();
	                    } catch (Exception e) {
	                    }
	                }
	            }
	        }
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	
	
	@Override
	public void onBackPressed() {
		try{
		finish();
		super.onBackPressed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onRestart() {

		super.onRestart();
		// Re-reads PhoneNo each time the activity returns from the stopped state, so a number
		// saved on another screen appears in the label.
		userInfo = new UserSharePerference(this);
		phoneNumber = userInfo.getStringInfo("PhoneNo");
		tv_center_set_myphone.setText(CheckUtil.getPhone(phoneNumber));
	}

}
