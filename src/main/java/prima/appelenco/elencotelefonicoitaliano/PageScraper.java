package prima.appelenco.elencotelefonicoitaliano;

import android.widget.EditText;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class PageScraper {

    private int numResults;

    public PageScraper() { }

    /**
     * Any IOException from the request reaches the caller.
     */
    public Document fetchDocument(String url) throws IOException {
        Connection connection = Jsoup.connect(url);
        connection.timeout(10000);  // timeout = 10 secondi
        return connection.get();
    }

    /**
     * Text of one character counts as empty. Both fields longer than one give url + first + "&dv="
     * + second; with url U, "Rossi" and "Roma" give U + "Rossi&dv=Roma". Only the first field long
     * enough gives url + first. A first field of 0 or 1 characters leaves stringUrl null, and
     * requireNonNull throws NullPointerException.
     */
    public String buildUrlWithFields(EditText firstField, EditText secondField, String url) {
        // Questo metodo costruisce l'url con i due campi quindi se il campo di input è lungo più di 1,
        // significa che ha del testo quindi si procede con la costruzione dell'url se sono vuoti,
        // l'involucro della stringa sarà null
        String stringUrl = null;

        if (firstField.getText().toString().length() > 1 && secondField.getText().toString().length() > 1) {
            stringUrl = url + firstField.getText().toString() + "&dv=" + secondField.getText().toString();
        } else if (firstField.getText().toString().length() > 1 && secondField.getText().toString().length() < 2) {
            stringUrl = url + firstField.getText().toString();
        }

        // Dichiarazione dell'url di input
        Objects.requireNonNull(stringUrl, "Setting dell'url di connessione fallito");
        // onUrlBuilt is an empty hook for subclasses. It receives exactly the returned string.
        onUrlBuilt(stringUrl);

        return stringUrl;
    } // buildUrlWithFields

    /**
     * Empty input returns url unchanged.
     */
    public String buildUrl(EditText input, String url) {
        // Questo metodo genera l'url se viene inserito dall'utente una url
        String stringUrl = null;

        stringUrl = url + input.getText().toString();

        // Dichiarazione dell'url di input
        Objects.requireNonNull(stringUrl, "Setting dell'url di connessione fallito");
        onUrlBuilt(stringUrl);

        return stringUrl;
    } // buildUrl

    /**
     * A null document throws NullPointerException instead of returning false. The answer depends
     * only on the "div.ebox" and "div.ambi-listing" queries.
     */
    public Boolean hasNoResults(Document document) {
        // Questo metodo controlla se c'è l'elemento con attributo "class='ebox'" ossia il
        // risultato di "http://www.paginebianche.it/gp.cgi?&ska=supercazzola" oppure
        // il risultato di "http://www.paginebianche.it/gp.cgi?ska=radiotaxi";
        // se lo trova significa che non c'è un numero telefonico associato all'input dell'utente
        if (document == null) {
            throw new NullPointerException("Il document Jsoup è null" +
                    PageScraper.class.getSimpleName() + ": checkNoResult()");
        }

        //Se c'è una qualsiasi elemento con classe "ebox" o "ambi-listing" nel sito, vuol dire
        // che non ci sono risultati
        if (!document.select("div.ebox").isEmpty() || !document.select("div.ambi-listing").isEmpty()) {
            return true;
        }

        return false;
    } // hasNoResults

    /**
     * After "<b>" and "</b>" are removed, the remaining text must be a plain integer, or parseInt
     * throws NumberFormatException. Example: "<b>25</b>" leaves "25", which sets numResults to 25
     * and returns 25.
     */
    public int extractResultCount(Document document) {
        // Questo metodo estrae dal div che contiene risultato di una qualsisasi ricerca dal campo di input
        if (document == null) {
            throw new NullPointerException("Il document Jsoup è null" +
                    PageScraper.class.getSimpleName() + ": extractStrNumResults()");
        }

        // Parsing del documento
        String strNumResults = document
                .select("p.listing-n-result")
                .first()
                .child(0)
                .toString()
                .replace("<b>", "")
                .replace("</b>", "");

        setNumResults(Integer.parseInt(strNumResults));

        return Integer.parseInt(strNumResults);
    } // extractResultCount

    public String extractResultText(Document document) {
        // Questo metodo estrae il testo con il numero dei risultati
        if (document == null) {
            throw new NullPointerException("Il document Jsoup è null" +
                    PageScraper.class.getSimpleName() + ": extractStrNumResults()");
        }

        Element results = document
                .select("p.listing-n-result")
                .first();

        // The hook receives the same value that is returned.
        String text = results.text();
        onResultTextExtracted(text);

        return results.text();
    } // extractResultText

    /**
     * Unlike the other extractors, there is no null check, so a null document throws here. The " |
     * PagineBianche" suffix is dropped and a newline appended: "Rossi Mario | PagineBianche"
     * becomes "Rossi Mario\n".
     */
    public String extractTitle(Document document) {
        // Questo metodo estrae il titolo della pagina
        String title = null;

        title = document
                .title()
                .replace(" | PagineBianche","")
                + "\n";

        if (title == null && title == "") {
            return "NoTitleExtracted";
        }

        return title;
    } // extractTitle

    /**
     * Appends to the list passed in and returns that same list. Entries with no address element
     * are skipped. The address is cut at "tel:", or at "fax:" only when no "tel:" appears.
     * Example: "Via Roma 1 tel: x" becomes "Via Roma 1 ".
     */
    public ArrayList<ListEntry> extractListings(Document document, ArrayList<ListEntry> listEntryArrayList) {

        String NumTel = null;
        String InSeg = null;
        String Ind = null;

        // populazione lista
        // titolare
        // indirizzo
        // telefono
        for (Element list : document.select("div.item_sx.vcard")) {
            // se c'è un link del contatto oppure un numero
            // Estrazione di:
            // titolare
            String titolare = list.select("div.org.fn > h2").text();

            // indirizzo
            Element element = list.select("span[itemprop=address]").first();
            // Crea l'oggetto Element, se "span[itemprop=address]" non esiste, gli
            // sarà assegnato il valore null e il contatto non viene aggiunto
            if (element != null) {
                // Boilerplate is removed before the search for "tel:" and "fax:".
                Ind = AdManager.sanitizeText(element.text());

                // Estrazione di:
                // telefono
                int i = 0;
                if (Ind.contains("tel:")) {
                    i = Ind.indexOf("tel:");
                    Ind = Ind.substring(0, i);
                } else if (Ind.contains("fax:")) {
                    i = Ind.indexOf("fax:");
                    Ind = Ind.substring(0, i);
                }

                // telefono
                NumTel = list.select("div.tel").text();

                // insegna attività
                // Estrazione di:
                // insegna attività
                if (list.select("span.insegna.capitalize").isEmpty()) {
                    ListEntry entry = new ListEntry(titolare, Ind, NumTel);
                    listEntryArrayList.add(entry);
                } else {
                    InSeg = list.select("span.insegna.capitalize").text();
                    ListEntry entry = new ListEntry(titolare, InSeg, Ind, NumTel);
                    listEntryArrayList.add(entry);
                }
            }

        }

        return listEntryArrayList;
    }

    public void setNumResults(int numResults) {
        this.numResults = numResults;
    }

    // metodi override (callback)
    public void onResultTextExtracted(String text) { }
    public void onUrlBuilt(String url) { }

    @Override
    public String toString() {
        return "JsoupScraping{" +
                "intNumResults=" + numResults +
                '}';
    }

}
