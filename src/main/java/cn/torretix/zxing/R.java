package cn.torretix.zxing;

public final class R {
	public static final class dimen {
        public static final int dp10 = 0x7f070000;
        public static final int sp14 = 0x7f070001;
        public static final int sp20 = 0x7f070002;
        public static final int title_button_height = 0x7f070004;
        public static final int title_height = 0x7f070003;
        public static final int title_rightButton_padding = 0x7f070005;
        public static final int title_text_size = 0x7f070006;
    }
    public static final class color {
        public static final int common = 0x7f060002;
		public static final int back_btn_press_color = 0x7f060003;
		public static final int black = 0x7f060001;
		public static final int white = 0x7f060000;

public static final int viewfinder_frame = 0x7f060004;
public static final int viewfinder_mask = 0x7f060005;
        public static final int possible_result_points = 0x7f060006;
public static final int result_view = 0x7f060007;
    }
    public static final class drawable {
        public static final int button_titlebar_back = 0x7f020019;
        public static final int ic_launcher = 0x7f020038;
	public static final int back_btn_selector = 0x7f020013;

public static final int qrcode_scan_line = 0x7f020086;
    }
    public static final class id {
        public static final int details_imageview_gohome = 0x7f08021a;
        public static final int details_textview_title = 0x7f08021b;

public static final int encode_succeeded = 0x7f080006;
        public static final int encode_failed = 0x7f080005;
        public static final int selected_view = 0x7f080000;
        public static final int auto_focus = 0x7f080001;
        public static final int decode = 0x7f080002;
        public static final int decode_failed = 0x7f080003;
        public static final int decode_succeeded = 0x7f080004;
        public static final int launch_product_query = 0x7f080007;
        public static final int quit = 0x7f080008;
		public static final int qr_code_btn = 0x7f0801da;
		public static final int qr_code_result = 0x7f0801db;
        public static final int restart_preview = 0x7f080009;
        public static final int return_scan_result = 0x7f08000a;
        public static final int search_book_contents_failed = 0x7f08000b;
        public static final int search_book_contents_succeeded = 0x7f08000c;
public static final int preview_view = 0x7f0801f5;
        public static final int viewfinder_view = 0x7f0801f6;
    }
    public static final class layout {
        public static final int main = 0x7f03004c;
        public static final int title = 0x7f030060;

public static final int qr_code_scan = 0x7f030054;
    }
    public static final class string {
        public static final int app_name = 0x7f090000;

		public static final int back = 0x7f090004;
        public static final int scan_tip = 0x7f090001;

public static final int scan_retry = 0x7f090002;
        public static final int scan_title = 0x7f090003;
    }
	public static final class style {
    	public static final int AppBaseTheme = 0x7f0a0000;
    	public static final int AppTheme = 0x7f0a0001;
        public static final int title_back_btn = 0x7f0a0002;
    }
    public static final class raw {
        public static final int beep = 0x7f050000;
    }
}
