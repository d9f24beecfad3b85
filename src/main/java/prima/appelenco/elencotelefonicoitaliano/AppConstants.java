package prima.appelenco.elencotelefonicoitaliano;

/**
 * These fields are static and not final, so any code can reassign them at runtime. The two marker
 * values share the results list with real entries.
 */
public class AppConstants {

    /* Risultato aggiunto alla lista dei risultati nella main activity quando non è stato trovato nessun contatto */
    public static String noResultValue = "noresult";

    /* Risultato aggiunto alla lista dei risultati nella main activity quando si avvia una ricerca su Google */
    public static String googleSearchValue = "google_search";

    /* url del file online dove è presente il versionCode */
    public static String versionCheckUrl = "https://updates.example/versionCode.json";

    /* id dell'annuncio interstitial */
    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
}
