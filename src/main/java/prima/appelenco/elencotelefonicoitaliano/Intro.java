/*
 * Splash screen that picks the Italian layout when the default locale's language is "it" and the
 * English one otherwise, then sets up ads through AdManager. After three seconds it either follows
 * the interstitial path, when shouldShowAd allows it, or starts MainActivity and finishes.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.Locale;

public class Intro extends Activity {

	private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Locale.getDefault().getLanguage().equals("it")){
			setContentView(R.layout.activity_intro);
			System.out.println(Locale.getDefault().getLanguage());
		}else{
			setContentView(R.layout.activity_intro_en);
			System.out.println(Locale.getDefault().getLanguage());
		}
		final AdManager adManager = new AdManager(getApplicationContext(), interstitialAd, this);
		adManager.initAds();
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// In the ad branch, this code neither starts MainActivity nor finishes itself.
				if((adManager.shouldShowAd("show_interstitial", 5))){
					adManager.requestInterstitial();
					adManager.showInterstitial();
					
				}else{
				Intent i = new Intent(Intro.this, MainActivity.class);
				startActivity(i);
	
				// chiamo il metodo finish() per terminare l'activity Intro
				finish();
				}
			}
			
		}, 3000);

	}

}
