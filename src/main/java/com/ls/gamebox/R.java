package com.ls.gamebox;

public final class R {
    public static final class string {
        public static final int cancel=2131165265;
        public static final int no_record_permission=2131165264;
        public static final int setting=2131165266;
    }
}
