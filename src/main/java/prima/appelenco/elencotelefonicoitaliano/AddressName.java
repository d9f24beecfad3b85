/*
 * Runs a name-and-address search against a web directory and keeps a local history of past
 * searches. onClick checks connectivity and the field lengths, then starts SearchTask, either
 * directly or after a confirmation dialog when only a name is given. SearchTask shows a progress
 * dialog and scrapes the result page off the main thread through PageScraper. It then opens
 * ListResult with either the listings or the no-result messages. When a search completes normally,
 * it records the page title in SearchHistoryDb and trims one row once the count passes 50.
 * onResume rebuilds the history text from that database, and perform_action offers to wipe it.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.jsoup.nodes.Document;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddressName extends Activity implements android.view.View.OnClickListener{
	private Button searchButton;
	private EditText nameField,addressField;
	private TextView historyView;
	private ProgressDialog progressDialog;
	private SearchHistoryDb historyDb;
	/**
	 * Base query address; SearchTask passes it with both fields to buildUrlWithFields, and getUrl
	 * exposes it to other classes in the package.
	 */
	private static String url = "https://www.paginebianche.it/ricerca?qs=";
	/**
	 * Title text of the last fetched result page, set on the background thread and appended to
	 * both no-result messages.
	 */
	private String lastSearch="";
	


	/**
	 * Shared with SearchTask: extractListings is given this list, and the same list is then put in
	 * the ListResult intent.
	 */
	private ArrayList<ListEntry> results = new ArrayList<ListEntry>();
		

	
	
	static String getUrl(){
		return url;
		
	}
	
	/**
	 * Runs clearSearches on its own fresh connection and closes it; perform_action calls it only
	 * after the user confirms.
	 */
	public void clearHistory() {
		historyDb = new SearchHistoryDb(getApplicationContext());
		historyDb.open();
		historyDb.clearSearches();			
		historyDb.close(); 
		
	}
	
	
	@Override	
	public void onClick(View view) {

		// When isOnline is false, the method does nothing beyond this call.
		NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
		networkChecker.showToastIfOfflineRetry(networkChecker);
		if(networkChecker.isOnline()){
			// The branches are tested in order, so each later one only sees inputs that the
			// earlier ones rejected. A name of two or more characters with an empty address asks
			// first, and the search starts only on the positive button.
			if(nameField.getText().toString().length()>1 && addressField.getText().toString().length()==0 ){
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle(R.string.alert_dialog_search_general);
				builder.setMessage(R.string.text_dialog_search_general).setCancelable(false).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SearchTask().execute();
						
					}

				}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
				android.app.AlertDialog creaDal = builder.create();
				creaDal.show();

			}
			else if(nameField.getText().toString().length()>1 && addressField.getText().toString().length()>1){
				// Both fields have at least two characters, so the search starts at once without a
				// dialog.
				new SearchTask().execute();
			}
			else if(nameField.getText().toString().length()<2 && addressField.getText().toString().length()<2){

				// Both fields under two characters, e.g. name "A" and address "", end here.
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(this, R.string.toast_minimum_char_addr_name, duration);
				toast.show();

			}
			else if(nameField.getText().toString().length()>1 && addressField.getText().toString().length()<2){

				// Only an address of exactly one character reaches this, since the empty-address
				// case was taken by the first branch; e.g. name "Bar", address "R".
				Toast toast = Toast.makeText(this, R.string.toast_minimum_char_addr, Toast.LENGTH_SHORT);
				toast.show();

			}
			else if(nameField.getText().toString().length()<2 && addressField.getText().toString().length()==0){

				Toast toast = Toast.makeText(this, R.string.toast_minimum_char_name, Toast.LENGTH_SHORT);
				toast.show();

			}
			else if(nameField.getText().toString().length()==0 && addressField.getText().toString().length()>0){

				// An empty name with an address of two or more characters, e.g. "" and "Via Roma",
				// ends here. A one-character name with such an address, e.g. "A" and "Via Roma",
				// matches no branch and reaches the final return.
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(this, R.string.toast_address_info, duration);
				toast.show();

			}
			else
				return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_name);

		System.out.println(getClass().getSimpleName()+": ON CREATE");

		// These views are looked up once here; onResume and SearchTask rely on them being set.
		nameField = findViewById(R.id.editText1);
		addressField = findViewById(R.id.editText2);
		historyView = findViewById(R.id.textview2);
		searchButton = findViewById(R.id.button4);

		NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
		networkChecker.showToastIfOffline(networkChecker);
	
	}

	/** Reloads the search history each time the activity resumes. */
	@Override
	protected void onResume() {
		super.onResume();
		// Emptied on each resume, before a new search can start, so the next search begins from an
		// empty list.
		results.clear();
		System.out.println(getClass().getSimpleName()+": ON RESUME");
		NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
		networkChecker.showToastIfOffline(networkChecker);
		searchButton.setOnClickListener(this);
		historyView.setMovementMethod(new ScrollingMovementMethod()); 
		// A fresh connection on each resume; it is closed together with the cursor at the end of
		// this method.
		historyDb = new SearchHistoryDb(this);
		historyDb.open();
		Cursor c = historyDb.getSearches();
		String content = "";

		 
		// Each row becomes one line of the form "element - date" with the element trimmed; e.g. an
		// element " pizza Roma " gives "pizza Roma - " followed by its stored date.
		while (c.moveToNext()) {
			
			String w = c.getString(c.getColumnIndex("_id"));
			String w1 = c.getString(c.getColumnIndex("element"));
			String w2 = c.getString(c.getColumnIndex("date"));
			
			Log.d("righe db", "elem id = " + w + " elemento =" + w1 +" data = " + w2);
			content += w1.trim() + " - " + w2 + "\n";
			
		}
		if(content!=null){
			historyView.setText(content);

		}

		c.close();
		historyDb.close();

	}
	
	
	
	public void perform_action(View v) {

		System.out.println("cancella premuto");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_dialog_clear_history);
		builder.setMessage(R.string.text_dialog_clear_history).setCancelable(false).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearHistory();
				historyView.setText("");	

			}

		}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel(); 
			}
		});
		android.app.AlertDialog alertD = builder.create();

		alertD.show();
	}


	public class SearchTask extends AsyncTask<Void, Void, Void> {

		/**This method do the search query */
		@Override
		protected Void doInBackground(Void... params) {

			try{
					
					// The URL is built from the text the two fields hold at the moment the task
					// runs.
					PageScraper pageScraper = new PageScraper();
					String searchUrl = pageScraper.buildUrlWithFields(nameField, addressField, url);
					Document d = pageScraper.fetchDocument(searchUrl);
					// The page title serves both as the history entry and as the suffix of the
					// no-result messages.
					AddressName.this.lastSearch = pageScraper.extractTitle(d);
					searchTerm = AddressName.this.lastSearch;
					// On no results the task opens ListResult with the two messages and cancels
					// itself. A cancelled AsyncTask skips onPostExecute, so the dialog is
					// dismissed here and no history row is written.
					if (pageScraper.hasNoResults(d)) {
						Intent list = new Intent(AddressName.this,ListResult.class);
						list.putExtra(AppConstants.noResultValue,		getString(R.string.text_noresult) + lastSearch);
						list.putExtra(AppConstants.googleSearchValue,	getString(R.string.text_search_google) + lastSearch);
						progressDialog.dismiss();
						AddressName.this.startActivity(list);
						cancel(true);
						return null;
					} else Log.i("status","OK ci sono risultati");
								
					// The result text, the count (as a String), the filled results list and the
					// search URL all travel to ListResult as extras.
					String text = pageScraper.extractResultText(d);
					String numeroRisultati = String.valueOf(pageScraper.extractResultCount(d));
					pageScraper.extractListings(d, results);
					Intent listS = new Intent(AddressName.this,ListResult.class);
					listS.putExtra("ArrayList_results", results);
					listS.putExtra("url", searchUrl);
					listS.putExtra("string_num_results",text);
					listS.putExtra("int_num_results",numeroRisultati);
					for(int i=0;i<results.size();i++) Log.i("Nomi arraylist", results.get(i).getName());
					AddressName.this.startActivity(listS);

			}catch (IOException e) {
				// After an IOException no intent is started and the user stays on this screen.
				e.printStackTrace();
			}

			return null;
		}
		/**
		 * Both are set during a single run: searchTerm in doInBackground, recordDb in
		 * onPostExecute.
		 */
		private SearchHistoryDb recordDb;
		private String searchTerm;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
			networkChecker.showToastIfOfflineRetry(networkChecker);
			// searchTerm stays null when the page could not be fetched.
			if (searchTerm == null) {
				Toast.makeText(getApplicationContext(), R.string.toast_search_failed, Toast.LENGTH_LONG).show();
				return;
			}
			recordDb = new SearchHistoryDb(getApplicationContext());
			recordDb.open();
			// Stored as day/month/two-digit-year text, the form in which the history lines show
			// it.
			String currentDate = new SimpleDateFormat("dd/MM/yy", java.util.Locale.ITALY).format(new Date());
			try{
				// If the insert fails, the error is logged and the count check below still runs.
				recordDb.insertSearch(searchTerm, currentDate);
				
			}catch(Exception e){
				System.out.println("Eccezione in create record: ultimaricerca="+searchTerm+"  currentDate="+currentDate);
				e.printStackTrace();
			}
			// Checked once per insert: when this search brings the count to 51, removeFirstSearch
			// is called once.
			if (recordDb.countSearches() > 50) {
				recordDb.removeFirstSearch();
				
			}
			recordDb.close();
			
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created here on the UI thread and kept in the activity field so that doInBackground
			// and onPostExecute can dismiss it.
			progressDialog = new ProgressDialog(AddressName.this);
			AdManager.showProgress(progressDialog, getString(R.string.dialog_addressname_onpre), getString(R.string.prog_d_caricamento));
		}

	}
}
