// Stand-in for the IndiUpi library's payment answer (see IndiUpi.java).
package com.gpfreetech.IndiUpi.entity;

public class TransactionResponse {

    private final String transactionId;

    public TransactionResponse(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
