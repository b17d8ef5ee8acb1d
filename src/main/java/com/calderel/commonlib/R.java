package com.calderel.commonlib;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int common_color_snowwhite = 2131034164;
        public static final int common_back = 2131034160;
        public static final int common_whrite = 2131034169;
        public static final int custom_dialog_red_button_color = 2131034171;
        public static final int common_transparent_color = 2131034168;
        public static final int common_color_app_wall_bg = 2131034161;
        public static final int common_orange = 2131034167;
        public static final int custom_dialog_translucent_background = 2131034172;
        public static final int common_color_text_gray = 2131034165;
        public static final int common_color_list_selected = 2131034163;
        public static final int custom_dialog_green_button_color = 2131034170;
        public static final int common_color_text_normal = 2131034166;
        public static final int custom_dialog_white_button_color = 2131034173;
        public static final int common_color_list_divider = 2131034162;
        public static final int mhm_color_dialog_text = 2131034198;
    }

    public static final class string {
        private string() {
        }

        public static final int common_appwall_fake_call = 2131558440;
        public static final int common_appwall_voice_changer_description = 2131558458;
        public static final int common_appwall_photo_collage = 2131558444;
        public static final int common_appwall_photo_editor = 2131558446;
        public static final int common_appwall_qr_barcode_scanner_description = 2131558451;
        public static final int common_appwall_voice_recorder_description = 2131558460;
        public static final int common_appwall_honey_video = 2131558442;
        public static final int common_appwall_voice_recorder = 2131558459;
        public static final int common_rate_5_star_text_new = 2131558518;
        public static final int common_appwall_fake_call_description = 2131558441;
        public static final int common_appwall_title_top_free = 2131558456;
        public static final int common_appwall_call_recorder_description = 2131558437;
        public static final int common_appwall_photo_frame_description = 2131558449;
        public static final int common_appwall_photo_editor_description = 2131558447;
        public static final int common_appwall_honey_video_description = 2131558443;
        public static final int common_permissions_go_setting = 2131558517;
        public static final int common_appwall_screenshot_description = 2131558455;
        public static final int common_appwall_call_blocker_description = 2131558435;
        public static final int common_appwall_photo_collage_description = 2131558445;
        public static final int common_appwall_eye_protection_description = 2131558439;
        public static final int common_appwall_voice_changer = 2131558457;
        public static final int common_appwall_call_recorder = 2131558436;
        public static final int common_ok_sure = 2131558516;
        public static final int common_no_thanks = 2131558515;
        public static final int common_appwall_screenshot = 2131558454;
        public static final int common_appwall_call_blocker = 2131558434;
        public static final int common_appwall_app_lock = 2131558431;
        public static final int common_appwall_boost_clean = 2131558433;
        public static final int common_appwall_eye_protection = 2131558438;
        public static final int common_appwall_ringtone_maker = 2131558452;
        public static final int common_appwall_ringtone_maker_description = 2131558453;
        public static final int common_appwall_photo_frame = 2131558448;
        public static final int common_appwall_applock_description = 2131558432;
        public static final int common_appwall_qr_barcode_scanner = 2131558450;
        public static final int common_lang_about = 2131558462;
        public static final int common_lang_about_message = 2131558463;
        public static final int common_lang_add = 2131558464;
        public static final int common_lang_add_from_contacts = 2131558465;
        public static final int common_lang_adjust_record_volume = 2131558466;
        public static final int common_lang_call = 2131558467;
        public static final int common_lang_call_recorder = 2131558468;
        public static final int common_lang_cancel = 2131558469;
        public static final int common_lang_change = 2131558470;
        public static final int common_lang_count = 2131558471;
        public static final int common_lang_delete = 2131558472;
        public static final int common_lang_delete_confirm_msg = 2131558473;
        public static final int common_lang_delete_items_confirm_msg = 2131558474;
        public static final int common_lang_delete_record_confirm_msg = 2131558475;
        public static final int common_lang_directory = 2131558476;
        public static final int common_lang_edit = 2131558477;
        public static final int common_lang_error_missing_file = 2131558478;
        public static final int common_lang_error_no_sd_card = 2131558479;
        public static final int common_lang_error_no_space = 2131558480;
        public static final int common_lang_exit = 2131558481;
        public static final int common_lang_exit_message = 2131558482;
        public static final int common_lang_export = 2131558483;
        public static final int common_lang_export_ok = 2131558484;
        public static final int common_lang_feedback = 2131558485;
        public static final int common_lang_feedback_msg = 2131558486;
        public static final int common_lang_input_file_name = 2131558487;
        public static final int common_lang_later = 2131558488;
        public static final int common_lang_loading = 2131558489;
        public static final int common_lang_message = 2131558490;
        public static final int common_lang_more = 2131558491;
        public static final int common_lang_never = 2131558492;
        public static final int common_lang_no_record = 2131558493;
        public static final int common_lang_no_sd_card = 2131558494;
        public static final int common_lang_not_enough_storage = 2131558495;
        public static final int common_lang_ok = 2131558496;
        public static final int common_lang_prompt_record_volume = 2131558497;
        public static final int common_lang_rate = 2131558498;
        public static final int common_lang_rate_5_star_msg = 2131558499;
        public static final int common_lang_record_volume_string = 2131558500;
        public static final int common_lang_rename_file = 2131558501;
        public static final int common_lang_same_name_file_exists = 2131558502;
        public static final int common_lang_saving = 2131558503;
        public static final int common_lang_send = 2131558504;
        public static final int common_lang_send_mail = 2131558505;
        public static final int common_lang_settings = 2131558506;
        public static final int common_lang_share = 2131558507;
        public static final int common_lang_share_by = 2131558508;
        public static final int common_lang_share_message = 2131558509;
        public static final int common_lang_show_notitication = 2131558510;
        public static final int common_lang_super_screenshot = 2131558511;
        public static final int common_lang_text_delete = 2131558512;
        public static final int common_lang_text_size = 2131558513;
        public static final int common_lang_voice_recorder = 2131558514;
    }

    public static final class layout {
        private layout() {
        }

        public static final int common_app_wall_dialog_list = 2131427369;
        public static final int common_process_dialog = 2131427375;
        public static final int common_rate_5star_dialog = 2131427376;
        public static final int common_app_wall_icon = 2131427371;
        public static final int common_app_wall_list_item = 2131427373;
        public static final int common_permissions_dialog = 2131427374;
        public static final int common_app_wall_dialog_list_item = 2131427370;
        public static final int common_app_wall_list = 2131427372;
        public static final int custom_dialog = 2131427377;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int common_dlg_btn_green_sel = 2131165315;
        public static final int common_logo_screenshot = 2131165330;
        public static final int common_rate_dialog_no_thanks_bg = 2131165332;
        public static final int app_wall_item_bg_press = 2131165275;
        public static final int common_app_wall_icon_corner_red_sel = 2131165310;
        public static final int common_dialog_bg = 2131165314;
        public static final int common_logo_boostclean = 2131165325;
        public static final int custom_dialog_btn_red_pressed = 2131165338;
        public static final int custom_dialog_btn_white_pressed = 2131165340;
        public static final int common_img_5star = 2131165321;
        public static final int common_ic_waiting_purgy = 2131165320;
        public static final int common_dlg_btn_white_sel = 2131165317;
        public static final int common_dlg_btn_red_sel = 2131165316;
        public static final int common_dlg_white_btn_text = 2131165319;
        public static final int common_bg_process_dialog = 2131165313;
        public static final int common_app_wall_icon_sel = 2131165311;
        public static final int arrow_go_to_download = 2131165276;
        public static final int custom_dialog_bg = 2131165334;
        public static final int common_dlg_green_btn_text = 2131165318;
        public static final int custom_dialog_btn_green_pressed = 2131165336;
        public static final int custom_dialog_btn_red = 2131165337;
        public static final int app_wall_item_bg = 2131165274;
        public static final int common_logo_eyeprotection = 2131165328;
        public static final int common_rate_dialog_bg = 2131165331;
        public static final int common_logo_applock = 2131165324;
        public static final int common_list_header_bg = 2131165322;
        public static final int custom_dialog_btn_green = 2131165335;
        public static final int common_app_wall_list_item_bg = 2131165312;
        public static final int app_wall_icon_press = 2131165273;
        public static final int app_wall_icon = 2131165270;
        public static final int common_logo_callblocker = 2131165326;
        public static final int app_wall_icon_corner_red_press = 2131165272;
        public static final int custom_dialog_btn_white = 2131165339;
        public static final int app_wall_icon_corner_red = 2131165271;
        public static final int common_logo_callrecorder = 2131165327;
        public static final int common_logo_qrbarcode_scanner = 2131165329;
        public static final int common_rate_dialog_ok_sure_bg = 2131165333;
        public static final int common_list_item_background = 2131165323;
    }

    public static final class anim {
        private anim() {
        }

        public static final int common_anim_rounding = 2130771993;
        public static final int common_anim_goshow = 2130771992;
    }

    public static final class style {
        private style() {
        }

        public static final int common_process_dialog_style = 2131624310;
        public static final int Custom_Dialog = 2131624099;
    }

    public static final class id {
        private id() {
        }

        public static final int title_divider = 2131231043;
        public static final int layout_app_wall_header = 2131230889;
        public static final int layout_app_wall_list = 2131230890;
        public static final int rate_5star_dialog_ok_sure = 2131230956;
        public static final int rate_5star_dialog_body = 2131230954;
        public static final int dlg_msg = 2131230854;
        public static final int list_apps = 2131230918;
        public static final int neutralButton = 2131230937;
        public static final int layout_record_item = 2131230903;
        public static final int loading_text = 2131230924;
        public static final int app_icon = 2131230795;
        public static final int app_name_text = 2131230796;
        public static final int dlg_content = 2131230853;
        public static final int btn_permission_cancel = 2131230817;
        public static final int app_description = 2131230794;
        public static final int rate_5star_img = 2131230957;
        public static final int rate_5star_dialog_no_thanks = 2131230955;
        public static final int app_wall_icon_btn = 2131230799;
        public static final int loading_process_dialog_progressBar = 2131230923;
        public static final int text_body = 2131231030;
        public static final int bottom_buttons = 2131230805;
        public static final int btn_permission_ok = 2131230818;
        public static final int app_wall_dialog_button = 2131230797;
        public static final int negativeButton = 2131230936;
        public static final int parent_layout = 2131230949;
        public static final int app_wall_dialog_list_apps = 2131230798;
        public static final int positiveButton = 2131230950;
        public static final int bottom_buttons_extra = 2131230806;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int common_big_text_size = 2131099731;
        public static final int common_normal_text_size = 2131099733;
        public static final int common_normal_text_size2 = 2131099734;
        public static final int common_big_text_size2 = 2131099732;
        public static final int custom_dialog_content_text_size = 2131099745;
        public static final int custom_dialog_button_text_size = 2131099744;
        public static final int common_small_text_size2 = 2131099736;
        public static final int common_small_text_size = 2131099735;
    }

}
