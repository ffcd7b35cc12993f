/*
 * Lets the user report either a post or a comment. The launching extras carry FeedID or CommentID,
 * and whichever is non-zero picks the visible layout and the list of fixed reasons in the spinner.
 * The spinner listener keeps the chosen text in selectedReason. Tapping the floating button sends
 * that reason plus the free-text field to PostsAPI, through insertNewReportPost for a post or
 * insertNewReport for a comment. On success the server's message is toasted and MainActivity
 * replaces this screen; on failure the button comes back and a snackbar reports a server error.
 */
package com.zalnerix.socialnetwork.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.PostsAPI;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.helpers.M;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {

    private Spinner SpinnerReport;
    private LinearLayout PostLayout;
    private LinearLayout CommentLayout;
    private TextInputLayout OtherReason;
    /**
     * Holds the spinner's current entry text exactly as displayed; this string is what gets sent
     * to the server as the reason.
     */
    private String selectedReason;
    private String otherReasonText;
    /**
     * 0 marks a target kind as absent; onCreate prefers FeedID when both are set, while onClick
     * sends a report only when exactly one of the two is non-zero.
     */
    private int CommentID;
    private int FeedID;

    private Snackbar snackbar;
    private Toolbar toolbar;
    private ProgressBar mProgress;

    private FloatingActionButton floatingActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // getExtras returns null when the Intent has no extras, and both IDs then keep their
        // default 0.
        if (getIntent().getExtras() != null) {
            CommentID = getIntent().getExtras().getInt("CommentID");
            FeedID = getIntent().getExtras().getInt("FeedID");
        }
        // All four setup calls must run before the branch below, which uses PostLayout,
        // CommentLayout and SpinnerReport.
        setupProgressBar();
        setupToolbar();
        initializeView();
        setupSnackBar();
        // FeedID is checked first; if both IDs are 0, neither layout is toggled and the spinner
        // gets no adapter, so selectedReason stays null.
        if (FeedID != 0) {
            PostLayout.setVisibility(View.VISIBLE);
            CommentLayout.setVisibility(View.GONE);
            populateSpinnerReasonFeed();
        } else if (CommentID != 0) {
            CommentLayout.setVisibility(View.VISIBLE);
            PostLayout.setVisibility(View.GONE);
            populateSpinnerReasonComment();
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar installed it on
        // the line before.
        getSupportActionBar().setTitle(R.string.title_Report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    public void setupSnackBar() {
        // Built once and reused by both failure callbacks; it carries no action, only the
        // server-error text, recoloured below.
        snackbar = Snackbar.make(findViewById(R.id.ParentLayoutNewReport), getString(R.string.ServerError), Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.BLUE);
        View snackbarView = snackbar.getView();
        // snackbar_text is the support library's id for the message view inside the snackbar, the
        // only way to reach its text colour here.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#FF5252"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the form, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeView() {
        PostLayout = (LinearLayout) findViewById(R.id.PostLayout);
        CommentLayout = (LinearLayout) findViewById(R.id.CommentLayout);
        SpinnerReport = (Spinner) findViewById(R.id.Reason);
        OtherReason = (TextInputLayout) findViewById(R.id.OtherReasonWrapper);
        // The listener is attached before any adapter is set, so the selection the spinner makes
        // when its adapter arrives normally fills selectedReason with the first entry without user
        // action.
        SpinnerReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String Reason = parent.getItemAtPosition(position).toString();
                ReasonSelectedItem(Reason);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        floatingActionButton = (FloatingActionButton) findViewById(R.id.InsertBtn);
        // Shown here and hidden while a request runs, so the report cannot be sent twice at once.
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(this);


    }

    /**
     * All five entries, including "other reason", are sent as plain text; the OtherReason field is
     * sent with every report, whichever entry is chosen.
     */
    private void populateSpinnerReasonFeed() {
        List<String> reasons = new ArrayList<String>();
        reasons.add("I don't like this post");
        reasons.add("This post is spam or a scam");
        reasons.add("This post puts people at risk");
        reasons.add("This post shouldn't be on  " + getString(R.string.app_name));
        reasons.add("other reason");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasons);
        SpinnerReport.setAdapter(dataAdapter);
    }

    /**
     * Same five-entry shape as the post list, worded for a comment.
     */
    private void populateSpinnerReasonComment() {
        List<String> reasons = new ArrayList<String>();
        reasons.add("I don't like this comment");
        reasons.add("This comment is spam or a scam");
        reasons.add("This comment puts people at risk");
        reasons.add("This comment shouldn't be on  " + getString(R.string.app_name));
        reasons.add("other reason");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasons);
        SpinnerReport.setAdapter(dataAdapter);
    }

    /**
     * Receives the adapter item's toString, which for this String adapter is the entry text
     * itself.
     */
    public void ReasonSelectedItem(String Reason) {
        selectedReason = Reason;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.InsertBtn) {
            // Only leading and trailing spaces are dropped, for example "  spam  " becomes "spam".
            otherReasonText = OtherReason.getEditText().getText().toString().trim();
            mProgress.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.GONE);
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, M.getToken(this), "https://app-backend.example/Backend/");
            // The comment route needs FeedID to be 0 and the post route needs CommentID to be 0,
            // so the endpoint always matches the layout onCreate showed.
            if (CommentID != 0 && FeedID == 0) {
                postsAPI.insertNewReport(CommentID, selectedReason, otherReasonText, new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {
                        // Calling finish before startActivity leaves the report form off the stack
                        // under the new MainActivity.
                        mProgress.setVisibility(View.GONE);
                        M.Toast(ReportActivity.this, responseModel.getMessage());
                        finish();
                        Intent intent = new Intent(ReportActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Restores the button so the user can resend; the spinner and text field
                        // keep their values.
                        mProgress.setVisibility(View.GONE);
                        floatingActionButton.setVisibility(View.VISIBLE);
                        snackbar.show();
                    }
                });
            } else if (CommentID == 0 && FeedID != 0) {
                postsAPI.insertNewReportPost(FeedID, selectedReason, otherReasonText, new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {
                        mProgress.setVisibility(View.GONE);
                        M.Toast(ReportActivity.this, responseModel.getMessage());
                        finish();
                        Intent intent = new Intent(ReportActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgress.setVisibility(View.GONE);
                        floatingActionButton.setVisibility(View.VISIBLE);
                        snackbar.show();
                    }
                });
            }

        }
    }
}
