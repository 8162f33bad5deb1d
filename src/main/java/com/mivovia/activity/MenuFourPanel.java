/*
 * My-profile panel of the main menu, held in static fields and driven by MenuActivity's static
 * lifecycle calls. On focus or resume it fills the fields from the saved session, loads the avatar
 * through the image cache, and fetches four more profile sections in one background task, each
 * shown by EditViewProfileActivity's handlers. Tapping the avatar offers camera or gallery;
 * onCropImage uploads a cropped file, updates the session, the stored contact and the cache, and
 * redraws the avatar. The top-bar right button opens the profile editor for the own user id.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.controls.EditItemOneLineEx;
import com.mivovia.controls.TaonanAvatar;
import com.mivovia.domain.Account;
import com.mivovia.domain.Profile;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.utils.ImageCacheUtil;
import com.mivovia.utils.TaonanUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 我的资料面板：显示自己的资料，顶部栏右按钮打开资料编辑，点击头像上传新头像。
 */
public class MenuFourPanel
{
    /**
     * Request code of the photo flow; onActivityResult here ignores results, and BasicMenuActivity
     * passes a crop path on whatever the request code.
     */
    private static final int REQUEST_TAKE_PHOTO = 41;

    /**
     * Set in onCreate, cleared in onDestroy; background callbacks check it so results arriving
     * after destroy are dropped.
     */
    public static MenuActivity activity = null;
    /**
     * Holds the fields fill writes into; null before onCreate and after onDestroy.
     */
    private static MyProfileView profileView;

    /**
     * Binds the shared profile view to one-line edit items and adds nothing else.
     */
    private static class MyProfileView extends MenuEditViewProfileAbActivity<EditItemOneLineEx>
    {
        MyProfileView(MenuActivity activity)
        {
            super(activity);
        }
    }

    public static void onCreate(MenuActivity activity, Bundle savedInstanceState)
    {
        MenuFourPanel.activity = activity;
        profileView = new MyProfileView(activity);
        profileView.onCreate(savedInstanceState);
        profileView.edit_avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                choosePhoto();
            }
        });
    }

    private static void choosePhoto()
    {
        CharSequence[] items = {activity.getString(R.string.capture_image), activity.getString(R.string.image), activity.getString(R.string.cancel)};
        ActivityGlobal.select(activity, R.string.choose_photo_type, items, new ActivityGlobal.SelectCallback()
        {
            public void onCancel()
            {
            }

            // 0 拍照，1 相册，2 取消
            public void do_something(int position)
            {
                // Positions 0 and 1 both use the take-photo intent; the "pick" extra is true only
                // for 1, the gallery choice.
                if (position < 2)
                {
                    Intent intent = TaonanUtil.getTakePhotoIntent(activity);
                    intent.putExtra("pick", position == 1);
                    // Started from the activity so the result reaches its onActivityResult.
                    activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }
            }
        });
    }

    private static void fill()
    {
        // Reads the session on each call, so changes saved since the last fill, such as a new head
        // url, show up.
        Account account = AppFactory.getSession();
        Profile profile = account.getProfile();
        // Nothing is filled before onCreate, after onDestroy, or when the session has no profile.
        if (profileView == null || profile == null)
            return;
        profileView.getEdit_account_item().setDefaultContent(account.getLogin());
        profileView.getEdit_id_item().setDefaultContent(String.valueOf(account.getUsrId()));
        profileView.getEdit_sex_item().setDefaultContent(profile.getGenderString());
        profileView.getEdit_base_nickname().setDefaultContent(profile.getNetname());
        profileView.getEdit_miniblog_item().setDefaultContent(profile.getMiniblog());
        profileView.getEdit_about_item().setDefaultContent(profile.getAbout());
        showAvatar(profile.getHeadurl());
        // The network sections reload on every fill, so on each focus and each resume.
        loadMoreInfo(account);
    }

    // 四部分资料按资料编辑页的方式加载和显示
    private static void loadMoreInfo(final Account account)
    {
        // One task fetches all four sections in turn and returns them in a fixed order, base,
        // match, lifeway, hobbies, which onPostExecute indexes by.
        new AsyncTask<Void, Void, NetResult<HashMap<String, String>>[]>()
        {
            @Override
            @SuppressWarnings("unchecked")
            protected NetResult<HashMap<String, String>>[] doInBackground(Void... params)
            {
                int usrId = account.getUsrId();
                NetResult<HashMap<String, String>> base = NetAccess.getProfileMore(usrId, null, EditViewProfileActivity.SECTION_BASE);
                // The full profile is fetched only to supply the marital value and to decide
                // whether the base section counts as a success.
                NetResult<Profile> profile = NetAccess.getUsrInfo(account, 120, 120, 90);
                // 同编辑页：婚姻状况取自资料，资料取不到时基本资料不显示
                if (!profile.isSuccess())
                    base = NetResult.error(profile.getCode());
                else if (base.isSuccess())
                    base.getResult().put("marital", String.valueOf(profile.getResult().getMarital()));
                // A generic array can only be created from the raw type, hence the unchecked
                // suppression on this method.
                return new NetResult[]{base,
                        NetAccess.getMatchInfo(account.getUsrId(), account.getPassword(), EditViewProfileActivity.SELECT_FIELDS, usrId),
                        NetAccess.getProfileMore(usrId, null, EditViewProfileActivity.SECTION_LIFEWAY),
                        NetAccess.getProfileMore(usrId, null, EditViewProfileActivity.SECTION_HOBBIES)};
            }

            @Override
            protected void onPostExecute(NetResult<HashMap<String, String>>[] results)
            {
                // The panel may have been destroyed while the requests ran; then every result is
                // dropped.
                if (activity == null)
                    return;
                // Each section is shown on its own; a failed one leaves its fields as they were.
                if (results[0].isSuccess())
                    EditViewProfileActivity.whenGetBaseData(activity, results[0].getResult());
                if (results[1].isSuccess())
                    EditViewProfileActivity.whenGetSelectFriendData(activity, results[1].getResult());
                if (results[2].isSuccess())
                    EditViewProfileActivity.whenGetLifewayData(activity, results[2].getResult());
                if (results[3].isSuccess())
                    EditViewProfileActivity.whenGetHobbiesData(activity, results[3].getResult());
            }
        }.execute();
    }

    private static void showAvatar(String url)
    {
        // A head value that TaonanUtil.isUrl rejects leaves the avatar unchanged.
        if (TaonanUtil.isUrl(url))
        {
            ImageCacheUtil.load(url, new ImageCacheUtil.TagCallBack<TaonanAvatar>()
            {
                public void success(String url, SoftReference<Drawable> srd, TaonanAvatar... tags)
                {
                    // The avatar view travels as the tag and comes back as tags[0]; the drawable
                    // is read from a soft reference, which can have been cleared to null.
                    tags[0].setImageDrawable(srd.get());
                }
            }, profileView.edit_avatar);
        }
    }

    // 裁剪后的头像上传到服务器并保存到会话
    public static void onCropImage(final String path)
    {
        // Without a live panel nothing is uploaded.
        if (activity == null)
            return;
        new AsyncTask<String, Void, NetResult<String>>()
        {
            @Override
            protected void onPreExecute()
            {
                // Runs on the main thread before the upload starts.
                activity.showProgressDialog(activity.getString(R.string.menu_uploading_avatar));
            }

            @Override
            protected NetResult<String> doInBackground(String... params)
            {
                // The file path reaches the task as its only parameter.
                return NetAccess.uploadAvatar(AppFactory.getSession(), params[0]);
            }

            @Override
            protected void onPostExecute(NetResult<String> result)
            {
                // A panel destroyed during the upload drops the result entirely.
                if (activity == null)
                    return;
                activity.closeProgressDialog();
                if (result.isSuccess())
                {
                    String url = result.getResult();
                    Account account = AppFactory.getSession();
                    // The new url goes into the session profile with head state -1, the profile
                    // row is updated in ContactDao, and the session is saved so the next fill
                    // reads the new url.
                    account.getProfile().setHeadurl(url);
                    account.getProfile().setHeadState(-1);
                    ContactDao.get().update(account.getProfile());
                    AppFactory.saveSession(account);
                    // Maps the new url to the local file in the image cache before showAvatar
                    // loads that url.
                    ImageCacheUtil.putToCache(url, path);
                    showAvatar(url);
                    Toast.makeText(activity, R.string.upload_success, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(activity, R.string.upload_avatar_failure, Toast.LENGTH_LONG).show();
                }
            }
        }.execute(path);
    }

    public static void onFocus(MenuActivity activity)
    {
        activity.initialTopBarLeftAndRightView();
        // Left hidden; title and right button shown.
        activity.setTopBarElementsVisibility(new int[]{View.GONE, View.VISIBLE, View.GONE, View.VISIBLE});
        activity.setTopBarCenterText(R.string.menu_my_profile);
        activity.addTopBarRightText(R.string.menu_edit_profile);
        fill();
    }

    // 打开资料编辑页
    public static void onTopBarRightButtonClicked()
    {
        Intent intent = new Intent(activity, EditViewProfileActivity.class);
        // The cast stores the user id under "userid" as an int extra.
        intent.putExtra("userid", (int) AppFactory.getSession().getUsrId());
        activity.startActivity(intent);
    }

    public static void onTopBarLeftButtonClicked()
    {
    }

    public static boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Never consumes a key.
        return false;
    }

    public static void updateUI(Intent intent, int action)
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
        // Refilling on resume picks up session changes made while the panel was away.
        fill();
    }

    public static void onDestroy(MenuActivity activity)
    {
        // Tasks still running then see a null activity and drop their results.
        MenuFourPanel.activity = null;
        profileView = null;
    }
}
