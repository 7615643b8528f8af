/*
 * Tests CreatePolicyActivity under Robolectric by typing into its fields, picking dates, choosing
 * an image and saving, then reading the rows back through db(). The helpers pickDate, snackbar,
 * db, idle, date, text and savePolicy are inherited from AppTest. The first test leaves
 * companyName empty to see the save refused, then fills it and checks the stored values. The
 * second test opens a saved policy with the POLICY and EDIT_MODE extras and checks that saving
 * updates that row rather than adding one.
 */
package com.da.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.da.policymanager.activities.CreatePolicyActivity;
import com.da.policymanager.models.PolicyModel;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Creating and editing a policy. */
public class PolicyEditTest extends AppTest {

    /**
     * Casts the view with this id to EditText and replaces its text, so the id must name an
     * EditText in the activity's layout.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsAPolicyOnceEveryRequiredFieldIsGiven() {
        Activity activity = Robolectric.buildActivity(CreatePolicyActivity.class).setup().get();
        type(activity, R.id.policyNumber, "P-900");
        type(activity, R.id.policyHolderName, "Meera Iyer");
        type(activity, R.id.nomineeName, "Arjun Iyer");
        type(activity, R.id.premiumAmount, "1200");
        // pickDate follows each click, so each date goes to the field that was just clicked:
        // commencement 2024-04-05, then maturity twenty years later.
        activity.findViewById(R.id.commencementDate).performClick();
        pickDate(2024, Calendar.APRIL, 5);
        activity.findViewById(R.id.maturityDate).performClick();
        pickDate(2044, Calendar.APRIL, 5);
        ((Spinner) activity.findViewById(R.id.paymentCycle)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.policyType)).setSelection(1);
        // The click starts a chooser whose EXTRA_INTENT is the real picker, a GET_CONTENT request
        // for any image type.
        activity.findViewById(R.id.addImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri image = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // Makes the content resolver return ic_edit's bytes for this uri, so the activity can open
        // the picked image instead of failing on a uri that has no data behind it.
        shadowOf(activity.getContentResolver()).registerInputStream(image, activity.getResources().openRawResource(R.drawable.ic_edit));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));

        // Every field except companyName is filled at this point, so the save must be refused with
        // the snackbar and must write no row.
        activity.findViewById(R.id.save).performClick();
        assertEquals("All field required.", snackbar(activity));
        assertEquals(0, db().getPolicyList().size());

        type(activity, R.id.companyName, "Acme Life");
        activity.findViewById(R.id.save).performClick();
        // Lets pending work run before finishing and the stored row are checked.
        idle();
        assertTrue(activity.isFinishing());
        List<PolicyModel> saved = db().getPolicyList();
        assertEquals(1, saved.size());
        PolicyModel policy = saved.get(0);
        assertEquals("Meera Iyer", policy.getPolicyHolderName());
        assertEquals(date(2044, Calendar.APRIL, 5), policy.getMaturityDate());
        // Spinners are stored as their selected position in string form: setSelection(2) gives "2"
        // and setSelection(1) gives "1".
        assertEquals("2", policy.getPaymentCycle());
        assertEquals("1", policy.getPolicyType());
        assertEquals("content://com.android.providers.media.documents/document/image%3A7", policy.getImages());
        // The agent field is never typed into, so it is expected as an empty string rather than
        // null.
        assertEquals("", policy.getAgentDetail());
        // No premium due date is picked, and the saved one is expected to equal the commencement
        // date.
        assertEquals(date(2024, Calendar.APRIL, 5), policy.getPremiumDueDate());
    }

    @Test
    public void editingUpdatesTheSameRow() {
        // The "3" here is what the policy type spinner position and the saved policy type are
        // later checked against.
        PolicyModel policy = savePolicy("P-901", "Kiran", "3", "1", date(2024, Calendar.MAY, 1), date(2034, Calendar.MAY, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePolicyActivity.class)
                .putExtra("POLICY", policy).putExtra("EDIT_MODE", true);
        CreatePolicyActivity activity = Robolectric.buildActivity(CreatePolicyActivity.class, intent).setup().get();
        // EDIT_MODE changes the title and the save button's label.
        assertEquals("Edit Policy", activity.getSupportActionBar().getTitle());
        assertEquals("Update", text(activity.getWindow().getDecorView(), R.id.save));
        assertEquals(3, ((Spinner) activity.findViewById(R.id.policyType)).getSelectedItemPosition());
        assertEquals("Kiran", text(activity.getWindow().getDecorView(), R.id.policyHolderName));

        type(activity, R.id.policyHolderName, "Kiran Rao");
        activity.findViewById(R.id.save).performClick();
        idle();
        List<PolicyModel> saved = db().getPolicyList();
        assertEquals(1, saved.size());
        // The matching id and a list size of 1 together show that the row was updated and not
        // inserted again.
        assertEquals(policy.getId(), saved.get(0).getId());
        assertEquals("Kiran Rao", saved.get(0).getPolicyHolderName());
        // Only the name was retyped, so the policy type must survive the update unchanged.
        assertEquals("3", saved.get(0).getPolicyType());
    }
}
