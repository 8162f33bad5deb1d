/*
 * Shows the signed-in user's contacts in one list of group headers and contact rows, which load()
 * builds from ContactDao groups and contacts plus the device phone book. All state is static, so
 * the owning MenuActivity drives it through onCreate, onFocus, onResume, onActivityResult,
 * onContextItemSelected and onDestroy. Each path that changes a group or a contact's group calls
 * load() again to rebuild items. A tap opens ContactActionsActivity, whose move-to-group result
 * comes back through onActivityResult; a long press stores the row in selectedContact for
 * onContextItemSelected.
 */
package com.mivovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.adapter.UpdGroupSortAdapter;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.ContactGroup;
import com.mivovia.domain.Profile;
import com.mivovia.dto.InviteRule;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;

import java.util.ArrayList;

/**
 * 联系人面板：按分组列出联系人（会员和手机通讯录），点击打开联系人操作，长按弹出操作菜单。
 */
public class MenuThreePanel
{
    /**
     * Request code for ContactActionsActivity; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQUEST_CONTACT_ACTIONS = 31;
    /**
     * Menu item ids for phone-book rows; they share one switch with ContactActionsActivity.CHAT
     * and MOVE_TO_GROUP, so their values must differ from those.
     */
    private static final int ACTION_SMS = 3;
    private static final int ACTION_CALL = 4;

    /**
     * Set in onCreate and cleared in onDestroy; load() returns early while it is null.
     */
    public static MenuActivity activity = null;
    private static ListView listView;
    /**
     * Replaced on every load() and read by index in chooseGroup and the sort dialog, so those
     * indexes follow the order the DAO returned.
     */
    private static ArrayList<ContactGroup> groups = new ArrayList<ContactGroup>();
    // 分组名（String）与联系人（Contact）依次排列
    private static ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Written by the context menu listener and read later by onContextItemSelected; it holds the
     * row that was long-pressed last.
     */
    private static Contact selectedContact;
    /**
     * Last dialog shown; onBackKeyDown and onStop dismiss it only while it is showing.
     */
    private static AlertDialog dialog;

    /**
     * Adapter over items; header strings and contacts come from the same list and are told apart
     * with instanceof.
     */
    private static BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Group headers are disabled, so item clicks reach onItemClick only for Contact rows,
            // which lets that handler cast without checking.
            return items.get(position) instanceof Contact;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Every view this adapter returns is a TextView, so a recycled view can be cast;
            // background and padding are set in both branches because a recycled row may switch
            // between header and contact.
            TextView tv = view != null ? (TextView) view : new TextView(parent.getContext());
            Object item = items.get(position);
            if (item instanceof Contact)
            {
                Contact contact = (Contact) item;
                // Members show only their net name; other contacts, such as phone-book entries,
                // also show the mobile number after two spaces.
                tv.setText(contact.isTaonanMember() ? contact.getNetname()
                        : contact.getNetname() + "  " + contact.getProfile().getMobile());
                tv.setBackgroundColor(Color.WHITE);
                tv.setPadding(24, 24, 24, 24);
            }
            else
            {
                tv.setText((String) item);
                tv.setBackgroundColor(Color.LTGRAY);
                tv.setPadding(12, 6, 12, 6);
            }
            tv.setTextColor(Color.BLACK);
            return tv;
        }
    };

    private static View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener()
    {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            // The menu position indexes items directly, because the adapter is backed by items
            // with no offset.
            Object item = items.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            // Long-pressing a header adds no menu items and leaves selectedContact unchanged.
            if (!(item instanceof Contact))
                return;
            selectedContact = (Contact) item;
            menu.setHeaderTitle(selectedContact.getNetname());
            // Members get chat and move-to-group; everyone else gets SMS and call, which only need
            // the mobile number.
            if (selectedContact.isTaonanMember())
            {
                menu.add(0, ContactActionsActivity.CHAT, 0, R.string.menu_chat);
                menu.add(0, ContactActionsActivity.MOVE_TO_GROUP, 0, R.string.menu_move_to_group);
            }
            else
            {
                menu.add(0, ACTION_SMS, 0, R.string.menu_send_sms);
                menu.add(0, ACTION_CALL, 0, R.string.menu_call);
            }
        }
    };

    public static void onCreate(MenuActivity activity, Bundle savedInstanceState)
    {
        MenuThreePanel.activity = activity;
        listView = activity.findViewById(R.id.contact_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Started for a result so that a move-to-group choice comes back through
                // MenuActivity to onActivityResult here.
                Intent intent = new Intent(MenuThreePanel.activity, ContactActionsActivity.class);
                intent.putExtra("contact", (Contact) items.get(position));
                MenuThreePanel.activity.startActivityForResult(intent, REQUEST_CONTACT_ACTIONS);
            }
        });
        listView.setOnCreateContextMenuListener(contextMenuListener);
    }

    /**
     * Rebuilds items: first the default-group header with contacts not matched to any group, then
     * each group header followed by its contacts, then, if the phone book is non-empty, a
     * phone-book header and those entries. Example: contacts A in group 1, B with no group and C
     * in group 9, with only group 1 "Friends" loaded, give [default header, B, C, "Friends", A].
     */
    private static void load()
    {
        if (activity == null)
            return;
        Integer ownerId = AppFactory.getSession().getId();
        ArrayList<Contact> contacts = ContactDao.get().findContacts(ownerId);
        groups = ContactDao.get().findGroups(ownerId);

        // 不属于任何分组的联系人放在默认分组里
        ArrayList<Contact> ungrouped = new ArrayList<Contact>(contacts);
        ArrayList<Object> grouped = new ArrayList<Object>();
        for (ContactGroup group : groups)
        {
            grouped.add(group.getName());
            for (Contact contact : contacts)
            {
                // group.getId() is the receiver, so a contact with a null group id simply fails
                // the match.
                if (group.getId().equals(contact.getGroupId()))
                {
                    grouped.add(contact);
                    ungrouped.remove(contact);
                }
            }
        }
        // items is cleared only after groups and contacts have been read, and the adapter is
        // notified once the whole list is rebuilt.
        items.clear();
        items.add(activity.getString(R.string.menu_default_group));
        items.addAll(ungrouped);
        items.addAll(grouped);

        ArrayList<Contact> phones = readPhoneBook();
        if (!phones.isEmpty())
        {
            items.add(activity.getString(R.string.menu_phone_book));
            items.addAll(phones);
        }
        adapter.notifyDataSetChanged();
    }

    // 手机通讯录里的号码，作为没有会员号的联系人显示
    private static ArrayList<Contact> readPhoneBook()
    {
        ArrayList<Contact> phones = new ArrayList<Contact>();
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                Contact contact = new Contact();
                Profile profile = new Profile();
                profile.setNetname(cursor.getString(0));
                profile.setMobile(cursor.getString(1));
                contact.setProfile(profile);
                phones.add(contact);
            }
            cursor.close();
        }
        return phones;
    }

    /**
     * Shows the current groups by name and moves the contact to the tapped one; the tapped index
     * is looked up in groups as it stands at tap time. Contacts that are not members get a toast
     * instead.
     */
    private static void chooseGroup(final Contact contact)
    {
        if (!contact.isTaonanMember())
        {
            Toast.makeText(activity, R.string.menu_phone_contact_no_group, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = groups.get(i).getName();
        }
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.menu_choose_group)
                .setItems(names, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        ContactDao.get().moveToGroup(contact, groups.get(which));
                        // Reload so the contact appears under its new group header.
                        load();
                    }
                }).show();
    }

    /**
     * Only a RESULT_OK from the contact-actions screen whose "action" extra is MOVE_TO_GROUP is
     * handled; the contact comes back in the "contact" extra and gets the group chooser.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CONTACT_ACTIONS && resultCode == Activity.RESULT_OK
                && data.getIntExtra("action", -1) == ContactActionsActivity.MOVE_TO_GROUP)
        {
            chooseGroup((Contact) data.getSerializableExtra("contact"));
        }
    }

    /**
     * Acts on selectedContact from the last long press: chat opens ChatActivity, move-to-group
     * shows the chooser, and SMS and call hand the mobile number to the system composer or dialer.
     * Returns false for item ids it does not own so other handlers can take them.
     */
    public static boolean onContextItemSelected(MenuItem item)
    {
        Contact contact = selectedContact;
        Intent intent;
        switch (item.getItemId())
        {
            case ContactActionsActivity.CHAT:
                intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("contact", contact);
                break;
            case ContactActionsActivity.MOVE_TO_GROUP:
                chooseGroup(contact);
                return true;
            case ACTION_SMS:
                // The "smsto:" and "tel:" URIs carry the mobile string as stored; ACTION_DIAL only
                // fills in the dialer and does not place the call.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getProfile().getMobile()));
                break;
            case ACTION_CALL:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getProfile().getMobile()));
                break;
            default:
                return false;
        }
        activity.startActivity(intent);
        return true;
    }

    // 分组排序：每个分组一行，输入新的序号
    public static void onTopBarRightButtonClicked()
    {
        final LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        UpdGroupSortAdapter sortAdapter = new UpdGroupSortAdapter(activity, groups);
        for (int i = 0; i < sortAdapter.getCount(); i++)
        {
            rows.addView(sortAdapter.getView(i, null, rows));
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(rows);
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.menu_group_sort).setView(scrollView)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        // Row i was made from groups.get(i), so child index and group index line
                        // up as long as groups is not replaced while the dialog is open.
                        for (int i = 0; i < rows.getChildCount(); i++)
                        {
                            EditText sort = (EditText) rows.getChildAt(i).findViewById(R.id.list_update_group_sort);
                            ContactGroup group = groups.get(i);
                            group.setSort(MenuEditViewProfileAbActivity.intValue(sort.getText().toString().trim()));
                            ContactDao.get().updateGroupSort(group);
                        }
                        load();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    public static void onTopBarLeftButtonClicked()
    {
    }

    /**
     * Returns true when it used the back press to close an open dialog, false to let the activity
     * handle it.
     */
    public static boolean onBackKeyDown()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Sets the top bar to the contacts title with the group-sort button on the right, reloads the
     * list, then fetches the invite reward rules on a background thread.
     */
    public static void onFocus(MenuActivity activity)
    {
        activity.initialTopBarLeftAndRightView();
        activity.setTopBarElementsVisibility(new int[]{View.GONE, View.VISIBLE, View.GONE, View.VISIBLE});
        activity.setTopBarCenterText(R.string.menu_contacts);
        activity.addTopBarRightText(R.string.menu_group_sort);
        load();
        // 联系人操作和邀请更多要用缓存的邀请规则
        new Thread()
        {
            @Override
            public void run()
            {
                Account session = AppFactory.getSession();
                // Runs off the main thread because it is a network call; the rules are written
                // only on success, so a failed fetch leaves any earlier stored value in place.
                NetResult<InviteRule> result = NetAccess.getInviteRewardRules(session.getUsrId(), session.getPassword());
                if (result.isSuccess())
                    AppFactory.getTNSharedPreferences().edit().putString("promotion_invite_reward_rules", result.getResult().toString()).commit();
            }
        }.start();
    }

    // add_cart/kick_cart 之后的界面更新
    public static void updateUI(Intent intent, int action)
    {
        load();
    }

    public static void onResume(MenuActivity activity)
    {
        load();
    }

    public static void onStart(MenuActivity activity)
    {
    }

    /**
     * Dismisses an open dialog when the screen stops but keeps the reference.
     */
    public static void onStop(MenuActivity activity)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * Clears the static references so the destroyed activity and its views are no longer held; a
     * later load() returns at once until onCreate runs again.
     */
    public static void onDestroy(MenuActivity activity)
    {
        MenuThreePanel.activity = null;
        listView.setAdapter(null);
        listView = null;
        dialog = null;
        selectedContact = null;
    }
}
