/*
 * Shows Google results for the extra cerca in a WebView with JavaScript and automatic images on.
 * The term is URI-encoded before it joins the query URL, and a plain WebViewClient keeps link
 * navigation inside the WebView.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewGoogle extends Activity
 {
   public void onCreate(Bundle savedInstanceState) 
   {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview);
	String GoogleSearchTerm;
	GoogleSearchTerm = (String) getIntent().getExtras().getCharSequence("cerca");
	WebView webView = findViewById(R.id.webView1);

	webView.getSettings().setLoadsImagesAutomatically(true);
	webView.getSettings().setJavaScriptEnabled(true);
	webView.setWebViewClient(new WebViewClient());
	String url=("https://www.google.it/search?q="+Uri.encode(GoogleSearchTerm)).trim();
	webView.loadUrl(url);
 }
}
