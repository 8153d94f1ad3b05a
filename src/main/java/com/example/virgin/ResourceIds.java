/*
 * Maps resource names to int identifiers, grouped into nested holder classes by kind: array,
 * color, drawable, id, layout, menu, mipmap, raw, string, style and xml. Callers reach a value
 * through its holder, as in ResourceIds.color.white. The holder is part of the meaning, because
 * one name can appear in two holders with different numbers. No method runs here and no state is
 * shared beyond the public static fields, which are not final, so every reader sees whatever value
 * a field last held. Within each holder the names are in code-point order and the values rise in
 * that same order.
 */
package com.example.virgin;

/**
 * Acts purely as a namespace: it is final and has no instance members. Its holders occupy
 * ascending numeric bands, array lowest and xml highest, and no band reaches the next. Color ends
 * at 2131100458 while drawable starts at 2131230851, and id ends at 2131297220 while layout starts
 * at 2131492892. Together with the strictly rising values inside each holder, this makes every int
 * in the class distinct, so a single value never names two entries.
 */
public final class ResourceIds {

    /**
     * Private and empty, so no code outside the class can create an instance; an instance could
     * carry nothing, since every member is static.
     */
    private ResourceIds() {}

    /**
     * Holds array ids; expense_types is the only entry, and its value, 2130903040, is the smallest
     * in the whole class.
     */
    public static final class array {
        /**
         * Not final, like every field in this class, so it is not a compile-time constant. It
         * cannot be a case label in a switch, reads are done at run time rather than inlined into
         * callers, and an assignment anywhere changes the value every later reader gets.
         */
        public static int expense_types = 2130903040;
        /**
         * Each holder has this same private constructor, so holders are never instantiated. Their
         * fields are used only as static members, and the first read of a field initializes only
         * the holder that declares it.
         */
        private array() {}
    }

    /**
     * Color ids, from accent_error at 2131099673 up to white at 2131100458. Order is by
     * characters, not by any number inside a name, which matters for the suffixed scales below.
     */
    public static final class color {
        /**
         * accent_error is 2131099673 and accent_primary is 2131099676, a gap of 3; after that the
         * remaining accent_ entries run without a gap to 2131099679.
         */
        public static int accent_error = 2131099673;
        public static int accent_primary = 2131099676;
        public static int accent_secondary = 2131099677;
        public static int accent_success = 2131099678;
        public static int accent_warning = 2131099679;
        /**
         * The four background_ entries are not consecutive: background_dark is 2131099682 and
         * background_primary is 2131099687, a gap of 5. After that, primary, secondary and
         * tertiary run 2131099687 to 2131099689.
         */
        public static int background_dark = 2131099682;
        public static int background_primary = 2131099687;
        public static int background_secondary = 2131099688;
        public static int background_tertiary = 2131099689;
        public static int black = 2131099690;
        public static int blue = 2131099691;
        public static int bottom_nav_color = 2131099692;
        /**
         * brand_primary, brand_primary_dark and brand_primary_light are consecutive, 2131099693 to
         * 2131099695. The bare name sorts first because it is a prefix of the other two, and the
         * adjacency follows name order only.
         */
        public static int brand_primary = 2131099693;
        public static int brand_primary_dark = 2131099694;
        public static int brand_primary_light = 2131099695;
        public static int brand_secondary = 2131099696;
        /**
         * The jump from brand_secondary, 2131099696, to gray, 2131099772, is 76. Values in a
         * holder are therefore not contiguous, and an id must never be worked out by adding to a
         * neighbour.
         */
        public static int gray = 2131099772;
        public static int gray_dark = 2131099773;
        public static int gray_light = 2131099774;
        public static int green = 2131099775;
        /**
         * Shares its name with drawable.ic_launcher_background, yet the two are separate entries,
         * 2131099778 here and 2131230910 there. The holder has to be written out wherever the name
         * is used.
         */
        public static int ic_launcher_background = 2131099778;
        public static int light_gray = 2131099779;
        /**
         * neutral_100 through neutral_900 take ten consecutive values, 2131100403 to 2131100412,
         * one per listed name.
         */
        public static int neutral_100 = 2131100403;
        public static int neutral_200 = 2131100404;
        public static int neutral_300 = 2131100405;
        public static int neutral_400 = 2131100406;
        /**
         * neutral_50 sits fifth, at 2131100407, between neutral_400 (2131100406) and neutral_500
         * (2131100408). Comparing the text, the 5 after the underscore beats 4 and ties with 5,
         * and then the shorter name wins. Code that steps through the scale by value therefore
         * reaches neutral_50 after neutral_400, not first.
         */
        public static int neutral_50 = 2131100407;
        public static int neutral_500 = 2131100408;
        public static int neutral_600 = 2131100409;
        public static int neutral_700 = 2131100410;
        public static int neutral_800 = 2131100411;
        public static int neutral_900 = 2131100412;
        public static int orange = 2131100415;
        public static int primary_color = 2131100416;
        public static int purple_700 = 2131100425;
        public static int red = 2131100426;
        /**
         * The five status_ colors are consecutive, 2131100433 to 2131100437, in alphabetical order
         * of their suffixes: error, info, pending, success, warning.
         */
        public static int status_error = 2131100433;
        public static int status_info = 2131100434;
        public static int status_pending = 2131100435;
        public static int status_success = 2131100436;
        public static int status_warning = 2131100437;
        public static int teal_200 = 2131100444;
        /**
         * text_inverse, text_primary, text_secondary and text_tertiary run 2131100445 to
         * 2131100448, directly after teal_200 at 2131100444.
         */
        public static int text_inverse = 2131100445;
        public static int text_primary = 2131100446;
        public static int text_secondary = 2131100447;
        public static int text_tertiary = 2131100448;
        /**
         * version3_primary and the four version4_ entries are consecutive, 2131100453 to
         * 2131100457. The digit in each name decides only sort position and has no numeric tie to
         * the value.
         */
        public static int version3_primary = 2131100453;
        public static int version4_accent = 2131100454;
        public static int version4_primary = 2131100455;
        public static int version4_primary_dark = 2131100456;
        public static int version4_secondary = 2131100457;
        /**
         * white is the last and largest color value, 2131100458, still far below drawable's first
         * value, 2131230851, so the color band stays apart from the drawable band.
         */
        public static int white = 2131100458;
        private color() {}
    }

    /**
     * Drawable ids, from button_black at 2131230851 to status_background_rejected at 2131231038,
     * again rising with the code-point order of the names.
     */
    public static final class drawable {
        /**
         * The six button_ entries run without a gap, 2131230851 to 2131230856.
         * button_green_selected comes directly after button_green because a name that is a prefix
         * of another sorts first.
         */
        public static int button_black = 2131230851;
        public static int button_blue = 2131230852;
        public static int button_disabled = 2131230853;
        public static int button_green = 2131230854;
        public static int button_green_selected = 2131230855;
        public static int button_red = 2131230856;
        public static int circle_background_green = 2131230857;
        /**
         * completed_status_background (2131230877) is a separate entry from
         * status_background_completed (2131231033); the two hold different values despite using
         * the same words.
         */
        public static int completed_status_background = 2131230877;
        public static int gradient_green = 2131230885;
        public static int ic_announcement = 2131230886;
        public static int ic_calendar = 2131230888;
        public static int ic_cancel = 2131230895;
        public static int ic_check_circle = 2131230896;
        public static int ic_close = 2131230899;
        public static int ic_commission = 2131230900;
        public static int ic_danger = 2131230901;
        public static int ic_dashboard = 2131230902;
        public static int ic_error = 2131230903;
        public static int ic_excellent = 2131230904;
        public static int ic_expand_more = 2131230905;
        public static int ic_good = 2131230906;
        public static int ic_id_card = 2131230907;
        public static int ic_info = 2131230908;
        /**
         * Same name as color.ic_launcher_background (2131099778) but a different value,
         * 2131230910; ic_launcher_foreground follows at 2131230911.
         */
        public static int ic_launcher_background = 2131230910;
        public static int ic_launcher_foreground = 2131230911;
        public static int ic_location = 2131230912;
        public static int ic_logout = 2131230913;
        public static int ic_logout_small = 2131230914;
        public static int ic_message = 2131230918;
        public static int ic_quality = 2131230923;
        public static int ic_refresh = 2131230924;
        public static int ic_safaricom_logo = 2131230925;
        public static int ic_scan = 2131230926;
        public static int ic_search = 2131230927;
        public static int ic_sim_card = 2131230929;
        public static int ic_star = 2131230930;
        public static int ic_success = 2131230931;
        public static int ic_team = 2131230932;
        public static int ic_terms_privacy = 2131230933;
        public static int ic_time = 2131230934;
        public static int ic_trending_up = 2131230935;
        public static int ic_user_placeholder = 2131230936;
        public static int ic_virgin_logo = 2131230937;
        public static int ic_visibility = 2131230938;
        public static int ic_visibility_off = 2131230939;
        public static int ic_warning = 2131230940;
        /**
         * id_card_24 sorts before id_card_background because the digit 2 precedes every lowercase
         * letter, which gives 2131230941 and 2131230942 in that order.
         */
        public static int id_card_24 = 2131230941;
        public static int id_card_background = 2131230942;
        public static int id_card_gradient_bg = 2131230943;
        public static int loading_background = 2131230944;
        /**
         * The step from loading_background, 2131230944, to modern_button_background, 2131230966,
         * is 22, another gap that rules out deriving one drawable id from another.
         */
        public static int modern_button_background = 2131230966;
        public static int modern_edittext_background = 2131230967;
        public static int modern_spinner_background = 2131230968;
        public static int photo_area_bg = 2131231020;
        public static int photo_placeholder_background = 2131231021;
        public static int pin_field_background = 2131231022;
        public static int placeholder_photo = 2131231023;
        public static int result_background = 2131231024;
        public static int rounded_edittext = 2131231025;
        public static int rounded_footer = 2131231026;
        public static int rounded_red_header = 2131231027;
        public static int s_pro_icon = 2131231028;
        public static int scan_overlay = 2131231029;
        public static int splash_background = 2131231030;
        /**
         * status_background and its seven suffixed forms are eight consecutive values, 2131231031
         * to 2131231038, with the bare name first since it is a prefix of the rest.
         */
        public static int status_background = 2131231031;
        public static int status_background_approved = 2131231032;
        public static int status_background_completed = 2131231033;
        public static int status_background_failed = 2131231034;
        public static int status_background_flagged = 2131231035;
        public static int status_background_non_quality = 2131231036;
        public static int status_background_pending = 2131231037;
        public static int status_background_rejected = 2131231038;
        private drawable() {}
    }

    /**
     * View ids. Names mix camelCase and snake_case, and in code-point order uppercase letters come
     * before the underscore, which comes before lowercase. So baStatus (2131296366) precedes
     * back_to_manual_dob_button (2131296367), and btnBack (2131296396) precedes btn_done
     * (2131296405).
     */
    public static final class id {
        public static int accountStatusText = 2131296304;
        public static int action_id_card = 2131296318;
        public static int action_logout = 2131296320;
        public static int action_message = 2131296323;
        public static int action_notice_board = 2131296327;
        public static int action_refresh = 2131296328;
        public static int action_start_key = 2131296329;
        public static int action_terms_privacy = 2131296330;
        public static int activatedText = 2131296333;
        public static int activationCountText = 2131296334;
        public static int activation_date = 2131296335;
        public static int activation_date_text = 2131296336;
        public static int activation_recycler = 2131296337;
        public static int activation_time = 2131296338;
        /**
         * activationsCount (2131296339) follows activation_time (2131296338) because the
         * underscore sorts before s. activeBACountText (2131296340) follows both because e beats a
         * at the sixth character.
         */
        public static int activationsCount = 2131296339;
        public static int activeBACountText = 2131296340;
        public static int averageTimeCard = 2131296362;
        public static int baDeviceId = 2131296363;
        public static int baName = 2131296364;
        public static int baNameText = 2131296365;
        public static int baStatus = 2131296366;
        public static int back_to_manual_dob_button = 2131296367;
        public static int back_to_manual_id_button = 2131296368;
        public static int back_to_manual_name_button = 2131296369;
        public static int back_to_step1_button = 2131296370;
        public static int back_to_step1_photo_button = 2131296371;
        public static int batchContainer = 2131296374;
        public static int batchNumberText = 2131296375;
        public static int batchResultText = 2131296376;
        public static int bonus_text = 2131296381;
        /**
         * bottomNavigationView, 2131296383, and bottom_navigation, 2131296384, are distinct
         * values; a test of an id against one of them does not match the other.
         */
        public static int bottomNavigationView = 2131296383;
        public static int bottom_navigation = 2131296384;
        public static int breakdownEmptyContainer = 2131296389;
        public static int breakdownLoadingContainer = 2131296390;
        public static int btnBack = 2131296396;
        public static int btnClose = 2131296397;
        public static int btnDialogOk = 2131296398;
        public static int btnDismissDevInfo = 2131296399;
        public static int btnLogin = 2131296400;
        public static int btnManualEntry = 2131296401;
        public static int btnNext = 2131296402;
        public static int btnRegister = 2131296403;
        public static int btnRegisterBA = 2131296404;
        public static int btn_done = 2131296405;
        public static int btn_failed = 2131296406;
        /**
         * cacheStatsTextView (2131296408) comes two after btn_failed (2131296406), and
         * cancel_button (2131296411) comes three after that; such uneven steps run through the
         * whole id holder.
         */
        public static int cacheStatsTextView = 2131296408;
        public static int cancel_button = 2131296411;
        public static int cancel_mpesa_button = 2131296412;
        public static int capture_photo_button = 2131296413;
        public static int cardPreviewContainer = 2131296414;
        public static int cbAgreeTerms = 2131296416;
        public static int change_team_leader_button = 2131296425;
        public static int clearButton = 2131296430;
        public static int close_button = 2131296435;
        public static int close_dialog_button = 2131296436;
        public static int commission = 2131296439;
        public static int commission_internet_status_text = 2131296440;
        public static int commission_loading_container = 2131296441;
        public static int commission_no_internet_card = 2131296442;
        public static int commission_overview_card = 2131296443;
        public static int commission_refresh_button = 2131296444;
        public static int commission_swipe_refresh = 2131296445;
        public static int commission_tab_layout = 2131296446;
        public static int completed_status_card = 2131296448;
        public static int confirmAllBatchesButton = 2131296451;
        public static int contentFrame = 2131296457;
        public static int currentJourneyText = 2131296465;
        public static int customerText = 2131296469;
        public static int customer_dob = 2131296470;
        public static int customer_dob_input = 2131296471;
        public static int customer_id = 2131296472;
        public static int customer_id_input = 2131296473;
        public static int customer_id_text = 2131296474;
        public static int customer_name = 2131296475;
        public static int customer_name_input = 2131296476;
        public static int customer_name_text = 2131296477;
        public static int customer_phone = 2131296478;
        public static int customer_phone_text = 2131296479;
        public static int dailyDetailsContainer = 2131296481;
        public static int dashboard_offline_warning = 2131296483;
        public static int dashboard_offline_warning_text = 2131296484;
        public static int dashboard_swipe_refresh = 2131296485;
        public static int dateStartedText = 2131296486;
        public static int dateText = 2131296487;
        public static int deliveriesRecyclerView = 2131296493;
        public static int devInfoOverlay = 2131296501;
        public static int dialog_sim_serial_label = 2131296503;
        public static int dialog_title = 2131296504;
        public static int doneRequestsCard = 2131296512;
        public static int downloadPdfButton = 2131296513;
        public static int driverEmailText = 2131296522;
        public static int driverIdText = 2131296523;
        public static int driverNameText = 2131296524;
        public static int driverPhoneText = 2131296525;
        public static int driverStatusButton = 2131296526;
        public static int driverStatusText = 2131296527;
        public static int earnings_card = 2131296529;
        /**
         * emptyMessage (2131296539) and empty_message (2131296547) differ only in spelling style
         * but are distinct ids, eight apart.
         */
        public static int emptyMessage = 2131296539;
        public static int emptyMonthlyActivationsMessage = 2131296540;
        public static int emptyQualityMessage = 2131296541;
        public static int emptyStockMessage = 2131296542;
        public static int emptyTeamManagementMessage = 2131296543;
        public static int emptyTeamMessage = 2131296544;
        public static int emptyTeamsMessage = 2131296545;
        public static int empty_container = 2131296546;
        public static int empty_message = 2131296547;
        public static int endJourneyButton = 2131296549;
        public static int endMileageInput = 2131296550;
        public static int endMileagePhoto = 2131296551;
        public static int endSerialInput = 2131296552;
        public static int error_container = 2131296556;
        public static int etConfirmPin = 2131296557;
        public static int etDealerCode = 2131296558;
        public static int etDeviceImei = 2131296559;
        public static int etEmail = 2131296560;
        public static int etFullName = 2131296561;
        public static int etIdNumber = 2131296562;
        public static int etPhoneNumber = 2131296563;
        public static int etPin = 2131296564;
        public static int etVanShop = 2131296565;
        public static int etrPhoto = 2131296566;
        public static int expandButton = 2131296568;
        public static int expandableHeader = 2131296570;
        public static int expenseAmountInput = 2131296572;
        public static int expenseDateButton = 2131296573;
        public static int expensePhoto = 2131296574;
        public static int expenseStatusText = 2131296575;
        public static int expenseTypeSpinner = 2131296576;
        public static int failedRequestsCard = 2131296578;
        public static int failure_reason_radio_group = 2131296579;
        public static int feedback_card = 2131296580;
        public static int feedback_type_spinner = 2131296581;
        /**
         * filter_all_button, filter_today_button and filter_week_button are consecutive,
         * 2131296589 to 2131296591, in suffix order all, today, week.
         */
        public static int filter_all_button = 2131296589;
        public static int filter_today_button = 2131296590;
        public static int filter_week_button = 2131296591;
        public static int flaggedCountText = 2131296598;
        public static int flagged_icon = 2131296599;
        public static int flagged_lines_text = 2131296600;
        public static int fragment_container = 2131296604;
        public static int fuelAmountInput = 2131296607;
        public static int fuelStatusText = 2131296608;
        public static int full_screen_photo = 2131296609;
        public static int generateIdButton = 2131296611;
        public static int getBalanceButton = 2131296612;
        public static int gross_earnings_text = 2131296619;
        public static int id_card_photo = 2131296635;
        public static int id_card_qr_code = 2131296636;
        public static int id_card_subtitle = 2131296637;
        /**
         * Also the name of a string entry: this view id is 2131296638 and string.id_card_title is
         * 2131886197, so only the holder tells them apart.
         */
        public static int id_card_title = 2131296638;
        public static int internet_status_text = 2131296648;
        public static int ivConfirmPinShowHide = 2131296654;
        public static int ivPinShowHide = 2131296655;
        public static int ivRedStarLeft = 2131296656;
        public static int ivRedStarRight = 2131296657;
        public static int journeyStatusText = 2131296658;
        public static int licenceText = 2131296666;
        public static int loadMoreButton = 2131296673;
        /**
         * Four loading ids differ only in spelling: loadingContainer 2131296674, loadingView
         * 2131296675, loading_container 2131296676 and loading_view 2131296680. Each is its own
         * value, so changing the spelling in a lookup changes which entry is meant.
         */
        public static int loadingContainer = 2131296674;
        public static int loadingView = 2131296675;
        public static int loading_container = 2131296676;
        public static int loading_indicator = 2131296677;
        public static int loading_message = 2131296678;
        public static int loading_text = 2131296679;
        public static int loading_view = 2131296680;
        public static int locationText = 2131296681;
        public static int location_text = 2131296682;
        public static int logbookStatusText = 2131296683;
        public static int loginCard = 2131296684;
        public static int manual_customer_dob_input = 2131296686;
        public static int manual_customer_id_input = 2131296687;
        public static int manual_customer_name_input = 2131296688;
        public static int manual_dob_next_button = 2131296689;
        public static int manual_id_next_button = 2131296690;
        public static int manual_name_next_button = 2131296691;
        public static int manual_option_card = 2131296692;
        public static int manual_phone_number_input = 2131296693;
        public static int manual_submit_button = 2131296694;
        public static int marketAreaEditText = 2131296695;
        /**
         * market_area (2131296696) follows marketAreaEditText (2131296695) because A sorts before
         * the underscore.
         */
        public static int market_area = 2131296696;
        public static int memberName = 2131296722;
        public static int memberPhone = 2131296723;
        public static int messageEditText = 2131296725;
        public static int message_edit_text = 2131296726;
        public static int monthActivations = 2131296729;
        public static int monthActivationsText = 2131296730;
        public static int monthExpensesText = 2131296731;
        public static int monthFuelCostText = 2131296732;
        public static int monthMileageText = 2131296733;
        public static int monthProgressText = 2131296734;
        public static int monthTargetText = 2131296735;
        public static int month_activations = 2131296736;
        public static int month_ranking = 2131296742;
        public static int monthlyActivationsRecyclerView = 2131296744;
        public static int monthly_commission_text = 2131296745;
        public static int moreInfoText = 2131296746;
        public static int mpesa_id_input = 2131296748;
        public static int mpesa_name_input = 2131296749;
        public static int mpesa_phone_input = 2131296750;
        /**
         * navButtons (2131296775) sorts before the nav_ entries because B precedes the underscore.
         * The thirteen nav_ ids then run without a gap from nav_commission at 2131296776 to
         * nav_teams at 2131296788.
         */
        public static int navButtons = 2131296775;
        public static int nav_commission = 2131296776;
        public static int nav_dashboard = 2131296777;
        public static int nav_expenses = 2131296778;
        public static int nav_fuel = 2131296779;
        public static int nav_home = 2131296780;
        public static int nav_logbook = 2131296781;
        public static int nav_quality = 2131296782;
        public static int nav_requests = 2131296783;
        public static int nav_scan = 2131296784;
        public static int nav_start_key = 2131296785;
        public static int nav_stock = 2131296786;
        /**
         * nav_team (2131296787) and nav_teams (2131296788) are distinct neighbours; a one-letter
         * slip between them selects the other entry.
         */
        public static int nav_team = 2131296787;
        public static int nav_teams = 2131296788;
        public static int net_earnings_text = 2131296796;
        public static int noActivationsMessage = 2131296800;
        /**
         * no_internet_card (2131296803) precedes nonQualityCountText (2131296804) because the
         * underscore sorts ahead of n. noActivationsMessage, at 2131296800, comes before both
         * since A is lower still.
         */
        public static int no_internet_card = 2131296803;
        public static int nonQualityCountText = 2131296804;
        /**
         * The non_quality_lines_, quality_lines_ and under_review_lines_ groups each carry the
         * same five suffixes, arrow, count, header, recycler and text, as five consecutive values
         * in that order. This group runs 2131296805 to 2131296809.
         */
        public static int non_quality_lines_arrow = 2131296805;
        public static int non_quality_lines_count = 2131296806;
        public static int non_quality_lines_header = 2131296807;
        public static int non_quality_lines_recycler = 2131296808;
        public static int non_quality_lines_text = 2131296809;
        public static int notActivatedText = 2131296813;
        public static int notice_attachments = 2131296814;
        public static int notice_author = 2131296815;
        public static int notice_badge = 2131296816;
        public static int notice_expiry = 2131296817;
        public static int notice_icon = 2131296818;
        public static int notice_image = 2131296819;
        public static int notice_loading = 2131296820;
        public static int notice_message = 2131296821;
        public static int notice_pinned = 2131296822;
        public static int notice_recycler = 2131296823;
        public static int notice_title = 2131296824;
        public static int offline_banner = 2131296829;
        public static int orderNumberText = 2131296832;
        public static int orderQuantityText = 2131296833;
        public static int orderSpinner = 2131296834;
        public static int paymentsInfoText = 2131296847;
        public static int penalties_text = 2131296849;
        public static int pendingRequestsCard = 2131296850;
        public static int pending_activations = 2131296851;
        public static int pending_count = 2131296852;
        public static int pending_requests_text = 2131296853;
        public static int performanceIndicator = 2131296856;
        public static int performanceScore = 2131296857;
        public static int phoneNumberEditText = 2131296858;
        public static int phone_number_input = 2131296859;
        public static int photo_button = 2131296860;
        public static int photo_image_view = 2131296861;
        public static int photo_option_card = 2131296862;
        public static int photo_phone_number_input = 2131296863;
        public static int photo_preview = 2131296864;
        public static int photo_submit_button = 2131296865;
        public static int photo_title = 2131296866;
        /**
         * progressBar, 2131296872, is separate from the quality ids that begin at 2131296875;
         * qualityProgressBar, 2131296877, is its own entry and not the same value as progressBar.
         */
        public static int progressBar = 2131296872;
        public static int qualityCountText = 2131296875;
        public static int qualityPercentageText = 2131296876;
        public static int qualityProgressBar = 2131296877;
        public static int qualityRecyclerView = 2131296878;
        public static int qualityScore = 2131296879;
        public static int qualityStatusText = 2131296880;
        public static int quality_breakdown_card = 2131296881;
        public static int quality_icon = 2131296882;
        /**
         * The quality_lines_ group, 2131296883 to 2131296887, uses the same five suffixes in the
         * same order as the non_quality_lines_ group.
         */
        public static int quality_lines_arrow = 2131296883;
        public static int quality_lines_count = 2131296884;
        public static int quality_lines_header = 2131296885;
        public static int quality_lines_recycler = 2131296886;
        public static int quality_lines_text = 2131296887;
        public static int quality_percentage_text = 2131296888;
        public static int rankIcon = 2131296890;
        public static int rankNumber = 2131296891;
        /**
         * The four reason_ ids are consecutive, 2131296893 to 2131296896, ordered by suffix:
         * already_exist, maximum_number, names_mismatch, not_active.
         */
        public static int reason_already_exist = 2131296893;
        public static int reason_maximum_number = 2131296894;
        public static int reason_names_mismatch = 2131296895;
        public static int reason_not_active = 2131296896;
        public static int receiptPhoto = 2131296897;
        public static int recentExpensesText = 2131296898;
        public static int recentFuelRequestsText = 2131296899;
        public static int recent_activations_list = 2131296900;
        public static int recent_feedback_card = 2131296901;
        public static int recent_feedback_text = 2131296902;
        public static int refresh_button = 2131296904;
        public static int registerCard = 2131296905;
        /**
         * request_history_button and request_photo come before requestsRecyclerView because the
         * underscore sorts before s. requestsRecyclerView (2131296909) in turn precedes
         * requests_content_container (2131296910) because R sorts before the underscore.
         */
        public static int request_history_button = 2131296907;
        public static int request_photo = 2131296908;
        public static int requestsRecyclerView = 2131296909;
        public static int requests_content_container = 2131296910;
        public static int requests_recycler_view = 2131296911;
        public static int resetPinButton = 2131296912;
        public static int resultText = 2131296913;
        public static int resultTextView = 2131296914;
        public static int save_mpesa_button = 2131296922;
        public static int scan_button = 2131296927;
        public static int scan_loading_container = 2131296928;
        public static int scan_swipe_refresh = 2131296929;
        public static int scroll_view = 2131296935;
        public static int searchButton = 2131296937;
        public static int searchContainer = 2131296938;
        public static int searchEditText = 2131296939;
        public static int selectedDateText = 2131296966;
        public static int sendSMSButton = 2131296968;
        public static int serialEditText = 2131296969;
        public static int serialNumberText = 2131296970;
        public static int serialText = 2131296971;
        /**
         * serial_number (2131296972) falls between serialText (2131296971) and serialsContainer
         * (2131296973), because the underscore sorts after an uppercase T and before a lowercase
         * s.
         */
        public static int serial_number = 2131296972;
        public static int serialsContainer = 2131296973;
        public static int simCardsActivatedText = 2131296980;
        public static int sim_serial = 2131296981;
        public static int sim_serial_text = 2131296982;
        /**
         * startJourneyButton, 2131297006, sits 24 above sim_serial_text, 2131296982, another gap
         * between adjacent view ids.
         */
        public static int startJourneyButton = 2131297006;
        public static int startMileageInput = 2131297007;
        public static int startMileagePhoto = 2131297008;
        public static int startSerialInput = 2131297009;
        public static int start_key_loading_container = 2131297012;
        public static int statusText = 2131297015;
        public static int status_text = 2131297016;
        /**
         * The step1_ to step5_ ids come before stepContainer (2131297031) and stepTitle
         * (2131297032) because digits sort below uppercase letters. The step_ ids follow from
         * 2131297033 because the underscore sorts above uppercase.
         */
        public static int step1_container = 2131297017;
        public static int step1_next_button = 2131297018;
        public static int step2_back_button = 2131297019;
        public static int step2_manual_name_container = 2131297020;
        public static int step2_next_button = 2131297021;
        public static int step2_photo_container = 2131297022;
        public static int step3_back_button = 2131297023;
        public static int step3_confirm_button = 2131297024;
        public static int step3_manual_id_container = 2131297025;
        public static int step4_download_button = 2131297026;
        public static int step4_manual_dob_container = 2131297027;
        public static int step4_share_button = 2131297028;
        public static int step4_view_button = 2131297029;
        public static int step5_manual_phone_container = 2131297030;
        public static int stepContainer = 2131297031;
        public static int stepTitle = 2131297032;
        public static int step_card_preview_container = 2131297033;
        public static int step_dealer = 2131297034;
        /**
         * step_full_name, step_id_number, step_phone and step_van_shop are also names in the
         * layout holder, with other values. For example, id.step_full_name is 2131297035 while
         * layout.step_full_name is 2131493049.
         */
        public static int step_full_name = 2131297035;
        public static int step_id_number = 2131297036;
        public static int step_indicator = 2131297037;
        public static int step_phone = 2131297038;
        public static int step_photo_preview = 2131297039;
        public static int step_pick_from_gallery_button = 2131297040;
        public static int step_take_photo_button = 2131297041;
        public static int step_text = 2131297042;
        public static int step_van_shop = 2131297043;
        public static int stockContainer = 2131297044;
        public static int stockTabContent = 2131297045;
        public static int stockTabLayout = 2131297046;
        public static int submission_date = 2131297050;
        public static int submission_date_text = 2131297051;
        /**
         * submitButton (2131297052) and submit_button (2131297058) are distinct ids six apart,
         * with four submit…Button entries between them.
         */
        public static int submitButton = 2131297052;
        public static int submitEndMileageButton = 2131297053;
        public static int submitExpenseButton = 2131297054;
        public static int submitFuelRequestButton = 2131297055;
        public static int submitStartMileageButton = 2131297056;
        public static int submit_button = 2131297058;
        public static int submitted_by = 2131297059;
        public static int suspendButton = 2131297061;
        public static int swipeRefreshLayout = 2131297062;
        public static int tabLayout = 2131297063;
        public static int takeEndMileagePhotoButton = 2131297080;
        public static int takeEtrPhotoButton = 2131297081;
        public static int takeExpensePhotoButton = 2131297082;
        public static int takeReceiptPhotoButton = 2131297083;
        public static int takeStartMileagePhotoButton = 2131297084;
        public static int target_progress_bar = 2131297085;
        public static int target_text = 2131297086;
        public static int teamLeaderNameText = 2131297087;
        public static int teamLeaderStatusButton = 2131297088;
        public static int teamLeaderStatusText = 2131297089;
        public static int teamManagementRecyclerView = 2131297090;
        public static int teamMembersRecyclerView = 2131297091;
        public static int teamRecyclerView = 2131297092;
        /**
         * teamSizeText (2131297093) comes before the team_leader_ ids and teamsRecyclerView
         * (2131297098) comes after them, because S, the underscore and s sort in that order.
         */
        public static int teamSizeText = 2131297093;
        public static int team_leader_card = 2131297094;
        public static int team_leader_name = 2131297095;
        public static int team_leader_phone = 2131297096;
        public static int team_leaders_recycler_view = 2131297097;
        public static int teamsRecyclerView = 2131297098;
        public static int timestampText = 2131297116;
        public static int todayActivations = 2131297120;
        public static int todayActivationsText = 2131297121;
        public static int todayCount = 2131297122;
        public static int todayDateText = 2131297123;
        public static int todayLogbookText = 2131297124;
        public static int todayProgressText = 2131297125;
        public static int todayTargetText = 2131297126;
        /**
         * today_activations (2131297127) and todayActivations (2131297120) are separate ids seven
         * apart; the same holds for month_activations (2131296736) and monthActivations
         * (2131296729).
         */
        public static int today_activations = 2131297127;
        public static int today_commission_text = 2131297128;
        public static int toolbar = 2131297130;
        public static int totalLinesText = 2131297133;
        public static int totalRequestsCard = 2131297134;
        public static int totalText = 2131297135;
        public static int total_commission_text = 2131297136;
        public static int track_requests_button = 2131297138;
        public static int tvAppVersion = 2131297147;
        public static int tvContent = 2131297148;
        public static int tvDealerCodeError = 2131297149;
        public static int tvDevInfo = 2131297150;
        public static int tvDialogContent = 2131297151;
        public static int tvDialogTitle = 2131297152;
        public static int tvLoginLink = 2131297153;
        public static int tvPrivacy = 2131297154;
        public static int tvRegisterSubtitle = 2131297155;
        public static int tvRegisterTitle = 2131297156;
        public static int tvTerms = 2131297157;
        public static int tvTitle = 2131297158;
        /**
         * The under_review_lines_ group, 2131297160 to 2131297164, repeats the five-suffix order
         * of the other two line groups.
         */
        public static int under_review_lines_arrow = 2131297160;
        public static int under_review_lines_count = 2131297161;
        public static int under_review_lines_header = 2131297162;
        public static int under_review_lines_recycler = 2131297163;
        public static int under_review_lines_text = 2131297164;
        public static int updateImeiButton = 2131297168;
        public static int update_download_button = 2131297169;
        public static int update_prompt_container = 2131297170;
        public static int update_prompt_text = 2131297171;
        public static int userActivationsText = 2131297173;
        public static int userNameText = 2131297174;
        public static int userRoleText = 2131297175;
        public static int userStatusText = 2131297176;
        public static int user_dealer_text = 2131297177;
        public static int user_details_container = 2131297178;
        public static int user_device_imei = 2131297179;
        public static int user_info_container = 2131297180;
        public static int user_van_text = 2131297181;
        /**
         * user_van_text (2131297181) is followed by usersContainer (2131297182), since the
         * underscore sorts before s. userActivationsText through userStatusText, 2131297173 to
         * 2131297176, come before the user_ ids because uppercase sorts lower.
         */
        public static int usersContainer = 2131297182;
        public static int validateButton = 2131297183;
        public static int vanShopBreakdownContainer = 2131297184;
        public static int vanShopCard = 2131297185;
        public static int vanShopItemsContainer = 2131297186;
        public static int vanShopNameText = 2131297187;
        public static int vanShopText = 2131297188;
        public static int vehicleInfoText = 2131297189;
        public static int viewDetailsButton = 2131297191;
        public static int viewFinder = 2131297192;
        public static int viewPager = 2131297193;
        public static int weekActivations = 2131297203;
        public static int weekMileageText = 2131297204;
        public static int welcomeText = 2131297205;
        /**
         * welcome_text (2131297206) and welcome_text_header (2131297207) are consecutive, the
         * shorter prefix first, and welcomeText at 2131297205 precedes both.
         */
        public static int welcome_text = 2131297206;
        public static int welcome_text_header = 2131297207;
        public static int yesterdayMileageText = 2131297219;
        /**
         * zoom_hint is the last and largest view id, 2131297220; layout values start at
         * 2131492892, so the two bands do not meet.
         */
        public static int zoom_hint = 2131297220;
        private id() {}
    }

    /**
     * Layout ids. The fourteen activity_ entries run without a gap from 2131492892 to 2131492905,
     * and batch_entry_form follows at 2131492906.
     */
    public static final class layout {
        public static int activity_barcode_scanner = 2131492892;
        public static int activity_driver_dashboard = 2131492893;
        public static int activity_id_card = 2131492894;
        public static int activity_login = 2131492895;
        public static int activity_main_tab = 2131492896;
        public static int activity_manager_dashboard = 2131492897;
        public static int activity_photo_viewer = 2131492898;
        public static int activity_register = 2131492899;
        public static int activity_register_stepper = 2131492900;
        public static int activity_serial_validation_test = 2131492901;
        public static int activity_sim_activation = 2131492902;
        public static int activity_sms_test = 2131492903;
        public static int activity_team_leader_dashboard = 2131492904;
        public static int activity_terms_privacy = 2131492905;
        public static int batch_entry_form = 2131492906;
        /**
         * dialog_activation_list starts at 2131492925, 19 above batch_entry_form, and the eleven
         * dialog_ entries then run without a gap to 2131492935.
         */
        public static int dialog_activation_list = 2131492925;
        public static int dialog_failure_reason = 2131492926;
        public static int dialog_loading_simple = 2131492927;
        public static int dialog_mpesa_update = 2131492928;
        public static int dialog_privacy_policy = 2131492929;
        public static int dialog_request_tracking = 2131492930;
        public static int dialog_start_key_request = 2131492931;
        /**
         * dialog_start_key_request (2131492931) and dialog_start_key_request_stepwise (2131492932)
         * are neighbours only because one name is a prefix of the other.
         */
        public static int dialog_start_key_request_stepwise = 2131492932;
        public static int dialog_terms_conditions = 2131492933;
        public static int dialog_van_shop_details = 2131492934;
        public static int dialog_van_shop_details_enhanced = 2131492935;
        /**
         * The twenty-seven fragment_ entries occupy every value from 2131492936 to 2131492962.
         */
        public static int fragment_commission = 2131492936;
        public static int fragment_commission_enhanced = 2131492937;
        public static int fragment_dashboard = 2131492938;
        public static int fragment_driver_deliveries = 2131492939;
        public static int fragment_driver_expenses = 2131492940;
        public static int fragment_driver_fuel = 2131492941;
        public static int fragment_driver_journey = 2131492942;
        public static int fragment_driver_logbook = 2131492943;
        public static int fragment_driver_more = 2131492944;
        public static int fragment_driver_payments = 2131492945;
        public static int fragment_driver_profile = 2131492946;
        public static int fragment_driver_team = 2131492947;
        public static int fragment_driver_vehicle = 2131492948;
        public static int fragment_feedback = 2131492949;
        public static int fragment_manager_quality = 2131492950;
        public static int fragment_manager_teams = 2131492951;
        public static int fragment_notice_board = 2131492952;
        public static int fragment_scan = 2131492953;
        public static int fragment_start_key = 2131492954;
        public static int fragment_stock_summary = 2131492955;
        public static int fragment_team_leader_monthly_activations = 2131492956;
        public static int fragment_team_leader_order_confirmation = 2131492957;
        public static int fragment_team_leader_requests = 2131492958;
        public static int fragment_team_leader_requests_analytics = 2131492959;
        public static int fragment_team_leader_stock = 2131492960;
        public static int fragment_team_management = 2131492961;
        public static int fragment_terms_privacy = 2131492962;
        /**
         * id_card_export (2131492963) and id_card_layout (2131492964) are layout entries;
         * id_card_photo and the other id_card_ names in the id holder are unrelated values.
         */
        public static int id_card_export = 2131492963;
        public static int id_card_layout = 2131492964;
        /**
         * item_activation_dialog begins the item_ run at 2131492967, three above id_card_layout at
         * 2131492964. The nineteen item_ entries then run without a gap to 2131492985.
         */
        public static int item_activation_dialog = 2131492967;
        public static int item_empty_activations = 2131492968;
        public static int item_manager_quality = 2131492969;
        public static int item_manager_van_shop = 2131492970;
        public static int item_monthly_activation = 2131492971;
        public static int item_notice = 2131492972;
        public static int item_recent_activation = 2131492973;
        public static int item_request_tracking = 2131492974;
        public static int item_request_tracking_completed = 2131492975;
        public static int item_request_tracking_with_photo = 2131492976;
        public static int item_scan_history = 2131492977;
        public static int item_team_leader = 2131492978;
        public static int item_team_leader_request = 2131492979;
        public static int item_team_leader_stock_order = 2131492980;
        public static int item_team_management_ba = 2131492981;
        public static int item_team_member = 2131492982;
        public static int item_today_activation = 2131492983;
        public static int item_van_shop_breakdown = 2131492984;
        public static int item_van_shop_user = 2131492985;
        /**
         * Though its name starts with menu_, this is a layout entry, 2131493005, and it lies
         * outside the menu holder's band, which begins at 2131623936.
         */
        public static int menu_item_notice_badge = 2131493005;
        /**
         * The twelve step_ layouts take 2131493047 to 2131493058 in order. layout.step_phone is
         * 2131493056 while id.step_phone is 2131297038, so the holder decides which is meant.
         * step_dealer_code here has no same-named counterpart in id, which uses step_dealer.
         */
        public static int step_dealer_code = 2131493047;
        public static int step_email = 2131493048;
        public static int step_full_name = 2131493049;
        public static int step_id_download = 2131493050;
        public static int step_id_info = 2131493051;
        public static int step_id_number = 2131493052;
        public static int step_id_photo = 2131493053;
        public static int step_id_preview = 2131493054;
        public static int step_imei = 2131493055;
        public static int step_phone = 2131493056;
        public static int step_pin = 2131493057;
        public static int step_van_shop = 2131493058;
        private layout() {}
    }

    /**
     * Menu ids, eight consecutive values from 2131623936 to 2131623943. In each of the driver_,
     * manager_ and team_leader_ pairs, the bottom_navigation_menu entry comes before the
     * dashboard_menu entry because b precedes d.
     */
    public static final class menu {
        public static int bottom_navigation_menu = 2131623936;
        public static int driver_bottom_navigation_menu = 2131623937;
        public static int driver_dashboard_menu = 2131623938;
        public static int main_menu = 2131623939;
        public static int manager_bottom_navigation_menu = 2131623940;
        public static int manager_dashboard_menu = 2131623941;
        public static int team_leader_bottom_navigation_menu = 2131623942;
        public static int team_leader_dashboard_menu = 2131623943;
        private menu() {}
    }

    /**
     * Two mipmap ids, 2131689472 and 2131689473; ic_launcher here differs in name and value from
     * the ic_launcher_background entries in color and drawable.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;
        private mipmap() {}
    }

    /**
     * Raw ids for privacy (2131820545) and terms (2131820546). They are separate from the string
     * entries privacy_policy_title and terms_and_conditions_title, which hold their own values.
     */
    public static final class raw {
        public static int privacy = 2131820545;
        public static int terms = 2131820546;
        private raw() {}
    }

    /**
     * String ids, from app_name at 2131886108 to view_id_card at 2131886421. Each field holds only
     * an int handle; none of the text an entry names is held in this class.
     */
    public static final class string {
        public static int app_name = 2131886108;
        public static int brand_ambassador = 2131886117;
        public static int camera_permission_required = 2131886125;
        public static int cancel = 2131886126;
        public static int card_confirmed = 2131886127;
        public static int close = 2131886132;
        public static int confirm = 2131886153;
        public static int confirm_card_details = 2131886154;
        public static int dealer_code_required = 2131886156;
        /**
         * Like its neighbours gcm_defaultSenderId, the google_ entries and project_id, this holds
         * only an int; reading the field yields the handle, not any configured text.
         */
        public static int default_web_client_id = 2131886159;
        public static int download = 2131886161;
        public static int failed_create_image_file = 2131886168;
        public static int failed_download_id_card = 2131886169;
        public static int failed_generate_id_card = 2131886170;
        public static int failed_load_photo = 2131886171;
        public static int failed_load_user_data = 2131886172;
        public static int failed_open_camera = 2131886173;
        public static int failed_open_image = 2131886174;
        public static int failed_print_image = 2131886175;
        public static int failed_share_id_card = 2131886176;
        public static int failed_share_image = 2131886177;
        public static int full_name_required = 2131886182;
        public static int gcm_defaultSenderId = 2131886183;
        public static int generate_id_card = 2131886184;
        public static int google_api_key = 2131886185;
        public static int google_app_id = 2131886186;
        public static int google_crash_reporting_api_key = 2131886187;
        public static int google_storage_bucket = 2131886188;
        /**
         * id_card_generated_success (2131886191) and id_card_generated_successfully (2131886192)
         * are distinct entries, the shorter name first because it is a prefix of the longer.
         */
        public static int id_card_generated_success = 2131886191;
        public static int id_card_generated_successfully = 2131886192;
        public static int id_card_icon = 2131886193;
        public static int id_card_printed = 2131886194;
        public static int id_card_ready = 2131886195;
        public static int id_card_saved = 2131886196;
        public static int id_card_title = 2131886197;
        public static int id_number_required = 2131886198;
        public static int issued_on_valid = 2131886201;
        /**
         * must_wear_attire, at 2131886368, sits 167 above issued_on_valid at 2131886201, the
         * widest step between neighbouring string ids.
         */
        public static int must_wear_attire = 2131886368;
        public static int no_camera_app = 2131886370;
        public static int no_print_service = 2131886371;
        public static int not_valid_without_stamp = 2131886373;
        public static int phone_number_required = 2131886379;
        public static int photo_invalid = 2131886380;
        public static int please_confirm_card = 2131886381;
        public static int please_take_photo = 2131886382;
        public static int preview = 2131886383;
        public static int preview_image = 2131886384;
        public static int print_id_card = 2131886385;
        public static int printing_id_card = 2131886386;
        public static int privacy_policy_title = 2131886387;
        public static int processing = 2131886388;
        public static int project_id = 2131886389;
        public static int safaricom_partner = 2131886392;
        /**
         * share, share_id_card and share_id_card_button take three consecutive values, 2131886398
         * to 2131886400, each shorter name first as a prefix of the next.
         */
        public static int share = 2131886398;
        public static int share_id_card = 2131886399;
        public static int share_id_card_button = 2131886400;
        public static int step1_take_photo = 2131886407;
        public static int step2_generate_card = 2131886408;
        public static int take_photo = 2131886411;
        public static int terms_and_conditions_title = 2131886413;
        public static int tip_gallery_access = 2131886414;
        public static int user_info_not_found = 2131886417;
        public static int user_info_not_loaded = 2131886418;
        public static int user_photo = 2131886419;
        public static int van_shop_required = 2131886420;
        public static int view_id_card = 2131886421;
        private string() {}
    }

    /**
     * Style ids. Every name here starts with an uppercase letter, so they sort by those letters
     * directly. The two theme entries are consecutive, 2131952240 and 2131952241, with the shorter
     * name first.
     */
    public static final class style {
        /**
         * BottomNavigationTextStyle, DialogTextStyle and LoginButtonStyle are 2131951897,
         * 2131951901 and 2131951907, gaps of 4 and 6, so style values are not consecutive either.
         */
        public static int BottomNavigationTextStyle = 2131951897;
        public static int DialogTextStyle = 2131951901;
        public static int LoginButtonStyle = 2131951907;
        public static int Theme_VIRGIN = 2131952240;
        public static int Theme_VIRGIN_Login = 2131952241;
        private style() {}
    }

    /**
     * XML ids. network_security_config is 2132082692, two above file_paths at 2132082690, so these
     * values can skip too. That top value is the largest in the class, 15400955 below
     * Integer.MAX_VALUE (2147483647), so every id here is a positive int.
     */
    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;
        public static int network_security_config = 2132082692;
        private xml() {}
    }

}
