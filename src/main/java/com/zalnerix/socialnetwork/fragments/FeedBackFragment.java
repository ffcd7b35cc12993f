/*
 * Lets the user send a star rating with a written message. On creation it fetches the user's
 * profile through UsersAPI.getUserInfo to prefill the name field. On submit it checks the message
 * length and sends the name, rating and message through UsersAPI.setRating, then shows the
 * server's reply as a toast. While either request runs, the spinner is shown and the submit button
 * hidden, and the callbacks restore both.
 */
package com.zalnerix.socialnetwork.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.LoginModel;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.M;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedBackFragment extends Fragment implements View.OnClickListener {

    public View mView;
    private ProgressBar mProgress;
    private RatingBar ratingBar;
    private String UserName;
    private Button submitBtn;
    private TextInputLayout CommentWrapper;
    private String Message;
    private String RatingValue;
    private TextInputLayout UserNameWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_feed_back, container, false);

        // Views must be bound before getUser, which toggles mProgress and submitBtn and fills
        // UserNameWrapper.
        initializeView();
        setupProgressBar();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_feed_back);
        getUser();

        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mProgress.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#FF5252"),
                        PorterDuff.Mode.SRC_IN);
    }

    public void initializeView() {
        ratingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
        submitBtn = (Button) mView.findViewById(R.id.submitBtn);
        submitBtn.setVisibility(View.VISIBLE);
        UserNameWrapper = (TextInputLayout) mView.findViewById(R.id.UserNameWrapper);
        CommentWrapper = (TextInputLayout) mView.findViewById(R.id.CommentWrapper);
        submitBtn.setOnClickListener(this);

    }

    private void getUser() {
        // Hiding the button during the profile request keeps a submit from starting before the
        // name field is filled.
        mProgress.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.GONE);
        final UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(getActivity()), "https://backend.example/Backend/");
        mUsersAPI.getUserInfo(M.getID(getActivity()), new Callback<UsersItem>() {
            @Override
            public void success(UsersItem usersItem, Response response) {
                mProgress.setVisibility(View.GONE);
                submitBtn.setVisibility(View.VISIBLE);
                // Only the name field is prefilled; the user can still edit it before submitting.
                UserNameWrapper.getEditText().setText(usersItem.getUserName());
            }

            @Override
            public void failure(RetrofitError error) {
                mProgress.setVisibility(View.GONE);
                submitBtn.setVisibility(View.VISIBLE);
                // Once the fragment is detached, getActivity() returns null, so the toast is
                // skipped; the view toggles above it run either way.
                if (getActivity() == null) {
                    return;
                }
                M.Toast(getActivity(), getString(R.string.ServerError));

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitBtn) {
            // All three values are read at click time; trimming means leading or trailing spaces
            // don't count toward the message length.
            UserName = UserNameWrapper.getEditText().getText().toString().trim();
            Message = CommentWrapper.getEditText().getText().toString().trim();
            // The float rating becomes text such as "3.5", or "4.0" for a whole number of stars.
            RatingValue = String.valueOf(ratingBar.getRating());
            // A message of five characters or fewer is rejected locally and no request is sent;
            // "hello" fails and "hello!" passes.
            if (Message.length() <=5) {
                CommentWrapper.setError(getActivity().getString(R.string.message_is_short));
            } else {
                mProgress.setVisibility(View.VISIBLE);
                // Hiding the button while setRating runs keeps the same feedback from being
                // submitted twice.
                submitBtn.setVisibility(View.GONE);
                final UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(getActivity()), "https://backend.example/Backend/");
                mUsersAPI.setRating(UserName, RatingValue, Message, new Callback<LoginModel>() {
                    @Override
                    public void success(LoginModel loginModel, Response response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The toast shows the message text from the server's LoginModel reply.
                        M.Toast(getActivity(), loginModel.getMessage());
                        mProgress.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.VISIBLE);
                        // Only the message is cleared after success; the name and rating stay as
                        // they were.
                        CommentWrapper.getEditText().setText("");


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgress.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.VISIBLE);
                        if (getActivity() == null) {
                            return;
                        }
                        M.Toast(getActivity(), getString(R.string.ServerError));

                    }
                });


            }
        }

    }
}
