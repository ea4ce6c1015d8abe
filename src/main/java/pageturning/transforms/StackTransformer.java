/*
 * Shifts pages at position ≥ 0 left by width × position; pages at negative positions get
 * translation 0.
 */
package pageturning.transforms;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
	}

}
