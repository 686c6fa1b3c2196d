/*
 * Holds integer resource identifiers for the app's animation resources, so code can pass them to
 * resource-loading calls instead of file names. Every field is a compile-time constant, so the
 * compiler copies each value into the code that uses it. A changed value therefore reaches callers
 * only when they are rebuilt. The class has no state and cannot be instantiated.
 */
package com.torletia.znb.ubermensch;

public final class R$anim {
    /**
     * Values start at this entry and rise by one per field, in the alphabetical order of the
     * names. Adding or removing an entry can shift every later value, so a number saved outside
     * the build can later point to a different animation.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    /**
     * The prefixes interleave in a single sequence, so the numbering depends only on alphabetical
     * order, not on which group a name belongs to.
     */
    public static final int actionsheet_dialog_in = 0x7f01000c;
    public static final int actionsheet_dialog_out = 0x7f01000d;
    public static final int garrimex_bottom_in = 0x7f01000e;
    public static final int garrimex_bottom_out = 0x7f01000f;
    public static final int garrimex_design_bottom_sheet_slide_in = 0x7f010010;
    public static final int garrimex_design_bottom_sheet_slide_out = 0x7f010011;
    public static final int garrimex_enter_scale = 0x7f010012;
    public static final int garrimex_enter_trans = 0x7f010013;
    public static final int garrimex_exit_trans = 0x7f010014;
    public static final int garrimex_push_up_in = 0x7f010015;
    public static final int garrimex_push_up_out = 0x7f010016;
    public static final int garrimex_right_in = 0x7f010017;
    public static final int garrimex_right_out = 0x7f010018;
    public static final int garrimex_slide_in_from_left = 0x7f010019;
    public static final int garrimex_slide_in_from_right = 0x7f01001a;
    public static final int garrimex_slide_out_to_left = 0x7f01001b;
    public static final int garrimex_slide_out_to_right = 0x7f01001c;
    public static final int garrimex_toast_fade_out = 0x7f01001d;
    public static final int garrimex_toast_scale_in = 0x7f01001e;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01001f;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010020;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010021;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010022;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010023;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010024;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010025;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010026;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010027;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010028;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010029;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01002a;
    /**
     * This last field is 0x7f01002b, which gives 44 identifiers from 0x7f010000 through
     * 0x7f01002b.
     */
    public static final int fragment_fast_out_extra_slow_in = 0x7f01002b;

    /**
     * The private constructor prevents instances, leaving the class as a holder for its static
     * fields.
     */
    private R$anim() {
    }
}
