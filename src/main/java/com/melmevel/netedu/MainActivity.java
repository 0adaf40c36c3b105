/*
 * Hosts a single WebView that loads a fixed portal page, with a loading title, a back button and a
 * modal progress dialog shown or hidden around each page load. onCreate looks up the views,
 * configures the WebView, and installs a WebViewClient: onPageStarted hides the page and shows the
 * dialog, and onPageFinished picks between showWebView and showOuterWebView. It then sets cookies
 * describing the device and loads loadUrl. The three visibility methods use mWebView, backTitle
 * and backButton, so those must be found before hideWebView is first called. backAction and the
 * hardware back key both step back through WebView history.
 */
package com.melmevel.netedu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	
	private WebView mWebView;//定义WebView组件
	
	private ProgressDialog progressDialog;//加载进度
	
	private TextView backTitle;
	
	private ImageButton backButton;
	
	private String loadUrl = "https://www.campus-portal.example/user/m/index.jsp";
	
	private String lastLoadUrl = "";
	
	private String lastFinishUrl = "";
	
	/**
	 * Kept so the anonymous client classes can pass the activity as a Context, since inside them
	 * this refers to the inner class.
	 */
	final Activity activity = this;
	
	/**
	 * Built during activity construction, so it posts to the main thread's Looper, which the
	 * delayed view changes in showWebView need.
	 */
	private Handler handler = new Handler();
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		//渐变效果
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		mWebView = findViewById(R.id.webView);
		
		backTitle = findViewById(R.id.loadingTitleView);
		
		backButton = findViewById(R.id.backBar);
		
		// Starts in the loading state, so only the title shows until onPageFinished decides how to
		// present the first page.
		hideWebView();
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setNetworkAvailable(true);
		
		WebSettings webSettings = mWebView.getSettings();//获取设置对象
		
        webSettings.setSavePassword(false);//不保存密码
        
        webSettings.setSaveFormData(false);//不保存表单
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//高优先级
        
        webSettings.setJavaScriptEnabled(true);//支持js
        
        webSettings.setSupportZoom(false);//不可缩放
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在努力为您加载...");
        // The user cannot dismiss the dialog; only onPageFinished closes it.
        progressDialog.setCancelable(false);

        // 增加网页跳转
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {       	
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	//显示网页加载提示,隐藏打开的网页
            	hideWebView();
            	progressDialog.show();
            }
            
            public void onPageFinished(WebView view, String url) {
            	try {
            		String title = view.getTitle();
            		// A finish event for loadUrl itself is skipped, so visibility, the dialog and
            		// lastFinishUrl change only for other URLs.
            		if(!url.equals(loadUrl)) {
            			// Example: a "/m/" page whose title contains "Apache" or "available" gets
            			// the outer layout with the back button. Any other "/m/" page shows the
            			// bare web view after 300 ms. URLs without "/m/" always get the outer
            			// layout.
            			if(url.indexOf("/m/") != -1) {
            				if(title != null && (title.indexOf("Apache") > -1 || title.indexOf("available") > -1)) {
            					showOuterWebView();
            				} else {
            					showWebView();
            				}
            			} else {
            				showOuterWebView();
            			}
            			
            			//隐藏加载提示,显示加载的网页
            			if(progressDialog.isShowing()) {
            				progressDialog.dismiss();
            			}
            			
            			lastFinishUrl = url;
            		}
                	
                } catch (Exception e) {

                }
            }
            
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
                // Only shows a toast. Visibility and the dialog are left as they are.
                Toast.makeText(activity, "页面加载出错，请确保已开启网络！ ", Toast.LENGTH_SHORT).show();
            }
        });
 
        // 用原生对话框显示网页中的 alert/confirm
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Returning true means the app owns the JsResult. The only button confirms it, and the
            // dialog cannot be cancelled, so the page is never left waiting.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定",
                        new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create();
                alertDialog.show();
                return true;

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton("确定",
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	result.cancel();
                    }
                }).setCancelable(false).create().show();

                return true;
            }
        });
        
        // The sync manager has to exist before getInstance can be called. The sync at the end
        // pushes the cookies set below.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Scoped to the /user/ path, which covers loadUrl, so these values go with the portal
        // requests.
        cookieManager.setCookie("https://www.campus-portal.example/user/", "device_type=Android");
        cookieManager.setCookie("https://www.campus-portal.example/user/", "device_name=" + Build.MODEL);
        cookieManager.setCookie("https://www.campus-portal.example/user/", "app_version=" + getVersionName());
        //增加设备ID
        cookieManager.setCookie("https://www.campus-portal.example/user/", "device_id=" + Utils.getDeviceId(getApplicationContext()));
        CookieSyncManager.getInstance().sync();
        
        //加载页面
        mWebView.loadUrl(loadUrl);
	}
	
	
    public void hideWebView() {
    	mWebView.setVisibility(View.GONE);
    	backTitle.setVisibility(View.VISIBLE);
    	// INVISIBLE rather than GONE, so the button keeps its layout space while hidden.
    	backButton.setVisibility(View.INVISIBLE);
    }
    
    public void showWebView() {
    	// The runnable is never cancelled, so it still runs if hideWebView is called within the
    	// 300 ms.
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mWebView.setVisibility(View.VISIBLE);
		    	backTitle.setVisibility(View.INVISIBLE);
		    	backButton.setVisibility(View.INVISIBLE);
			}
		}, 300);
    }
    
    /**
     * Shows the page immediately, with the title and back button left visible.
     */
    public void showOuterWebView() {
    	mWebView.setVisibility(View.VISIBLE);
    	backTitle.setVisibility(View.VISIBLE);
    	backButton.setVisibility(View.VISIBLE);
    }
    
    public void backAction(View view) {
    	// Does nothing on the first page of history.
    	if (mWebView.canGoBack()) {
			mWebView.goBack();// canGoBack()返回
		}
    }
    
    public String getVersionName() {
		// Returned when the package lookup throws.
		String version = "unknown";

		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Throwable e) {
		}
		return version;
	}
    
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only Back presses that moved back in history. It returns false for every other
		// key and when there is no history.
		boolean isback = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();// canGoBack()返回
		} else {
			isback = false;
		}
		return isback;
	}

}
