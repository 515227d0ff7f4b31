package com.cydetia.view.other.component.webview.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.me.ui.PersonFragment;
import com.cydetia.view.other.component.webview.manager.def.DJJavascriptImpl;
import com.cydetia.view.other.component.webview.manager.def.DefaultInJavaScript;
import com.cydetia.view.other.component.webview.model.TipoffParam;
import com.cydetia.view.other.component.webview.model.WebViewUserAgent;
import com.cydetia.view.other.component.webview.util.DefaultXwalkViewClient;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import java.io.Serializable;

/**
 * Shows a web page (extra web_url; a path alone is a page of the app's server) in an XWalkView with the "dj" and "injs" bridges. Extras:
 * title (else the page's own title), category (what the page is for; a tip-off page, 14, gets the
 * reported message from the tipoff extra in its query), tagName, sourceID and sourceType (usage
 * log), canSkip (a Skip button that closes), modifyGoBackKey (back steps through the page history
 * first), prohibitGoBack (the page can't be left by back) and community (handed back). When the page
 * calls dj.closeWindow the screen closes with the result code its category's caller waits for.
 */
public class WebActivity extends BaseTopActivity {

	private XWalkView web_wv;
	private ProgressBar web_pb;

	private String webUrl;
	private int category;
	private String title;
	private String tagName;
	private boolean canSkip;
	private boolean modifyGoBackKey;
	private boolean prohibitGoBack;
	private Serializable community;
	private boolean isLoadFinished = false;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_web);
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("web_url");
		category = intent.getIntExtra("category", 0);
		title = intent.getStringExtra("title");
		tagName = intent.getStringExtra("tagName");
		canSkip = intent.getBooleanExtra("canSkip", false);
		modifyGoBackKey = intent.getBooleanExtra("modifyGoBackKey", false);
		prohibitGoBack = intent.getBooleanExtra("prohibitGoBack", false);
		community = intent.getSerializableExtra("community");

		// For example, "/help" becomes the web host followed by "/help". A full URL is kept as it
		// is.
		if (webUrl != null && webUrl.startsWith("/")) {
			// a page of the app's own server
			webUrl = Configuration.getWebHost(mContext) + webUrl;
		}
		TipoffParam tipoff = (TipoffParam) intent.getSerializableExtra("tipoff");
		if (tipoff != null && webUrl != null) {
			// For example, "a/b" gets "?tipoffedMsgID=..&tipoffedMsgType=..", while "a/b?x=1" gets
			// "&" instead. Encoding keeps an "&" or "=" in an id from splitting the query.
			webUrl = webUrl + (webUrl.contains("?") ? "&" : "?") + "tipoffedMsgID=" + Uri.encode(tipoff.getTipoffedMsgID())
					+ "&tipoffedMsgType=" + Uri.encode(tipoff.getTipoffedMsgType());
		}
		String sourceID = intent.getStringExtra("sourceID");
		if (StringUtil.isNotEmpty(sourceID)) {
			// This logs "sourceType_sourceID". Without a sourceType extra the first part prints as
			// "null".
			MLogger.onEvent(this, "WebSource", intent.getStringExtra("sourceType") + "_" + sourceID);
		}
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		// An empty title here lets onReceivedTitle put the page's own title in later.
		topbarView.setTitle(StringUtil.isNotEmpty(title) ? title : "");
		// The Skip button only exists with canSkip, and setListener wires its click under the same
		// condition.
		if (canSkip) {
			topbarView.setRightTV(getString(R.string.btn_skip));
		}
		web_wv = (XWalkView) findViewById(R.id.web_view);
		web_pb = (ProgressBar) findViewById(R.id.web_progress);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		if (canSkip) {
			topbarView.setRightClickListener(this);
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.topbar_left:
				goBack();
				break;
			// Skip closes without setResult, so the caller sees RESULT_CANCELED rather than the
			// category's code.
			case R.id.topbar_right:
				finish();
				break;
		}
	}

	@Override
	protected void processLogic() {
		web_wv.getSettings().setUseWideViewPort(true);
		// This appends to the engine's own agent rather than replacing it. WebViewUserAgent starts
		// with a space to keep the two apart.
		web_wv.getSettings().setUserAgentString(web_wv.getSettings().getUserAgentString() + new WebViewUserAgent(mContext));
		web_wv.addJavascriptInterface(new DefaultInJavaScript(this), "injs");
		// When the page calls dj.closeWindow, it ends here, so the caller gets the result code of
		// this category.
		web_wv.addJavascriptInterface(new DJJavascriptImpl(this, web_wv) {
			@Override
			public void closeWindowIn() {
				finishWithResult();
			}
		}, "dj");

		DefaultXwalkViewClient client = new DefaultXwalkViewClient(web_wv, webUrl, false, new DefaultXwalkViewClient.IWebClientListener() {
			@Override
			public void windowGoBack() {
				goBack();
			}

			@Override
			public void onOpenUrlWithNewTab(String url) {
				// The new tab gets no extras, so it runs with category 0, the page's own title,
				// and back closing it.
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("web_url", url);
				startActivity(intent);
			}

			@Override
			public boolean isLoadFinished() {
				return isLoadFinished;
			}
		}, topFrameView.getWeb_error(), mContext) {
			@Override
			public void onLoadFinished(XWalkView view, String url) {
				// This is set before super, so anything super triggers that asks isLoadFinished
				// already gets true.
				isLoadFinished = true;
				super.onLoadFinished(view, url);
			}
		};
		web_wv.setResourceClient(client);
		web_wv.setUIClient(new XWalkUIClient(web_wv) {
			@Override
			public void onReceivedTitle(XWalkView view, String pageTitle) {
				// A title from the extras always wins. The page's title fills in only when none
				// was given.
				if (StringUtil.isEmpty(title) && pageTitle != null) {
					topbarView.setTitle(pageTitle);
				}
			}

			@Override
			public void onPageLoadStarted(XWalkView view, String url) {
				web_pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
				web_pb.setVisibility(View.GONE);
			}
		});
		// Without a URL nothing is loaded and the view stays blank.
		if (StringUtil.isNotEmpty(webUrl)) {
			web_wv.load(webUrl, null);
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/** Back steps through the page history when modifyGoBackKey; prohibitGoBack keeps the page. */
	private void goBack() {
		XWalkNavigationHistory history = web_wv.getNavigationHistory();
		// History is checked first. With both flags set, back walks the page history until it runs
		// out and then does nothing.
		if (modifyGoBackKey && history.canGoBack()) {
			history.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
			return;
		}
		if (!prohibitGoBack) {
			finish();
		}
	}

	/**
	 * Closes with the code the opener of this category checks: a questionnaire or collect form (22)
	 * 1001, a badge edit (24) 16898, a phone binding (18) 0x1010; otherwise RESULT_OK.
	 */
	private void finishWithResult() {
		int resultCode;
		switch (category) {
			case 22:
				resultCode = 1001;
				break;
			case 24:
				resultCode = 16898;
				break;
			case 18:
				resultCode = PersonFragment.PERSON_BIND_PHONE;
				break;
			default:
				resultCode = RESULT_OK;
				break;
		}
		Intent data = new Intent();
		// The community goes back only when it came in. Otherwise the result Intent carries no
		// community extra.
		if (community != null) {
			data.putExtra("community", community);
		}
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		// XWalkView needs its host to call onDestroy. Without it, the engine behind the view is
		// not released.
		web_wv.onDestroy();
		super.onDestroy();
	}

	@Override
	public String getPageID() {
		// Every web page shares this id, and getTagName is what tells their uses apart.
		return "Web";
	}

	@Override
	public String getTagName() {
		return tagName;
	}
}
