/*
 * Subclasses write only onTransform. transformPage first clears every rotation, scale, pivot and
 * translation left by an earlier call, so each transform starts from the same base.
 */
package pageturning.transforms;

import android.view.View;

/**
 * Sets a page's view properties for its position: 0 is the page shown, -1 the one to its left,
 * 1 the one to its right.
 */
public abstract class ABaseTransformer {

	protected abstract void onTransform(View view, float position);

	/** Whether the pages keep sliding as they turn; false keeps the turning page in place. */
	protected boolean isPagingEnabled() {
		return false;
	}

	/** Resets the page, lays it under its neighbours unless paging is on, then applies onTransform. */
	public void transformPage(View view, float position) {
		view.setRotationX(0);
		view.setRotationY(0);
		view.setRotation(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setPivotX(0);
		view.setPivotY(0);
		view.setTranslationY(0);
		// Cancels the pager's own scroll: at position 0.5 on a 400px page the shift is -200, which
		// keeps the page over the screen.
		view.setTranslationX(isPagingEnabled() ? 0f : -view.getWidth() * position);
		// A page a full width or more away is hidden.
		view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
		onTransform(view, position);
	}
}
