package com.ixdavel.mobile;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int anim_slide_in_left = 0x7f01000c;

    public static final int anim_slide_in_right = 0x7f01000d;

    public static final int shake_anim = 0x7f010032;

    public static final int slide_in_right = 0x7f010033;

    public static final int slide_out_right = 0x7f010034;

    public static final int translate_bottom_side = 0x7f01003b;

    public static final int translate_left_side = 0x7f01003c;

    public static final int translate_right_side = 0x7f01003d;

    public static final int translate_top_side = 0x7f01003e;

    private anim() {
    }
  }

  public static final class color {
    public static final int black = 0x7f050021;

    public static final int brand_color = 0x7f050022;

    public static final int cancel_color = 0x7f050031;

    public static final int chip_green_color = 0x7f050036;

    public static final int cyan = 0x7f050042;

    public static final int dark_gray = 0x7f050043;

    public static final int deep_gray = 0x7f050044;

    public static final int disable_btn_color = 0x7f05006f;

    public static final int disabled_color = 0x7f050070;

    public static final int eclipse_color = 0x7f050072;

    public static final int enable_color = 0x7f050073;

    public static final int grey = 0x7f050078;

    public static final int lavender = 0x7f05007d;

    public static final int lavender_transparent = 0x7f05007e;

    public static final int light_black = 0x7f05007f;

    public static final int light_cyan = 0x7f050080;

    public static final int light_grey = 0x7f050081;

    public static final int mustered_yellow = 0x7f0502f3;

    public static final int orders_card_bg_orange = 0x7f0502f6;

    public static final int pale_green = 0x7f0502f7;

    public static final int peach = 0x7f0502f8;

    public static final int red = 0x7f050303;

    public static final int reject_button_bg = 0x7f050304;

    public static final int reject_button_ripple = 0x7f050305;

    public static final int reject_color = 0x7f050306;

    public static final int success_button_ripple = 0x7f050352;

    public static final int text_color = 0x7f050359;

    public static final int text_color_change = 0x7f05035a;

    public static final int text_light_color = 0x7f05035b;

    public static final int transparent = 0x7f05035e;

    public static final int white = 0x7f05036f;

    public static final int white_20 = 0x7f050370;

    private color() {
    }
  }

  public static final class dimen {
    public static final int height_22 = 0x7f060331;

    public static final int height_50 = 0x7f060332;

    public static final int margin_16 = 0x7f0604ba;

    public static final int margin_18 = 0x7f0604bb;

    public static final int margin_50 = 0x7f0604bc;

    public static final int margin_8 = 0x7f0604bd;

    public static final int margin_horizontal_12dp = 0x7f0604be;

    public static final int margin_top_80 = 0x7f0604bf;

    public static final int margin_vertical_80 = 0x7f0604c0;

    public static final int minWidth = 0x7f0604e6;

    public static final int minWidth_180 = 0x7f0604e7;

    public static final int padding_10 = 0x7f0605bc;

    public static final int padding_16 = 0x7f0605bd;

    public static final int padding_18 = 0x7f0605be;

    public static final int padding_22 = 0x7f0605bf;

    public static final int padding_4 = 0x7f0605c0;

    public static final int padding_8 = 0x7f0605c1;

    public static final int text_size_12 = 0x7f060618;

    public static final int text_size_15 = 0x7f060619;

    public static final int text_size_18 = 0x7f06061a;

    public static final int text_size_20 = 0x7f06061b;

    public static final int text_size_22 = 0x7f06061c;

    public static final int text_size_25 = 0x7f06061d;

    public static final int text_size_26 = 0x7f06061e;

    public static final int text_size_28 = 0x7f06061f;

    public static final int text_size_44 = 0x7f060620;

    public static final int text_size_8 = 0x7f060621;

    public static final int width_176 = 0x7f06062a;

    public static final int width_22 = 0x7f06062b;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int apple_logo = 0x7f07007a;

    public static final int arrow_down = 0x7f07007b;

    public static final int back_icon = 0x7f07007e;

    public static final int baseline_remove_circle_24 = 0x7f07007f;

    public static final int basket = 0x7f070080;

    public static final int bg_pin = 0x7f070081;

    public static final int bottom_rounded_corner_4_filled_green = 0x7f070082;

    public static final int bottom_rounded_corner_4_filled_grey = 0x7f070083;

    public static final int bottom_rounded_filled_grey = 0x7f070084;

    public static final int cancel_back = 0x7f07008d;

    public static final int cancel_background = 0x7f07008e;

    public static final int custom_radio_button_text_color = 0x7f0700a2;

    public static final int custom_radio_shadow_12 = 0x7f0700a3;

    public static final int custom_radio_shadow_6 = 0x7f0700a4;

    public static final int custom_radio_shadow_6_enable = 0x7f0700a5;

    public static final int custom_radio_shadow_enable_color_6 = 0x7f0700a6;

    public static final int dinein_icon = 0x7f0700ac;

    public static final int disabled_8_primary_button = 0x7f0700ad;

    public static final int disabled_button_shape = 0x7f0700ae;

    public static final int dot_lightgrey_circle = 0x7f0700af;

    public static final int dotted_line = 0x7f0700b1;

    public static final int enable_button_shape = 0x7f0700b2;

    public static final int enabled_8_primary_button = 0x7f0700b3;

    public static final int global_8_primary_button_bg = 0x7f0700b4;

    public static final int global_button_bg = 0x7f0700b5;

    public static final int google_icon = 0x7f0700b6;

    public static final int ic_baseline_access_time_24 = 0x7f0700ba;

    public static final int ic_baseline_arrow_back_24 = 0x7f0700bb;

    public static final int ic_baseline_entry_add_24 = 0x7f0700bc;

    public static final int ic_baseline_entry_remove_24 = 0x7f0700bd;

    public static final int ic_baseline_green_done_24 = 0x7f0700be;

    public static final int ic_baseline_keyboard_arrow_down_24 = 0x7f0700bf;

    public static final int ic_baseline_location_on_24 = 0x7f0700c0;

    public static final int ic_baseline_navigate_next_24 = 0x7f0700c1;

    public static final int ic_credit_card = 0x7f0700ca;

    public static final int ic_credit_card_selected = 0x7f0700cb;

    public static final int ic_dots = 0x7f0700ce;

    public static final int ic_launcher_background = 0x7f0700d0;

    public static final int ic_launcher_foreground = 0x7f0700d1;

    public static final int ic_settings = 0x7f0700da;

    public static final int ic_subtract_enable = 0x7f0700db;

    public static final int icon_add = 0x7f0700dc;

    public static final int icon_add_guest = 0x7f0700dd;

    public static final int icon_back = 0x7f0700de;

    public static final int icon_close = 0x7f0700df;

    public static final int icon_currency = 0x7f0700e0;

    public static final int icon_currency_black = 0x7f0700e1;

    public static final int icon_customer = 0x7f0700e2;

    public static final int icon_delete_cart = 0x7f0700e3;

    public static final int icon_discount = 0x7f0700e4;

    public static final int icon_down = 0x7f0700e5;

    public static final int icon_drink = 0x7f0700e6;

    public static final int icon_drink_black = 0x7f0700e7;

    public static final int icon_logout = 0x7f0700e8;

    public static final int icon_menu = 0x7f0700e9;

    public static final int icon_minus = 0x7f0700ea;

    public static final int icon_more = 0x7f0700eb;

    public static final int icon_package = 0x7f0700ec;

    public static final int icon_percentage = 0x7f0700ed;

    public static final int icon_plus = 0x7f0700ee;

    public static final int icon_printer = 0x7f0700ef;

    public static final int icon_remove_circle = 0x7f0700f0;

    public static final int icon_retail = 0x7f0700f1;

    public static final int icon_send = 0x7f0700f2;

    public static final int icon_service_charge = 0x7f0700f3;

    public static final int icon_smslink = 0x7f0700f4;

    public static final int icon_split = 0x7f0700f5;

    public static final int icon_split_black = 0x7f0700f6;

    public static final int icon_voucher = 0x7f0700f7;

    public static final int items_sold_icon = 0x7f0700f8;

    public static final int kitchen = 0x7f0700f9;

    public static final int mail = 0x7f070106;

    public static final int ordericon = 0x7f070144;

    public static final int passcode_bg = 0x7f070145;

    public static final int popular_icon = 0x7f070146;

    public static final int poundicon = 0x7f070147;

    public static final int printer_tiffinotom_logo = 0x7f070148;

    public static final int printer_tiffinotom_logo_medium = 0x7f070149;

    public static final int printer_tiffinotom_logo_small = 0x7f07014a;

    public static final int round_waiter_list = 0x7f07014b;

    public static final int rounded_button_filled_brandcolor = 0x7f07014c;

    public static final int rounded_button_filled_disable_color = 0x7f07014d;

    public static final int rounded_button_filled_enable_6 = 0x7f07014e;

    public static final int rounded_button_filled_grey = 0x7f07014f;

    public static final int rounded_button_filled_pin_enable_color = 0x7f070150;

    public static final int rounded_button_filled_white = 0x7f070151;

    public static final int rounded_button_filled_white_6 = 0x7f070152;

    public static final int rounded_button_outlined_grey = 0x7f070153;

    public static final int rounded_corner_4_filled_btn_gray = 0x7f070154;

    public static final int rounded_corner_4_filled_grey = 0x7f070155;

    public static final int rounded_corner_4_filled_white = 0x7f070156;

    public static final int rounded_corner_4_outlined_grey = 0x7f070157;

    public static final int rounded_corner_6_filled_green = 0x7f070158;

    public static final int rounded_corner_6_filled_grey = 0x7f070159;

    public static final int rounded_corner_6_filled_white = 0x7f07015a;

    public static final int rounded_corner_6_outlined_white = 0x7f07015b;

    public static final int rounded_corner_8_filled_grey = 0x7f07015c;

    public static final int rounded_corner_filled_btn = 0x7f07015d;

    public static final int rounded_filled_12_light_grey = 0x7f07015e;

    public static final int rounded_filled_grey_14 = 0x7f07015f;

    public static final int rounded_filled_lightgrey = 0x7f070160;

    public static final int scooter = 0x7f070161;

    public static final int scrollbar_track = 0x7f070162;

    public static final int search = 0x7f070163;

    public static final int selected_dot = 0x7f070164;

    public static final int selected_green_rounded_corner_8_filled_ = 0x7f070165;

    public static final int shield = 0x7f070166;

    public static final int spooun = 0x7f070167;

    public static final int takeaway_icon = 0x7f0701cd;

    public static final int top_left_rounded_corner_brand_bg = 0x7f0701d2;

    public static final int top_right_rounded_corner_brand_bg = 0x7f0701d3;

    public static final int ubsidi_logo = 0x7f0701d4;

    public static final int unselected_dot = 0x7f0701d5;

    public static final int unselected_green_rounded_corner_8_filled_ = 0x7f0701d6;

    private drawable() {
    }
  }

  public static final class font {
    public static final int visbycf_medium = 0x7f080000;

    public static final int visbycf_regular = 0x7f080001;

    private font() {
    }
  }

  public static final class id {
    public static final int action_dashboard_self = 0x7f09003f;

    public static final int action_dashboard_to_externalPayment = 0x7f090040;

    public static final int action_dashboard_to_login = 0x7f090041;

    public static final int action_dashboard_to_orderHistory = 0x7f090042;

    public static final int action_dashboard_to_pullData = 0x7f090043;

    public static final int action_dashboard_to_settingsActivity = 0x7f090044;

    public static final int action_dashboard_to_userLogin = 0x7f090045;

    public static final int action_login_to_select_business = 0x7f090048;

    public static final int action_pullData_to_dashboard = 0x7f09004e;

    public static final int action_pullData_to_splash = 0x7f09004f;

    public static final int action_registerDevice_to_splash = 0x7f090050;

    public static final int action_select_business_to_registerDevice = 0x7f090052;

    public static final int action_set_pin_to_dashboard = 0x7f090053;

    public static final int action_settingsActivity_to_dashboard = 0x7f090054;

    public static final int action_splash_self = 0x7f090055;

    public static final int action_splash_to_dashboard = 0x7f090056;

    public static final int action_splash_to_login = 0x7f090057;

    public static final int action_splash_to_pullData = 0x7f090058;

    public static final int action_splash_to_registerDevice = 0x7f090059;

    public static final int action_splash_to_select_business = 0x7f09005a;

    public static final int action_splash_to_userLogin = 0x7f09005b;

    public static final int action_userLogin_to_login = 0x7f09005d;

    public static final int action_userLogin_to_select_business = 0x7f09005e;

    public static final int action_userLogin_to_set_pin = 0x7f09005f;

    public static final int animation_view = 0x7f09007b;

    public static final int appbarLayout = 0x7f09007f;

    public static final int appleButton = 0x7f090080;

    public static final int btn0 = 0x7f0900a6;

    public static final int btn1 = 0x7f0900a7;

    public static final int btn10 = 0x7f0900a8;

    public static final int btn2 = 0x7f0900a9;

    public static final int btn3 = 0x7f0900aa;

    public static final int btn4 = 0x7f0900ab;

    public static final int btn5 = 0x7f0900ac;

    public static final int btn6 = 0x7f0900ad;

    public static final int btn7 = 0x7f0900ae;

    public static final int btn8 = 0x7f0900af;

    public static final int btn9 = 0x7f0900b0;

    public static final int btnApplyDiscount = 0x7f0900b1;

    public static final int btnApplySetting = 0x7f0900b2;

    public static final int btnCancel = 0x7f0900b3;

    public static final int btnCartCheckout = 0x7f0900b4;

    public static final int btnClear = 0x7f0900b5;

    public static final int btnConfirm = 0x7f0900b6;

    public static final int btnEditCartCheckout = 0x7f0900b7;

    public static final int btnFinish = 0x7f0900b8;

    public static final int btnLogin = 0x7f0900b9;

    public static final int btnNext = 0x7f0900ba;

    public static final int btnPay = 0x7f0900bb;

    public static final int btnPrint = 0x7f0900bc;

    public static final int btnPrintAll = 0x7f0900bd;

    public static final int btnPrintBill = 0x7f0900be;

    public static final int btnRefund = 0x7f0900bf;

    public static final int btnResend = 0x7f0900c0;

    public static final int btnSave = 0x7f0900c1;

    public static final int btnSend = 0x7f0900c2;

    public static final int btnSendDuplicateFullOrder = 0x7f0900c3;

    public static final int btnSendDuplicateOrderUpdate = 0x7f0900c4;

    public static final int btnSendFullOrder = 0x7f0900c5;

    public static final int btnSendLink = 0x7f0900c6;

    public static final int btnSendOrderUpdate = 0x7f0900c7;

    public static final int btnSetPin = 0x7f0900c8;

    public static final int btnSignup = 0x7f0900c9;

    public static final int btnSplitCheckout = 0x7f0900ca;

    public static final int btnSplitEvenly = 0x7f0900cb;

    public static final int btnSplitItems = 0x7f0900cc;

    public static final int btnTotalAmount = 0x7f0900cd;

    public static final int cardView = 0x7f0900db;

    public static final int cardView1 = 0x7f0900dc;

    public static final int cardView2 = 0x7f0900dd;

    public static final int cardView3 = 0x7f0900de;

    public static final int cardView4 = 0x7f0900df;

    public static final int card_number = 0x7f0900e6;

    public static final int chart1 = 0x7f0900f2;

    public static final int chipBack = 0x7f0900f6;

    public static final int clAction = 0x7f0900fd;

    public static final int clAddItems = 0x7f0900fe;

    public static final int clBillSplit = 0x7f0900ff;

    public static final int clBottom = 0x7f090100;

    public static final int clBottomLayout = 0x7f090101;

    public static final int clBusinessName = 0x7f090102;

    public static final int clCalendar = 0x7f090103;

    public static final int clCartGrandTotal = 0x7f090104;

    public static final int clCategory = 0x7f090105;

    public static final int clCategoryTitle = 0x7f090106;

    public static final int clCurrentOrders = 0x7f090107;

    public static final int clDelivery = 0x7f090108;

    public static final int clDiscount = 0x7f090109;

    public static final int clDiscountType = 0x7f09010a;

    public static final int clEditCategory = 0x7f09010b;

    public static final int clFlat = 0x7f09010c;

    public static final int clGuest = 0x7f09010d;

    public static final int clInstructions = 0x7f09010e;

    public static final int clMain = 0x7f09010f;

    public static final int clMainCategory = 0x7f090110;

    public static final int clOptions = 0x7f090111;

    public static final int clOrderHistory = 0x7f090112;

    public static final int clOrderOptions = 0x7f090113;

    public static final int clOtp = 0x7f090114;

    public static final int clPasscode = 0x7f090115;

    public static final int clPaymentItem = 0x7f090116;

    public static final int clPercantage = 0x7f090117;

    public static final int clProduct = 0x7f090118;

    public static final int clProductTotal = 0x7f090119;

    public static final int clRestaurantCircle = 0x7f09011a;

    public static final int clSearch = 0x7f09011b;

    public static final int clServiceCharge = 0x7f09011c;

    public static final int clSettings = 0x7f09011d;

    public static final int clSplitEvenly = 0x7f09011e;

    public static final int clSplitItem = 0x7f09011f;

    public static final int clSplitItems = 0x7f090120;

    public static final int clSplitType = 0x7f090121;

    public static final int clStatus = 0x7f090122;

    public static final int clStore = 0x7f090123;

    public static final int clSubtotal = 0x7f090124;

    public static final int clToolbar = 0x7f090125;

    public static final int clToolbarSearch = 0x7f090126;

    public static final int clTotal = 0x7f090127;

    public static final int clUserList = 0x7f090128;

    public static final int constAll = 0x7f090136;

    public static final int constAllItems = 0x7f090137;

    public static final int constCard = 0x7f090138;

    public static final int constCash = 0x7f090139;

    public static final int constCat = 0x7f09013a;

    public static final int constDateTime = 0x7f09013b;

    public static final int constDiscountAmount = 0x7f09013c;

    public static final int constExit = 0x7f09013d;

    public static final int constFactoryReset = 0x7f09013e;

    public static final int constIn = 0x7f09013f;

    public static final int constLogout = 0x7f090140;

    public static final int constMain = 0x7f090141;

    public static final int constMinus = 0x7f090142;

    public static final int constNoOfGuest = 0x7f090143;

    public static final int constOrderHistory = 0x7f090144;

    public static final int constOut = 0x7f090145;

    public static final int constPayments = 0x7f090146;

    public static final int constPlus = 0x7f090147;

    public static final int constSettings = 0x7f090148;

    public static final int const_delete = 0x7f090149;

    public static final int const_double_00 = 0x7f09014a;

    public static final int constraint = 0x7f09014b;

    public static final int constraint1 = 0x7f09014c;

    public static final int constraintLayout = 0x7f09014d;

    public static final int constraintLayout10 = 0x7f09014e;

    public static final int constraintLayout2 = 0x7f09014f;

    public static final int constraintLayout3 = 0x7f090150;

    public static final int constraintLayout4 = 0x7f090151;

    public static final int constraintLayout5 = 0x7f090152;

    public static final int constraintLayout6 = 0x7f090153;

    public static final int constraintLayout7 = 0x7f090154;

    public static final int constraintLayout8 = 0x7f090155;

    public static final int constraintLayout9 = 0x7f090156;

    public static final int custom_date_picker = 0x7f090168;

    public static final int cvCardReader = 0x7f09016a;

    public static final int cvCheque = 0x7f09016b;

    public static final int cvMainAddon = 0x7f09016c;

    public static final int cvManual = 0x7f09016d;

    public static final int cvMoto = 0x7f09016e;

    public static final int dashboard = 0x7f09017b;

    public static final int date_spinner = 0x7f09017e;

    public static final int edtAmount = 0x7f0901a8;

    public static final int enter_otp = 0x7f0901b1;

    public static final int etAmount = 0x7f0901b3;

    public static final int etBusinessName = 0x7f0901b4;

    public static final int etCardHolderName = 0x7f0901b5;

    public static final int etCardNumber = 0x7f0901b6;

    public static final int etConfirmPassword = 0x7f0901b7;

    public static final int etCvv = 0x7f0901b8;

    public static final int etDeviceName = 0x7f0901b9;

    public static final int etDiscountAmount = 0x7f0901ba;

    public static final int etEmail = 0x7f0901bb;

    public static final int etEnterPassword = 0x7f0901bc;

    public static final int etExpDate = 0x7f0901bd;

    public static final int etFirstName = 0x7f0901be;

    public static final int etHouse = 0x7f0901bf;

    public static final int etHouseNo = 0x7f0901c0;

    public static final int etInstructions = 0x7f0901c1;

    public static final int etLastName = 0x7f0901c2;

    public static final int etMobile = 0x7f0901c3;

    public static final int etModifyQty = 0x7f0901c4;

    public static final int etNoOfGuest = 0x7f0901c5;

    public static final int etPassword = 0x7f0901c6;

    public static final int etPhone = 0x7f0901c7;

    public static final int etPin = 0x7f0901c8;

    public static final int etPostcode = 0x7f0901c9;

    public static final int etProductName = 0x7f0901ca;

    public static final int etProductPrice = 0x7f0901cb;

    public static final int etSearch = 0x7f0901cc;

    public static final int etStreet = 0x7f0901cd;

    public static final int etTip = 0x7f0901ce;

    public static final int etToolbarSearch = 0x7f0901cf;

    public static final int etVoucher = 0x7f0901d0;

    public static final int externalPayment = 0x7f0901e5;

    public static final int frameBtn0 = 0x7f0901f8;

    public static final int frameBtn1 = 0x7f0901f9;

    public static final int frameBtn10 = 0x7f0901fa;

    public static final int frameBtn2 = 0x7f0901fb;

    public static final int frameBtn3 = 0x7f0901fc;

    public static final int frameBtn4 = 0x7f0901fd;

    public static final int frameBtn5 = 0x7f0901fe;

    public static final int frameBtn6 = 0x7f0901ff;

    public static final int frameBtn7 = 0x7f090200;

    public static final int frameBtn8 = 0x7f090201;

    public static final int frameBtn9 = 0x7f090202;

    public static final int frameBtnClear = 0x7f090203;

    public static final int frameClear = 0x7f090204;

    public static final int gplusButton = 0x7f090215;

    public static final int groupDelivery = 0x7f090219;

    public static final int groupSplit = 0x7f09021a;

    public static final int groupSubmitCancel = 0x7f09021b;

    public static final int guideline = 0x7f09021f;

    public static final int guideline_horizontal = 0x7f090220;

    public static final int guideline_vertical = 0x7f090221;

    public static final int guild_half = 0x7f090222;

    public static final int image = 0x7f090237;

    public static final int imageViewLogo = 0x7f090238;

    public static final int imgBack = 0x7f090239;

    public static final int imgClear = 0x7f09023a;

    public static final int imgDot = 0x7f09023b;

    public static final int imgLock = 0x7f09023c;

    public static final int imgLoginAdmin = 0x7f09023d;

    public static final int imgLogout = 0x7f09023e;

    public static final int imgSearchIcon = 0x7f09023f;

    public static final int imgSettings = 0x7f090240;

    public static final int imgToolbarClear = 0x7f090241;

    public static final int imgToolbarSearch = 0x7f090242;

    public static final int ivBack = 0x7f09024d;

    public static final int ivBackCurrentOrder = 0x7f09024e;

    public static final int ivCartMinus = 0x7f09024f;

    public static final int ivCartPlus = 0x7f090250;

    public static final int ivClearInstructions = 0x7f090251;

    public static final int ivClose = 0x7f090252;

    public static final int ivCloseCheckout = 0x7f090253;

    public static final int ivCloseCustomer = 0x7f090254;

    public static final int ivCloseDiscount = 0x7f090255;

    public static final int ivCloseEditCart = 0x7f090256;

    public static final int ivCloseInfo = 0x7f090257;

    public static final int ivCloseMisc = 0x7f090258;

    public static final int ivCloseOption = 0x7f090259;

    public static final int ivCloseOrders = 0x7f09025a;

    public static final int ivCloseSplit = 0x7f09025b;

    public static final int ivCloseSplitInfo = 0x7f09025c;

    public static final int ivCollapseIcon = 0x7f09025d;

    public static final int ivDeposit = 0x7f09025e;

    public static final int ivEntry = 0x7f09025f;

    public static final int ivExapndTotal = 0x7f090260;

    public static final int ivFlat = 0x7f090261;

    public static final int ivMenu = 0x7f090262;

    public static final int ivMinus = 0x7f090263;

    public static final int ivOptionMenu = 0x7f090264;

    public static final int ivOrderAction = 0x7f090265;

    public static final int ivOrderStatus = 0x7f090266;

    public static final int ivPaymentClose = 0x7f090267;

    public static final int ivPaymentImg = 0x7f090268;

    public static final int ivPercentage = 0x7f090269;

    public static final int ivPlus = 0x7f09026a;

    public static final int ivPopular = 0x7f09026b;

    public static final int ivRemoveGroup = 0x7f09026c;

    public static final int ivSales = 0x7f09026d;

    public static final int ivSettings = 0x7f09026e;

    public static final int ivSideIcon = 0x7f09026f;

    public static final int ivSideLogo = 0x7f090270;

    public static final int ivSideLogout = 0x7f090271;

    public static final int ivSoldItem = 0x7f090272;

    public static final int ivSplitEvenly = 0x7f090273;

    public static final int ivSplitItems = 0x7f090274;

    public static final int linearLayout = 0x7f090281;

    public static final int llAddonsSelect = 0x7f090284;

    public static final int llAddonsView = 0x7f090285;

    public static final int llDateSelection = 0x7f090286;

    public static final int llEditQty = 0x7f090287;

    public static final int llEmail = 0x7f090288;

    public static final int llGuest = 0x7f090289;

    public static final int llIngredientsSelect = 0x7f09028a;

    public static final int llIngredientsView = 0x7f09028b;

    public static final int llLoaderView = 0x7f09028c;

    public static final int llLoading = 0x7f09028d;

    public static final int llMainLayout = 0x7f09028e;

    public static final int llMoto = 0x7f09028f;

    public static final int llOptions = 0x7f090290;

    public static final int llReadersView = 0x7f090291;

    public static final int llSignUp = 0x7f090292;

    public static final int login = 0x7f090295;

    public static final int nav_fragment = 0x7f0902dd;

    public static final int navigation = 0x7f0902df;

    public static final int nestedScroll = 0x7f0902e7;

    public static final int newOrderView = 0x7f0902eb;

    public static final int nsCurrentOrders = 0x7f0902f5;

    public static final int numpad = 0x7f0902f6;

    public static final int orderHistory = 0x7f09030a;

    public static final int pbLoading = 0x7f09031a;

    public static final int progressBusiness = 0x7f09032a;

    public static final int progressCustomer = 0x7f09032b;

    public static final int progressHome = 0x7f09032c;

    public static final int progressLogin = 0x7f09032d;

    public static final int progressPull = 0x7f09032e;

    public static final int progressSetting = 0x7f09032f;

    public static final int progressSplash = 0x7f090330;

    public static final int pullData = 0x7f090334;

    public static final int rb1 = 0x7f090337;

    public static final int rb2 = 0x7f090338;

    public static final int rbBusiness = 0x7f090339;

    public static final int rbChecked = 0x7f09033a;

    public static final int rbCollection = 0x7f09033b;

    public static final int rbDelivery = 0x7f09033c;

    public static final int rbItem = 0x7f09033d;

    public static final int rbNotSplittedItem = 0x7f09033e;

    public static final int rbTakeaway = 0x7f09033f;

    public static final int rbTitle = 0x7f090340;

    public static final int registerDevice = 0x7f090343;

    public static final int rgOrderType = 0x7f090348;

    public static final int rgSetting = 0x7f090349;

    public static final int rl1 = 0x7f09034e;

    public static final int rl2 = 0x7f09034f;

    public static final int rl3 = 0x7f090350;

    public static final int rlDarkitchen = 0x7f090351;

    public static final int rlDarkitchenCircle = 0x7f090352;

    public static final int rlPrint = 0x7f090353;

    public static final int rlRestaurant = 0x7f090354;

    public static final int rlRestaurantCircle = 0x7f090355;

    public static final int rlRetail = 0x7f090356;

    public static final int rlRetailCircle = 0x7f090357;

    public static final int rlSendOrder = 0x7f090358;

    public static final int rlToolbar = 0x7f090359;

    public static final int rvAddGuest = 0x7f09035e;

    public static final int rvBusinessList = 0x7f09035f;

    public static final int rvCardReaders = 0x7f090360;

    public static final int rvCartCharges = 0x7f090361;

    public static final int rvCartItems = 0x7f090362;

    public static final int rvCartSelectedItems = 0x7f090363;

    public static final int rvCheckoutCharges = 0x7f090364;

    public static final int rvCurrentDelivery = 0x7f090365;

    public static final int rvCurrentTables = 0x7f090366;

    public static final int rvCurrentTakeaway = 0x7f090367;

    public static final int rvDiscountCharges = 0x7f090368;

    public static final int rvEditProducts = 0x7f090369;

    public static final int rvGuest = 0x7f09036a;

    public static final int rvGuestList = 0x7f09036b;

    public static final int rvIngredients = 0x7f09036c;

    public static final int rvNavItems = 0x7f09036d;

    public static final int rvNumbers = 0x7f09036e;

    public static final int rvOptionMenu = 0x7f09036f;

    public static final int rvOrderAction = 0x7f090370;

    public static final int rvOrderedItems = 0x7f090371;

    public static final int rvOrders = 0x7f090372;

    public static final int rvPaymentLinks = 0x7f090373;

    public static final int rvPaymentType = 0x7f090374;

    public static final int rvProducts = 0x7f090375;

    public static final int rvRemainingItems = 0x7f090376;

    public static final int rvSearchProducts = 0x7f090377;

    public static final int rvSplitCharges = 0x7f090378;

    public static final int rvSubAddons = 0x7f090379;

    public static final int rvSubCat = 0x7f09037a;

    public static final int rvSubCategories = 0x7f09037b;

    public static final int rvTableList = 0x7f09037c;

    public static final int rvUserList = 0x7f09037d;

    public static final int select_business = 0x7f090397;

    public static final int set_pin = 0x7f09039f;

    public static final int settingsActivity = 0x7f0903a0;

    public static final int signup = 0x7f0903aa;

    public static final int signup_form = 0x7f0903ab;

    public static final int spLocation = 0x7f0903b8;

    public static final int splash = 0x7f0903bb;

    public static final int swipeRefreshLayout = 0x7f0903dd;

    public static final int switchCallerId = 0x7f0903de;

    public static final int text1 = 0x7f0903f1;

    public static final int text2 = 0x7f0903f2;

    public static final int textView2 = 0x7f0903f9;

    public static final int textView3 = 0x7f0903fa;

    public static final int text_spinner_item = 0x7f090403;

    public static final int textview4 = 0x7f09040a;

    public static final int textview5 = 0x7f09040b;

    public static final int tvActionName = 0x7f09042a;

    public static final int tvAddItems = 0x7f09042b;

    public static final int tvAddonName = 0x7f09042c;

    public static final int tvAddonsSelect = 0x7f09042d;

    public static final int tvAll = 0x7f09042e;

    public static final int tvAllDone = 0x7f09042f;

    public static final int tvAllItems = 0x7f090430;

    public static final int tvAllOrderHistory = 0x7f090431;

    public static final int tvAmount = 0x7f090432;

    public static final int tvAppliedDiscount = 0x7f090433;

    public static final int tvBrand = 0x7f090434;

    public static final int tvBusiness = 0x7f090435;

    public static final int tvCancel = 0x7f090436;

    public static final int tvCard = 0x7f090437;

    public static final int tvCardReaderTitle = 0x7f090438;

    public static final int tvCardreader = 0x7f090439;

    public static final int tvCartEditTitle = 0x7f09043a;

    public static final int tvCartProductAddon = 0x7f09043b;

    public static final int tvCartProductAddonPrice = 0x7f09043c;

    public static final int tvCartProductName = 0x7f09043d;

    public static final int tvCartProductPrice = 0x7f09043e;

    public static final int tvCartQty = 0x7f09043f;

    public static final int tvCartServiceCharge = 0x7f090440;

    public static final int tvCartServiceTitle = 0x7f090441;

    public static final int tvCartSubTotal = 0x7f090442;

    public static final int tvCartSubTotalTitle = 0x7f090443;

    public static final int tvCartTitle = 0x7f090444;

    public static final int tvCartTotal = 0x7f090445;

    public static final int tvCartTotalTitle = 0x7f090446;

    public static final int tvCartViewMore = 0x7f090447;

    public static final int tvCash = 0x7f090448;

    public static final int tvCategoryName = 0x7f090449;

    public static final int tvChangeOrderInfo = 0x7f09044a;

    public static final int tvChangeOrderTitle = 0x7f09044b;

    public static final int tvChargeAmount = 0x7f09044c;

    public static final int tvChargeName = 0x7f09044d;

    public static final int tvCheque = 0x7f09044e;

    public static final int tvConfirm = 0x7f09044f;

    public static final int tvConfirmLogout = 0x7f090450;

    public static final int tvCurrentDelivery = 0x7f090451;

    public static final int tvCurrentOrder = 0x7f090452;

    public static final int tvCurrentTables = 0x7f090453;

    public static final int tvCurrentTakeaway = 0x7f090454;

    public static final int tvCustomer = 0x7f090455;

    public static final int tvDarkitchen = 0x7f090456;

    public static final int tvDashBoard = 0x7f090457;

    public static final int tvDate = 0x7f090458;

    public static final int tvDeposit = 0x7f090459;

    public static final int tvDetail = 0x7f09045a;

    public static final int tvDiscountText = 0x7f09045b;

    public static final int tvDiscountTitle = 0x7f09045c;

    public static final int tvDistance = 0x7f09045d;

    public static final int tvExit = 0x7f09045e;

    public static final int tvFlat = 0x7f09045f;

    public static final int tvGuestBill = 0x7f090460;

    public static final int tvGuestNumber = 0x7f090461;

    public static final int tvHeading = 0x7f090462;

    public static final int tvHelp = 0x7f090463;

    public static final int tvIn = 0x7f090464;

    public static final int tvInfo = 0x7f090465;

    public static final int tvIngredientsSelect = 0x7f090466;

    public static final int tvItemTotal = 0x7f090467;

    public static final int tvJoin = 0x7f090468;

    public static final int tvLookup = 0x7f090469;

    public static final int tvManual = 0x7f09046a;

    public static final int tvMax = 0x7f09046b;

    public static final int tvMessage = 0x7f09046c;

    public static final int tvMoto = 0x7f09046d;

    public static final int tvName = 0x7f09046e;

    public static final int tvNewOrderHeading = 0x7f09046f;

    public static final int tvNoAccount = 0x7f090470;

    public static final int tvNumber = 0x7f090471;

    public static final int tvOption = 0x7f090472;

    public static final int tvOptionMenu = 0x7f090473;

    public static final int tvOrdeType = 0x7f090474;

    public static final int tvOrder = 0x7f090475;

    public static final int tvOrderHistory = 0x7f090476;

    public static final int tvOrderId = 0x7f090477;

    public static final int tvOrderStatus = 0x7f090478;

    public static final int tvOrderTitle = 0x7f090479;

    public static final int tvOut = 0x7f09047a;

    public static final int tvPaymentMethod = 0x7f09047b;

    public static final int tvPaymentName = 0x7f09047c;

    public static final int tvPaymentTitle = 0x7f09047d;

    public static final int tvPercentage = 0x7f09047e;

    public static final int tvPhone = 0x7f09047f;

    public static final int tvPopItems = 0x7f090480;

    public static final int tvPound = 0x7f090481;

    public static final int tvProductCategories = 0x7f090482;

    public static final int tvProductCategories1 = 0x7f090483;

    public static final int tvProductName = 0x7f090484;

    public static final int tvProductPrice = 0x7f090485;

    public static final int tvProductTotal = 0x7f090486;

    public static final int tvQtyText = 0x7f090487;

    public static final int tvRecentTransactions = 0x7f090488;

    public static final int tvRemainTotal = 0x7f090489;

    public static final int tvRemainningAmount = 0x7f09048a;

    public static final int tvRemove = 0x7f09048b;

    public static final int tvRemoved = 0x7f09048c;

    public static final int tvRestaurant = 0x7f09048d;

    public static final int tvRestaurantName = 0x7f09048e;

    public static final int tvRetail = 0x7f09048f;

    public static final int tvScreenTitle = 0x7f090490;

    public static final int tvSearchTitle = 0x7f090491;

    public static final int tvSelectText = 0x7f090492;

    public static final int tvSelectedDate = 0x7f090493;

    public static final int tvSelectedItem = 0x7f090494;

    public static final int tvSideDashboard = 0x7f090495;

    public static final int tvSideUser = 0x7f090496;

    public static final int tvSignup = 0x7f090497;

    public static final int tvSplitAmount = 0x7f090498;

    public static final int tvSplitEvenly = 0x7f090499;

    public static final int tvSplitGroupTotal = 0x7f09049a;

    public static final int tvSplitGroupTotalValue = 0x7f09049b;

    public static final int tvSplitInfo = 0x7f09049c;

    public static final int tvSplitItemName = 0x7f09049d;

    public static final int tvSplitItemPrice = 0x7f09049e;

    public static final int tvSplitItems = 0x7f09049f;

    public static final int tvSplitTitle = 0x7f0904a0;

    public static final int tvStatus = 0x7f0904a1;

    public static final int tvSubProductCategories = 0x7f0904a2;

    public static final int tvTableName = 0x7f0904a3;

    public static final int tvTakeawayType = 0x7f0904a4;

    public static final int tvText = 0x7f0904a5;

    public static final int tvTip = 0x7f0904a6;

    public static final int tvTitle = 0x7f0904a7;

    public static final int tvTitleMain = 0x7f0904a8;

    public static final int tvTotal = 0x7f0904a9;

    public static final int tvTotalItem = 0x7f0904aa;

    public static final int tvType = 0x7f0904ab;

    public static final int tvUnpaidAmount = 0x7f0904ac;

    public static final int tvUser = 0x7f0904ad;

    public static final int tvViewAll = 0x7f0904ae;

    public static final int tvWeek = 0x7f0904af;

    public static final int txtAmount = 0x7f0904b0;

    public static final int txtCardReader = 0x7f0904b1;

    public static final int txtCartGrandTotal = 0x7f0904b2;

    public static final int txtCartGrandTotalValue = 0x7f0904b3;

    public static final int txtDataManagement = 0x7f0904b4;

    public static final int txtDate = 0x7f0904b5;

    public static final int txtEraseAllOrder = 0x7f0904b6;

    public static final int txtFactoryReset = 0x7f0904b7;

    public static final int txtLogout = 0x7f0904b8;

    public static final int txtMoto = 0x7f0904b9;

    public static final int txtNoData = 0x7f0904ba;

    public static final int txtNoOfDiner = 0x7f0904bb;

    public static final int txtPayByLink = 0x7f0904bc;

    public static final int txtPhoneNumber = 0x7f0904bd;

    public static final int txtPopularName1 = 0x7f0904be;

    public static final int txtPopularName2 = 0x7f0904bf;

    public static final int txtPopularName3 = 0x7f0904c0;

    public static final int txtPopularQuntity1 = 0x7f0904c1;

    public static final int txtPopularQuntity2 = 0x7f0904c2;

    public static final int txtPopularQuntity3 = 0x7f0904c3;

    public static final int txtSeeAll = 0x7f0904c4;

    public static final int txtSettings = 0x7f0904c5;

    public static final int txtSymbol = 0x7f0904c6;

    public static final int txtSymbolPound = 0x7f0904c7;

    public static final int txtTime = 0x7f0904c8;

    public static final int txt_card = 0x7f0904c9;

    public static final int txt_double_zero = 0x7f0904ca;

    public static final int txtamount = 0x7f0904cb;

    public static final int userLogin = 0x7f0904d1;

    public static final int user_business_detail = 0x7f0904d2;

    public static final int vAddonsSelect = 0x7f0904d3;

    public static final int vIngredientsSelect = 0x7f0904d4;

    public static final int view1 = 0x7f0904d7;

    public static final int view2 = 0x7f0904d8;

    public static final int view3 = 0x7f0904d9;

    public static final int view4 = 0x7f0904da;

    public static final int viewAdd = 0x7f0904db;

    public static final int viewAll = 0x7f0904dc;

    public static final int viewAllItems = 0x7f0904dd;

    public static final int viewCard = 0x7f0904de;

    public static final int viewCash = 0x7f0904df;

    public static final int viewCircle = 0x7f0904e0;

    public static final int viewCurrentOrder = 0x7f0904e1;

    public static final int viewExit = 0x7f0904e2;

    public static final int viewIn = 0x7f0904e3;

    public static final int viewOrderHistory = 0x7f0904e4;

    public static final int viewOut = 0x7f0904e5;

    public static final int viewPagerIndicator = 0x7f0904e6;

    public static final int viewPagerIndicatorCat = 0x7f0904e7;

    public static final int viewSeeall = 0x7f0904e8;

    public static final int viewSplit = 0x7f0904e9;

    public static final int viewStart = 0x7f0904ea;

    public static final int vpCat = 0x7f0904f4;

    public static final int vpCategories = 0x7f0904f5;

    public static final int vpGroup = 0x7f0904f6;

    private id() {
    }
  }

  public static final class layout {
    public static final int activity_main = 0x7f0c001c;

    public static final int activity_new_order = 0x7f0c001d;

    public static final int activity_settings = 0x7f0c0020;

    public static final int custom_date_picker_dialog = 0x7f0c0031;

    public static final int custom_spinner_item = 0x7f0c0033;

    public static final int custom_toolbar_with_user_and_back = 0x7f0c0034;

    public static final int date_spinner_layout = 0x7f0c0035;

    public static final int dialog_card_selection = 0x7f0c0045;

    public static final int dialog_cart_checkout = 0x7f0c0046;

    public static final int dialog_cart_items_with_total = 0x7f0c0047;

    public static final int dialog_change_order = 0x7f0c0048;

    public static final int dialog_change_settings = 0x7f0c0049;

    public static final int dialog_confirmation_fragment = 0x7f0c004a;

    public static final int dialog_current_orders = 0x7f0c004b;

    public static final int dialog_customer_info = 0x7f0c004c;

    public static final int dialog_customer_reedem_voucher = 0x7f0c004d;

    public static final int dialog_discount = 0x7f0c004e;

    public static final int dialog_edit_cart_items = 0x7f0c004f;

    public static final int dialog_home_drawer = 0x7f0c0050;

    public static final int dialog_logout = 0x7f0c0051;

    public static final int dialog_misc = 0x7f0c0052;

    public static final int dialog_options_menu = 0x7f0c0053;

    public static final int dialog_payment = 0x7f0c0054;

    public static final int dialog_search_item = 0x7f0c0055;

    public static final int dialog_select_cardreader = 0x7f0c0056;

    public static final int dialog_split = 0x7f0c0057;

    public static final int dialog_split_info = 0x7f0c0058;

    public static final int dialog_stripe_bluetooth_fragment = 0x7f0c0059;

    public static final int dialog_table_selection = 0x7f0c005a;

    public static final int fragment_dashboard = 0x7f0c005c;

    public static final int fragment_external_payment = 0x7f0c005d;

    public static final int fragment_login_sdp = 0x7f0c005e;

    public static final int fragment_order_history = 0x7f0c005f;

    public static final int fragment_otp = 0x7f0c0060;

    public static final int fragment_payment_link = 0x7f0c0061;

    public static final int fragment_place_order_moto_payment = 0x7f0c0066;

    public static final int fragment_print_options_dialog = 0x7f0c0067;

    public static final int fragment_product_area = 0x7f0c0068;

    public static final int fragment_pull_data = 0x7f0c0069;

    public static final int fragment_register_device = 0x7f0c006a;

    public static final int fragment_select_business = 0x7f0c006b;

    public static final int fragment_send_order_dialog = 0x7f0c006c;

    public static final int fragment_set_pin = 0x7f0c006d;

    public static final int fragment_signup = 0x7f0c006e;

    public static final int fragment_signup_details = 0x7f0c006f;

    public static final int fragment_splash = 0x7f0c0070;

    public static final int fragment_user_business_detail = 0x7f0c0071;

    public static final int fragment_user_login = 0x7f0c0072;

    public static final int item_business = 0x7f0c0076;

    public static final int item_cardreader = 0x7f0c0077;

    public static final int item_cart_product = 0x7f0c0078;

    public static final int item_cart_product_empty = 0x7f0c0079;

    public static final int item_category = 0x7f0c007a;

    public static final int item_charges = 0x7f0c007b;

    public static final int item_checkout_action_menu = 0x7f0c007c;

    public static final int item_customer = 0x7f0c007d;

    public static final int item_dashboard_drawer = 0x7f0c007e;

    public static final int item_header = 0x7f0c007f;

    public static final int item_ingredients = 0x7f0c0080;

    public static final int item_merchant_transaction = 0x7f0c0081;

    public static final int item_options = 0x7f0c0082;

    public static final int item_order_action = 0x7f0c0083;

    public static final int item_order_payment_method_selection = 0x7f0c0084;

    public static final int item_order_transaction = 0x7f0c0085;

    public static final int item_orders = 0x7f0c0086;

    public static final int item_product_addon_old_designb = 0x7f0c0087;

    public static final int item_products = 0x7f0c0088;

    public static final int item_split_group = 0x7f0c0089;

    public static final int item_split_group_cart = 0x7f0c008a;

    public static final int item_split_order_item = 0x7f0c008b;

    public static final int item_table_list = 0x7f0c008c;

    public static final int item_transaction_paymentlink = 0x7f0c008d;

    public static final int item_user_list = 0x7f0c008e;

    public static final int layout_numpad_buttons = 0x7f0c008f;

    public static final int progress_dialog_layout = 0x7f0c00cf;

    public static final int raw_amount_selection = 0x7f0c00d0;

    private layout() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_round = 0x7f0f0001;

    private mipmap() {
    }
  }

  public static final class navigation {
    public static final int navigation_graph = 0x7f100000;

    private navigation() {
    }
  }

  public static final class raw {
    public static final int decline_sound = 0x7f120000;

    public static final int delayed_order = 0x7f120001;

    public static final int loading_lotti = 0x7f120003;

    public static final int new_message = 0x7f120004;

    public static final int no_records = 0x7f120005;

    public static final int notification = 0x7f120006;

    public static final int order_placed = 0x7f120007;

    public static final int payment_approval_sound = 0x7f120008;

    public static final int payment_failed = 0x7f120009;

    public static final int payment_successful = 0x7f12000a;

    public static final int progressbar_loader = 0x7f12000b;

    private raw() {
    }
  }

  public static final class string {
    public static final int PORT_NUMBER = 0x7f130000;

    public static final int _0_00 = 0x7f130001;

    public static final int _123 = 0x7f130002;

    public static final int add = 0x7f130025;

    public static final int add_items = 0x7f130026;

    public static final int add_on_special_instructions = 0x7f130028;

    public static final int all = 0x7f130068;

    public static final int all_done = 0x7f130069;

    public static final int already_have_an_account = 0x7f13006a;

    public static final int amount_0_00 = 0x7f13006b;

    public static final int app_name = 0x7f13006d;

    public static final int apply_discount = 0x7f13006f;

    public static final int apply_service_charge = 0x7f130070;

    public static final int apply_tips = 0x7f130071;

    public static final int bill_split_guest_1 = 0x7f130083;

    public static final int busy = 0x7f13008c;

    public static final int cancel = 0x7f130094;

    public static final int cancel_order = 0x7f130095;

    public static final int card_number = 0x7f130097;

    public static final int card_reader = 0x7f130099;

    public static final int change_order_type = 0x7f13009b;

    public static final int checkout = 0x7f13009f;

    public static final int close = 0x7f1300a1;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f1300a4;

    public static final int confirm = 0x7f1300b7;

    public static final int confirm_password = 0x7f1300b8;

    public static final int confirm_your_phone_number = 0x7f1300b9;

    public static final int confirmation = 0x7f1300ba;

    public static final int confirmation_factory_reset = 0x7f1300bb;

    public static final int confirmation_orders = 0x7f1300bc;

    public static final int current_orders = 0x7f1300be;

    public static final int customer_info = 0x7f1300bf;

    public static final int customer_message = 0x7f1300c0;

    public static final int cvv = 0x7f1300c5;

    public static final int dashboard = 0x7f1300c6;

    public static final int default_web_client_id = 0x7f1300c9;

    public static final int delivery = 0x7f1300cc;

    public static final int delivery1 = 0x7f1300cd;

    public static final int dine_in = 0x7f1300cf;

    public static final int discount = 0x7f1300d0;

    public static final int don_t_have_an_account = 0x7f1300d1;

    public static final int email = 0x7f1300d5;

    public static final int enter_guest = 0x7f1300d7;

    public static final int enter_name = 0x7f1300d8;

    public static final int enter_password = 0x7f1300d9;

    public static final int enter_the_details_below = 0x7f1300da;

    public static final int enter_voucher_code = 0x7f1300db;

    public static final int enter_your_pin = 0x7f1300dc;

    public static final int exit = 0x7f1300e0;

    public static final int expiry_date = 0x7f1300e1;

    public static final int firebase_database_url = 0x7f1300eb;

    public static final int first_name = 0x7f1300ec;

    public static final int flat_amount = 0x7f1300ed;

    public static final int gcm_defaultSenderId = 0x7f1300f0;

    public static final int google_api_key = 0x7f1300f1;

    public static final int google_app_id = 0x7f1300f2;

    public static final int google_crash_reporting_api_key = 0x7f1300f3;

    public static final int google_storage_bucket = 0x7f1300f5;

    public static final int hello_blank_fragment = 0x7f1300f6;

    public static final int help = 0x7f1300f7;

    public static final int house_number = 0x7f1300f9;

    public static final int in = 0x7f130101;

    public static final int in_store = 0x7f130103;

    public static final int items_ordered = 0x7f13010d;

    public static final int items_remaining_in_the_order = 0x7f13010e;

    public static final int john = 0x7f13010f;

    public static final int john_henry = 0x7f130110;

    public static final int join_text = 0x7f130111;

    public static final int just_fill_in_your_business_name_to_finish_signing_up = 0x7f130112;

    public static final int last_name = 0x7f130115;

    public static final int logout = 0x7f130116;

    public static final int lookup = 0x7f130117;

    public static final int message = 0x7f13013e;

    public static final int misc_item = 0x7f13013f;

    public static final int mm_yy = 0x7f130140;

    public static final int monday_3rd_april_2023_8_23_pm = 0x7f130141;

    public static final int moto_payment = 0x7f130142;

    public static final int name = 0x7f130181;

    public static final int new_order = 0x7f130185;

    public static final int no_account = 0x7f130186;

    public static final int no_ingrediants = 0x7f130187;

    public static final int no_internet_connection = 0x7f130188;

    public static final int no_orders_found = 0x7f130189;

    public static final int no_products_found = 0x7f13018a;

    public static final int number_of_guests = 0x7f13018c;

    public static final int options = 0x7f13018f;

    public static final int order_history = 0x7f130190;

    public static final int order_taken = 0x7f130191;

    public static final int orders = 0x7f130192;

    public static final int password = 0x7f130194;

    public static final int pay = 0x7f13019a;

    public static final int payment = 0x7f13019b;

    public static final int payment_accepted = 0x7f13019c;

    public static final int percentage = 0x7f1301a0;

    public static final int phone_number = 0x7f1301a1;

    public static final int please_confirm_to_log_out = 0x7f1301a2;

    public static final int please_confirm_you_want_to_change_the_order_type_to_delivery = 0x7f1301a3;

    public static final int please_enter_the_6_digit_code_sent_via_sms_to_your_phone_number = 0x7f1301a4;

    public static final int please_select_your_business_type_to_get_the_n_best_suited_functions = 0x7f1301a5;

    public static final int please_wait = 0x7f1301a6;

    public static final int print_all = 0x7f1301a8;

    public static final int print_bill = 0x7f1301a9;

    public static final int product_categories = 0x7f1301aa;

    public static final int project_id = 0x7f1301ab;

    public static final int quantity = 0x7f1301ac;

    public static final int remove = 0x7f1301ad;

    public static final int removed = 0x7f1301ae;

    public static final int reservation = 0x7f1301af;

    public static final int restaurant = 0x7f1301b0;

    public static final int save = 0x7f1301b1;

    public static final int search_item = 0x7f1301b3;

    public static final int search_items = 0x7f1301b4;

    public static final int see_all = 0x7f1301ba;

    public static final int select_card_reader = 0x7f1301bb;

    public static final int select_your_business = 0x7f1301bc;

    public static final int select_your_business_type = 0x7f1301bd;

    public static final int send_duplicate_full_order = 0x7f1301bf;

    public static final int send_duplicate_order_update = 0x7f1301c0;

    public static final int send_full_order = 0x7f1301c1;

    public static final int send_order_update = 0x7f1301c2;

    public static final int service_charge = 0x7f1301c4;

    public static final int set_your_pin = 0x7f1301c5;

    public static final int settings = 0x7f1301c6;

    public static final int sign_in_here = 0x7f1301c9;

    public static final int sign_in_with_apple = 0x7f1301ca;

    public static final int sign_up = 0x7f1301cb;

    public static final int sign_up_email = 0x7f1301cc;

    public static final int sign_up_google = 0x7f1301cd;

    public static final int special_instructions = 0x7f1301ce;

    public static final int split_bill = 0x7f1301cf;

    public static final int split_by_items = 0x7f1301d0;

    public static final int split_evenly = 0x7f1301d1;

    public static final int split_items = 0x7f1301d2;

    public static final int street = 0x7f1301d4;

    public static final int subcategories = 0x7f13020a;

    public static final int subtotal = 0x7f13020b;

    public static final int table_busy = 0x7f13020d;

    public static final int tables = 0x7f13020e;

    public static final int take_a_payment = 0x7f13020f;

    public static final int takeaway = 0x7f130210;

    public static final int the_curry_lounge = 0x7f130212;

    public static final int tips = 0x7f130213;

    public static final int to_split_by_items_evenly_enter_the_number_of_guests_and_the_order_will_distributed_automatically = 0x7f130219;

    public static final int to_split_by_items_ordered_select_a_guest_then_tap_an_item_to_assign_it_to_that_guest = 0x7f13021a;

    public static final int total = 0x7f13021b;

    public static final int update = 0x7f13021c;

    public static final int view = 0x7f13021d;

    public static final int view_order_history = 0x7f13021e;

    public static final int waiting = 0x7f13021f;

    private string() {
    }
  }

  public static final class style {
    public static final int AppTheme = 0x7f14000c;

    public static final int AppTheme_NoActionBar = 0x7f14000d;

    public static final int Base_Theme_EposMobileApp = 0x7f14005c;

    public static final int CalenderViewCustom = 0x7f140127;

    public static final int CalenderViewDateCustomText = 0x7f140128;

    public static final int CalenderViewWeekCustomText = 0x7f140129;

    public static final int ConfirmButton = 0x7f14012d;

    public static final int DatePickerDialogTheme = 0x7f14012e;

    public static final int LeftRoundedCardView = 0x7f140130;

    public static final int MyDialog = 0x7f140145;

    public static final int MyRightDialog = 0x7f140146;

    public static final int NavDrawerDialogAnimation = 0x7f140147;

    public static final int NavDrawerDialogStyle = 0x7f140148;

    public static final int PersianGreenButton = 0x7f14014a;

    public static final int PersianGreenChipBackIcon = 0x7f14014b;

    public static final int PrimaryButtonStyle = 0x7f14015a;

    public static final int RejectButton = 0x7f14015b;

    public static final int RightToLeftDialogAnimation = 0x7f14015c;

    public static final int RightToLeftDialogStyle = 0x7f14015d;

    public static final int RightToLeftSlidAnim = 0x7f14015e;

    public static final int RoundedButtonStyle = 0x7f14015f;

    public static final int SmallPrimaryButtonStyle = 0x7f1401b0;

    public static final int Widget_CalendarView_Custom = 0x7f14038a;

    private style() {
    }
  }

  public static final class xml {
    public static final int backup_rules = 0x7f160000;

    public static final int data_extraction_rules = 0x7f160001;

    private xml() {
    }
  }
}
