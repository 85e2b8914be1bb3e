package com.google.android.gms.appindexing;

public final class R {
	public static final class attr {
		public static final int buttonSize = 2130772335;
		public static final int circleCrop = 2130772201;
		public static final int colorScheme = 2130772336;
		public static final int imageAspectRatio = 2130772200;
		public static final int imageAspectRatioAdjust = 2130772199;
		public static final int scopeUris = 2130772337;
    }

    public static final class color {
    	public static final int common_action_bar_splitter = 2131558466;
        
    	public static final int common_google_signin_btn_text_dark = 2131558609;
        
    	public static final int common_google_signin_btn_text_dark_default = 2131558467;
    	public static final int common_google_signin_btn_text_dark_disabled = 2131558468;
    	public static final int common_google_signin_btn_text_dark_focused = 2131558469;
    	public static final int common_google_signin_btn_text_dark_pressed = 2131558470;
    	
        public static final int common_google_signin_btn_text_light = 2131558610;
        
    	public static final int common_google_signin_btn_text_light_default = 2131558471;
    	public static final int common_google_signin_btn_text_light_disabled = 2131558472;
    	public static final int common_google_signin_btn_text_light_focused = 2131558473;
    	public static final int common_google_signin_btn_text_light_pressed = 2131558474;
    	
    	public static final int common_plus_signin_btn_text_dark = 2131558611;
    	
    	public static final int common_plus_signin_btn_text_dark_default = 2131558475;
    	public static final int common_plus_signin_btn_text_dark_disabled = 2131558476;
    	public static final int common_plus_signin_btn_text_dark_focused = 2131558477;
    	public static final int common_plus_signin_btn_text_dark_pressed = 2131558478;
    	
        public static final int common_plus_signin_btn_text_light = 2131558612;
        
    	public static final int common_plus_signin_btn_text_light_default = 2131558479;
    	public static final int common_plus_signin_btn_text_light_disabled = 2131558480;
    	public static final int common_plus_signin_btn_text_light_focused = 2131558481;
    	public static final int common_plus_signin_btn_text_light_pressed = 2131558482;
    	
    }

    public static final class drawable {
    	public static final int common_full_open_on_phone = 2130838055;
    	
    	public static final int common_google_signin_btn_icon_dark = 2130838056;
    	
    	public static final int common_google_signin_btn_icon_dark_disabled = 2130838057;
    	public static final int common_google_signin_btn_icon_dark_focused = 2130838058;
    	public static final int common_google_signin_btn_icon_dark_normal = 2130838059;
    	public static final int common_google_signin_btn_icon_dark_pressed = 2130838060;
    	
    	public static final int common_google_signin_btn_icon_light = 2130838061;
    	
    	public static final int common_google_signin_btn_icon_light_disabled = 2130838062;
        
    	public static final int common_google_signin_btn_icon_light_focused = 2130838063;
    	
    	public static final int common_google_signin_btn_icon_light_normal = 2130838064;
        
    	public static final int common_google_signin_btn_icon_light_pressed = 2130838065;
    	
    	public static final int common_google_signin_btn_text_dark = 2130838066;
    	
    	public static final int common_google_signin_btn_text_dark_disabled = 2130838067;
    	public static final int common_google_signin_btn_text_dark_focused = 2130838068;
    	public static final int common_google_signin_btn_text_dark_normal = 2130838069;
    	public static final int common_google_signin_btn_text_dark_pressed = 2130838070;
    	
        public static final int common_google_signin_btn_text_light = 2130838071;
        
    	public static final int common_google_signin_btn_text_light_disabled = 2130838072;
    	public static final int common_google_signin_btn_text_light_focused = 2130838073;
    	public static final int common_google_signin_btn_text_light_normal = 2130838074;
    	public static final int common_google_signin_btn_text_light_pressed = 2130838075;

    	public static final int common_ic_googleplayservices = 2130838076;
    	
    	public static final int common_plus_signin_btn_icon_dark = 2130838077;
    	
    	public static final int common_plus_signin_btn_icon_dark_disabled = 2130838078;
    	public static final int common_plus_signin_btn_icon_dark_focused = 2130838079;
    	public static final int common_plus_signin_btn_icon_dark_normal = 2130838080;
    	public static final int common_plus_signin_btn_icon_dark_pressed = 2130838081;
    	
        public static final int common_plus_signin_btn_icon_light = 2130838082;
    	
    	public static final int common_plus_signin_btn_icon_light_disabled = 2130838083;
    	public static final int common_plus_signin_btn_icon_light_focused = 2130838084;
    	public static final int common_plus_signin_btn_icon_light_normal = 2130838085;
    	public static final int common_plus_signin_btn_icon_light_pressed = 2130838086;
    	
    	public static final int common_plus_signin_btn_text_dark = 2130838087;
        
    	public static final int common_plus_signin_btn_text_dark_disabled = 2130838088;
    	public static final int common_plus_signin_btn_text_dark_focused = 2130838089;
    	public static final int common_plus_signin_btn_text_dark_normal = 2130838090;
    	public static final int common_plus_signin_btn_text_dark_pressed = 2130838091;
    	
    	public static final int common_plus_signin_btn_text_light = 2130838092;
    	
    	public static final int common_plus_signin_btn_text_light_disabled = 2130838093;
    	public static final int common_plus_signin_btn_text_light_focused = 2130838094;
    	public static final int common_plus_signin_btn_text_light_normal = 2130838095;
    	public static final int common_plus_signin_btn_text_light_pressed = 2130838096;
    }

    public static final class id {
    	
    	public static final int adjust_height = 2131624040;
    	public static final int adjust_width = 2131624041;
    	public static final int auto = 2131624019;
    	public static final int dark = 2131624064;
    	public static final int icon_only = 2131624061;
    	public static final int light = 2131624065;
    	public static final int none = 2131624002;
    	public static final int normal = 2131623998;
    	public static final int standard = 2131624062;
    	public static final int wide = 2131624063;
    	public static final int wrap_content = 2131624018;
    }
    
	public static final class integer {
		
		public static final int google_play_services_version = 2131492870;
	}
	
    public static final class string {	
        public static final int common_google_play_services_api_unavailable_text = 2131296292;
        
        public static final int common_google_play_services_enable_button = 2131296293;
        public static final int common_google_play_services_enable_text = 2131296294;
        public static final int common_google_play_services_enable_title = 2131296295;
        
        public static final int common_google_play_services_install_button = 2131296296;
        public static final int common_google_play_services_install_text_phone = 2131296297;
        public static final int common_google_play_services_install_text_tablet = 2131296298;
        public static final int common_google_play_services_install_title = 2131296299;
        
        public static final int common_google_play_services_invalid_account_text = 2131296300;
        public static final int common_google_play_services_invalid_account_title = 2131296301;
        public static final int common_google_play_services_network_error_text = 2131296302;
        public static final int common_google_play_services_network_error_title = 2131296303;
        public static final int common_google_play_services_notification_ticker = 2131296304;
        public static final int common_google_play_services_restricted_profile_text = 2131296305;
        public static final int common_google_play_services_restricted_profile_title = 2131296306;
        
        public static final int common_google_play_services_sign_in_failed_text = 2131296307;
        public static final int common_google_play_services_sign_in_failed_title = 2131296308;
        public static final int common_google_play_services_unknown_issue = 2131296309;
        public static final int common_google_play_services_unsupported_text = 2131296310;
        public static final int common_google_play_services_unsupported_title = 2131296311;
        
        public static final int common_google_play_services_update_button = 2131296312;
        public static final int common_google_play_services_update_text = 2131296313;
        public static final int common_google_play_services_update_title = 2131296314;
        public static final int common_google_play_services_updating_text = 2131296315;
        public static final int common_google_play_services_updating_title = 2131296316;
        public static final int common_google_play_services_wear_update_text = 2131296317;
        public static final int common_open_on_phone = 2131296318;
        public static final int common_signin_button_text = 2131296319;
        public static final int common_signin_button_text_long = 2131296320;
        public static final int auth_google_play_services_client_facebook_display_name = 2131296361;
        public static final int auth_google_play_services_client_google_display_name = 2131296362;
    }

    public static final class styleable {
		public static final int LoadingImageView_circleCrop = 2;

		public static final int LoadingImageView_imageAspectRatio = 1;

		public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] LoadingImageView = new int[]{2130772199, 2130772200, 2130772201};

        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;
        public static final int[] SignInButton = new int[]{2130772335, 2130772336, 2130772337};
    }
}
