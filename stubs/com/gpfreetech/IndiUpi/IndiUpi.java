// Stand-in for the IndiUpi UPI payment library, which no registry serves. No UPI app can be reached
// here, so pay() answers unpaid: the listener hears onTransactionFailed(). Only a test's own call of
// the listener reports a success.
package com.gpfreetech.IndiUpi;

import android.app.Activity;

import com.gpfreetech.IndiUpi.listener.PaymentStatusListener;

public class IndiUpi {

    private PaymentStatusListener listener;

    private IndiUpi() {
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    public void pay() {
        listener.onTransactionFailed();
    }

    /**
     * Every setter ignores its value, so the payee, amount and IDs go nowhere, whereas the library
     * puts them into the UPI payment request.
     */
    public static class Builder {

        public Builder with(Activity activity) {
            return this;
        }

        public Builder setPayeeVpa(String payeeVpa) {
            return this;
        }

        public Builder setAmount(String amount) {
            return this;
        }

        public Builder setPayeeName(String payeeName) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            return this;
        }

        public IndiUpi build() {
            return new IndiUpi();
        }
    }
}
