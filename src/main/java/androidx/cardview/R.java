package androidx.cardview;

public final class R {
	private R() {
	}

	public static final class attr {
		public static final int cardBackgroundColor = 0x7f040072;
		public static final int cardCornerRadius = 0x7f040073;
		public static final int cardElevation = 0x7f040074;
		public static final int cardMaxElevation = 0x7f040075;
		public static final int cardPreventCornerOverlap = 0x7f040076;
		public static final int cardUseCompatPadding = 0x7f040077;
		public static final int cardViewStyle = 0x7f040078;
		public static final int contentPadding = 0x7f0400be;
		public static final int contentPaddingBottom = 0x7f0400bf;
		public static final int contentPaddingLeft = 0x7f0400c0;
		public static final int contentPaddingRight = 0x7f0400c1;
		public static final int contentPaddingTop = 0x7f0400c2;

		private attr() {
		}
	}

	public static final class color {
		public static final int cardview_dark_background = 0x7f060037;
		public static final int cardview_light_background = 0x7f060038;
		public static final int cardview_shadow_end_color = 0x7f060039;
		public static final int cardview_shadow_start_color = 0x7f06003a;

		private color() {
		}
	}

	public static final class dimen {
		public static final int cardview_compat_inset_shadow = 0x7f070063;
		public static final int cardview_default_elevation = 0x7f070064;
		public static final int cardview_default_radius = 0x7f070065;

		private dimen() {
		}
	}

	public static final class style {
		public static final int Base_CardView = 0x7f130016;
		public static final int CardView = 0x7f1300ce;
		public static final int CardView_Dark = 0x7f1300cf;
		public static final int CardView_Light = 0x7f1300d0;

		private style() {
		}
	}

	public static final class styleable {
		public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f040072, 0x7f040073, 0x7f040074, 0x7f040075,
				0x7f040076, 0x7f040077, 0x7f0400be, 0x7f0400bf, 0x7f0400c0, 0x7f0400c1, 0x7f0400c2 };
		public static final int CardView_android_minHeight = 0x001;
		public static final int CardView_android_minWidth = 0x000;
		public static final int CardView_cardBackgroundColor = 0x002;
		public static final int CardView_cardCornerRadius = 0x003;
		public static final int CardView_cardElevation = 0x004;
		public static final int CardView_cardMaxElevation = 0x005;
		public static final int CardView_cardPreventCornerOverlap = 0x006;
		public static final int CardView_cardUseCompatPadding = 0x007;
		public static final int CardView_contentPadding = 0x008;
		public static final int CardView_contentPaddingBottom = 0x009;
		public static final int CardView_contentPaddingLeft = 0x00a;
		public static final int CardView_contentPaddingRight = 0x00b;
		public static final int CardView_contentPaddingTop = 0x00c;

		private styleable() {
		}
	}
}
