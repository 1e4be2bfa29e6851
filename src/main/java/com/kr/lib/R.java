package com.kr.lib;

/**
 * Description: 声明项目必须使用的资源id
 */
public final class R {
    private R() {
    }

    public static final class style {

        public static final int LoadingDialog = 2131951816;

        public static final int alertMsgDialog = 2131952124;

        private style() {
        }
    }

    public static final class id {

        public static final int actionbarLayoutId = 2131296319;

        public static final int imgRichpushBtnBack = 2131296491;

        public static final int imgView = 2131296492;

        public static final int tvRichpushTitle = 2131296838;

        private id() {
        }
    }

    public static final class drawable {

        public static final int common_alert_dialog_bg = 2131230838;

        public static final int common_alert_dialog_but = 2131230839;

        public static final int common_confirm_dialog_but = 2131230840;

        public static final int common_confirm_dialog_cancel = 2131230841;

        public static final int common_progress_bg = 2131230842;

        public static final int ic_richpush_actionbar_back = 2131230870;

        public static final int ic_richpush_actionbar_divider = 2131230871;

        public static final int richpush_btn_selector = 2131230928;

        public static final int transparent_bg = 2131230944;

        private drawable() {
        }
    }


    public static final class layout {

        public static final int jpush_richpush_actionbar_layout = 2131492943;

        private layout() {
        }
    }
}
