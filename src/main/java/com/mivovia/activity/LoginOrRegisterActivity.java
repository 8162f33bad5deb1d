package com.mivovia.activity;

/**
 * 切换账号: the same login screen as IndexActivity.
 */
public class LoginOrRegisterActivity extends IndexActivity {
}
