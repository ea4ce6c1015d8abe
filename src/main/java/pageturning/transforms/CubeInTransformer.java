/*
 * Rotates each page around a vertical edge by -90° per unit of position, using the left edge when
 * position > 0 and the right edge otherwise; 0.5 gives -45°.
 */
package pageturning.transforms;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected void onTransform(View view, float position) {
		view.setPivotX(position > 0 ? 0 : view.getWidth());
		view.setPivotY(0);
		view.setRotationY(-90f * position);
	}

}
