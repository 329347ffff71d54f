/*
 * Shows a full-screen, bottom-aligned share panel and passes the tapped choice to another app
 * through an ACTION_SEND intent. show() creates the Dialog once, loads the layout again on each
 * call, binds the buttons to this listener, builds the share string and makes sure a PNG from the
 * assets is copied to external storage. onClick reads the state that show() sets up. The text
 * targets get the share string through shareText. The two image targets need the file field, which
 * stays null when storage is not mounted or writing failed. show() must therefore run before any
 * click is handled, and every non-default branch closes the dialog.
 */
package com.syrovan.setting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.engine.HMEngine;
import com.almefen.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ShareDialog implements View.OnClickListener {

	private static final String TAG = "Share";
	private Context mContext;
	private Button mbtnShareCancel = null;
	private ImageButton mibSina = null;
	private ImageButton mibTencent = null;
	private ImageButton mibWeChatFriends = null;
	private ImageButton mibWeChat = null;
	private ImageButton mibMore = null;



	/**
	 * Created only on the first show() and reused after that; mWindow is cached the same way.
	 */
	private Dialog dialog = null;
	private Window mWindow = null;


	/**
	 * Stays null if the re-decoding below throws, and shareText then puts a null EXTRA_TEXT on the
	 * intent.
	 */
	private String share = null;

	
	private TextView tv_sina_weibo = null;
	private TextView tv_tecent_weibo = null;
	private TextView tv_More = null;
	
	/**
	 * Set to share.png only when storage is mounted, and set to null by writeBitmp2File if writing
	 * fails; the image branches of onClick test it.
	 */
	private File file = null;
	
	private AppInfo app_sina = null;
	private AppInfo app_tencentweibo = null;
	private AppInfo app_More = null;


	public ShareDialog(Context context) {
		mContext = context;
	}

	public void show() {

		if (dialog == null) {
			dialog = new Dialog(mContext,
					android.R.style.Theme_NoTitleBar_Fullscreen);
			dialog.setCanceledOnTouchOutside(false);
		}

		dialog.show();

		if (mWindow == null) {
			mWindow = dialog.getWindow();
		}

		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 去掉dialog的白色边界
		mWindow.setGravity(Gravity.BOTTOM);
		// setContentView runs on every show and replaces the views, so init and setListener must
		// come after it to find and bind the new buttons.
		mWindow.setContentView(R.layout.set_share_activity);
		init();
		setListener();
		// Fixed package and activity pairs that shareText uses to build explicit intents; they are
		// recreated on each show.
		app_sina = new AppInfo("com.sina.weibo","com.sina.weibo.EditActivity");
		app_tencentweibo = new AppInfo("com.tencent.WBlog","com.tencent.WBlog.intentproxy.TencentWeiboIntent");
		try {
			// The string's characters are turned back into bytes as ISO-8859-1 and decoded again
			// as GBK. This gives readable text only when the engine value came from GBK bytes that
			// were read as Latin-1.
			share = "我正在使用"+new String(HMEngine.getEngine().getData().mAppChineseName
					.getBytes("ISO-8859-1"),"GBK");
		
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs last; it copies the asset only when share.png is missing, so later calls reuse the
		// existing copy.
		getSharePicture();
		
	}
	
	private void getSharePicture(){
		File sdcardDir = Environment.getExternalStorageDirectory();
		String state = Environment.getExternalStorageState();
		// When storage is not mounted, file is left as it was, which is null on the first show.
		if (Environment.MEDIA_MOUNTED.equals(state)){
			String sdPath =sdcardDir.getPath()+"/see1000/pictures";     
			File path1 = new File(sdPath);
			 file = new File(sdPath, "share.png");
             // The directories are created first because createNewFile throws an IOException when
             // the parent directory does not exist.
             if (!path1.exists()) {
                     path1.mkdirs();
             }
             // An existing file is reused as it is; its contents are not checked or rewritten.
             if (!file.exists()) {
                     try {
						file.createNewFile();
						Bitmap bitmap = getImageFromAssetsFile("share.png");
						if(bitmap != null){
							// writeBitmp2File returns null when writing failed (the file is
							// deleted), and sharing then reports the failure.
							file = writeBitmp2File(file, bitmap);
							// The bitmap is released once it has been written, because nothing
							// else holds it.
							bitmap.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
             }
		 }
	}
	

	private void init() {
		mbtnShareCancel = (Button) mWindow
				.findViewById(R.id.share_cancel);
		mibSina = (ImageButton) mWindow
				.findViewById(R.id.im_share_sina);
		mibTencent = (ImageButton) mWindow
				.findViewById(R.id.im_share_tencent);
		mibWeChat = (ImageButton) mWindow
				.findViewById(R.id.im_share_wechat);
		mibWeChatFriends = (ImageButton) mWindow
				.findViewById(R.id.im_share_wechat_friend);
		mibMore = (ImageButton) mWindow
				.findViewById(R.id.im_share_more);
	}

	private void setListener() {
		mibSina.setOnClickListener(this);
		mibTencent.setOnClickListener(this);
		mibWeChatFriends.setOnClickListener(this);
		mibWeChat.setOnClickListener(this);
		mibMore.setOnClickListener(this);
		mbtnShareCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// tv_sina_weibo, tv_tecent_weibo, tv_More and app_More are never assigned in this class,
		// so they reach shareText as null.
		switch (v.getId()) {
		case R.id.share_cancel:
			dialog.dismiss();
			break;
		case R.id.im_share_sina:
			shareText(tv_sina_weibo, app_sina, share);
			dialog.dismiss();
			Log.d(TAG,"你点了新浪微博");
			break;

		case R.id.im_share_tencent:
			shareText(tv_tecent_weibo, app_tencentweibo, share);
			dialog.dismiss();
			
			Log.d(TAG,"你点了腾讯微博");
			break;
			
		case R.id.im_share_more:
			shareText(tv_More, app_More, share);

			dialog.dismiss();
			Log.d(TAG,"你点了more");
			dialog.dismiss();
			break;
			
		case R.id.im_share_wechat_friend:
			// The image targets need the copied file; without it a share_fail toast is shown and
			// no activity is started.
			if(file != null){
				shareToFriend(file);
			}else{
				Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
			Log.d(TAG,"你点了微信好友");
			break;
			
		case R.id.im_share_wechat:
			if(file != null){
				shareToTimeLine(file);
			}else{
				Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
			Log.d(TAG,"你点了朋友圈");
			break;

		default:
			break;
		}
	}

	protected void shareText(TextView app_tv, AppInfo appinfo,
			String sharecontent) {
		
		try {
			
			Intent intent = new Intent();
			// The intent is explicit only when a package name is known; otherwise the system
			// chooses the handler.
			if (appinfo != null && appinfo.getAppPkgName() != null) {
			        ComponentName comp = new ComponentName(
								appinfo.getAppPkgName(),
								appinfo.getAppLauncherClassName());
						intent.setComponent(comp);
					}
			      intent.setAction(Intent.ACTION_SEND);  
			      intent.setType("image/*");
			      intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
			     intent.putExtra(Intent.EXTRA_TEXT,sharecontent);  
			      
				  // Needed because mContext may not be an Activity, and starting an activity from
				  // such a context requires a new task.
				  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  
			      mContext.startActivity(intent);
		} catch (Exception e) {
			// For example, an ActivityNotFoundException when the target package is not installed
			// lands here.
			Toast.makeText(mContext, R.string.checkapp, Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * 分享图片给微信好友
	 */
	private void shareToFriend(File file){
		try {
			Intent intent = new Intent();
			// An explicit component in another package, so a missing package throws and shows the
			// checkapp toast.
			ComponentName comp = new ComponentName(
								"com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareImgUI");
						intent.setComponent(comp);
			    intent.setAction(Intent.ACTION_SEND);  
			    intent.setType("image/*");
			    // Attaches the copied PNG as a file URI built from its path.
			    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 
			    mContext.startActivity(intent);

		} catch (Exception e) {
			Toast.makeText(mContext, R.string.checkapp, Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * 分享图片到微信朋友圈
	 */
private void shareToTimeLine(File file){
		try {
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(
								"com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareToTimeLineUI");
						intent.setComponent(comp);
			    intent.setAction(Intent.ACTION_SEND);  
			    intent.setType("image/*");
			    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  
			    // Unlike shareToFriend, this sends the share text along with the image.
			    intent.putExtra(Intent.EXTRA_TEXT, share); 
			    mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, R.string.checkapp, Toast.LENGTH_LONG).show();
		}
	}
	/*
	 * 写出图片到SD卡
	 */
	public static File writeBitmp2File(File file,Bitmap bmp) {  
		
		// Returns the same File on success, or null after deleting a partial file when any step
		// throws.
		FileOutputStream fos = null;  
	         try {  
	            if (!file.exists()) {  
	                     file.createNewFile();  
	             }  
	             // false truncates any earlier content instead of appending to it.
	             fos = new FileOutputStream(file,false);  
	             // PNG is lossless, so the quality argument of 100 has no effect on the output.
	             bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);  
	            fos.flush();  
	    } catch (Exception e) {  
	     e.printStackTrace();  
	         if (file != null && file.exists()) {  
	                   file.delete();  
	         }
	         // The null return is the failure signal that getSharePicture stores into the file
	         // field.
	         file = null;
	    }finally {
	             // The stream is closed on both the success path and the failure path.
	             if (fos != null) {  
	                    try {  
	                         fos.close();  
	                     } catch (IOException e) {  
	                         e.printStackTrace();  
	                    }  
	                }  
	        }  
	   return file;  
	}
	
	/*
	 *Assets目录下读取图片
	 */
	private Bitmap getImageFromAssetsFile(String fileName)
    {
		
        // Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;

    }
	
	

}
