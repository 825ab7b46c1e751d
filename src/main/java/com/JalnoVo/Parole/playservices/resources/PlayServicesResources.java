/*
 * Holds int constants named after Play Services prompt and notification texts. Each one is a
 * static final primitive initialized with a literal, so it is a compile-time constant that the
 * compiler copies into any code reading it. A changed value therefore reaches that code only after
 * it is recompiled. The class only holds these values.
 */
package com.JalnoVo.Parole.playservices.resources;

public final class PlayServicesResources {
   public static final int common_google_play_services_enable_button = 2131886845;
   public static final int common_google_play_services_enable_text = 2131886846;
   public static final int common_google_play_services_enable_title = 2131886847;
   public static final int common_google_play_services_install_button = 2131886848;
   public static final int common_google_play_services_install_text = 2131886849;
   public static final int common_google_play_services_install_title = 2131886850;
   public static final int common_google_play_services_notification_channel_name = 2131886851;
   public static final int common_google_play_services_notification_ticker = 2131886852;
   public static final int common_google_play_services_unknown_issue = 2131886853;
   public static final int common_google_play_services_unsupported_text = 2131886854;
   public static final int common_google_play_services_update_button = 2131886855;
   public static final int common_google_play_services_update_text = 2131886856;
   public static final int common_google_play_services_update_title = 2131886857;
   public static final int common_google_play_services_updating_text = 2131886858;
   public static final int common_google_play_services_wear_update_text = 2131886859;
   public static final int common_open_on_phone = 2131886860;
   public static final int common_signin_button_text = 2131886861;
   public static final int common_signin_button_text_long = 2131886862;
   /**
    * The values are independent of one another, so nothing should assume they are adjacent or
    * follow any order.
    */
   public static final int ps_capability_store = 2131887654;
   public static final int status_bar_notification_info_overflow = 2131887727;
}
