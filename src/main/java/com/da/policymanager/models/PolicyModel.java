/*
 * Carries one insurance policy between the database, the screens and the tests, which pass it
 * whole in an intent under the "POLICY" extra, so it is Serializable. Every setter turns null into
 * "", so callers can compare or split the texts without null checks. The id is a plain long that
 * stays 0 until the value returned by DatabaseHelper.savePolicy is set. Amounts and dates are all
 * kept as text, so any arithmetic or date ordering has to parse them first.
 */
package com.da.policymanager.models;

import java.io.Serializable;

/**
 * One policy row. Texts are never null, "" when empty. The premium due date has no column: the
 * database fills it in when it reads the row.
 */
public class PolicyModel implements Serializable {

    /**
     * Row key that ties transactions to this policy through the mapper table; it must hold the
     * saved row's id before any payment is linked, as the tests' pay() does.
     */
    private long id;
    private String policyNumber = "";
    private String companyName = "";
    private String policyHolderName = "";
    private String nomineeName = "";
    /**
     * Dates are text in the pattern of AllPolicyFragment.DATE_FORMAT. A string that does not
     * parse, such as "unknown", is still stored and shown as it is.
     */
    private String commencementDate = "";
    private String maturityDate = "";
    /**
     * Premium as text. The all-policies amount sort treats it as a number and puts "1200" after
     * "500", although as text "1200" would come first.
     */
    private String amount = "";
    /**
     * Cycle code as text. In the tests "3" shows as Yearly and moves the due date by a year, while
     * an unknown code such as "9" moves it by a month.
     */
    private String paymentCycle = "";
    private String planDetail = "";
    private String sumAssured = "";
    private String policyType = "";
    private String policyDetail = "";
    private String agentDetail = "";
    /**
     * Several image URIs joined by ", ", the same separator the tests split on.
     */
    private String images = "";
    /**
     * Read back as the date of the latest payment once a transaction is linked, as the tests
     * check.
     */
    private String lastTransactionDate = "";
    private String premiumDueDate = "";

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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName == null ? "" : companyName;
    }

    public String getPolicyHolderName() {
        return policyHolderName;
    }

    public void setPolicyHolderName(String policyHolderName) {
        this.policyHolderName = policyHolderName == null ? "" : policyHolderName;
    }

    public String getNomineeName() {
        return nomineeName;
    }

    public void setNomineeName(String nomineeName) {
        this.nomineeName = nomineeName == null ? "" : nomineeName;
    }

    public String getCommencementDate() {
        return commencementDate;
    }

    public void setCommencementDate(String commencementDate) {
        this.commencementDate = commencementDate == null ? "" : commencementDate;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public void setMaturityDate(String maturityDate) {
        this.maturityDate = maturityDate == null ? "" : maturityDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount == null ? "" : amount;
    }

    public String getPaymentCycle() {
        return paymentCycle;
    }

    public void setPaymentCycle(String paymentCycle) {
        this.paymentCycle = paymentCycle == null ? "" : paymentCycle;
    }

    public String getPlanDetail() {
        return planDetail;
    }

    public void setPlanDetail(String planDetail) {
        this.planDetail = planDetail == null ? "" : planDetail;
    }

    public String getSumAssured() {
        return sumAssured;
    }

    public void setSumAssured(String sumAssured) {
        this.sumAssured = sumAssured == null ? "" : sumAssured;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType == null ? "" : policyType;
    }

    public String getPolicyDetail() {
        return policyDetail;
    }

    public void setPolicyDetail(String policyDetail) {
        this.policyDetail = policyDetail == null ? "" : policyDetail;
    }

    public String getAgentDetail() {
        return agentDetail;
    }

    public void setAgentDetail(String agentDetail) {
        this.agentDetail = agentDetail == null ? "" : agentDetail;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images == null ? "" : images;
    }

    public String getLastTransactionDate() {
        return lastTransactionDate;
    }

    public void setLastTransactionDate(String lastTransactionDate) {
        this.lastTransactionDate = lastTransactionDate == null ? "" : lastTransactionDate;
    }

    public String getPremiumDueDate() {
        return premiumDueDate;
    }

    public void setPremiumDueDate(String premiumDueDate) {
        this.premiumDueDate = premiumDueDate == null ? "" : premiumDueDate;
    }
}
