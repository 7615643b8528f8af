/*
 * Form screen that records a payment against a policy, either creating a new transaction or
 * editing one passed in through the intent. onCreate reads the policy, the optional transaction
 * and the edit flag from the intent and fills the views. The radio listener shows or hides the
 * cheque fields, and the date picker checks the chosen day against the policy's commencement date
 * and today. On save, getTransactionData builds a TransactionModel from the views and hands it to
 * one of two AsyncTasks. Those tasks write through DatabaseHelper off the main thread, share the
 * dialog field for their progress dialog, and close the screen when done.
 */
package com.da.policymanager.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.da.policymanager.R;
import com.da.policymanager.database.DatabaseHelper;
import com.da.policymanager.models.PolicyModel;
import com.da.policymanager.models.TransactionModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddTransactionActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Used both to parse the policy's commencement date and to format the picked payment date, so
     * stored commencement dates must have this shape: abbreviated weekday, comma, abbreviated
     * month, two-digit day, comma, four-digit year.
     */
    public static final String DATE_FORMAT = "EE', 'MMM' 'dd', 'yyyy";

    private PolicyModel policy;
    /**
     * Id of the transaction being edited; stays 0 when no TRANSACTION extra is passed, and is
     * copied into every model built on save.
     */
    private long transactionId;
    private TextView policyNumber, dateOfPayment, amountPaid;
    private EditText bankName, chequeNumber;
    /**
     * Shared by both database tasks: each onPreExecute replaces it and the matching onPostExecute
     * dismisses it.
     */
    private ProgressDialog dialog;
    private RadioGroup radioGroup;
    /**
     * Taken from the EDIT_MODE extra and alone decides update versus insert on save; the form is
     * prefilled only when a transaction extra is also present.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The POLICY extra must be present: its policy number is read unconditionally below, and
        // its id and commencement date are used when saving and picking dates.
        TransactionModel transaction = (TransactionModel) getIntent().getSerializableExtra("TRANSACTION");
        policy = (PolicyModel) getIntent().getSerializableExtra("POLICY");
        if (transaction != null)
            transactionId = transaction.getId();
        editMode = getIntent().getBooleanExtra("EDIT_MODE", false);

        setContentView(R.layout.activity_add_transaction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        radioGroup = findViewById(R.id.radioGroup);
        // Registered before the edit-mode radioGroup.check calls below, so any selection change
        // those calls make runs onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        chequeNumber = findViewById(R.id.chequeNumber);
        bankName = findViewById(R.id.bankName);
        policyNumber = findViewById(R.id.policyNumber);
        dateOfPayment = findViewById(R.id.dateOfPayment);
        amountPaid = findViewById(R.id.amountPaid);

        Button pickDate = findViewById(R.id.pickDate);
        Button save = findViewById(R.id.save);
        Button cancel = findViewById(R.id.cancel);
        pickDate.setOnClickListener(this);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);

        policyNumber.setText(policy.getPolicyNumber());
        policyNumber.clearFocus();
        // Cheque fields start hidden and become visible only while cheque is the checked mode.
        bankName.setVisibility(View.GONE);
        chequeNumber.setVisibility(View.GONE);

        if (editMode && transaction != null) {
            getSupportActionBar().setTitle("Edit Transaction");
            save.setText("Update");
            dateOfPayment.setText(transaction.getDateOfPayment());
            amountPaid.setText(transaction.getAmountPaid());

            // Payment mode is matched ignoring case; a stored mode that is neither cash nor cheque
            // leaves the radio group untouched and the cheque fields hidden.
            if (transaction.getPaymentMode().equalsIgnoreCase("cash")) {
                radioGroup.check(R.id.cash);
                bankName.setVisibility(View.GONE);
                chequeNumber.setVisibility(View.GONE);
            }

            if (transaction.getPaymentMode().equalsIgnoreCase("cheque")) {
                radioGroup.check(R.id.cheque);
                bankName.setText(transaction.getBankName());
                chequeNumber.setText(transaction.getChequeNumber());

                bankName.setVisibility(View.VISIBLE);
                chequeNumber.setVisibility(View.VISIBLE);
            }
        } else {
            getSupportActionBar().setTitle("Add Transaction");
            save.setText("Save");
        }
    }

    private void clearViews() {
        dateOfPayment.setText("");
        amountPaid.setText("");
        radioGroup.check(R.id.cash);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_transaction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.radioGroup = group;
        // Leaving cheque mode empties and disables the bank and cheque fields, so switching back
        // to cheque starts them blank.
        if (radioGroup.getCheckedRadioButtonId() == R.id.cheque) {
            chequeNumber.setEnabled(true);
            bankName.setEnabled(true);
            bankName.setVisibility(View.VISIBLE);
            chequeNumber.setVisibility(View.VISIBLE);
        } else {
            bankName.setVisibility(View.GONE);
            chequeNumber.setVisibility(View.GONE);

            chequeNumber.setText("");
            bankName.setText("");
            chequeNumber.setEnabled(false);
            bankName.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.pickDate) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // set() changes only year, month and day, so the picked date keeps this
                    // instance's time of day. Because this instance is created before currentDate,
                    // picking today yields a slightly earlier time and passes the
                    // not-in-the-future check.
                    Calendar onDateSetCal = Calendar.getInstance();
                    onDateSetCal.set(year, monthOfYear, dayOfMonth);

                    Date selectedDate = onDateSetCal.getTime();
                    Date currentDate = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);

                    try {
                        //Comparing commencement date with payment date
                        //Comparing after current date with payment date
                        Date commencementDate = sdf.parse(policy.getCommencementDate());
                        // The commencement date parses to midnight, while the picked date carries
                        // the current time of day, so picking the commencement day itself is not
                        // before it and is accepted.
                        if (selectedDate.before(commencementDate)) {
                            String errorMessage = "Can not add date before commencement date";
                            dateOfPayment.setText("");
                            Snackbar.make(findViewById(R.id.main_content), errorMessage, Snackbar.LENGTH_SHORT).show();
                        } else if (selectedDate.compareTo(currentDate) <= 0) {
                            dateOfPayment.setText(sdf.format(selectedDate));
                        } else {
                            String errorMessage = "Can not add future date";
                            dateOfPayment.setText("");
                            Snackbar.make(findViewById(R.id.main_content), errorMessage, Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e) {
                        // If the commencement date does not match DATE_FORMAT, the trace is
                        // printed and the payment date field keeps its previous text.
                        e.printStackTrace();
                    }
                }
            }, Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DATE)).show();
        }

        if (v.getId() == R.id.cancel) {
            finish();
        }

        if (v.getId() == R.id.save) {
            getTransactionData();
        }
    }

    private void getTransactionData() {
        // Only policy number, payment date and amount are required; if any is empty a snackbar
        // appears and nothing is saved. Any checked id other than cash, including no selection,
        // takes the cheque branch.
        if (radioGroup.getCheckedRadioButtonId() == R.id.cash) {
            if (policyNumber.length() != 0 && dateOfPayment.length() != 0 && amountPaid.length() != 0) {

                TransactionModel transaction = new TransactionModel();
                transaction.setId(transactionId);
                transaction.setPolicyNumber(policyNumber.getText().toString().trim());
                transaction.setDateOfPayment(dateOfPayment.getText().toString().trim());
                transaction.setAmountPaid(amountPaid.getText().toString().trim());
                transaction.setPaymentMode("cash");
                // Cash payments store "-" for bank name and cheque number rather than empty
                // strings.
                transaction.setBankName("-");
                transaction.setChequeNumber("-");

                if (editMode) {
                    new UpdateInDatabaseTask().execute(transaction);
                } else {
                    new SaveInDatabaseTask().execute(transaction);
                }
            } else {
                Snackbar.make(findViewById(R.id.main_content), "All field required.", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            if (policyNumber.length() != 0 && dateOfPayment.length() != 0 && amountPaid.length() != 0) {

                TransactionModel transaction = new TransactionModel();
                transaction.setId(transactionId);
                transaction.setPolicyNumber(policyNumber.getText().toString().trim());
                transaction.setDateOfPayment(dateOfPayment.getText().toString().trim());
                transaction.setAmountPaid(amountPaid.getText().toString().trim());
                transaction.setPaymentMode("cheque");
                // Bank name and cheque number are saved as typed, even when empty.
                transaction.setBankName(bankName.getText().toString().trim());
                transaction.setChequeNumber(chequeNumber.getText().toString().trim());

                if (editMode) {
                    new UpdateInDatabaseTask().execute(transaction);
                } else {
                    new SaveInDatabaseTask().execute(transaction);
                }
            } else {
                Snackbar.make(findViewById(R.id.main_content), "All field required.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the edited transaction with updateTransaction on a background thread behind a
     * non-cancelable progress dialog; the policy link is left as it is.
     */
    private class UpdateInDatabaseTask extends AsyncTask<TransactionModel, TransactionModel, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddTransactionActivity.this);
            dialog.setMessage("Updating in database");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected TransactionModel doInBackground(TransactionModel[] params) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AddTransactionActivity.this);
            databaseHelper.updateTransaction(params[0]);
            databaseHelper.close();
            // The result is always a new non-null model, so onPostExecute always shows the success
            // snackbar and then finishes the activity.
            return new TransactionModel();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (dialog.isShowing()) dialog.dismiss();
            if (o != null) {
                String msg = "Transaction Updated Successfully!!";
                Snackbar.make(findViewById(R.id.main_content), msg, Snackbar.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Inserts a new transaction and links it to the current policy on a background thread behind a
     * non-cancelable progress dialog.
     */
    private class SaveInDatabaseTask extends AsyncTask<TransactionModel, TransactionModel, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddTransactionActivity.this);
            dialog.setMessage("Saving in database");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected TransactionModel doInBackground(TransactionModel[] params) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AddTransactionActivity.this);
            long id = databaseHelper.saveTransaction(params[0]);
            // The id returned by saveTransaction is what saveMapperTable links to the policy, so
            // the link can only be written after the insert.
            databaseHelper.saveMapperTable(id, policy.getId());
            databaseHelper.close();
            return new TransactionModel();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (dialog.isShowing()) dialog.dismiss();
            if (o != null) {
                String msg = "Transaction Saved Successfully!!";
                Snackbar.make(findViewById(R.id.main_content), msg, Snackbar.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
