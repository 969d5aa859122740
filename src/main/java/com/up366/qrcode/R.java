package com.up366.qrcode;

public final class R
{
    public static final class drawable
    {
        public static final int cancel_btn = 2130837693;
        public static final int qr_code_scan_icon = 2130838007;
        public static final int qrcode_scan_line = 2130838008;
    }

    public static final class layout
    {
        public static final int capture = 2130968625;
    }

    public static final class string
    {
        public static final int app_name = 2131296315;
    }

    public static final class color
    {
        public static final int bg_color = 2131623948;
        public static final int contents_text = 2131623974;
        public static final int custom_green = 2131623979;
        public static final int encode_view = 2131623993;
        public static final int grgray = 2131624003;
        public static final int header = 2131624004;
        public static final int help_button_view = 2131624005;
        public static final int help_view = 2131624006;
        public static final int possible_result_points = 2131624036;
        public static final int result_image_border = 2131624048;
        public static final int result_minor_text = 2131624049;
        public static final int result_points = 2131624050;
        public static final int result_text = 2131624051;
        public static final int result_view = 2131624052;
        public static final int sbc_header_text = 2131624055;
        public static final int sbc_header_view = 2131624056;
        public static final int sbc_layout_view = 2131624057;
        public static final int sbc_list_item = 2131624058;
        public static final int sbc_page_number_text = 2131624059;
        public static final int sbc_snippet_text = 2131624060;
        public static final int share_text = 2131624065;
        public static final int share_view = 2131624066;
        public static final int status_text = 2131624067;
        public static final int status_view = 2131624068;
        public static final int transparent = 2131624083;
        public static final int viewfinder_frame = 2131624085;
        public static final int viewfinder_laser = 2131624086;
        public static final int viewfinder_mask = 2131624087;
    }

    public static final class raw
    {
        public static final int beep = 2131230720;
        public static final int realm_properties = 2131230722;
    }

    public static final class id
    {
        public static final int btn_cancel_scan = 2131755314;
        public static final int preview_view = 2131755310;
        public static final int qrcode_scan_line = 2131755312;
        public static final int tips = 2131755313;
        public static final int viewfinder_view = 2131755311;
    }
}
