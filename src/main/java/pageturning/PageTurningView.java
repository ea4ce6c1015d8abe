/*
 * Serves only as the outer holder for the Transformer enum and has no state or behaviour of its
 * own.
 */
package pageturning;

/**
 * The page-turning pager's types; the transforms in pageturning.transforms draw each Transformer.
 */
public class PageTurningView {

	/** How a page turns to the next. */
	public enum Transformer {
		Default, CubeIn, CubeOut, FlipVertical, RotateDown, RotateUp, Stack, ZoomIn
	}
}
