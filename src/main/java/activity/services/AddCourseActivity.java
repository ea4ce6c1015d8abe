/*
 * Screen for adding a course; it creates the activity but sets no layout.
 */
package activity.services;

import android.app.Activity;
import android.os.Bundle;

/**
 * 添加课程
 */
public class AddCourseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
