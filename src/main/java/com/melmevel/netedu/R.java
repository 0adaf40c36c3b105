package com.melmevel.netedu;

/** 自动生成类，不要进行修改*/
public final class R {
	
	public static final class string {
		public static final int app_name=0x7f040000;
		public static final int loading=0x7f040001;
	};
	
	public static final class layout {
		public static final int main=0x7f030000;
		public static final int splash=0x7f030001;
	};
	
	public static final class id {
		public static final int webView=0x7f050000;
		public static final int loadingTitleView=0x7f050001;
		public static final int backBar=0x7f050002;
		public static final int loadingView=0x7f050003;
	};
	
	public static final class drawable {
		public static final int back=0x7f020000;
		public static final int icon=0x7f020001;
		public static final int loading=0x7f020002;
		public static final int simple_notification_icon=0x7f020003;
		public static final int splash=0x7f020004;
	};
	
	public static final class attr {
	};

}
