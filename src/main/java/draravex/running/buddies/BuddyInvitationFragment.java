/*
 * Shows the invitation text of the buddy in the "activeBuddyInfo" slot and marks that invitation
 * read. The read flag is set on the remote "in/<uid>/r" path and on the cached inbound-map entry.
 * BuddyListAdapter checks that entry's isRead when deciding whether to flag an invite.
 */
package draravex.running.buddies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import draravex.running.buddies.model.BuddyInfo;

public class BuddyInvitationFragment extends Fragment {

    @InjectView(R.id.invite_message) TextView mMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buddy_invite_message, container, false);
        ButterKnife.inject(this, rootView);

        BuddyInfo buddy = (BuddyInfo) Util.getAppContextObject("activeBuddyInfo");

        // With no buddy or an empty message, the view is hidden rather than left blank, so it
        // takes no space.
        if (buddy != null && !TextUtils.isEmpty(buddy.getMessage())) {
            mMsg.setText(buddy.getMessage());
            mMsg.setVisibility(View.VISIBLE);
        } else {
            mMsg.setVisibility(View.GONE);
        }

        // Without a buddy there is no invitation to mark read.
        if (buddy == null) {
            return rootView;
        }
        // mark this invitation as read
        Util.getFirebaseBuddiesRef(null).child("in/" + buddy.getUid() + "/r").setValue(true);
        // If the inbound map has no entry for this uid, only the remote flag is set.
        BuddyInfo info = Util.getInboundBuddyMap().get(buddy.getUid());
        if (info != null) {
            info.setRead(true);
        }

        return rootView;
    }
}
