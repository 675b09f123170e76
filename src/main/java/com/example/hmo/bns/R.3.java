package com.example.hmo.bns;

// Generated resource class R. Its nested classes map resource names to their
// integer identifiers.
public final class R {
  public static final class drawable {
    public static int raduis_border_bio = 0x7f0804d1;

    public static int raduis_border_input = 0x7f0804d2;

    public static int raduis_edition = 0x7f0804d3;

    public static int raduis_playingnow = 0x7f0804d4;

    public static int raduis_shape = 0x7f0804d5;

    public static int raduis_user_post = 0x7f0804d6;

    public static int reading_gradient = 0x7f0804d7;

    public static int rec_action_social = 0x7f0804d8;

    public static int rec_btnfollow = 0x7f0804d9;

    public static int rec_btnfollowing = 0x7f0804da;

    public static int rect_badge = 0x7f0804db;

    public static int rect_badge_home = 0x7f0804dc;

    public static int rect_badge_number = 0x7f0804dd;

    public static int rect_badge_number_away = 0x7f0804de;

    public static int rect_bordred_linkpreview = 0x7f0804df;

    public static int rect_btn = 0x7f0804e0;

    public static int rect_img_batterie = 0x7f0804e1;

    public static int rect_img_bell = 0x7f0804e2;

    public static int rect_img_bell_freq = 0x7f0804e3;

    public static int rect_img_blockeduser = 0x7f0804e4;

    public static int rect_img_border = 0x7f0804e5;

    public static int rect_img_border_chat = 0x7f0804e6;

    public static int rect_img_border_publicalerts = 0x7f0804e7;

    public static int rect_img_border_setting = 0x7f0804e8;

    public static int rect_img_border_weather = 0x7f0804e9;

    public static int rect_img_cache = 0x7f0804ea;

    public static int rect_img_contact = 0x7f0804eb;

    public static int rect_img_delete_account = 0x7f0804ec;

    public static int rect_img_edition = 0x7f0804ed;

    public static int rect_img_faq = 0x7f0804ee;

    public static int rect_img_for3g = 0x7f0804ef;

    public static int rect_img_imagehd = 0x7f0804f0;

    public static int rect_img_images = 0x7f0804f1;

    public static int rect_img_imgsaving = 0x7f0804f2;

    public static int rect_img_mycomments = 0x7f0804f3;

    public static int rect_img_nightmode = 0x7f0804f4;

    public static int rect_img_nightmode2 = 0x7f0804f5;

    public static int rect_img_nobell = 0x7f0804f6;

    public static int rect_img_notifadv = 0x7f0804f7;

    public static int rect_img_notification = 0x7f0804f8;

    public static int rect_img_notifimage = 0x7f0804f9;

    public static int rect_img_privacy = 0x7f0804fa;

    public static int rect_img_quit = 0x7f0804fb;

    public static int rect_img_reduis = 0x7f0804fc;

    public static int rect_img_reduis0 = 0x7f0804fd;

    public static int rect_img_reduis2 = 0x7f0804fe;

    public static int rect_img_reduis3 = 0x7f0804ff;

    public static int rect_img_reduis4 = 0x7f080500;

    public static int rect_img_reduis5 = 0x7f080501;

    public static int rect_img_reduis6 = 0x7f080502;

    public static int rect_img_reduis7 = 0x7f080503;

    public static int rect_img_reduis8 = 0x7f080504;

    public static int rect_img_share = 0x7f080505;

    public static int rect_img_sound = 0x7f080506;

    public static int rect_img_source = 0x7f080507;

    public static int rect_img_stars = 0x7f080508;

    public static int rect_img_topic = 0x7f080509;

    public static int rect_img_vibration = 0x7f08050a;

    public static int rect_note = 0x7f08050b;

    public static int rect_note_bordred = 0x7f08050c;

    public static int rect_raduis = 0x7f08050d;

    public static int rect_raduis_add_comment = 0x7f08050e;

    public static int rect_raduis_finish = 0x7f08050f;

    public static int rect_raduis_login_facebook = 0x7f080510;

    public static int rect_raduis_login_fb = 0x7f080511;

    public static int rect_raduis_login_google = 0x7f080512;

    public static int rect_raduis_login_phone = 0x7f080513;

    public static int rect_raduis_skip_for_now = 0x7f080514;

    public static int rect_raduis_widget_block = 0x7f080515;

    public static int rect_raduis_widget_header = 0x7f080516;

    public static int rect_raduis_widget_img = 0x7f080517;

    public static int rect_right_border = 0x7f080518;

    public static int rectraduis = 0x7f080519;

    public static int rectrowchat = 0x7f08051a;

    public static int recttoolpit = 0x7f08051b;

    public static int request_notif_bordered_button = 0x7f08051c;

    public static int request_notif_bordered_button_full = 0x7f08051d;

    public static int request_notif_full_button = 0x7f08051e;

    public static int rippel_background = 0x7f08051f;

    public static int round_border_style = 0x7f080520;

    public static int rounded_edittext = 0x7f080521;

    public static int rounded_img = 0x7f080522;

    public static int rv_divider = 0x7f080523;

    public static int scrollview_thumb = 0x7f080524;

    public static int search = 0x7f080525;

    public static int seek_progress_red = 0x7f080526;

    public static int seek_thumb_red = 0x7f080527;

    public static int selectedtab = 0x7f080528;

    public static int shape = 0x7f080529;

    public static int shape_circle_gray = 0x7f08052a;

    public static int shape_circle_gray_hmu = 0x7f08052b;

    public static int shape_circle_green = 0x7f08052c;

    public static int shape_circle_red_stroke = 0x7f08052d;

    public static int shape_circle_white = 0x7f08052e;

    public static int shape_flag = 0x7f08052f;

    public static int shape_raduis = 0x7f080530;

    public static int shape_rect_chat_message_member = 0x7f080531;

    public static int shape_rect_chat_message_user = 0x7f080532;

    public static int shape_rect_chat_message_user_first = 0x7f080533;

    public static int shape_rect_chat_messageheader_member = 0x7f080534;

    public static int shape_rect_gray = 0x7f080535;

    public static int shape_rect_gray_rounded = 0x7f080536;

    public static int shape_rect_green_rounded = 0x7f080537;

    public static int shape_rect_red = 0x7f080538;

    public static int shape_rect_red_rounded = 0x7f080539;

    public static int shape_rect_remove_embedded_room = 0x7f08053a;

    public static int shape_rect_stroke_dash = 0x7f08053b;

    public static int shape_rounded_fab = 0x7f08053c;

    public static int shape_rounded_white = 0x7f08053d;

    public static int shape_scroll_bar_red = 0x7f08053e;

    public static int shape_stroke_red_rounded = 0x7f08053f;

    public static int shape_triangle = 0x7f080540;

    public static int sharebordred = 0x7f080541;

    public static int sharewithfriends = 0x7f080542;

    public static int smal_ic_follow_selector = 0x7f080543;

    public static int small_emoji_angry = 0x7f080544;

    public static int small_emoji_crying = 0x7f080545;

    public static int small_emoji_haha = 0x7f080546;

    public static int small_emoji_waw = 0x7f080547;

    public static int small_emoji_white_like = 0x7f080548;

    public static int small_ic_chat = 0x7f080549;

    public static int small_ic_chat_selector = 0x7f08054a;

    public static int small_ic_follow = 0x7f08054b;

    public static int small_ic_follow_red = 0x7f08054c;

    public static int small_ic_follow_white = 0x7f08054d;

    public static int small_ic_follow_white_selector = 0x7f08054e;

    public static int small_white_comment = 0x7f08054f;

    public static int small_white_dislike_sm = 0x7f080550;

    public static int small_white_like_sm = 0x7f080551;

    public static int small_white_share = 0x7f080552;

    public static int splash = 0x7f080553;

    public static int splash_bg = 0x7f080554;

    public static int square = 0x7f080555;

    public static int style_border = 0x7f080556;

    public static int style_button_review = 0x7f080557;

    public static int style_gradiant_bg = 0x7f080558;

    public static int style_progress_main = 0x7f080559;

    public static int svg = 0x7f08055a;

    public static int swich_disable = 0x7f08055b;

    public static int swich_enabled = 0x7f08055c;

    public static int switch_thumb_off = 0x7f08055d;

    public static int switch_thumb_on = 0x7f08055e;

    public static int switch_thumb_selector = 0x7f08055f;

    public static int switch_track_off = 0x7f080560;

    public static int switch_track_on = 0x7f080561;

    public static int switch_track_selector = 0x7f080562;

    public static int tab_color_selector = 0x7f080563;

    public static int tab_select_bg = 0x7f080564;

    public static int tab_unselect_bg = 0x7f080565;

    public static int transparentbg = 0x7f080569;

    public static int transparentbgtopic = 0x7f08056a;

    public static int unlock_button = 0x7f08056b;

    public static int unselectedtab = 0x7f08056c;

    public static int user = 0x7f08056d;

    public static int user_svg = 0x7f08056e;

    public static int useravatar = 0x7f08056f;

    public static int userlogin = 0x7f080570;

    public static int userprivacy = 0x7f080571;

    public static int vertical_scrollview_track = 0x7f080572;

    public static int videobadge = 0x7f080573;

    public static int warning = 0x7f080574;

    public static int warning_notif = 0x7f080575;

    public static int weather = 0x7f080576;

    public static int widget_gradient = 0x7f080577;

    public static int widget_item_background_data = 0x7f080578;

    public static int widget_next = 0x7f080579;

    public static int widget_preview = 0x7f08057a;

    public static int widget_previous = 0x7f08057b;

    public static int widget_refresh = 0x7f08057c;

    public static int widget_refresh2 = 0x7f08057d;

    public static int widgetpreview = 0x7f08057e;

    public static int women = 0x7f08057f;

    public static int womensymbole = 0x7f080580;

    public static int write_comment_bg = 0x7f080581;

    public static int write_comment_bg_chat = 0x7f080582;

    public static int write_comment_bg_noox = 0x7f080583;

    private drawable() {
    }
  }

  public static final class id {
    public static int BackBtn = 0x7f0a0003;

    public static int BigComment = 0x7f0a0004;

    public static int CityName = 0x7f0a0006;

    public static int CommentYouTooBtn = 0x7f0a0007;

    public static int CommentYouTooZone = 0x7f0a0008;

    public static int EndZone = 0x7f0a0009;

    public static int MessageListRecyclerView = 0x7f0a000c;

    public static int SourceName = 0x7f0a0013;

    public static int UserName = 0x7f0a0016;

    public static int about = 0x7f0a0017;

    public static int about_us = 0x7f0a0018;

    public static int accept = 0x7f0a001a;

    public static int acceptConsent = 0x7f0a001b;

    public static int account = 0x7f0a003d;

    public static int action_browser = 0x7f0a0049;

    public static int action_delete_room = 0x7f0a004c;

    public static int action_update_room = 0x7f0a0055;

    public static int actions = 0x7f0a0056;

    public static int activityRoot = 0x7f0a0057;

    public static int adViewNewsBanner = 0x7f0a0059;

    public static int ad_choices_container = 0x7f0a005a;

    public static int ad_unit = 0x7f0a005b;

    public static int addCommentTxt = 0x7f0a005d;

    public static int addCommentZone = 0x7f0a005e;

    public static int addMessageTxt = 0x7f0a005f;

    public static int add_friends_btn = 0x7f0a0060;

    public static int add_new_post = 0x7f0a0061;

    public static int add_photo = 0x7f0a0062;

    public static int addchatZone = 0x7f0a0063;

    public static int addfeed = 0x7f0a0064;

    public static int addphoto = 0x7f0a0065;

    public static int ads_headline = 0x7f0a0068;

    public static int advertiser = 0x7f0a0069;

    public static int ago = 0x7f0a006a;

    public static int ago_sender = 0x7f0a006b;

    public static int alert = 0x7f0a006c;

    public static int alertdescription = 0x7f0a006e;

    public static int alertevent = 0x7f0a006f;

    public static int appBarLayout = 0x7f0a0078;

    public static int appBarLayoutSource = 0x7f0a0079;

    public static int appBarLayoutTopic = 0x7f0a007a;

    public static int app_bar = 0x7f0a007b;

    public static int app_bar_layout = 0x7f0a007c;

    public static int appbar = 0x7f0a007d;

    public static int appbarChatRoom = 0x7f0a007e;

    public static int apply = 0x7f0a007f;

    public static int appname = 0x7f0a0080;

    public static int approve = 0x7f0a0081;

    public static int areyouapublisher = 0x7f0a0083;

    public static int article_item = 0x7f0a0084;

    public static int article_list = 0x7f0a0085;

    public static int assetlocal = 0x7f0a0087;

    public static int author = 0x7f0a0089;

    public static int autoSearch = 0x7f0a008e;

    public static int awayTeam = 0x7f0a0090;

    public static int awayicon_event = 0x7f0a0091;

    public static int awaynumber = 0x7f0a0092;

    public static int awayteam = 0x7f0a0093;

    public static int awayteamFormation = 0x7f0a0094;

    public static int awaytextEvent = 0x7f0a0095;

    public static int awaytimeEvent = 0x7f0a0096;

    public static int back = 0x7f0a0097;

    public static int backPop = 0x7f0a0098;

    public static int back_icon = 0x7f0a0099;

    public static int backbtn = 0x7f0a009a;

    public static int backtxt = 0x7f0a009b;

    public static int backupslistrecyclerview = 0x7f0a009c;

    public static int bancomment = 0x7f0a009d;

    public static int banner = 0x7f0a009e;

    public static int bannerBottomCommentsFrame = 0x7f0a009f;

    public static int bannerBottomNews = 0x7f0a00a0;

    public static int bannerBottomPost = 0x7f0a00a1;

    public static int bannerFrame = 0x7f0a00a2;

    public static int bannerFrameZone = 0x7f0a00a3;

    public static int bannerFrame_pop = 0x7f0a00a4;

    public static int bannerTopNews = 0x7f0a00a5;

    public static int banner_bottom_related = 0x7f0a00a6;

    public static int banner_bottom_related_v2 = 0x7f0a00a7;

    public static int banner_container = 0x7f0a00a8;

    public static int banner_container_bottom = 0x7f0a00a9;

    public static int banner_container_bottom_related = 0x7f0a00aa;

    public static int banner_container_bottom_related_v2 = 0x7f0a00ab;

    public static int bannerpost = 0x7f0a00ac;

    public static int bannsource = 0x7f0a00ad;

    public static int beTheFirstToCommentBtn = 0x7f0a00b0;

    public static int beTheFirstToCommentZone = 0x7f0a00b1;

    public static int be_the_first_comment = 0x7f0a00b2;

    public static int betatext = 0x7f0a00b6;

    public static int bettermovementmethod_highlight_background_span = 0x7f0a00b7;

    public static int bgoverlay = 0x7f0a00b8;

    public static int big_message = 0x7f0a00b9;

    public static int bio = 0x7f0a00ba;

    public static int birthday = 0x7f0a00bb;

    public static int blcokcommenttext = 0x7f0a00bc;

    public static int blobkimg = 0x7f0a00bd;

    public static int block1 = 0x7f0a00be;

    public static int block11 = 0x7f0a00bf;

    public static int block3 = 0x7f0a00c0;

    public static int block44 = 0x7f0a00c1;

    public static int blockContent = 0x7f0a00c2;

    public static int blockGender = 0x7f0a00c3;

    public static int blockInfo = 0x7f0a00c4;

    public static int blockName = 0x7f0a00c5;

    public static int blockReply = 0x7f0a00c6;

    public static int blockTyping = 0x7f0a00c7;

    public static int blockUpload = 0x7f0a00c8;

    public static int block_advertiser = 0x7f0a00c9;

    public static int block_are_watchingnow = 0x7f0a00ca;

    public static int block_bottom = 0x7f0a00cb;

    public static int block_comments = 0x7f0a00cc;

    public static int block_discover = 0x7f0a00cd;

    public static int block_dislikes = 0x7f0a00ce;

    public static int block_error = 0x7f0a00cf;

    public static int block_facebook = 0x7f0a00d0;

    public static int block_feedback = 0x7f0a00d1;

    public static int block_google = 0x7f0a00d2;

    public static int block_headline = 0x7f0a00d3;

    public static int block_help = 0x7f0a00d4;

    public static int block_ic_follow = 0x7f0a00d5;

    public static int block_image = 0x7f0a00d6;

    public static int block_img = 0x7f0a00d7;

    public static int block_langManager = 0x7f0a00d8;

    public static int block_likes = 0x7f0a00d9;

    public static int block_list_friends = 0x7f0a00da;

    public static int block_my_image = 0x7f0a00db;

    public static int block_react = 0x7f0a00dc;

    public static int block_reactions = 0x7f0a00dd;

    public static int block_reply = 0x7f0a00de;

    public static int block_share = 0x7f0a00df;

    public static int block_share_1 = 0x7f0a00e0;

    public static int block_share_2 = 0x7f0a00e1;

    public static int block_shares = 0x7f0a00e2;

    public static int block_source = 0x7f0a00e3;

    public static int blockactions = 0x7f0a00e4;

    public static int blockads = 0x7f0a00e5;

    public static int blockallimg = 0x7f0a00e6;

    public static int blockapprove = 0x7f0a00e7;

    public static int blockback = 0x7f0a00e8;

    public static int blockbg = 0x7f0a00e9;

    public static int blockbio = 0x7f0a00ea;

    public static int blockbn = 0x7f0a00eb;

    public static int blockbntooltip = 0x7f0a00ec;

    public static int blockbottomnav = 0x7f0a00ed;

    public static int blockbtns = 0x7f0a00ee;

    public static int blockbtnsActions = 0x7f0a00ef;

    public static int blockchangcity = 0x7f0a00f0;

    public static int blockcomment = 0x7f0a00f1;

    public static int blockcontainer = 0x7f0a00f2;

    public static int blockcountreaction = 0x7f0a00f3;

    public static int blockcounts = 0x7f0a00f4;

    public static int blockcta = 0x7f0a00f5;

    public static int blockdegree = 0x7f0a00f6;

    public static int blockdislikes = 0x7f0a00f7;

    public static int blockdomain = 0x7f0a00f8;

    public static int blockeduserlist = 0x7f0a00f9;

    public static int blockemoji = 0x7f0a00fa;

    public static int blockflag = 0x7f0a00fb;

    public static int blockfollow = 0x7f0a00fc;

    public static int blockfollowers = 0x7f0a00fd;

    public static int blockfoloow = 0x7f0a00fe;

    public static int blockfoloowers = 0x7f0a00ff;

    public static int blockfolowwing = 0x7f0a0100;

    public static int blockfriends = 0x7f0a0101;

    public static int blockheader = 0x7f0a0102;

    public static int blockicons = 0x7f0a0103;

    public static int blockimage = 0x7f0a0104;

    public static int blockimg = 0x7f0a0105;

    public static int blockinfos = 0x7f0a0106;

    public static int blockintagram = 0x7f0a0108;

    public static int blockinterests = 0x7f0a0109;

    public static int blockinvitation = 0x7f0a010a;

    public static int blockleft = 0x7f0a010b;

    public static int blocklike = 0x7f0a010c;

    public static int blocklikes = 0x7f0a010d;

    public static int blocklistemojis = 0x7f0a010e;

    public static int blocklocal = 0x7f0a010f;

    public static int blocklogo = 0x7f0a0110;

    public static int blocklogout = 0x7f0a0111;

    public static int blocklogsearch = 0x7f0a0112;

    public static int blocklosdbtn = 0x7f0a0113;

    public static int blocknavheader = 0x7f0a0114;

    public static int blocknolocal = 0x7f0a0115;

    public static int blocknorecomnded = 0x7f0a0116;

    public static int blocknosavednews = 0x7f0a0117;

    public static int blocknosources = 0x7f0a0118;

    public static int blocknotif = 0x7f0a0119;

    public static int blocknotopics = 0x7f0a011a;

    public static int blockphoto = 0x7f0a011b;

    public static int blockplay = 0x7f0a011c;

    public static int blockprimium = 0x7f0a011d;

    public static int blockprofileInfos = 0x7f0a011e;

    public static int blockproposer = 0x7f0a011f;

    public static int blockpublish = 0x7f0a0120;

    public static int blockreact = 0x7f0a0121;

    public static int blockreactions = 0x7f0a0122;

    public static int blockreagir = 0x7f0a0123;

    public static int blockrecommandedtopics = 0x7f0a0124;

    public static int blockrecommended = 0x7f0a0125;

    public static int blockrectangle2 = 0x7f0a0126;

    public static int blockrectsource = 0x7f0a0127;

    public static int blockrefresh = 0x7f0a0128;

    public static int blockrefreshdata = 0x7f0a0129;

    public static int blockrespectusers = 0x7f0a012a;

    public static int blockright = 0x7f0a012b;

    public static int blocksend = 0x7f0a012c;

    public static int blocksevedNews = 0x7f0a012d;

    public static int blockshare = 0x7f0a012e;

    public static int blocksmallcommentbadge = 0x7f0a012f;

    public static int blocksound = 0x7f0a0130;

    public static int blocksourcce = 0x7f0a0131;

    public static int blocksourceandtext = 0x7f0a0132;

    public static int blocksourceicon = 0x7f0a0133;

    public static int blocksourcephoto = 0x7f0a0134;

    public static int blocksources = 0x7f0a0135;

    public static int blocksrc = 0x7f0a0136;

    public static int blocksubcomment = 0x7f0a0137;

    public static int blocktcomment = 0x7f0a0138;

    public static int blocktext = 0x7f0a0139;

    public static int blocktextbtn = 0x7f0a013a;

    public static int blocktextcity = 0x7f0a013b;

    public static int blockthisuser = 0x7f0a013c;

    public static int blocktitre = 0x7f0a013d;

    public static int blocktoolbar = 0x7f0a013e;

    public static int blocktopics = 0x7f0a013f;

    public static int blocktxt = 0x7f0a0140;

    public static int blockuser = 0x7f0a0141;

    public static int blockuserandtext = 0x7f0a0142;

    public static int blockusername = 0x7f0a0143;

    public static int blocl_image = 0x7f0a0144;

    public static int bloclimage = 0x7f0a0145;

    public static int bnbadge = 0x7f0a0146;

    public static int borderdislikes = 0x7f0a0147;

    public static int borderinput = 0x7f0a0148;

    public static int borderlikes = 0x7f0a0149;

    public static int bottom_bg = 0x7f0a014b;

    public static int bottomblock = 0x7f0a014c;

    public static int bottomnav = 0x7f0a014d;

    public static int breakingLine = 0x7f0a0153;

    public static int browser = 0x7f0a0154;

    public static int btbeloud = 0x7f0a015a;

    public static int btnNews = 0x7f0a015b;

    public static int btn_chooselocal = 0x7f0a015c;

    public static int btn_choosesources = 0x7f0a015d;

    public static int btn_choosetopic = 0x7f0a015e;

    public static int btn_comment = 0x7f0a015f;

    public static int btn_comments = 0x7f0a0160;

    public static int btn_complete = 0x7f0a0161;

    public static int btn_dislike = 0x7f0a0162;

    public static int btn_dislike_1 = 0x7f0a0163;

    public static int btn_download = 0x7f0a0164;

    public static int btn_follow = 0x7f0a0165;

    public static int btn_follow_source = 0x7f0a0166;

    public static int btn_follow_topic = 0x7f0a0167;

    public static int btn_like = 0x7f0a0168;

    public static int btn_like_1 = 0x7f0a0169;

    public static int btn_location = 0x7f0a016a;

    public static int btn_login = 0x7f0a016b;

    public static int btn_message = 0x7f0a016c;

    public static int btn_premiumSubs = 0x7f0a016d;

    public static int btn_propose_source = 0x7f0a016e;

    public static int btn_send_friend = 0x7f0a016f;

    public static int btn_share = 0x7f0a0170;

    public static int btn_staduim = 0x7f0a0171;

    public static int btn_type = 0x7f0a0172;

    public static int btn_unfollow = 0x7f0a0173;

    public static int btnabout = 0x7f0a0174;

    public static int btnaction = 0x7f0a0175;

    public static int btnback = 0x7f0a0176;

    public static int btnblock = 0x7f0a0177;

    public static int btnblockcmd = 0x7f0a0178;

    public static int btncancel = 0x7f0a0179;

    public static int btncontinuetxt = 0x7f0a017a;

    public static int btnfinish = 0x7f0a017b;

    public static int btnfollow = 0x7f0a017c;

    public static int btngo = 0x7f0a017d;

    public static int btnignor = 0x7f0a017e;

    public static int btnlike = 0x7f0a017f;

    public static int btnmessage = 0x7f0a0180;

    public static int btnmore = 0x7f0a0181;

    public static int btnnext = 0x7f0a0182;

    public static int btnnotif = 0x7f0a0183;

    public static int btnprofile = 0x7f0a0184;

    public static int btns = 0x7f0a0185;

    public static int btnsZone = 0x7f0a0186;

    public static int btnsearch = 0x7f0a0187;

    public static int btnsend = 0x7f0a0188;

    public static int btnsetting = 0x7f0a0189;

    public static int btnsmallcomment = 0x7f0a018a;

    public static int btntopic = 0x7f0a018b;

    public static int btnunblock = 0x7f0a018c;

    public static int btnunfollow = 0x7f0a018d;

    public static int btnverifier = 0x7f0a018e;

    public static int buserphoto = 0x7f0a018f;

    public static int button = 0x7f0a0190;

    public static int button4 = 0x7f0a0191;

    public static int buttonAccept = 0x7f0a0192;
  }
}
