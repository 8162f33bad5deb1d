package com.es.view.exchange;

import android.content.Context;

import com.es.common.ResourceHelper;

public class ExchangeResources {
    public static int getBottomSwitcherCollapsedBackground(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_bottom_switcher_collapsed_background");
    }

    public static int getTopSwitcherExpandedBackground(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_top_switcher_expanded_background");
    }

    public static int getTopSwitcherCollapsedBackground(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_top_switcher_collapsed_background");
    }

    public static int getBanTop(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_ban_top");
    }

    public static int getBanTopReverse(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_ban_top_reverse");
    }

    public static int getLoading(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_loading");
    }

    public static int getBottomSwitcherExpandedBackground(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_bottom_switcher_expanded_background");
    }

    public static int getPlaceholder(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_zhanwei");
    }

    public static int getGridMore(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_grid_more");
    }

    public static int getLandscapeBackgroundClicked(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_landscape_background_clicked");
    }

    public static int getLandscapeBackground(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_landscape_background");
    }

    public static int getLandscapeBackgroundSelector(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_landscape_background_selector");
    }

    public static int getBannerDownloadButtonSelector(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_banner_download_button_selector");
    }

    public static int getOpenBannerButtonSelector(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_button_open_banner_selector");
    }

    public static int getPartnersBannerBg(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_partners_banner_bg");
    }

    public static int getIconOpen(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_icon_open");
    }

    public static int getIconWeb(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_icon_web");
    }

    public static int getIconDownload(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_icon_download");
    }

    public static int getStandaloneBg(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_standalone_bg");
    }

    public static int getHandlerRc(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_handler_rc");
    }

    public static int getAdActionBrowseSelector(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_ad_action_browse_selector");
    }

    public static int getAdActionDownloadSelector(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_ad_action_download_selector");
    }

    public static int getAdActionOpenSelector(Context context) {
        return ResourceHelper.getInstance(context).getDrawableId("exchange_ad_action_open_selector");
    }
}
