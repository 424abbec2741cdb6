/*
 * Shows one nearby runner's profile and moves the buddy relationship between its states: invite,
 * cancel an outbound invite, accept or reject an inbound one, or unbuddy. onCreateView reads the
 * active buddy from the app context, fills in the name, icon and match text, sets the button
 * states from the buddy, outbound and inbound maps, and registers on the EventBus. Each click
 * handler rechecks those maps, shows the shared progress dialog and starts a FirebaseUtil request.
 * The matching onEventMainThread handler later dismisses the dialog and either reports failure or
 * updates the buttons. A nested pager adapter chooses chat, invite, stats and sessions panels from
 * the same state.
 */
package draravex.running.buddies;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.firebase.client.Firebase;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import draravex.running.buddies.event.AcceptRequestEvent;
import draravex.running.buddies.event.InsertRequestEvent;
import draravex.running.buddies.event.RejectRequestEvent;
import draravex.running.buddies.event.RemoveRequestEvent;
import draravex.running.buddies.event.UnbuddyRequestEvent;
import draravex.running.buddies.model.NearbyUser;

public class BuddyProfileFragment extends Fragment 
{
    /**
     * Log tag, the class's simple name; it is used only when clearing requests fails after an
     * accept or reject.
     */
    private final static String TAG = BuddyProfileFragment.class.getSimpleName();
    
    /**
     * Filled by ButterKnife.inject in onCreateView through the generated injector; these fields
     * are null before that call.
     */
    @InjectView(R.id.tabs) PagerSlidingTabStrip mTab;
    @InjectView(R.id.pager) ViewPager mViewPager;
    @InjectView(R.id.buddy_name) TextView mName;
    @InjectView(R.id.buddy_icon) CircleImageView mIcon;
    @InjectView(R.id.buddy_match) TextView mMatch;
    
    /**
     * The five action buttons. Every visibility change in this class sets all five together, so no
     * button from an earlier state stays showing.
     */
    @InjectView(R.id.button_invite) Button mInviteButton;
    @InjectView(R.id.button_cancel) Button mCancelButton;
    @InjectView(R.id.button_accept) Button mAcceptButton;
    @InjectView(R.id.button_reject) Button mRejectButton;
    @InjectView(R.id.button_unbuddy) Button mUnbuddyButton;
    
    /**
     * Shared by all five actions: it is shown before each request and dismissed by the matching
     * event handler or by onPause. The user cannot cancel it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set in onCreateView from the app-context key activeNearbyBuddy. The click listeners run only
     * on visible buttons, and these stay as laid out while it is null.
     */
    private NearbyUser mBuddy;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Built with the activity, so onCreate needs an attached activity.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View rootView = inflater.inflate(R.layout.fragment_buddy_profile, container, false);
        ButterKnife.inject(this, rootView);
        
        // Uses the child fragment manager because the panels live inside this fragment. The
        // adapter reads the active buddy itself in its constructor, so its panels reflect the
        // state at this moment.
        mViewPager.setAdapter(new BuddyPanelAdapter(getChildFragmentManager()));
        mTab.setViewPager(mViewPager);
        
        mBuddy = (NearbyUser) Util.getAppContextObject("activeNearbyBuddy");
        if (mBuddy != null)
        {
            mName.setText(mBuddy.getDisplayName());
            String base64Image = null;
            if (mBuddy != null) base64Image = mBuddy.getBase64Image();
            // A stored base64 image wins. Only when it is null or empty does the code fall back to
            // the placeholder and a download from the URL.
            if (!TextUtils.isEmpty(base64Image))
            {
                mIcon.setImageBitmap(ImageUtil.decodeBase64(base64Image));
                mIcon.setBorderWidth(0);
            }
            else
            {
                // The placeholder shows at once. It stays if the URL is empty or malformed, or if
                // the load throws.
                mIcon.setImageResource(R.drawable.ic_unknown_person);
                mIcon.setBorderWidth(0);
                String imageUrl = mBuddy.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl))
                {
                    try 
                    {
                        // new URL throws MalformedURLException for a bad string, and the catch
                        // below turns that into the placeholder.
                        ImageUtil.loadBitmap(new URL(imageUrl), mIcon, 0L, true);
                    } 
                    catch (Exception e) 
                    {
                        mIcon.setImageResource(R.drawable.ic_unknown_person);
                        mIcon.setBorderWidth(0);
                    }
                }
            }
            // The match text shows only for a buddy with a positive count. With zero it is
            // INVISIBLE, so it keeps its space in the layout.
            if (mBuddy.getCount() > 0)
            {
                // Formats to one decimal, e.g. a match of 87.46 gives "87.5% Match". String.format
                // uses the default locale, so the decimal mark can be a comma.
                mMatch.setText(String.format("%.1f", mBuddy.getMatch()) + "% Match");
            }
            else
            {
                mMatch.setVisibility(View.INVISIBLE);
            }
        }
        
        // Listeners are attached whatever the state; each one rechecks the maps before it acts.
        mInviteButton.setOnClickListener(inviteListener);
        mCancelButton.setOnClickListener(cancelInviteListener);
        mAcceptButton.setOnClickListener(acceptInviteListener);
        mRejectButton.setOnClickListener(rejectInviteListener);
        mUnbuddyButton.setOnClickListener(unbuddyListener);
    	// The checks run in order: buddy, then outbound, then inbound. A uid found in several maps
    	// gets the first matching state. Exactly one state applies: unbuddy alone, cancel alone,
    	// accept with reject, or invite alone. Without a buddy all stay gone, as laid out.
    	if (mBuddy == null)
    	{
    	}
    	else if (Util.getBuddyMap().containsKey(mBuddy.getUid()))
    	{
            mInviteButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mAcceptButton.setVisibility(View.GONE);
            mRejectButton.setVisibility(View.GONE);
            mUnbuddyButton.setVisibility(View.VISIBLE);
    	}
    	else if (Util.getOutboundBuddyMap().containsKey(mBuddy.getUid()))
    	{
            mInviteButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.VISIBLE);
            mAcceptButton.setVisibility(View.GONE);
            mRejectButton.setVisibility(View.GONE);
            mUnbuddyButton.setVisibility(View.GONE);
    	}
    	else if (Util.getInboundBuddyMap().containsKey(mBuddy.getUid()))
    	{
            mInviteButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mAcceptButton.setVisibility(View.VISIBLE);
            mRejectButton.setVisibility(View.VISIBLE);
            mUnbuddyButton.setVisibility(View.GONE);
    	}
    	else
    	{
            mInviteButton.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.GONE);
            mAcceptButton.setVisibility(View.GONE);
            mRejectButton.setVisibility(View.GONE);
        	mUnbuddyButton.setVisibility(View.GONE);
    	}
    	
        // Enables the onEventMainThread handlers below until onDestroyView. Each failure is
        // reported whatever its uid, while a success acts only when its uid is this buddy's.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Invites only when the uid is in none of the three maps, so a stale tap after another state
     * change is ignored. The dialog's Send button shows progress and passes the typed message to
     * insertBuddyRequest; Cancel just closes the dialog and sends nothing.
     */
    private View.OnClickListener inviteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Final, so the Send callback, which runs later, uses the uid seen at click time.
        	final String uid = mBuddy.getUid();
        	
	        if (Util.getBuddyMap().containsKey(uid)
	        		|| Util.getOutboundBuddyMap().containsKey(uid)
	        		|| Util.getInboundBuddyMap().containsKey(uid))
	        	return;
        	
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
			LayoutInflater inflater = LayoutInflater.from(BuddyProfileFragment.this.getActivity());
			// Inflated with a null parent because the dialog supplies its own container.
			View layoutView = inflater.inflate(R.layout.invite_message_dialog, null);
			dialogBuilder.setView(layoutView);
			final BootstrapEditText msgText = (BootstrapEditText) layoutView.findViewById(R.id.edit_message);
 
			dialogBuilder.setCancelable(true)
					.setPositiveButton("Send", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog,int id) 
						{
					        mProgressDialog.show();
							FirebaseUtil.insertBuddyRequest(uid, msgText.getText().toString());
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int id) 
						{
							dialog.cancel();
						}
					});
 
			AlertDialog alertDialog = dialogBuilder.create();
			alertDialog.show();
        }
    };
    
    /**
     * Cancels only an invite this user sent: the uid must be outbound and neither a buddy nor
     * inbound. No confirmation is asked, and the progress dialog goes up at once.
     */
    private View.OnClickListener cancelInviteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	final String uid = mBuddy.getUid();
        	
	        if (Util.getBuddyMap().containsKey(uid)
	        		|| !Util.getOutboundBuddyMap().containsKey(uid)
	        		|| Util.getInboundBuddyMap().containsKey(uid))
	        	return;
			
	        mProgressDialog.show();
			FirebaseUtil.cancelBuddyRequest(uid);
        }
    };
    
    /**
     * Accepts only when the uid is inbound and is neither a buddy nor outbound. The outcome comes
     * back as an AcceptRequestEvent.
     */
    private View.OnClickListener acceptInviteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	final String uid = mBuddy.getUid();
        	
	        if (Util.getBuddyMap().containsKey(uid)
	        		|| Util.getOutboundBuddyMap().containsKey(uid)
	        		|| !Util.getInboundBuddyMap().containsKey(uid))
	        	return;
			
	        mProgressDialog.show();
			FirebaseUtil.acceptBuddyRequest(uid);
        }
    };

    /**
     * Uses the same guard as accept, since both act on an inbound request. The outcome comes back
     * as a RejectRequestEvent.
     */
    private View.OnClickListener rejectInviteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	final String uid = mBuddy.getUid();
        	
	        if (Util.getBuddyMap().containsKey(uid)
	        		|| Util.getOutboundBuddyMap().containsKey(uid)
	        		|| !Util.getInboundBuddyMap().containsKey(uid))
	        	return;
			
	        mProgressDialog.show();
			FirebaseUtil.rejectBuddyRequest(uid);
        }
    };
    
    /**
     * Needs only the buddy map to hold the uid, and asks for confirmation before sending the
     * request.
     */
    private View.OnClickListener unbuddyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	final String uid = mBuddy.getUid();
        	
        	if (!Util.getBuddyMap().containsKey(uid))
        		return;
        	
    		// Every $1 in the confirm text becomes the buddy's display name. String.replace
    		// matches literally, not as a regex.
    		String message = getActivity().getResources().getString(R.string.text_unbuddy_confirm);
    		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage(message.replace("$1", mBuddy.getDisplayName()))
                   .setCancelable(true)
                   .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           mProgressDialog.show();
                           FirebaseUtil.unbuddyRequest(uid);
                       }
                   })
                   .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
                   });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    /**
     * A failed insert dismisses the progress dialog and shows an error, whatever the uid. A
     * success for this buddy sets the outbound state and then finishes the activity, so the new
     * buttons show only until it closes. A success for another uid changes nothing here.
     */
    public void onEventMainThread(InsertRequestEvent evt) 
    {
		if (!evt.isSuccess()) 
		{
			mProgressDialog.dismiss();
			Util.showDialog(getActivity(), MyApplication.getInstance().getResources().getString(R.string.error_fail_insert_buddy_request));
		} 
		else 
		{
			if (evt.getUid().equals(mBuddy.getUid()))
        	{
		        mInviteButton.setVisibility(View.GONE);
		        mCancelButton.setVisibility(View.VISIBLE);
		        mAcceptButton.setVisibility(View.GONE);
		        mRejectButton.setVisibility(View.GONE);
	        	mUnbuddyButton.setVisibility(View.GONE);
		        mProgressDialog.dismiss();
		        getActivity().finish();
        	}
		}
	}

    /**
     * The failure text is the cancel-request error. A success for this buddy returns the buttons
     * to the invite state and then closes the activity.
     */
    public void onEventMainThread(RemoveRequestEvent evt) 
    {
		if (!evt.isSuccess()) 
		{
			mProgressDialog.dismiss();
			Util.showDialog(getActivity(), MyApplication.getInstance().getResources().getString(R.string.error_fail_cancel_buddy_request));
		} 
		else 
		{
			if (evt.getUid().equals(mBuddy.getUid()))
        	{
		        mInviteButton.setVisibility(View.VISIBLE);
		        mCancelButton.setVisibility(View.GONE);
		        mAcceptButton.setVisibility(View.GONE);
		        mRejectButton.setVisibility(View.GONE);
	        	mUnbuddyButton.setVisibility(View.GONE);
		        mProgressDialog.dismiss();
		        getActivity().finish();
        	}
		}
	}

    /**
     * On success for this buddy, deletes the pending request on both sides before showing the
     * buddy state. The deletions are not awaited, and any exception is only logged, so the UI
     * update still runs. Unlike the other successes, this one keeps the activity open and shows a
     * confirmation.
     */
    public void onEventMainThread(AcceptRequestEvent evt) 
    {
		if (!evt.isSuccess()) 
		{
			mProgressDialog.dismiss();
			Util.showDialog(getActivity(), MyApplication.getInstance().getResources().getString(R.string.error_fail_accept_buddy));
		} 
		else 
		{
			if (evt.getUid().equals(mBuddy.getUid()))
        	{
				try
				{
		    		String buddyUid = evt.getUid();
		    		// The null argument and buddyUid select two different buddy nodes. The request
		    		// is removed under in on the first, keyed by the buddy, and under out on the
		    		// second, keyed by this user.
		    		Firebase incomingRef = Util.getFirebaseBuddiesRef(null).child("in");
		    	    Firebase outgoingRef = Util.getFirebaseBuddiesRef(buddyUid).child("out");
		
		            outgoingRef.child(Util.getAppUser().getUid()).removeValue();
		            incomingRef.child(buddyUid).removeValue();
				}
				catch (Exception e) 
				{
					Log.e(TAG, "Fail to remove buddy requests: " + e.getMessage());
		        }
				
		        mInviteButton.setVisibility(View.GONE);
		        mCancelButton.setVisibility(View.GONE);
		        mAcceptButton.setVisibility(View.GONE);
		        mRejectButton.setVisibility(View.GONE);
	        	mUnbuddyButton.setVisibility(View.VISIBLE);
		        mProgressDialog.dismiss();
	    		String message = getActivity().getResources().getString(R.string.text_buddy_confirmed);
		        Util.showDialog(getActivity(), message.replace("$1", mBuddy.getDisplayName()), true);
        	}
		}
	}

    /**
     * Clears the same two request entries as accept, then returns to the invite state and closes
     * the activity. A cleanup exception is logged and does not stop the rest.
     */
    public void onEventMainThread(RejectRequestEvent evt) 
    {
		if (!evt.isSuccess()) 
		{
			mProgressDialog.dismiss();
			Util.showDialog(getActivity(), MyApplication.getInstance().getResources().getString(R.string.error_fail_reject_buddy));
		} 
		else 
		{
			if (evt.getUid().equals(mBuddy.getUid()))
        	{
				try
				{
		    		String buddyUid = evt.getUid();
		    		Firebase incomingRef = Util.getFirebaseBuddiesRef(null).child("in");
		    	    Firebase outgoingRef = Util.getFirebaseBuddiesRef(buddyUid).child("out");
		
		            outgoingRef.child(Util.getAppUser().getUid()).removeValue();
		            incomingRef.child(buddyUid).removeValue();
				}
				catch (Exception e) 
				{
					Log.e(TAG, "Fail to remove buddy requests: " + e.getMessage());
		        }
		        
		        mInviteButton.setVisibility(View.VISIBLE);
		        mCancelButton.setVisibility(View.GONE);
		        mAcceptButton.setVisibility(View.GONE);
		        mRejectButton.setVisibility(View.GONE);
	        	mUnbuddyButton.setVisibility(View.GONE);
		        mProgressDialog.dismiss();
		        getActivity().finish();
        	}
		}
	}

    /**
     * A success for this buddy returns to the invite state and closes the activity. A failure only
     * reports the error and leaves the unbuddy button as it was.
     */
    public void onEventMainThread(UnbuddyRequestEvent evt) 
    {
		if (!evt.isSuccess()) 
		{
			mProgressDialog.dismiss();
			Util.showDialog(getActivity(), MyApplication.getInstance().getResources().getString(R.string.error_fail_unbuddy));
		} 
		else 
		{
			if (evt.getUid().equals(mBuddy.getUid()))
        	{
		        mInviteButton.setVisibility(View.VISIBLE);
		        mCancelButton.setVisibility(View.GONE);
		        mAcceptButton.setVisibility(View.GONE);
		        mRejectButton.setVisibility(View.GONE);
	        	mUnbuddyButton.setVisibility(View.GONE);
		        mProgressDialog.dismiss();
		        getActivity().finish();
        	}
		}
	}

    @Override
    public void onPause() 
    {
    	super.onPause();
    	// The user cannot cancel this dialog, so without this call it would stay over the
    	// activity. An event that arrives later still runs as usual while the fragment is
    	// registered.
    	mProgressDialog.dismiss();
    }

    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	// Pairs with the register call in onCreateView, so each view creation registers once.
    	// Without it, a recreated view would register a subscriber that is already registered, and
    	// EventBus rejects that.
    	EventBus.getDefault().unregister(this);
    }

	/**
	 * The panel list is built once in the constructor. Chat appears if already a buddy, otherwise
	 * invite if an inbound request exists. Stats appears if the profile is readable, and sessions
	 * only with stats. For example, a buddy with both permissions gets [CHAT, STATS, SESSIONS].
	 * Without an active buddy there are no panels.
	 */
	public class BuddyPanelAdapter extends FragmentStatePagerAdapter 
	{	
		/**
		 * Panel codes stored in panels. They are ids, not positions; the order of the list gives
		 * the tab order.
		 */
		private final static int PANEL_CHAT = 0;
		private final static int PANEL_STATS = 1;
		private final static int PANEL_INVITE = 2;
		private final static int PANEL_SESSIONS = 3;
		
		private List<Integer> panels = null;
		/**
		 * Uid of the active buddy, set at construction and passed to WorkoutListAdapter. It stays
		 * null without an active buddy, but then panels is empty and getItem never reads it.
		 */
		private String uid;

		public BuddyPanelAdapter(FragmentManager fm) 
		{
			super(fm);
			resetPanels();
		}
		
		/**
		 * Reads the active buddy itself instead of the fragment's mBuddy, because onCreateView
		 * sets mBuddy only after it creates this adapter.
		 */
		private void resetPanels()
		{
			panels = new ArrayList<Integer>();
			NearbyUser buddy = (NearbyUser)Util.getAppContextObject("activeNearbyBuddy");
			if (buddy == null)
			{
				return;
			}
			uid = buddy.getUid();
			// Chat and invite exclude each other, and an outbound-only uid gets neither. For
			// example, a stranger with no profile permission gets an empty pager.
			if (Util.getBuddyMap().containsKey(uid))
			{
				panels.add(PANEL_CHAT);
			}
			else if (Util.getInboundBuddyMap().containsKey(uid))
			{
				panels.add(PANEL_INVITE);
			}
			if (buddy.isCanReadProf())
			{
				panels.add(PANEL_STATS);
				if (buddy.isCanReadSessions())
				{
					panels.add(PANEL_SESSIONS);
				}
			}
			
		}
		
		@Override
		public Fragment getItem(int i) 
		{
			Fragment fragment = null;
			
			// Out-of-range positions return null instead of throwing.
			if (i<0 || i>panels.size()-1) return fragment;
			
			switch(panels.get(i))
			{
				case PANEL_CHAT:
					fragment = new BuddyChatFragment();
					break;
				case PANEL_STATS:
					fragment = new BuddyStatsFragment();
					break;
				case PANEL_INVITE:
					fragment = new BuddyInvitationFragment();
					break;
				case PANEL_SESSIONS:
				{
					// Passes workout_buddy_list under KEY_EMPTY_LAYOUT, so CardListFragment
					// inflates that layout instead of its default list. The list adapter is set on
					// the new fragment right away.
					fragment = new CardListFragment();
					Bundle arg = new Bundle();
					arg.putInt(CardListFragment.KEY_EMPTY_LAYOUT, R.layout.workout_buddy_list);
					fragment.setArguments(arg);
					
					((CardListFragment)fragment).setListAdapter(
						new WorkoutListAdapter(uid,
							Util.getFirebaseUserSessionsRef(mBuddy.getUid()), 
							getActivity(), 
							R.layout.workout_card));
					
					break;
				}
				default:
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() 
		{
			// Fixed after construction, since resetPanels runs only from the constructor.
			return panels.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) 
		{
			// Out-of-range positions and unknown codes both fall back to the chat title.
			if (position < 0 || position >= panels.size())
			{
				return getActivity().getResources().getString(R.string.title_pager_buddy_chat);
			}
			
			switch(panels.get(position))
			{
				case PANEL_CHAT:
					return getActivity().getResources().getString(R.string.title_pager_buddy_chat);
				case PANEL_STATS:
					return getActivity().getResources().getString(R.string.title_pager_buddy_stats);
				case PANEL_INVITE:
					return getActivity().getResources().getString(R.string.title_pager_buddy_invite_msg);
				case PANEL_SESSIONS:
					return getActivity().getResources().getString(R.string.title_pager_buddy_sessions);
			}
			return getActivity().getResources().getString(R.string.title_pager_buddy_chat);
		}
	}
}
