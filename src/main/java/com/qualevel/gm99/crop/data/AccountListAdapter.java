package com.qualevel.gm99.crop.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualevel.gm99.crop.utils.ApplicationPrefUtils;
import com.qualevel.gm99.crop.utils.ResourceMan;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts under the login screen's account field: one row an account, with a button that
 * forgets it.
 */
public class AccountListAdapter extends BaseAdapter {

    /** Told when a saved account has been cleared. */
    public interface Callback {
        /**
         * Called after every clear, whatever number of accounts remain.
         */
        void empty();
    }

    private Context mContext;
    private List<String> accounts = new ArrayList<String>();
    private Callback mCallback;

    /**
     * @param accountInfo the saved pairs, flat: account, password, account, password, ... (may be null)
     */
    public AccountListAdapter(Context context, String[] accountInfo, Callback callback) {
        mContext = context;
        mCallback = callback;
        if (accountInfo != null) {
            // Only even positions, the accounts, are kept; passwords never reach the adapter. A
            // trailing account without a password is skipped: length 5 gives the accounts at 0 and
            // 2.
            for (int i = 0; i + 1 < accountInfo.length; i += 2) {
                accounts.add(accountInfo[i]);
            }
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, as the screen picks an account by position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused, so the text and the clear listener are set again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceMan.getLayoutId(mContext, "ujoy_account_item"), parent, false);
        }
        TextView tvAccount = (TextView) convertView.findViewById(
                ResourceMan.getResourceId(mContext, "tvAccountItem"));
        View btnClear = convertView.findViewById(
                ResourceMan.getResourceId(mContext, "btnAccountClear"));
        // Captured by value, so the clear button forgets the account shown in this row.
        final String account = accounts.get(position);
        tvAccount.setText(account);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forgotten from the saved list; the rows stay as they are while this popup lives,
                // since the screen picks a row's account by its position in the list it read
                ApplicationPrefUtils.delAccountInfo(mContext, account);
                // mCallback must not be null.
                mCallback.empty();
            }
        });
        return convertView;
    }
}
