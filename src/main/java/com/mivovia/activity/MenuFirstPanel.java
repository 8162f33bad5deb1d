/*
 * Message box panel of the main menu, kept entirely in static fields and driven by MenuActivity
 * through static lifecycle calls. onCreate binds the list and adapter to one shared box list;
 * onFocus sets up the top bar and shows the current box; the top-bar buttons switch between inbox
 * and outbox. Each switch, resume or action 4 update reloads up to 100 entries from MessageDao. A
 * row tap opens chat with the other party, and a photo tap opens that member's view except for the
 * system account.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivovia.R;
import com.mivovia.adapter.MessageBoxAdapter;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.domain.Profile;
import com.mivovia.dto.BoxMessage;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.factory.MessageDao;
import com.mivovia.system.Config;

import java.util.ArrayList;

/**
 * 信箱面板：收件箱和发件箱，顶部栏左右按钮切换。
 */
public class MenuFirstPanel
{
    /**
     * Set in onCreate, cleared in onDestroy; reload checks it so later calls do nothing.
     */
    public static MenuActivity activity = null;
    private static ListView listView;
    private static MessageBoxAdapter adapter;
    /**
     * The same list the adapter was given, so reload clears and refills it in place rather than
     * replacing it.
     */
    private static ArrayList<BoxMessage> boxMessages;
    /**
     * Picks both the DAO query and which party a row tap opens; every onCreate resets it to the
     * inbox.
     */
    private static boolean isSenderBox = false;

    public static void onCreate(MenuActivity activity, Bundle savedInstanceState)
    {
        MenuFirstPanel.activity = activity;
        isSenderBox = false;
        boxMessages = new ArrayList<BoxMessage>();
        listView = activity.findViewById(R.id.message_box_list);
        adapter = new MessageBoxAdapter(listView, boxMessages);
        adapter.setItemPhotoOnClickListener(new MessageBoxAdapter.OnItemPhotoClickListener()
        {
            @Override
            public void onClick(Integer id)
            {
                // Photo taps on the system account id are ignored.
                if (!Config.JABBER_SYSTEM_ACCOUNT.equals(id))
                {
                    start(MemberViewActivity.class, toContact(id, null));
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The entry's last message names the other party: the receiver in the outbox, the
                // sender in the inbox.
                Message msg = boxMessages.get(position).getLastMsg();
                Contact contact = isSenderBox ? toContact(msg.getReceiverId(), msg.getStrongReceiverName())
                        : toContact(msg.getSenderId(), msg.getStrongSenderName());
                start(ChatActivity.class, contact);
            }
        });
    }

    /**
     * Prefers the stored contact; for an unknown id it builds a bare contact holding the id and
     * the given name, which is null for photo taps.
     */
    private static Contact toContact(Integer usrId, String netname)
    {
        Contact contact = ContactDao.get().findContactByUsrId(usrId);
        if (contact == null)
        {
            contact = new Contact();
            contact.setUsrId(usrId);
            Profile profile = new Profile();
            profile.setNetname(netname);
            contact.setProfile(profile);
        }
        return contact;
    }

    private static void start(Class<?> cls, Contact contact)
    {
        Intent intent = new Intent(activity, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private static void reload()
    {
        // Guards calls that come before onCreate or after onDestroy.
        if (activity == null || adapter == null)
            return;
        int usrId = AppFactory.getSession().getUsrId();
        // At most 100 entries from offset 0; older ones are not shown.
        ArrayList<BoxMessage> found = isSenderBox ? MessageDao.get().findSentMessages(usrId, 100, 0)
                : MessageDao.get().findRecevedMessages(usrId, 100, 0);
        boxMessages.clear();
        // The list was already cleared, so a null result leaves the box empty rather than showing
        // the old entries.
        if (found != null)
            boxMessages.addAll(found);
        adapter.setSenderBox(isSenderBox);
        adapter.notifyDataSetChanged();
        // The empty-state view shows exactly when no entries were found.
        activity.findViewById(R.id.message_box_empty).setVisibility(boxMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static void switchBox(boolean senderBox)
    {
        isSenderBox = senderBox;
        activity.setTopBarCenterText(senderBox ? R.string.menu_outbox : R.string.menu_inbox);
        reload();
    }

    public static void onFocus(MenuActivity activity)
    {
        activity.initialTopBarLeftAndRightView();
        activity.setTopBarElementsVisibility(new int[]{View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE});
        activity.addTopBarLeftText(R.string.menu_inbox);
        activity.addTopBarRightText(R.string.menu_outbox);
        // The box last chosen is kept when the panel regains focus.
        switchBox(isSenderBox);
    }

    public static void onTopBarLeftButtonClicked()
    {
        switchBox(false);
    }

    public static void onTopBarRightButtonClicked()
    {
        switchBox(true);
    }

    public static void updateUI(Intent intent, int action)
    {
        // Action 4 is the one ChatActivity sends after clearing a contact's GlobalData entry;
        // other actions change nothing here.
        if (4 == action)
        {
            reload();
        }
    }

    public static void updateCollectionUI(Intent intent, int action)
    {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public static void onStart(MenuActivity activity)
    {
    }

    public static void onStop(MenuActivity activity)
    {
    }

    public static void onResume(MenuActivity activity)
    {
        // Resuming reloads, picking up messages saved while the panel was away.
        reload();
    }

    public static void onDestroy(MenuActivity activity)
    {
        // Drops the static references so they do not outlive the activity; the adapter is released
        // before its reference goes.
        MenuFirstPanel.activity = null;
        listView = null;
        if (adapter != null)
        {
            adapter.release();
        }
        adapter = null;
    }
}
