/*
 * Holds a fixed table of named integer identifiers as compile-time constants, with no methods, no
 * mutable state and no required call order. The values run from 2131296256 upward in steps of one,
 * one per name, and the names appear in plain character-code order, so uppercase names come before
 * lowercase ones and an underscore sorts after uppercase letters but before lowercase letters.
 * Because each field is a static final int with a literal initializer, the Java compiler copies
 * the number into every class that reads it. Code compiled against an older copy of this table
 * keeps the old numbers until it is rebuilt.
 */
package com.lorvovel.mobile.vhc;

/**
 * The outer class is final so it cannot be subclassed, and it declares no fields of its own. It
 * only serves as the enclosing scope that gives the nested constants their qualified name, so
 * callers write the outer name, then the nested name, then the constant.
 */
public final class ResourceIds {
 /**
  * The nested class is static, so its constants are reached through the class name alone and no
  * instance of the outer class is ever needed. Each constant's value equals 2131296256 plus its
  * zero-based position in this list. Moving, inserting or deleting a name therefore changes the
  * numbers of every name after it unless the explicit literals are left as written.
  */
 public static final class IdResources {
  /**
   * This first entry sets the base value 2131296256, and every later value is found by adding the
   * entry's position to it. Names written fully in uppercase lead the list because uppercase
   * letters have lower character codes than lowercase ones.
   */
  public static final int ALT = 2131296256;
  public static final int CTRL = 2131296257;
  public static final int FUNCTION = 2131296258;
  public static final int META = 2131296259;
  public static final int SHIFT = 2131296260;
  public static final int SYM = 2131296261;
  /**
   * This name sorts after SYM because, at the second character, 'Y' (code 89) is lower than 'e'
   * (code 101), so mixed-case names follow the all-uppercase ones that share a first letter. Its
   * value is 2131296256 plus 6, which is 2131296262.
   */
  public static final int SegoeUILight = 2131296262;
  /**
   * Share is the last name that begins with an uppercase letter. Its value is the base plus 7,
   * which is 2131296263, and the lowercase block starts straight after it.
   */
  public static final int Share = 2131296263;
  /**
   * This is the first lowercase name. Its value, 2131296264, is the base 2131296256 plus 8 because
   * eight uppercase-initial names come before it. The step of one from the previous value shows
   * that no number is skipped at the change of letter case.
   */
  public static final int action0 = 2131296264;
  public static final int action_bar = 2131296265;
  public static final int action_bar_activity_content = 2131296266;
  public static final int action_bar_container = 2131296267;
  public static final int action_bar_root = 2131296268;
  public static final int action_bar_spinner = 2131296269;
  public static final int action_bar_subtitle = 2131296270;
  public static final int action_bar_title = 2131296271;
  public static final int action_clear = 2131296272;
  public static final int action_container = 2131296273;
  public static final int action_context_bar = 2131296274;
  public static final int action_create = 2131296275;
  public static final int action_delete = 2131296276;
  public static final int action_divider = 2131296277;
  public static final int action_image = 2131296278;
  public static final int action_menu_divider = 2131296279;
  public static final int action_menu_presenter = 2131296280;
  public static final int action_mode_bar = 2131296281;
  public static final int action_mode_bar_stub = 2131296282;
  public static final int action_mode_close_button = 2131296283;
  public static final int action_refresh = 2131296284;
  public static final int action_select_account = 2131296285;
  public static final int action_send = 2131296286;
  public static final int action_settings = 2131296287;
  public static final int action_sign = 2131296288;
  public static final int action_text = 2131296289;
  /**
   * This name follows action_text because, at the seventh character, an underscore (code 95) sorts
   * before 's' (code 115). A shorter prefix such as "action" followed by a letter can therefore
   * land after many underscore-separated names that share the same start.
   */
  public static final int actions = 2131296290;
  public static final int activity_chooser_view_content = 2131296291;
  public static final int add = 2131296292;
  public static final int alertTitle = 2131296293;
  public static final int all = 2131296294;
  public static final int all_done_message_sign_up = 2131296295;
  public static final int all_done_sign_up = 2131296296;
  /**
   * A field name made of an ordinary word is only an identifier here. It has no link to any Java
   * keyword or library behaviour, and its meaning comes solely from whatever code compares against
   * its number.
   */
  public static final int always = 2131296297;
  public static final int amount = 2131296298;
  public static final int ampm_hitspace = 2131296299;
  public static final int ampm_label = 2131296300;
  public static final int animator = 2131296301;
  public static final int app_bar_layout = 2131296302;
  public static final int app_picker_list_item_icon = 2131296303;
  public static final int app_picker_list_item_label = 2131296304;
  public static final int async = 2131296305;
  public static final int auto = 2131296306;
  public static final int barcode_image_view = 2131296307;
  public static final int basic = 2131296308;
  public static final int beginning = 2131296309;
  public static final int birthday = 2131296310;
  public static final int birthday_container = 2131296311;
  public static final int birthday_info = 2131296312;
  public static final int blocking = 2131296313;
  public static final int bold = 2131296314;
  public static final int bookmark_title = 2131296315;
  public static final int bookmark_url = 2131296316;
  public static final int bottom = 2131296317;
  public static final int buttonPanel = 2131296318;
  public static final int camera = 2131296319;
  public static final int cancel = 2131296320;
  public static final int cancel_action = 2131296321;
  public static final int cancel_button = 2131296322;
  public static final int center = 2131296323;
  public static final int center_horizontal = 2131296324;
  public static final int center_vertical = 2131296325;
  public static final int center_view = 2131296326;
  public static final int chains = 2131296327;
  public static final int change_password = 2131296328;
  public static final int checkbox = 2131296329;
  public static final int choose_account = 2131296330;
  public static final int choose_account_title = 2131296331;
  public static final int chronometer = 2131296332;
  public static final int clamp = 2131296333;
  public static final int clear = 2131296334;
  public static final int clear_search = 2131296335;
  public static final int clip_horizontal = 2131296336;
  public static final int clip_vertical = 2131296337;
  public static final int cnpj = 2131296338;
  public static final int cnpj_data = 2131296339;
  public static final int cnpj_loading = 2131296340;
  public static final int collapseActionView = 2131296341;
  public static final int collapsing_toolbar_layout = 2131296342;
  public static final int column = 2131296343;
  public static final int concluded = 2131296344;
  public static final int condition_amount = 2131296345;
  public static final int confirm_layout = 2131296346;
  public static final int confirm_new_password = 2131296347;
  public static final int confirm_password = 2131296348;
  public static final int confirm_token = 2131296349;
  /**
   * Worked check of the position rule: container has value 2131296350, and 2131296350 minus
   * 2131296256 is 94, so it is the ninety-fifth entry counting from zero. Adding a name anywhere
   * above it while keeping the values consecutive would move this number to 2131296351 for newly
   * compiled code only.
   */
  public static final int container = 2131296350;
  public static final int content = 2131296351;
  public static final int contentPanel = 2131296352;
  public static final int content_create_institutional_account = 2131296353;
  public static final int content_create_personal_account = 2131296354;
  public static final int content_forgot_password = 2131296355;
  public static final int content_sign_property = 2131296356;
  public static final int contents_supplement_text_view = 2131296357;
  public static final int contents_text_view = 2131296358;
  public static final int coordinator = 2131296359;
  public static final int coordinator_layout = 2131296360;
  public static final int create_institution_account = 2131296361;
  public static final int create_personal_account = 2131296362;
  public static final int custom = 2131296363;
  public static final int customPanel = 2131296364;
  public static final int date = 2131296365;
  public static final int date_keyboard = 2131296366;
  public static final int date_month_int = 2131296367;
  public static final int date_picker = 2131296368;
  public static final int date_picker_day = 2131296369;
  public static final int date_picker_header = 2131296370;
  public static final int date_picker_month = 2131296371;
  public static final int date_picker_month_and_day = 2131296372;
  public static final int date_picker_year = 2131296373;
  public static final int date_text = 2131296374;
  public static final int day_picker_selected_date_layout = 2131296375;
  /**
   * Because these are constant expressions, any of them can appear as a case label in a switch
   * over an int. No two values in this table are equal, so such a switch will not hit a
   * duplicate-label compile error from these constants alone.
   */
  public static final int decimal = 2131296376;
  public static final int decimal_separator = 2131296377;
  public static final int decode = 2131296378;
  public static final int decode_failed = 2131296379;
  public static final int decode_succeeded = 2131296380;
  public static final int decor_content_parent = 2131296381;
  public static final int default_activity_button = 2131296382;
  public static final int define_birthday = 2131296383;
  public static final int delete = 2131296384;
  public static final int delete_property_group = 2131296385;
  public static final int design_bottom_sheet = 2131296386;
  public static final int design_menu_item_action_area = 2131296387;
  public static final int design_menu_item_action_area_stub = 2131296388;
  public static final int design_menu_item_text = 2131296389;
  public static final int design_navigation_view = 2131296390;
  public static final int disableHome = 2131296391;
  public static final int divider = 2131296392;
  public static final int done_button = 2131296393;
  public static final int edit = 2131296394;
  public static final int edit_birthday = 2131296395;
  public static final int edit_property = 2131296396;
  public static final int edit_property_group = 2131296397;
  public static final int edit_query = 2131296398;
  public static final int email = 2131296399;
  public static final int empty_item = 2131296400;
  /**
   * This run shows how mixed case sorts after a shared prefix. The bare name comes first, then
   * endCount, endDate, endGroup and endSpinner in the order of their uppercase letters C, D, G and
   * S, and end_padder comes last since an underscore sorts after every uppercase letter.
   */
  public static final int end = 2131296401;
  public static final int endCount = 2131296402;
  public static final int endDate = 2131296403;
  public static final int endGroup = 2131296404;
  public static final int endSpinner = 2131296405;
  public static final int end_padder = 2131296406;
  /**
   * A name that is a full prefix of another sorts before it, which is why enterAlways precedes
   * enterAlwaysCollapsed and the two sit on consecutive values, 2131296407 and 2131296408.
   */
  public static final int enterAlways = 2131296407;
  public static final int enterAlwaysCollapsed = 2131296408;
  public static final int error = 2131296409;
  public static final int exitUntilCollapsed = 2131296410;
  public static final int expand_activities_button = 2131296411;
  public static final int expanded_menu = 2131296412;
  public static final int expiration_picker = 2131296413;
  public static final int expiration_seperator = 2131296414;
  /**
   * Short names sort purely by their characters, not by length, so fab comes before fields and
   * fill. A new name belongs wherever its characters place it if the ordering is to be kept.
   */
  public static final int fab = 2131296415;
  public static final int fields = 2131296416;
  public static final int fill = 2131296417;
  public static final int fill_horizontal = 2131296418;
  public static final int fill_vertical = 2131296419;
  public static final int first = 2131296420;
  public static final int first_name = 2131296421;
  public static final int fixed = 2131296422;
  public static final int floating_action_button = 2131296423;
  public static final int forever = 2131296424;
  public static final int forgot_password = 2131296425;
  public static final int format_text_view = 2131296426;
  public static final int fourth = 2131296427;
  public static final int freqSpinner = 2131296428;
  public static final int gallery = 2131296429;
  public static final int ghost_view = 2131296430;
  public static final int governmental_account = 2131296431;
  public static final int group = 2131296432;
  public static final int group_have_id = 2131296433;
  public static final int have_id = 2131296434;
  public static final int havent_id = 2131296435;
  public static final int header = 2131296436;
  public static final int help_contents = 2131296437;
  public static final int hint = 2131296438;
  public static final int history_detail = 2131296439;
  public static final int history_title = 2131296440;
  public static final int hms_picker = 2131296441;
  public static final int hms_text = 2131296442;
  public static final int home = 2131296443;
  public static final int homeAsUp = 2131296444;
  public static final int horizontal_scroll_view = 2131296445;
  public static final int hour_space = 2131296446;
  public static final int hours = 2131296447;
  public static final int hours_label = 2131296448;
  /**
   * These entries share the hours_ prefix and are ordered by the next character, with 'o' before
   * 's' before 't'. That places the ones, separator and tens names on three consecutive values,
   * 2131296449, 2131296450 and 2131296451.
   */
  public static final int hours_ones = 2131296449;
  public static final int hours_seperator = 2131296450;
  public static final int hours_tens = 2131296451;
  public static final int how_know_us = 2131296452;
  public static final int icon = 2131296453;
  public static final int icon_group = 2131296454;
  public static final int ifRoom = 2131296455;
  public static final int image = 2131296456;
  public static final int image_toolbar = 2131296457;
  public static final int image_view = 2131296458;
  public static final int info = 2131296459;
  public static final int insert_link = 2131296460;
  public static final int insert_photo = 2131296461;
  public static final int institution_layout = 2131296462;
  public static final int institution_name = 2131296463;
  public static final int institutional_account = 2131296464;
  public static final int interval = 2131296465;
  public static final int intervalGroup = 2131296466;
  public static final int intervalPostText = 2131296467;
  public static final int intervalPreText = 2131296468;
  public static final int introduction = 2131296469;
  /**
   * Every field is public, so any class in any package can read these numbers. The fields are
   * final, so no code can reassign them at run time; the table is identical for the whole life of
   * the process.
   */
  public static final int italic = 2131296470;
  public static final int item_touch_helper_previous_elevation = 2131296471;
  public static final int key_left = 2131296472;
  public static final int key_middle = 2131296473;
  public static final int key_right = 2131296474;
  public static final int keyboard_indicator = 2131296475;
  public static final int keyboard_pager = 2131296476;
  public static final int label = 2131296477;
  public static final int largeLabel = 2131296478;
  public static final int last_name = 2131296479;
  public static final int launch_product_query = 2131296480;
  public static final int left = 2131296481;
  public static final int line1 = 2131296482;
  public static final int line3 = 2131296483;
  public static final int listMode = 2131296484;
  public static final int list_item = 2131296485;
  public static final int loading = 2131296486;
  public static final int location = 2131296487;
  public static final int login = 2131296488;
  public static final int login_area_login = 2131296489;
  public static final int login_email = 2131296490;
  public static final int login_layout = 2131296491;
  public static final int login_password = 2131296492;
  public static final int logo = 2131296493;
  public static final int logo_app = 2131296494;
  public static final int logo_trial = 2131296495;
  public static final int marker_current = 2131296496;
  public static final int masked = 2131296497;
  public static final int matches = 2131296498;
  public static final int media_actions = 2131296499;
  /**
   * Names with a shared prefix such as menu_ end up next to each other only because of the sort
   * order. The table itself groups nothing, and the values carry no prefix information beyond
   * their position.
   */
  public static final int menu_encode = 2131296500;
  public static final int menu_help = 2131296501;
  public static final int menu_history = 2131296502;
  public static final int menu_history_clear_text = 2131296503;
  public static final int menu_history_send = 2131296504;
  public static final int menu_settings = 2131296505;
  public static final int menu_share = 2131296506;
  public static final int message = 2131296507;
  public static final int meta_text_view = 2131296508;
  public static final int meta_text_view_label = 2131296509;
  public static final int middle = 2131296510;
  public static final int mini = 2131296511;
  public static final int minus_label = 2131296512;
  public static final int minutes = 2131296513;
  public static final int minutes_label = 2131296514;
  public static final int minutes_ones = 2131296515;
  public static final int minutes_space = 2131296516;
  public static final int minutes_tens = 2131296517;
  public static final int mirror = 2131296518;
  public static final int month = 2131296519;
  public static final int monthGroup = 2131296520;
  public static final int month_text_view = 2131296521;
  public static final int multiply = 2131296522;
  public static final int name = 2131296523;
  public static final int navigation_header_container = 2131296524;
  public static final int navigation_toolbar = 2131296525;
  /**
   * Since javac inlines these constants, searching compiled callers for a reference to this field
   * will not find one. Usages have to be located in source, and a renamed field breaks only code
   * that is recompiled.
   */
  public static final int never = 2131296526;
  public static final int new_password = 2131296527;
  public static final int next = 2131296528;
  public static final int none = 2131296529;
  public static final int normal = 2131296530;
  public static final int notification_background = 2131296531;
  public static final int notification_main_column = 2131296532;
  public static final int notification_main_column_container = 2131296533;
  public static final int number = 2131296534;
  public static final int number_picker = 2131296535;
  public static final int number_text = 2131296536;
  public static final int number_view_container = 2131296537;
  public static final int numbers_key = 2131296538;
  public static final int ok_cancel_buttons_layout = 2131296539;
  public static final int optional_layout = 2131296540;
  public static final int options = 2131296541;
  public static final int packed = 2131296542;
  public static final int page_number_view = 2131296543;
  public static final int parallax = 2131296544;
  public static final int parent = 2131296545;
  public static final int parentPanel = 2131296546;
  public static final int parent_matrix = 2131296547;
  public static final int password = 2131296548;
  public static final int personal_account = 2131296549;
  public static final int pertinent_infos = 2131296550;
  public static final int pg = 2131296551;
  public static final int photo = 2131296552;
  public static final int photo_e = 2131296553;
  public static final int pin = 2131296554;
  public static final int postEndCount = 2131296555;
  public static final int postal_code = 2131296556;
  public static final int preview_view = 2131296557;
  public static final int previous = 2131296558;
  public static final int profile = 2131296559;
  public static final int profile_layout = 2131296560;
  public static final int progress_circular = 2131296561;
  public static final int progress_horizontal = 2131296562;
  public static final int properties = 2131296563;
  public static final int property_groups = 2131296564;
  public static final int property_id = 2131296565;
  public static final int property_infos = 2131296566;
  public static final int qr_code = 2131296567;
  public static final int query_button = 2131296568;
  public static final int query_text_view = 2131296569;
  public static final int quit = 2131296570;
  public static final int radio = 2131296571;
  public static final int repeat = 2131296572;
  /**
   * These two long names agree up to "Of", and then 'M' (code 77) sorts before 'T' (code 84). That
   * gives the month variant 2131296573 and the week variant 2131296574.
   */
  public static final int repeatMonthlyByNthDayOfMonth = 2131296573;
  public static final int repeatMonthlyByNthDayOfTheWeek = 2131296574;
  public static final int repeat_switch = 2131296575;
  public static final int restart_preview = 2131296576;
  public static final int result_button_view = 2131296577;
  public static final int result_list_view = 2131296578;
  public static final int result_view = 2131296579;
  public static final int return_scan_result = 2131296580;
  public static final int right = 2131296581;
  public static final int right_icon = 2131296582;
  public static final int right_side = 2131296583;
  public static final int save_image_matrix = 2131296584;
  public static final int save_non_transition_alpha = 2131296585;
  public static final int save_scale_type = 2131296586;
  public static final int screen = 2131296587;
  public static final int scroll = 2131296588;
  public static final int scrollIndicatorDown = 2131296589;
  public static final int scrollIndicatorUp = 2131296590;
  public static final int scrollView = 2131296591;
  public static final int scrollable = 2131296592;
  public static final int searchBox = 2131296593;
  public static final int search_badge = 2131296594;
  public static final int search_bar = 2131296595;
  public static final int search_button = 2131296596;
  public static final int search_close_btn = 2131296597;
  public static final int search_edit_frame = 2131296598;
  public static final int search_go_btn = 2131296599;
  public static final int search_mag_icon = 2131296600;
  public static final int search_plate = 2131296601;
  public static final int search_src_text = 2131296602;
  public static final int search_voice_btn = 2131296603;
  public static final int second = 2131296604;
  public static final int seconds_label = 2131296605;
  public static final int seconds_ones = 2131296606;
  public static final int seconds_tens = 2131296607;
  public static final int see_property = 2131296608;
  public static final int see_property_group = 2131296609;
  public static final int select_dialog_listview = 2131296610;
  public static final int send_token = 2131296611;
  public static final int separator = 2131296612;
  /**
   * The shared sex_ prefix is followed by 'f', 'm' and 'r', which orders these three. Each sits
   * exactly one above the previous value, so code that stores any of these numbers must not assume
   * a gap between neighbours.
   */
  public static final int sex_female_radio_button = 2131296613;
  public static final int sex_male_radio_button = 2131296614;
  public static final int sex_radio_group = 2131296615;
  public static final int share_app_button = 2131296616;
  public static final int share_bookmark_button = 2131296617;
  public static final int share_clipboard_button = 2131296618;
  public static final int share_contact_button = 2131296619;
  public static final int share_text_view = 2131296620;
  public static final int shortcut = 2131296621;
  public static final int showCustom = 2131296622;
  public static final int showHome = 2131296623;
  public static final int showTitle = 2131296624;
  public static final int signup = 2131296625;
  public static final int slide_1 = 2131296626;
  public static final int smallLabel = 2131296627;
  public static final int small_text = 2131296628;
  public static final int snackbar_action = 2131296629;
  public static final int snackbar_text = 2131296630;
  public static final int snap = 2131296631;
  public static final int snippet_view = 2131296632;
  public static final int spacer = 2131296633;
  public static final int spinner_item = 2131296634;
  public static final int split_action_bar = 2131296635;
  public static final int spread = 2131296636;
  public static final int spread_inside = 2131296637;
  /**
   * Name order is the only thing that fixes the position of these three entries, with atop, in and
   * over sorted by their first letters a, i and o. Their values are 2131296638 through 2131296640.
   */
  public static final int src_atop = 2131296638;
  public static final int src_in = 2131296639;
  public static final int src_over = 2131296640;
  public static final int start = 2131296641;
  public static final int status_bar_latest_event_content = 2131296642;
  public static final int status_view = 2131296643;
  public static final int stylebar = 2131296644;
  public static final int submenuarrow = 2131296645;
  public static final int submit_area = 2131296646;
  public static final int subtitle = 2131296647;
  public static final int swipe_refresh_layout = 2131296648;
  public static final int tabMode = 2131296649;
  public static final int text = 2131296650;
  /**
   * A digit sorts before any letter, so text2 (digit '2', code 50) follows the bare text and
   * precedes textSpacerNoButtons ('S', code 83). Likewise textSpacerNoButtons precedes
   * textSpacerNoTitle because 'B' comes before 'T'.
   */
  public static final int text2 = 2131296651;
  public static final int textSpacerNoButtons = 2131296652;
  public static final int textSpacerNoTitle = 2131296653;
  public static final int text_input_password_toggle = 2131296654;
  public static final int textinput_counter = 2131296655;
  public static final int textinput_error = 2131296656;
  public static final int third = 2131296657;
  public static final int time = 2131296658;
  public static final int time_display = 2131296659;
  public static final int time_display_background = 2131296660;
  public static final int time_offset = 2131296661;
  public static final int time_picker = 2131296662;
  public static final int time_picker_dialog = 2131296663;
  public static final int time_picker_error_holder = 2131296664;
  public static final int time_picker_header = 2131296665;
  public static final int time_text_view = 2131296666;
  public static final int time_zone = 2131296667;
  public static final int timer_time_text = 2131296668;
  public static final int timezonelist = 2131296669;
  /**
   * After the bare name, titleDividerNoCustom (uppercase 'D') comes before the title_ names
   * because an uppercase letter sorts before an underscore. The underscore names then follow in
   * the order m, s and t.
   */
  public static final int title = 2131296670;
  public static final int titleDividerNoCustom = 2131296671;
  public static final int title_manage = 2131296672;
  public static final int title_search = 2131296673;
  public static final int title_template = 2131296674;
  public static final int to_details = 2131296675;
  public static final int token = 2131296676;
  public static final int toolbar = 2131296677;
  public static final int top = 2131296678;
  public static final int topPanel = 2131296679;
  public static final int total = 2131296680;
  public static final int touch_outside = 2131296681;
  public static final int transition_current_scene = 2131296682;
  public static final int transition_layout_save = 2131296683;
  public static final int transition_position = 2131296684;
  public static final int transition_scene_layoutid_cache = 2131296685;
  public static final int transition_transform = 2131296686;
  public static final int type_account = 2131296687;
  public static final int type_heritage = 2131296688;
  public static final int type_property = 2131296689;
  public static final int type_text_view = 2131296690;
  public static final int underline = 2131296691;
  public static final int uniform = 2131296692;
  public static final int unique_id = 2131296693;
  public static final int up = 2131296694;
  /**
   * Values are ints near 2.13 billion, close to but below Integer.MAX_VALUE of 2147483647. Adding
   * further entries at a step of one stays far from overflow for any realistic table size.
   */
  public static final int url = 2131296695;
  public static final int useLogo = 2131296696;
  public static final int value = 2131296697;
  public static final int view_offset_helper = 2131296698;
  public static final int viewfinder_view = 2131296699;
  public static final int visible = 2131296700;
  /**
   * As with enterAlways, the shorter name weekGroup precedes weekGroup2, so the two receive the
   * consecutive values 2131296701 and 2131296702.
   */
  public static final int weekGroup = 2131296701;
  public static final int weekGroup2 = 2131296702;
  public static final int withText = 2131296703;
  public static final int wrap = 2131296704;
  public static final int wrap_content = 2131296705;
  public static final int write_off_property = 2131296706;
  /**
   * This is the final entry, with value 2131296707, which is the base plus 451. That makes 452
   * constants in all, and it is the largest number in the table, so a new name added at the end in
   * keeping with the pattern would take 2131296708.
   */
  public static final int year_label = 2131296707;
 }
}
