/*
 * Phone-number search screen. After a connectivity check and a length check, LoadResultsTask turns
 * the field into a search URL, scrapes the page with PageScraper and starts ListResult. The extras
 * passed decide whether ListResult shows the no-result panel or the first page of listings with
 * header, total count and URL. The shared results list is emptied on each resume, and
 * notificationstring reports fetch failures to onPostExecute.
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

public class OnlyNumber extends Activity implements Serializable, View.OnClickListener {
	EditText etnumber;
	Button ok;
	private ProgressDialog progD;
	public ArrayList<ListEntry> results = new ArrayList<ListEntry>();
	/**
	 * Becomes null when fetching throws IOException, which makes onPostExecute show the failure
	 * toast; the empty start value shows none.
	 */
	private String notificationstring="";
	/**
	 * Base URL that buildUrl joins with the typed number.
	 */
	private static String url = "https://www.paginebianche.it/ricerca-da-numero?qs=";
	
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
	        progD = new ProgressDialog(OnlyNumber.this);
	        AdManager.showProgress(progD, getString(R.string.dialog_addressname_onpre), getString(R.string.prog_d_caricamento));
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params) {
	    	try {
	    		PageScraper scraper = new PageScraper();
	    		String searchUrl = scraper.buildUrl(etnumber, url);
	    		//all the processing is done in the PageScraper class
	    		Document doc = scraper.fetchDocument(searchUrl);
	    		notificationstring = scraper.extractTitle(doc);
	    		
	    		if(scraper.hasNoResults(doc)){
					Intent x = new Intent(OnlyNumber.this, ListResult.class);
					x.putExtra(AppConstants.noResultValue, getString(R.string.text_noresult) + notificationstring);
	    			x.putExtra(AppConstants.googleSearchValue, getString(R.string.text_search_google) + notificationstring);
	    			progD.dismiss();
					startActivity(x);
					// After cancel(true), onCancelled runs instead of onPostExecute, so the dialog
					// is dismissed before returning.
					cancel(true);
					return null;
	    		} else {
	    			Log.i("status","OK ci sono risultati");
	    		}
	    		
	    		String StringListEntryCnt=scraper.extractResultText(doc);
	    		// The count goes over as text, and ListResult divides it by 20 to get its page
	    		// total.
	    		String StringlistEntryTotCnt=String.valueOf(scraper.extractResultCount(doc));

	    		scraper.extractListings(doc, results);
	    		Intent x = new Intent(OnlyNumber.this, ListResult.class);
				
	    		x.putExtra("ArrayList_results", results);
				// ListResult appends or replaces a p parameter on this URL to load later pages.
				x.putExtra("url", searchUrl);
				x.putExtra("string_num_results", StringListEntryCnt);
				x.putExtra("int_num_results", StringlistEntryTotCnt);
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
	public void onClick(View v) {
		NetworkChecker nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOfflineRetry(nc);
		if (nc.isOnline()){
			String s = etnumber.getText().toString();
			int length = s.length();
			// Numbers up to 7 characters are rejected with a short toast, and from 8 characters
			// the search runs.
			if (length>7)
			    new LoadResultsTask().execute();
			else Toast.makeText(this,getString(R.string.toast_number_too_short), Toast.LENGTH_SHORT).show();
		}
	}
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_only_number);
        final AdView mAdView = this.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	    etnumber = findViewById(R.id.editText4);
		ok = findViewById(R.id.button6);  
		NetworkChecker nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOffline(nc);
	}
		    
	@Override
	protected void onResume() {
		super.onResume();
		
    	// Emptied so listings from an earlier search do not remain when the next one fills the
    	// list.
    	results.clear();
    	System.out.println(getClass().getSimpleName() + ": ON RESUME");
		NetworkChecker nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOffline(nc);
		ok.setOnClickListener(this);
	}
}
