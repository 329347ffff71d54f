// Stand-in for the camera QR scanner com.zxing.activity.CaptureActivity (no camera here): it reads the QR
// code from the picture file qrcode.png in the app's external files dir (the internal files dir when there
// is no external storage) with zxing core. The code's text is "SN,KEY": the device's serial number and key
// go to BindByBarActivity as the extras "sn" and "key".
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrovan.bind.BindByBarActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = getExternalFilesDir(null);
		File file = new File(dir != null ? dir : getFilesDir(), "qrcode.png");
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			// no picture there
		}
		if (bitmap == null) {
			Toast.makeText(this, "无法读取二维码图片：" + file.getPath(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		String text = null;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (ReaderException e) {
			// no QR code found or it cannot be decoded
		}
		int comma = text == null ? -1 : text.indexOf(',');
		String sn = comma < 0 ? "" : text.substring(0, comma).trim();
		String key = comma < 0 ? "" : text.substring(comma + 1).trim();
		if (sn.length() == 0 || key.length() == 0) {
			Toast.makeText(this, "无法识别二维码：" + file.getPath(), Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, BindByBarActivity.class);
			intent.putExtra("sn", sn);
			intent.putExtra("key", key);
			startActivity(intent);
		}
		finish();
	}
}
