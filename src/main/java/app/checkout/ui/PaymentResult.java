/*
 * Holds a response's status, text and optional detail. toString starts with
 * "MSResponseStatus{status='" via TextHelper, then adds the text in single quotes and a closing
 * brace. The detail never appears in that string.
 */
package app.checkout.ui;

import app.text.TextHelper;

public class PaymentResult {  //MSResponseStatus
    public String status;
    public String text;
    /**
     * Stays null when the two-argument constructor is used.
     */
    public String detail;

    public PaymentResult(final String statusPar, final String textPar) {
        status = statusPar;
        text = textPar;
    }

    @Override
    public String toString() {
        final StringBuilder sb = TextHelper.newBuilder("MSResponseStatus{status='");
        TextHelper.appendWithChar(sb, status, '\'', ", text='");
        sb.append(text).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public PaymentResult(final String statusPar, final String textPar, final String detailPar) {
        status = statusPar;
        text = textPar;
        detail = detailPar;
    }
}
