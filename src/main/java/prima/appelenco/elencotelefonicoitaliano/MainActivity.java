/*
 * Main menu: each of three buttons opens AddressName, OnlyAddress or OnlyNumber, but only after a
 * fresh connectivity check passes. onCreate starts VersionCheckTask with
 * AppConstants.versionCheckUrl when AdManager.shouldShowAd("ask_update", 2) returns true and the
 * device is online. onResume loads a new banner ad, warns when offline and sets the button
 * listeners; onDestroy destroys the ad view.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements View.OnClickListener {
    Button button1,button2,button3;
    AdView mAdView;
	NetworkChecker nc;
	
	@Override
	public void onClick(View arg0) {
		// A new checker on each click reflects the network state at that moment. The retry toast
		// call runs in every case, and navigation happens only when isOnline is true.
		nc = new NetworkChecker(getApplicationContext());
		nc.showToastIfOfflineRetry(nc);
		
		if(nc.isOnline())
		{
		Intent x;
		switch(arg0.getId())
		{
		case R.id.button1:
			x = new Intent(this,AddressName.class);
			this.startActivity(x);
			break;
		case R.id.button2:
			x = new Intent(this,OnlyAddress.class);
			this.startActivity(x);
			break;
		case R.id.button3:
			x = new Intent(this,OnlyNumber.class);
			this.startActivity(x);
			break;
		}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        System.out.println("ON CREATE CALLBACK");
      
        mAdView = this.findViewById(R.id.adView);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);

        AdManager adm = new AdManager(this.getApplicationContext());
        
        if(adm.shouldShowAd("ask_update", 2))
        {
        	//richiedo l'aggiornamento
        	NetworkChecker nc = new NetworkChecker(this.getApplicationContext());
        	if(nc.isOnline())
        	{
				VersionCheckTask versionCheckTask = new VersionCheckTask(this);
		        versionCheckTask.execute(AppConstants.versionCheckUrl);
        	}
        }
        
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		
        System.out.println("ON RESUME CALLBACK");
        
        // A new ad request on each resume refreshes the banner whenever the menu comes back into
        // view.
        AdRequest adRequest = new AdRequest.Builder().build();
	  mAdView.loadAd(adRequest);
      
      //Importante per il controllo ogni volta su internet
    	nc = new NetworkChecker(getApplicationContext());
    	nc.showToastIfOffline(nc);
    	//serve per controllare quando si seleziona un altro bottone
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
        System.out.println("ON START CALLBACK");
    }
    
    @Override
    protected void onDestroy() {
    	// Destroys the ad view before super.onDestroy so it is released along with the activity.
    	mAdView.destroy();
    	super.onDestroy();
    }
}
