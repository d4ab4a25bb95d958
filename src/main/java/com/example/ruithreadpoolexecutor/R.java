package com.example.ruithreadpoolexecutor;

public final class R {

    public static final class anim {
        public static final int image_out = 2131034114;
    }

    public static final class attr {
        public static final int loadding_color = 2130771968;
        public static final int loadding_second_color = 2130771969;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837558;
        public static final int loadding = 2130837582;
        public static final int loadding_error = 2130837583;
        public static final int stat_download = 2130837627;
        public static final int stat_download_complete = 2130837628;
        public static final int stat_downloading_0 = 2130837629;
        public static final int stat_downloading_1 = 2130837630;
        public static final int stat_downloading_2 = 2130837631;
        public static final int stat_downloading_3 = 2130837632;
        public static final int stat_downloading_4 = 2130837633;
        public static final int stat_downloading_5 = 2130837634;
        public static final int stat_error = 2130837635;
        public static final int stat_rui = 2130837637;
        public static final int stat_waiting = 2130837638;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int cancel_load = 2131230738;
        public static final int connect_timeout = 2131230730;
        public static final int folder_no_space = 2131230735;
        public static final int interrupted_ioexception = 2131230732;
        public static final int load_complete = 2131230739;
        public static final int load_error = 2131230740;
        public static final int load_wait = 2131230741;
        public static final int loading = 2131230737;
        public static final int network_connecting = 2131230722;
        public static final int no_http_response = 2131230728;
        public static final int no_network = 2131230724;
        public static final int no_wifi = 2131230723;
        public static final int response_statuscode_error = 2131230727;
        public static final int socket_error = 2131230729;
        public static final int socket_timeout = 2131230731;
        public static final int ssl_exception = 2131230733;
        public static final int start_load = 2131230736;
        public static final int unknow_error = 2131230734;
        public static final int unknow_host = 2131230725;
        public static final int unsupported_encoding = 2131230726;
        public static final int wifi_connecting = 2131230721;
    }

    public static final class styleable {
        public static final int DownLoadButton_loadding_color = 0;
        public static final int DownLoadButton_loadding_second_color = 1;
        public static final int[] DownLoadButton = {R.attr.loadding_color, R.attr.loadding_second_color};
    }

    public static final class id {
        public static final int cancel = 2131361860;
        public static final int request = 2131361859;
        public static final int test = 2131361858;
    }

    public static final class layout {
        public static final int main = 2130968598;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
