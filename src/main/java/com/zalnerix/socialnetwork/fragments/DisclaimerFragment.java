/*
 * Shows the terms text as HTML, first from the cached copy in Realm and then from the server,
 * whose answer is displayed and stored for later visits. getDisclaimer runs once from
 * onCreateView, and a dialog shown during the request is hidden on every outcome.
 */
package com.zalnerix.socialnetwork.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.GlobalAPI;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.helpers.M;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DisclaimerFragment extends Fragment {
    private TextView disclaimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_disclaimer, container, false);

        disclaimer = (TextView) mView.findViewById(R.id.disclaimer);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_disclaimer);
        // Lets long text scroll inside the TextView; replaced by link handling once server text
        // arrives.
        disclaimer.setMovementMethod(new ScrollingMovementMethod());

        getDisclaimer();
        return mView;
    }

    public void getDisclaimer() {
        Realm realm = Realm.getInstance(getActivity());
        RealmQuery<ResponseModel> query = realm.where(ResponseModel.class);
        RealmResults<ResponseModel> responseModels = query.findAll();
        if (responseModels.size() != 0) {
            // The last stored row is taken as the cached text; with no rows or a null message the
            // user is asked to check the connection, and the request below still runs.
            ResponseModel responseModel = responseModels.get(responseModels.size() - 1);
            if(responseModel.getMessage() == null) {
                M.Toast(getActivity(), "Check your internet connection");
            } else {
                disclaimer.setText(Html.fromHtml(responseModel.getMessage()));
            }
        } else {
            M.Toast(getActivity(), "Check your internet connection");
        }

        M.showDialog(getActivity());
        GlobalAPI mGlobalAPI = APIService.createService(GlobalAPI.class, M.getToken(getActivity()), "https://social-backend.example/Backend/");
        mGlobalAPI.getTerms(new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
                // When detached, only the dialog is closed, since the view and Realm work need an
                // Activity.
                if (getActivity() == null) {
                    M.hideDialog();
                    return;
                }
                disclaimer.setText(Html.fromHtml(responseModel.getMessage()));
                // Makes links in the HTML clickable.
                disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

                Realm realm = Realm.getInstance(getActivity());
                realm.beginTransaction();
                // Stored so the next visit can show text before the network answers.
                realm.copyToRealm(responseModel);
                realm.commitTransaction();

                M.hideDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                M.hideDialog();
            }
        });
    }
}
