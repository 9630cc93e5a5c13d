package lib.kingja.switchbutton;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int disableColor = 2130968817;
        public static final int selectedColor = 2130969243;
        public static final int selectedTab = 2130969247;
        public static final int strokeRadius = 2130969282;
        public static final int strokeWidth = 2130969283;
        public static final int switchTabs = 2130969295;
        public static final int textSize = 2130969354;
        public static final int typeface = 2130969407;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] SwitchMultiButton = {2130968817, 2130969243, 2130969247, 2130969282, 2130969283, 2130969295, 2130969354, 2130969407};
        public static final int SwitchMultiButton_disableColor = 0;
        public static final int SwitchMultiButton_selectedColor = 1;
        public static final int SwitchMultiButton_selectedTab = 2;
        public static final int SwitchMultiButton_strokeRadius = 3;
        public static final int SwitchMultiButton_strokeWidth = 4;
        public static final int SwitchMultiButton_switchTabs = 5;
        public static final int SwitchMultiButton_textSize = 6;
        public static final int SwitchMultiButton_typeface = 7;

        private styleable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886129;

        private string() {
        }
    }
}
