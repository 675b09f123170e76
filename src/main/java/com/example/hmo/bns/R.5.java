package com.example.hmo.bns;

// Resource index: nested classes map resource categories (layout, menu,
// mipmap, raw, string) to their numeric identifiers.
public final class R {

    public static final class layout {
        private layout() {}

        public static int item_room_chat_member_emoji_replay_middle_last = 2131558639;

        public static int item_room_chat_member_link_header_first = 2131558640;

        public static int item_room_chat_member_link_header_last = 2131558641;

        public static int item_room_chat_member_link_middle_first = 2131558642;

        public static int item_room_chat_member_linkmsg_header_first = 2131558643;

        public static int item_room_chat_member_linkmsg_header_last = 2131558644;

        public static int item_room_chat_member_linkmsg_middle_first = 2131558645;

        public static int item_room_chat_member_msg_header_first = 2131558646;

        public static int item_room_chat_member_msg_header_last = 2131558647;

        public static int item_room_chat_member_msg_middle_first = 2131558648;

        public static int item_room_chat_member_msg_middle_last = 2131558649;

        public static int item_room_chat_member_msg_replay_header_first = 2131558650;

        public static int item_room_chat_member_msg_replay_header_last = 2131558651;

        public static int item_room_chat_member_msg_replay_middle_first = 2131558652;

        public static int item_room_chat_member_msg_replay_middle_last = 2131558653;

        public static int item_room_chat_member_typing_img = 2131558654;

        public static int item_room_chat_user_emoji_first = 2131558655;

        public static int item_room_chat_user_emoji_last = 2131558656;

        public static int item_room_chat_user_emoji_replay_first = 2131558657;

        public static int item_room_chat_user_emoji_replay_last = 2131558658;

        public static int item_room_chat_user_link = 2131558659;

        public static int item_room_chat_user_linkmsg = 2131558660;

        public static int item_room_chat_user_msg_first = 2131558661;

        public static int item_room_chat_user_msg_last = 2131558662;

        public static int item_room_chat_user_msg_middle = 2131558663;

        public static int item_room_chat_user_msg_replay_first = 2131558664;

        public static int item_room_chat_user_msg_replay_last = 2131558665;

        public static int item_room_chat_user_msg_replay_middle = 2131558666;

        public static int item_room_create_button = 2131558667;

        public static int item_room_create_invite = 2131558668;

        public static int item_room_gif = 2131558669;

        public static int item_room_invite = 2131558670;

        public static int item_room_manage_header = 2131558671;

        public static int item_room_manager_invite = 2131558672;

        public static int item_room_member = 2131558673;

        public static int item_room_request = 2131558674;

        public static int item_room_subscriber = 2131558675;

        public static int item_room_subscriber_member = 2131558676;

        public static int item_rooms_embedded_button_explore = 2131558677;

        public static int item_rooms_embedded_room = 2131558678;

        public static int item_rooms_embedded_room_member_pic = 2131558679;

        public static int item_rooms_topic = 2131558680;

        public static int item_sheet_menu = 2131558681;

        public static int item_social_media = 2131558682;

        public static int item_user_friend_invite = 2131558683;

        public static int item_user_room_joined = 2131558684;

        public static int item_user_room_suggestion = 2131558685;

        public static int list_row = 2131558686;

        public static int loading_news = 2131558687;

        public static int local_first_time_selecting = 2131558688;

        public static int nav_header = 2131558743;

        public static int pop_account_suspended = 2131558760;

        public static int pop_add_comment = 2131558761;

        public static int pop_add_comment2 = 2131558762;

        public static int pop_alert_feed = 2131558763;

        public static int pop_app_review = 2131558764;

        public static int pop_ask_battery_saving = 2131558765;

        public static int pop_ask_data_mobile = 2131558766;

        public static int pop_ask_disable_saving_mode = 2131558767;

        public static int pop_audio_comment = 2131558768;

        public static int pop_banne_comment = 2131558769;

        public static int pop_banne_news_source = 2131558770;

        public static int pop_block_user_message = 2131558771;

        public static int pop_bottom_weather = 2131558772;

        public static int pop_change_user_photo = 2131558773;

        public static int pop_choose_photo = 2131558774;

        public static int pop_choose_photo_comment = 2131558775;

        public static int pop_choose_photo_new_post = 2131558776;

        public static int pop_comment_sub_coms = 2131558777;

        public static int pop_confirm_delete_account = 2131558778;

        public static int pop_congratulation = 2131558779;

        public static int pop_contact_us = 2131558780;

        public static int pop_contcat_infos = 2131558781;

        public static int pop_domain_infos = 2131558782;

        public static int pop_edit_comment = 2131558783;

        public static int pop_edit_post = 2131558784;

        public static int pop_editemail = 2131558785;

        public static int pop_editgender = 2131558786;

        public static int pop_editusername = 2131558787;

        public static int pop_font_size = 2131558788;

        public static int pop_formsignin = 2131558789;

        public static int pop_friendship_request = 2131558790;

        public static int pop_history_comment = 2131558791;

        public static int pop_history_post = 2131558792;

        public static int pop_image_edit = 2131558793;

        public static int pop_image_zoom = 2131558794;

        public static int pop_likedislike = 2131558795;

        public static int pop_list_blockedusers = 2131558796;

        public static int pop_list_followers = 2131558797;

        public static int pop_list_followers_following = 2131558798;

        public static int pop_list_following = 2131558799;

        public static int pop_list_liked_post = 2131558800;

        public static int pop_list_likedislike = 2131558801;

        public static int pop_list_mycomments = 2131558802;

        public static int pop_login = 2131558803;

        public static int pop_login_profile = 2131558804;

        public static int pop_login_step_number = 2131558805;

        public static int pop_login_step_sms = 2131558806;

        public static int pop_manage_sleeping = 2131558807;

        public static int pop_menu = 2131558808;

        public static int pop_msg_after_comment = 2131558809;

        public static int pop_my_sources = 2131558810;

        public static int pop_native_interstitial = 2131558811;

        public static int pop_new_post_publishing = 2131558812;

        public static int pop_notdeserve = 2131558813;

        public static int pop_notification_frequency = 2131558814;

        public static int pop_notification_request = 2131558815;

        public static int pop_notifications = 2131558816;

        public static int pop_notifications_settings = 2131558817;

        public static int pop_option = 2131558818;

        public static int pop_other_reason = 2131558819;

        public static int pop_page_loader = 2131558820;

        public static int pop_post_feed = 2131558821;

        public static int pop_privacy_policy = 2131558822;

        public static int pop_privacy_policy_post = 2131558823;

        public static int pop_propose_source = 2131558824;

        public static int pop_pushnotif = 2131558825;

        public static int pop_reaction_news = 2131558826;

        public static int pop_reaction_news_feed = 2131558827;

        public static int pop_reactions = 2131558828;

        public static int pop_reason_news = 2131558829;

        public static int pop_reason_post = 2131558830;

        public static int pop_reason_report = 2131558831;

        public static int pop_reason_report_ads = 2131558832;

        public static int pop_reason_report_user = 2131558833;

        public static int pop_register = 2131558834;

        public static int pop_remove_ads = 2131558835;

        public static int pop_respect_users = 2131558836;

        public static int pop_search_friends = 2131558837;

        public static int pop_select_city_new_post = 2131558838;

        public static int pop_select_edition = 2131558839;

        public static int pop_select_local = 2131558840;

        public static int pop_select_topic = 2131558841;

        public static int pop_select_topicgo = 2131558842;

        public static int pop_selectcountry = 2131558843;

        public static int pop_share_app = 2131558844;

        public static int pop_share_content_add_comment = 2131558845;

        public static int pop_sign_up_phone = 2131558846;

        public static int pop_sign_up_phone_verification = 2131558847;

        public static int pop_smart_app_review_steps = 2131558848;

        public static int pop_three_dots_post = 2131558849;

        public static int pop_tickets_limit = 2131558850;

        public static int pop_update_app = 2131558851;

        public static int pop_user_profile = 2131558852;

        public static int pop_weather_city = 2131558853;

        public static int pop_webpageloader = 2131558854;

        public static int post_fragment_item = 2131558855;

        public static int rooms_activity_groups_manage = 2131558856;

        public static int rooms_activity_invite_friends = 2131558857;

        public static int rooms_activity_room_chat = 2131558858;

        public static int rooms_activity_room_chat_management = 2131558859;

        public static int rooms_activity_room_chat_member = 2131558860;

        public static int rooms_activity_room_create = 2131558861;

        public static int rooms_activity_room_create_invites = 2131558862;

        public static int rooms_activity_room_deep_link = 2131558863;

        public static int rooms_activity_room_edit = 2131558864;

        public static int rooms_activity_room_explores = 2131558865;

        public static int rooms_activity_room_manage = 2131558866;

        public static int rooms_activity_room_members = 2131558867;

        public static int rooms_activity_room_requests = 2131558868;

        public static int rooms_activity_rooms = 2131558869;

        public static int rooms_activity_rooms_manage = 2131558870;

        public static int rooms_activity_rooms_search = 2131558871;

        public static int rooms_activity_section = 2131558872;

        public static int rooms_activity_topic_rooms = 2131558873;

        public static int rooms_activity_user_join_invites = 2131558874;

        public static int rooms_fragment_dialogue_delete_room = 2131558875;

        public static int rooms_fragment_dialogue_error_action = 2131558876;

        public static int rooms_fragment_dialogue_member_menu_message_text = 2131558877;

        public static int rooms_fragment_dialogue_menu_explore_rooms = 2131558878;

        public static int rooms_fragment_dialogue_menu_message_media = 2131558879;

        public static int rooms_fragment_dialogue_menu_message_text = 2131558880;

        public static int rooms_fragment_dialogue_menu_room_chat = 2131558881;

        public static int rooms_fragment_dialogue_pictore_browser = 2131558882;

        public static int rooms_fragment_gifs = 2131558883;

        public static int rooms_fragment_manage_rooms = 2131558884;

        public static int rooms_fragment_room_shared_page = 2131558885;

        public static int rooms_fragment_sheet_room_chat_emojis = 2131558886;

        public static int rooms_input_room_chat = 2131558887;

        public static int row_attachment_message_ticket = 2131558888;

        public static int row_block_photo = 2131558889;

        public static int row_block_photo_country = 2131558890;

        public static int row_block_search_country = 2131558891;

        public static int row_block_title = 2131558892;

        public static int row_blockrooms = 2131558893;

        public static int row_btn_more_topics = 2131558894;

        public static int row_chat = 2131558895;

        public static int row_comment = 2131558896;

        public static int row_comment_typing = 2131558897;

        public static int row_contact_info = 2131558898;

        public static int row_country = 2131558899;

        public static int row_country_edition = 2131558900;

        public static int row_country_langue = 2131558901;

        public static int row_cta_local_news = 2131558902;

        public static int row_dash_citiy = 2131558903;

        public static int row_dash_citiy_more = 2131558904;

        public static int row_edition_langue = 2131558905;

        public static int row_emojy = 2131558906;

        public static int row_follow_profile = 2131558907;

        public static int row_follow_user = 2131558908;

        public static int row_followed_cities = 2131558909;

        public static int row_followed_topic = 2131558910;

        public static int row_followed_topic_new = 2131558911;

        public static int row_following_user = 2131558912;

        public static int row_footer_block = 2131558913;

        public static int row_friends_profile = 2131558914;

        public static int row_game = 2131558915;

        public static int row_game_event = 2131558916;

        public static int row_game_lineup = 2131558917;

        public static int row_game_stat = 2131558918;

        public static int row_gif_item = 2131558919;

        public static int row_go_inapp_ads = 2131558920;

        public static int row_go_news_profile = 2131558921;

        public static int row_go_regular_ads = 2131558922;

        public static int row_go_regular_ads_style_1 = 2131558923;

        public static int row_go_regular_ads_style_2 = 2131558924;

        public static int row_go_regular_ads_style_3 = 2131558925;

        public static int row_go_regular_ads_style_limit_1 = 2131558926;

        public static int row_go_regular_ads_style_limit_2 = 2131558927;

        public static int row_go_regular_news = 2131558928;

        public static int row_go_regular_news_live = 2131558929;

        public static int row_go_regular_news_small = 2131558930;

        public static int row_go_small_row_ads = 2131558931;

        public static int row_go_small_row_news = 2131558932;

        public static int row_go_small_row_news_with_comments = 2131558933;

        public static int row_go_sport_ads = 2131558934;

        public static int row_go_top_breaking_news = 2131558935;

        public static int row_go_top_breaking_news_new_foryou = 2131558936;

        public static int row_go_trending_news = 2131558937;

        public static int row_go_video = 2131558938;

        public static int row_go_video_more = 2131558939;

        public static int row_groupe_emoji = 2131558940;

        public static int row_history_comment = 2131558941;

        public static int row_image_gallery = 2131558942;

        public static int row_invite_friend_for_you = 2131558943;

        public static int row_large_tab = 2131558944;

        public static int row_large_topic = 2131558945;

        public static int row_league = 2131558946;

        public static int row_list_cities_to_follow = 2131558947;

        public static int row_list_user_to_follow = 2131558948;

        public static int row_live_match = 2131558949;

        public static int row_local_news_header = 2131558950;

        public static int row_localcity = 2131558951;

        public static int row_localcity_for_you = 2131558952;

        public static int row_localcity_new = 2131558953;

        public static int row_match_list = 2131558954;

        public static int row_menu = 2131558955;

        public static int row_message_in_news_list = 2131558956;

        public static int row_message_ticket = 2131558957;

        public static int row_more = 2131558958;

        public static int row_more_topics = 2131558959;

        public static int row_moreoptions = 2131558960;

        public static int row_my_news_source = 2131558961;

        public static int row_my_source_line = 2131558962;

        public static int row_native_advanced = 2131558963;

        public static int row_native_advanced_topic = 2131558964;

        public static int row_new_post = 2131558965;

        public static int row_news = 2131558966;

        public static int row_news__forsearch = 2131558967;

        public static int row_news_feed = 2131558968;

        public static int row_news_feed_comment = 2131558969;

        public static int row_news_feed_following = 2131558970;

        public static int row_news_for_section = 2131558971;

        public static int row_news_local_seperator = 2131558972;

        public static int row_news_noox = 2131558973;

        public static int row_notifbnfreq = 2131558974;

        public static int row_notification = 2131558975;

        public static int row_notification_message = 2131558976;

        public static int row_notifmanage = 2131558977;

        public static int row_one_source = 2131558978;

        public static int row_option = 2131558979;

        public static int row_optiondialog = 2131558980;

        public static int row_optionscomment = 2131558981;

        public static int row_optionsnewsfeed = 2131558982;

        public static int row_optionsreportcomment = 2131558983;

        public static int row_poll_dash = 2131558984;

        public static int row_post_comment = 2131558985;

        public static int row_post_swipe = 2131558986;

        public static int row_profile_infos = 2131558987;

        public static int row_propose_source = 2131558988;

        public static int row_recommandation = 2131558989;

        public static int row_recommandation_topics = 2131558990;

        public static int row_reply_message_ticket = 2131558991;

        public static int row_search_log = 2131558992;

        public static int row_searchitem = 2131558993;

        public static int row_section = 2131558994;

        public static int row_section_like_story = 2131558995;

        public static int row_sections_block = 2131558996;

        public static int row_setting_intagram = 2131558997;

        public static int row_setting_line = 2131558998;

        public static int row_setting_profile = 2131558999;

        public static int row_settings = 2131559000;

        public static int row_small_news = 2131559001;

        public static int row_source = 2131559002;

        public static int row_source_profile = 2131559003;

        public static int row_tab_item = 2131559004;

        public static int row_tab_more = 2131559005;

        public static int row_theme = 2131559006;

        public static int row_ticket = 2131559007;

        public static int row_topic = 2131559008;

        public static int row_topic_cat = 2131559009;

        public static int row_topic_interest = 2131559010;

        public static int row_topic_like_story = 2131559011;

        public static int row_topic_more = 2131559012;

        public static int row_topic_setting = 2131559013;

        public static int row_topic_to_follow = 2131559014;

        public static int row_topics_like_stories = 2131559015;

        public static int row_user = 2131559016;

        public static int row_user_blocked_user = 2131559017;

        public static int row_user_forward = 2131559018;

        public static int row_user_friend = 2131559019;

        public static int row_user_friend_message = 2131559020;

        public static int row_user_friend_more = 2131559021;

        public static int row_user_friend_search = 2131559022;

        public static int row_user_like_comment = 2131559023;

        public static int row_user_photo = 2131559024;

        public static int row_user_shared_content = 2131559025;

        public static int row_user_shared_content_new_for_you = 2131559026;

        public static int row_user_shared_content_profile = 2131559027;

        public static int row_user_shared_content_with_postcomment = 2131559028;

        public static int row_user_tag = 2131559029;

        public static int row_user_to_follow = 2131559030;

        public static int row_user_to_follow_foryou = 2131559031;

        public static int row_video_releated = 2131559032;

        public static int row_videos_list = 2131559033;

        public static int row_warning_block = 2131559034;

        public static int row_weather = 2131559035;

        public static int row_weather_foryou = 2131559036;

        public static int row_weather_new_foryou = 2131559037;

        public static int row_weather_pop = 2131559038;

        public static int row_weather_small = 2131559039;

        public static int row_webview = 2131559040;

        public static int row_you_search = 2131559041;

        public static int toolbar_chat = 2131559062;

        public static int toolbar_room_chat = 2131559063;

        public static int toolbar_room_chat_member = 2131559064;

        public static int toolbar_room_create_invites = 2131559065;

        public static int underlineview = 2131559066;

        public static int view_divider = 2131559067;

        public static int view_empty = 2131559068;

        public static int view_error = 2131559069;

        public static int view_room_chat_bigemojis = 2131559070;

        public static int view_room_chat_gifs = 2131559071;

        public static int view_room_chat_istyping = 2131559072;

        public static int view_room_chat_stickers = 2131559073;

        public static int view_room_form_mode_select = 2131559074;

        public static int view_room_form_picture_browser = 2131559075;

        public static int view_room_form_picture_preview = 2131559076;

        public static int view_source_button_follow = 2131559077;

        public static int view_source_button_unfollow = 2131559078;

        public static int view_source_button_visit = 2131559079;

        public static int view_source_desc = 2131559080;

        public static int view_source_profile = 2131559081;

        public static int view_source_stat = 2131559082;

        public static int view_source_tabs = 2131559083;

        public static int view_topic_profile = 2131559084;

        public static int view_topic_stat = 2131559085;

        public static int widget_item = 2131559086;

        public static int widget_layout = 2131559087;

        public static int widget_layout2 = 2131559088;

        public static int widgetlayout = 2131559089;
    }

    public static final class menu {
        private menu() {}

        public static int menu_chat = 2131623936;

        public static int menu_room_manage = 2131623937;

        public static int menu_web_frame = 2131623938;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;

        public static int ic_launcher_foreground = 2131689473;

        public static int ic_launcher_round = 2131689474;
    }

    public static final class raw {
        private raw() {}

        public static int breakingnews = 2131820545;

        public static int breakingnewsmute = 2131820546;

        public static int chat = 2131820547;

        public static int message = 2131820549;

        public static int recieve = 2131820550;

        public static int reply = 2131820551;

        public static int sent = 2131820552;
    }

    public static final class string {
        public static int ADMOB_APP_ID = 2131886080;

        public static int Anon = 2131886081;

        public static int Assist = 2131886082;

        public static int Attacks = 2131886083;

        public static int Beat = 2131886084;

        public static int Block = 2131886085;

        public static int Blockeduser = 2131886086;

        public static int Blockeduser_description = 2131886087;

        public static int Breaking_news = 2131886088;

        public static int Breaking_news_description = 2131886089;

        public static int Breaking_news_ko = 2131886090;

        public static int Breaking_news_ok = 2131886091;

        public static int CANCEL = 2131886092;

        public static int Cancelled = 2131886093;

        public static int Challenge = 2131886094;

        public static int Chat = 2131886095;

        public static int Contact_us = 2131886096;

        public static int Contact_us_description = 2131886097;

        public static int Content = 2131886098;

        public static int Corner = 2131886099;

        public static int CornersOvertime = 2131886100;

        public static int Dangerousattacks = 2131886101;

        public static int Discover_more_topics = 2131886102;

        public static int Dislike = 2131886103;

        public static int Display = 2131886104;

        public static int Displaying_news_images = 2131886105;

        public static int Displaying_news_images_description = 2131886106;

        public static int Displaying_news_ko = 2131886107;

        public static int Displaying_news_kobattery = 2131886108;

        public static int Displaying_news_kodata = 2131886109;

        public static int Displaying_news_kohd = 2131886110;

        public static int Displaying_news_koresource = 2131886111;

        public static int Displaying_news_ok = 2131886112;

        public static int Displaying_news_okbattery = 2131886113;

        public static int Displaying_news_okdata = 2131886114;

        public static int Displaying_news_okhd = 2131886115;

        public static int Displaying_news_okresources = 2131886116;

        public static int Dispossessed = 2131886117;

        public static int Do_not_disturb = 2131886118;

        public static int Do_not_disturb_description = 2131886119;

        public static int Do_not_disturb_ko = 2131886120;
    }
}
