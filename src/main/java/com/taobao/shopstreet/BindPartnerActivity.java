/*
 * Loads the partner's OAuth page, taken from the "URL" intent extra, into a WebView.
 * handleRedirect pulls the code parameter out of a URL and starts the inherited task. runTask
 * sends that code with the partner id in a BindRequest and stores the reply, which onTaskDone then
 * reads to set the result and close the screen.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.taobao.shopstreet.api.BindRequest;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.ApiResult2;

public class BindPartnerActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    ProgressBar progressBar;
    private Button backButton;
    private int partnerId;
    private String authCode;
    private ApiResult2 bindResult;

    /**
     * Takes the text after the first "code=" up to the next '&'; for example,
     * "x?code=ab12&state=1" gives "ab12". With no '&' the rest of the URL is kept, and an empty
     * code starts no task.
     */
    final void handleRedirect(String url) {
        if (url.contains("code=")) {
            int begin = url.indexOf("code=") + 5;
            String code = url.substring(begin);
            int end = code.indexOf('&');
            if (end > 0) {
                code = code.substring(0,end);
            }
            this.authCode = code;
            if (code != null && code.length() > 0) {
                startTask();
            }
        }
    }

    @Override
    protected boolean runTask() {
       BindRequest bindRequest = new BindRequest();      
       bindRequest.setAuthCode(authCode);
       bindRequest.setPartnerId(partnerId);
       bindRequest.setSidRequired(true);
       bindRequest.setTokenRequired(true);
       ApiClient apiCall = new ApiClient(ShopStreetApp.instance, null, bindRequest);
       // The reply is kept in a field because onTaskDone, not this method, decides the outcome.
       bindResult = apiCall.send((byte[]) null);
       return true;
    }

    @Override
    protected void onTaskDone() {
       // The activity finishes in every case. Only a successful bind sets RESULT_OK, with
       // bind_success added to the launching intent, and a failed one shows the server's message.
       if (bindResult != null) {
          if (bindResult.isSuccess()) {
             Intent data = getIntent();
             data.putExtra("bind_success", true);
             setResult(Activity.RESULT_OK,data);
          }
          else {
             Toaster.showToast(bindResult.getMsg());
          }
       }
       finish();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_partner_backbutton:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_partner);
		backButton = (Button) findViewById(R.id.bind_partner_backbutton);
		progressBar = (ProgressBar) findViewById(R.id.bind_partner_progressbar);
		webView = (WebView) findViewById(R.id.bind_partner_webview);
		progressBar.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(this);
		WebSettings webSettins = webView.getSettings();
		webSettins.setJavaScriptEnabled(true);
		webView.setWebViewClient(new BindWebViewClient(this));
		String oauthUrl = getIntent().getStringExtra("URL");
		partnerId = getIntent().getIntExtra("partner_id",0);
		webView.loadUrl(oauthUrl);
	}

}
