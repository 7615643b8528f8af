package com.da.policymanager.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.da.policymanager.R;
import com.da.policymanager.adapters.PolicyListAdapter;
import com.da.policymanager.constants.Constants;
import com.da.policymanager.database.DatabaseHelper;
import com.da.policymanager.fragments.AllPolicyFragment;
import com.da.policymanager.models.PolicyModel;
import com.da.policymanager.utils.Preferences;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The launcher: the home list of policies under sticky month headers of their premium due date,
 * and a drawer that shows AllPolicyFragment for all policies or for one policy type.
 */
public class HomeActivity extends AppCompatActivity implements PolicyListAdapter.OnItemClickListener,
        NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener {

    private DrawerLayout drawer;
    private RecyclerView recyclerView;
    private PolicyListAdapter adapter;
    private StickyRecyclerHeadersDecoration headersDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences pref = new Preferences(this);
        if (!pref.getBoolean(Constants.IS_REGISTERED) && !pref.getBoolean(Constants.IS_VERIFIED)) {
            startActivity(new Intent(this, AuthenticationActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // One item for each policy type; its id is the type's index plus Menu.FIRST.
        String policyTypes[] = getResources().getStringArray(R.array.policy_type);
        Menu navigation = navigationView.getMenu();
        for (int i = 0; i < policyTypes.length; i++) {
            navigation.add(R.id.nav_group, Menu.FIRST + i, Menu.NONE, policyTypes[i]);
        }
        navigation.setGroupCheckable(R.id.nav_group, true, true);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PolicyListAdapter(this, this, new ArrayList<PolicyModel>());
        recyclerView.setAdapter(adapter);
        headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        // A restored AllPolicyFragment is shown in place of the home list.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) recyclerView.setVisibility(View.GONE);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                headersDecoration.invalidateHeaders();
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CreatePolicyActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GetPolicyTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // AllPolicyFragment, while shown, sets its own listener after this one.
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sort entries act in AllPolicyFragment only.
        menu.setGroupVisible(R.id.group_sort, getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (item.getItemId() == R.id.nav_home) {
            if (fragment != null) getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            recyclerView.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("Home");
            new GetPolicyTask().execute();
        } else {
            fragment = item.getItemId() == R.id.nav_all
                    ? AllPolicyFragment.newInstance("", "All Policies")
                    : AllPolicyFragment.newInstance(String.valueOf(item.getItemId() - Menu.FIRST), item.getTitle().toString());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            recyclerView.setVisibility(View.GONE);
        }
        supportInvalidateOptionsMenu();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onClickItem(View v, final int position) {
        final PolicyModel policy = adapter.getPolicy(position);
        if (v.getId() == R.id.delete) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Delete ?");
            alert.setMessage("Are you sure you want to delete this policy?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseHelper.getInstance(HomeActivity.this).deletePolicy(policy.getId());
                    adapter.removePolicy(position);
                    Toast.makeText(HomeActivity.this, "Policy deleted Successfully.", Toast.LENGTH_SHORT).show();
                }
            });
            alert.setNegativeButton("No", null);
            alert.show();
        } else if (v.getId() == R.id.edit) {
            Intent intent = new Intent(this, CreatePolicyActivity.class);
            intent.putExtra("POLICY", policy);
            intent.putExtra("EDIT_MODE", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PolicyDetailActivity.class);
            intent.putExtra("POLICY", policy);
            startActivity(intent);
        }
    }

    @Override
    public void onLongClickItem(View v, int position) {
    }

    /**
     * Loads every policy in premium due date order into the home list.
     */
    private class GetPolicyTask extends AsyncTask<Object, Object, List<PolicyModel>> {

        @Override
        protected List<PolicyModel> doInBackground(Object... params) {
            List<PolicyModel> items = DatabaseHelper.getInstance(HomeActivity.this).getPolicyList();
            final SimpleDateFormat format = new SimpleDateFormat(PolicyListAdapter.DATE_FORMAT, Locale.US);
            Collections.sort(items, new Comparator<PolicyModel>() {
                @Override
                public int compare(PolicyModel lhs, PolicyModel rhs) {
                    try {
                        return format.parse(lhs.getPremiumDueDate()).compareTo(format.parse(rhs.getPremiumDueDate()));
                    } catch (ParseException e) {
                        return 0;
                    }
                }
            });
            return items;
        }

        @Override
        protected void onPostExecute(List<PolicyModel> items) {
            super.onPostExecute(items);
            adapter.setPolicyList(items);
            adapter.notifyDataSetChanged();
        }
    }
}
