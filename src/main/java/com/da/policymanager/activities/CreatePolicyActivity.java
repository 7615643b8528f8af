package com.da.policymanager.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.da.policymanager.R;
import com.da.policymanager.adapters.ImageViewAdapter;
import com.da.policymanager.database.DatabaseHelper;
import com.da.policymanager.models.PolicyModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adds a policy, or with extras "POLICY" and "EDIT_MODE" edits that policy.
 */
public class CreatePolicyActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PICK_IMAGE = 1;

    private PolicyModel policy;
    private boolean editMode;
    private EditText policyNumber, companyName, policyHolderName, nomineeName, premiumAmount,
            planDetail, sumAssured, policyDetail, agentDetail;
    private TextView commencementDate, maturityDate;
    private Spinner paymentCycle, policyType;
    private final List<String> images = new ArrayList<>();
    private ImageViewAdapter imageAdapter;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        policy = (PolicyModel) getIntent().getSerializableExtra("POLICY");
        editMode = getIntent().getBooleanExtra("EDIT_MODE", false) && policy != null;

        setContentView(R.layout.activity_create_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        policyNumber = findViewById(R.id.policyNumber);
        companyName = findViewById(R.id.companyName);
        policyHolderName = findViewById(R.id.policyHolderName);
        nomineeName = findViewById(R.id.nomineeName);
        commencementDate = findViewById(R.id.commencementDate);
        maturityDate = findViewById(R.id.maturityDate);
        premiumAmount = findViewById(R.id.premiumAmount);
        paymentCycle = findViewById(R.id.paymentCycle);
        policyType = findViewById(R.id.policyType);
        planDetail = findViewById(R.id.planDetail);
        sumAssured = findViewById(R.id.sumAssured);
        policyDetail = findViewById(R.id.policyDetail);
        agentDetail = findViewById(R.id.agentDetail);

        RecyclerView recyclerView = findViewById(R.id.images);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageViewAdapter(this, null);
        recyclerView.setAdapter(imageAdapter);

        Button save = findViewById(R.id.save);
        commencementDate.setOnClickListener(this);
        maturityDate.setOnClickListener(this);
        findViewById(R.id.addImage).setOnClickListener(this);
        save.setOnClickListener(this);

        if (editMode) {
            getSupportActionBar().setTitle("Edit Policy");
            save.setText("Update");
            policyNumber.setText(policy.getPolicyNumber());
            companyName.setText(policy.getCompanyName());
            policyHolderName.setText(policy.getPolicyHolderName());
            nomineeName.setText(policy.getNomineeName());
            commencementDate.setText(policy.getCommencementDate());
            maturityDate.setText(policy.getMaturityDate());
            premiumAmount.setText(policy.getAmount());
            select(paymentCycle, policy.getPaymentCycle());
            select(policyType, policy.getPolicyType());
            planDetail.setText(policy.getPlanDetail());
            sumAssured.setText(policy.getSumAssured());
            policyDetail.setText(policy.getPolicyDetail());
            agentDetail.setText(policy.getAgentDetail());
            if (policy.getImages().length() > 0) {
                images.addAll(Arrays.asList(policy.getImages().split("\\s*,\\s*")));
                imageAdapter.setImages(images);
            }
        } else {
            getSupportActionBar().setTitle("Add Policy");
            save.setText("Save");
        }
    }

    /** Selects the stored index; one out of range leaves the first entry. */
    private static void select(Spinner spinner, String index) {
        int position;
        try {
            position = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            position = 0;
        }
        // setSelection takes any index and fails only later, when the spinner lays it out.
        spinner.setSelection(position >= 0 && position < spinner.getCount() ? position : 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commencementDate || v.getId() == R.id.maturityDate) {
            final TextView dateView = (TextView) v;
            Calendar today = Calendar.getInstance();
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar picked = Calendar.getInstance();
                    picked.set(year, monthOfYear, dayOfMonth);
                    dateView.setText(new SimpleDateFormat(AddTransactionActivity.DATE_FORMAT, Locale.US).format(picked.getTime()));
                }
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)).show();
        } else if (v.getId() == R.id.addImage) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        } else if (v.getId() == R.id.save) {
            getPolicyData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            images.add(data.getData().toString());
            imageAdapter.setImages(images);
        }
    }

    private void getPolicyData() {
        if (policyNumber.length() == 0 || companyName.length() == 0 || policyHolderName.length() == 0
                || nomineeName.length() == 0 || commencementDate.length() == 0 || maturityDate.length() == 0
                || premiumAmount.length() == 0) {
            Snackbar.make(findViewById(R.id.main_content), "All field required.", Snackbar.LENGTH_SHORT).show();
            return;
        }
        PolicyModel model = new PolicyModel();
        if (editMode) model.setId(policy.getId());
        model.setPolicyNumber(policyNumber.getText().toString().trim());
        model.setCompanyName(companyName.getText().toString().trim());
        model.setPolicyHolderName(policyHolderName.getText().toString().trim());
        model.setNomineeName(nomineeName.getText().toString().trim());
        model.setCommencementDate(commencementDate.getText().toString());
        model.setMaturityDate(maturityDate.getText().toString());
        model.setAmount(premiumAmount.getText().toString().trim());
        model.setPaymentCycle(String.valueOf(paymentCycle.getSelectedItemPosition()));
        model.setPolicyType(String.valueOf(policyType.getSelectedItemPosition()));
        model.setPlanDetail(planDetail.getText().toString().trim());
        model.setSumAssured(sumAssured.getText().toString().trim());
        model.setPolicyDetail(policyDetail.getText().toString().trim());
        model.setAgentDetail(agentDetail.getText().toString().trim());
        model.setImages(TextUtils.join(",", images));
        new SaveInDatabaseTask().execute(model);
    }

    private class SaveInDatabaseTask extends AsyncTask<PolicyModel, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CreatePolicyActivity.this);
            dialog.setMessage(editMode ? "Updating in database" : "Saving in database");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Object doInBackground(PolicyModel... params) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(CreatePolicyActivity.this);
            if (editMode) databaseHelper.updatePolicy(params[0]);
            else databaseHelper.savePolicy(params[0]);
            return params[0];
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (dialog.isShowing()) dialog.dismiss();
            finish();
        }
    }
}
