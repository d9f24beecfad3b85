/*
 * Wraps the Mobile Ads SDK to preload, count and show one full-screen interstitial for an
 * activity, and adds two static helpers for dialogs and scraped text. initAds starts the SDK; once
 * it is ready, requestInterstitial builds a default request and loadInterstitial keeps the loaded
 * ad in interstitialAd. shouldShowAd keeps a persisted counter that decides when to show.
 * showInterstitial either shows the stored ad or, when none is loaded, returns straight to
 * MainActivity. Both that fallback and the dismissal of a shown ad start MainActivity and finish
 * the held activity, so showing needs the constructor that supplies an activity.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {

    /**
     * Set by the load callback and cleared when an ad is shown or fails to load; while it is null,
     * showInterstitial takes the fallback path.
     */
    private InterstitialAd interstitialAd;
    private Context context;
    private Activity activity;

    /**
     * Leaves activity and interstitialAd null, which is enough for initAds, loading and
     * shouldShowAd but not for showing an ad.
     */
    public AdManager(Context context) {
        this.context = context;
    }

    public AdManager(Context context, InterstitialAd interstitialAd, Activity activity) {
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.activity = activity;
    }

    static void showProgress(ProgressDialog progressDialog, String title, String msg) {
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        // A touch outside the dialog does not close it, so it stays up until code dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    // sostituisce alcune stringhe con altre stringhe vuote
    static String sanitizeText(String text) {
        String sanitize;
        // Each removal is literal and case-sensitive; PageScraper passes address text through here
        // before cutting it at "tel:" or "fax:".
        sanitize = text.replace("| mappa Crea percorso su tuttocitta", "");
        sanitize = sanitize.replace("ulteriori informazioni", "");
        sanitize = sanitize.replace("info sulla privacy ", "");
        Log.i("sanitize", sanitize);

        return sanitize;
    }

    // mostra un annuncio interstiziale ogni tot
    public boolean shouldShowAd(String APP_PREFERENCES, int maxCounter) {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // The preference file name is also the key of the counter; a missing key reads as 1.
        int counterValue = settings.getInt(APP_PREFERENCES, 1);

        // Shared preferences da modificare quando l'utente effettua una ricerca
        SharedPreferences.Editor editor = settings.edit();
        // The incremented value is committed before the check, so the count moves on every call.
        // With maxCounter 3 and nothing stored, the reads are 1 (false), 2 (false) and 3 (true,
        // reset to 0), then 0, 1, 2 and 3, so after the first ad it returns true every fourth
        // call.
        editor.putInt(APP_PREFERENCES, counterValue + 1);
        editor.commit();

        // logica utilizzata per mostrare l'annuncio ogni "maxCounter" volte
        if (counterValue >= maxCounter) {
            // resetta il counter quando arriva al valore massimo e mostra l'annuncio
            SharedPreferences.Editor editor1 = settings.edit();
            // Overwrites the counter+1 written above; commit writes synchronously, so the reset is
            // stored before true is returned.
            editor1.putInt(APP_PREFERENCES, 0);
            editor1.commit();
            return true;
        } else {
            return false;
        }
    }

    public void loadInterstitial(AdRequest adRequest) {
        InterstitialAd.load(this.context, AppConstants.adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        Log.i("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");
                        // The callback is attached to each newly loaded ad, so every interstitial
                        // gets its own dismiss handling.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Dismissing the ad opens MainActivity and finishes the current
                                // activity, the same outcome as the fallback in showInterstitial.
                                Intent mainIntent = new Intent(context, MainActivity.class);
                                activity.startActivity(mainIntent);
                                activity.finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.

                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    public void requestInterstitial() {
        // A default request with no extras; loading is asynchronous, and the result reaches
        // interstitialAd only through the callbacks.
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitial(adRequest);
    }

    public void initAds() {
        // Initialize the AdMob SDK.
        MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Start preloading interstitial ads.
                requestInterstitial();
            }
        });
    }

    public void showInterstitial() {
        // The field is null both before a load completes and after an ad has been shown, so a
        // second call without a new load falls back.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            // Fallback when the interstitial ad is not ready: return to the MainActivity.
            Intent mainIntent = new Intent(context, MainActivity.class);
            activity.startActivity(mainIntent);
            activity.finish();
        }

    }

}
