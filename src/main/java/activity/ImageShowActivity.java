/*
 * Shows one image full-screen on a partly see-through background. The image comes from static
 * state that a caller sets with setImage or setImageUrl before it starts this activity. A bitmap
 * takes precedence over a URL. Both static values are cleared when the screen is really destroyed.
 */
package activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import application.BaseApplication;

import com.example.doemo.R;

import view.MulitPointTouchListener;

/**
 * 图片浏览
 *
 */
public class ImageShowActivity extends Activity {

	public static final String IMAGE_BITMAP = "image_bitmap";
	private ImageView image_show_view;
	private LinearLayout image_show_layout;
	/**
	 * Static so the value set by the caller's setter is still there when onCreate runs; every
	 * instance shares it.
	 */
	private static Bitmap bm = null;
	private static String URL = null;
	private ImageView image_show_view_close;

	public static void setImage(Bitmap bitmap) {
		bm = bitmap;
	}
	
	public static void setImageUrl(String url) {
		URL = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_show);
		image_show_layout = (LinearLayout) findViewById(R.id.image_show_layout);
		// An alpha of 188 out of 255 leaves the layout background partly see-through.
		image_show_layout.getBackground().setAlpha(188);
		image_show_view = (ImageView) findViewById(R.id.image_show_view);
		image_show_view_close = (ImageView) findViewById(R.id.image_show_view_close);
		
		// If neither a bitmap nor a URL was set, the image view stays empty.
		if (bm != null) {
			
			image_show_view.setImageBitmap(bm);
			
		} else if (URL != null){
			
			BaseApplication.finalBitmap.display(image_show_view, URL);
			
		}
		
		image_show_view.setOnTouchListener(new MulitPointTouchListener());
		image_show_view_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A rotation's new screen still shows the image.
		if (!isChangingConfigurations()) {
			bm = null;
			URL = null;
		}
	}

}
