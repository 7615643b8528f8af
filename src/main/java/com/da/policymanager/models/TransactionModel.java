/*
 * Carries one premium payment as a serializable bean, passed in an intent under the "TRANSACTION"
 * extra when a payment is edited. Every setter turns null into "", so no text field is ever null.
 */
package com.da.policymanager.models;

import java.io.Serializable;

/**
 * One premium payment. Texts are never null, "" when empty.
 */
public class TransactionModel implements Serializable {

    private long id;
    private String policyNumber = "";
    /**
     * Text date in the app's stored format. The add screen refuses dates before the policy's
     * commencement or after today.
     */
    private String dateOfPayment = "";
    private String amountPaid = "";
    private String paymentMode = "";
    /**
     * Bank name and cheque number are asked for only when the cheque mode is picked. Both are
     * text, so a cheque number like "004512" keeps its leading zeros.
     */
    private String bankName = "";
    private String chequeNumber = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber == null ? "" : policyNumber;
    }

    public String getDateOfPayment() {
        return dateOfPayment;
    }

    public void setDateOfPayment(String dateOfPayment) {
        this.dateOfPayment = dateOfPayment == null ? "" : dateOfPayment;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid == null ? "" : amountPaid;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode == null ? "" : paymentMode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName == null ? "" : bankName;
    }

    public String getChequeNumber() {
        return chequeNumber;
    }

    public void setChequeNumber(String chequeNumber) {
        this.chequeNumber = chequeNumber == null ? "" : chequeNumber;
    }
}
