/*
 * Models a list of sent exchanges read from the "exchanges" key, with the same fields as the
 * received list. Its two methods map the numeric stato text to translated text through
 * LanguageManager: getResLabelByStatus gives a short label and getStatusLabelByStatus a longer
 * message. Parsing failures leave the status at 0, which like any value outside 1 to 6 keeps each
 * method's default. Compared with the received side, status 4 is read with the close flags swapped
 * and has its own fallback label.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans;

import com.weltaren.icalciatori.fragments.swap_area.fragments.swap_flow.beans.Friends;

import com.google.gson.annotations.SerializedName;

import app.i18n.LanguageManager;

import java.io.Serializable;
import java.util.ArrayList;

public class SwapsSent implements Serializable {
    @SerializedName("exchanges")
    public ArrayList<SwapSent> swapsSent = new ArrayList<>();

    public static class SwapSent implements Serializable {
        public String uid = "";
        public String celomanca_proponente = "";
        public String celomanca_ricevente = "";
        public String stato = "";
        public ArrayList<Friends.StickerDetails> proposte = new ArrayList<>();
        public ArrayList<Friends.StickerDetails> richieste = new ArrayList<>();
        public String cr_date = "";
        public String tstamp = "";
        public String prodotto = "";
        public String chiuso_proponente = "";
        public String chiuso_ricevente = "";
        public String utente_proponente = "";
        public String utente_ricevente = "";
        public String nickname_proponente = "";
        public String nickname_ricevente = "";
        public String product_name = "";
        public ArrayList<?> feedbacks = new ArrayList<>();
        public int exchanges_count_proponente = 0;
        public int exchanges_count_ricevente = 0;
        public float positive_feedbacks_perc_proponente = 0f;
        public float positive_feedbacks_perc_ricevente = 0f;

        /**
         * Status 4 is read from the sending side: a receiver close flag of "1" gives the accepted
         * label, otherwise a proposer close flag of "1" gives closed, and with neither flag set
         * the result is status_notclosed. Example: stato "4" with both flags "" gives
         * status_notclosed, while stato "9" keeps the status_new default.
         */
        public String getResLabelByStatus() {
            int intStato = 0;
            String label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_new");
            // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text,
            // which leaves intStato at 0 and selects the default.
            try{
                intStato = Integer.valueOf(stato);
            } catch (NumberFormatException e) {
                e.getLocalizedMessage();
            }
            switch (intStato){
                case 1:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_new");
                    break;
                case 2:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_accepted");
                    break;
                case 3:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_closed");
                    break;
                case 4:
                    // Unlike the received side, the receiver's flag is checked first here, and an
                    // else branch covers the case where neither party has closed.
                    if (chiuso_ricevente.equalsIgnoreCase("1")) {
                        label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_accepted");
                    } else if (chiuso_proponente.equalsIgnoreCase("1")) {
                        label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_closed");
                    } else {
                        label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_notclosed");
                    }
                    break;
                case 5:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_refused");
                    break;
                case 6:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status_canceled");
                    break;
            }
            return label;
        }

        /**
         * The default and status 1 both give outgoing_pending_message, so unknown or unparseable
         * stato reads as pending. Status 4 gives me_closed_message without looking at the close
         * flags.
         */
        public String getStatusLabelByStatus() {
            int intStato = 0;
            String label = LanguageManager.getInstance().translate("zalletia.swapdetails.status.outgoing_pending_message");
            try{
                intStato = Integer.valueOf(stato);
            } catch (NumberFormatException e) {
                e.getLocalizedMessage();
            }
            switch (intStato){
                case 1:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status.outgoing_pending_message");
                    break;
                case 2:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status.in_progress_message");
                    break;
                case 3:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status.closed_message");
                    break;
                case 4:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status.me_closed_message");
                    break;
                case 5:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status.refused_message");
                    break;
                case 6:
                    label = LanguageManager.getInstance().translate("zalletia.swapdetails.status.canceled_message");
                    break;
            }
            return label;
        }
    }
}
