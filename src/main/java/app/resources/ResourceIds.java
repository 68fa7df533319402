/*
 * Gathers int ids as named constants so other code can refer to them through one class. Seven
 * letter-named groups hold literal values, and a final block re-exports view ids from the app's
 * generated R class under their own names. Nothing is computed; every member is a static final
 * field.
 */
package app.resources;

/**
 * Class to reference all the resource ids.
 */
public final class ResourceIds {

    /**
     * These are literal values and are not read from R. The compiler inlines them into callers, so
     * a change here takes effect only in code that is recompiled. Within the group the values rise
     * in listed order but skip some numbers: for example, A1 is 2131231057 and B1 is 2131231059.
     * No id can therefore be found by adding an offset to another.
     */
    public static final int resourceA1 = 2131231057;
    public static final int resourceB1 = 2131231059;
    public static final int resourceC1 = 2131231060;
    public static final int resourceD1 = 2131231061;
    public static final int resourceE1 = 2131231062;
    public static final int resourceF1 = 2131231063;
    public static final int resourceG1 = 2131231064;
    public static final int resourceH1 = 2131231065;
    public static final int resourceI1 = 2131231066;
    public static final int resourceJ1 = 2131231067;
    public static final int resourceK1 = 2131231068;
    public static final int resourceL1 = 2131231069;
    public static final int resourceM1 = 2131231070;
    public static final int resourceN1 = 2131231071;
    public static final int resourceO1 = 2131231072;
    public static final int resourceP1 = 2131231073;
    public static final int resourceQ1 = 2131231074;
    public static final int resourceR1 = 2131231075;
    public static final int resourceS1 = 2131231076;
    /**
     * T1 (2131231078) and U1 (2131231080) skip a value, as do several other neighbours. This group
     * runs from 2131231057 to 2131231086.
     */
    public static final int resourceT1 = 2131231078;
    public static final int resourceU1 = 2131231080;
    public static final int resourceV1 = 2131231081;
    public static final int resourceW1 = 2131231082;
    public static final int resourceX1 = 2131231083;
    public static final int resourceY1 = 2131231084;
    public static final int resourceZ1 = 2131231086;

    /**
     * This group spans 2131231020 to 2131231056, ending one below resourceA1. It contains larger
     * jumps, such as K1 at 2131231031 to L1 at 2131231041.
     */
    public static final int resourceLowerA1 = 2131231020;
    public static final int resourceLowerB1 = 2131231021;
    public static final int resourceLowerC1 = 2131231023;
    public static final int resourceLowerD1 = 2131231024;
    public static final int resourceLowerE1 = 2131231025;
    public static final int resourceLowerF1 = 2131231026;
    public static final int resourceLowerG1 = 2131231027;
    public static final int resourceLowerH1 = 2131231028;
    public static final int resourceLowerI1 = 2131231029;
    public static final int resourceLowerJ1 = 2131231030;
    public static final int resourceLowerK1 = 2131231031;
    public static final int resourceLowerL1 = 2131231041;
    public static final int resourceLowerM1 = 2131231042;
    public static final int resourceLowerN1 = 2131231043;
    public static final int resourceLowerO1 = 2131231045;
    public static final int resourceLowerP1 = 2131231046;
    public static final int resourceLowerQ1 = 2131231047;
    public static final int resourceLowerR1 = 2131231048;
    public static final int resourceLowerS1 = 2131231049;
    public static final int resourceLowerT1 = 2131231050;
    public static final int resourceLowerU1 = 2131231051;
    public static final int resourceLowerV1 = 2131231052;
    public static final int resourceLowerW1 = 2131231053;
    public static final int resourceLowerX1 = 2131231054;
    public static final int resourceLowerY1 = 2131231055;
    public static final int resourceLowerZ1 = 2131231056;
    /**
     * A2 and B2 take 2131231087 and 2131231088, the two values directly after resourceZ1
     * (2131231086) rather than after resourceLowerZ1 (2131231056). They are the highest literals
     * in the class.
     */
    public static final int resourceLowerA2 = 2131231087;
    public static final int resourceLowerB2 = 2131231088;

    /**
     * This group runs from 2131230915 to 2131230954, between the band below (2131230878 to
     * 2131230914) and the band starting at 2131230955. Each group occupies its own band, so no two
     * literal fields in the class share a value.
     */
    public static final int resourceA = 2131230915;
    public static final int resourceB = 2131230918;
    public static final int resourceC = 2131230921;
    public static final int resourceD = 2131230922;
    public static final int resourceE = 2131230923;
    public static final int resourceF = 2131230924;
    public static final int resourceG = 2131230930;
    public static final int resourceH = 2131230931;
    public static final int resourceI = 2131230932;
    public static final int resourceJ = 2131230933;
    public static final int resourceK = 2131230934;
    public static final int resourceL = 2131230935;
    public static final int resourceM = 2131230937;
    public static final int resourceN = 2131230941;
    public static final int resourceO = 2131230942;
    public static final int resourceP = 2131230943;
    public static final int resourceQ = 2131230944;
    public static final int resourceR = 2131230945;
    public static final int resourceS = 2131230946;
    public static final int resourceT = 2131230947;
    public static final int resourceU = 2131230948;
    public static final int resourceV = 2131230949;
    public static final int resourceW = 2131230951;
    public static final int resourceX = 2131230952;
    public static final int resourceY = 2131230953;
    public static final int resourceZ = 2131230954;

    /**
     * This is the lowest band in the class, 2131230878 to 2131230914, ending one below resourceA.
     */
    public static final int resourceLowerA = 2131230878;
    public static final int resourceLowerB = 2131230881;
    public static final int resourceLowerC = 2131230883;
    public static final int resourceLowerD = 2131230884;
    public static final int resourceLowerE = 2131230885;
    public static final int resourceLowerF = 2131230888;
    public static final int resourceLowerG = 2131230889;
    public static final int resourceLowerH = 2131230890;
    public static final int resourceLowerI = 2131230891;
    public static final int resourceLowerJ = 2131230892;
    public static final int resourceLowerK = 2131230896;
    public static final int resourceLowerL = 2131230897;
    public static final int resourceLowerM = 2131230898;
    public static final int resourceLowerN = 2131230899;
    public static final int resourceLowerO = 2131230900;
    public static final int resourceLowerP = 2131230901;
    public static final int resourceLowerQ = 2131230902;
    public static final int resourceLowerR = 2131230903;
    public static final int resourceLowerS = 2131230904;
    public static final int resourceLowerT = 2131230906;
    public static final int resourceLowerU = 2131230907;
    public static final int resourceLowerV = 2131230908;
    public static final int resourceLowerW = 2131230909;
    public static final int resourceLowerX = 2131230910;
    public static final int resourceLowerY = 2131230912;
    public static final int resourceLowerZ = 2131230914;

    /**
     * This group spans 2131230983 to 2131231019, ending one below resourceLowerA1. It has a gap of
     * nine between A0 (2131230983) and B0 (2131230992).
     */
    public static final int resourceA0 = 2131230983;
    public static final int resourceB0 = 2131230992;
    public static final int resourceC0 = 2131230993;
    public static final int resourceD0 = 2131230994;
    public static final int resourceE0 = 2131230995;
    public static final int resourceF0 = 2131230996;
    public static final int resourceG0 = 2131230998;
    public static final int resourceH0 = 2131230999;
    public static final int resourceI0 = 2131231000;
    public static final int resourceJ0 = 2131231001;
    public static final int resourceK0 = 2131231002;
    public static final int resourceL0 = 2131231004;
    public static final int resourceM0 = 2131231005;
    public static final int resourceN0 = 2131231006;
    public static final int resourceO0 = 2131231007;
    public static final int resourceP0 = 2131231008;
    public static final int resourceQ0 = 2131231009;
    public static final int resourceR0 = 2131231010;
    public static final int resourceS0 = 2131231011;
    public static final int resourceT0 = 2131231012;
    public static final int resourceU0 = 2131231013;
    public static final int resourceV0 = 2131231014;
    public static final int resourceW0 = 2131231015;
    public static final int resourceX0 = 2131231017;
    public static final int resourceY0 = 2131231018;
    public static final int resourceZ0 = 2131231019;

    /**
     * This group spans 2131230955 to 2131230982, from one above resourceZ to one below resourceA0.
     */
    public static final int resourceLowerA0 = 2131230955;
    public static final int resourceLowerB0 = 2131230956;
    public static final int resourceLowerC0 = 2131230957;
    public static final int resourceLowerD0 = 2131230958;
    public static final int resourceLowerE0 = 2131230959;
    public static final int resourceLowerF0 = 2131230960;
    public static final int resourceLowerG0 = 2131230961;
    public static final int resourceLowerH0 = 2131230962;
    public static final int resourceLowerI0 = 2131230963;
    public static final int resourceLowerJ0 = 2131230964;
    public static final int resourceLowerK0 = 2131230965;
    public static final int resourceLowerL0 = 2131230966;
    public static final int resourceLowerM0 = 2131230967;
    public static final int resourceLowerN0 = 2131230968;
    public static final int resourceLowerO0 = 2131230969;
    public static final int resourceLowerP0 = 2131230970;
    public static final int resourceLowerQ0 = 2131230971;
    public static final int resourceLowerR0 = 2131230972;
    public static final int resourceLowerS0 = 2131230974;
    public static final int resourceLowerT0 = 2131230975;
    public static final int resourceLowerU0 = 2131230976;
    public static final int resourceLowerV0 = 2131230977;
    public static final int resourceLowerW0 = 2131230978;
    public static final int resourceLowerX0 = 2131230980;
    public static final int resourceLowerY0 = 2131230981;
    public static final int resourceLowerZ0 = 2131230982;

    // The view ids the sheets and fragments look up, by name.
    public static final int id_button_submit = com.ralnovia.android.R.id.id_button_submit;
    /**
     * Unlike the literals above, each of these copies the R.id field of the same name.
     */
    public static final int id_text_title = com.ralnovia.android.R.id.id_text_title;
    public static final int id_edit_crew = com.ralnovia.android.R.id.id_edit_crew;
    public static final int id_edit_number = com.ralnovia.android.R.id.id_edit_number;
    public static final int id_text_country_code = com.ralnovia.android.R.id.id_text_country_code;
    public static final int id_edit_member_one = com.ralnovia.android.R.id.id_edit_member_one;
    public static final int id_edit_member_two = com.ralnovia.android.R.id.id_edit_member_two;
    public static final int id_edit_member_three = com.ralnovia.android.R.id.id_edit_member_three;
    public static final int id_parent_member_one = com.ralnovia.android.R.id.id_parent_member_one;
    public static final int id_parent_member_two = com.ralnovia.android.R.id.id_parent_member_two;
    public static final int id_parent_member_three = com.ralnovia.android.R.id.id_parent_member_three;
    public static final int id_spinner_persons = com.ralnovia.android.R.id.id_spinner_persons;
    public static final int id_recycler_view = com.ralnovia.android.R.id.id_recycler_view;
    public static final int id_text_clues_done = com.ralnovia.android.R.id.id_text_clues_done;
    public static final int id_parent_button_create_event = com.ralnovia.android.R.id.id_parent_button_create_event;
    public static final int id_parent_button_profile = com.ralnovia.android.R.id.id_parent_button_profile;
    public static final int id_parent_button_near = com.ralnovia.android.R.id.id_parent_button_near;
    public static final int id_parent_button_results = com.ralnovia.android.R.id.id_parent_button_results;
    public static final int id_parent_button_profile_edit = com.ralnovia.android.R.id.id_parent_button_profile_edit;
    public static final int id_parent_button_feedback = com.ralnovia.android.R.id.id_parent_button_feedback;
    public static final int id_parent_button_privacy = com.ralnovia.android.R.id.id_parent_button_privacy;
    public static final int id_parent_button_terms = com.ralnovia.android.R.id.id_parent_button_terms;
    public static final int id_parent_button_logout = com.ralnovia.android.R.id.id_parent_button_logout;
    public static final int id_parent_button_rate = com.ralnovia.android.R.id.id_parent_button_rate;
    public static final int id_parent_button_location = com.ralnovia.android.R.id.id_parent_button_location;
    public static final int id_parent_button_share = com.ralnovia.android.R.id.id_parent_button_share;
    public static final int id_linear_change_language = com.ralnovia.android.R.id.id_linear_change_language;
    public static final int id_text_name = com.ralnovia.android.R.id.id_text_name;
    public static final int id_text_number = com.ralnovia.android.R.id.id_text_number;
    public static final int id_image = com.ralnovia.android.R.id.id_image;
}
