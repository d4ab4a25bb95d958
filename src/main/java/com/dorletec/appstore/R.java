package com.dorletec.appstore;

public final class R {
    public static final class anim {
        public static final int image_out = 0x7f050002;
        public static final int slide_in_from_bottom = 0x7f050003;
        public static final int slide_in_from_top = 0x7f050004;
        public static final int slide_out_to_bottom = 0x7f050005;
        public static final int slide_out_to_top = 0x7f050006;
    }
    public static final class attr {
        public static final int country=0x7f010021;
        public static final int downUrl=0x7f01001b;
        public static final int downUrlOption=0x7f01001c;
        public static final int language=0x7f010020;
        public static final int loadding_color=0x7f010000;
        public static final int loadding_second_color=0x7f010001;
        public static final int ptrAdapterViewBackground=0x7f010012;
        public static final int ptrAnimationStyle=0x7f01000e;
        public static final int ptrDrawable=0x7f010008;
        public static final int ptrDrawableBottom=0x7f010014;
        public static final int ptrDrawableEnd=0x7f01000a;
        public static final int ptrDrawableStart=0x7f010009;
        public static final int ptrDrawableTop=0x7f010013;
        public static final int ptrHeaderBackground=0x7f010003;
        public static final int ptrHeaderSubTextColor=0x7f010005;
        public static final int ptrHeaderTextAppearance=0x7f01000c;
        public static final int ptrHeaderTextColor=0x7f010004;
        public static final int ptrListViewExtrasEnabled=0x7f010010;
        public static final int ptrMode=0x7f010006;
        public static final int ptrOverScroll=0x7f01000b;
        public static final int ptrRefreshableViewBackground=0x7f010002;
        public static final int ptrRotateDrawableWhilePulling=0x7f010011;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000f;
        public static final int ptrShowIndicator=0x7f010007;
        public static final int ptrSubHeaderTextAppearance=0x7f01000d;
        public static final int recAppTitle=0x7f010015;
        public static final int recCategory=0x7f010018;
        public static final int recClassName=0x7f010017;
        public static final int recIcon=0x7f01001d;
        public static final int recPackageName=0x7f010016;
        public static final int recType=0x7f010019;
        public static final int recVersion=0x7f01001a;
        public static final int recommend_className=0x7f010022;
        public static final int recommend_description=0x7f010027;
        public static final int recommend_download_url=0x7f010023;
        public static final int recommend_icon=0x7f010026;
        public static final int recommend_pakcageName=0x7f010024;
        public static final int recommend_title=0x7f010025;
        public static final int type=0x7f01001e;
        public static final int version=0x7f01001f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0005;
        public static final int activity_vertical_margin=0x7f0b0006;
        public static final int header_footer_left_right_padding=0x7f0b0003;
        public static final int header_footer_top_bottom_padding=0x7f0b0004;
        public static final int max_item_size=0x7f0b0007;
        public static final int indicator_corner_radius=0x7f0b0001;
        public static final int indicator_internal_padding=0x7f0b0002;
        public static final int indicator_right_padding=0x7f0b0000;
    }
    public static final class drawable {
        public static final int appstore_tab=0x7f020002;
        public static final int cn_ninegame_gamemanager=0x7f02001a;
        public static final int com_ucmobile=0x7f02001b;
        public static final int default_ptr_flip=0x7f02001d;
        public static final int default_ptr_rotate=0x7f02001e;
        public static final int ic_launcher=0x7f02003a;
        public static final int indicator_arrow=0x7f02004e;
        public static final int indicator_bg_bottom=0x7f02004f;
        public static final int indicator_bg_top=0x7f020050;
        public static final int loadding=0x7f020052;
        public static final int loadding_error=0x7f020053;
        public static final int stat_download=0x7f02007b;
        public static final int stat_download_complete=0x7f02007c;
        public static final int stat_downloading_0=0x7f02007d;
        public static final int stat_downloading_1=0x7f02007e;
        public static final int stat_downloading_2=0x7f02007f;
        public static final int stat_downloading_3=0x7f020080;
        public static final int stat_downloading_4=0x7f020081;
        public static final int stat_downloading_5=0x7f020082;
        public static final int stat_error=0x7f020083;
        public static final int stat_install_complete=0x7f020084;
        public static final int stat_rui=0x7f020085;
        public static final int stat_waiting=0x7f020086;
    }
    public static final class id {
        public static final int action_settings=0x7f0a00aa;
        public static final int both=0x7f0a0003;
        public static final int cancel=0x7f0a0044;
        public static final int disabled=0x7f0a0000;
        public static final int fl_inner=0x7f0a004d;
        public static final int flip=0x7f0a0008;
        public static final int gridview=0x7f0a0009;
        public static final int manualOnly=0x7f0a0004;
        public static final int menu_91=0x7f0a00ac;
        public static final int menu_baidu=0x7f0a00ad;
        public static final int menu_wandoujia=0x7f0a00ab;
        public static final int pullDownFromTop=0x7f0a0005;
        public static final int pullFromEnd=0x7f0a0002;
        public static final int pullFromStart=0x7f0a0001;
        public static final int pullUpFromBottom=0x7f0a0006;
        public static final int pull_to_refresh_image=0x7f0a004e;
        public static final int pull_to_refresh_progress=0x7f0a004f;
        public static final int pull_to_refresh_sub_text=0x7f0a0051;
        public static final int pull_to_refresh_text=0x7f0a0050;
        public static final int recommend=0x7f0a0053;
        public static final int recommend_icon=0x7f0a0054;
        public static final int recommend_text=0x7f0a0055;
        public static final int request=0x7f0a0043;
        public static final int rotate=0x7f0a0007;
        public static final int scrollview=0x7f0a000b;
        public static final int test=0x7f0a0042;
        public static final int url_loading=0x7f0a0058;
        public static final int webView=0x7f0a0057;
        public static final int webview=0x7f0a000a;
        public static final int appStore_title=0x7f0a0079;
        public static final int appStore_Notice=0x7f0a007a;
        public static final int appStore_refreshView=0x7f0a007b;
    }
    public static final class layout {
        public static final int main=0x7f030016;
        public static final int pull_to_refresh_header_horizontal=0x7f03001c;
        public static final int pull_to_refresh_header_vertical=0x7f03001d;
        public static final int recommend_item=0x7f04001f;
        public static final int search_act=0x7f030021;
        public static final int store_launcher=0x7f040029;
    }
    public static final class menu {
        public static final int main=0x7f110001;
        public static final int search_menus=0x7f110002;
    }
    public static final class raw {
        public static final int local_category=0x7f070000;
    }
    public static final class string {
        public static final int action_cancel=0x7f08001d;
        public static final int action_confirm=0x7f08001c;
        public static final int action_later=0x7f08001e;
        public static final int action_set=0x7f08001f;
        public static final int action_settings=0x7f08004d;
        public static final int app_name=0x7f080000;
        public static final int apphome_common=0x7f080042;
        public static final int apphome_essential=0x7f080041;
        public static final int apphome_game=0x7f080043;
        public static final int apphome_goHome=0x7f080049;
        public static final int apphome_life=0x7f080046;
        public static final int apphome_media=0x7f080045;
        public static final int apphome_other=0x7f080048;
        public static final int apphome_social=0x7f080044;
        public static final int apphome_tool=0x7f080047;
        public static final int cancel_load=0x7f080012;
        public static final int classify_done=0x7f080033;
        public static final int classify_failed=0x7f080030;
        public static final int classify_start=0x7f080032;
        public static final int classify_unnecessary=0x7f080031;
        public static final int connect_timeout=0x7f08000a;
        public static final int download_prompt=0x7f080034;
        public static final int folder_no_space=0x7f08000f;
        public static final int hello_world=0x7f08004e;
        public static final int interrupted_ioexception=0x7f08000c;
        public static final int load_complete=0x7f080013;
        public static final int load_error=0x7f080014;
        public static final int load_wait=0x7f080015;
        public static final int loading=0x7f080011;
        public static final int menu_91=0x7f08004b;
        public static final int menu_baidu=0x7f08004c;
        public static final int menu_wandoujia=0x7f08004a;
        public static final int network_connecting=0x7f080002;
        public static final int no_http_response=0x7f080008;
        public static final int no_network=0x7f080004;
        public static final int no_wifi=0x7f080003;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f080019;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f08001b;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f08001a;
        public static final int pull_to_refresh_pull_label=0x7f080016;
        public static final int pull_to_refresh_refreshing_label=0x7f080018;
        public static final int pull_to_refresh_release_label=0x7f080017;
        public static final int rec_network_erro=0x7f08002d;
        public static final int rec_no_update=0x7f08002e;
        public static final int rec_server_running=0x7f08002f;
        public static final int rec_updaet_ing_ticker=0x7f080029;
        public static final int rec_update_check_ticker=0x7f08002c;
        public static final int rec_update_done_ticker=0x7f08002a;
        public static final int rec_update_fail_ticker=0x7f08002b;
        public static final int rec_update_new_content=0x7f080028;
        public static final int rec_update_new_ticker=0x7f080027;
        public static final int response_statuscode_error=0x7f080007;
        public static final int rui_download_busy=0x7f080040;
        public static final int rui_download_cancel=0x7f080035;
        public static final int rui_download_done_content=0x7f08003b;
        public static final int rui_download_done_ticker=0x7f08003a;
        public static final int rui_download_fail_content=0x7f08003d;
        public static final int rui_download_fail_ticker=0x7f08003c;
        public static final int rui_download_progress=0x7f080039;
        public static final int rui_download_repeat=0x7f08003e;
        public static final int rui_download_start_ticker=0x7f080038;
        public static final int rui_download_waiting_content=0x7f080037;
        public static final int rui_download_waiting_ticker=0x7f080036;
        public static final int rui_network_erro=0x7f080023;
        public static final int rui_no_update=0x7f08003f;
        public static final int rui_prompt=0x7f080020;
        public static final int rui_update_check_ticker=0x7f080024;
        public static final int rui_update_new_content=0x7f080025;
        public static final int rui_update_new_ticker=0x7f080026;
        public static final int set_no_network=0x7f080022;
        public static final int socket_error=0x7f080009;
        public static final int socket_timeout=0x7f08000b;
        public static final int ssl_exception=0x7f08000d;
        public static final int start_load=0x7f080010;
        public static final int unknow_error=0x7f08000e;
        public static final int unknow_host=0x7f080005;
        public static final int unsupported_encoding=0x7f080006;
        public static final int warning=0x7f080021;
        public static final int wifi_connecting=0x7f080001;
        public static final int appStore_title=0x7f08004f;
        public static final int appStore_isLoadding=0x7f080050;
        public static final int appStore_isLoaded=0x7f080051;
        public static final int appStore_isInstalled=0x7f080052;
        public static final int appStore_ok=0x7f080053;
        public static final int appStore_cancle=0x7f080054;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class styleable {
        public static final int[] DownLoadButton = { 0x7f010000, 0x7f010001 };
        public static final int DownLoadButton_loadding_color = 0;
        public static final int DownLoadButton_loadding_second_color = 1;
        public static final int[] PullToRefresh = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014 };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] Recommend = { 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021 };
        public static final int Recommend_country = 12;
        public static final int Recommend_downUrl = 6;
        public static final int Recommend_downUrlOption = 7;
        public static final int Recommend_language = 11;
        public static final int Recommend_recAppTitle = 0;
        public static final int Recommend_recCategory = 3;
        public static final int Recommend_recClassName = 2;
        public static final int Recommend_recIcon = 8;
        public static final int Recommend_recPackageName = 1;
        public static final int Recommend_recType = 4;
        public static final int Recommend_recVersion = 5;
        public static final int Recommend_type = 9;
        public static final int Recommend_version = 10;
        public static final int[] recommendAttr = { 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027 };
        public static final int recommendAttr_recommend_className = 0;
        public static final int recommendAttr_recommend_description = 5;
        public static final int recommendAttr_recommend_download_url = 1;
        public static final int recommendAttr_recommend_icon = 4;
        public static final int recommendAttr_recommend_pakcageName = 2;
        public static final int recommendAttr_recommend_title = 3;
    }
    public static final class xml {
        public static final int default_recommended=0x7f060000;
        public static final int default_recommends=0x7f060001;
    }
}
