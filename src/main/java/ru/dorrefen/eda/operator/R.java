package ru.dorrefen.eda.operator;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int item_enter = 2130771997;
    }

    public static final class color {
        private color() {}

        public static int accept = 2131034139;

        public static int bg = 2131034146;

        public static int black = 2131034147;

        public static int bottom_nav_item = 2131034148;

        public static int brand = 2131034149;

        public static int brandDeep = 2131034150;

        public static int cancelled = 2131034161;

        public static int danger = 2131034166;

        public static int done = 2131034209;

        public static int faint = 2131034212;

        public static int ink = 2131034217;

        public static int line = 2131034218;

        public static int line_soft = 2131034219;

        public static int muted = 2131034874;

        public static int onAccept = 2131034877;

        public static int onBrand = 2131034878;

        public static int onDanger = 2131034879;

        public static int qty_badge_bg = 2131034888;

        public static int segment_count_text = 2131034895;

        public static int segment_text = 2131034896;

        public static int segment_thumb = 2131034897;

        public static int segment_track = 2131034898;

        public static int surface = 2131034899;

        public static int surfaceAlt = 2131034900;

        public static int tintAccept = 2131034907;

        public static int tintBrand = 2131034908;

        public static int tintBrandCard = 2131034909;

        public static int tintDanger = 2131034910;

        public static int tintMuted = 2131034911;

        public static int tintWorking = 2131034912;

        public static int white = 2131034915;

        public static int working = 2131034916;
    }

    public static final class dimen {
        private dimen() {}

        public static int radius_btn = 2131100443;

        public static int radius_card = 2131100444;

        public static int radius_inner = 2131100445;

        public static int space_1 = 2131100446;

        public static int space_2 = 2131100447;

        public static int space_3 = 2131100448;

        public static int space_4 = 2131100449;

        public static int space_6 = 2131100450;

        public static int space_8 = 2131100451;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_alarm_banner = 2131165305;

        public static int bg_banner_danger = 2131165306;

        public static int bg_banner_warning = 2131165307;

        public static int bg_call_action = 2131165308;

        public static int bg_call_chip = 2131165309;

        public static int bg_card = 2131165310;

        public static int bg_card_new = 2131165311;

        public static int bg_chip_accept = 2131165312;

        public static int bg_chip_brand = 2131165313;

        public static int bg_chip_danger = 2131165314;

        public static int bg_chip_muted = 2131165315;

        public static int bg_chip_working = 2131165316;

        public static int bg_comment = 2131165317;

        public static int bg_count_badge = 2131165318;

        public static int bg_count_badge_brand = 2131165319;

        public static int bg_dialog = 2131165320;

        public static int bg_empty_disc = 2131165321;

        public static int bg_empty_ring = 2131165322;

        public static int bg_header_group = 2131165323;

        public static int bg_input = 2131165324;

        public static int bg_logo = 2131165325;

        public static int bg_pill_danger = 2131165326;

        public static int bg_pill_warning = 2131165327;

        public static int bg_qty_badge = 2131165328;

        public static int bg_row_normal = 2131165329;

        public static int bg_row_selected = 2131165330;

        public static int bg_segment_thumb = 2131165331;

        public static int bg_segment_track = 2131165332;

        public static int brand_logo = 2131165333;

        public static int btn_accept = 2131165334;

        public static int btn_danger_filled = 2131165339;

        public static int btn_danger_ghost = 2131165340;

        public static int btn_ghost = 2131165341;

        public static int btn_icon = 2131165342;

        public static int btn_more_neutral = 2131165343;

        public static int btn_primary = 2131165344;

        public static int btn_segment = 2131165349;

        public static int divider = 2131165355;

        public static int divider_vertical = 2131165356;

        public static int dot_alarm = 2131165357;

        public static int dot_online = 2131165358;

        public static int ic_back = 2131165360;

        public static int ic_bag = 2131165361;

        public static int ic_battery = 2131165362;

        public static int ic_bell = 2131165363;

        public static int ic_call = 2131165364;

        public static int ic_cart = 2131165371;

        public static int ic_check = 2131165372;

        public static int ic_chevron = 2131165373;

        public static int ic_close = 2131165376;

        public static int ic_gear = 2131165377;

        public static int ic_launcher_foreground = 2131165379;

        public static int ic_logout = 2131165380;

        public static int ic_more = 2131165384;

        public static int ic_note = 2131165389;

        public static int ic_notification = 2131165390;

        public static int ic_person = 2131165391;

        public static int ic_pin = 2131165392;

        public static int ic_refresh = 2131165393;

        public static int ic_signal = 2131165395;

        public static int ic_timer = 2131165396;

        public static int ic_trash = 2131165397;
    }

    public static final class id {
        private id() {}

        public static int about_version = 2131230734;

        public static int address = 2131230793;

        public static int address_extra = 2131230794;

        public static int address_row = 2131230795;

        public static int advanced_block = 2131230796;

        public static int advanced_toggle = 2131230797;

        public static int alarm_accept = 2131230798;

        public static int alarm_bar = 2131230799;

        public static int alarm_dot = 2131230800;

        public static int alarm_text = 2131230801;

        public static int back = 2131230819;

        public static int battery = 2131230822;

        public static int battery_hint = 2131230823;

        public static int battery_state = 2131230824;

        public static int bottom_nav = 2131230831;

        public static int btn_call = 2131230836;

        public static int btn_more = 2131230837;

        public static int btn_primary_action = 2131230838;

        public static int comment = 2131230862;

        public static int connection_dot = 2131230865;

        public static int crash_card = 2131230876;

        public static int crash_text = 2131230877;

        public static int customer = 2131230881;

        public static int details_actions = 2131230895;

        public static int details_column = 2131230896;

        public static int dlg_cancel = 2131230905;

        public static int dlg_keep = 2131230906;

        public static int dlg_message = 2131230907;

        public static int dlg_title = 2131230908;

        public static int empty_ring_inner = 2131230927;

        public static int empty_ring_outer = 2131230928;

        public static int error = 2131230933;

        public static int eta = 2131230935;

        public static int header = 2131230964;

        public static int items_box = 2131230988;

        public static int line_name = 2131230998;

        public static int line_options = 2131230999;

        public static int line_price = 2131231000;

        public static int line_qty = 2131231001;

        public static int logout = 2131231005;

        public static int meta = 2131231033;

        public static int nav_done = 2131231067;

        public static int nav_new = 2131231068;

        public static int nav_work = 2131231069;

        public static int page_empty = 2131231109;

        public static int page_empty_sub = 2131231110;

        public static int page_empty_text = 2131231111;

        public static int page_list = 2131231112;

        public static int pager = 2131231113;

        public static int paid_chip = 2131231114;

        public static int password = 2131231120;

        public static int pay_warning = 2131231124;

        public static int payment = 2131231125;

        public static int payment_method = 2131231126;

        public static int phone = 2131231129;

        public static int price_box = 2131231135;

        public static int price_delivery_val = 2131231136;

        public static int price_discount_row = 2131231137;

        public static int price_discount_val = 2131231138;

        public static int price_points_row = 2131231139;

        public static int price_points_val = 2131231140;

        public static int price_subtotal = 2131231141;

        public static int refresh = 2131231147;

        public static int restaurant = 2131231149;

        public static int row_created = 2131231156;

        public static int row_number = 2131231158;

        public static int row_status = 2131231159;

        public static int row_timer = 2131231160;

        public static int row_total = 2131231161;

        public static int save = 2131231162;

        public static int scope = 2131231167;

        public static int scroll = 2131231169;

        public static int server = 2131231187;

        public static int settings = 2131231188;

        public static int status = 2131231222;

        public static int sub_banner = 2131231225;

        public static int sub_banner_close = 2131231226;

        public static int sub_banner_message = 2131231227;

        public static int sub_banner_title = 2131231228;

        public static int sub_card = 2131231229;

        public static int sub_note = 2131231230;

        public static int sub_pill = 2131231231;

        public static int sub_plan = 2131231232;

        public static int sub_state_chip = 2131231233;

        public static int sub_until = 2131231234;

        public static int submit = 2131231236;

        public static int subtitle = 2131231238;

        public static int title = 2131231271;

        public static int version = 2131231294;

        public static int waiting_chip = 2131231305;

        public static int wishes_box = 2131231307;

        public static int wishes_list = 2131231308;
    }

    public static final class layout {
        private layout() {}

        public static int activity_login = 2131427356;

        public static int activity_order_details = 2131427357;

        public static int activity_orders = 2131427358;

        public static int activity_settings = 2131427359;

        public static int dialog_cancel_order = 2131427376;

        public static int item_order_line = 2131427379;

        public static int item_order_row = 2131427380;

        public static int page_orders = 2131427438;
    }

    public static final class menu {
        private menu() {}

        public static int menu_orders_bottom = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_round = 2131623937;
    }

    public static final class raw {
        private raw() {}

        public static int alarm = 2131755008;
    }

    public static final class string {
        private string() {}

        public static int action_accept = 2131820571;

        public static int action_battery = 2131820572;

        public static int action_call = 2131820573;

        public static int action_cancel = 2131820574;

        public static int action_confirm = 2131820575;

        public static int action_delivering = 2131820576;

        public static int action_done = 2131820577;

        public static int action_logout = 2131820578;

        public static int action_preparing = 2131820579;

        public static int action_ready = 2131820580;

        public static int action_refresh = 2131820581;

        public static int action_save = 2131820582;

        public static int action_settings = 2131820583;

        public static int addr_entrance = 2131820584;

        public static int addr_flat = 2131820585;

        public static int addr_floor = 2131820586;

        public static int addr_intercom = 2131820587;

        public static int advanced = 2131820588;

        public static int advanced_hide = 2131820589;

        public static int alarm_accept = 2131820590;

        public static int alarm_banner = 2131820591;

        public static int alarm_banner_app = 2131820592;

        public static int app_name = 2131820594;

        public static int aria_back = 2131820596;

        public static int aria_next_order = 2131820597;

        public static int aria_prev_order = 2131820598;

        public static int awaiting_payment_warning = 2131820599;

        public static int battery_bad = 2131820600;

        public static int battery_ok = 2131820601;

        public static int battery_state_bad = 2131820602;

        public static int battery_state_ok = 2131820603;

        public static int battery_title = 2131820604;

        public static int call_aria = 2131820611;

        public static int cancel_confirm = 2131820619;

        public static int cancel_menu = 2131820620;

        public static int cancel_reason_line = 2131820621;

        public static int cancel_text = 2131820622;

        public static int cancel_title = 2131820623;

        public static int channel_orders = 2131820624;

        public static int channel_orders_desc = 2131820625;

        public static int channel_service = 2131820626;

        public static int channel_service_desc = 2131820627;

        public static int close_banner = 2131820632;

        public static int crash_copied = 2131820633;

        public static int crash_hint = 2131820634;

        public static int crash_previous = 2131820635;

        public static int crash_title = 2131820636;

        public static int created_at = 2131820637;

        public static int elapsed_days = 2131820638;

        public static int elapsed_hours = 2131820639;

        public static int elapsed_min = 2131820640;

        public static int empty_done = 2131820641;

        public static int empty_done_sub = 2131820642;

        public static int empty_new = 2131820643;

        public static int empty_new_sub = 2131820644;

        public static int empty_work = 2131820645;

        public static int empty_work_sub = 2131820646;

        public static int error_action = 2131820647;

        public static int error_credentials = 2131820648;

        public static int error_login = 2131820650;

        public static int error_server = 2131820651;

        public static int eta_text = 2131820652;

        public static int filter_done = 2131820656;

        public static int filter_new = 2131820657;

        public static int filter_work = 2131820658;

        public static int gift_badge = 2131820659;

        public static int keep_order = 2131820663;

        public static int label_password = 2131820664;

        public static int label_phone = 2131820665;

        public static int label_restaurant = 2131820666;

        public static int label_scope = 2131820667;

        public static int label_server = 2131820668;

        public static int login_action = 2131820669;

        public static int login_hint = 2131820670;

        public static int login_title = 2131820671;

        public static int login_version = 2131820672;

        public static int login_wait = 2131820673;

        public static int logout_hint = 2131820674;

        public static int more_actions = 2131820713;

        public static int no_dialer = 2131820776;

        public static int no_phone = 2131820777;

        public static int no_restaurants = 2131820778;

        public static int notify_new_title = 2131820779;

        public static int notify_open = 2131820780;

        public static int offline = 2131820781;

        public static int online = 2131820782;

        public static int order_comment = 2131820783;

        public static int order_customer = 2131820784;

        public static int order_number = 2131820785;

        public static int order_pickup = 2131820786;

        public static int order_position = 2131820787;

        public static int order_total = 2131820788;

        public static int orders_loading = 2131820789;

        public static int orders_title = 2131820790;

        public static int paid = 2131820791;

        public static int price_delivery = 2131820797;

        public static int price_delivery_free = 2131820798;

        public static int price_discount = 2131820799;

        public static int price_dishes = 2131820800;

        public static int price_points = 2131820801;

        public static int scope_all = 2131820802;

        public static int scope_venue = 2131820803;

        public static int section_about = 2131820808;

        public static int section_account = 2131820809;

        public static int section_connection = 2131820810;

        public static int section_shift = 2131820811;

        public static int section_subscription = 2131820812;

        public static int service_waiting = 2131820813;

        public static int settings_saved = 2131820814;

        public static int settings_state = 2131820815;

        public static int settings_title = 2131820816;

        public static int status_confirmed = 2131820820;

        public static int sub_days_left = 2131820821;

        public static int sub_days_word = 2131820822;

        public static int sub_expired = 2131820823;

        public static int sub_owner_note = 2131820824;

        public static int sub_plan_title = 2131820825;

        public static int sub_until = 2131820826;

        public static int unpaid = 2131820827;

        public static int waiting = 2131820828;

        public static int wishes_title = 2131820829;
    }

    public static final class style {
        private style() {}

        public static int Btn_Accept = 2131886367;

        public static int Btn_DangerFilled = 2131886368;

        public static int Btn_DangerGhost = 2131886369;

        public static int Btn_Ghost = 2131886370;

        public static int Btn_Primary = 2131886371;

        public static int Chip = 2131886375;

        public static int Dialog_Eda = 2131886376;

        public static int EdaDialogShape = 2131886377;

        public static int Field = 2131886378;

        public static int IconBtn = 2131886379;

        public static int Segment = 2131886431;

        public static int SegmentTab = 2131886432;

        public static int SegmentTabCount = 2131886433;

        public static int SegmentTabText = 2131886434;

        public static int Text_Body = 2131886497;

        public static int Text_Caption = 2131886498;

        public static int Text_Headline = 2131886499;

        public static int Text_Secondary = 2131886500;

        public static int Text_Section = 2131886501;

        public static int Text_Title = 2131886502;

        public static int Theme_EdaOperator = 2131886651;

        public static int Widget_Eda_BottomNav = 2131886929;

        public static int Widget_Eda_BottomNav_Indicator = 2131886930;
    }

    public static final class xml {
        private xml() {}

        public static int data_extraction_rules = 2132017152;

        public static int network_security_config = 2132017153;
    }
}
