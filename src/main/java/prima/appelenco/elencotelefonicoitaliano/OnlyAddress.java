/*
 * Address search screen. A click checks the connection and requires more than seven characters.
 * LoadResultsTask then builds the search URL from the text field, fetches and parses the page with
 * PageScraper, and opens ListResult. With no results, ListResult gets the no-result and
 * Google-search texts; otherwise it gets the first page of listings, the header text, the total
 * count and the search URL used for paging.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.jsoup.nodes.Document;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class OnlyAddress extends Activity implements Serializable, View.OnClickListener
 {
	EditText etaddress;
	Button ok;
	private ProgressDialog progD;
	/**
	 * Page title from the last fetch, set to null after an IOException, which onPostExecute
	 * reports with a failure toast. It starts empty, so no failure toast shows before a failed
	 * fetch.
	 */
	private String notificationstring="";
	public ArrayList<ListEntry> results = new ArrayList<ListEntry>();
	/**
	 * Base search URL; PageScraper.buildUrl combines it with the text of the field.
	 */
	private static String url = "https://www.paginebianche.it/ricerca-da-indirizzo?dv=";
	 
    @Override
    public void onClick(View v) {
    	
		NetworkChecker nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOfflineRetry(nc);
		
    	if(nc.isOnline())
    	{
    	    String s = etaddress.getText().toString();
    	    
    	    int length = s.length();
    	    // Eight characters or more pass: a 7-character entry gets a toast, while an
    	    // 8-character one starts the search.
    	    if (length>7)
    	    	new LoadResultsTask().execute();
    	    else Toast.makeText(this, R.string.toast_address_too_short, Toast.LENGTH_LONG).show();			
		}
    }

 
    
	private class LoadResultsTask extends AsyncTask<Void, Void, Void>
    {
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
				progD.dismiss();
				NetworkChecker nc = new NetworkChecker(getApplicationContext());
				nc.showToastIfOfflineRetry(nc);
				// notificationstring is null when the page could not be fetched.
				if (notificationstring == null)
					Toast.makeText(getApplicationContext(), R.string.toast_search_failed, Toast.LENGTH_LONG).show();

		    }
		    
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        progD = new ProgressDialog(OnlyAddress.this);
		        AdManager.showProgress(progD, getString(R.string.dialog_addressname_onpre), getString(R.string.prog_d_caricamento));
		    }
		    
		    @Override
		    protected Void doInBackground(Void... params) {
		        try {
		        	PageScraper scraper = new PageScraper();
		        	String searchUrl = scraper.buildUrl(etaddress, url);
		        	
		        	//all the processing is done in the PageScraper class
	        		Document doc = scraper.fetchDocument(searchUrl);
	        		notificationstring = scraper.extractTitle(doc);
	        		
	        		if(scraper.hasNoResults(doc)){
						Intent x = new Intent(OnlyAddress.this, ListResult.class);
						x.putExtra(AppConstants.noResultValue, getString(R.string.text_noresult) + notificationstring);
		    			x.putExtra(AppConstants.googleSearchValue, getString(R.string.text_search_google) + notificationstring);
		    			// Because of cancel(true), AsyncTask calls onCancelled instead of
		    			// onPostExecute, so the dialog is dismissed here.
		    			progD.dismiss();
						startActivity(x);
						cancel(true);
						return null;
	        		} else {
	        			Log.i("status","OK ci sono risultati");
	        		}
	        		
	        		String StringListEntryCnt=scraper.extractResultText(doc);
	        		// The total count is sent as a string; ListResult parses it to work out the
	        		// number of pages.
	        		String StringlistEntryTotCnt=String.valueOf(scraper.extractResultCount(doc));
	        		scraper.extractListings(doc, results);
	        		Intent x = new Intent(OnlyAddress.this, ListResult.class);
	        		x.putExtra("ArrayList_results", results);
					// With this URL ListResult can request further pages by adding a p parameter.
					x.putExtra("url", searchUrl);
					x.putExtra("string_num_results", StringListEntryCnt);
					x.putExtra("int_num_results", StringlistEntryTotCnt);
					//debug
					for (int i=0;i<results.size();i++)
					Log.i("Nomi arraylist", results.get(i).getName());
					
					startActivity(x);
		        	
		        } catch (IOException e) {
		           e.printStackTrace();
		           notificationstring = null;
		        }  
		        return null;
		    }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_only_address);
        final AdView mAdView = this.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		etaddress = findViewById(R.id.editText3);
		ok = findViewById(R.id.button5);  
		NetworkChecker nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOfflineRetry(nc);
		
	}
	    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Cleared on every resume, such as on return from ListResult, so each search fills an
    	// empty list.
    	results.clear();
    	System.out.println(getClass().getSimpleName() + ": ON RESUME");
		NetworkChecker nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOffline(nc);
		ok.setOnClickListener(this);
    	
    }
}
