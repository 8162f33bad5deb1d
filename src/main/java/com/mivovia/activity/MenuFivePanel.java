/*
 * Static holder of the main menu activity while the settings panel exists.
 */
package com.mivovia.activity;

/**
 * 设置面板所在的主界面，MenuFivePanelGay 创建时设置，销毁时清空。
 */
public class MenuFivePanel {
    public static MenuActivity menuActivity = null;
}
