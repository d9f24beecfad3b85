/*
 * Shows one page of directory listings in a list, or a no-result screen, depending on the extras
 * it is started with. The first page of listings arrives through the intent. The previous and next
 * buttons change currentPage, rewrite the p parameter of the stored search URL and run
 * LoadResultsTask. That task scrapes the page in the background into pageResults and the header
 * text, then swaps in a new adapter and refreshes the buttons. Tapping a row sends its name,
 * address and phone to Details; tapping the no-result panel opens a Google search in
 * WebViewGoogle.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.jsoup.nodes.Document;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class ListResult extends Activity implements Serializable, View.OnClickListener {
	Button btn1,btn2;
	ProgressDialog progD;
	TextView tvTitle;
	ListView lv;
	/**
	 * Search URL taken from the intent; onClick rewrites its trailing p parameter before each page
	 * load.
	 */
	String URL="";
	ResultAdapter adapter;
	/**
	 * Total result count as text from the extra int_num_results, parsed in onCreate to derive
	 * totalPages.
	 */
	String stringTotalResults="";
	String stringNoResult="";
	/**
	 * Text for the Google panel; its R.string.text_search_google prefix is stripped again before
	 * the term is sent to WebViewGoogle.
	 */
	String stringGoogleSearch = "";
	/**
	 * Header text: set from the intent in onCreate, then overwritten by LoadResultsTask for each
	 * page it loads.
	 */
	String stringTextHeaderList="";
	// results of the page loaded by LoadResultsTask
	ArrayList<ListEntry> pageResults = new ArrayList<ListEntry>();
	/**
	 * Listings of the first page, passed in by the search screen so that nothing is fetched on
	 * entry.
	 */
	ArrayList<ListEntry> firstPageResults = new ArrayList<ListEntry>();
	

	/**
	 * Dims or restores a button with an alpha animation whose start and end values match;
	 * setFillAfter keeps that alpha after the animation ends. It changes only the look, since
	 * enabling is set separately.
	 */
	public void setButtonFaded(Button btn, Boolean faded)
	{
		if (faded)
		{
			// Faded button
			AlphaAnimation buttonClickAnimation = new AlphaAnimation(0.45f, 0.45f);
		    buttonClickAnimation.setFillAfter(true);
		    btn.startAnimation(buttonClickAnimation);
		}
		else
		{
			// Not faded
			AlphaAnimation buttonClickAnimation = new AlphaAnimation(1.0f, 1.0f);
			buttonClickAnimation.setFillAfter(true);
			btn.startAnimation(buttonClickAnimation);
		}
	}
	
	/**
	 * Sets enabled state and dimming from currentPage and totalPages; the first two lines are the
	 * default that the cases below override. With 3 pages, page 1 disables prev, page 2 enables
	 * both and page 3 disables next.
	 */
	public void updateNavButtons(Button btnnext, Button btnprev)
	{
		btnnext.setEnabled(true);
		btnprev.setEnabled(true);
		
		if (totalPages == 1)
		{
			// No prev/next
			btnnext.setEnabled(false);
			btnprev.setEnabled(false);
			setButtonFaded(btnprev,true);
			setButtonFaded(btnnext,true);
		}
		if(currentPage == 1 && totalPages > 1){
			//se è la prima pagina non mi serve avere il tasto page-1
			btnnext.setEnabled(true);
			btnprev.setEnabled(false);
			setButtonFaded(btnprev,true);
			setButtonFaded(btnnext,false);
		}
		if(totalPages == currentPage && totalPages > 1){
			//se è l'ultima pagina eseguo un controllo sul tasto "vai avanti"
			btnnext.setEnabled(false);
			btnprev.setEnabled(true);
			setButtonFaded(btnprev,false);
			setButtonFaded(btnnext,true);
		}
		// The outer test keeps this middle-page case away from single-page results.
		if(totalPages>1)
		if(currentPage >=2 && totalPages!=currentPage)
		{
			//pagine che non sono ne l'ultima ne la prima
			btnnext.setEnabled(true);
			btnprev.setEnabled(true);
			setButtonFaded(btnprev,false);
			setButtonFaded(btnnext,false);
		}
	}
	
	/**
	 * Loads the page that URL currently names: doInBackground fills pageResults and
	 * stringTextHeaderList off the UI thread, and onPostExecute shows them. After an IOException
	 * onPostExecute still runs, so the dialog is dismissed and the buttons are refreshed.
	 */
	private class LoadResultsTask extends AsyncTask<Void, Void, Void>{

		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Copies pageResults so the new adapter keeps its rows after pageResults is cleared
			// below, which leaves that list empty for the next page load.
			ArrayList<ListEntry> s = new ArrayList<ListEntry>(pageResults);
			adapter = new ResultAdapter(getBaseContext(),s);
			//pulizia arraylist
			pageResults.clear();
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			tvTitle.setText(stringTextHeaderList);
			progD.dismiss();
			// btn2 is passed as next and btn1 as previous, matching onClick, where btn2 increments
			// currentPage and btn1 decrements it.
			updateNavButtons(btn2, btn1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progD = new ProgressDialog(ListResult.this);
		    progD.setTitle(R.string.dialog_addressname_onpre);
		    progD.setMessage(getString(R.string.prog_d_caricamento));
		    progD.setCanceledOnTouchOutside(false);
		    progD.setIndeterminate(false);
		    progD.show();
		    // Both buttons stay disabled while loading, so a second click cannot change
		    // currentPage mid-load; onPostExecute re-enables them through updateNavButtons.
		    btn2.setEnabled(false);
		    btn1.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Document doc;
			
			try {
				PageScraper scraper = new PageScraper();
				doc = scraper.fetchDocument(URL);
				// Written on the background thread and read on the UI thread in onPostExecute.
				stringTextHeaderList = scraper.extractResultText(doc);
				
				scraper.extractListings(doc, pageResults);
				
				} catch (IOException e) {
			   e.printStackTrace();
			}
			return null;
		}
	}
	

	 
	 /*
	  * attenzione la generazione di asynctask viene fatta solo
	  * se online
	  * per questo motivo in onclick è richiesto un controllo
	  * aggiuntivo
	  * */
		int currentPage = 1;
		/**
		 * Number of pages at 20 listings each, computed in onCreate.
		 */
		int totalPages;
		
	@Override
	public void onClick(View v) {
		
		NetworkChecker nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOfflineRetry(nc);
			if(nc.isOnline())
			{
	switch (v.getId()) {
		case R.id.btn1:
			currentPage--;
			break;
		case R.id.btn2:
			currentPage++;
			break;
	}
	String s = Integer.toString(currentPage);
	
	// Replaces everything from the first &p= onward with the new page number, or appends the
	// parameter if it is absent. For example, ...&p=2 with currentPage 3 becomes ...&p=3, and any
	// parameters after p are dropped.
	if(URL.contains("&p="))
	{	
		int i = URL.indexOf("&p=");
		String finale = URL.substring(0,i);
		URL = finale + "&p="+ s;
	}
	else URL = URL + "&p="+s;
	new LoadResultsTask().execute();
	}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(getClass().getSimpleName() + ": ON CREATE");
		//serve per debug
		if(getIntent().getExtras() != null)
		{
			if(getIntent().getExtras().containsKey("noresult"))
			{
				stringNoResult = (String) getIntent().getExtras().getCharSequence("noresult");
				stringGoogleSearch = (String) getIntent().getExtras().getCharSequence("google_search");
				setContentView(R.layout.activity_no_result);
				LinearLayout ly = findViewById(R.id.linear2);
				TextView tvNoresult = findViewById(R.id.textView3);
				TextView tvGoogleSearch = findViewById(R.id.textView7);
				tvNoresult.setText(stringNoResult);
				tvGoogleSearch.setText(stringGoogleSearch);
				
				// Cycles the panel background between two colors for 2000 ms each way, reversing
				// without end; ArgbEvaluator blends each color channel rather than interpolating
				// the raw int.
				ValueAnimator colorAnim = ObjectAnimator.ofInt(findViewById(R.id.linear2), "backgroundColor", Color.rgb(64, 60, 58),Color.rgb(0, 102, 153));
			      colorAnim.setDuration(2000);
			      colorAnim.setRepeatCount(ValueAnimator.INFINITE);
			      colorAnim.setRepeatMode(ValueAnimator.REVERSE);
			      colorAnim.setEvaluator(new ArgbEvaluator());
			      colorAnim.start();
			      
				
				ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing the prefix recovers the search term, because the search screens
						// build this extra as that prefix followed by the page title.
						String temp = stringGoogleSearch.replace(getString(R.string.text_search_google), ""); 
						Intent x = new Intent(ListResult.this,WebViewGoogle.class);
						x.putExtra("cerca", temp);
						startActivity(x);
					}
				});
			}
			else
			{
				setContentView(R.layout.activity_list_result);
				final AdView mAdView = this.findViewById(R.id.adView3);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				
				btn2 = findViewById(R.id.btn2);
				btn1 = findViewById(R.id.btn1);
				tvTitle = findViewById(R.id.tv1);
				
				stringTextHeaderList = (String) getIntent().getExtras().getCharSequence("string_num_results");
				tvTitle.setText(stringTextHeaderList);
				
				//inizializzo il listview
				lv = findViewById(R.id.listview1);
				
				firstPageResults = (ArrayList<ListEntry>) getIntent().getSerializableExtra("ArrayList_results");
				
				stringTotalResults = (String) getIntent().getExtras().getCharSequence("int_num_results");
				
				// Ceiling division by 20 listings per page. 45 results give 45 % 20 = 5, so 45 /
				// 20 + 1 = 3 pages, while 40 give exactly 2. A count that is not a number throws
				// NumberFormatException here.
				totalPages = Integer.parseInt(stringTotalResults) % 20 == 0 ? Integer.parseInt(stringTotalResults) / 20   : Integer.parseInt(stringTotalResults) / 20 +1;
				URL = (String) getIntent().getExtras().getCharSequence("url");
				
				// The adapter holds the intent's list itself; LoadResultsTask later replaces the
				// adapter instead of changing this list.
				adapter = new ResultAdapter(this, firstPageResults);
				lv.setAdapter(adapter);
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							// Reads from the current adapter, so after a page change the tapped
							// row maps to the loaded page.
							String name = adapter.getItem(position).getName();
							String address = adapter.getItem(position).getAddress();
							String number = adapter.getItem(position).getPhone();
							new OpenDetailsTask().execute(name, address, number);
					}
				});
			}
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(getClass().getSimpleName() + ": ON RESUME");
		// The buttons exist only in the list layout, so the no-result screen skips listener setup
		// and the button update.
		if(!(getIntent().getExtras().containsKey("noresult")))
		{
		//importante per la gestione del listener dell'onclick
		btn2.setOnClickListener(this);
		btn1.setOnClickListener(this);
		
		//se ho una sola pagina disattiva entrambi i bottoni
		 updateNavButtons(btn2, btn1);
	}
		
	}
	//classe adapter
			public class ResultAdapter extends BaseAdapter{
			    private LayoutInflater mInflater;
			    private ArrayList<ListEntry> items;
			    
			    public ResultAdapter(Context context, ArrayList<ListEntry> items) {
	            // Cache the LayoutInflate to avoid asking for a new one each time.
	        	
	            mInflater = LayoutInflater.from(context);
	            // Keeps the given list reference, not a copy, so rows reflect that list's contents
	            // when redrawn.
	            this.items = items;
	        }

	        public int getCount() {
	            return items.size();
	        }

	        /**
	         * The position serves as the id.
	         */
	        public long getItemId(int position) {
	            return position;
	        }

	        /**
	         * Inflates a row only when no recycled view is given, storing its child views in a
	         * ViewHolder tag. Recycled rows reuse the tag and are refilled from the item at
	         * position, so every field is set on each call.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder msHolder;
	            // Check if the current View can be reused
	            if(convertView == null)
	            {
	                msHolder = new ViewHolder();
	                //list_row è un xml che descrive la mia riga
	                // contenente i miei dati 
	                convertView = mInflater.inflate(R.layout.list_row, null);
	                msHolder.nome =convertView.findViewById(R.id.nome);
	                msHolder.insegna=convertView.findViewById(R.id.insegna);
	                msHolder.indirizzo=convertView.findViewById(R.id.indirizzo);
	                msHolder.tel=convertView.findViewById(R.id.telefono);
	                msHolder.Iconarrow=convertView.findViewById(R.id.arrow);
	                convertView.setTag(msHolder);
	            }
	            else
	            {
	                msHolder = (ViewHolder)convertView.getTag();
	            }
	            msHolder.nome.setText(items.get(position).getName());
	            msHolder.insegna.setText(items.get(position).getSign());
	            msHolder.indirizzo.setText(items.get(position).getAddress());
	            msHolder.tel.setText(items.get(position).getPhone());
	            msHolder.Iconarrow.setImageResource(R.drawable.arrowlist);
	            return convertView;
	           
	        }

	        public ListEntry getItem(int position) {
	            return items.get(position);
	        }

	        private class ViewHolder{
	            TextView nome;
	            TextView insegna;
	            TextView indirizzo;
	            TextView tel;
	            ImageView Iconarrow;
	        }
			}
			
			/**
			 * Opens Details with the row's name, address and phone as extras nome, indirizzo and
			 * tel, showing a wait dialog in the meantime. It shares progD with LoadResultsTask,
			 * and each onPreExecute creates a new dialog.
			 */
			private class OpenDetailsTask extends AsyncTask<String, Void, Void>
			{

				@Override
				protected Void doInBackground(String... params) {
					
					String nome = params[0];
					String address = params[1];
					String tel = params[2];
					
					Intent x = new Intent(ListResult.this, Details.class);
					x.putExtra("nome", nome);
					x.putExtra("indirizzo", address);
					x.putExtra("tel", tel);
					startActivity(x);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					progD.dismiss();
					super.onPostExecute(result);
	
				}
				
				@Override
				protected void onPreExecute() {
	
					super.onPreExecute();
					progD = new ProgressDialog(ListResult.this);
				    progD.setTitle(R.string.prog_d_attendi);
				    progD.setMessage(getString(R.string.prog_d_caricamento));
				    progD.setCanceledOnTouchOutside(false);
				    progD.setIndeterminate(false);
				    progD.show();
				}
			}
}
