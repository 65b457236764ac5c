package cz.calrafen.textclockbackport;

public final class R {
    public static final class attr {
        public static final int format12Hour = 0x7f010059;
        public static final int format24Hour = 0x7f01005a;
        public static final int timeZone = 0x7f01005b;
    }
    public static final class drawable {
        public static final int ic_lockscreen_alarm = 0x7f020063;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090025;
        public static final int activity_vertical_margin = 0x7f090026;
    }
    public static final class id {
        public static final int action_settings = 0x7f0a00be;
    }
    public static final class menu {
        public static final int main = 0x7f0e0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f0c0011;
        public static final int app_name = 0x7f0c0018;
        public static final int hello_world = 0x7f0c0061;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0000;
        public static final int AppTheme = 0x7f0d0001;
    }
    public static final class styleable {
        /** Attributes that can be used with a TextClock.
            @see #TextClock_format12Hour
            @see #TextClock_format24Hour
            @see #TextClock_timeZone
        */
        public static final int[] TextClock = {
            0x7f010059, 0x7f01005a, 0x7f01005b
        };
        /**
          <p>This symbol is the offset where the {@link cz.calrafen.textclockbackport.R.attr#format12Hour}
          attribute's value can be found in the {@link #TextClock} array.
        */
        public static final int TextClock_format12Hour = 0;
        /**
          <p>This symbol is the offset where the {@link cz.calrafen.textclockbackport.R.attr#format24Hour}
          attribute's value can be found in the {@link #TextClock} array.
        */
        public static final int TextClock_format24Hour = 1;
        /**
          <p>This symbol is the offset where the {@link cz.calrafen.textclockbackport.R.attr#timeZone}
          attribute's value can be found in the {@link #TextClock} array.
        */
        public static final int TextClock_timeZone = 2;
    }
}
