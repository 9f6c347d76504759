package com.vellelia.truelifelogin;

public final class R {
    public static final class string {
        public static final int trueid_error_implement = 2131230851; /* 0x7f080083 */
        public static final int trueid_install_app = 2131230852; /* 0x7f080084 */
    }
    public static final class style {
        public static final int NewDialog = 2131361967; /* 0x7f0a00af */
    }
}
