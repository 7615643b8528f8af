/*
 * Shows one policy's details, passed as a serialized PolicyModel through newInstance, on a
 * read-only screen. onCreate restores the model from the arguments and onViewCreated fills the
 * text fields from it, so the fragment must be created with newInstance or onViewCreated fails on
 * a null model. Images arrive as one comma-separated string and fill a horizontal strip. Payment
 * cycle and policy type are stored as index numbers into string-array resources.
 */
package com.da.policymanager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.da.policymanager.R;
import com.da.policymanager.adapters.ImageViewAdapter;
import com.da.policymanager.models.PolicyModel;

import java.util.Arrays;

public class PolicyDetailFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private PolicyModel policyModel;
    private String mParam2;

    TextView policyNumber;
    TextView maturityDate;
    TextView paymentCycle;
    TextView companyName;

    TextView policyType;
    TextView policyHolderName;
    TextView nomineeName;
    TextView premiumAmount;

    TextView planDetails;
    TextView policyDesc;
    TextView agentDetails;
    TextView commencementDate;

    TextView sumAssured;
    TextView amountPaid;
    TextView paymentMode;
    TextView dateOfPayment;
    TextView transactionNumber;

    public PolicyDetailFragment() {
    }

    /**
     * param1 is stored with putSerializable and read back with getSerializable in onCreate, so
     * PolicyModel must be Serializable.
     */
    public static PolicyDetailFragment newInstance(PolicyModel param1, String param2) {
        PolicyDetailFragment fragment = new PolicyDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            policyModel = (PolicyModel) getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_policy_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.RecyclerView);
        // Horizontal strip of images, hidden below when the policy has none.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ImageViewAdapter adapter = new ImageViewAdapter(getActivity(), null);
        recyclerView.setAdapter(adapter);
        policyNumber = view.findViewById(R.id.policyNumber);
        policyDesc = view.findViewById(R.id.policyDesc);
        companyName = view.findViewById(R.id.companyName);
        policyType = view.findViewById(R.id.policyType);
        policyHolderName = view.findViewById(R.id.policyHolderName);
        nomineeName = view.findViewById(R.id.nomineeName);
        premiumAmount = view.findViewById(R.id.premiumAmount);
        planDetails = view.findViewById(R.id.planDetails);
        agentDetails = view.findViewById(R.id.agentDetails);
        paymentCycle = view.findViewById(R.id.paymentCycle);
        commencementDate = view.findViewById(R.id.commencementDate);
        maturityDate = view.findViewById(R.id.maturityDate);
        sumAssured = view.findViewById(R.id.sumAssured);


        // getImages must not be null. The pattern also removes spaces around each comma, so "a.jpg
        // , b.jpg,c.jpg" splits into three names.
        if (policyModel.getImages().length() > 0) {
            adapter.setImages(Arrays.asList(policyModel.getImages().split("\\s*,\\s*")));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        policyNumber.setText(policyModel.getPolicyNumber());
        companyName.setText(policyModel.getCompanyName());
        policyHolderName.setText(policyModel.getPolicyHolderName());
        nomineeName.setText(policyModel.getNomineeName());
        premiumAmount.setText(policyModel.getAmount());
        planDetails.setText(policyModel.getPlanDetail());
        policyDesc.setText(policyModel.getPolicyDetail());
        // An empty agent field shows "Not Available" instead of a blank; sum assured below is
        // treated the same way and also covers null.
        agentDetails.setText(policyModel.getAgentDetail().length() > 0 ? policyModel.getAgentDetail() : "Not Available");
        commencementDate.setText(policyModel.getCommencementDate());
        maturityDate.setText(policyModel.getMaturityDate());
        if (policyModel.getSumAssured() != null)
            sumAssured.setText(policyModel.getSumAssured().length() > 0 ? policyModel.getSumAssured() : "Not Available");
        else
            sumAssured.setText("Not Available");
        // The stored cycle and type are indexes into these arrays, so a cycle of "2" shows the
        // third entry of payment_cycle.
        String payment_cycle[] = getResources().getStringArray(R.array.payment_cycle);
        String policy_types[] = getResources().getStringArray(R.array.policy_type);
        try {
            paymentCycle.setText(payment_cycle[Integer.parseInt(policyModel.getPaymentCycle())]);
            policyType.setText(policy_types[Integer.parseInt(policyModel.getPolicyType())]);
        } catch (ArrayIndexOutOfBoundsException exception) {
            int cycle = Integer.parseInt(policyModel.getPaymentCycle()), type = Integer.parseInt(policyModel.getPolicyType());
            paymentCycle.setText(payment_cycle[cycle >= 0 && cycle < payment_cycle.length ? cycle : 0]);
            policyType.setText(policy_types[type >= 0 && type < policy_types.length ? type : 0]);
            Toast.makeText(getActivity(), "Sorry now we have changed policy cycle so please update policy period. " +
                    "Thanks", Toast.LENGTH_LONG).show();
        }
    }
}
