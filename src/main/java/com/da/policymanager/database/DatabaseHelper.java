package com.da.policymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.da.policymanager.R;
import com.da.policymanager.constants.Schema;
import com.da.policymanager.constants.Schema.PTMapper;
import com.da.policymanager.constants.Schema.Policy;
import com.da.policymanager.constants.Schema.Transaction;
import com.da.policymanager.fragments.AllPolicyFragment;
import com.da.policymanager.models.PolicyModel;
import com.da.policymanager.models.TransactionModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "policy_manager.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    /** Months of each payment cycle, by the index that a policy stores. */
    private final int[] cycleMonths;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        cycleMonths = context.getResources().getIntArray(R.array.payment_cycle_int);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Policy.CREATE_TABLE_POLICY);
        db.execSQL(Transaction.CREATE_TABLE_TRANSACTION);
        db.execSQL(PTMapper.CREATE_TABLE_PT_MAPPER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long savePolicy(PolicyModel policy) {
        return getWritableDatabase().insert(Policy.TABLE_POLICY, null, policyValues(policy));
    }

    /** Updates the row of policy.getId(); its last-paid fields stay. */
    public void updatePolicy(PolicyModel policy) {
        getWritableDatabase().update(Policy.TABLE_POLICY, policyValues(policy), Schema.KEY_ID + " = ?",
                new String[]{String.valueOf(policy.getId())});
    }

    public List<PolicyModel> getPolicyList() {
        return readPolicies(null, null);
    }

    /** The policies whose policy type is that index. */
    public List<PolicyModel> getPolicyList(String policyType) {
        return readPolicies(Policy.Columns.POLICY_TYPE + " = ?", new String[]{policyType});
    }

    /** Deletes the policy row only: its mapper rows and transactions stay. */
    public void deletePolicy(long policyId) {
        getWritableDatabase().delete(Policy.TABLE_POLICY, Schema.KEY_ID + " = ?", new String[]{String.valueOf(policyId)});
    }

    /**
     * Saves the payment and makes it the last payment of the policy with the same policy number.
     */
    public long saveTransaction(TransactionModel transaction) {
        SQLiteDatabase db = getWritableDatabase();
        long id = db.insert(Transaction.TABLE_TRANSACTION, null, transactionValues(transaction));
        ContentValues last = new ContentValues();
        last.put(Policy.Columns.LAST_TRANSACTION_DATE, transaction.getDateOfPayment());
        last.put(Policy.Columns.LAST_TRANSACTION_PAYMENT, transaction.getAmountPaid());
        db.update(Policy.TABLE_POLICY, last, Policy.Columns.POLICY_NUMBER + " = ?", new String[]{transaction.getPolicyNumber()});
        return id;
    }

    public void updateTransaction(TransactionModel transaction) {
        getWritableDatabase().update(Transaction.TABLE_TRANSACTION, transactionValues(transaction), Schema.KEY_ID + " = ?",
                new String[]{String.valueOf(transaction.getId())});
    }

    public void saveMapperTable(long transactionId, long policyId) {
        ContentValues values = new ContentValues();
        values.put(PTMapper.Columns.POLICY_ID, policyId);
        values.put(PTMapper.Columns.TRANSACTION_ID, transactionId);
        getWritableDatabase().insert(PTMapper.TABLE_PT_MAPPER, null, values);
    }

    /** The policy's transactions through pt_mapper, in saved order. */
    public List<TransactionModel> getTransactionList(long policyId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT t.* FROM " + Transaction.TABLE_TRANSACTION + " t JOIN "
                + PTMapper.TABLE_PT_MAPPER + " m ON m." + PTMapper.Columns.TRANSACTION_ID + " = t." + Schema.KEY_ID
                + " WHERE m." + PTMapper.Columns.POLICY_ID + " = ? ORDER BY m." + Schema.KEY_ID, new String[]{String.valueOf(policyId)});
        List<TransactionModel> transactions = new ArrayList<>();
        while (cursor.moveToNext()) {
            TransactionModel transaction = new TransactionModel();
            transaction.setId(cursor.getLong(cursor.getColumnIndexOrThrow(Schema.KEY_ID)));
            transaction.setPolicyNumber(text(cursor, Transaction.Columns.POLICY_NUMBER));
            transaction.setDateOfPayment(text(cursor, Transaction.Columns.DATE_OF_PAYMENT));
            transaction.setAmountPaid(text(cursor, Transaction.Columns.AMOUNT_PAID));
            transaction.setPaymentMode(text(cursor, Transaction.Columns.PAYMENT_MODE));
            transaction.setBankName(text(cursor, Transaction.Columns.BANK_NAME));
            transaction.setChequeNumber(text(cursor, Transaction.Columns.CHEQUE_NUMBER));
            transactions.add(transaction);
        }
        cursor.close();
        return transactions;
    }

    private List<PolicyModel> readPolicies(String selection, String[] selectionArgs) {
        Cursor cursor = getReadableDatabase().query(Policy.TABLE_POLICY, null, selection, selectionArgs, null, null, null);
        List<PolicyModel> policies = new ArrayList<>();
        while (cursor.moveToNext()) {
            PolicyModel policy = new PolicyModel();
            policy.setId(cursor.getLong(cursor.getColumnIndexOrThrow(Schema.KEY_ID)));
            policy.setPolicyNumber(text(cursor, Policy.Columns.POLICY_NUMBER));
            policy.setCompanyName(text(cursor, Policy.Columns.COMPANY_NAME));
            policy.setPolicyHolderName(text(cursor, Policy.Columns.POLICY_HOLDER_NAME));
            policy.setNomineeName(text(cursor, Policy.Columns.NOMINEE_NAME));
            policy.setCommencementDate(text(cursor, Policy.Columns.COMMENCEMENT_DATE));
            policy.setMaturityDate(text(cursor, Policy.Columns.MATURITY_DATE));
            policy.setAmount(text(cursor, Policy.Columns.PREMIUM_AMOUNT));
            policy.setPaymentCycle(text(cursor, Policy.Columns.PREMIUM_PAYMENT_CYCLE));
            policy.setPlanDetail(text(cursor, Policy.Columns.PLAN_DETAIL));
            policy.setSumAssured(text(cursor, Policy.Columns.SUM_ASSURED));
            policy.setPolicyType(text(cursor, Policy.Columns.POLICY_TYPE));
            policy.setPolicyDetail(text(cursor, Policy.Columns.POLICY_DETAIL));
            policy.setAgentDetail(text(cursor, Policy.Columns.AGENT_DETAIL));
            policy.setImages(text(cursor, Policy.Columns.IMAGES));
            policy.setLastTransactionDate(text(cursor, Policy.Columns.LAST_TRANSACTION_DATE));
            policy.setPremiumDueDate(premiumDueDate(policy));
            policies.add(policy);
        }
        cursor.close();
        return policies;
    }

    /**
     * The last payment's date plus one payment cycle, or the commencement date while nothing is
     * paid. A cycle index out of range counts as the first cycle.
     */
    private String premiumDueDate(PolicyModel policy) {
        SimpleDateFormat format = new SimpleDateFormat(AllPolicyFragment.DATE_FORMAT, Locale.US);
        int months;
        try {
            months = cycleMonths[Integer.parseInt(policy.getPaymentCycle())];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            months = cycleMonths[0];
        }
        try {
            Calendar due = Calendar.getInstance();
            due.setTime(format.parse(policy.getLastTransactionDate()));
            due.add(Calendar.MONTH, months);
            return format.format(due.getTime());
        } catch (ParseException e) {
            return policy.getCommencementDate();
        }
    }

    private static ContentValues policyValues(PolicyModel policy) {
        ContentValues values = new ContentValues();
        values.put(Policy.Columns.POLICY_NUMBER, policy.getPolicyNumber());
        values.put(Policy.Columns.COMPANY_NAME, policy.getCompanyName());
        values.put(Policy.Columns.POLICY_HOLDER_NAME, policy.getPolicyHolderName());
        values.put(Policy.Columns.NOMINEE_NAME, policy.getNomineeName());
        values.put(Policy.Columns.COMMENCEMENT_DATE, policy.getCommencementDate());
        values.put(Policy.Columns.MATURITY_DATE, policy.getMaturityDate());
        values.put(Policy.Columns.PREMIUM_AMOUNT, policy.getAmount());
        values.put(Policy.Columns.PREMIUM_PAYMENT_CYCLE, policy.getPaymentCycle());
        values.put(Policy.Columns.PLAN_DETAIL, policy.getPlanDetail());
        values.put(Policy.Columns.SUM_ASSURED, policy.getSumAssured());
        values.put(Policy.Columns.POLICY_TYPE, policy.getPolicyType());
        values.put(Policy.Columns.POLICY_DETAIL, policy.getPolicyDetail());
        values.put(Policy.Columns.AGENT_DETAIL, policy.getAgentDetail());
        values.put(Policy.Columns.IMAGES, policy.getImages());
        return values;
    }

    private static ContentValues transactionValues(TransactionModel transaction) {
        ContentValues values = new ContentValues();
        values.put(Transaction.Columns.POLICY_NUMBER, transaction.getPolicyNumber());
        values.put(Transaction.Columns.DATE_OF_PAYMENT, transaction.getDateOfPayment());
        values.put(Transaction.Columns.AMOUNT_PAID, transaction.getAmountPaid());
        values.put(Transaction.Columns.PAYMENT_MODE, transaction.getPaymentMode());
        values.put(Transaction.Columns.BANK_NAME, transaction.getBankName());
        values.put(Transaction.Columns.CHEQUE_NUMBER, transaction.getChequeNumber());
        return values;
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
