/*
 * Opens a radar chart screen: eight fixed scores are parsed from strings into floats and passed to
 * the radar view along with a text view from the same layout. The header button and the system
 * back key both run onBackPressed, which sets a slide animation and finishes.
 */
package activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doemo.R;

import view.HealthLifeRadarMapView;

/**
 * @Description: \u8fd0\u52a8\u8fba\u72b6\u89c6\u56fe
 */
public class HealthLifeRadarMapActivity extends Activity implements View.OnClickListener{
	private HealthLifeRadarMapView radarMapView;
	private RelativeLayout health_life_radar_back;
	private TextView test;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_health);
		test = (TextView) findViewById(R.id.test);
		health_life_radar_back=(RelativeLayout) findViewById(R.id.health_life_radar_back);
		health_life_radar_back.setOnClickListener(this);
		radarMapView=(HealthLifeRadarMapView) findViewById(R.id.health_life_radar_mapview);
		// Any exception while parsing or handing values to the view is caught and ignored, so the
		// screen still opens.
		try{
			String[] valuesStr={"8","6","8","6","6","6","4","6"};
			float[] values=new float[valuesStr.length];
			for (int i = 0; i < valuesStr.length; i++) {
				values[i]=Float.parseFloat(valuesStr[i]);//\u8f6c\u6362\u4e3afloat\u6570\u7ec4
			}
			radarMapView.setValues(values);
			radarMapView.setText(test);
		}catch(Exception e){
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_life_radar_back:
			onBackPressed();
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
		finish();
	}
	

}
