package com.torretia.gpsstatus2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int autodownload_gpsxtra=0x7f060002;
        public static final int autodownload_gpsxtra_values=0x7f060014;
        public static final int bearings=0x7f060008;
        public static final int distance_unit_values=0x7f060010;
        public static final int distance_units=0x7f060004;
        public static final int filter_values=0x7f06000d;
        public static final int filters=0x7f060003;
        public static final int heading_unit_values=0x7f060012;
        public static final int heading_units=0x7f060009;
        public static final int location_format_values=0x7f06000e;
        public static final int location_formats=0x7f060007;
        public static final int pitchroll_unit_values=0x7f060013;
        public static final int pitchroll_units=0x7f06000a;
        public static final int refreshrate_values=0x7f06000c;
        public static final int refreshrates=0x7f060001;
        public static final int speed_unit_values=0x7f06000f;
        public static final int speed_units=0x7f060006;
        public static final int temperature_unit_values=0x7f060011;
        public static final int temperature_units=0x7f060005;
        public static final int theme_values=0x7f06000b;
        public static final int themes=0x7f060000;
    }
    public static final class attr {
        public static final int almanacSatColor=0x7f010003;
        public static final int backColor=0x7f010000;
        public static final int disabledGridColor=0x7f010002;
        public static final int enabledGridColor=0x7f010001;
        public static final int ephemerisSatColor=0x7f010004;
        public static final int fixedSatColor=0x7f010005;
        public static final int instrumentsColor=0x7f010008;
        public static final int northColor=0x7f010009;
        public static final int pitchIndicatorColor=0x7f010007;
        public static final int southColor=0x7f01000a;
        public static final int speedIndicatorColor=0x7f010006;
    }
    public static final class drawable {
        public static final int gpsstatus=0x7f020000;
        public static final int radar=0x7f020001;
    }
    public static final class id {
        public static final int calibrate_compass=0x7f09000e;
        public static final int calibrate_pitchroll=0x7f09000f;
        public static final int edit=0x7f090007;
        public static final int fix_progress=0x1010000;
        public static final int main=0x7f090000;
        public static final int manage_gpsxtra=0x7f090010;
        public static final int map=0x7f090008;
        public static final int map_googlemaps=0x7f09000c;
        public static final int map_locus=0x7f09000b;
        public static final int map_oruxmaps=0x7f090009;
        public static final int map_rmaps=0x7f09000a;
        public static final int mark=0x7f090006;
        public static final int poilocation_edit=0x7f090005;
        public static final int poilocation_label=0x7f090004;
        public static final int poiname_edit=0x7f090003;
        public static final int poiname_label=0x7f090002;
        public static final int polarview=0x7f090001;
        public static final int radar=0x7f090016;
        public static final int settings=0x7f090017;
        public static final int share=0x7f090012;
        public static final int share_clipboard=0x7f090014;
        public static final int share_qrcode=0x7f090015;
        public static final int share_system=0x7f090013;
        public static final int status=0x7f090011;
        public static final int tools=0x7f09000d;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int poi_edit_dialog=0x7f030001;
    }
    public static final class menu {
        public static final int options=0x7f080000;
    }
    public static final class string {
        public static final int Latitude=0x7f05008f;
        public static final int Longitude=0x7f050090;
        public static final int about_pref_category=0x7f050024;
        public static final int about_pref_title=0x7f050025;
        public static final int accel=0x7f05009a;
        public static final int ad_free_key_pref_dialog_message=0x7f05005b;
        public static final int ad_free_key_pref_dialog_title=0x7f05005a;
        public static final int ad_free_key_pref_summary=0x7f050059;
        public static final int ad_free_key_pref_title=0x7f050058;
        public static final int agps_age=0x7f0500a7;
        public static final int altitude=0x7f0500a0;
        public static final int app_desc=0x7f050001;
        public static final int app_label=0x7f050000;
        public static final int app_label_radar=0x7f050002;
        public static final int autodownload_gpsxtra_dialog_title=0x7f050060;
        public static final int autodownload_gpsxtra_pref_summary=0x7f05005f;
        public static final int autodownload_gpsxtra_pref_title=0x7f05005e;
        public static final int autoorientation_pref_summary=0x7f050045;
        public static final int autoorientation_pref_title=0x7f050044;
        public static final int barcodescanner_pref_summary=0x7f050037;
        public static final int barcodescanner_pref_title=0x7f050036;
        public static final int barcodescanner_pref_url=0x7f0500c6;
        public static final int battery=0x7f0500a9;
        public static final int battery_ac=0x7f0500aa;
        public static final int battery_usb=0x7f0500ab;
        public static final int brightness=0x7f0500ac;
        public static final int calibrate_compass_dialog_message=0x7f050018;
        public static final int calibrate_compass_dialog_title=0x7f050017;
        public static final int calibrate_tilt_pitch_btn=0x7f05001c;
        public static final int calibrate_tilt_pitch_btn2=0x7f05001d;
        public static final int calibrate_tilt_pitch_pref_dialog_message=0x7f05001b;
        public static final int calibrate_tilt_pitch_pref_dialog_title=0x7f05001a;
        public static final int calibrate_tilt_pitch_pref_title=0x7f050019;
        public static final int crash_dialog_message=0x7f050016;
        public static final int crash_dialog_title=0x7f050015;
        public static final int day_am=0x7f05008d;
        public static final int day_pm=0x7f05008e;
        public static final int dir_down=0x7f05009c;
        public static final int dir_left=0x7f05009d;
        public static final int dir_right=0x7f05009e;
        public static final int dir_up=0x7f05009b;
        public static final int display_pref_category=0x7f05003d;
        public static final int display_pref_category_summary=0x7f05003e;
        public static final int distance=0x7f0500a6;
        public static final int distance_unit_pref_summary=0x7f050069;
        public static final int distance_unit_pref_title=0x7f050068;
        public static final int distance_units_dialog_title=0x7f05006a;
        public static final int donate_pref_summary=0x7f05005d;
        public static final int donate_pref_title=0x7f05005c;
        public static final int donate_pref_url=0x7f0500be;
        public static final int dop=0x7f0500a8;
        public static final int easting=0x7f050092;
        public static final int torretia_pref_summary=0x7f05002b;
        public static final int torretia_pref_title=0x7f05002a;
        public static final int torretia_pref_url=0x7f0500c0;
        public static final int emaildev_pref_summary=0x7f05003c;
        public static final int emaildev_pref_title=0x7f05003b;
        public static final int emaildev_pref_url=0x7f0500c7;
        public static final int error=0x7f0500a1;
        public static final int faq_pref_summary=0x7f050027;
        public static final int faq_pref_title=0x7f050026;
        public static final int faq_pref_url=0x7f0500bf;
        public static final int filter_dialog_title=0x7f050063;
        public static final int filter_pref_summary=0x7f050062;
        public static final int filter_pref_title=0x7f050061;
        public static final int filter_speed_pref_summary=0x7f050065;
        public static final int filter_speed_pref_title=0x7f050064;
        public static final int force_english_pref_summary=0x7f0500bb;
        public static final int force_english_pref_title=0x7f0500ba;
        public static final int force_fullscreen_pref_summary=0x7f0500bd;
        public static final int force_fullscreen_pref_title=0x7f0500bc;
        public static final int ft=0x7f050085;
        public static final int fullscreen_pref_summary=0x7f050054;
        public static final int fullscreen_pref_title=0x7f050053;
        public static final int grid=0x7f050091;
        public static final int heading=0x7f050094;
        public static final int heading_gps=0x7f050095;
        public static final int heading_unit_pref_summary=0x7f0500af;
        public static final int heading_unit_pref_title=0x7f0500ae;
        public static final int heading_units_dialog_title=0x7f0500b0;
        public static final int km=0x7f050084;
        public static final int kmph=0x7f050087;
        public static final int knots=0x7f050089;
        public static final int last_fix=0x7f0500a2;
        public static final int levelingtool_pref_summary=0x7f050047;
        public static final int levelingtool_pref_title=0x7f050046;
        public static final int location_format_pref_summary=0x7f050072;
        public static final int location_format_pref_title=0x7f050071;
        public static final int location_formats_dialog_title=0x7f050073;
        public static final int locus_pref_summary=0x7f050031;
        public static final int locus_pref_title=0x7f050030;
        public static final int locus_pref_url=0x7f0500c5;
        public static final int lookout_pref_summary=0x7f050035;
        public static final int lookout_pref_title=0x7f050034;
        public static final int lookout_pref_url=0x7f0500c4;
        public static final int m=0x7f050083;
        public static final int magfield=0x7f050099;
        public static final int manage_gpsxtra_pref_dialog_message=0x7f050020;
        public static final int manage_gpsxtra_pref_dialog_title=0x7f05001f;
        public static final int manage_gpsxtra_pref_download_btn=0x7f050022;
        public static final int manage_gpsxtra_pref_reset_btn=0x7f050021;
        public static final int manage_gpsxtra_pref_title=0x7f05001e;
        public static final int menu_compass_calibration=0x7f050010;
        public static final int menu_default_map=0x7f050007;
        public static final int menu_edit_target=0x7f050005;
        public static final int menu_mark=0x7f050004;
        public static final int menu_radar=0x7f050003;
        public static final int menu_settings=0x7f05000f;
        public static final int menu_share=0x7f050009;
        public static final int menu_share_clipboard=0x7f05000b;
        public static final int menu_share_email=0x7f05000d;
        public static final int menu_share_qrcode=0x7f05000e;
        public static final int menu_share_sms=0x7f05000c;
        public static final int menu_show_on_map=0x7f050006;
        public static final int menu_status=0x7f050008;
        public static final int menu_tools=0x7f05000a;
        public static final int mile=0x7f050086;
        public static final int mph=0x7f050088;
        public static final int mps=0x7f05008a;
        public static final int my_location=0x7f05008b;
        public static final int no_prog_for_geo_url=0x7f0500ad;
        public static final int northing=0x7f050093;
        public static final int nosleep_pref_summary=0x7f050040;
        public static final int nosleep_pref_title=0x7f05003f;
        public static final int orientation=0x7f050096;
        public static final int oruxmaps_pref_summary=0x7f05002f;
        public static final int oruxmaps_pref_title=0x7f05002e;
        public static final int oruxmaps_pref_url=0x7f0500c2;
        public static final int osmand_pref_summary=0x7f050033;
        public static final int osmand_pref_title=0x7f050032;
        public static final int osmand_pref_url=0x7f0500c3;
        public static final int pitchroll_unit_pref_summary=0x7f0500b2;
        public static final int pitchroll_unit_pref_title=0x7f0500b1;
        public static final int pitchroll_units_dialog_title=0x7f0500b3;
        public static final int pitchtilt=0x7f050098;
        public static final int poi_edit_dialog_description=0x7f050014;
        public static final int poi_edit_dialog_location=0x7f050013;
        public static final int poi_edit_dialog_name=0x7f050012;
        public static final int poi_edit_dialog_title=0x7f050011;
        public static final int position=0x7f0500a5;
        public static final int recommend_pref_summary=0x7f050039;
        public static final int recommend_pref_title=0x7f050038;
        public static final int recommend_pref_url=0x7f05003a;
        public static final int recommended_pref_summary=0x7f050029;
        public static final int recommended_pref_title=0x7f050028;
        public static final int refreshrate_dialog_title=0x7f05004a;
        public static final int refreshrate_pref_summary=0x7f050049;
        public static final int refreshrate_pref_title=0x7f050048;
        public static final int require_gps_pref_summary=0x7f050052;
        public static final int require_gps_pref_title=0x7f050051;
        public static final int rmaps_pref_summary=0x7f05002d;
        public static final int rmaps_pref_title=0x7f05002c;
        public static final int rmaps_pref_url=0x7f0500c1;
        public static final int satno=0x7f050097;
        public static final int sensors_pref_category=0x7f05004d;
        public static final int sensors_pref_category_summary=0x7f05004e;
        public static final int settings_pref_category=0x7f050023;
        public static final int share_template_pref_default_value=0x7f050077;
        public static final int share_template_pref_dialog_message=0x7f0500c8;
        public static final int share_template_pref_dialog_title=0x7f050076;
        public static final int share_template_pref_summary=0x7f050075;
        public static final int share_template_pref_title=0x7f050074;
        public static final int show_first_fix_time_pref_summary=0x7f0500b9;
        public static final int show_first_fix_time_pref_title=0x7f0500b8;
        public static final int show_leveling_pref_summary=0x7f0500b5;
        public static final int show_leveling_pref_title=0x7f0500b4;
        public static final int show_pitch_pref_summary=0x7f05004c;
        public static final int show_pitch_pref_title=0x7f05004b;
        public static final int show_time_in_utc_pref_summary=0x7f0500b7;
        public static final int show_time_in_utc_pref_title=0x7f0500b6;
        public static final int speed=0x7f05009f;
        public static final int speed_unit_pref_summary=0x7f05006f;
        public static final int speed_unit_pref_title=0x7f05006e;
        public static final int speed_units_dialog_title=0x7f050070;
        public static final int support_category=0x7f050057;
        public static final int target=0x7f0500a3;
        public static final int target_bearing=0x7f0500a4;
        public static final int temperature_unit_pref_summary=0x7f05006c;
        public static final int temperature_unit_pref_title=0x7f05006b;
        public static final int temperature_units_dialog_title=0x7f05006d;
        public static final int theme_dialog_title=0x7f050043;
        public static final int theme_pref_summary=0x7f050042;
        public static final int theme_pref_title=0x7f050041;
        public static final int title=0x7f05008c;
        public static final int toast_accel_calibrated=0x7f05007f;
        public static final int toast_compass_calibration=0x7f050078;
        public static final int toast_first_fix_time=0x7f050082;
        public static final int toast_gps_disabled=0x7f050079;
        public static final int toast_gps_disabled_use_as_compass=0x7f05007a;
        public static final int toast_invalid_location=0x7f05007d;
        public static final int toast_location_set=0x7f05007c;
        public static final int toast_location_to_clipboard=0x7f05007b;
        public static final int toast_manage_gps_downloaded=0x7f050081;
        public static final int toast_manage_gps_reset=0x7f050080;
        public static final int toast_program_updated=0x7f05007e;
        public static final int units_pref_category=0x7f050066;
        public static final int units_pref_category_summary=0x7f050067;
        public static final int use_gps_speed_pref_summary=0x7f050050;
        public static final int use_gps_speed_pref_title=0x7f05004f;
        public static final int zerobased_acc_pref_summary=0x7f050056;
        public static final int zerobased_acc_pref_title=0x7f050055;
    }
    public static final class style {
        public static final int Daylight=0x7f070001;
        public static final int Default=0x7f070000;
        public static final int Night_fs=0x7f070002;
    }
    public static final class styleable {
/** Attributes that can be used with a PolarView.
 <p>Includes the following attributes:</p>
 <table>
 <colgroup align="left" />
 <colgroup align="left" />
 <tr><th>Attribute</th><th>Description</th></tr>
 <tr><td><code>{@link #PolarView_almanacSatColor com.torretia.gpsstatus2:almanacSatColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_backColor com.torretia.gpsstatus2:backColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_disabledGridColor com.torretia.gpsstatus2:disabledGridColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_enabledGridColor com.torretia.gpsstatus2:enabledGridColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_ephemerisSatColor com.torretia.gpsstatus2:ephemerisSatColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_fixedSatColor com.torretia.gpsstatus2:fixedSatColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_instrumentsColor com.torretia.gpsstatus2:instrumentsColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_northColor com.torretia.gpsstatus2:northColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_pitchIndicatorColor com.torretia.gpsstatus2:pitchIndicatorColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_southColor com.torretia.gpsstatus2:southColor}</code></td><td></td></tr>
 <tr><td><code>{@link #PolarView_speedIndicatorColor com.torretia.gpsstatus2:speedIndicatorColor}</code></td><td></td></tr>
 </table>
 @see #PolarView_almanacSatColor
 @see #PolarView_backColor
 @see #PolarView_disabledGridColor
 @see #PolarView_enabledGridColor
 @see #PolarView_ephemerisSatColor
 @see #PolarView_fixedSatColor
 @see #PolarView_instrumentsColor
 @see #PolarView_northColor
 @see #PolarView_pitchIndicatorColor
 @see #PolarView_southColor
 @see #PolarView_speedIndicatorColor
 */
        public static final int[] PolarView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a
        };
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#almanacSatColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:almanacSatColor
*/
        public static final int PolarView_almanacSatColor = 3;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#backColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:backColor
*/
        public static final int PolarView_backColor = 0;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#disabledGridColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:disabledGridColor
*/
        public static final int PolarView_disabledGridColor = 2;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#enabledGridColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:enabledGridColor
*/
        public static final int PolarView_enabledGridColor = 1;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#ephemerisSatColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:ephemerisSatColor
*/
        public static final int PolarView_ephemerisSatColor = 4;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#fixedSatColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:fixedSatColor
*/
        public static final int PolarView_fixedSatColor = 5;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#instrumentsColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:instrumentsColor
*/
        public static final int PolarView_instrumentsColor = 8;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#northColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:northColor
*/
        public static final int PolarView_northColor = 9;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#pitchIndicatorColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:pitchIndicatorColor
*/
        public static final int PolarView_pitchIndicatorColor = 7;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#southColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:southColor
*/
        public static final int PolarView_southColor = 10;
/**
	  <p>This symbol is the offset where the {@link com.torretia.gpsstatus2.R.attr#speedIndicatorColor}
  attribute's value can be found in the {@link #PolarView} array.
  
  @attr name com.torretia.gpsstatus2:speedIndicatorColor
*/
        public static final int PolarView_speedIndicatorColor = 6;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
