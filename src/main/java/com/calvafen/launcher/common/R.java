package com.calvafen.launcher.common;

public final class R {
    public static final class attr {
        public static final int country = 2130772001;
        public static final int downUrl = 2130771995;
        public static final int downUrlOption = 2130771996;
        public static final int language = 2130772000;
        public static final int recAppTitle = 2130771989;
        public static final int recCategory = 2130771992;
        public static final int recClassName = 2130771991;
        public static final int recIcon = 2130771997;
        public static final int recPackageName = 2130771990;
        public static final int recType = 2130771993;
        public static final int recVersion = 2130771994;
        public static final int type = 2130771998;
        public static final int version = 2130771999;
    }

    public static final class drawable {
        public static final int stat_download = 2130837627;
        public static final int stat_download_complete = 2130837628;
        public static final int stat_downloading_0 = 2130837629;
        public static final int stat_downloading_1 = 2130837630;
        public static final int stat_downloading_2 = 2130837631;
        public static final int stat_downloading_3 = 2130837632;
        public static final int stat_downloading_4 = 2130837633;
        public static final int stat_downloading_5 = 2130837634;
        public static final int stat_error = 2130837635;
        public static final int stat_install_complete = 2130837636;
        public static final int stat_rui = 2130837637;
        public static final int stat_waiting = 2130837638;
    }

    public static final class id {
        public static final int menu_91 = 2131361964;
        public static final int menu_baidu = 2131361965;
        public static final int menu_wandoujia = 2131361963;
        public static final int url_loading = 2131361880;
        public static final int webView = 2131361879;
    }

    public static final class layout {
        public static final int search_act = 2130968609;
    }

    public static final class menu {
        public static final int search_menus = 2131820546;
    }

    public static final class raw {
        public static final int local_category = 2131165184;
    }

    public static final class string {
        public static final int action_cancel = 2131230749;
        public static final int action_confirm = 2131230748;
        public static final int action_later = 2131230750;
        public static final int action_set = 2131230751;
        public static final int apphome_common = 2131230786;
        public static final int apphome_essential = 2131230785;
        public static final int apphome_game = 2131230787;
        public static final int apphome_goHome = 2131230793;
        public static final int apphome_life = 2131230790;
        public static final int apphome_media = 2131230789;
        public static final int apphome_other = 2131230792;
        public static final int apphome_social = 2131230788;
        public static final int apphome_tool = 2131230791;
        public static final int classify_done = 2131230771;
        public static final int classify_failed = 2131230768;
        public static final int classify_start = 2131230770;
        public static final int classify_unnecessary = 2131230769;
        public static final int download_prompt = 2131230772;
        public static final int menu_91 = 2131230795;
        public static final int menu_baidu = 2131230796;
        public static final int menu_wandoujia = 2131230794;
        public static final int no_network = 2131230724;
        public static final int rec_network_erro = 2131230765;
        public static final int rec_no_update = 2131230766;
        public static final int rec_server_running = 2131230767;
        public static final int rec_update_done_ticker = 2131230762;
        public static final int rec_updaet_ing_ticker = 2131230761;
        public static final int rec_update_check_ticker = 2131230764;
        public static final int rec_update_fail_ticker = 2131230763;
        public static final int rec_update_new_content = 2131230760;
        public static final int rec_update_new_ticker = 2131230759;
        public static final int rui_download_busy = 2131230784;
        public static final int rui_download_cancel = 2131230773;
        public static final int rui_download_done_content = 2131230779;
        public static final int rui_download_done_ticker = 2131230778;
        public static final int rui_download_fail_content = 2131230781;
        public static final int rui_download_fail_ticker = 2131230780;
        public static final int rui_download_progress = 2131230777;
        public static final int rui_download_repeat = 2131230782;
        public static final int rui_download_start_ticker = 2131230776;
        public static final int rui_download_waiting_content = 2131230775;
        public static final int rui_download_waiting_ticker = 2131230774;
        public static final int rui_network_erro = 2131230755;
        public static final int rui_no_update = 2131230783;
        public static final int rui_prompt = 2131230752;
        public static final int rui_update_check_ticker = 2131230756;
        public static final int rui_update_new_content = 2131230757;
        public static final int rui_update_new_ticker = 2131230758;
        public static final int set_no_network = 2131230754;
        public static final int warning = 2131230753;
    }

    public static final class style {
        public static final int AppTheme = 2131296257;
    }

    public static final class styleable {
        public static final int[] Recommend = {2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001};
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
    }

    public static final class xml {
        public static final int default_recommended = 2131099648;
    }
}
