/*
 * Builds an ordered list from the bitmaps stored under keys "1" to "4" in the static map that
 * setData installs, skipping keys with no bitmap, and shows them in a ViewPager whose adapter
 * creates one ImageView per page. setData has to run before the activity starts; with a null map
 * the pager is simply empty. The start page is the list position of the bitmap whose key equals
 * the index extra, so gaps in the keys shift positions.
 */
package activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.doemo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The account's showcase photos full screen, one a page, opened on the one of the extra "index"
 * ("1" to "4"). The map is the account screen's own: it is read, never changed.
 */
public class ShowImage extends Activity {

	/**
	 * Static, so one map is shared by every instance and stays until setData replaces it.
	 */
	private static Map<String, Bitmap> data;

	public static void setData(Map<String, Bitmap> map) {
		data = map;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int current = 0;
		String index = getIntent().getStringExtra("index");
		for (int i = 1; i <= 4 && data != null; i++) {
			Bitmap bitmap = data.get(String.valueOf(i));
			if (bitmap == null) continue;
			// This is the position in the filtered list, not the key: with keys 1 and 3 present
			// and index "3", current becomes 1. An unknown or missing index leaves page 0.
			if (String.valueOf(i).equals(index)) current = bitmaps.size();
			bitmaps.add(bitmap);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.show_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return bitmaps.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is keyed by the ImageView itself, because instantiateItem returns that
				// view as the page's object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ShowImage.this);
				imageView.setImageBitmap(bitmaps.get(position));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(current);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
