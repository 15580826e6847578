package com.honeywell.tools.ssocommon;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2131165321;
	}

	public static final class string {
		public static final int app_name = 2131558459;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131623941;
		public static final int AppTheme = 2131623942;
	}
}
