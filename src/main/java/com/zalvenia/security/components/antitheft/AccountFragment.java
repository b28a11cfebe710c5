/*
 * Inflates the account layout and, when a stored account is returned, fills the email and user id
 * lines through format strings that take those values.
 */
package com.zalvenia.security.components.antitheft;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenia.security.R;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ZalveniaAccount;

/**
 * The stored anti-theft account, opened by the profile button. Back returns to anti-theft
 * (MainActivity.onBackPressed).
 */
public class AccountFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.account_frag, container, false);
        ZalveniaAccount za = SP.getZalveniaAccount(getContext());
        // With a null account the two text views keep whatever text the layout itself defines.
        if (za != null)
        {
            ((TextView) root.findViewById(R.id.account_email)).setText(getString(R.string.account_email, za.email));
            ((TextView) root.findViewById(R.id.account_user_id)).setText(getString(R.string.account_user_id, za.userId));
        }
        return root;
    }
}
