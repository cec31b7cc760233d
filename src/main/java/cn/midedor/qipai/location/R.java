package cn.midedor.qipai.location;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131361833;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 2131427334;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131296284;
    }

    public static final class id {
        private id() {
        }

        public static final int ana_btn = 2131165213;
    }
}
