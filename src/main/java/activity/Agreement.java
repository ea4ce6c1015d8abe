/*
 * Shows a titled text page whose title and body arrive as the "title" and "content" intent extras.
 * Tapping the back area closes it and returns to the screen below.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doemo.R;

import util.Utils;

/**
 * 用户协议
 */
public class Agreement extends Activity {

    TextView text, title;
    RelativeLayout agreement_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);

        text = (TextView) findViewById(R.id.agreement_content);
        title = (TextView) findViewById(R.id.agreement_title);
        title.setText(getIntent().getStringExtra("title"));
        agreement_back = (RelativeLayout) findViewById(R.id.agreement_back);
        // The body goes through Utils.ToDBC before it is shown. RegisterActivity fills this extra
        // from a string resource.
        String str = Utils.ToDBC(getIntent().getStringExtra("content"));
        text.setText(str);
        agreement_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

}
