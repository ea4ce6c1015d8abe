/*
 * Rotates each page around its right edge when position < 0, otherwise its left edge, by +90° per
 * unit of position; -0.5 gives -45°.
 */
package pageturning.transforms;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected void onTransform(View view, float position) {
		view.setPivotX(position < 0f ? view.getWidth() : 0f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(90f * position);
	}

}
