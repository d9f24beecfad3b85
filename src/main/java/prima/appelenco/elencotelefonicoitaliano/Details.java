/*
 * Shows one listing's name, address and contact text, all taken from the intent extras. onCreate
 * geocodes the address so that onMapReady can center a hybrid map on it with a marker. Six buttons
 * act on the same data. Four of them parse the contact text by its "tel: ", "cell: " and "fax: "
 * labels to call a number, add a contact, search a number on the web, or call a mobile number
 * through a fixed prefix. The other two geocode the address again to open directions or street
 * view. Calls go through tryStartActivity, which requests CALL_PHONE first when it has not been
 * granted.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class Details extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {
	/**
	 * Filled from the intent extras in onCreate; recapito holds the contact text whose labels
	 * every phone button parses.
	 */
	TextView nom, indirizzo, recapito;
	SupportMapFragment mapFragment;
	/**
	 * Set only when the geocode in onCreate finds the address; otherwise it stays null.
	 */
	MarkerOptions markerOptions;
	/**
	 * Coordinates of the geocoded address, left at 0.0 when nothing is found, and read later by
	 * onMapReady.
	 */
	double latitude;
	double longitude;

	/**
	 * Starts the intent only if permission i is granted. Otherwise it requests the permission with
	 * code 1 and drops the intent, so after granting, the user has to press the button again.
	 */
	private void tryStartActivity (Context c, String i, Intent intent) {

		if (ContextCompat.checkSelfPermission(c, i) == PackageManager.PERMISSION_GRANTED) {
			startActivity(intent);
		} else {
			ActivityCompat.requestPermissions(Details.this,new String[]{i}, 1);
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {

		// markerOptions is null when geocoding in onCreate failed; the camera then still moves to
		// the default coordinates 0,0.
		if (markerOptions != null)
			googleMap.addMarker(markerOptions);
		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		CameraPosition.Builder builder = new CameraPosition.Builder();
		builder.target(new LatLng(latitude, longitude));
		builder.zoom(14);
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
	}

	@Override
	public void onClick(View v) {
		// Each phone-related case reads recapito afresh and branches on which labels the text
		// contains.
		switch (v.getId()) {

		case R.id.button7:
			String parametro = recapito.getText().toString();
			if (!parametro.isEmpty()) {
			// Text such as "tel: 06 1234 - cell: 333 123" has both labels, so the user picks one
			// number from a dialog.
			boolean telAndCell = parametro.contains("cell: ") && parametro.contains("tel: ");
				//Se c'e' qualche cell e tel
				String num,num1;
				
				if (telAndCell){
					// Everything from "cell: " to the end of the text, e.g. "cell: 333 123".
					String cell = parametro.substring(parametro.indexOf("cell: "));
					// From "tel: " to the next "-" or "cell: ", or to the end of the text.
					String telef = parametro.substring(parametro.indexOf("tel: ")).split("-|cell: ")[0];

					// With the example above, the items are "tel: 06 1234 " (with its trailing
					// space kept) and "cell: 333 123".
					final CharSequence[] items = {telef,cell};
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
					builder.setTitle(R.string.dialog_title_select);
					builder.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							Toast.makeText(getApplicationContext(), items[item],Toast.LENGTH_SHORT).show();
							String xnum = (String) items[item];
							// Replacing "cell:" with "tel: " makes either choice a tel URI, e.g.
							// "cell: 333 123" becomes "tel:  333 123".
							xnum = xnum.replace("cell:", "tel: ");
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(xnum));
							tryStartActivity(getApplicationContext(),Manifest.permission.CALL_PHONE,intent);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				}else{
					//stampo solo cell
					if (parametro.contains("cell: ") && !parametro.contains("tel: ")){
						// Only a mobile number is present: "cell: 333" becomes "tel: 333", because
						// "tel:" is prefixed and "cell:" is removed.
						int size = parametro.length();
						String cellular = (String) parametro.subSequence(parametro.indexOf("cell: "),size); 
						String xcellular = "tel:" + cellular.replace("cell:", "");
						Toast.makeText(this,xcellular, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(xcellular));
						tryStartActivity(getApplicationContext(),Manifest.permission.CALL_PHONE,intent);
						
					}else{

						// Only a fax number is present, so there is nothing to call.
						if (parametro.contains("fax: ") && !parametro.contains("tel: ") && !parametro.contains("cell: ")){

							Toast toast;
							int duration = Toast.LENGTH_SHORT;
							toast = Toast.makeText(this, R.string.no_parameter_phone, duration);
							toast.show();
						}else{
							//stampo solo tel
							num = parametro;
							// The plain tel case. A "-" keeps the part from "tel: " up to the
							// first dash. A "," then recomputes from the full text up to the first
							// comma and replaces the dash result; e.g. "tel: 06 1, 06 2 - fax: 06
							// 3" yields "tel: 06 1".
							if (parametro.contains("-"))
								num = parametro.substring(parametro.indexOf("tel: ")).split("-")[0];

							num1 = num;

							if (parametro.contains(","))
								num1 = parametro.substring(parametro.indexOf("tel: ")).split(",")[0];							

							// The "tel: " label is left in place and parsed as the tel URI itself.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(num1));
							tryStartActivity(getApplicationContext(),Manifest.permission.CALL_PHONE,intent);
						}
						
					}

				}

			}else {
				Toast toast;
				int duration = Toast.LENGTH_SHORT;
				toast = Toast.makeText(this, R.string.no_parameter_phone, duration);
				toast.show();
			}
			break;
		case R.id.button8:

			//se l'utente ha preferito aggiungere il contatto
			String recapito_int = recapito.getText().toString();

			if (!recapito_int.isEmpty()) {

				//Se ci sono entrambi
				if (recapito_int.contains("cell: ") && recapito_int.contains("tel: ")){
					// Same split as the call button. The labels are then stripped, so only numbers
					// go into the contact, one as a home phone and one as a mobile.
					String c = recapito_int.substring(recapito_int.indexOf("cell: "));
					String t = recapito_int.substring(recapito_int.indexOf("tel: ")).split("-|cell: ")[0];

					ContactInsertBuilder Insert;
					// ContactInsertBuilder receives the listing name, the address as a home postal
					// address and each number, and build() yields the intent that is started next.
					Insert = new ContactInsertBuilder(nom.getText().toString());
					Insert.addPostalAddress(indirizzo.getText().toString(), StructuredPostal.TYPE_HOME);
					Insert.addPhone(t.replace("tel: ", ""), Phone.TYPE_HOME);
					Insert.addPhone(c.replace("cell: ", ""), Phone.TYPE_MOBILE);
					Intent add_contact = Insert.build();
					startActivity(add_contact);
					
				}else{

					if(recapito_int.contains("cell: ") && !recapito_int.contains("tel: ")){
						//cellulare
						String cellular = recapito_int.substring(recapito_int.indexOf("cell: "));
						// "cell: 333" becomes "tel:333" here, and the toast shows that form;
						// "tel:" is removed again before the number is stored as a mobile.
						cellular = "tel:"+cellular.replace("cell: ", "");						
						Toast.makeText(this,cellular, Toast.LENGTH_SHORT).show();

						ContactInsertBuilder Insert;
						Insert = new ContactInsertBuilder(nom.getText().toString());
						Insert.addPostalAddress(indirizzo.getText().toString(), StructuredPostal.TYPE_HOME);
						Insert.addPhone(cellular.replace("tel:", ""), Phone.TYPE_MOBILE);
						Intent add_contact = Insert.build();
						startActivity(add_contact);

					}else{

						if(recapito_int.contains("fax: ") && !recapito_int.contains("tel: ") && !recapito_int.contains("cell: ")){

							Toast toast;
							int duration = Toast.LENGTH_SHORT;
							toast = Toast.makeText(this, R.string.no_parameter_phone, duration);
							toast.show();
						}else{
							//stampo solo tel
							String telephone = recapito_int;
							// Same dash-then-comma trimming as the call button, followed by
							// removing "tel: " so the contact gets the bare number as a home
							// phone.
							if (recapito_int.contains("-"))
								telephone = recapito_int.substring(recapito_int.indexOf("tel: ")).split("-")[0];
							String telephone1 = telephone;
							if (recapito_int.contains(","))
								telephone1 = recapito_int.substring(recapito_int.indexOf("tel: ")).split(",")[0];
							String telephone2 = telephone1.replace("tel: ","");
							ContactInsertBuilder Insert;
							Insert = new ContactInsertBuilder(nom.getText().toString());
							Insert.addPostalAddress(indirizzo.getText().toString(), StructuredPostal.TYPE_HOME);
							Insert.addPhone(telephone2, Phone.TYPE_HOME);
							Intent add_contact = Insert.build();
							startActivity(add_contact);
						}

					}

				}

			}else {
				Toast toast;
				int duration = Toast.LENGTH_SHORT;
				toast = Toast.makeText(this, R.string.no_parameter_phone, duration);
				toast.show();

			}
			break;
		case R.id.button9:
			
			// Geocodes the shown address and opens directions to its first match; e.g. a match at
			// 41.9, 12.5 gives a URL ending in "daddr=41.9,12.5".
			String indirizzo1 = indirizzo.getText().toString();
			Geocoder gc;
			List<Address> addresses;
			gc = new Geocoder(this);
			// Geocoder failures fall to the outer catch and, like an empty result, show
			// toast_no_location.
			try{
				// The first lookup only tests whether there is a match; the second call supplies
				// the Address that is used.
				if(!(gc.getFromLocationName(indirizzo1, 1).isEmpty())){
					addresses = gc.getFromLocationName(indirizzo1, 1); // get the found Address Objects
					Address a = addresses.get(0);
					String daddr = "http://maps.google.com/maps?daddr="+a.getLatitude()+","+a.getLongitude();
					Intent directions = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(daddr));
					try {
						startActivity(directions);
					}  catch (Exception e) {
						// ignored: no app can show the directions
					}
				} else {
					Toast.makeText(this,R.string.toast_no_location,Toast.LENGTH_LONG).show();
				}
			}catch (Exception e) {
				Toast.makeText(this,R.string.toast_no_location,Toast.LENGTH_LONG).show();
			}
			break;
//Street view
		case R.id.button10:

			String xindirizzo = indirizzo.getText().toString();
			Geocoder geoCoder;
			List<Address> addr;
			geoCoder = new Geocoder(this);

			try{
				// Same geocode-then-open pattern as the directions button, with a
				// google.streetview:cbll URI built from the first match's latitude and longitude.
				if(!(geoCoder.getFromLocationName(xindirizzo, 1).isEmpty())){
					addr = geoCoder.getFromLocationName(xindirizzo, 1);
					Address ad = addr.get(0);
					double latp= ad.getLatitude();
					double lonp= ad.getLongitude();
					String streetview = "google.streetview:cbll="+latp+","+lonp;
					Intent strtview = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(streetview));
					try {
						startActivity(strtview);
					}  catch (Exception e) {
						// ignored: no app can show street view
					}
				} else {
					Toast.makeText(this,R.string.toast_no_location,Toast.LENGTH_LONG).show();
				}
			}catch (Exception e) {
				Toast.makeText(this,R.string.toast_no_location,Toast.LENGTH_LONG).show();
			}
			break;

//cerca il numero sul web
		case R.id.button11:
			// Searches a number on the web: the chosen number, stripped of its label, is passed to
			// WebViewGoogle.
			String xparametro = recapito.getText().toString();
			boolean xtelAndCell = xparametro.contains("cell: ") && xparametro.contains("tel: ");
			if (!xparametro.isEmpty()) {
				
				//cell e tel
				if (xtelAndCell){
					final String xcell = xparametro.substring(xparametro.indexOf("cell: "));
					final String xtelef = xparametro.substring(xparametro.indexOf("tel: ")).split("-|cell: ")[0];
					final CharSequence[] items = {xtelef,xcell};
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
					builder.setTitle(R.string.dialog_title_choose_number);
					builder.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							Toast.makeText(getApplicationContext(), items[item],Toast.LENGTH_SHORT).show();
							// Either label is stripped, e.g. "tel: 06 1234 " becomes "06 1234 "
							// with its trailing space.
							String xnum = (String) items[item];
							Intent viewWeb = new Intent(getApplicationContext(),WebViewGoogle.class);
							if (xnum.contains("tel: ")){
								xnum = xnum.replace("tel: ", "");

							}
							if (xnum.contains("cell: ")){
								xnum = xnum.replace("cell: ", "");

							}
							// Passed under "cerca", the key WebViewGoogle reads.
							viewWeb.putExtra("cerca",xnum);
							startActivity(viewWeb);

						}
					});
					android.app.AlertDialog alert = builder.create();
					alert.show();

					//cell
				}else{
					if (xparametro.contains("cell: ") && !xparametro.contains("tel: ")){
						// "cell: 333" becomes "tel: 333" here, and the replace that follows drops
						// "tel: " to leave "333".
						final String xcellular = "tel:" + xparametro.substring(xparametro.indexOf("cell: ")).replace("cell:", "");
						Toast.makeText(this,xcellular, Toast.LENGTH_SHORT).show();
						String xcellular1 = xcellular.replace("tel: ", "");
						Intent viewWeb = new Intent(this,WebViewGoogle.class);
						viewWeb.putExtra("cerca",xcellular1);
						startActivity(viewWeb);
						
					}else{
						
						if (xparametro.contains("fax: ") && !xparametro.contains("tel: ") && !xparametro.contains("cell: ")){

							Toast toast;
							int duration = Toast.LENGTH_SHORT;
							toast = Toast.makeText(this, R.string.no_parameter_phone, duration);
							toast.show();
						}else{
							//tel
							String xnum = xparametro;
							// Same dash-then-comma trimming as the call button, with "tel: "
							// removed before the search.
							if (xparametro.contains("-"))
								xnum = xparametro.substring(xparametro.indexOf("tel: ")).split("-")[0];

							String xnum1 = xnum;

							if (xparametro.contains(","))
								xnum1 = xparametro.substring(xparametro.indexOf("tel: ")).split(",")[0];

							Intent viewWeb = new Intent(this,WebViewGoogle.class);
							xnum1 = xnum1.replace("tel: ", "");
							viewWeb.putExtra("cerca",xnum1);
							startActivity(viewWeb);
						}
						
					}

				}

			}else {Toast toast;
				int duration = Toast.LENGTH_SHORT;
				toast = Toast.makeText(this, R.string.no_parameter_phone, duration);
				toast.show();

			}
			break;
		case R.id.button12:

			// Calls the mobile number through a prefix that takes the place of the "cell: " label;
			// when there is no mobile number, only the toast is shown.
			String yparametro = recapito.getText().toString();
			boolean ytelAndCell = yparametro.contains("cell: ") && yparametro.contains("tel: ");

			if(!yparametro.contains("cell: "))
				Toast.makeText(this,R.string.toast_verify_operator, Toast.LENGTH_LONG).show();

			// Each condition below cuts the text to start at "cell: ". Once it is cut, later cuts
			// change nothing, so the net effect is a single cut whenever "cell: " appears; e.g.
			// "tel: 06 - cell: 333" becomes "cell: 333".
			if(yparametro.contains("cell: ")){
				if (ytelAndCell && yparametro.contains("cell: ") && yparametro.contains("tel: ") && yparametro.contains("fax: ")){
					yparametro= yparametro.substring(yparametro.indexOf("cell: "));
				}
				if(yparametro.contains("cell: ") && yparametro.contains("tel: ")){
					yparametro= yparametro.substring(yparametro.indexOf("cell: "));
				}
				if (yparametro.contains("cell: ") && yparametro.contains("fax: ")){
					yparametro= yparametro.substring(yparametro.indexOf("cell: "));
				}
				if (yparametro.contains("cell: ") && !yparametro.contains("tel: ") && !yparametro.contains("fax: ")){
					yparametro= yparametro.substring(yparametro.indexOf("cell: "));
				}
				// The label is replaced by "tel: " followed by the fixed digits written here, and
				// the result is dialed through tryStartActivity.
				String cellular = yparametro.replace("cell: ", "tel: 456");
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(cellular));
				tryStartActivity(getApplicationContext(),Manifest.permission.CALL_PHONE,intent);

			}else
				break;
		}}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		nom = findViewById(R.id.textView4);
		indirizzo = findViewById(R.id.textView5);
		recapito = findViewById(R.id.textView6);
		Button b7 = findViewById(R.id.button7);
		Button b8 = findViewById(R.id.button8);
		Button b9 = findViewById(R.id.button9);
		Button b10= findViewById(R.id.button10);
		Button b11 = findViewById(R.id.button11);
		Button b12 = findViewById(R.id.button12);
		// This activity must be started with the extras "nome", "indirizzo" and "tel", which fill
		// the three text views.
		nom.setText(getIntent().getExtras().getCharSequence("nome"));
		indirizzo.setText(getIntent().getExtras().getCharSequence("indirizzo"));
		recapito.setText(getIntent().getExtras().getCharSequence("tel"));
		// One listener, this activity, serves all six buttons and dispatches on the view id in
		// onClick.
		b7.setOnClickListener(this);
		b8.setOnClickListener(this);
		b9.setOnClickListener(this);
		b10.setOnClickListener(this);
		b11.setOnClickListener(this);
		b12.setOnClickListener(this);

//MAP

		try {

			// onMapReady arrives later through the callback; the marker and coordinates it reads
			// are set by the geocode below.
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);
			mapFragment.getMapAsync(this);

			
			String indirizzo1 = indirizzo.getText().toString();
			Geocoder gc;
			List<Address> addresses;
			gc = new Geocoder(this);
			// When nothing is found, the coordinates and markerOptions keep their field defaults
			// for onMapReady, which then adds no marker.
			if(!(gc.getFromLocationName(indirizzo1, 1).isEmpty())){
				addresses = gc.getFromLocationName(indirizzo1, 1); // get the found Address Objects
				Address a = addresses.get(0);
				latitude= a.getLatitude();
				longitude= a.getLongitude();
				// The same object is stored in the field before the snippet and icon are set, so
				// those later settings still reach the stored marker.
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(latitude, longitude));
				markerOptions.title(nom.getText().toString());
				this.markerOptions = markerOptions;
				markerOptions.snippet(recapito.getText().toString());
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker));

			} else {
				Toast.makeText(this,R.string.toast_no_address_google,Toast.LENGTH_LONG).show();
			}	

		//MAP FINE
		} catch (Exception ex) {
			// Any failure here, including a geocoder I/O error, is only logged and the screen
			// stays open.
			ex.printStackTrace();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is the one tryStartActivity uses; a grant only shows a toast and does not replay
		// the blocked call.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(),"Permesso abilitato, adesso puoi utilizzare la funzione",Toast.LENGTH_SHORT).show();
			}
		}
	}

}
