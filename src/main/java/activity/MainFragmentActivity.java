/*
 * Hosts ViewPageFragment as the main page. On creation it may forward to another screen, based on
 * the "receiver" extra that LoginActivity passes through. The back key sends the user to the home
 * screen while this activity stays alive.
 */
package activity;

import activity.home.MyMessageActivity;
import activity.services.OnLineActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.example.doemo.R;

import fragment.ViewPageFragment;

/**
 * 主页
 *
 */
public class MainFragmentActivity extends FragmentActivity{

	public ViewPageFragment viewPageFragment;
	public static int fragmentId;
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		init();
	}
	
	private void init() {
		
		viewPageFragment = new ViewPageFragment();
		
		setContentView(R.layout.center_page_fragment);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();	
		ft.replace(R.id.center_page_fragment, viewPageFragment);
		ft.commit();
		
		if (getIntent().getStringExtra("receiver") != null) {
			Intent intent = new Intent();
			
			// Receiver "1" opens OnLineActivity, with askFrom passed as coachID. Receiver "3"
			// opens MyMessageActivity with type "3". Any other value, such as "2", returns without
			// starting anything.
			if (getIntent().getStringExtra("receiver").equals("1")) {
				
				intent.putExtra("name", getIntent().getStringExtra("fromName"));
				intent.putExtra("coachID", getIntent().getStringExtra("askFrom"));
				intent.putExtra("free", getIntent().getStringExtra("free"));
				intent.setClass(this, OnLineActivity.class);
				
			} else if (getIntent().getStringExtra("receiver").equals("3")) {
				
				intent.putExtra("type", "3");
				intent.setClass(this, MyMessageActivity.class);
				
			} else {
				return;
			}
			
			startActivity(intent);
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    switch (keyCode)  
	    {  
	        case KeyEvent.KEYCODE_BACK:{
	        	
	        	// 返回键回到桌面，而不是退出。
	        	Intent i= new Intent(Intent.ACTION_MAIN);  
	  
	        	// NEW_TASK is set because the home launcher runs in its own task. Returning true
	        	// below consumes the key, so the default back handling never finishes this
	        	// activity.
	        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        	i.addCategory(Intent.CATEGORY_HOME);  
	        	startActivity(i);  
	        }
	            break;  
	  
	        default:  
	            return super.onKeyDown(keyCode, event);
	    }  
	  
	    return true;  
	}  
}
