/*
 * Stand-in for the SoundCloud image-crop library's crop screen: it reads the source image, crops the
 * largest centred square, writes it as a JPEG to the output Uri and returns RESULT_OK with that Uri.
 * When the image can't be read or written it returns RESULT_CANCELED with no data.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getData();
		Uri output = getIntent().getParcelableExtra("output");
		try {
			InputStream in = getContentResolver().openInputStream(source);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			if ("file".equals(output.getScheme())) new java.io.File(output.getPath()).getParentFile().mkdirs();
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra("output", output).setData(output));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
