/*
 * Shows five profile fields for one user id. onCreateView reads the id from the host activity's
 * intent, binds the text views, then calls getUserInfo. With no network the views are filled from
 * the user's Realm row straight away. Otherwise the user is fetched through the API, written into
 * Realm and shown, and the Realm row is used if the request fails. That row is the cache shared by
 * the online and offline paths, keyed by the user's id.
 */
package com.zalnerix.socialnetwork.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.UsersItem;
import com.zalnerix.socialnetwork.helpers.M;

import io.realm.Realm;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The profile's first tab: the details of the user in the activity's "userID" extra, fetched when
 * online and cached in Realm, read from that cache otherwise.
 */
public class UserInfoFragment extends Fragment {

    public View mView;
    /**
     * Stays 0 when the intent has no "userID" extra, so the fetch and the cache lookup then both
     * use id 0.
     */
    private int userID;
    private TextView FullName, UserName, UserJob, UserAddress, UserEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_info, container, false);
        if (getActivity().getIntent().hasExtra("userID")) {
            userID = getActivity().getIntent().getExtras().getInt("userID");
        }
        FullName = (TextView) mView.findViewById(R.id.FullName);
        UserName = (TextView) mView.findViewById(R.id.UserName);
        UserJob = (TextView) mView.findViewById(R.id.UserJob);
        UserAddress = (TextView) mView.findViewById(R.id.UserAddress);
        UserEmail = (TextView) mView.findViewById(R.id.UserEmail);
        // Must come after the views are bound: the offline path calls updateView synchronously,
        // which would otherwise reach null text views.
        getUserInfo();
        return mView;
    }

    public void getUserInfo() {
        // Taken now, so the callback does not need the activity, which may be gone by then.
        final Realm realm = Realm.getInstance(getActivity());
        if (!M.isNetworkAvailable(getActivity())) {
            showCachedUser(realm);
        } else {
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, M.getToken(getActivity()), "https://social.example/Backend/");
            mUsersAPI.getUserInfo(userID, new Callback<UsersItem>() {
                @Override
                public void success(UsersItem usersItem, Response response) {
                    realm.beginTransaction();
                    // Inserts the user or replaces the row with the same primary key, so repeat
                    // visits keep one row per user; Realm requires the write to sit inside the
                    // transaction.
                    realm.copyToRealmOrUpdate(usersItem);
                    realm.commitTransaction();
                    updateView(usersItem);
                }

                @Override
                public void failure(RetrofitError error) {
                    // ProfileActivity already reports the server error; show what is cached.
                    showCachedUser(realm);
                }
            });
        }
    }

    private void showCachedUser(Realm realm) {
        UsersItem usersItem = realm.where(UsersItem.class).equalTo("id", userID).findFirst();
        // A user never cached leaves the views as the layout set them.
        if (usersItem != null) {
            updateView(usersItem);
        }
    }

    private void updateView(UsersItem usersItem) {
        FullName.setText(usersItem.getFullName());
        UserName.setText(usersItem.getUserName());
        UserJob.setText(usersItem.getUserJob());
        UserAddress.setText(usersItem.getUserAddress());
        UserEmail.setText(usersItem.getUserEmail());
    }
}
