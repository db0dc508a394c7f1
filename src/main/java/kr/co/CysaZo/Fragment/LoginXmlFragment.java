/*
 * Builds the login screen from an inflated layout, wires up its inputs and buttons, and hands
 * login actions to the host LoginActivity. onCreateView inflates the view and takes the activity,
 * its Company and its shared Config, then initLayout applies layout weights and binds optional
 * controls that only some layouts define. Initial values come from Config. The typed ID, password
 * and the two option states are written back into that same Config object just before the activity
 * is asked to log in. The remaining ILoginFragment methods let the activity clear, set or focus
 * the fields afterwards.
 */
package kr.co.CysaZo.Fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.R;

public class LoginXmlFragment extends Fragment implements ILoginFragment, View.OnClickListener, TextView.OnEditorActionListener {

    public View rootView;
    public TextView autoLoginView;
    public TextView saveIdView;
    public View loginBackground;
    public EditText userIdInput;
    public EditText userPasswordInput;
    public ImageButton runButton;
    public ImageButton btnDownloadCenter;
    public LinearLayout btnFindMemberInfoPwd;

    public LoginActivity loginActivity;
    public LoginActivity.Config config;
    public Company company;

    /**
     * Resolves an id name at runtime instead of through R.id, so optional views can be probed.
     * getIdentifier returns 0 when nothing matches, which is why callers test for a value above 0.
     * The fragment must be attached, because getActivity() is dereferenced.
     */
    public int getResourceId(String id) {
        return this.getActivity().getResources().getIdentifier(id, "id", getActivity().getPackageName());
    }

    /**
     * attachToRoot is false because the fragment framework attaches the returned view itself.
     */
    public View inflateLoginLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.login_activity, container, false);
    }

    /**
     * Must run after rootView, company and config are set. Optional views are looked up only when
     * their id name resolves, so layouts without them still load. The ID, password, run button and
     * background views are looked up unconditionally.
     */
    public void initLayout() {
        if (getResourceId("@id/loginTop") > 0 && company.LoginTop > 0) {
            View top = rootView.findViewById(getResourceId("@id/loginTop"));
            // The cast requires the parent to be a LinearLayout, where weight shares out spare
            // space. For example, weight 3 next to a sibling of weight 1 takes three quarters of
            // it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)top.getLayoutParams();
            params.weight = company.LoginTop;
            top.setLayoutParams(params);
        }

        if (getResourceId("@id/loginBottom") > 0 && company.LoginTop > 0) {
            View loginBottom = rootView.findViewById(getResourceId("@id/loginBottom"));
            ViewGroup.LayoutParams params = loginBottom.getLayoutParams();
            ((LinearLayout.LayoutParams) params).weight = company.LoginBottom;
            loginBottom.setLayoutParams(params);
        }

        if (getResourceId("@id/loginDrmTop") > 0 && company.LoginTop > 0) {
            View loginDrmTop = rootView.findViewById(getResourceId("@id/loginDrmTop"));
            ViewGroup.LayoutParams params = loginDrmTop.getLayoutParams();
            ((LinearLayout.LayoutParams) params).weight = company.LoginDrmTop;
            loginDrmTop.setLayoutParams(params);
        }

        if (getResourceId("@id/loginDrmBottom") > 0 && company.LoginTop > 0) {
            View loginDrmBottom = rootView.findViewById(getResourceId("@id/loginDrmBottom"));
            ViewGroup.LayoutParams params = loginDrmBottom.getLayoutParams();
            ((LinearLayout.LayoutParams) params).weight = company.LoginDrmBottom;
            loginDrmBottom.setLayoutParams(params);
        }

        if (getResourceId("@id/autoLogin") > 0) {
            autoLoginView = rootView.findViewById(getResourceId("@id/autoLogin"));
        }

        if (getResourceId("@id/saveId") > 0) {
            saveIdView = rootView.findViewById(getResourceId("@id/saveId"));
        }

        if (getResourceId("@id/loginDrmOffline") > 0) {
            btnDownloadCenter = rootView.findViewById(R.id.loginDrmOffline);
            if (btnDownloadCenter != null) {
                btnDownloadCenter.setOnClickListener(this);
                // INVISIBLE rather than GONE keeps the button's space in the layout when the
                // download center is turned off.
                btnDownloadCenter.setVisibility(config.isShowDownloadCenter ? View.VISIBLE : View.INVISIBLE);
            }
            if (getResourceId("@id/loginDrmOfflineLayout") > 0) {
                // The wrapping layout copies the button's visibility so both hide or show
                // together.
                rootView.findViewById(getResourceId("@id/loginDrmOfflineLayout")).setVisibility(btnDownloadCenter.getVisibility());
            }
        }

        if (getResourceId("@id/loginFindPW") > 0) {
            btnFindMemberInfoPwd = rootView.findViewById(R.id.loginFindPW);
            if (btnFindMemberInfoPwd != null) {
                btnFindMemberInfoPwd.setOnClickListener(this);
            }
        }

        loginBackground = rootView.findViewById(R.id.loginBackground);

        userIdInput = rootView.findViewById(R.id.loginId);
        userPasswordInput = rootView.findViewById(R.id.loginPwd);
        runButton = rootView.findViewById(R.id.loginRun);

        userIdInput.setOnEditorActionListener(this);
        userPasswordInput.setOnEditorActionListener(this);
        // Background taps only hide the soft keyboard, which lets users dismiss it by tapping
        // outside the fields.
        loginBackground.setOnClickListener(this);

        runButton.setOnClickListener(this);

        if (autoLoginView != null) {
            // Selected state is what onClick later copies into config, so it is set for plain
            // TextViews as well as CheckBoxes.
            autoLoginView.setSelected(config.isAutoLogin);
            if (autoLoginView instanceof CheckBox)
                ((CheckBox) autoLoginView).setChecked(config.isAutoLogin);

            autoLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles selection. Turning auto-login on also selects save-ID, which keeps
                    // the rule that auto-login implies a saved ID.
                    view.setSelected(!view.isSelected());
                    if (view.isSelected() && saveIdView != null) {
                        saveIdView.setSelected(true);
                        if (saveIdView instanceof CheckBox)
                            ((CheckBox) saveIdView).setChecked(config.isSaveId);
                    }
                }
            });
        }
        if (saveIdView != null) {
            saveIdView.setSelected(config.isSaveId);
            if (saveIdView instanceof CheckBox)
                ((CheckBox) saveIdView).setChecked(config.isSaveId);

            saveIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turning save-ID off also clears auto-login, the other half of the same rule.
                    // Turning it on leaves auto-login alone.
                    view.setSelected(!view.isSelected());
                    if (!view.isSelected() && autoLoginView != null) {
                        autoLoginView.setSelected(false);
                        if (autoLoginView instanceof CheckBox)
                            ((CheckBox) autoLoginView).setChecked(config.isAutoLogin);
                    }
                }
            });
        }


        userIdInput.setText(config.userId);
    }

    @Override
    public void onClick(View v) {
        // The background check is separate from the chain below because it only hides the
        // keyboard.
        if (loginBackground == v) {
            AppMain.setSoftKeyboardVisible(v, false);
        }

        if (runButton == v) {
            AppMain.setSoftKeyboardVisible(v, false);

            // Values are trimmed and stored in the shared config before DoLoginAction, so the
            // activity sees the updated option flags too. A missing option view leaves its config
            // flag unchanged.
            config.userId = userIdInput.getText().toString().trim();
            config.userPassword = userPasswordInput.getText().toString().trim();
            if (autoLoginView != null)
                config.isAutoLogin = autoLoginView.isSelected();

            if (saveIdView != null)
                config.isSaveId = saveIdView.isSelected();

            loginActivity.DoLoginAction(config.userId, config.userPassword);
        } else if (btnDownloadCenter == v) {
            loginActivity.showDownloadCenter();
        } else if (btnFindMemberInfoPwd == v) {
            loginActivity.goModalFindMemberInfoPwd();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflateLoginLayout(inflater, container);

        // Fails with ClassCastException for any other host activity. These fields must be filled
        // before initLayout, which reads company and config.
        loginActivity = (LoginActivity) getActivity();
        company = loginActivity.getCompany();
        config = loginActivity.config;

        // 설정 관련
        initLayout();
        return rootView;
    }

    /**
     * IME Next on the ID field moves focus to the password field. Send on the password field goes
     * through the same path as tapping the run button. Returning false lets the system still apply
     * its default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView.getId() == R.id.loginId
                && actionId == EditorInfo.IME_ACTION_NEXT) {
            userPasswordInput.requestFocus();
        }

        if (textView.getId() == R.id.loginPwd
                && actionId == EditorInfo.IME_ACTION_SEND) {
            runButton.performClick();
        }
        return false;
    }

    @Override
    public void refreshScreen() {
        // Clears only the visible field. config.userPassword keeps its value, which the
        // no-argument setPasswordText can restore.
        userPasswordInput.setText("");
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void setPasswordText(String p) {
        // Keeps the field and config in step, unlike refreshScreen.
        userPasswordInput.setText(p);
        config.userPassword = p;
    }

    @Override
    public void setPasswordText() {
        userPasswordInput.setText(config.userPassword);
    }

    @Override
    public void focusUserIdField() {
        userIdInput.requestFocus();
    }

    @Override
    public void focusUserPasswordField() {
        userPasswordInput.requestFocus();
    }

    public Company getCompany() {
        return company;
    }

    public LoginActivity.Config getConfig() {
        return config;
    }

    public LoginActivity getLoginActivity() {
        return loginActivity;
    }
}
