/*
 * Shows either a hint text or a progress bar inside a row inflated from a layout. Callers pick
 * which one with setState, and collapse or restore the inner content with hide and show while the
 * footer view itself stays in the list.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.doemo.R;

/**
 * The "load more" row under a list. States: 0 no more, 1 more may follow, 2 loading.
 */
public class XListViewFooter extends LinearLayout {

	public static final int STATE_NO_MORE = 0;
	public static final int STATE_NORMAL = 1;
	public static final int STATE_LOADING = 2;

	/**
	 * The inflated layout's inner part. hide and show toggle only this, so the footer stays
	 * attached while its content takes no space.
	 */
	private View content;
	private View progressBar;
	private TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The layout is inflated with no parent and then added with explicit params, because root
		// layout params from the XML are not applied without a parent.
		LinearLayout footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = footer.findViewById(R.id.xlistview_footer_content);
		progressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Loading shows only the progress bar; any other value shows only the hint. The no-more text
	 * appears only for 0, so 1 or an unknown value such as 5 shows the more text.
	 */
	public void setState(int state) {
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		hintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		hintView.setText(state == STATE_NO_MORE ? "没有更多了" : "查看更多");
	}

	public void show() {
		content.setVisibility(View.VISIBLE);
	}

	public void hide() {
		content.setVisibility(View.GONE);
	}
}
