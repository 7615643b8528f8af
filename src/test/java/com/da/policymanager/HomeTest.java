/*
 * Drives HomeActivity over three saved policies to check the home list, the all-policies and
 * per-type lists, search, sorting, deletion and how the premium due date moves. The setup saves
 * P-100, P-200 and P-300 with different holders, types, cycles and commencement dates, then
 * launches the activity on the home list. The screen is 1600dp tall so that every row is laid out
 * and can be read by rows(). Search goes through the toolbar SearchView and waits for the list's
 * count to change; screens are switched through the navigation drawer menu.
 */
package com.da.policymanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.da.policymanager.activities.CreatePolicyActivity;
import com.da.policymanager.activities.HomeActivity;
import com.da.policymanager.activities.PolicyDetailActivity;
import com.da.policymanager.models.PolicyModel;
import com.daimajia.swipe.SwipeLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home list, all policies, one policy type, and the premium due date rule. */
@Config(qualifiers = "h1600dp")
public class HomeTest extends AppTest {

    private HomeActivity home;
    /**
     * The home list has the id recyclerView, while the all-policies and type lists use
     * RecyclerView, which differs only in case.
     */
    private RecyclerView list;

    @Before
    public void launchWithThreePolicies() {
        registered();
        // With no payment the due date is the commencement date, so the home list orders P-200
        // (January), P-100 (March), P-300 (June).
        savePolicy("P-100", "Asha Rao", "0", "3", date(2025, Calendar.MARCH, 10), date(2040, Calendar.MARCH, 10));
        savePolicy("P-200", "Vikram Shah", "1", "0", date(2025, Calendar.JANUARY, 15), date(2040, Calendar.JANUARY, 15));
        savePolicy("P-300", "Asha Mehta", "0", "1", date(2025, Calendar.JUNE, 20), date(2040, Calendar.JUNE, 20));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.recyclerView);
    }

    private Menu menu() {
        idle();
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private void search(String query) throws InterruptedException {
        // Searches whichever list is showing: the home list while it is visible, otherwise the
        // all-policies one.
        final RecyclerView shown = list.getVisibility() == View.VISIBLE ? list : (RecyclerView) home.findViewById(R.id.RecyclerView);
        final int before = shown.getAdapter().getItemCount();
        ((SearchView) menu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Filtering finishes on another thread, so the test waits until the count differs from
        // before. A query that leaves the count unchanged simply waits out idleUntil's limit.
        idleUntil(() -> shown.getAdapter().getItemCount() != before);
    }

    private void navigate(int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private void clickInRow(int position, int id) {
        list.getChildAt(position).findViewById(id).performClick();
    }

    @Test
    public void homeListsPoliciesUnderMonthHeadersAndOpensThem() throws Exception {
        // Rows are ordered by due date and grouped under month headers, so positions 0 and 1 carry
        // January and March.
        assertEquals(asList("Policy Number: P-200", "Policy Number: P-100", "Policy Number: P-300"), rows(list, R.id.policyNumber));
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        assertEquals("January", ((TextView) headers.getHeaderView(list, 0)).getText());
        assertEquals("March", ((TextView) headers.getHeaderView(list, 1)).getText());
        // Name sorting is hidden on the home list but shown on the type lists.
        assertFalse(menu().findItem(R.id.action_sort_name).isVisible());

        // "asha" matches Asha Rao and Asha Mehta by holder name.
        search("asha");
        assertEquals(asList("Policy Number: P-100", "Policy Number: P-300"), rows(list, R.id.policyNumber));

        ((SwipeLayout) list.getChildAt(1)).getSurfaceView().performClick();
        // Tapping row 1's surface, under its swipe layout, opened the detail screen for P-300. The
        // edit button below opens the create screen in edit mode.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(PolicyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P-300", ((PolicyModel) detail.getSerializableExtra("POLICY")).getPolicyNumber());
        clickInRow(0, R.id.edit);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(CreatePolicyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("P-100", ((PolicyModel) edit.getSerializableExtra("POLICY")).getPolicyNumber());
        assertTrue(edit.getBooleanExtra("EDIT_MODE", false));
        home.findViewById(R.id.fab).performClick();
        assertEquals(CreatePolicyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingDuringASearchKeepsTheOtherPolicies() throws Exception {
        search("asha");
        // Row 1 of the search result is P-300.
        clickInRow(1, R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this policy?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(asList("Policy Number: P-100"), rows(list, R.id.policyNumber));
        // Only P-300 left the database, and clearing the search must not bring it back.
        assertEquals(2, db().getPolicyList().size());

        search("");
        assertEquals(asList("Policy Number: P-200", "Policy Number: P-100"), rows(list, R.id.policyNumber));
    }

    @Test
    public void allPoliciesListsSearchesAndSorts() throws Exception {
        PolicyModel large = find("P-300");
        large.setAmount("1200");
        // An amount of 1200 shows whether the amount sort is numeric: as text, "1200" would come
        // before "500".
        db().updatePolicy(large);
        navigate(R.id.nav_all);
        RecyclerView all = home.findViewById(R.id.RecyclerView);
        assertEquals("All Policies", home.getSupportActionBar().getTitle());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(asList("P-200", "P-100", "P-300"), rows(all, R.id.policyNumber));
        assertEquals(date(2025, Calendar.JANUARY, 15), rows(all, R.id.nextDueDate).get(0));

        menu().performIdentifierAction(R.id.action_sort_name, 0);
        // By holder name: Asha Mehta, Asha Rao, Vikram Shah.
        assertEquals(asList("P-300", "P-100", "P-200"), rows(all, R.id.policyNumber));
        menu().performIdentifierAction(R.id.action_sort_maturity_date, 0);
        assertEquals(asList("P-200", "P-100", "P-300"), rows(all, R.id.policyNumber));
        menu().performIdentifierAction(R.id.action_sort_amount, 0);
        // By amount the values are 500, 500 and 1200; for the tie the test expects P-100 before
        // P-200.
        assertEquals(asList("P-100", "P-200", "P-300"), rows(all, R.id.policyNumber));

        search("vik");
        assertEquals(asList("P-200"), rows(all, R.id.policyNumber));
        all.getChildAt(0).findViewById(R.id.edit).performClick();
        assertEquals(CreatePolicyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreadableDateLeavesTheSortWorking() {
        // A commencement date that cannot be parsed must not break sorting, and it appears
        // unchanged in the due date column.
        savePolicy("P-600", "Xena", "0", "0", "unknown", date(2040, Calendar.MARCH, 10));
        navigate(R.id.nav_all);
        assertTrue(rows(home.findViewById(R.id.RecyclerView), R.id.nextDueDate).contains("unknown"));
    }

    @Test
    public void aPolicyTypeShowsOnlyItsPolicies() {
        // Menu.FIRST + 1 is expected to be Health, the type of P-200, whose code is "1".
        navigate(Menu.FIRST + 1);
        assertEquals("Health", home.getSupportActionBar().getTitle());
        assertEquals(asList("P-200"), rows(home.findViewById(R.id.RecyclerView), R.id.policyNumber));
        assertTrue(menu().findItem(R.id.action_sort_name).isVisible());

        // No setup policy has the type at Menu.FIRST + 4, so the empty view shows.
        navigate(Menu.FIRST + 4);
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
        navigate(R.id.nav_home);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void premiumIsDueOneCycleAfterTheLastPaymentUntilMaturity() {
        // P-400 pays yearly ("3") and P-500 uses the unknown cycle code "9". Before any payment,
        // P-400 is due on its commencement date.
        PolicyModel yearly = savePolicy("P-400", "Zoya", "2", "3", date(2024, Calendar.MARCH, 10), date(2026, Calendar.JUNE, 1));
        PolicyModel unknown = savePolicy("P-500", "Yusuf", "2", "9", date(2024, Calendar.MARCH, 10), date(2030, Calendar.JUNE, 1));
        assertEquals(date(2024, Calendar.MARCH, 10), find("P-400").getPremiumDueDate());

        pay(yearly, date(2025, Calendar.MARCH, 10), "500");
        // One year after the payment of 10 March 2025.
        assertEquals(date(2026, Calendar.MARCH, 10), find("P-400").getPremiumDueDate());
        assertEquals(date(2025, Calendar.MARCH, 10), find("P-400").getLastTransactionDate());
        pay(unknown, date(2025, Calendar.MARCH, 10), "500");
        assertEquals("an unknown cycle counts as monthly", date(2025, Calendar.APRIL, 10), find("P-500").getPremiumDueDate());

        // The next due date would be 10 March 2027, after the maturity of 1 June 2026, so there is
        // no due date. The activity is rebuilt so that its list reads the new state.
        pay(yearly, date(2026, Calendar.MARCH, 10), "500");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.recyclerView);
        List<String> due = rows(list, R.id.premiumDueDate);
        assertEquals("Premium Due Date: No Due Date", due.get(due.size() - 1));
    }

    private static PolicyModel find(String number) {
        // Reads a fresh copy from the database, so the due and last-payment dates reflect the
        // latest payments. Fails with the policy number when it is missing.
        for (PolicyModel policy : db().getPolicyList()) if (policy.getPolicyNumber().equals(number)) return policy;
        throw new AssertionError(number);
    }
}
