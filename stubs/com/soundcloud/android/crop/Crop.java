/*
 * Stand-in for the SoundCloud image-crop library's Crop builder: it starts CropImageActivity,
 * this folder's small crop screen, for REQUEST_CROP.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Crop {

	public static final int REQUEST_CROP = 6709;

	private final Intent cropIntent = new Intent();

	public Crop(Uri source) {
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra("output", output);
		return this;
	}

	public Crop setCropType(boolean circle) {
		cropIntent.putExtra("circle", circle);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}
}
