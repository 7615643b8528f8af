/*
 * Shows the stored policies as a swipeable, searchable list, optionally narrowed by the key given
 * as the first argument, with the second argument used as the action bar title. Each load runs
 * GetPolicyTask, which reads from DatabaseHelper on a worker thread, sorts by a chosen key and
 * hands the result to PolicyAdapter through setPolicyList. onResume starts a load sorted by
 * premium due date, and each sort menu entry starts another. PolicyAdapter keeps the full list
 * apart from the shown, possibly filtered list, so searches and row deletions stay in step. Rows
 * open the detail or edit screen, or delete the policy from the database after a confirmation.
 */
package com.da.policymanager.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.da.policymanager.R;
import com.da.policymanager.activities.CreatePolicyActivity;
import com.da.policymanager.activities.HomeActivity;
import com.da.policymanager.activities.PolicyDetailActivity;
import com.da.policymanager.database.DatabaseHelper;
import com.da.policymanager.models.PolicyModel;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AllPolicyFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * A simple {@link Fragment} subclass.
     * Use the {@link AllPolicyFragment#newInstance} factory method to
     * create an instance of this fragment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Pattern for stored dates: abbreviated weekday, comma, abbreviated month, two-digit day,
     * comma, four-digit year, with the quoted parts as literal separators. Row binding and sorting
     * both parse with Locale.US, so weekday and month names must be English whatever the device
     * language.
     */
    public static final String DATE_FORMAT = "EE', 'MMM' 'dd', 'yyyy";
    private TextView emptyView;
    /**
     * Static, so every instance shares it; onCreateOptionsMenu sets it to the first argument of
     * the fragment whose menu was built most recently.
     */
    public static String position;
    private String mParam1;
    private String mParam2;
    /**
     * Fragment-side list that GetPolicyTask replaces with a fresh database result on each run; the
     * adapter copies from it rather than sharing it.
     */
    private List<PolicyModel> items = new ArrayList<>();
    private PolicyAdapter adapter;
    private DatabaseHelper databaseHelper;

    public AllPolicyFragment() {
        // Required empty public constructor
    }

    /**
     * param1 chooses which policies are loaded, and an empty string means all of them. It must not
     * be null, because GetPolicyTask calls length() on it. param2 becomes the action bar title.
     */
    public static AllPolicyFragment newInstance(String param1, String param2) {
        AllPolicyFragment fragment = new AllPolicyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        // Without this the system would not call onCreateOptionsMenu, so the search box and sort
        // entries would not be wired up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_policy, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Stores this fragment's filter key in the shared static field; the cast requires the host
        // activity to be HomeActivity.
        position = mParam1;
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(mParam2);
        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
        search.setQueryHint("Search policy by number and name");
        // Each text change goes to onQueryTextChange, so the list filters as the user types.
        search.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Codes passed to GetPolicyTask select the sort key in sortList: 1 holder name, 2 nominee,
        // 3 agent, 4 premium amount, 5 sum assured, 6 premium due date, 7 maturity date. Each
        // choice reloads from the database, so the full sorted list replaces any current search
        // result.
        switch (item.getItemId()) {
            case R.id.action_sort_name:
                new GetPolicyTask().execute(1);
                break;
            case R.id.action_sort_nominee:
                new GetPolicyTask().execute(2);
                break;
            case R.id.action_sort_agent:
                new GetPolicyTask().execute(3);
                break;
            case R.id.action_sort_amount:
                new GetPolicyTask().execute(4);
                break;
            case R.id.action_sort_sum:
                new GetPolicyTask().execute(5);
                break;
            case R.id.action_sort_due_date:
                new GetPolicyTask().execute(6);
                break;
            case R.id.action_sort_maturity_date:
                new GetPolicyTask().execute(7);
                break;
        }
        // Any other item, including the search item, is handled by the default behaviour.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.RecyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter copies the still-empty list, so no rows appear until GetPolicyTask delivers
        // data through setPolicyList.
        adapter = new PolicyAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the adapter already exists. Reloading on every return picks
        // up edits or additions made in other activities, and it resets the order to premium due
        // date.
        new GetPolicyTask().execute(6);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A new filter is built from the full list each time, so clearing the text brings back
        // every loaded policy.
        adapter.getFilter().filter(newText);
        return false;
    }

    /**
     * items is what the RecyclerView shows and may be filtered; temp is the full loaded list that
     * every filter starts from. Inside this class, items hides the fragment field of the same
     * name.
     */
    private class PolicyAdapter extends RecyclerSwipeAdapter<PolicyAdapter.ViewHolder> implements Filterable {
        List<PolicyModel> items = new ArrayList<>();
        List<PolicyModel> temp = new ArrayList<>();
        private Context context;
        private Filter filter;

        public PolicyAdapter(Context context, List<PolicyModel> modelList) {
            this.context = context;
            items.addAll(modelList);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_policy, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Position i indexes the shown list, so it follows the filtered order.
            viewHolder.policyNumber.setText(items.get(i).getPolicyNumber());
            viewHolder.policyHolderName.setText(items.get(i).getPolicyHolderName());
            viewHolder.lastPaidDate.setText(items.get(i).getLastTransactionDate());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            try {
                Date matureDate = simpleDateFormat.parse(items.get(i).getMaturityDate());
                Date premiumDueDate = simpleDateFormat.parse(items.get(i).getPremiumDueDate());
                // A due date later than maturity means no premium is left to pay. If either date
                // fails to parse, both date fields show the stored text.
                if (premiumDueDate.after(matureDate))
                    viewHolder.nextDueDate.setText("No Due Date");
                else
                    viewHolder.nextDueDate.setText(items.get(i).getPremiumDueDate());
                viewHolder.time.setText(items.get(i).getMaturityDate());
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.nextDueDate.setText(items.get(i).getPremiumDueDate());
                viewHolder.time.setText(items.get(i).getMaturityDate());
            }
            // Registers the row with the swipe library's item manager, which tracks which
            // positions are swiped open.
            mItemManger.bindView(viewHolder.itemView, i);
        }

        @Override
        public Filter getFilter() {
            // A new filter is built on each call from a snapshot of temp taken now, so a search
            // typed after a deletion no longer includes the deleted policy. Each filter runs on
            // its own thread, so only the latest one publishes.
            return filter = new PolicyFilter(this, temp);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setPolicyList(List<PolicyModel> policyModel) {
            // Visibility follows the size of the full list, not of a later search result, so a
            // search with no matches shows an empty list without the message.
            if (policyModel.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
            // Both lists receive the new data, but no change is signalled here; onPostExecute
            // calls notifyDataSetChanged right afterwards.
            items.clear();
            items.addAll(policyModel);
            temp.clear();
            temp.addAll(policyModel);
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            // Must match the SwipeLayout id that ViewHolder looks up, so the library can find each
            // row's swipe container.
            return R.id.swipe;
        }

        public void removePolicy(int i) {
            // the shown list may be filtered, so remove the same object from the full list
            PolicyModel removed = items.remove(i);
            // remove(Object) drops the first element of temp that equals the removed item.
            temp.remove(removed);
            notifyItemRemoved(i);
            // Closes any row left open, so a row that shifts into this position does not appear
            // swiped.
            mItemManger.closeAllItems();
        }

        private class PolicyFilter extends Filter {
            private final PolicyAdapter adapter;
            private final List<PolicyModel> originalList;
            private final List<PolicyModel> filteredList;

            private PolicyFilter(PolicyAdapter adapter, List<PolicyModel> originalList) {
                super();
                this.adapter = adapter;
                // The copy keeps later changes to temp out of a filter that has already been
                // built.
                this.originalList = new LinkedList<>(originalList);
                this.filteredList = new ArrayList<>();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The same list is reused on every run, so each result is a copy that the next run
                // cannot change while publishResults reads it.
                filteredList.clear();
                final FilterResults results = new FilterResults();
                // A query made only of spaces passes this check, but trims to an empty pattern
                // that every name contains, so it also matches everything. For example, " Ab "
                // becomes "ab" and matches holder "Abel" or number "AB123".
                if (charSequence.length() == 0) {
                    filteredList.addAll(originalList);
                } else {
                    final String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (final PolicyModel policy : originalList) {
                        if (policy.getPolicyHolderName().toLowerCase().contains(filterPattern) || policy.getPolicyNumber().toLowerCase().contains(filterPattern)) {
                            filteredList.add(policy);
                        }
                    }
                }
                results.values = new ArrayList<>(filteredList);
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Results from a filter that a newer getFilter call has replaced are dropped, so a
                // slow earlier search cannot overwrite a later one.
                if (adapter.filter != this) return;
                adapter.items.clear();
                // Filter publishes on the main thread, so the shown list is swapped and redrawn
                // there.
                adapter.items.addAll((ArrayList< PolicyModel>) filterResults.values);
                adapter.notifyDataSetChanged();
            }
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView policyHolderName;
            private TextView nextDueDate;
            private TextView lastPaidDate;
            private TextView status;
            private TextView policyNumber;
            private TextView time;
            SwipeLayout swipeLayout;
            ImageView delete;
            ImageView edit;


            public ViewHolder(View itemView) {
                super(itemView);
                swipeLayout = itemView.findViewById(R.id.swipe);
                policyHolderName = itemView.findViewById(R.id.policyHolderName);
                nextDueDate = itemView.findViewById(R.id.nextDueDate);
                lastPaidDate = itemView.findViewById(R.id.lastPaidDate);
                status = itemView.findViewById(R.id.status);
                delete = itemView.findViewById(R.id.delete);
                edit = itemView.findViewById(R.id.edit);
                policyNumber = itemView.findViewById(R.id.policyNumber);
                time = itemView.findViewById(R.id.time);
                // Tapping the row surface opens the detail screen with the policy at this row's
                // current position in the shown list.
                swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PolicyDetailActivity.class);
                        intent.putExtra("POLICY", items.get(getLayoutPosition()));
                        startActivity(intent);
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Delete ?");
                        alert.setMessage("Are you sure you want to delete this policy?");
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The database row is deleted by id first, and then the adapter
                                // drops the item from both lists. Both steps read the same layout
                                // position before anything is removed.
                                databaseHelper.deletePolicy(items.get(getLayoutPosition()).getId());
                                adapter.removePolicy(getLayoutPosition());
                                Toast.makeText(getActivity(), "Policy deleted Successfully.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                });
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor in edit mode for this policy; the list picks up the
                        // change when onResume reloads.
                        Intent intent = new Intent(getActivity(), CreatePolicyActivity.class);
                        intent.putExtra("POLICY",items.get(getLayoutPosition()));
                        intent.putExtra("EDIT_MODE",true);
                        startActivity(intent);
                    }
                });

            }
        }
    }

    /**
     * Loads and sorts on a worker thread, then delivers the result on the main thread in
     * onPostExecute. The single Integer argument is the sort code.
     */
    private class GetPolicyTask extends AsyncTask<Integer, Object, Object> {

        @Override
        protected Object doInBackground(Integer... params) {
            databaseHelper = DatabaseHelper.getInstance(getActivity());
            // An empty key loads every policy; otherwise the key goes to the helper's filtered
            // query.
            items = mParam1.length() == 0 ? databaseHelper.getPolicyList() : databaseHelper.getPolicyList(mParam1);
            sortList(params[0]);
            return null;
        }

        private void sortList(final Integer param) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            // One-element arrays let the anonymous comparator write to variables that it captures
            // as effectively final.
            final Date lhsDate[] = {null};
            final Date rhsDate[] = {null};
            Collections.sort(items, new Comparator<PolicyModel>() {
                @Override
                public int compare(PolicyModel lhs, PolicyModel rhs) {
                    int value = 0;
                    // Text keys compare ignoring case. An unknown code leaves value at 0, and
                    // Collections.sort is stable, so the database order is kept.
                    switch (param) {
                        case 1:
                            value = lhs.getPolicyHolderName().compareToIgnoreCase(rhs.getPolicyHolderName());
                            break;
                        case 2:
                            value = lhs.getNomineeName().compareToIgnoreCase(rhs.getNomineeName());
                            break;
                        case 3:
                            value = lhs.getAgentDetail().compareToIgnoreCase(rhs.getAgentDetail());
                            break;
                        // Example: amounts "200" and "1500" sort as 200 then 1500, whereas a text
                        // comparison would put "1500" first.
                        case 4:
                            // Amounts and sums assured are compared as numbers.
                            value = Double.compare(number(lhs.getAmount()), number(rhs.getAmount()));
                            break;
                        case 5:
                            value = Double.compare(number(lhs.getSumAssured()), number(rhs.getSumAssured()));
                            break;
                        case 6:
                            try {
                                lhsDate[0] = simpleDateFormat.parse(lhs.getPremiumDueDate());
                                rhsDate[0] = simpleDateFormat.parse(rhs.getPremiumDueDate());
                                value = lhsDate[0].compareTo(rhsDate[0]);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            try {
                                lhsDate[0] = simpleDateFormat.parse(lhs.getMaturityDate());
                                rhsDate[0] = simpleDateFormat.parse(rhs.getMaturityDate());
                                value = lhsDate[0].compareTo(rhsDate[0]);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    return value;
                }
            });
        }

        /** An empty or unreadable amount counts as 0. */
        private double number(String text) {
            try {
                // For example, "1500.50" gives 1500.5.
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread: it refreshes both adapter lists and the empty view, then
            // redraws every row.
            adapter.setPolicyList(items);
            adapter.notifyDataSetChanged();
        }

    }
}
