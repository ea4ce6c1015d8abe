/*
 * Stand-in for the ZXing camera scanner: there is no camera here, so the scanned text is typed and
 * confirmed. It returns RESULT_OK with the extra "result"; Back returns RESULT_CANCELED.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		input.setId(android.R.id.input);
		input.setHint("scanned text");
		Button confirm = new Button(this);
		confirm.setId(android.R.id.button1);
		confirm.setText("OK");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", input.getText().toString()));
				finish();
			}
		});
		layout.addView(input);
		layout.addView(confirm);
		setContentView(layout);
		setResult(RESULT_CANCELED);
	}
}
