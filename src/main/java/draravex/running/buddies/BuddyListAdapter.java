/*
 * Lists buddies from a Firebase query. Each BuddyInfo is built from raw map data, and the buddy's
 * public profile is fetched before the entry is added. Unread chat counts come from the local
 * database at construction, with a per-buddy DB count as a fallback, and invite flags come from
 * the cached inbound map. Buddies with an unread chat or invite sort first, then by display name.
 * NewChatMessageEvent posts on the default EventBus re-flag and re-sort entries, and mUserMap
 * holds the fetched profiles that rows and clicks read for image, match and the profile screen.
 */
package draravex.running.buddies;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.firebase.client.Query;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import draravex.running.buddies.event.NewChatMessageEvent;
import draravex.running.buddies.model.BuddyInfo;
import draravex.running.buddies.model.ChatMessage;
import draravex.running.buddies.model.NearbyUser;

public class BuddyListAdapter extends FirebaseListAdapter<BuddyInfo> {
    private static final String TAG = BuddyListAdapter.class.getSimpleName();

    /**
     * Filled in onDataReady just before the matching add.
     */
    private Map<String, NearbyUser> mUserMap = new HashMap<>();
    /**
     * Keyed by buddy id; only second, the unread count, is read here.
     */
    private Map<String, Pair<String, Integer>> mMsgCounts = new HashMap<>();
    private String mKey;
    private Activity mActivity;

    public BuddyListAdapter(String key, Query query, Activity activity, int layout) {
        super(query, BuddyInfo.class, layout, activity, false);

        mKey = key;
        mActivity = activity;
        if (Util.getAppUser() != null) {
            // Counts are read once here. With no signed-in user the map stays empty, and
            // convertAndAddObject falls back to per-buddy queries for accepted buddies.
            mMsgCounts = Util.getDbHelper().getUnreadMessageCount(Util.getAppUser().getUid());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void convertAndAddObject(String buddyId, Object object) {
        // Expected keys are "t" for the created time, an optional "msg" for the invite text and an
        // optional "r" for the read flag.
        Map<String, Object> map = (Map<String, Object>) object;
        BuddyInfo info = new BuddyInfo();
        info.setUid(buddyId);
        info.setCreatedTime((Long) map.get("t"));
        if (map.containsKey("msg")) {
            info.setMessage((String) map.get("msg"));
        }
        if (map.containsKey("r")) {
            info.setRead((boolean)map.get("r"));
        }

        int unreadChat = 0;
        // For example, if the counts hold buddy b1 with 3, hasChat becomes true. A buddy absent
        // from the counts but present in the buddy map gets a fresh DB count; any other buddy gets
        // 0.
        if (mMsgCounts.containsKey(buddyId)) {
            unreadChat = mMsgCounts.get(buddyId).second;
        } else if (Util.getBuddyMap().containsKey(info.getUid())){
            unreadChat = (int) Util.getDbHelper().getNumUnreadMessage(Util.getAppUser().getUid(),
                    buddyId);
        }

        info.setHasChat(unreadChat > 0);

        // flag a pending unread invite from this buddy
        boolean hasInvite = false;
        // An invite is flagged only while the inbound map holds an unread entry;
        // BuddyInvitationFragment marks that entry read.
        BuddyInfo invite = Util.getInboundBuddyMap().get(buddyId);
        if (invite != null && !invite.isRead()) {
            hasInvite = true;
        }
        info.setHasInvite(hasInvite);

        // The entry is added only after the profile arrives. If access is rejected, the buddy is
        // logged and never added.
        FirebaseUtil.getBuddyPublicInfo(buddyId, new GeoFireListAdapter.DataCallback<NearbyUser>() {
            @Override
            public void onDataReady(NearbyUser model) {
                mUserMap.put(buddyId, model);
                info.setDisplayName(model.getDisplayName());
                // The display name is set before add because getComparator compares display names.
                add(buddyId, info);

                // update local DB record
                if (Util.getAppUser() != null) {
                    Util.getDbHelper().updateBuddyRecord(Util.getAppUser().getUid(), buddyId,
                            info.getDisplayName(), 0);
                }
            }

            @Override
            public void onAccessRejected(String msg) {
                Util.d(TAG, "onAccessRejected: key=" + buddyId + " msg=" + msg);
            }
        });
    }

    @Override
    protected void populateView(View v, BuddyInfo buddy) {
        if (v == null || buddy == null) {
            return;
        }

        // The holder lives in the default tag, and the bound buddy is stored under list_item_tag,
        // so the two tags coexist on one view.
        ViewHolder vh = (ViewHolder) v.getTag();
        if (vh == null) {
            vh = new ViewHolder(v);
            v.setTag(vh);
        }

        vh.name.setText(buddy.getDisplayName());
        NearbyUser user = mUserMap.get(buddy.getUid());
        String base64Image = null;
        if (user != null) {
            base64Image = user.getBase64Image();
        }

        // An inline base64 image wins and is drawn without a border. Otherwise the placeholder is
        // shown with a border of 1, then any image URL is loaded into the icon; a malformed URL
        // leaves the placeholder.
        if (!TextUtils.isEmpty(base64Image)) {
            vh.icon.setImageBitmap(ImageUtil.decodeBase64(base64Image));
            vh.icon.setBorderWidth(0);
        } else {
            vh.icon.setImageResource(R.drawable.ic_unknown_person);
            vh.icon.setBorderWidth(1);
            String imageUrl = user.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                try {
                    ImageUtil.loadBitmap(new URL(imageUrl), vh.icon, 0, true);
                } catch (Exception e) {
                    vh.icon.setImageResource(R.drawable.ic_unknown_person);
                    vh.icon.setBorderWidth(1);
                }
            }
        }

        // check if there is unread message or invite
        if (buddy.isHasInvite() || buddy.isHasChat()) {
            vh.messageIcon.setVisibility(View.VISIBLE);
        } else {
            vh.messageIcon.setVisibility(View.INVISIBLE);
        }

        // Shows one decimal in the default locale's format, for example 72.46 as "72.5%".
        vh.match.setText(String.format("%.1f", user.getMatch()) + "%");

        v.setTag(R.string.list_item_tag, buddy);
        // The click reads the buddy from the view's tag rather than the captured one, so a
        // recycled row opens whichever buddy was bound last. Nothing happens unless that buddy's
        // profile is in mUserMap. Otherwise the flags and marker are cleared, the buddy and
        // profile are placed in the app-context slots, and BuddyProfileActivity is started;
        // BuddyChatFragment and BuddyInvitationFragment read "activeBuddyInfo".
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuddyInfo info = (BuddyInfo) v.getTag(R.string.list_item_tag);

                String uid = info.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    NearbyUser user = mUserMap.get(uid);
                    if (user != null) {
                        ((ViewHolder) v.getTag()).messageIcon.setVisibility(View.INVISIBLE);
                        // assume user already see the invite or chat messages
                        info.setHasInvite(false);
                        info.setHasChat(false);
                        Util.putAppContextObject("activeBuddyInfo", info);
                        Util.putAppContextObject("activeNearbyBuddy", user);
                        Intent intent = new Intent(mActivity, BuddyProfileActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Only messages with read 0 flag their buddy, and the flagged buddy then sorts toward the top.
     * Buddy ids not in the list are ignored.
     */
    public void onEvent(NewChatMessageEvent event) {
        ChatMessage msg = event.getMessage();
        if (msg != null && msg.getRead() == 0) {
            BuddyInfo info = get(msg.getBuddyId());
            if (info != null) {
                info.setHasChat(true);
                sort();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Comparator<BuddyInfo> getComparator() {
        // For example, A with an unread chat against B with none gives -1, so A comes first. When
        // both or neither are flagged, names decide case-insensitively, so "amy" comes before
        // "Bob". Display names must be non-null.
        Comparator<BuddyInfo> comp = new Comparator<BuddyInfo>() {
            @Override
            public int compare(BuddyInfo lhs, BuddyInfo rhs) {
                int result;
                boolean l = lhs.isHasInvite() || lhs.isHasChat();
                boolean r = rhs.isHasInvite() || rhs.isHasChat();
                if (l && !r) {
                    result = -1;
                } else if (!l && r) {
                    result = 1;
                } else {
                    result = lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                }
                return result;
            }
        };
        return comp;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness comes from the cached global map for the key, not from the rows, so the list
        // counts as non-empty while profiles are still loading.
        if ("accepted".equals(mKey)) {
            return Util.getBuddyMap().isEmpty();
        } else if ("in".equals(mKey)) {
            return Util.getInboundBuddyMap().isEmpty();
        } else if ("out".equals(mKey)) {
            return Util.getOutboundBuddyMap().isEmpty();
        } else {
            return super.isEmpty();
        }
    }

    static class ViewHolder {
        @InjectView(R.id.buddy_icon) CircleImageView icon;
        @InjectView(R.id.buddy_name) TextView name;
        @InjectView(R.id.message_icon) ImageView messageIcon;
        @InjectView(R.id.buddy_match) TextView match;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
