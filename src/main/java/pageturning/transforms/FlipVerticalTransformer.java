/*
 * Flips each page about its horizontal center line by -180° per unit of position. It is hidden
 * once past ±90°, which means |position| > 0.5.
 */
package pageturning.transforms;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		float rotation =  -180f * position;
		view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
		view.setPivotX(view.getWidth()* 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationX(rotation);
	}

}
