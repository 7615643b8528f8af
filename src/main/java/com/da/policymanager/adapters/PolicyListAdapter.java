/*
 * Backs a RecyclerView of insurance policies that has swipe-to-reveal delete and edit buttons,
 * sticky month headers and a text filter. It keeps two lists. The first is items, which is what is
 * shown and what every adapter position indexes. The second is temp, the full list that filters
 * search. A PolicyFilter copies temp, matches holder names and policy numbers on a worker thread,
 * then replaces items and redraws. Row taps report the tapped view and layout position to the
 * OnItemClickListener, and due dates are parsed with DATE_FORMAT both for the row text and for
 * grouping rows under a month header.
 */
package com.da.policymanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.da.policymanager.R;
import com.da.policymanager.models.PolicyModel;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PolicyListAdapter extends RecyclerSwipeAdapter<PolicyListAdapter.ViewHolder> implements Filterable, StickyRecyclerHeadersAdapter<PolicyListAdapter.ViewHeaderHolder> {


    OnItemClickListener listener;
    /**
     * Pattern for stored policy dates, with a literal comma and space, so "Mon, Jan 05, 2020"
     * parses while a date without the weekday part fails with ParseException.
     */
    public static final String DATE_FORMAT = "EE', 'MMM' 'dd', 'yyyy";
    /**
     * The rows shown now, possibly filtered; every position passed to this adapter indexes this
     * list.
     */
    List<PolicyModel> items = new ArrayList<>();
    /**
     * Every policy, unfiltered; each filter searches a copy of it, and addData and removePolicy
     * change it together with items.
     */
    List<PolicyModel> temp = new ArrayList<>();

    private Context context;
    /**
     * The filter from the latest getFilter call, which publishResults compares itself against.
     */
    private Filter filter;
    private final int[] cycleMonths;
    private int cycle = 3;

    /**
     * Both lists start as separate copies of the given list, so later changes to the caller's list
     * don't reach the adapter.
     */
    public PolicyListAdapter(Context context, OnItemClickListener listener, List<PolicyModel> items) {
        this.context = context;
        this.listener = listener;
        this.items.addAll(items);
        cycleMonths = context.getResources().getIntArray(R.array.payment_cycle_int);
        temp.addAll(items);
    }

    /**
     * Replaces both lists with the given policies, which also discards any filtered view; it sends
     * no change notification itself.
     */
    public void setPolicyList(List<PolicyModel> items) {
        this.items.clear();
        this.items.addAll(items);
        this.temp.clear();
        this.temp.addAll(items);
    }

    @Override
    public Filter getFilter() {
        // Each call snapshots temp as it is now, so policies added or removed later reach a filter
        // only after getFilter is called again. Each filter runs on its own thread, so only the
        // latest one publishes.
        return filter = new PolicyFilter(this, temp);
    }

    /**
     * Static, so it reaches the adapter only through the reference it is given; it matches
     * case-insensitively on holder name or policy number.
     */
    private static class PolicyFilter extends Filter {

        private final PolicyListAdapter adapter;

        private final List<PolicyModel> originalList;

        private final List<PolicyModel> filteredList;

        private PolicyFilter(PolicyListAdapter adapter, List<PolicyModel> filteredList) {
            super();
            this.adapter = adapter;
            this.originalList = new LinkedList<>(filteredList);
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // filteredList is reused across runs, so it is emptied first.
            filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint keeps every policy in the snapshot, which restores the
            // unfiltered list.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // Only the constraint is trimmed and lower-cased, so "  A12 " and "a12" both match
                // a policy number "xa123".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final PolicyModel policy : originalList) {
                    // Either field matching is enough, and a policy is added once even when both
                    // match.
                    if (policy.getPolicyHolderName().toLowerCase().contains(filterPattern) || policy.getPolicyNumber().toLowerCase().contains(filterPattern)) {
                        filteredList.add(policy);
                    }
                }
            }
            // A copy, so the next run can't change the list while publishResults reads it.
            results.values = new ArrayList<>(filteredList);
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A result from any filter other than the one returned by the latest getFilter is
            // dropped, so an older, slower run can't overwrite a newer result.
            if (adapter.filter != this) return;
            adapter.items.clear();
            // publishResults runs on the main thread, so items changes there together with the
            // redraw.
            adapter.items.addAll((ArrayList<PolicyModel>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row's SwipeLayout carries this id, which the swipe library uses to find it in the
        // row.
        return R.id.swipe;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_policy, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Inserts at the same index in both lists and animates only that one row.
     */
    public void addData(PolicyModel policy, int position) {
        items.add(position, policy);
        temp.add(position, policy);
        notifyItemInserted(position);
    }

    /**
     * position is in the shown list, which may be filtered, so the same policy is removed from
     * the full list. Open swipe rows are closed so no row moving into this slot keeps the open
     * state.
     */
    public void removePolicy(int position) {
        // temp.remove drops the first entry equal to the removed policy, so with duplicates the
        // earliest one goes.
        PolicyModel removed = items.remove(position);
        temp.remove(removed);
        notifyItemRemoved(position);
        mItemManger.closeAllItems();
    }

    /**
     * The policy shown at position, which may be in a filtered list.
     */
    public PolicyModel getPolicy(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each field is shown with a text label, so an amount of 5000 reads "Premium Amount:
        // 5000/-".
        holder.policyNumber.setText("Policy Number: " + items.get(position).getPolicyNumber());
        holder.policyHolderName.setText("Policy Holder Name: " + items.get(position).getPolicyHolderName());
        holder.policyCompanyName.setText("Company Name: " + items.get(position).getCompanyName());
        holder.policyNomineeName.setText("Nominee Name: " + items.get(position).getNomineeName());
        holder.premiumAmount.setText("Premium Amount: " + items.get(position).getAmount() + "/-");

        // Parsing uses the US locale, so English day and month abbreviations match whatever the
        // device language is.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            Date dateMaturity = df.parse(items.get(position).getMaturityDate());
            Date dateDue = df.parse(items.get(position).getPremiumDueDate());
            // A due date after maturity means no premium is left to pay, so the row shows "No Due
            // Date" instead of the date. If either date fails to parse, the row shows the stored
            // text.
            if (dateDue.after(dateMaturity)) {
                holder.premiumDueDate.setText("Premium Due Date: No Due Date");
            } else {
                holder.premiumDueDate.setText("Premium Due Date: " + items.get(position).getPremiumDueDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            holder.premiumDueDate.setText("Premium Due Date: " + items.get(position).getPremiumDueDate());
        }
        // Hands the row to the swipe library's item manager so that its open or closed state
        // follows this position.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public long getHeaderId(int i) {
        // The header id comes from the due date of the row at this position.
        String dateString = items.get(i).getPremiumDueDate();

        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        long time = -1;
        try {
            Date date = df.parse(dateString);
            // getMonth gives 0 for January through 11 for December, so a row due "Fri, Mar 05,
            // 2021" gets id 2, the same as a row due in March of any other year; an unparsable
            // date keeps -1.
            time = date.getMonth();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public ViewHeaderHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_header, viewGroup, false);
        return new ViewHeaderHolder(v);

    }

    @Override
    public void onBindHeaderViewHolder(ViewHeaderHolder holder, int position) {
        // Shows the full month name of the due date, so "Fri, Mar 05, 2021" becomes "March"; on a
        // parse failure the header text is left as it was.
        String dateString = items.get(position).getPremiumDueDate();
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);

        try {
            Date date = df.parse(dateString);
            SimpleDateFormat df1 = new SimpleDateFormat("MMMM", Locale.US);
            holder.time.setText(df1.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown, possibly filtered rows, not the full list.
        return items.size();
    }

    public class ViewHeaderHolder extends RecyclerView.ViewHolder {
        public TextView time;

        /**
         * Binds the month label that onBindHeaderViewHolder fills.
         */
        public ViewHeaderHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        TextView policyNumber;
        TextView policyHolderName;
        TextView policyCompanyName;
        TextView policyNomineeName;
        TextView premiumAmount;
        TextView premiumDueDate;
        ImageView delete;
        ImageView edit;

        /**
         * Looks up each child view once; the click listeners report getLayoutPosition, which is
         * the row's index in items as currently laid out.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            policyNumber = itemView.findViewById(R.id.policyNumber);
            policyHolderName = itemView.findViewById(R.id.policyHolderName);
            policyCompanyName = itemView.findViewById(R.id.companyName);
            policyNomineeName = itemView.findViewById(R.id.nomineeName);
            delete = itemView.findViewById(R.id.delete);
            edit = itemView.findViewById(R.id.edit);
            premiumAmount = itemView.findViewById(R.id.premiumAmount);
            premiumDueDate = itemView.findViewById(R.id.premiumDueDate);
            swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The surface passes its own view, so the listener can tell a plain row tap
                    // from a delete or edit tap by the view it gets.
                    listener.onClickItem(v, getLayoutPosition());
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickItem(delete, getLayoutPosition());
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickItem(edit, getLayoutPosition());
                }
            });

        }
    }

    /**
     * Receives the tapped view and its layout position, which getPolicy turns into the policy.
     */
    public interface OnItemClickListener {
        void onClickItem(View v, int position);

        void onLongClickItem(View v, int position);

    }

}
