/*
 * Shows a web page when a banner is opened: the title and url come from the launching Intent's
 * "title" and "url" extras, a progress bar follows loading, and links open inside the same
 * WebView. The hardware back key steps back through the WebView history before closing the screen,
 * while the header back button closes it at once.
 */
package activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.doemo.R;

/**
 * @Description: Banner点击后WebView
 */
public class BannerWebViewActivity extends Activity implements View.OnClickListener{

	private WebView view;
	private ProgressBar bar;
	private TextView title;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_webview);
		findViewById(R.id.banner_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.banner_title);
		bar = (ProgressBar) findViewById(R.id.pb);
		// Progress from the chrome client runs from 0 to 100, so the bar's maximum matches it.
		bar.setMax(100);
		// A missing or empty title, or the literal text "null", leaves the layout's default title
		// in place.
		if(getIntent().getStringExtra("title")!=null
				&&!getIntent().getStringExtra("title").equals("")
				&&!getIntent().getStringExtra("title").equals("null")){
			title.setText(getIntent().getStringExtra("title"));
		}
		view = (WebView) findViewById(R.id.banner_webview);
		WebSettings settings = view.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		url = getIntent().getStringExtra("url");
		// The same three url cases hide the WebView and attach no clients, so no page or progress
		// is shown.
		if(url!=null&&!url.equals("")&&!url.equals("null")){
			view.loadUrl(getIntent().getStringExtra("url"));
			view.setWebChromeClient(new webChromeClient());//进度条
			view.setWebViewClient(new webViewClient());//跳转   
		}else{
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	  switch (keyCode) {  
	    case KeyEvent.KEYCODE_BACK:  
	      // Returns true only when a history step was taken; after finish() it returns false and
	      // falls into default, which just breaks.
	      if(view.canGoBack()){  
	    	  view.goBack();  
	    	  handled = true;  
	      }else{  
	          finish();  
	      }  
	      
	    default:  
	      break;  
	  }  
	    return handled;  
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.banner_back:
			this.finish();
			break;
		}
	}
	
	/**
     * 运用内部类重写方法监听加载进度
     */
    private class webChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            bar.setProgress(newProgress);
            // The bar hides at 100 and shows again for any lower value, so a new navigation brings
            // it back.
            if(newProgress ==100){
                bar.setVisibility(View.GONE);
            }else{
                bar.setVisibility(View.VISIBLE);           
            }
            super.onProgressChanged(view, newProgress);
        }
    }
    
    //重写WebViewClient：WebView将处理网页的各种通知和请求事件
    private class webViewClient extends WebViewClient{

        //以webview的形式打开连接请求 　　
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //当需要从一个网页跳转到另一个网页时调用
            view.loadUrl(url);
            //返回true表示已自行处理该链接
            return true;
        }
    }

}
