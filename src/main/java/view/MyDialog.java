package view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog of the given layout and size in pixels; its views can be looked up as soon as it is
 * built. mode 1 sets it at the bottom of the screen, 2 at the top.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, int layout, int style, int mode) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = mode == 2 ? Gravity.TOP : Gravity.BOTTOM;
		window.setAttributes(params);
	}
}
