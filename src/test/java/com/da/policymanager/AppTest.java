/*
 * Base class for the app's Robolectric tests: it sets up shared state around each test and offers
 * helpers that write data straight to the database and read screens. Before each test the
 * AsyncTask executor is swapped for one that runs tasks inline. After each test the DatabaseHelper
 * singleton is cleared, so the next test starts with a new database. Policies and payments are
 * created with savePolicy and pay. Screens are read with rows, text and snackbar, which idle first
 * so that posted work has shown up.
 */
package com.da.policymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.da.policymanager.database.DatabaseHelper;
import com.da.policymanager.models.PolicyModel;
import com.da.policymanager.models.TransactionModel;
import com.da.policymanager.utils.Preferences;

import com.da.policymanager.fragments.AllPolicyFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's AsyncTasks inline and gives each test a new database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void runTasksInline() {
        // Runs the background work of AsyncTasks on the test thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void forgetDatabase() throws Exception {
        // Clearing the static field by reflection makes getInstance build a new helper on the next
        // test's application. Without it, the helper from a finished test would be reused.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void registered() {
        new Preferences(RuntimeEnvironment.getApplication()).putBoolean("is_register", true);
    }

    protected static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Saves a policy with a fixed company, an amount of 500 and a sum assured of 100000. It then
     * stores the new row id on the model, which pay() needs to link payments.
     */
    protected static PolicyModel savePolicy(String number, String holder, String type, String cycle,
                                            String commencement, String maturity) {
        PolicyModel policy = new PolicyModel();
        policy.setPolicyNumber(number);
        policy.setCompanyName("Acme");
        policy.setPolicyHolderName(holder);
        policy.setNomineeName("Nominee " + holder);
        policy.setAgentDetail("Agent " + holder);
        policy.setAmount("500");
        policy.setSumAssured("100000");
        policy.setPolicyType(type);
        policy.setPaymentCycle(cycle);
        policy.setCommencementDate(commencement);
        policy.setMaturityDate(maturity);
        policy.setId(db().savePolicy(policy));
        return policy;
    }

    protected static void pay(PolicyModel policy, String date, String amount) {
        TransactionModel transaction = new TransactionModel();
        transaction.setPolicyNumber(policy.getPolicyNumber());
        transaction.setDateOfPayment(date);
        transaction.setAmountPaid(amount);
        transaction.setPaymentMode("cash");
        // The transaction is saved first because its new id is what the mapper row links to the
        // policy's id.
        db().saveMapperTable(db().saveTransaction(transaction), policy.getId());
    }

    /** Lets posted work and short animations run, less than a Snackbar lasts. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up quietly after 200 rounds of at least 10 ms each, about two seconds, so a
        // condition that never holds lets the test go on to its own assertions.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the Snackbar now shown, or null. */
    protected static String snackbar(Activity activity) {
        idle();
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        // When several Snackbar texts are in the window, this returns the last one met in the
        // depth-first walk.
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, int id, List<TextView> found) {
        if (view.getId() == id) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Picks a date in the date picker dialog that is showing. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, as in Calendar. Pressing the positive button is what hands the
        // date to the screen.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of view id in each row that the list shows. */
    protected static List<String> rows(View list, int id) {
        idle();
        List<String> texts = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children, so rows off screen are not read.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) texts.add(text(((ViewGroup) list).getChildAt(i), id));
        return texts;
    }

    /** A date as the app stores it. */
    protected static String date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month is 0-based, so date(2025, Calendar.MARCH, 10) is the tenth of March.
        calendar.set(year, month, day);
        return new SimpleDateFormat(AllPolicyFragment.DATE_FORMAT, Locale.US).format(calendar.getTime());
    }
}
