/*
 * Signs a user in: it checks the typed username and password, calls AuthenticationAPI.login,
 * stores the returned token and user id through M, then opens MainActivity and finishes the host
 * activity. A forgot-password dialog sends an email address to UsersAPI.restPassword and reports
 * the reply. While a login request runs, the button is hidden and the progress bar shown, and the
 * callbacks restore them. The callbacks check getActivity for null because a response can arrive
 * after the fragment has detached.
 */
package com.zalnerix.socialnetwork.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zalnerix.socialnetwork.R;
import com.zalnerix.socialnetwork.activities.MainActivity;
import com.zalnerix.socialnetwork.api.APIService;
import com.zalnerix.socialnetwork.api.AuthenticationAPI;
import com.zalnerix.socialnetwork.api.UsersAPI;
import com.zalnerix.socialnetwork.data.LoginModel;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.helpers.M;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends Fragment implements View.OnClickListener
{
    private TextInputLayout usernameWrapper, passwordWrapper;
    private Button signInBtn;
    private View mView;
    private ProgressBar mProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When M.getToken returns a stored token, the form is skipped and MainActivity opens;
        // execution still continues, so the view is inflated and returned anyway.
        if (M.getToken(getActivity()) != null)
        {
            Intent mIntent = new Intent(getActivity(), MainActivity.class);
            startActivity(mIntent);
            getActivity().finish();
        }
        mView = inflater.inflate(R.layout.fragment_login, container, false);
        initView();
        setupProgressBar();
        return mView;
    }

    public void setupProgressBar()
    {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }

    private void initView()
    {
        signInBtn = (Button) mView.findViewById(R.id.signInBtn);
        // Shown explicitly because the login flow hides this button while a request is pending.
        signInBtn.setVisibility(View.VISIBLE);
        usernameWrapper = (TextInputLayout) mView.findViewById(R.id.usernameWrapper);
        passwordWrapper = (TextInputLayout) mView.findViewById(R.id.passwordWrapper);
        mView.findViewById(R.id.forgotBtn).setOnClickListener(this);
        signInBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view)
    {
        if (view.getId() == R.id.signInBtn)
        {
            // Both fields are trimmed, so leading or trailing spaces neither count toward the
            // length checks nor get sent.
            String userName = usernameWrapper.getEditText().getText().toString().trim();
            String userPassword = passwordWrapper.getEditText().getText().toString().trim();
            // The username needs at least 5 characters after trimming: "abcd" fails and "abcde"
            // passes. The password needs at least 5 as well. Only the first failing check sets an
            // error, and both errors are cleared only once both checks pass.
            if (userName.length() <= 4)
            {
                usernameWrapper.setError("Enter a valid Username");
            }
            else if (userPassword.length() < 5)
            {
                passwordWrapper.setError("Invalid Password");
            }
            else
            {
                usernameWrapper.setErrorEnabled(false);
                passwordWrapper.setErrorEnabled(false);
                // Hiding the button while the request runs stops a second tap from sending another
                // login.
                mProgress.setVisibility(View.VISIBLE);
                signInBtn.setVisibility(View.GONE);
                // Uses the createService form without a token argument, unlike the feed and
                // friends requests.
                AuthenticationAPI authenticationAPI = APIService.createService(AuthenticationAPI.class, "https://backend.example/Backend/");
                authenticationAPI.login(userName, userPassword, new Callback<LoginModel>()
                {
                    @Override
                    public void success(LoginModel loginModel, Response response)
                    {
                        mProgress.setVisibility(View.GONE);
                        // Returns early when the fragment is no longer attached, since storing the
                        // token, starting MainActivity and showing a message all need getActivity.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        if (loginModel.isSuccess())
                        {

                            // Token and id are stored before MainActivity starts, so screens
                            // opened next can read them through M.getToken and M.getID.
                            M.setToken(loginModel.getToken(), getActivity());
                            M.setID(loginModel.getUserID(), getActivity());
                            Intent mIntent = new Intent(getActivity(), MainActivity.class);
                            startActivity(mIntent);
                            getActivity().finish();
                        }
                        else
                        {
                            // A rejected login shows the server's own message and brings the
                            // button back for another try.
                            M.Toast(getActivity(), loginModel.getMessage());
                            signInBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        mProgress.setVisibility(View.GONE);
                        // Unlike in success, the button is restored before the attachment check,
                        // so it comes back even when the message is skipped.
                        signInBtn.setVisibility(View.VISIBLE);
                        if (getActivity() == null)
                        {
                            return;
                        }
                        M.Toast(getActivity(), getString(R.string.ServerError));
                    }
                });
            }
        }
        else if (view.getId() == R.id.forgotBtn)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setTitle(getString(R.string.insertEmail));
            // A bare EditText serves as the dialog's input field; it is final so the button
            // listener can read it.
            final EditText emailInput = new EditText(getActivity());
            alert.setView(emailInput);
            alert.setPositiveButton(getString(R.string.rest), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    String email = emailInput.getText().toString().trim();

                    // The trimmed email is sent with no format check and without a token.
                    UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, "https://backend.example/Backend/");
                    mUsersAPI.restPassword(email, new Callback<ResponseModel>()
                    {
                        @Override
                        public void success(ResponseModel responseModel, Response response)
                        {
                            // Uses the view captured from the outer onClick, which is why that
                            // parameter is declared final.
                            M.T(view, responseModel.getMessage());
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            if (getActivity() == null)
                            {
                                return;
                            }
                            M.T(view, getString(R.string.ServerError));
                        }
                    });
                }
            });
            // A null listener lets this button simply dismiss the dialog without further action.
            alert.setNegativeButton(getString(R.string.cancel), null);
            alert.show();
        }
    }
}
