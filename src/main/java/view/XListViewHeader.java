/*
 * Inflates the header layout into a container that starts 0 pixels high; the list sets its height
 * through setVisiableHeight as it is pulled. setState hides the arrow in favour of a progress bar
 * while refreshing, sets the hint text, and records the state so getState can report it back.
 */
package view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.doemo.R;

/**
 * The pull-to-refresh row above an XListView; its height follows the pull.
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final LinearLayout container;
	private final View arrow, progressBar;
	private final TextView hintView;
	/**
	 * Package-private, so classes in this package can set the time text directly.
	 */
	final TextView timeView;
	private int state = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// A height of 0 keeps the header invisible until a pull gives it a height.
		addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The lookup runs on this view's tree, so these ids resolve only because the container was
		// added first.
		arrow = findViewById(R.id.xlistview_header_arrow);
		progressBar = findViewById(R.id.xlistview_header_progressbar);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		timeView = (TextView) findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		this.state = state;
		arrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		// Only 0 gives the pull hint and only 1 the release hint; 2 or any unknown value gives the
		// loading hint.
		hintView.setText(state == STATE_NORMAL ? "下拉刷新" : state == STATE_READY ? "松开刷新数据" : "正在加载...");
	}

	public int getState() {
		return state;
	}

	public void setVisiableHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		// Negative heights are clamped to 0, e.g. -30 becomes 0. Negative values would otherwise
		// be read as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
		lp.height = Math.max(0, height);
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height last set, not a measured one.
		return container.getLayoutParams().height;
	}
}
