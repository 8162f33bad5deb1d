/*
 * Runs the recent-conversations panel of MenuActivity entirely through static fields, so every
 * callback reads the activity, list, adapter and flags that onCreate sets up and onDestroy clears.
 * onCreate must run first: it builds the list with a pinned system contact, a load-more footer and
 * a Handler that receives contact pages and online-state sets from worker threads. onFocus
 * requests the first remote page once, and the footer button requests later ones; each page goes
 * from an AsyncTask to ConvertItemDataThread to the Handler and then to the adapter, which is
 * sorted before the footer is updated. A per-row menu overlay sends profile, delete, block and
 * report actions to background network calls, while updateUI, updateCollectionUI, onPresence and
 * onReceivedMessage patch rows in place. Page loading and blocking share the isBusy flag, so
 * neither starts while the other holds it.
 */
package com.mivovia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.adapter.RecentContactItemAdapter;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Profile;
import com.mivovia.dto.Presence;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.MessageDao;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.Config;
import com.mivovia.system.GlobalData;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.utils.TagRunnable;
import com.mivovia.utils.TaonanUtil;
import com.mobclick.android.MobclickAgent;
import com.dalranix.core.utils.LogUtils;
import com.dalranix.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class MenuSecondPanel_1
{
    /**
     * Message.what codes that let the single uiHandler tell a delivered contact page (obj is an
     * ArrayList<Contact>) from an online-state reply (obj is a HashSet<Integer> of user ids).
     */
    private static final int WHAT_FOR_GET_LAST_MESSAGES = 21;
    private static final int WHAT_FOR_GET_USER_ONLINE_STATE = 222;      // 检测用户在线状态

    /**
     * Set by onCreate and nulled by onDestroy; most callbacks test it for null or isFinishing
     * before they touch views, because async work can finish after the activity is gone.
     */
    public static MenuActivity activity = null;
    private static ListView listView;
    private static RecentContactItemAdapter adapter;
    private static View addListMoreView;
    /**
     * Number of the last page requested. onCreate sets it to 0, so the first request asks for page
     * 1, and a failed request steps it back.
     */
    private static int page;
    /**
     * Shared guard: asyncLoadMoreContact and the block confirmation in onAddToBlockAction both
     * refuse to start while it is true.
     */
    private static boolean isBusy = false;
    /**
     * Set once a page comes back empty; after that asyncLoadMoreContact does nothing and the
     * footer keeps its no-data text.
     */
    private static boolean isEnd = false;
    /**
     * The single delete-progress dialog. A new delete cancels any dialog still showing before
     * replacing it, and onStop cancels it too.
     */
    private static ProgressDialog progressDialog;
    /**
     * True while the adapter is in delete mode, so the top-bar right button alternates between
     * entering and leaving that mode.
     */
    private static boolean isDeleteState = false;
    private static boolean loadRemote = false;      // 是否拉取远程的数据. 不需要每次回到该界面都去加载远程的数据.
    private static int pageCount = 20;              // 每次加载20条

    /**
     * Created in onCreate and so bound to the thread that calls it; worker threads post results
     * here so that adapter changes happen on that thread.
     */
    private static Handler uiHandler = null;

    /**
     * Footer button handler; switchListAddMoreBtnLoading(true) both starts the next page and
     * detaches this listener until the page has been handled.
     */
    private static View.OnClickListener onAddMoreBtnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // While a block request holds the busy flag no page loads, so the footer stays as it is.
            if (!isBusy)
            {
                switchListAddMoreBtnLoading(true);
            }
        }
    };

    /**
     * Both callbacks are empty, so scrolling never triggers loading; pages are fetched only by the
     * footer button or by the first onFocus.
     */
    private static AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
    };

    /**
     * Opens the menu overlay for the row whose more button was tapped.
     */
    private static RecentContactItemAdapter.OnItemMoreClickListener onItemMoreClickListener = new RecentContactItemAdapter.OnItemMoreClickListener()
    {
        @Override
        public void onClicked(Contact contact)
        {
            showItemMoreDialog(contact);
        }
    };

    /**
     * A tap on the overlay container closes the menu, as the back key does through onBackKeyDown.
     */
    private static View.OnClickListener onItemMoreDialogContainerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!(activity == null || activity.isFinishing()))
            {
                hideItemMoreDialog();
            }
        }
    };

    /**
     * Row callbacks: the avatar opens the profile screen with the contact as a serialized extra,
     * the row's delete button uses the same server-side delete as the menu entry, and the row body
     * opens the chat.
     */
    private static RecentContactItemAdapter.RecentContactItemListener recentContactItemListener = new RecentContactItemAdapter.RecentContactItemListener()
    {
        @Override
        public void onImageClicked(Contact contact)
        {
            Intent intent = new Intent();
            intent.setClass(activity, MemberViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contact", contact);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

        @Override
        public void onDeleteBtnClicked(Contact contact)
        {
            onDeleteConversion(contact);
        }

        @Override
        public void onItemClicked(Contact contact)
        {
            toChat(contact);
        }
    };

    /**
     * Shared by all four menu entries. It starts closing the overlay first and then reads the
     * contact that showItemMoreDialog stored in the container tag; the tag is still there because
     * hiding only changes animation and visibility.
     */
    private static View.OnClickListener onItemMoreDialogItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!(activity == null || activity.isFinishing()))
            {
                hideItemMoreDialog();

                Object tag = activity.findViewById(R.id.item_more_dialog_container).getTag();
                if (tag != null && tag instanceof Contact)
                {
                    Contact contact = (Contact) tag;

                    // The tapped view's id selects the action; these are the ids that
                    // initForItemMoreDialog wires to this listener.
                    switch (v.getId())
                    {
                        case R.id.tn_recent_chat_item_ta_data:     // 查看个人资料

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("contact", contact);
                            intent.putExtras(bundle);
                            intent.setClass(activity, MemberViewActivity.class);
                            activity.startActivity(intent);
                            break;

                        case R.id.tn_recent_chat_item_ta_delete:    // 删除会话

                            onDeleteConversion(contact);
                            break;

                        case R.id.tn_recent_chat_item_ta_block:     // 加入黑名单

                            onAddToBlockAction(contact);
                            break;

                        case R.id.tn_recent_chat_item_ta_jubao:     // 举报

                            onReportContact(contact);
                            break;
                    }
                }
            }
        }
    };

    /**
     * 初始化
     * @param activity
     */
    public static void onCreate(MenuActivity activity, Bundle savedInstanceState)
    {
        // The static fields outlive any one activity instance, so each onCreate resets the page,
        // busy, end, remote-load and delete-mode flags before it builds the new list.
        page = 0;
        isBusy = false;
        isEnd = false;
        loadRemote = false;
        isDeleteState = false;

        MenuSecondPanel_1.activity = activity;
        addListMoreView = View.inflate(activity, R.layout.tn_add_more_entity, null);
        addListMoreView.findViewById(R.id.add_more_btn).setOnClickListener(onAddMoreBtnClickListener);

        activity.setSecondPanelView(R.layout.recent_member_list_1);
        listView = activity.findViewById(R.id.recent_member_list);

        ViewUtils.RemoveParent(addListMoreView);
        // The footer is added before setAdapter, the order that older ListView versions require
        // for footers to appear.
        listView.addFooterView(addListMoreView);
        listView.setFooterDividersEnabled(true);

        // The adapter gets the system contact below, so from then on its count is at least 1;
        // later code treats a count of 1 as having no real conversations.
        adapter = new RecentContactItemAdapter(listView, false);
        adapter.setShowMoreBtn(true);
        adapter.setShowArrow(false);
        listView.setAdapter(adapter);
        adapter.setRecentContactItemListener(recentContactItemListener);
        listView.setOnScrollListener(scrollListener);

        // 添加系统账号的联系人项目，放在第一位
        adapter.addContactToFirst(getSystemContact());
        adapter.setOnItemMoreClickListener(onItemMoreClickListener);

        // 初始化 【更多操作】dialog
        initForItemMoreDialog();

        uiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case WHAT_FOR_GET_LAST_MESSAGES:

                        // A page that arrives after the activity has finished is dropped without
                        // touching views.
                        if (!(MenuSecondPanel_1.activity == null || MenuSecondPanel_1.activity.isFinishing()))
                        {
                            // msg.obj is the list that ConvertItemDataThread passed in; it is
                            // appended first, and the branches below then set the empty hint and
                            // the footer state.
                            adapter.addItems((ArrayList<Contact>) msg.obj);

                            View view = MenuSecondPanel_1.activity.findViewById(R.id.no_recent_result);
                            if (adapter.isEmpty())
                            {
                                if (view != null)
                                {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                if (view != null)
                                {
                                    view.setVisibility(View.GONE);
                                }

                                // 根据时间先后排序
                                adapter.sort();
                                adapter.notifyDataSetChanged();

                                if (isEnd)
                                {
                                    markListAddMoreBtnLoadingNoData();
                                }
                                else
                                {
                                    switchListAddMoreBtnLoading(false);

                                    // 如果列表项少于5条，就不显示添加更多按钮.
                                    if (adapter.getCount() < 5)
                                    {
                                        addListMoreView.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        addListMoreView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        break;

                    case WHAT_FOR_GET_USER_ONLINE_STATE:

                        // The set holds the ids the server reports as online. Re-sorting and
                        // redrawing happen only when markOnline returns true, and only while the
                        // activity field is still set.
                        HashSet<Integer> onlineUsrIds = (HashSet<Integer>) msg.obj;
                        // 防止 Activity 已经被回收。
                        if (!(MenuSecondPanel_1.activity == null))
                        {
                            if (adapter.markOnline(onlineUsrIds))
                            {
                                adapter.sort();
                                adapter.notifyDataSetChanged();
                            }
                        }

                        break;
                }
            }
        };
    }

    /**
     * 切换列表项的【加载更多】按钮的加载中样式
     */
    private static void switchListAddMoreBtnLoading(boolean loading)
    {
        View btn = addListMoreView.findViewById(R.id.add_more_btn);
        // The footer button must hold the progress view at child 0 and the label at child 1;
        // markListAddMoreBtnLoadingNoData reads its children in the same order.
        TextView tv = (TextView) ((ViewGroup) btn).getChildAt(1);
        View progress = ((ViewGroup) btn).getChildAt(0);

        if (loading)
        {
            // This call is what actually requests the next page. asyncLoadMoreContact still checks
            // isBusy and isEnd, so a call while busy or finished only changes how the footer
            // looks.
            asyncLoadMoreContact(false);

            progress.setVisibility(View.VISIBLE);
            tv.setText("加载中...");
            // Removing the listener as well as clickability keeps a second tap from requesting
            // another page while this one loads.
            btn.setClickable(false);
            btn.setOnClickListener(null);
        }
        else
        {
            // The ready state always makes the footer visible; for short lists the handler may
            // hide it again right afterwards.
            addListMoreView.setVisibility(View.VISIBLE);

            progress.setVisibility(View.GONE);
            tv.setText("加载更多");
            btn.setClickable(true);
            btn.setOnClickListener(onAddMoreBtnClickListener);
        }
    }

    /**
     * 修改列表【加载更多】按钮的样式为无更多数据状态
     */
    private static void markListAddMoreBtnLoadingNoData()
    {
        // Final footer state: only switchListAddMoreBtnLoading(false) makes the button clickable
        // again, and the handler calls that only while isEnd is false.
        View btn = addListMoreView.findViewById(R.id.add_more_btn);
        TextView tv = (TextView) ((ViewGroup) btn).getChildAt(1);
        View progress = ((ViewGroup) btn).getChildAt(0);

        progress.setVisibility(View.GONE);
        tv.setText("没有更多数据了");
        btn.setClickable(false);
        btn.setOnClickListener(null);
    }
    /**
     * 获取系统账号的联系人
     * @return
     */
    private static Contact getSystemContact()
    {
        // Built in place rather than loaded, with the configured system account id and the app
        // name from resources as its display name. preType 1 is the value onPresence writes for an
        // online contact.
        Contact contact = new Contact();
        contact.setUsrId(Config.JABBER_SYSTEM_ACCOUNT);
        contact.setPreType(1);
        Profile profile = new Profile();
        profile.setNetname(activity.getString(R.string.web_name));

        contact.setProfile(profile);
        return contact;
    }

    private static void showItemMoreDialog(Contact contact)
    {
        if (!(activity == null || activity.isFinishing()))
        {
            View container = activity.findViewById(R.id.item_more_dialog_container);
            // The contact is kept in the container's tag so onItemMoreDialogItemClickListener can
            // read it when a menu entry is tapped.
            container.setTag(contact);
            container.setOnClickListener(onItemMoreDialogContainerClickListener);
            View view = container.findViewById(R.id.item_more_dialog);
            // Clearing first stops a hide animation that may still be running, so the show
            // animation starts from its beginning.
            view.clearAnimation();
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.item_more_dialog_show));
            container.setVisibility(View.VISIBLE);
        }
    }

    private static void hideItemMoreDialog()
    {
        if (!(activity == null || activity.isFinishing()))
        {
            View view = activity.findViewById(R.id.item_more_dialog);
            view.clearAnimation();
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.item_more_dialog_hide));

            // The container goes to GONE only after the wait on a background thread, so the hide
            // animation plays while the overlay is still on screen; onPostExecute runs on the UI
            // thread and may touch the view.
            new AsyncTask<String, Void, Void>()
            {
                @Override
                protected Void doInBackground(String... params)
                {     // 动画效果要 500 毫秒。
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    // The activity may have been destroyed during the wait.
                    if (activity != null)
                    {
                        activity.findViewById(R.id.item_more_dialog_container).setVisibility(View.GONE);
                    }
                }
            }.execute("");
        }
    }

    /**
     * 删除会话
     * @param contact
     */
    private static void onDeleteConversion(final Contact contact)
    {
        // The system contact is pinned in the list and is never sent for deletion; the user gets a
        // toast instead.
        if (Config.JABBER_SYSTEM_ACCOUNT.equals(contact.getUsrId()))
        {
            Toast.makeText(activity, "不能删除系统账户！", Toast.LENGTH_SHORT).show();
            return;
        }

                // The Integer argument 0 passed to execute is never read; the contact comes from
                // the enclosing final parameter.
                new AsyncTask<Integer, Void, NetResult<Boolean>>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.cancel();
                        }

                        progressDialog = TaonanUtil.getRrogressDialog(activity, activity.getString(R.string.deleteing));
                        progressDialog.show();
                    }

                    @Override
                    protected NetResult<Boolean> doInBackground(Integer... params)
                    {
                        Account account = AppFactory.getSession();
                        // This delete path sends 2 as the final setChatList argument, while
                        // whenNewRecentContact sends 1 in the same call.
                        return NetAccess.setChatList(account.getUsrId(), account.getPassword(), contact.getUsrId(), 2);
                    }

                    @Override
                    protected void onPostExecute(NetResult<Boolean> result)
                    {
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.cancel();
                        }

                        progressDialog = null;

                        // The list changes only on success. A null result means no reply and shows
                        // the generic network error text; otherwise the server code is turned into
                        // a message by NetResult.getErrString.
                        if (!(activity == null || activity.isFinishing()) && adapter != null)
                        {
                            if (result != null && result.isSuccess())
                            {
                                // 从列表中删除
                                if (adapter.removeContact(contact))
                                {
                                    adapter.notifyDataSetChanged();

                                    // 同时把这个会话的未读信息数从总的未读信息数中删除
                                    if (GlobalData.delete(contact.getUsrId()))
                                    {
                                        // Action 4 matches the branch in updateUI that redraws the
                                        // list and the unread badge. The broadcast goes out only
                                        // when GlobalData.delete returns true for this user id.
                                        Intent intent = new Intent(TaonanAction.ACTION_UPDATE_UI);
                                        intent.putExtra("action", 4);
                                        activity.sendBroadcast(intent);
                                    }
                                }
                            }
                            else
                            {
                                String msg;
                                if (result == null)
                                {
                                    msg = activity.getString(R.string.net_error_60005);
                                }
                                else
                                {
                                    msg = NetResult.getErrString(activity, result.getCode());

                                }
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }.execute(0);
    }

    /**
     * Opens the chat with the contact as a serialized extra, in the same way the profile screen
     * receives it.
     */
    private static void toChat(Contact contact)
    {
        if (activity != null)
        {
            Intent intent = new Intent();
            intent.setClass(activity, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contact", contact);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 异步线程处理异步加载一页联系人
     */
    private static void asyncLoadMoreContact(final boolean showLoading)
    {
        // At most one page request at a time, and none after the end. isBusy is set here on the
        // calling thread before the task starts, so a second call in between is already refused.
        if (!isBusy && !isEnd)
        {
            isBusy = true;
            new AsyncTask<String, Void, NetResult<ArrayList<Contact>>>()
            {
                @Override
                protected void onPreExecute()
                {
                    if (showLoading)
                    {
                        showLoading();
                    }

                    // page is raised in onPreExecute, on the UI thread, before doInBackground
                    // reads it: starting from 0, the first call asks for page 1 with pageCount 20
                    // rows.
                    page += 1;
                }

                @Override
                protected NetResult<ArrayList<Contact>> doInBackground(String... params)
                {
                    Account account = AppFactory.getSession();
                    return NetAccess.getChatList(account, page, pageCount);
                }

                @Override
                protected void onPostExecute(NetResult<ArrayList<Contact>> result)
                {
                    // Results are applied only while ActivityGlobal reports the activity as
                    // active.
                    if (ActivityGlobal.isActive(activity))
                    {
                        if (result != null && result.isSuccess()
                                && result.getResult() != null)
                        {
                            ArrayList<Contact> contacts = result.getResult();

                            // 用一个线程来处理填加数据到视图更新每个列表项的数据
                            if (!contacts.isEmpty())
                            {
                                // Non-empty pages go to ConvertItemDataThread, which posts them to
                                // uiHandler; the adapter is filled in the
                                // WHAT_FOR_GET_LAST_MESSAGES case, not here.
                                new ConvertItemDataThread(contacts, uiHandler).start();
                            }
                            else
                            {
                                // 当数据为空时认为没有更多数据了。
                                if (contacts.isEmpty() || contacts.size() < pageCount)
                                {
                                    // An empty page ends paging for good: isEnd blocks further
                                    // requests, and the footer switches to its final no-data text.
                                    isEnd = true;
                                    markListAddMoreBtnLoadingNoData();
                                    // 只有系统账号一项时显示空提示
                                    if (adapter.getCount() <= 1)
                                    {
                                        activity.findViewById(R.id.no_recent_result).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // 因为加载失败，所以页数回退
                            page -= 1;
                        }

                        // The loading overlay and the busy flag are released on success and
                        // failure alike, so the next footer tap can request again; after a failure
                        // the retry asks for the same page number.
                        closeLoading();
                        isBusy = false;
                    }
                }
            }.execute("");
        }
    }

    /**
     * 对应 activity#onDestroy
     * @param activity
     */
    public static void onDestroy(MenuActivity activity)
    {
        // 解除父 activity 的引用
        MenuSecondPanel_1.activity = null;
        // Views and adapter are dropped so the static fields no longer hold the destroyed
        // activity's objects; callbacks that check activity or adapter for null then skip their
        // work.
        listView = null;

        if (adapter != null)
        {
            adapter.onDestroy();
        }

        adapter = null;
    }

    /**
     * 选择顶部栏右边按钮事件
     */
    public static void onTopBarRightButtonClicked()
    {
        // Same order as onFocus: reset the top bar, then add the left text and a right text that
        // matches the new delete state.
        activity.initialTopBarLeftAndRightView();

        MobclickAgent.onEvent(activity, "tn_menu_chat_tab", "删除");

        if (!(activity == null || activity.isFinishing()) && adapter != null)
        {
            activity.addTopBarLeftText(R.string.ignore_all);

            // Leaving delete mode puts the delete label back on the right button; entering it
            // shows cancel, so the next tap reverses the change.
            if (isDeleteState)
            {
                adapter.cancelDelete();
                activity.addTopBarRightText(R.string.delete);
                isDeleteState = false;
            }
            else
            {
                adapter.actDelete();
                activity.addTopBarRightText(R.string.cancel);
                isDeleteState = true;
            }
        }
    }

    public static void updateUI(final Intent intent, int action)
    {
        LogUtils.log("MenuSecondPanel_1.updateUI action=" + action);

        if (activity != null)
        {
            // Action 3 carries a contact in the intent. Its profile is resolved in the background,
            // and the row is moved to the top only when a profile was found.
            if (3 == action)
            {
                final Contact contact = (Contact) (intent.getSerializableExtra("contact"));
                if (contact != null)
                {
                    new AsyncTask<Contact, Void, Profile>() {
                        @Override
                        protected Profile doInBackground(Contact... params)
                        {
                            return params[0].tryAllWayToGetProfile();
                        }

                        @Override
                        protected void onPostExecute(Profile profile)
                        {
                            if (profile != null)
                            {
                                whenNewRecentContact(contact);
                            }
                        }
                    }.execute(contact);
                }
            }
            else if (4 == action)
            {
                // Action 4 redraws the rows and shows the real unread total on the badge, hiding
                // the badge when the total is zero.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                TextView messageIcon = activity.findViewById(R.id.recentButtonMark);
                if (GlobalData.getRealTotalOfUnreadMessage() > 0)
                {
                    messageIcon.setVisibility(View.VISIBLE);
                    messageIcon.setText(String.valueOf(GlobalData.getRealTotalOfUnreadMessage()));
                }
                else
                {
                    messageIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private static void whenNewRecentContact(final Contact contact)
    {
        if (adapter != null && contact != null)
        {
            // 如果该用户不在第一位，就把该会话同步到服务器上
            int position = adapter.getPosition(contact);
            // -1 means the contact is not yet in the list; both that case and any lower position
            // send a request, while position 0 skips it. The result of the background call is not
            // read.
            if (position>0 || position == -1)
            {
                // The id and the session are read on the UI thread before the task starts; the
                // task's Integer argument 0 is not used.
                final Integer usrId = contact.getUsrId();
                final Account session = AppFactory.getSession();
                new AsyncTask<Integer, Void, Void> () {
                    @Override
                    protected Void doInBackground(Integer... params)
                    {
                        NetAccess.setChatList(
                            session.getUsrId(),
                            session.getPassword(),
                            usrId, 1);
                        return null;
                    }

                }.execute(0);
            }

            // 如果存在， 就更新到第一位
            adapter.addContactToFirst(contact);
            adapter.notifyDataSetChanged();
            // 有会话后隐藏空提示
            if (adapter.getCount() > 1)
            {
                activity.findViewById(R.id.no_recent_result).setVisibility(View.GONE);
            }

        }
    }


    /**
     * Action 5 replaces the row that matches the intent's contact; the list is redrawn only when
     * update returns true.
     */
    public static void updateCollectionUI(Intent intent, int action)
    {
        if (5 == action)
        {
            Contact contact = (Contact)(intent.getSerializableExtra("contact"));
            if (contact != null)
            {
                if (adapter.update(contact))
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /*jxl消息监听*/
    public static void onPresence(Presence presence)
    {
        // Finds the row whose user id equals the presence sender. Type 1 counts as online and any
        // other type is stored as preType 2; the list is redrawn only when the online state really
        // changes, and the loop stops at the first match.
        if (activity != null)
        {
            ArrayList<Contact> contacts = adapter.getContacts();
            for (Contact contact : contacts)
            {
                if (!presence.getFrom().equals(contact.getUsrId()))
                {
                    continue;
                }

                boolean oldOnline = contact.isOnline();
                boolean newOnline = presence.getType() == 1;
                if (newOnline != oldOnline)
                {
                    contact.setPreType(newOnline ? 1 : 2);
                    adapter.notifyDataSetChanged();
                }

                break;
            }
        }
    }
    /**
     * A message from a listed contact marks that contact with preType 1, the value onPresence uses
     * for online. The list is redrawn after every message, whether or not a row matched.
     */
    public static void onReceivedMessage(com.mivovia.domain.Message message)
    {
        if (adapter != null)
        {
            LogUtils.log("Receive Message[MenuSecondPanel_1.onReceivedMessage]" + message);
            ArrayList<Contact> contacts = adapter.getContacts();
            for (Contact contact : contacts)
            {
                if (message.getSenderId().equals(contact.getUsrId()))
                {
                    contact.setPreType(1);
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择顶部栏左边按钮事件
     */
    public static void onTopBarLeftButtonClicked()
    {
        MobclickAgent.onEvent(activity, "tn_menu_chat_tab", "忽略未读");

        // The confirm dialog appears only while some message is unread. Confirming writes state 3
        // to all of the session user's messages in MessageDao, clears the in-memory counts, then
        // sends ACTION_UPDATE_UI with action 4, which updateUI handles by redrawing the badge and
        // list.
        if (GlobalData.getRealTotalOfUnreadMessage() > 0)
        {
            ActivityGlobal.alert(activity, "真的要忽略所有消息吗？", true, new ActivityGlobal.AlertCallback() {
                @Override
                public void do_something() {
                    MessageDao.get().updateMessagesState(AppFactory.getSession().getUsrId(), 3);

                    Toast.makeText(activity, "所有未读消息已设置为已读。", Toast.LENGTH_SHORT).show();

                    GlobalData.clearMessage();

                    Intent intent = new Intent(TaonanAction.ACTION_UPDATE_UI);
                    intent.putExtra("action", 4);
                    activity.sendOrderedBroadcast(intent, null);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Cancels the dialog but leaves the field set; onPostExecute in onDeleteConversion nulls it
     * when the request returns.
     */
    private static void cancelProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }

    public static void onStart(MenuActivity activity)
    {

    }

    public static void onStop(MenuActivity activity)
    {
        cancelProgressDialog();
    }

    public static void onFocus(final MenuActivity activity)
    {
        // Each focus rebuilds the top bar for this tab, with the third of the four elements hidden
        // and the labels reset to ignore-all, the title and delete.
        activity.initialTopBarLeftAndRightView();
        activity.setTopBarElementsVisibility(new int[]{View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE});
        activity.addTopBarLeftText(R.string.ignore_all);
        activity.setTopBarCenterText(R.string.recent_title);
        activity.addTopBarRightText(R.string.delete);

        // The empty hint is hidden on every focus and shown again only by the load path or the
        // page handler.
        activity.findViewById(R.id.no_recent_result).setVisibility(View.GONE);
        // Only the first focus after onCreate fetches a page, with the full-screen loading
        // overlay; later pages come from the footer button.
        if (!loadRemote)
        {
            loadRemote = true;
            asyncLoadMoreContact(true);
        }

        // 请求当前用户的在线状态
        checkCurrentUserOnlineState();
    }

    private static void checkCurrentUserOnlineState()
    {
        if (adapter!=null)
        {
            // The id set is read on the UI thread and handed to the worker through the runnable's
            // tag. The worker skips the request for an empty set and posts only successful
            // results, and only while uiHandler exists; the handler's
            // WHAT_FOR_GET_USER_ONLINE_STATE case then applies them.
            HashSet<Integer> usrids = adapter.getContactUserIds();
            TagRunnable<HashSet<Integer>> runnable = new TagRunnable<HashSet<Integer>>()
            {
                @Override
                public void run()
                {
                    HashSet<Integer> usrids = getTag();
                    if (usrids!=null && usrids.size()>0)
                    {
                        NetResult<HashSet<Integer>> result = NetAccess.checkOnlineUser(usrids);
                        if (result!=null && uiHandler!=null && result.isSuccess())
                        {
                            Message msg = new Message();
                            msg.what = WHAT_FOR_GET_USER_ONLINE_STATE;
                            msg.obj = result.getResult();
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            };

            runnable.setTag(usrids);
            new Thread(runnable).start();
        }
    }

    public static void onResume(MenuActivity activity)
    {

    }

    /**
     * 按下 back 健是被调用的。
     * @return true : 自己处理后面就不用进行交给系统处理。 false : 还要交给系统处理。
     */
    public static boolean onBackKeyDown()
    {
        boolean result = false;
        // Consumes the back key only while the row menu overlay is visible, closing it instead;
        // otherwise the key goes on to the activity.
        if (!(activity == null || activity.isFinishing()))
        {
            View view = activity.findViewById(R.id.item_more_dialog_container);
            if (view.getVisibility() == View.VISIBLE)
            {
                hideItemMoreDialog();
                result = true;
            }
        }

        return result;
    }

    /**
     * 显示加载中div
     */
    private static void showLoading()
    {
        // One overlay is shared by the first page load, reporting and blocking, so whichever of
        // them finishes first hides it.
        if (activity != null)
        {
            activity.findViewById(R.id.loading_container2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭加载中div
     */
    private static void closeLoading()
    {
        if (activity != null)
        {
            activity.findViewById(R.id.loading_container2).setVisibility(View.GONE);
        }
    }

    /**
     * 举报触发的方法
     * @param contact
     */
    private static void onReportContact(final Contact contact)
    {
        if (!(activity == null || activity.isFinishing()))
        {
            // The order of this array is the order shown in the dialog, and which indexes both
            // this array and the switch below.
            final String items[] = {"色情、低俗", "酒托、饭托、吧托", "盗用他人资料", "本人资料不符"};
            new AlertDialog.Builder(activity).setTitle("请选择举报类型").setItems(
                items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The account from copy() is checked for login and then used by the report
                    // request itself.
                    final Account account = AppFactory.getSession().copy();
                    if (account.isLogined()) {
                        int reason_id = 0;
                        // Each list position maps to a fixed reason code; a position outside 0 to
                        // 3 would leave reason_id at 0.
                        switch (which) {
                        case 0:
                            reason_id = 0x0008;
                            break;
                        case 1:
                            reason_id = 0x0040;
                            break;
                        case 2:
                            reason_id = 0x0200;
                            break;
                        case 3:
                            reason_id = 0x0400;
                            break;
                        }

                        String content = items[which];
                        final String contactId = String.valueOf(contact.getUsrId());

                        // 异步发送举报
                        new AsyncTask<String, Void, NetResult<Boolean>>() {
                            @Override
                            protected void onPreExecute() {
                                showLoading();
                            }

                            @Override
                            protected NetResult<Boolean> doInBackground(String... params) {
                                Integer reason_id = Integer.valueOf(params[0]);
                                String content = params[1];
                                Integer aboutId = Integer.valueOf(params[2]);

                                return NetAccess.reportAbuse(account, aboutId, reason_id, content);
                            }

                            @Override
                            protected void onPostExecute(NetResult<Boolean> result) {
                                closeLoading();

                                // Success needs a non-null result, a successful call and a true
                                // payload; anything else, including no reply at all, shows the
                                // failure toast.
                                if (result != null && result.isSuccess() &&
                                    result.getResult())
                                {
                                    Toast.makeText(activity, "举报成功.", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(activity, "举报失败.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }.execute(
                            String.valueOf(reason_id),
                            content,
                            contactId);

                    } else {
                        Toast.makeText(activity, "没有登陆.",
                            Toast.LENGTH_LONG).show();

                    }
                }
            }).create().show();
        }
    }

    /**
     * 加入黑名单
     * @param contact
     */
    private static void onAddToBlockAction(final Contact contact)
    {
        if (!(activity == null || activity.isFinishing()))
        {
            MobclickAgent.onEvent(activity, "tn_member_profile", "黑名单");

            // Login is checked on the copied account, while doInBackground reads the session again
            // when it sends the request.
            final Account session = AppFactory.getSession().copy();
            if (!session.isLogined())
            {
                Toast.makeText(activity, "你可能还没有注册，请先注册。", Toast.LENGTH_LONG).show();
            }
            else
            {
                ActivityGlobal.alert(activity, activity.getString(R.string.sure_to_block), true, new ActivityGlobal.AlertCallback()
                {
                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void do_something()
                    {
                        // Refused while a page load or an earlier block request holds isBusy. The
                        // flag is set before the task starts and cleared in onPostExecute whatever
                        // the outcome.
                        if (!isBusy)
                        {
                            showLoading();
                            isBusy = true;
                            new AsyncTask<String, Void, NetResult<Boolean>>()
                            {
                                @Override
                                protected NetResult<Boolean> doInBackground(String... st)
                                {
                                    Account session = AppFactory.getSession();

                                    return NetAccess.setBlack(session, contact.getUsrId(), 1);
                                }

                                @Override
                                protected void onPostExecute(NetResult<Boolean> result)
                                {
                                    closeLoading();
                                    isBusy = false;
                                    // The local blacklist is updated only after the server
                                    // confirms with a true result, so a failed request leaves it
                                    // unchanged.
                                    if (result != null && result.isSuccess() && result.getResult())
                                    {
                                        // 添加用户到 blacklist 中
                                        TaonanUtil.addUidToBlackList(contact.getUsrId());

                                        Toast.makeText(activity, "加入黑名单成功", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(activity, R.string.block_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute("");
                        }
                        else
                        {
                            Toast.makeText(activity, R.string.last_request_not_finish, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化 【更多操作】 dialog
     */
    private static void initForItemMoreDialog()
    {
        // All four menu entries share one listener that dispatches on view id; onCreate calls this
        // after the panel layout is set, and with the activity field already assigned.
        if (!(activity == null))
        {
            View itemData = activity.findViewById(R.id.tn_recent_chat_item_ta_data);
            View itemDelete = activity.findViewById(R.id.tn_recent_chat_item_ta_delete);
            View itemBlock = activity.findViewById(R.id.tn_recent_chat_item_ta_block);
            View itemJubao = activity.findViewById(R.id.tn_recent_chat_item_ta_jubao);

            itemData.setOnClickListener(onItemMoreDialogItemClickListener);
            itemDelete.setOnClickListener(onItemMoreDialogItemClickListener);
            itemBlock.setOnClickListener(onItemMoreDialogItemClickListener);
            itemJubao.setOnClickListener(onItemMoreDialogItemClickListener);
        }
    }

    /**
     * 把加载到的联系人交给 UI 线程显示的线程
     */
    private static class ConvertItemDataThread extends Thread
    {
        /**
         * Holds the page to hand over; the thread does no conversion itself, it only moves the
         * list to the handler's thread.
         */
        private ArrayList<Contact> contacts;
        private Handler uiHandler;

        private ConvertItemDataThread(ArrayList<Contact> contacts, Handler uiHandler)
        {
            this.contacts = contacts;
            this.uiHandler = uiHandler;
        }

        @Override
        public void run()
        {
            // obtainMessage takes a pooled Message already aimed at uiHandler. The list is passed
            // by reference, so the handler appends the same Contact objects that the network call
            // returned.
            Message msg = uiHandler.obtainMessage(WHAT_FOR_GET_LAST_MESSAGES);
            msg.obj = contacts;
            uiHandler.sendMessage(msg);
        }
    }
}
