package com.da.policymanager.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.da.policymanager.R;
import com.da.policymanager.database.DatabaseHelper;
import com.da.policymanager.fragments.PolicyDetailFragment;
import com.da.policymanager.models.PolicyModel;
import com.da.policymanager.models.TransactionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the policy of extra "POLICY" and below it its transactions, which open for editing.
 */
public class PolicyDetailActivity extends AppCompatActivity {

    private PolicyModel policy;
    private final List<TransactionModel> transactions = new ArrayList<>();
    private TransactionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        policy = (PolicyModel) getIntent().getSerializableExtra("POLICY");

        setContentView(R.layout.activity_policy_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(policy.getPolicyNumber());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PolicyDetailFragment.newInstance(policy, ""))
                    .commit();
        }
        RecyclerView recyclerView = findViewById(R.id.transactions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransactionAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GetTransactionTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_policy_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_add_transaction) {
            Intent intent = new Intent(this, AddTransactionActivity.class);
            intent.putExtra("POLICY", policy);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(PolicyDetailActivity.this).inflate(R.layout.item_transaction, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            TransactionModel transaction = transactions.get(i);
            holder.dateOfPayment.setText(transaction.getDateOfPayment());
            holder.amountPaid.setText(transaction.getAmountPaid());
            holder.paymentMode.setText(transaction.getPaymentMode());
            boolean cheque = transaction.getPaymentMode().equalsIgnoreCase("cheque");
            holder.bankName.setText(transaction.getBankName());
            holder.chequeNumber.setText(transaction.getChequeNumber());
            holder.bankName.setVisibility(cheque ? View.VISIBLE : View.GONE);
            holder.chequeNumber.setVisibility(cheque ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView dateOfPayment, amountPaid, paymentMode, bankName, chequeNumber;

            public ViewHolder(View itemView) {
                super(itemView);
                dateOfPayment = itemView.findViewById(R.id.dateOfPayment);
                amountPaid = itemView.findViewById(R.id.amountPaid);
                paymentMode = itemView.findViewById(R.id.paymentMode);
                bankName = itemView.findViewById(R.id.bankName);
                chequeNumber = itemView.findViewById(R.id.chequeNumber);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PolicyDetailActivity.this, AddTransactionActivity.class);
                        intent.putExtra("POLICY", policy);
                        intent.putExtra("TRANSACTION", transactions.get(getLayoutPosition()));
                        intent.putExtra("EDIT_MODE", true);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private class GetTransactionTask extends AsyncTask<Object, Object, List<TransactionModel>> {

        @Override
        protected List<TransactionModel> doInBackground(Object... params) {
            return DatabaseHelper.getInstance(PolicyDetailActivity.this).getTransactionList(policy.getId());
        }

        @Override
        protected void onPostExecute(List<TransactionModel> list) {
            super.onPostExecute(list);
            transactions.clear();
            transactions.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
