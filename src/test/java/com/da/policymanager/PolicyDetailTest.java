/*
 * Checks the policy detail screen and the add-transaction screen for one yearly vehicle policy,
 * P-700, which starts on 1 July 2024. The setup blanks its agent and sum assured and gives it two
 * image URIs whose content the shadow content resolver serves from a bundled drawable. Screens are
 * opened with the policy in the "POLICY" extra. addTransaction fills in the date and amount on a
 * new payment screen but leaves saving to each test.
 */
package com.da.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.da.policymanager.activities.AddTransactionActivity;
import com.da.policymanager.activities.PolicyDetailActivity;
import com.da.policymanager.models.PolicyModel;
import com.da.policymanager.models.TransactionModel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Policy detail, and adding and editing a transaction. */
public class PolicyDetailTest extends AppTest {

    private PolicyModel policy;

    @Before
    public void yearlyPolicyWithTwoImages() {
        policy = savePolicy("P-700", "Nisha", "2", "3", date(2024, Calendar.JULY, 1), date(2044, Calendar.JULY, 1));
        // Blank fields let the detail screen show its "Not Available" text.
        policy.setAgentDetail("");
        policy.setSumAssured("");
        policy.setImages("content://images/1, content://images/2");
        // The changes are saved so that screens reading the database see them too.
        db().updatePolicy(policy);
        // Each URI is made to answer with the ic_add drawable's bytes, so the detail screen has
        // two images to show.
        for (String image : policy.getImages().split(", ")) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Uri.parse(image),
                    () -> RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_add));
        }
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // Every screen gets the policy, including the edit case that also passes a transaction.
        intent.setClass(RuntimeEnvironment.getApplication(), screen).putExtra("POLICY", policy);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private Activity addTransaction(int year, int month, int day, String amount) {
        Activity activity = open(AddTransactionActivity.class, new Intent());
        activity.findViewById(R.id.pickDate).performClick();
        // The date goes through the picker because the screen checks it against the commencement
        // date and today.
        pickDate(year, month, day);
        ((EditText) activity.findViewById(R.id.amountPaid)).setText(amount);
        return activity;
    }

    @Test
    public void detailShowsEveryFieldImagesAndTransactions() {
        // This payment exists before the screen opens; the second one below is added while it is
        // open.
        pay(policy, date(2025, Calendar.JULY, 1), "900");
        ActivityController<PolicyDetailActivity> controller = Robolectric.buildActivity(PolicyDetailActivity.class,
                new Intent().putExtra("POLICY", policy)).setup();
        PolicyDetailActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        idle();
        assertEquals("P-700", activity.getSupportActionBar().getTitle());
        assertEquals("Nisha", text(root, R.id.policyHolderName));
        // Cycle "3" shows as Yearly and type "2" as Vehicle.
        assertEquals("Yearly", text(root, R.id.paymentCycle));
        assertEquals("Vehicle", text(root, R.id.policyType));
        assertEquals("Not Available", text(root, R.id.agentDetails));
        assertEquals("Not Available", text(root, R.id.sumAssured));
        // Two children, one for each image URI.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.RecyclerView)).getChildCount());

        pay(policy, date(2026, Calendar.JULY, 1), "950");
        // Pausing and resuming makes the screen reload, which picks up the payment added while it
        // was open; rows come in payment order.
        controller.pause().resume();
        RecyclerView transactions = activity.findViewById(R.id.transactions);
        assertEquals(Arrays.asList("900", "950"), rows(transactions, R.id.amountPaid));
        // Tapping a payment opens it for editing, passed whole under "TRANSACTION".
        transactions.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("900", ((TransactionModel) edit.getSerializableExtra("TRANSACTION")).getAmountPaid());
        assertTrue(edit.getBooleanExtra("EDIT_MODE", false));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_transaction, 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("P-700", ((PolicyModel) add.getSerializableExtra("POLICY")).getPolicyNumber());
    }

    @Test
    public void addingAPaymentSetsTheLastPaidDateAndNextDueDate() {
        Activity activity = addTransaction(2025, Calendar.JULY, 1, "900");
        activity.findViewById(R.id.save).performClick();
        idle();
        // A valid save closes the screen.
        assertTrue(activity.isFinishing());
        PolicyModel saved = db().getPolicyList().get(0);
        assertEquals(date(2025, Calendar.JULY, 1), saved.getLastTransactionDate());
        // With a yearly cycle, the premium is due one year after the 1 July 2025 payment.
        assertEquals(date(2026, Calendar.JULY, 1), saved.getPremiumDueDate());
        List<TransactionModel> transactions = db().getTransactionList(policy.getId());
        assertEquals(1, transactions.size());
        // With no mode picked, the payment is saved as cash.
        assertEquals("cash", transactions.get(0).getPaymentMode());

        activity = addTransaction(2025, Calendar.AUGUST, 1, "900");
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.cheque);
        // Choosing cheque shows the bank name and cheque number fields.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bankName).getVisibility());
        ((EditText) activity.findViewById(R.id.bankName)).setText("City Bank");
        ((EditText) activity.findViewById(R.id.chequeNumber)).setText("004512");
        activity.findViewById(R.id.save).performClick();
        idle();
        // Index 1 is the second payment, saved after the cash one.
        TransactionModel cheque = db().getTransactionList(policy.getId()).get(1);
        assertEquals("City Bank", cheque.getBankName());
        assertEquals("004512", cheque.getChequeNumber());
    }

    @Test
    public void paymentDatesMustLieBetweenCommencementAndToday() {
        // 30 June 2024 is one day before commencement, so the date is refused and the field stays
        // empty.
        Activity activity = addTransaction(2024, Calendar.JUNE, 30, "900");
        assertEquals("Can not add date before commencement date", snackbar(activity));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.dateOfPayment));
        // Tomorrow is taken from the clock, so this case does not depend on the date the test
        // runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        activity.findViewById(R.id.pickDate).performClick();
        pickDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        assertEquals("Can not add future date", snackbar(activity));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.dateOfPayment));

        activity = addTransaction(2025, Calendar.JULY, 1, "");
        activity.findViewById(R.id.save).performClick();
        // A valid date with an empty amount is refused, and nothing is saved.
        assertEquals("All field required.", snackbar(activity));
        assertEquals(0, db().getTransactionList(policy.getId()).size());
    }

    @Test
    public void editingAPaymentChangesItsRowOnly() {
        pay(policy, date(2025, Calendar.JULY, 1), "900");
        TransactionModel transaction = db().getTransactionList(policy.getId()).get(0);
        // EDIT_MODE together with a transaction turns the screen into an edit form filled in from
        // that transaction.
        AddTransactionActivity activity = (AddTransactionActivity) open(AddTransactionActivity.class,
                new Intent().putExtra("TRANSACTION", transaction).putExtra("EDIT_MODE", true));
        assertEquals("Edit Transaction", activity.getSupportActionBar().getTitle());
        assertEquals("900", text(activity.getWindow().getDecorView(), R.id.amountPaid));
        ((EditText) activity.findViewById(R.id.amountPaid)).setText("990");
        activity.findViewById(R.id.save).performClick();
        idle();
        List<TransactionModel> transactions = db().getTransactionList(policy.getId());
        // There is still one row: the edit updated the existing payment instead of adding a new
        // one.
        assertEquals(1, transactions.size());
        assertEquals("990", transactions.get(0).getAmountPaid());
    }
}
